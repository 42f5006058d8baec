package com.zaltatro.android.mv.list;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's MV lists on this phone: the favourites (list 1), each marked until CollectSyncTask has
 * sent it, the favourites taken out again (list 2) until FollowSyncTask has sent that, and the care
 * list (list 3) that MvSyncTask downloads. An MV is stored by its video id (MV.getStatus()), with
 * its hash (MV.getSingerName()) and the names and picture the lists show.
 */
public class FlowZoneUtils {
    static final int LIST_FAVORITE = 1;
    static final int LIST_REMOVED = 2;
    static final int LIST_CARE = 3;

    private static final String TABLE = "mv_list";
    private static Store store;

    private static synchronized SQLiteDatabase db() {
        if (store == null) {
            store = new Store(KGApplication.getContext());
        }
        return store.getWritableDatabase();
    }

    /** The favourites that wait to be sent to the server, or null when there are none. */
    public static ArrayList<MV> queryFavorites(long userId) {
        return query(userId, LIST_FAVORITE, true, null);
    }

    /** The favourites taken out that wait to be sent to the server, or null when there are none. */
    public static ArrayList<MV> queryFollows(long userId) {
        return query(userId, LIST_REMOVED, true, null);
    }

    /** The care list last downloaded for the user, each MV carrying sourceKey as its source; never null. */
    public static ArrayList<MV> queryMvs(long userId, String sourceKey) {
        ArrayList<MV> mvs = query(userId, LIST_CARE, false, sourceKey);
        return mvs == null ? new ArrayList<MV>() : mvs;
    }

    public static void markFavoritesSynced(long userId, List<Integer> ids) {
        markSynced(userId, LIST_FAVORITE, ids);
    }

    public static void markFollowsSynced(long userId, List<Integer> ids) {
        markSynced(userId, LIST_REMOVED, ids);
    }

    /** The favourites' sync went through: nothing of list 1 waits any more. */
    public static void clearSyncPending(long userId) {
        markSynced(userId, LIST_FAVORITE, null);
    }

    /** The removals' sync went through: nothing of list 2 waits any more. */
    public static void markSyncDone(long userId) {
        markSynced(userId, LIST_REMOVED, null);
    }

    /** 1 when the MV is among the user's favourites, else 0. */
    public static int checkFavorite(long userId, int mvId) {
        Cursor c = null;
        try {
            c = db().query(TABLE, new String[]{"mv_id"}, "user_id=? AND list=? AND mv_id=?",
                    new String[]{String.valueOf(userId), String.valueOf(LIST_FAVORITE), String.valueOf(mvId)},
                    null, null, null);
            return c.moveToFirst() ? 1 : 0;
        } catch (Exception e) {
            DebugLog.logError(e);
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public static int getFavoriteCount(long userId) {
        Cursor c = null;
        try {
            c = db().rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE user_id=? AND list=?",
                    new String[]{String.valueOf(userId), String.valueOf(LIST_FAVORITE)});
            return c.moveToFirst() ? c.getInt(0) : 0;
        } catch (Exception e) {
            DebugLog.logError(e);
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** Adds the MV to the favourites, to be sent: 1 when stored, 0 when it was there, -1 on failure. */
    public static int addFavoriteMv(long userId, MV mv) {
        if (mv == null) {
            return -1;
        }
        if (checkFavorite(userId, mv.getStatus()) == 1) {
            return 0;
        }
        try {
            // A removal that still waits is void once the MV is back among the favourites.
            db().delete(TABLE, "user_id=? AND list=? AND mv_id=?",
                    new String[]{String.valueOf(userId), String.valueOf(LIST_REMOVED), String.valueOf(mv.getStatus())});
        } catch (Exception e) {
            DebugLog.logError(e);
        }
        return insert(userId, LIST_FAVORITE, mv, mv.getStatus(), false) ? 1 : -1;
    }

    /**
     * Takes the MV of this id out of the favourites, to be sent: 2 when it was taken out, 0 when it
     * was not among them, -1 on failure.
     */
    public static int addFavoriteId(long userId, int mvId) {
        if (checkFavorite(userId, mvId) != 1) {
            return 0;
        }
        try {
            db().delete(TABLE, "user_id=? AND list=? AND mv_id=?",
                    new String[]{String.valueOf(userId), String.valueOf(LIST_FAVORITE), String.valueOf(mvId)});
        } catch (Exception e) {
            DebugLog.logError(e);
            return -1;
        }
        if (!contains(userId, LIST_REMOVED, mvId)) {
            insert(userId, LIST_REMOVED, null, mvId, false);
        }
        return 2;
    }

    /** Takes the MVs out of the favourites, to be sent: 2 when any was taken out, else 0. */
    public static int addFavoriteMvs(long userId, ArrayList<MV> mvs) {
        boolean removed = false;
        if (mvs != null) {
            for (MV mv : mvs) {
                if (mv != null && addFavoriteId(userId, mv.getStatus()) == 2) {
                    removed = true;
                }
            }
        }
        return removed ? 2 : 0;
    }

    /** Drops the care list that was downloaded before, ahead of a new full download. */
    public static void resetSyncState(long userId) {
        try {
            db().delete(TABLE, "user_id=? AND list=?", new String[]{String.valueOf(userId), String.valueOf(LIST_CARE)});
        } catch (Exception e) {
            DebugLog.logError(e);
        }
    }

    /** Stores the downloaded care list in the server's order. */
    public static void saveSyncedList(long userId, ArrayList<MV> mvs) {
        if (mvs == null) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (MV mv : mvs) {
                if (mv != null) {
                    insert(userId, LIST_CARE, mv, mv.getStatus(), true);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            DebugLog.logError(e);
        } finally {
            db.endTransaction();
        }
    }

    private static boolean contains(long userId, int list, int mvId) {
        Cursor c = null;
        try {
            c = db().query(TABLE, new String[]{"mv_id"}, "user_id=? AND list=? AND mv_id=?",
                    new String[]{String.valueOf(userId), String.valueOf(list), String.valueOf(mvId)},
                    null, null, null);
            return c.moveToFirst();
        } catch (Exception e) {
            DebugLog.logError(e);
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private static boolean insert(long userId, int list, MV mv, int mvId, boolean synced) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("list", list);
        values.put("mv_id", mvId);
        values.put("synced", synced ? 1 : 0);
        values.put("add_time", System.currentTimeMillis());
        if (mv != null) {
            values.put("hash", mv.getSingerName());
            values.put("provider", mv.getSongName());
            values.put("video_name", mv.getGenre());
            values.put("pic", mv.getThumbnail());
            values.put("remark", mv.getRemark());
        }
        try {
            return db().insert(TABLE, null, values) != -1;
        } catch (Exception e) {
            DebugLog.logError(e);
            return false;
        }
    }

    private static void markSynced(long userId, int list, List<Integer> ids) {
        ContentValues values = new ContentValues();
        values.put("synced", 1);
        try {
            if (ids == null) {
                db().update(TABLE, values, "user_id=? AND list=?", new String[]{String.valueOf(userId), String.valueOf(list)});
                return;
            }
            for (Integer id : ids) {
                if (id != null) {
                    db().update(TABLE, values, "user_id=? AND list=? AND mv_id=?",
                            new String[]{String.valueOf(userId), String.valueOf(list), String.valueOf(id)});
                }
            }
        } catch (Exception e) {
            DebugLog.logError(e);
        }
    }

    private static ArrayList<MV> query(long userId, int list, boolean onlyUnsynced, String sourceKey) {
        Cursor c = null;
        try {
            String where = "user_id=? AND list=?" + (onlyUnsynced ? " AND synced=0" : "");
            c = db().query(TABLE, null, where, new String[]{String.valueOf(userId), String.valueOf(list)},
                    null, null, "_id ASC");
            if (!c.moveToFirst()) {
                return null;
            }
            ArrayList<MV> mvs = new ArrayList<MV>();
            do {
                MV mv = new MV(sourceKey == null ? "" : sourceKey);
                mv.setStatus(c.getInt(c.getColumnIndex("mv_id")));
                mv.setSingerName(c.getString(c.getColumnIndex("hash")));
                mv.setSongName(c.getString(c.getColumnIndex("provider")));
                mv.setGenre(c.getString(c.getColumnIndex("video_name")));
                mv.setThumbnail(c.getString(c.getColumnIndex("pic")));
                mv.setRemark(c.getString(c.getColumnIndex("remark")));
                mvs.add(mv);
            } while (c.moveToNext());
            return mvs;
        } catch (Exception e) {
            DebugLog.logError(e);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private static class Store extends SQLiteOpenHelper {
        Store(Context context) {
            super(context, "mv_list.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER,"
                    + " list INTEGER, mv_id INTEGER, synced INTEGER, add_time INTEGER, hash TEXT, provider TEXT,"
                    + " video_name TEXT, pic TEXT, remark TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
