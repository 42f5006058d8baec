package com.zaltatro.framework.musicfees.feesmgr.cache;

import android.database.Cursor;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.feesmgr.cache.expiration.FeeCacheExpirationColumns;

import java.util.HashMap;
import java.util.Map;

/**
 * The fee cache's record of when each song's fee state was stored (table fee_cache_expiration),
 * read into memory by load() and dropped by clear().
 */
public class FeesCache {

    private static final FeesCache instance = new FeesCache();

    private final Map<Long, Long> createTimes = new HashMap<>();

    public static FeesCache getInstance() {
        return instance;
    }

    public void load() {
        Map<Long, Long> rows = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(
                    FeeCacheExpirationColumns.expirationTableUri, new String[]{"mix_song_id", "create_time"},
                    null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                rows.put(cursor.getLong(0), cursor.getLong(1));
            }
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        synchronized (createTimes) {
            createTimes.clear();
            createTimes.putAll(rows);
        }
    }

    /** When the song's fee state was stored, or 0 when it was not. */
    public long getCreateTime(long mixSongId) {
        synchronized (createTimes) {
            Long time = createTimes.get(mixSongId);
            return time == null ? 0 : time;
        }
    }

    public void clear() {
        synchronized (createTimes) {
            createTimes.clear();
        }
    }
}
