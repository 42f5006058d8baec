package com.zaltatro.framework.musicfees.check.ringtone;

/** The ringtone fee check: set once the player has started a ringtone check for a song. */
public class FeesConfig {
    public static volatile boolean checkEnabled;
}
