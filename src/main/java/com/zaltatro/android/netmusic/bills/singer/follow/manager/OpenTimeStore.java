/*
 * Persists one timestamp per user in a key-value file named singer_follow_open_time in the app's
 * files directory. The key is the valid user id as text, so each account keeps its own value.
 */
package com.zaltatro.android.netmusic.bills.singer.follow.manager;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.StringUtils;

/**
 * 关注歌手的满足展示条件的时刻 存储到本地
 */

public class OpenTimeStore {

    public static long getOpenTime() {
        KeyValueStore store = KeyValueStore.open(new LocalFile(KGCommonApplication.getContext().getFilesDir(), "singer_follow_open_time"));
        String openTime = store.get(String.valueOf(UserPrefs.getValidUserId()));
        // Missing or empty values return 0, and a parse failure also returns 0 instead of
        // throwing.
        if (!StringUtils.isEmpty(openTime)) {
            try {
                return Long.parseLong(openTime);
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    public static void saveOpenTime(long timeMs) {
        KeyValueStore store = KeyValueStore.open(new LocalFile(KGCommonApplication.getContext().getFilesDir(), "singer_follow_open_time"));
        store.put(String.valueOf(UserPrefs.getValidUserId()), String.valueOf(timeMs));
    }
}
