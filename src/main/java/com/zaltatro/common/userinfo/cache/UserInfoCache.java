package com.zaltatro.common.userinfo.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.userCenter.UserCenterProfile;
import com.zaltatro.common.userinfo.database.FriendsContract;
import com.zaltatro.common.userinfo.entity.FriendEntity;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The names and avatars of other users kept on the device, in the friends table: one row a user,
 * one name and avatar column for each app the name comes from (source 0 music, 1 live shows,
 * 2 karaoke, 3 games). The friend status of the user pages last loaded is kept in memory.
 */
public class UserInfoCache {

    private static final String[] SOURCES = {"ting", "kan", "chang", "wan"};

    private static final Map<String, Integer> friendStatus = new ConcurrentHashMap<>();

    private static String suffix(int source) {
        return SOURCES[source >= 0 && source < SOURCES.length ? source : 0];
    }

    private static ContentResolver resolver() {
        return KGCommonApplication.getContext().getContentResolver();
    }

    /** Writes the values into the user's row, making the row when there is none. */
    private static void upsert(String userId, ContentValues values) {
        try {
            int n = resolver().update(FriendsContract.friendsNameUri, values, "friend_id = ?", new String[]{userId});
            if (n <= 0) {
                values.put("friend_id", userId);
                resolver().insert(FriendsContract.friendsNameUri, values);
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    public static void update(String userId, String nickName, String avatarUrl, int source) {
        ContentValues values = new ContentValues();
        values.put("name_" + suffix(source), nickName);
        values.put("headurl_" + suffix(source), avatarUrl);
        upsert(userId, values);
    }

    public static void cacheFriend(FriendEntity friend) {
        if (friend != null && friend.getUserId() > 0) {
            update(String.valueOf(friend.getUserId()), friend.getNickName(), friend.getAvatarUrl(), friend.getSource());
        }
    }

    public static void cacheFriends(List<FriendEntity> friends) {
        if (friends != null) {
            for (FriendEntity friend : friends) {
                cacheFriend(friend);
            }
        }
    }

    public static void updateFriends(List<FriendEntity> friends) {
        cacheFriends(friends);
    }

    /** The kept user with the name and avatar of the given source; null when nothing is kept. */
    public static FriendEntity getFriend(String userId, int source) {
        List<FriendEntity> list = query("friend_id = ?", new String[]{userId}, source);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The kept ones among the users of the given ids (any numbers or strings). */
    public static List<FriendEntity> getFriendList(Collection<?> userIds, int source) {
        if (userIds == null || userIds.isEmpty()) {
            return new ArrayList<>();
        }
        StringBuilder selection = new StringBuilder("friend_id IN (");
        String[] args = new String[userIds.size()];
        int i = 0;
        for (Object id : userIds) {
            selection.append(i == 0 ? "?" : ",?");
            args[i++] = String.valueOf(id);
        }
        return query(selection.append(')').toString(), args, source);
    }

    private static List<FriendEntity> query(String selection, String[] args, int source) {
        List<FriendEntity> list = new ArrayList<>();
        String name = "name_" + suffix(source);
        String avatar = "headurl_" + suffix(source);
        Cursor cursor = null;
        try {
            cursor = resolver().query(FriendsContract.friendsNameUri, new String[]{"friend_id", name, avatar},
                    selection, args, null);
            while (cursor != null && cursor.moveToNext()) {
                FriendEntity friend = FriendEntity.create();
                friend.setUserId(cursor.getString(0));
                friend.setNickName(cursor.getString(1));
                friend.setAvatarUrl(cursor.getString(2));
                friend.setSource(source);
                list.add(friend);
            }
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /** Keeps a loaded user page: its three names and avatars, and its friend status. */
    public static void save(UserCenterProfile profile) {
        String userId = String.valueOf(profile.getUserId());
        friendStatus.put(userId, profile.getFriendStatus());
        ContentValues values = new ContentValues();
        values.put("name_ting", profile.getTargetNickName());
        values.put("headurl_ting", profile.getTargetPic());
        values.put("name_kan", profile.getFxNickName());
        values.put("headurl_kan", profile.getFxPic());
        values.put("name_chang", profile.getKNickName());
        values.put("headurl_chang", profile.getKPic());
        upsert(userId, values);
    }

    /** Keeps a loaded user's profile: its music, live-show and karaoke names and avatars, and its friend status. */
    public static void save(GuestUserInfoEntity entity) {
        String userId = entity.getUserId();
        friendStatus.put(userId, entity.getFriendStatus());
        ContentValues values = new ContentValues();
        values.put("name_ting", entity.getNickName());
        values.put("headurl_ting", entity.getPicUrl());
        values.put("name_kan", entity.getSeeNickName());
        values.put("headurl_kan", entity.getSeePicUrl());
        values.put("name_chang", entity.getSingNickName());
        values.put("headurl_chang", entity.getSingPicUrl());
        upsert(userId, values);
    }

    /** The kept live-show, karaoke and music names of the user, in that order; null when none is kept. */
    public static String[] getNickNames(String userId, int source) {
        Cursor cursor = null;
        try {
            cursor = resolver().query(FriendsContract.friendsNameUri, new String[]{"name_kan", "name_chang", "name_ting"},
                    "friend_id = ?", new String[]{userId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)};
            }
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** The friend status of the user page last kept; -1 when none was. */
    public static int getFriendStatus(String userId) {
        Integer status = friendStatus.get(userId);
        return status == null ? -1 : status;
    }
}
