package com.zaltatro.android.app.boot.state;

/** Tells those waiting for the app's start that it has finished. */
public class BootNotifier {

    public interface Listener {
        void onBootCompleted();
    }
}
