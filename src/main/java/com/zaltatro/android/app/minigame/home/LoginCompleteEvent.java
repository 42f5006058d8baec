package com.zaltatro.android.app.minigame.home;

/** Carries what to run once the user who was sent to log in comes back logged in. */
public class LoginCompleteEvent {

    public final Runnable runnable;

    public LoginCompleteEvent(Runnable runnable) {
        this.runnable = runnable;
    }
}
