package com.zaltatro.android.recentweek.util;

import android.content.Context;

import com.zaltatro.android.musiccircle.MusicZoneUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the recent-week pages: when a request may go out, and how a visit time shows.
 */
public final class CacheKeys {

    private CacheKeys() {
    }

    /**
     * The name of the playlist a listening rank list is favourited into (the rank page's notice
     * of a successful favourite looks for it).
     */
    public static String getPlaylistName() {
        return "我的听歌排行";
    }

    /** True when the network is there; else, with {@code toast}, tells the user it is not. */
    public static boolean isNetworkAvailable(Context context, boolean toast) {
        return MusicZoneUtils.checkNetwork(context, toast);
    }

    /** A request needs the network and a signed-in user; with {@code toast} the user hears which is missing. */
    public static boolean canRequest(Context context, boolean toast) {
        return MusicZoneUtils.checkAvailable(context, toast);
    }

    /** A visit time: "HH:mm" today, "MM-dd HH:mm" this year, else "yyyy-MM-dd". */
    public static String formatTime(long timeMillis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);
        String pattern;
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd";
        } else if (now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "HH:mm";
        } else {
            pattern = "MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }
}
