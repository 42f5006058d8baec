package com.zaltatro.common.msgcenter.follow;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.msgcenter.entity.FollowUsersEntity;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The users whom each signed-in user follows, in kg_follow_user (FollowUserTable), newest follow
 * last by _id. A failing call reads as "none".
 */
public class FollowUserDb {

    private static ContentResolver resolver() {
        return KGCommonApplication.getContext().getContentResolver();
    }

    /** The users myuid follows, newest follow first; at most limit of them, all when limit is 0 or less. */
    public static List<FollowUsersEntity> getFollowUsers(long myuid, int limit) {
        List<FollowUsersEntity> users = new ArrayList<FollowUsersEntity>();
        Cursor cursor = null;
        try {
            cursor = resolver().query(FollowUserTable.contentUri, new String[]{"uid"}, "myuid = ?",
                    new String[]{String.valueOf(myuid)}, limit > 0 ? "_id DESC LIMIT " + limit : "_id DESC");
            while (cursor != null && cursor.moveToNext()) {
                FollowUsersEntity user = new FollowUsersEntity();
                user.setUid(cursor.getLong(0));
                user.setMyUid(myuid);
                users.add(user);
            }
        } catch (Exception e) {
            DebugLog.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return users;
    }

    public static boolean hasFollowUser(long myuid) {
        return !getFollowUsers(myuid, 1).isEmpty();
    }

    private static boolean isFollowing(long myuid, long uid) {
        Cursor cursor = null;
        try {
            cursor = resolver().query(FollowUserTable.contentUri, new String[]{"_id"}, "myuid = ? AND uid = ?",
                    new String[]{String.valueOf(myuid), String.valueOf(uid)}, null);
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            DebugLog.printStackTrace(e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** myuid no longer follows followuid; gives the rows removed. */
    public static int deleteFollowUser(long myuid, long followuid) {
        try {
            return resolver().delete(FollowUserTable.contentUri, "myuid = ? AND uid = ?",
                    new String[]{String.valueOf(myuid), String.valueOf(followuid)});
        } catch (Exception e) {
            DebugLog.printStackTrace(e);
            return 0;
        }
    }

    /**
     * Stores the users myuid follows. With needCheck the list adds to the stored one, users stored
     * already are kept as they are; without it the list replaces the stored one. keepLatestComein
     * moves the listed users that were stored to the newest place. Gives the rows written.
     */
    public static int insertFollowUsers(List<FollowUsersEntity> users, long myuid, boolean needCheck, boolean keepLatestComein) {
        if (users == null) {
            return 0;
        }
        try {
            if (!needCheck) {
                resolver().delete(FollowUserTable.contentUri, "myuid = ?", new String[]{String.valueOf(myuid)});
            }
            int written = 0;
            for (FollowUsersEntity user : users) {
                if (user == null) {
                    continue;
                }
                long uid = user.getUserId();
                if (needCheck && isFollowing(myuid, uid)) {
                    if (!keepLatestComein) {
                        continue;
                    }
                    deleteFollowUser(myuid, uid);
                }
                ContentValues cv = new ContentValues();
                cv.put("uid", uid);
                cv.put("myuid", myuid);
                // the provider answers the new row's id, -1 when the row was refused
                Uri row = resolver().insert(FollowUserTable.contentUri, cv);
                if (row != null && ContentUris.parseId(row) >= 0) {
                    written++;
                }
            }
            return written;
        } catch (Exception e) {
            DebugLog.printStackTrace(e);
            return 0;
        }
    }
}
