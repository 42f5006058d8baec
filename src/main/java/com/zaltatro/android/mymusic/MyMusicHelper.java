package com.zaltatro.android.mymusic;

import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.Calendar;

/**
 * The state of "my music", the personal FM that plays songs picked for the user as a channel: whether
 * the user is in it and whether it plays now. The main screen holds one helper while it lives
 * (MediaActivity); {@link #reset()} and {@link #release()} end the personal FM state with it.
 */
public class MyMusicHelper {

    private static volatile MyMusicHelper instance;
    private static volatile boolean personalFmMode;

    public MyMusicHelper() {
        instance = this;
    }

    public static MyMusicHelper getInstance() {
        if (instance == null) {
            synchronized (MyMusicHelper.class) {
                if (instance == null) {
                    instance = new MyMusicHelper();
                }
            }
        }
        return instance;
    }

    /** The user entered the personal FM: its channel is what plays from now on. */
    public static void markPersonalFmEntered() {
        personalFmMode = true;
    }

    /** The user is in the personal FM, playing or not. */
    public static boolean isPersonalFmMode() {
        return personalFmMode;
    }

    /** The personal FM is the channel that the player holds now. */
    public static boolean isMyMusicActive() {
        return personalFmMode && PlaybackServiceUtil.isPlayChannelMusic();
    }

    public static boolean isPersonalFmPlaying() {
        return isMyMusicActive() && PlaybackServiceUtil.isPlaying();
    }

    /** The personal FM state ends (the user left it, or the main screen is gone). */
    public static void reset() {
        personalFmMode = false;
    }

    public static void release() {
        instance = null;
    }

    /** The day of a time in milliseconds, in the local calendar, as a count of days: equal for times of one day. */
    public static int toDay(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return calendar.get(Calendar.YEAR) * 400 + calendar.get(Calendar.DAY_OF_YEAR);
    }
}
