/*
 * Reads and writes rows of the userinfo_relation table through the app's ContentResolver and
 * converts them to and from RoomUser objects. Friend reads use relation 0 rows and attention reads
 * use relation 1 rows; each read builds a raw SQL string that left-joins friends for names,
 * avatars and pinyin, then hands the cursor to parseRelations. Writes either replace a whole list
 * by deleting and then bulk-inserting, or patch single columns through ContentProviderOperation
 * lists sent to applyOperationsInBatches. Optional columns (level_type/score_type and the two
 * publish columns) are checked before they are read or written, and the publish check is cached in
 * a static flag.
 */
package com.zaltatro.common.userCenter;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.userCenter.request.StarVipApi;
import com.zaltatro.common.userinfo.cache.UserInfoCache;
import com.zaltatro.common.userinfo.database.FriendsContract;
import com.zaltatro.common.userinfo.database.UserInfoRelationContract;
import com.zaltatro.common.userinfo.entity.FriendEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.DatabaseHelperV7;
import com.zaltatro.framework.database.upgrade.ColumnUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless DAO; every member is static, and the only shared state is the batch limit and the
 * cached publish-column check below.
 */
public class UserInfoRelationDao {
    /**
     * Largest number of operations sent in one applyBatch call; -1 turns splitting off in
     * applyOperationsInBatches.
     */
    private static int batchSize = 500;
    /**
     * Tri-state cache for hasPublishColumns: null means not yet checked, and TRUE or FALSE is the
     * answer reused for the rest of the process.
     */
    private static volatile Boolean publishColumnsExist = null;

    /**
     * Removes every row that selfId owns for one relation kind; saveRelations calls it before
     * inserting so the stored list is replaced rather than merged.
     */
    public static void deleteRelations(long selfId, int relation) {
        KGCommonApplication
                .getContext()
                .getContentResolver()
                .delete(UserInfoRelationContract.userinfoRelationNameUri,
                        "self_user_id = ? and relation = ?", new String[] {"" + selfId, "" + relation});
    }

    /**
     * Type 1 inserts a single owner/user row with relation 1. Any other type deletes the
     * owner/user pair, whatever relation that row holds.
     */
    public static void setRelation(RoomUser roomUser, long selfid, int type) {
        // A null user is ignored, so nothing is written or deleted.
        if (roomUser == null) {
            return;
        }
        if (type == 1) {
            ContentValues contentValues = new ContentValues();
            // Only the three key columns are set here; the other columns are left to the table's
            // defaults until saveRelations or a later update fills them.
            contentValues.put("self_user_id", selfid);
            contentValues.put("user_id", roomUser.getUserIdNum());
            contentValues.put("relation", type);
            KGCommonApplication
                    .getContext()
                    .getContentResolver()
                    .insert(
                            UserInfoRelationContract.userinfoRelationNameUri,
                            contentValues);
        } else {
            // The delete matches owner and user only, so it also removes a relation 0 row for the
            // same pair.
            KGCommonApplication
                    .getContext()
                    .getContentResolver()
                    .delete(UserInfoRelationContract.userinfoRelationNameUri,
                            "self_user_id = ? and user_id = ?",
                            new String[] {"" + selfid, "" + roomUser.getUserIdNum()});
        }
    }

    /**
     * Replaces selfId's stored list for one relation and refreshes UserInfoCache from the same
     * users. It returns the count from bulkInsert, or -1 when the input is null or empty.
     */
    public static long saveRelations(ArrayList<RoomUser> relations, long selfId,
                                     int relation) {
        // Null input leaves both the table and the cache untouched.
        if (relations == null) {
            return -1;
        }
        // An empty list means the list was cleared: the old rows are deleted, the cache is not
        // touched, and -1 is returned.
        if (relations.size() == 0) {
            deleteRelations(selfId, relation);
            return -1;
        }
        // Builds one ContentValues row and one FriendEntity per user in the same loop, so both
        // stay in input order.
        int count = relations.size();
        ContentValues[] contentValues = new ContentValues[count];
        ArrayList<FriendEntity> friends = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            RoomUser user = relations.get(i);
            contentValues[i] = new ContentValues();
            // The column-to-getter pairing here must mirror the reads in parseRelations (for
            // example, grade is read back with setGender and gender with setCount), or values will
            // come back in the wrong fields.
            contentValues[i].put("user_id", user.getUserIdNum());
            contentValues[i].put("source", user.getLevel());
            contentValues[i].put("grade", user.getGender());
            contentValues[i].put("gender", user.getCount());
            contentValues[i].put("add_time", user.getLastActiveTime());
            contentValues[i].put("is_star", user.getRoomRole());
            contentValues[i].put("is_friend", user.getFollowStatus());
            contentValues[i].put("live_status", user.getSongCount());
            contentValues[i].put("live_addr", user.getSignature());
            contentValues[i].put("live_notice", user.getFollowerCount());
            contentValues[i].put("self_user_id", selfId);
            contentValues[i].put("relation", relation);
            contentValues[i].put("friend_letter", user.getSortKey());
            contentValues[i].put("remark", user.getRemark());
            contentValues[i].put("biz_vip", user.getChatStatus());
            contentValues[i].put("m_type", user.getGuardLevel());
            contentValues[i].put("vip_type", user.getUnreadCount());
            contentValues[i].put("y_type", user.getMessageType());
            // level_type and score_type are written only when the contract says the column exists;
            // queryFriends and parseRelations guard their reads with the same check.
            if (UserInfoRelationContract.isLevelTypeColumnExists()) {
                contentValues[i].put("level_type", user.getSvipLevel());
                contentValues[i].put("score_type", user.getSvipScore());
            }
            // auth_info is written only for a non-empty remark name, so an empty one leaves the
            // column at its default.
            if (!TextUtils.isEmpty(user.getRemarkName())) {
                contentValues[i].put("auth_info", user.getRemarkName());
            }
            contentValues[i].put("kq_talent", user.getFlags());
            // The publish pair is written only when both columns exist. A null vip is stored as an
            // empty string, which the readers skip.
            if (hasPublishColumns()) {
                String publishListInfo = toPublishJson(user.getVip());
                contentValues[i].put("publish_list_info", publishListInfo);
                // Stored inverted: a user with the privilege gets 0 and one without gets 1.
                // Readers set their flag to value != 1, so 0 reads back as true.
                contentValues[i].put("show_publish_list_info", user.hasVipPrivilege() ? 0 : 1);
            }
            // The cache entry's source follows the same rule as the name override in
            // parseRelations: is_star 1 forces source 1, otherwise the user's level is used.
            FriendEntity friendEntity = FriendEntity.obtain();
            if (user.getRoomRole() == 1) {
                friendEntity.setSource(1);
            } else {
                friendEntity.setSource(user.getLevel());
            }
            friendEntity.setUserId(String.valueOf(user.getUserIdNum()));
            friendEntity.setNickName(user.getNickName());
            friendEntity.setHighlightedName(user.getHighlightedName() == null ? null : user.getHighlightedName().toString());
            friendEntity.setLastActiveTimeText(user.getActiveTimeText());
            friendEntity.setAvatarUrl(user.getAvatarUrl());
            friends.add(friendEntity);
        }
        // The cache is updated before the table, so it already holds these users even if the
        // delete or insert below fails.
        UserInfoCache.updateFriends(friends);
        // Delete comes before insert; doing it the other way round would remove the rows just
        // inserted.
        deleteRelations(selfId, relation);
        // bulkInsert returns the number of rows the provider inserted, and that count becomes the
        // method's result.
        return KGCommonApplication
                .getContext()
                .getContentResolver()
                .bulkInsert(UserInfoRelationContract.userinfoRelationNameUri,
                        contentValues);
    }

    /**
     * Friend list without publish info; see queryFriends.
     */
    public static ArrayList<RoomUser> getFriends(long selfId, int filter) {
        return queryFriends(selfId, filter, false);
    }

    /**
     * Reads selfId's relation 0 rows joined with friends. Filter 1 keeps non-stars, 2 keeps
     * is_star = 1, 3 keeps biz_vip 1 or 3, and any other value adds no condition. Any exception is
     * logged and an empty list is returned.
     */
    public static ArrayList<RoomUser> queryFriends(long selfId, int filter, boolean needPublishInfo) {
        try {
            // selfId is a long, so the concatenated number cannot break the statement's syntax.
            String format = " where userinfo_relation.self_user_id = "
                    + String.valueOf(selfId)
                    + " and userinfo_relation.relation = 0";
            if (filter == 1) {
                format = format + " and userinfo_relation.is_star != 1";
            } else if (filter == 2) {
                format = format + " and userinfo_relation.is_star = 1";
            } else if (filter == 3) {
                format = format + " and userinfo_relation.biz_vip IN (1,3)";
            }
            // Base column list shared by every branch; the branches below append optional columns,
            // the FROM and JOIN, and the WHERE clause built above.
            String sql = "select userinfo_relation._id,userinfo_relation.user_id,userinfo_relation.source,userinfo_relation.gender,userinfo_relation.grade,userinfo_relation.add_time,userinfo_relation.is_star,userinfo_relation.star_vip,userinfo_relation.tme_star_vip,userinfo_relation.auth_info,userinfo_relation.biz_vip,userinfo_relation.kq_talent,userinfo_relation.self_user_id,userinfo_relation.friend_letter,userinfo_relation.remark,"
                    + "userinfo_relation.y_type,userinfo_relation.m_type,"
                    + "userinfo_relation.vip_type,"
                    + "friends.friend_id,friends.name_ting,friends.name_kan,friends.name_chang,friends.name_wan,friends.headurl_ting,friends.headurl_kan,friends.headurl_chang,friends.pingyin_name,friends.pingyin_name_simple,friends.headurl_wan";
            // The publish branch also selects level_type/score_type, so it is taken before the
            // level-only branch.
            if (hasPublishColumns()) {
                sql += ",userinfo_relation.level_type,userinfo_relation.score_type,userinfo_relation.publish_list_info,userinfo_relation.show_publish_list_info"
                        + " from userinfo_relation "
                        + "left join friends on userinfo_relation.user_id = friends.friend_id " + format;
            } else if (UserInfoRelationContract.isLevelTypeColumnExists()) {
                sql += ",userinfo_relation.level_type,userinfo_relation.score_type"
                        + " from userinfo_relation "
                        + "left join friends on userinfo_relation.user_id = friends.friend_id "
                        + format;
            } else {
                sql += " from userinfo_relation "
                        + "left join friends on userinfo_relation.user_id = friends.friend_id "
                        + format;
            }

            // The whole statement goes in the selection argument of contentNameUri with a null
            // projection. parseRelations closes the cursor and returns an empty list for a null
            // cursor.
            return parseRelations(
                    KGCommonApplication
                            .getContext()
                            .getContentResolver()
                            .query(UserInfoRelationContract.contentNameUri,
                                    null, sql, null, null), needPublishInfo);
        } catch (Exception e) {
            DebugLog.logError(e);
            return new ArrayList<RoomUser>();
        }
    }

    /**
     * True when at least one relation 0 row for selfId has y_type = -1; see hasRelation.
     */
    public static boolean hasFriend(long selfId) {
        return hasRelation(selfId, 0);
    }

    /**
     * Same check as hasFriend, for relation 1 rows.
     */
    public static boolean hasAttention(long selfId) {
        return hasRelation(selfId, 1);
    }

    /**
     * Counts matching rows only to test for existence. A null cursor or any exception gives false,
     * and the cursor is closed on every path.
     */
    private static boolean hasRelation(long selfId, int relation) {
        Cursor cursor = null;
        try {
            String format = " where userinfo_relation.self_user_id = "
                    + String.valueOf(selfId)
                    + " and userinfo_relation.relation = " + relation;
            // The extra condition means rows with any other y_type do not count, so an owner who
            // has relation rows can still get false.
            String sqlWithMsgUnread = format + " and userinfo_relation.y_type = -1";
            String sql = "select userinfo_relation._id from userinfo_relation "
                    + "left join friends on userinfo_relation.user_id = friends.friend_id "
                    + sqlWithMsgUnread;
            cursor = KGCommonApplication
                    .getContext()
                    .getContentResolver()
                    .query(UserInfoRelationContract.contentNameUri, null, sql,
                            null, null);
            // getCount forces the query to run; any row at all means true.
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            DebugLog.logError(e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * True when some relation 0 row for selfId still has level_type = -1.
     */
    public static boolean hasFriendWithoutLevel(long selfId) {
        return hasRelationWithUnsetColumn(selfId, 0, "level_type");
    }

    /**
     * Same check as hasFriendWithoutLevel, for relation 1 rows.
     */
    public static boolean hasAttentionWithoutLevel(long selfId) {
        return hasRelationWithUnsetColumn(selfId, 1, "level_type");
    }

    /**
     * colName is concatenated straight into the SQL, so it must be an exact column name of
     * userinfo_relation; the callers here pass only level_type.
     */
    private static boolean hasRelationWithUnsetColumn(long selfId, int relation, String colName) {
        Cursor cursor = null;
        try {
            String format = " where userinfo_relation.self_user_id = "
                    + String.valueOf(selfId)
                    + " and userinfo_relation.relation = " + relation;
            // -1 is the value this check treats as unset; rows holding any other value do not
            // count.
            format = format + " and userinfo_relation." + colName + " = -1";
            String sql = "select userinfo_relation._id from userinfo_relation "
                    + "left join friends on userinfo_relation.user_id = friends.friend_id "
                    + format;
            cursor = KGCommonApplication
                    .getContext()
                    .getContentResolver()
                    .query(UserInfoRelationContract.contentNameUri, null, sql,
                            null, null);
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            DebugLog.logError(e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Attention list without publish info; see queryAttentions.
     */
    public static ArrayList<RoomUser> getAttentions(long selfId, int filter) {
        return queryAttentions(selfId, filter, false);
    }

    /**
     * Reads selfId's relation 1 rows. The filters match queryFriends, plus filter 4, which keeps
     * rows where star_vip or tme_star_vip is 1. The live_* and is_friend columns are selected in
     * every branch so parseRelations can fill them.
     */
    public static ArrayList<RoomUser> queryAttentions(long selfId, int filter, boolean needPublishInfo) {
        try {
            String format = " where userinfo_relation.self_user_id = "
                    + String.valueOf(selfId)
                    + " and userinfo_relation.relation = 1";
            if (filter == 1) {
                format = format + " and userinfo_relation.is_star != 1";
            } else if (filter == 2) {
                // The ORDER BY works only because format is placed last in the statement in every
                // branch below.
                format = format + " and userinfo_relation.is_star = 1 ORDER BY live_status DESC";
            } else if (filter == 3) {
                format = format + " and userinfo_relation.biz_vip IN (1,3)";
            } else if (filter == 4) {
                format = format + " and " + "(userinfo_relation.star_vip = 1 OR userinfo_relation.tme_star_vip = 1)";
            }
            String sql = "select userinfo_relation._id,userinfo_relation.user_id,userinfo_relation.source,userinfo_relation.gender,userinfo_relation.grade,userinfo_relation.add_time,userinfo_relation.is_star,userinfo_relation.star_vip,userinfo_relation.tme_star_vip,userinfo_relation.auth_info,userinfo_relation.biz_vip,userinfo_relation.kq_talent,userinfo_relation.self_user_id,userinfo_relation.friend_letter,userinfo_relation.remark,"
                    + "userinfo_relation.y_type,userinfo_relation.m_type,"
                    + "userinfo_relation.vip_type,"
                    + "friends.friend_id,friends.name_ting,friends.name_kan,friends.name_chang,friends.name_wan,friends.headurl_ting,friends.headurl_kan,friends.headurl_chang,friends.pingyin_name,friends.pingyin_name_simple,friends.headurl_wan";
            // The publish branch must come first because it is the only one that also selects the
            // publish pair.
            if (hasPublishColumns()) {
                sql += ",userinfo_relation.level_type,userinfo_relation.score_type,userinfo_relation.publish_list_info,userinfo_relation.show_publish_list_info,userinfo_relation.is_friend,userinfo_relation.live_status,userinfo_relation.live_notice,userinfo_relation.live_addr"
                        + " from userinfo_relation "
                        + "left join friends on userinfo_relation.user_id = friends.friend_id " + format;
            } else if (UserInfoRelationContract.isLevelTypeColumnExists()) {
                sql += ",userinfo_relation.level_type,userinfo_relation.score_type,userinfo_relation.is_friend,userinfo_relation.live_status,userinfo_relation.live_notice,userinfo_relation.live_addr"
                        + " from userinfo_relation "
                        + "left join friends on userinfo_relation.user_id = friends.friend_id "
                        + format;
            } else {
                sql += ",userinfo_relation.is_friend,userinfo_relation.live_status,userinfo_relation.live_notice,userinfo_relation.live_addr from userinfo_relation "
                        + "left join friends on userinfo_relation.user_id = friends.friend_id "
                        + format;
            }

            // As in queryFriends, a null cursor or any failure ends in an empty list rather than
            // null.
            return parseRelations(
                    KGCommonApplication
                            .getContext()
                            .getContentResolver()
                            .query(UserInfoRelationContract.contentNameUri,
                                    null, sql, null, null), needPublishInfo);
        } catch (Exception e) {
            DebugLog.logError(e);
            return new ArrayList<RoomUser>();
        }
    }

    /**
     * Maps user_id to publish info for selfId's relation 1 rows. It returns null when the publish
     * columns are missing, the type is not 1 or 2, or the cursor is null, and returns an empty map
     * on an exception.
     */
    public static HashMap<Long, UserInfo2.Relation2> getPublishInfos(long selfId, int type) {
        // Without this check the SELECT below would name columns the table lacks.
        if (!hasPublishColumns()) return null;
        try {
            String sql = "";
            String format = " where userinfo_relation.self_user_id = " + String.valueOf(selfId)
                    + " and userinfo_relation.relation = 1";
            // Types 1 and 2 select the same columns; type 2 only adds the join with friends.
            if (type == 1) {
                sql = "select userinfo_relation.user_id,userinfo_relation.publish_list_info,userinfo_relation.show_publish_list_info"
                        + " from userinfo_relation" + format;
            } else if (type == 2) {
                sql = "select userinfo_relation.user_id,userinfo_relation.publish_list_info,userinfo_relation.show_publish_list_info"
                        + " from userinfo_relation "
                        + "left join friends on userinfo_relation.user_id = friends.friend_id " + format;
            }
            // Any type other than 1 or 2 leaves sql empty and ends here.
            if (TextUtils.isEmpty(sql)) return null;
            return parsePublishInfoMap(
                    KGCommonApplication
                            .getContext()
                            .getContentResolver()
                            .query(UserInfoRelationContract.contentNameUri,
                                    null, sql, null, null));
        } catch (Exception e) {
            DebugLog.logError(e);
            return new HashMap<Long, UserInfo2.Relation2>();
        }
    }

    /**
     * Builds the map row by row and skips rows with no readable publish JSON. A JSON parse error
     * stops the loop, but entries already added are still returned. The cursor is always closed.
     */
    private static HashMap<Long, UserInfo2.Relation2> parsePublishInfoMap(Cursor cursor) {
        // Null is passed through unchanged, which callers of getPublishInfos see as null.
        if (cursor == null) {
            return null;
        }
        HashMap<Long, UserInfo2.Relation2> map = new HashMap<Long, UserInfo2.Relation2>();
        try {
            // If the cursor is empty, isAfterLast is true at once and the map stays empty.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                UserInfo2.Relation2 relation2 = new UserInfo2.Relation2();
                long userId = cursor.getLong(cursor.getColumnIndex("user_id"));
                // Index 0 is treated as missing as well as -1; in the queries above, column 0 is
                // user_id, so publish_list_info is never there.
                int colIdx = cursor.getColumnIndex("publish_list_info");
                // Each skip path must move the cursor itself before continue, or the loop would
                // never end.
                if (colIdx <= 0) {
                    cursor.moveToNext();
                    continue;
                }
                String publishListInfo = cursor.getString(colIdx);
                if (TextUtils.isEmpty(publishListInfo)) {
                    cursor.moveToNext();
                    continue;
                }
                // A malformed string throws here and ends the whole loop through the outer catch.
                JSONObject json = new JSONObject(publishListInfo);
                String utcTime = json.optString("global_id");
                String nickName = json.optString("name");
                String head = json.optString("pic");
                // Both global_id and name must be present; pic may be empty.
                if (!TextUtils.isEmpty(utcTime) && !TextUtils.isEmpty(nickName)) {
                    UserInfo2.Relation2 vipRelation = new UserInfo2.Relation2();
                    // Field mapping is the reverse of toPublishJson: global_id goes to nickName,
                    // name to openId and pic to avatar, so a stored value round-trips.
                    vipRelation.setNickName(utcTime);
                    vipRelation.setOpenId(nickName);
                    vipRelation.setAvatar(head);
                    // If the show column is missing, the entry built so far is dropped, not added
                    // without a flag.
                    colIdx = cursor.getColumnIndex("show_publish_list_info");
                    if (colIdx <= 0) {
                        cursor.moveToNext();
                        continue;
                    }
                    int showPublishListInfo = cursor.getInt(colIdx);
                    // Stored 0 becomes selected = true, and any value other than 1 does the same.
                    vipRelation.setSelected(showPublishListInfo != 1);
                    map.put(userId, vipRelation);
                    cursor.moveToNext();
                } else {
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // Logged as a warning only; the partial map is still returned after close.
            DebugLog.logWarning(e);
        } finally {
            // The cursor is already known to be non-null here, so close is always reached.
            cursor.close();
        }
        return map;
    }

    /**
     * Turns every cursor row into a RoomUser; publish info is read only when needPublishInfo is
     * set. It never returns null and always closes the cursor. An exception partway keeps the
     * users parsed before the failing row.
     */
    public static ArrayList<RoomUser> parseRelations(Cursor cursor, boolean needPublishInfo) {
        ArrayList<RoomUser> relations = new ArrayList<RoomUser>();
        // A null cursor yields an empty list, which the query methods pass on as an empty result.
        if (cursor == null) {
            return relations;
        }
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                RoomUser roomUser = new RoomUser();
                roomUser.setUserIdNum(cursor.getLong(cursor
                        .getColumnIndex("user_id")));
                
                roomUser.setLevel(cursor.getInt(cursor
                        .getColumnIndex("source")));
                
                roomUser.setGender(cursor.getInt(cursor.getColumnIndex("grade")));
                // Guarded with > 0 because getColumnIndex returns -1 for a column the statement
                // did not select; in these queries index 0 is _id, never is_star.
                if (cursor.getColumnIndex("is_star") > 0) {
                    roomUser.setRoomRole(cursor.getInt(cursor.getColumnIndex("is_star")));
                }
                roomUser.setSortKey(cursor.getString(cursor.getColumnIndex("friend_letter")));
                roomUser.setCount(cursor.getInt(cursor.getColumnIndex("gender")));
                roomUser.setLastActiveTime(cursor.getLong(cursor.getColumnIndex("add_time")));
                roomUser.setIdentity(cursor.getInt(cursor.getColumnIndex("star_vip")));
                roomUser.setVisibility(cursor.getInt(cursor.getColumnIndex("tme_star_vip")));
                roomUser.setAuthInfo(cursor.getString(cursor.getColumnIndex("auth_info")));
                roomUser.setChatStatus(cursor.getInt(cursor.getColumnIndex("biz_vip")));
                roomUser.setFlags(cursor.getInt(cursor.getColumnIndex("kq_talent")));
                roomUser.setUnreadCount(cursor.getInt(cursor.getColumnIndex("vip_type")));
                roomUser.setMessageType(cursor.getInt(cursor.getColumnIndex("y_type")));
                roomUser.setGuardLevel(cursor.getInt(cursor.getColumnIndex("m_type")));
                // The contract flag, not the cursor, decides this read. A statement without these
                // columns would give index -1 and throw, so callers must select them whenever the
                // flag is true.
                if (UserInfoRelationContract.isLevelTypeColumnExists()) {
                    roomUser.setSvipLevel(cursor.getInt(cursor.getColumnIndex("level_type")));
                    roomUser.setSvipScore(cursor.getInt(cursor.getColumnIndex("score_type")));
                }
                roomUser.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
                // These four columns appear only in the attention queries; friend rows keep
                // RoomUser's defaults for them.
                int colFriendIdx = cursor.getColumnIndex("is_friend");
                if (colFriendIdx >= 0) roomUser.setFollowStatus(cursor.getInt(colFriendIdx));
                int colLiveStatusIdx = cursor.getColumnIndex("live_status");
                if (colLiveStatusIdx >= 0) roomUser.setSongCount(cursor.getInt(colLiveStatusIdx));
                int colLiveNoticeIdx = cursor.getColumnIndex("live_notice");
                if (colLiveNoticeIdx >= 0) roomUser.setFollowerCount(cursor.getInt(colLiveNoticeIdx));
                int colLiveAddrIdx = cursor.getColumnIndex("live_addr");
                if (colLiveAddrIdx >= 0) roomUser.setSignature(cursor.getString(colLiveAddrIdx));

                // name and avatar columns depend on the source
                switch (roomUser.getLevel()) {
                    // source 1 reads the _kan name and avatar, source 2 reads _chang, and any
                    // other value reads _ting. Friends columns are null when the left join found
                    // no row.
                    case 1:
                        roomUser.setUserName(cursor.getString(cursor.getColumnIndex("name_kan")));
                        roomUser.setAvatarUrl(cursor.getString(cursor.getColumnIndex("headurl_kan")));
                        break;
                    case 2:
                        roomUser.setUserName(cursor.getString(cursor.getColumnIndex("name_chang")));
                        roomUser.setAvatarUrl(cursor.getString(cursor.getColumnIndex("headurl_chang")));
                        break;
                    default:
                        roomUser.setUserName(cursor.getString(cursor.getColumnIndex("name_ting")));
                        roomUser.setAvatarUrl(cursor.getString(cursor.getColumnIndex("headurl_ting")));
                        break;
                }
                // Pinyin must be set before initPinyin, which works from these two values.
                roomUser.setPinyin(cursor.getString(cursor.getColumnIndex("pingyin_name")));
                roomUser.setPinyinInitials(cursor.getString(cursor.getColumnIndex("pingyin_name_simple")));
                // Runs before the star override below, so it uses the pinyin columns read just
                // above.
                roomUser.initPinyin();

                // A star row always shows the _kan name and avatar. For example, source 2 with
                // is_star 1 first reads name_chang, then gets name_kan here; with source 1 the
                // values are already _kan.
                if (roomUser.getRoomRole() == 1 && roomUser.getLevel() != 1) {
                    roomUser.setUserName(cursor.getString(cursor.getColumnIndex("name_kan")));
                    roomUser.setAvatarUrl(cursor.getString(cursor.getColumnIndex("headurl_kan")));
                }

                // Publish info is parsed only when requested and only for users that report
                // isInvitable; other users keep no vip info.
                if (needPublishInfo && roomUser.isInvitable()) {
                    int colIdx = cursor.getColumnIndex("publish_list_info");
                    // As in parsePublishInfoMap, index 0 counts as absent.
                    if (colIdx > 0) {
                        String publishListInfo = cursor.getString(colIdx);
                        if (!TextUtils.isEmpty(publishListInfo)) {
                            try {
                                JSONObject json = new JSONObject(publishListInfo);
                                String utcTime = json.optString("global_id");
                                String nickName = json.optString("name");
                                String head = json.optString("pic");
                                if (!TextUtils.isEmpty(utcTime) && !TextUtils.isEmpty(nickName)) {
                                    UserInfo2.Relation2 vipRelation = new UserInfo2.Relation2();
                                    vipRelation.setNickName(utcTime);
                                    vipRelation.setOpenId(nickName);
                                    vipRelation.setAvatar(head);
                                    // A bad JSON string is caught by the inner try, so only this
                                    // user loses vip info and parsing of later rows goes on.
                                    roomUser.setVip(vipRelation);//设置vip信息
                                    colIdx = cursor.getColumnIndex("show_publish_list_info");
                                    // If the show column is missing, the vip info stays set and
                                    // only the flag is left at its default.
                                    if (colIdx > 0) {
                                        int showPublishListInfo = cursor.getInt(colIdx);
                                        roomUser.setVipFlag(showPublishListInfo != 1);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }

                // Every row is added, including rows where the join gave null names or avatars.
                relations.add(roomUser);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            DebugLog.logError(e);
        } finally {
            // Close has its own try so a close failure is only logged and the partial list is
            // still returned.
            try {
                cursor.close();
            } catch (Exception e) {
                DebugLog.logError(e);
            }
        }
        return relations;
    }

    /**
     * Writes one column update per record in the star-VIP result. A null or empty records map does
     * nothing.
     */
    public static void applyUserInfoUpdates(StarVipApi.StarVipResult result) {
        if (result.records == null || result.records.isEmpty()) {
            return;
        }

        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // Only the map's values are used; each record carries its own userId.
        for (StarVipApi.StarRecord record : result.records.values()) {
            operations.add(buildUserInfoUpdate(record));
        }
        applyOperationsInBatches(UserInfoRelationContract
                        .userinfoRelationNameUri.getAuthority(),
                KGCommonApplication.getContext(), operations);
    }

    /**
     * Writes publish JSON for each entry, matching user_id against getTimestamp(), and resets the
     * show flag to 0. The selection has no self_user_id, so rows of every owner that hold that
     * user_id change.
     */
    public static void updatePublishInfos(ArrayList<UserInfo2.Relation2> vips) {
        if (vips == null || vips.isEmpty()) {
            return;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (UserInfo2.Relation2 rc : vips) {
            // A bound argument is used rather than concatenation, so the value is passed as a
            // string parameter.
            String where = "user_id" + " =? ";
            String[] whereArgs = new String[]{String.valueOf(rc.getTimestamp())};
            ContentValues values = new ContentValues();
            // Same JSON form that saveRelations writes and both readers parse.
            values.put("publish_list_info", toPublishJson(rc));
            values.put("show_publish_list_info", 0);
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newUpdate(
                            UserInfoRelationContract.userinfoRelationNameUri)
                    .withValues(values)
                    .withSelection(where, whereArgs);
            operations.add(builder.build());
        }
        applyOperationsInBatches(UserInfoRelationContract
                        .userinfoRelationNameUri.getAuthority(),
                KGCommonApplication.getContext(), operations);
    }

    /**
     * Serialises a Relation2 to the JSON the readers expect (nickName as global_id, openId as
     * name, avatar as pic). Null gives an empty string, which the readers treat as no info.
     */
    private static String toPublishJson(UserInfo2.Relation2 rc) {
        if (rc == null) return "";

        JSONObject json = new JSONObject();

        try {
            // If put fails, the keys added so far are still serialised below.
            json.put("global_id", rc.getNickName());
            json.put("name", rc.getOpenId());
            json.put("pic", rc.getAvatar());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Blanks the publish JSON and resets the show flag for each user, matching user_id against
     * getUserId(). Every owner's row for that user changes.
     */
    public static void clearPublishInfos(ArrayList<RoomUser> users) {
        if (users == null || users.isEmpty()) {
            return;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (RoomUser rc : users) {
            String where = "user_id" + " =? ";
            // Keyed by getUserId(), while saveRelations stores getUserIdNum() in user_id; the two
            // must render the same text for rows to match.
            String[] whereArgs = new String[]{String.valueOf(rc.getUserId())};
            ContentValues values = new ContentValues();
            values.put("publish_list_info", "");
            values.put("show_publish_list_info", 0);
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newUpdate(
                            UserInfoRelationContract.userinfoRelationNameUri)
                    .withValues(values)
                    .withSelection(where, whereArgs);
            operations.add(builder.build());
        }
        applyOperationsInBatches(UserInfoRelationContract
                        .userinfoRelationNameUri.getAuthority(),
                KGCommonApplication.getContext(), operations);
    }

    /**
     * Sets only the show flag, 1 when selected and 0 otherwise, for every row whose user_id equals
     * the given value. It goes through the batch helper as a one-item list, so failures are
     * logged, not thrown.
     */
    public static void setShowPublishInfo(long timestamp, boolean selected) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        String where = "user_id" + " =? ";
        String[] whereArgs = new String[]{String.valueOf(timestamp)};
        ContentValues values = new ContentValues();
        values.put("show_publish_list_info", selected ? 1 : 0);
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newUpdate(
                        UserInfoRelationContract.userinfoRelationNameUri)
                .withValues(values)
                .withSelection(where, whereArgs);
        operations.add(builder.build());
        applyOperationsInBatches(UserInfoRelationContract
                        .userinfoRelationNameUri.getAuthority(),
                KGCommonApplication.getContext(), operations);
    }

    /**
     * Builds, without applying, an update of the four VIP-related columns for every row with the
     * record's userId.
     */
    public static ContentProviderOperation buildUserInfoUpdate(StarVipApi.StarRecord record) {
        String where = "user_id" + " =?  ";
        String[] whereArgs = new String[]{String.valueOf(record.userId)};
        ContentValues values = new ContentValues();
        values.put("star_vip", record.starStatus);
        values.put("tme_star_vip", record.tmeStarStatus);
        // A non-empty talent description wins; otherwise authInfo is written, even if it is empty
        // or null.
        values.put("auth_info", TextUtils.isEmpty(record.kqTalentDesc) ? record.authInfo : record.kqTalentDesc);
        values.put("biz_vip", record.bizStatus);
        return ContentProviderOperation
                .newUpdate(
                        UserInfoRelationContract
                                .userinfoRelationNameUri)
                .withValues(values)
                .withSelection(where, whereArgs).build();
    }

    /**
     * Turns each ranking entry into a relation 1 row update and applies them in batches. A null or
     * empty list does nothing.
     */
    public static void applyRelationUpdates(
            ArrayList<RankingList.RankingEntry> entities) {
        if (entities == null || entities.size() == 0) {
            return;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        for (RankingList.RankingEntry entity : entities) {
            operations.add(buildRelationUpdate(entity));
        }
        applyOperationsInBatches(UserInfoRelationContract
                        .userinfoRelationNameUri.getAuthority(),
                KGCommonApplication.getContext(), operations);
    }

    /**
     * Updates only relation 1 rows for the entry's user, so relation 0 rows for the same user are
     * left alone.
     */
    public static ContentProviderOperation buildRelationUpdate(
            RankingList.RankingEntry entry) {
        // The relation value is bound as the string "1", to match the second placeholder.
        String where = "user_id" + " =?  " + " and " + "relation" + " =?  ";
        String[] whereArgs = new String[]{"" + entry.getUserId(), "1"};
        ContentValues values = new ContentValues(5);
        values.put("grade", entry.getVipLevel());
        values.put("is_star", entry.getRank());
        values.put("live_status", entry.getScore());
        values.put("live_addr", entry.getNickName());
        return ContentProviderOperation
                .newUpdate(UserInfoRelationContract.userinfoRelationNameUri)
                .withValues(values)
                .withSelection(where, whereArgs).build();
    }

    /**
     * Sends operations to the provider, split into chunks of batchSize when there are more than
     * that. Any exception is logged and swallowed, so callers cannot tell whether the update was
     * applied; a failing chunk also stops all later chunks.
     */
    public static void applyOperationsInBatches(String authority,
                                                Context context, ArrayList<ContentProviderOperation> operations) {
        try {
            // Null or empty lists return before any provider call.
            if (operations == null || operations.size() <= 0) {
                return;
            } else if (operations.size() > batchSize && batchSize != -1) {
                ArrayList<ContentProviderOperation> list;
                int size = operations.size();
                // Chunk count is size / batchSize + 1. For example, 1201 operations give 3 chunks
                // of 500, 500 and 201; 1000 operations also give 3, with a final chunk of 1000 -
                // 1000 = 0.
                int length = (size / batchSize) + 1;
                for (int i = 0; i < length; i++) {
                    list = new ArrayList<>();
                    int chunkSize = batchSize;
                    // Only the last chunk shrinks to the remainder; every earlier chunk is a full
                    // batchSize.
                    if (length == i + 1) {
                        chunkSize = size - (batchSize * (length - 1));
                    }
                    for (int index = batchSize * i; index < (batchSize * i) + chunkSize; index++) {
                        list.add(operations.get(index));
                    }
                    // Chunks are applied one after another, so chunks that finished stay applied
                    // if a later chunk throws.
                    context.getContentResolver().applyBatch(FriendsContract.friendsNameUri.getAuthority(), list);
                }
                return;
            } else {
                // Single-batch path, using the authority passed by the caller.
                context.getContentResolver().applyBatch(authority, operations);
                return;
            }
        } catch (Exception e) {
            // Errors, including OperationApplicationException from applyBatch, end here without
            // being rethrown.
            DebugLog.logError(e);
        }
    }

    /**
     * Returns the gender column of the first row with this user_id across all owners, or 2 when
     * there is no row, the cursor is null, or the query throws.
     */
    public static int getGender(String userId) {
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication
                    .getContext()
                    .getContentResolver()
                    .query(UserInfoRelationContract.userinfoRelationNameUri,
                            new String[] {"gender"}, "user_id" + " =?",
                            new String[] {userId}, null);
            // moveToFirst is false for an empty result, which falls through to the default.
            if (cursor != null && cursor.moveToFirst()) return cursor.getInt(cursor.getColumnIndex("gender"));
        } catch (Exception e) {
            DebugLog.logError(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        // 2 is this method's fallback whenever no stored value could be read.
        return 2;
    }

    /**
     * Sets gender on every row for the user, whichever owner holds it. The row count is only
     * logged in debug builds.
     */
    public static void updateGender(long userid, int gender) {
        ContentValues values = new ContentValues();
        values.put("gender", gender);
        Context context = KGCommonApplication.getContext();
        int update = context.getContentResolver().update(
                UserInfoRelationContract.userinfoRelationNameUri, values, "user_id" + " =?",
                new String[] {String.valueOf(userid)});
        if (DebugLog.isDebug) {
            DebugLog.logDebug("torahlog UserInfoRelationDao", "updateUserGender --- update:" + update + " userid:" + userid);
        }
    }

    /**
     * Scoped to the current valid user id, so only that owner's rows for userID get the new
     * remark.
     */
    public static void updateRemark(long userID, String remark) {
        ContentValues values = new ContentValues();
        values.put("remark", remark);
        KGCommonApplication.getContext().getContentResolver().update(
                UserInfoRelationContract.userinfoRelationNameUri, values,
                "self_user_id" + " = ? AND "
                        + "user_id" + " = ?",
                new String[] {String.valueOf(UserPrefs.getValidUserId()),
                        String.valueOf(userID)});
    }

    /**
     * Reads the remark of the current user's row for userID. It returns an empty string when
     * nothing matches or a failure occurs.
     */
    public static String getRemark(long userID) {
        try {
            // Both ids are numeric, so concatenating them keeps the statement well formed.
            String format = " where self_user_id = " + UserPrefs.getValidUserId() + " AND user_id = " + userID;
            String sql = "select userinfo_relation._id,userinfo_relation.user_id,userinfo_relation.source,userinfo_relation.gender,userinfo_relation.grade,userinfo_relation.add_time,userinfo_relation.is_star,userinfo_relation.star_vip,userinfo_relation.tme_star_vip,userinfo_relation.auth_info,userinfo_relation.biz_vip,userinfo_relation.kq_talent,userinfo_relation.self_user_id,userinfo_relation.friend_letter,userinfo_relation.remark,userinfo_relation.y_type,userinfo_relation.m_type,userinfo_relation.vip_type,friends.friend_id,friends.name_ting,friends.name_kan,friends.name_chang,friends.name_wan,friends.headurl_ting,friends.headurl_kan,friends.headurl_chang,friends.pingyin_name,friends.pingyin_name_simple,friends.headurl_wan from userinfo_relation left join friends on userinfo_relation.user_id = friends.friend_id " + format;

            return parseRemark(KGCommonApplication.getContext().getContentResolver().query(UserInfoRelationContract.contentNameUri, null, sql, null, null));
        } catch (Exception e) {
            DebugLog.logError(e);
            return "";
        }
    }

    /**
     * Returns the remark of the last row, or an empty string when there is no row or the cursor is
     * null. A null column value is returned as null. The cursor is closed in every case.
     */
    public static String parseRemark(Cursor cursor) {
        if (cursor == null) return "";
        String remark = "";
        try {
            cursor.moveToFirst();
            // With several matching rows, each one overwrites remark, so the last row wins.
            while (!cursor.isAfterLast()) {
                remark = cursor.getString(cursor.getColumnIndex("remark"));
                cursor.moveToNext();
            }
            return remark;
        } catch (Exception e) {
            DebugLog.logError(e);
            return "";
        } finally {
            try {cursor.close();} catch (Exception e) {DebugLog.logError(e);}
        }
    }

    /**
     * Builds a per-user key of the form "<userId>_singer_source". When no valid user id is set
     * (0), it returns an empty string.
     */
    public static String getSingerSourceKey() {
        if (UserPrefs.getValidUserId() != 0) {
            return UserPrefs.getValidUserId() + "_" + "singer_source";
        }
        return "";
    }

    /**
     * True only when userinfo_relation has both publish_list_info and show_publish_list_info.
     * Every publish read and write is gated on it.
     */
    private static boolean hasPublishColumns() {
        // The volatile field means a result stored by one thread is seen by others. Two first
        // calls at the same time may each run the check before either stores it.
        if (publishColumnsExist == null) {
            // The check runs once; the cached value is never reset, so a schema change later in
            // the same process is not picked up.
            publishColumnsExist = ColumnUtils.hasColumn(
                    DatabaseHelperV7.getHelper(KGCommonApplication.getContext())
                            .getReadableDatabase(),
                    "userinfo_relation", "publish_list_info")
                    && ColumnUtils.hasColumn(
                    DatabaseHelperV7.getHelper(KGCommonApplication.getContext())
                            .getReadableDatabase(),
                    "userinfo_relation", "show_publish_list_info");
        }
        return publishColumnsExist;
    }
}
