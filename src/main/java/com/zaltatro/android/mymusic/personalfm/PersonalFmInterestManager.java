package com.zaltatro.android.mymusic.personalfm;

/**
 * The personal radio's listener interests: when they were last brought up to date. The time is
 * kept in the personal radio's preferences; 0 means never, so the next load fetches them afresh
 * (switching personalised recommendation back on sets it so).
 */
public class PersonalFmInterestManager {

    private static final String KEY_INTEREST_UPDATE_TIME = "KEY_INTEREST_UPDATE_TIME";

    private static volatile PersonalFmInterestManager instance;

    public static PersonalFmInterestManager getInstance() {
        if (instance == null) {
            synchronized (PersonalFmInterestManager.class) {
                if (instance == null) {
                    instance = new PersonalFmInterestManager();
                }
            }
        }
        return instance;
    }

    private PersonalFmInterestManager() {
    }

    /** When the interests were last updated, in ms; 0 when never. */
    public long getInterestUpdateTime() {
        return PersonalFmPreference.getInstance().readLong(KEY_INTEREST_UPDATE_TIME, 0L);
    }

    public void setInterestUpdateTime(long time) {
        PersonalFmPreference.getInstance().writeLong(KEY_INTEREST_UPDATE_TIME, time);
    }
}
