package com.zaltatro.android.mymusic.meet;

/**
 * The "chance meeting" of songs in my music (songs other listeners picked for the user): on for a
 * signed-in user, turned off when the user logs out.
 */
public class AccidentMeetManager {

    private static final AccidentMeetManager INSTANCE = new AccidentMeetManager();

    private volatile boolean enabled = true;

    public static AccidentMeetManager getInstance() {
        return INSTANCE;
    }

    private AccidentMeetManager() {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
