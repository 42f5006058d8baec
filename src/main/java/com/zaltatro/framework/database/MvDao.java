package com.zaltatro.framework.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.utils.DebugLog;

/**
 * The MV records of the mvinfo table (DatabaseHelperV7), served by DatabaseProvider through
 * MvInfoTable.CONTENT_URI. A record is keyed by the MV's key (MV.getSingerName(), lowercased, the
 * table's unique hash column) and holds the file hash and size of each picture quality. Its row id
 * is what the callers keep in MV.setSizeLow. Rows are written only for MVs whose info was fetched,
 * so a stored row reads back with status 1.
 */
public class MvDao {
    private static final String TAG = "MvDao";
    /** The columns of each quality, at AudioQuality's value (LE 0 to RQ 4). */
    private static final String[] HASH_COLUMNS = {"lehash", "sdhash", "hdhash", "sqhash", "rqhash"};
    private static final String[] SIZE_COLUMNS = {"lesize", "sdsize", "hdsize", "sqsize", "rqsize"};

    private static ContentResolver resolver() {
        return KGCommonApplication.getContext().getContentResolver();
    }

    /** The stored record of the MV with this key, or null when there is none. */
    public static MV query(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = resolver().query(MvInfoTable.CONTENT_URI, null, "hash = ?", new String[]{key}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            MV mv = new MV("");
            mv.setSingerName(cursor.getString(cursor.getColumnIndexOrThrow("hash")));
            mv.setSizeLow(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            mv.setMvId(cursor.getLong(cursor.getColumnIndexOrThrow("videoid")));
            mv.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("filename")));
            mv.setSinger(cursor.getString(cursor.getColumnIndexOrThrow("singer")));
            mv.setMvName(cursor.getString(cursor.getColumnIndexOrThrow("mvinfo")));
            mv.setThumbnail(cursor.getString(cursor.getColumnIndexOrThrow("img_url")));
            mv.setType(cursor.getInt(cursor.getColumnIndexOrThrow("video_type")));
            // one setter pair a quality, in step with MV.getHashOf and MV.getSizeOf
            mv.setHashSq(cursor.getString(cursor.getColumnIndexOrThrow("lehash")));
            mv.setSizeSq(cursor.getLong(cursor.getColumnIndexOrThrow("lesize")));
            mv.setHashSd(cursor.getString(cursor.getColumnIndexOrThrow("sdhash")));
            mv.setSizeSd(cursor.getLong(cursor.getColumnIndexOrThrow("sdsize")));
            mv.setHashHdLow(cursor.getString(cursor.getColumnIndexOrThrow("hdhash")));
            mv.setSizeHd(cursor.getLong(cursor.getColumnIndexOrThrow("hdsize")));
            mv.setUrlSq(cursor.getString(cursor.getColumnIndexOrThrow("sqhash")));
            mv.setSizeUrl(cursor.getLong(cursor.getColumnIndexOrThrow("sqsize")));
            mv.setUrlSd(cursor.getString(cursor.getColumnIndexOrThrow("rqhash")));
            mv.setSizeLq(cursor.getLong(cursor.getColumnIndexOrThrow("rqsize")));
            mv.setStatus(1);
            return mv;
        } catch (Exception e) {
            DebugLog.error(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** The same as {@link #query(String)}. */
    public static MV queryMv(String key) {
        return query(key);
    }

    /** Stores a new record of the MV; its row id, or -1 when it could not be written. */
    public static long insert(MV mv) {
        if (mv == null || TextUtils.isEmpty(mv.getSingerName())) {
            return -1;
        }
        try {
            Uri uri = resolver().insert(MvInfoTable.CONTENT_URI, toValues(mv));
            return uri == null ? -1 : ContentUris.parseId(uri);
        } catch (Exception e) {
            DebugLog.error(e);
            return -1;
        }
    }

    /** The same as {@link #insert(MV)}. */
    public static long insertMv(MV mv) {
        return insert(mv);
    }

    /** Rewrites the MV's stored record; its row id, or -1 when there is none. */
    public static long update(MV mv) {
        if (mv == null || TextUtils.isEmpty(mv.getSingerName())) {
            return -1;
        }
        try {
            ContentValues values = toValues(mv);
            values.put("modified_date", System.currentTimeMillis());
            int count = resolver().update(MvInfoTable.CONTENT_URI, values, "hash = ?", new String[]{mv.getSingerName()});
            if (count <= 0) {
                return -1;
            }
            MV stored = query(mv.getSingerName());
            return stored == null ? -1 : stored.getSizeLow();
        } catch (Exception e) {
            DebugLog.error(e);
            return -1;
        }
    }

    /** The same as {@link #update(MV)}. */
    public static long updateMv(MV mv) {
        return update(mv);
    }

    /**
     * Completes the first count MVs of the list that lack their details (no row id in sizeLow)
     * from their stored records; returns the list.
     */
    public static ArrayList<MV> loadList(ArrayList<MV> mvs, int count) {
        if (mvs == null) {
            return null;
        }
        for (int i = 0; i < count && i < mvs.size(); i++) {
            MV mv = mvs.get(i);
            if (mv != null && mv.getSizeLow() <= 0) {
                MV stored = query(mv.getSingerName());
                if (stored != null) {
                    mv.copyFrom(stored);
                }
            }
        }
        return mvs;
    }

    /** Whether the MV can be played: it has the file of some picture quality, or its stored record has. */
    public static boolean isPlayable(MV mv) {
        if (mv == null) {
            return false;
        }
        if (mv.getAllHashes().length > 0) {
            return true;
        }
        MV stored = query(mv.getSingerName());
        return stored != null && stored.getAllHashes().length > 0;
    }

    private static ContentValues toValues(MV mv) {
        ContentValues values = new ContentValues();
        values.put("hash", mv.getSingerName());
        values.put("videoid", mv.getMvId());
        values.put("filename", mv.getFileName());
        values.put("singer", mv.getSinger());
        values.put("mvinfo", mv.getMvName());
        values.put("img_url", mv.getImageUrl());
        values.put("video_type", mv.getType());
        for (int i = AudioQuality.LE.getValue(); i <= AudioQuality.RQ.getValue(); i++) {
            AudioQuality quality = AudioQuality.fromValue(i);
            values.put(HASH_COLUMNS[i], mv.getHashOf(quality));
            values.put(SIZE_COLUMNS[i], mv.getSizeOf(quality));
        }
        if (DebugLog.enabled) {
            DebugLog.debug(TAG, "values=" + values);
        }
        return values;
    }
}
