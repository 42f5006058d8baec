package com.zaltatro.android.app.helper;

import android.content.Context;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;

/** The tab of "my music" that a playlist sits under, as the playlist-open timing reports it. */
public class PlaylistTabHelper {

    /** The timing (its APM key) that opening the playlist runs under. */
    private final String apmKey;

    public PlaylistTabHelper(String apmKey) {
        this.apmKey = apmKey;
    }

    /** Puts the number of songs the opened playlist shows into the timing. */
    public void setCount(int count) {
        com.zaltatro.common.apm.report.ApmReporter.getInstance().putValue(apmKey, "count", String.valueOf(count));
    }

    /** Ends the timing: the playlist has opened with its songs. */
    public void report() {
        com.zaltatro.common.apm.report.ApmReporter.getInstance().report(apmKey);
    }

    /**
     * A self-built list (type 0) named as the "liked" list is "我喜欢", one named as the default
     * list "默认收藏", any other self-built list "自建歌单"; other types are "收藏歌单".
     */
    public static String getTabName(int listType, String listName) {
        if (listType != 0) {
            return "收藏歌单";
        }
        Context context = KGCommonApplication.getContext();
        if (context.getString(R.string.kg_navigation_my_fav).equals(listName)) {
            return "我喜欢";
        }
        if (context.getString(R.string.kg_my_cloud_playlist_default_list).equals(listName)) {
            return "默认收藏";
        }
        return "自建歌单";
    }
}
