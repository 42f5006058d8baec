/*
 * Stores the last video page for each type and kugouId, with its save time, in a preference file
 * with suffix "kan_special_video". A page is returned only on the same calendar day it was saved.
 */
package com.zaltatro.android.app.fanxing.support;

import android.text.format.DateUtils;

import com.zaltatro.common.preferences.BasePreference;

public class SpecialVideoPrefs extends BasePreference {

    private static volatile SpecialVideoPrefs instance;

    private SpecialVideoPrefs(String prefFilenameSuffix) {
        super(prefFilenameSuffix);
    }

    /**
     * Double-checked locking on a volatile field creates exactly one instance.
     */
    public static SpecialVideoPrefs getInstance() {
        if (instance == null) {
            synchronized (SpecialVideoPrefs.class) {
                if (instance == null) {
                    instance = new SpecialVideoPrefs("kan_special_video");
                }
            }
        }
        return instance;
    }

    public void saveVideoPage(int type, long kugouId, int currentPage) {
        writeInt("video_page_" + type + "_" + kugouId, currentPage);
        writeLong("last_save_time_" + type + "_" + kugouId, System.currentTimeMillis());
    }

    public int getVideoPage(int type, long kugouId) {
        long time = readLong("last_save_time_" + type + "_" + kugouId, 0L);
        // A page never saved, or saved on an earlier day, falls back to 1; for example, page 4
        // saved yesterday returns 1.
        if (time == 0 || !DateUtils.isToday(time)) {
            return 1;
        } else {
            return readInt("video_page_" + type + "_" + kugouId, 1);
        }
    }
}
