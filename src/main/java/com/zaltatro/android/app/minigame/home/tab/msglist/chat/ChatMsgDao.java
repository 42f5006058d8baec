/*
 * Reads and writes chat data through the app's ContentProvider, using the GameProvider URIs. There
 * are three kinds of rows: per-message rows (URI_MSGLIST), per-conversation rows holding the
 * disturb flag and unread count (URI_MSGLIST_STATE), and a cache of other users' profiles
 * (URI_GAME_USER_INFO). Message rows are keyed by msg_id and scoped by the my_uid and tuid pair.
 * Their payload is Gson JSON in the message column, and the type column records which item class
 * to rebuild. queryMessages reverses the inserts, turning rows back into BaseMsgItem subclasses
 * and overlaying the cached profile. Every method is static and makes synchronous ContentResolver
 * calls.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist.chat;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.zaltatro.android.app.miniapp.main.event.MessageBuilder;
import com.zaltatro.android.app.miniapp.main.event.MiniAppMessageSender;
import com.zaltatro.android.app.miniapp.main.page.game.entity.GameUserEntity;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.GameResultEntity;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.manager.GameResultMessage;
import com.zaltatro.android.app.minigame.gift.GiftMsgHandler;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.item.BaseMsgItem;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.item.ChatSystemItem;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.item.ChatTextItem;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.item.GiftItem;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.item.InviteItem;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.item.TimeItem;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.item.TipItem;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.msg.ChatMsgEntity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.database.game.GameProvider;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatMsgDao {
    /**
     * Stores one text-style row under the item's uuid, with both user ids taken from the entity.
     * mine_msg comes from the parameter, not the entity. show_state is 0 when the entity is read
     * and 1 when unread; queryMessages reads it back as hasRead = (show_state == 0).
     */
    static void insertChatTextMsg(boolean mineMsg, BaseMsgItem<ChatMsgEntity> item) {
        ContentValues values = new ContentValues();
        values.put("msg_id", item.getUuid());
        values.put("my_uid", item.getData().getUid());
        values.put("tuid", item.getData().getTargetUid());
        values.put("add_time", item.getTimestamp());
        values.put("mine_msg", mineMsg);
        values.put("show_state", item.getData().isHasRead() ? 0
                : 1);
        // queryMessages switches on this stored type to decide which item class to rebuild.
        values.put("type", item.getItemType());
        values.put("send_state", item.getData().getMsgState());
        // The whole entity is serialized. On load, its name and avatar may be overwritten from the
        // user cache for messages not marked as mine.
        String msg = ChatMsgListManager.getInstance().getGson().toJson(item.getData());
        values.put("message", msg);
        KGCommonApplication.getContext().getContentResolver().insert(GameProvider.URI_MSGLIST, values);
    }

    /**
     * Both user ids are passed in rather than read from the item. show_state is fixed at 0 and
     * send_state at 1, and mine_msg is not set.
     */
    public static void insertGameResultMsg(GameResultMessage item, long myUid, long tuid) {
        ContentValues values = new ContentValues();
        values.put("msg_id", item.getUuid());
        values.put("my_uid", myUid);
        values.put("tuid", tuid);
        values.put("add_time", item.getTimestamp());
        values.put("show_state", 0);
        values.put("type", item.getItemType());
        values.put("send_state", 1);
        String msg = ChatMsgListManager.getInstance().getGson().toJson(item.getData());
        values.put("message", msg);
        // The same ContentValues are sent through MiniAppMessageSender under "game_score" before
        // the row is inserted.
        MiniAppMessageSender.send(MessageBuilder.create(70010)
                .put("game_score", values)
                .build());
        KGCommonApplication.getContext().getContentResolver().insert(GameProvider.URI_MSGLIST, values);
    }

    /**
     * Same column layout as insertChatTextMsg. Here postMsg fills mine_msg, and the read flag and
     * send state come from the invite entity.
     */
    static void insertGameInviteMsg(boolean postMsg, InviteItem item) {
        ContentValues values = new ContentValues();
        values.put("msg_id", item.getUuid());
        values.put("tuid", item.getData().getTargetUid());
        values.put("my_uid", item.getData().getUid());
        values.put("add_time", item.getTimestamp());
        values.put("mine_msg", postMsg);
        values.put("show_state", item.getData().isHasRead() ?
                0 : 1);
        values.put("type", item.getItemType());
        values.put("send_state", item.getData().getMsgState());
        String msg = ChatMsgListManager.getInstance().getGson().toJson(item.getData());
        values.put("message", msg);
        KGCommonApplication.getContext().getContentResolver().insert(GameProvider.URI_MSGLIST, values);
    }

    /**
     * Stores a time item. Its data goes into message as is, not through Gson. queryMessages reads
     * type 3 rows back with Long.parseLong, so the stored value must parse as a long.
     */
    static void insertTipMsg(TimeItem item, long myUid, long tuid) {
        ContentValues values = new ContentValues();
        values.put("msg_id", item.getUuid());
        values.put("my_uid", myUid);
        values.put("tuid", tuid);
        values.put("add_time", item.getTimestamp());
        values.put("show_state", 0);
        values.put("type", item.getItemType());
        values.put("send_state", 1);
        values.put("message", item.getData());
        KGCommonApplication.getContext().getContentResolver().insert(GameProvider.URI_MSGLIST, values);
    }

    /**
     * The gift row's show_state is always 0 and send_state 1. mine_msg comes from the parameter,
     * and the gift payload is stored as JSON.
     */
    static void insertGiftMsg(GiftItem item, boolean mineMsg, long myUid, long tuid) {
        ContentValues values = new ContentValues();
        values.put("msg_id", item.getUuid());
        values.put("my_uid", myUid);
        values.put("tuid", tuid);
        values.put("mine_msg", mineMsg);
        values.put("add_time", item.getTimestamp());
        values.put("show_state", 0);
        values.put("type", item.getItemType());
        values.put("send_state", 1);
        String msg = ChatMsgListManager.getInstance().getGson().toJson(item.getData());
        values.put("message", msg);
        KGCommonApplication.getContext().getContentResolver().insert(GameProvider.URI_MSGLIST, values);
    }

    /**
     * Updates every row whose msg_id equals key. If no row matches, nothing changes and nothing is
     * reported.
     */
    static void updateSendState(String key, int state) {
        ContentValues values = new ContentValues(1);
        values.put("send_state", state);
        KGCommonApplication.getContext().getContentResolver().update(GameProvider.URI_MSGLIST,
                values,
                "msg_id=?",
                new String[]{key});
    }

    /**
     * Rekeys a message row. Every later update or delete for it must use newId, because the old
     * key no longer matches.
     */
    static void updateMsgId(String oldId, String newId) {
        ContentValues values = new ContentValues(1);
        values.put("msg_id", newId);
        KGCommonApplication.getContext().getContentResolver().update(GameProvider.URI_MSGLIST,
                values,
                "msg_id=?",
                new String[]{oldId});
    }

    /**
     * The state follows the same convention as the inserts: 0 means read.
     */
    static void updateShowState(String key, int state) {
        ContentValues values = new ContentValues(1);
        values.put("show_state", state);
        KGCommonApplication.getContext().getContentResolver().update(GameProvider.URI_MSGLIST,
                values,
                "msg_id=?",
                new String[]{key});
    }

    //更新当前用户所有未显示的邀约消息（type=4）的显示状态
    static void markInviteMsgsRead(int state) {
        ContentValues values = new ContentValues(1);
        values.put("show_state", state);
        // Only affects rows of type 4 belonging to the current user (UserPrefs.getValidUserId)
        // that still have show_state 1. Rows of other types keep their state.
        KGCommonApplication.getContext().getContentResolver().update(GameProvider.URI_MSGLIST,
                values,
                "type=? AND my_uid=? AND show_state=1",
                new String[]{String.valueOf(4), String.valueOf(UserPrefs.getValidUserId())});
    }

    /**
     * Replaces the whole message payload. The caller must pass the full serialized form that
     * queryMessages expects for that row's type.
     */
    static void updateMsgContent(String key, String msg) {
        ContentValues values = new ContentValues(1);
        values.put("message", msg);
        KGCommonApplication.getContext().getContentResolver().update(GameProvider.URI_MSGLIST,
                values,
                "msg_id=?",
                new String[]{key});
    }

    //开启免打扰功能
    public static void enableDoNotDisturb(String targetUid) {
        // tuid and my_uid are included in the values so that a row inserted below matches the same
        // tuid/my_uid selection used by later updates.
        ContentValues values = new ContentValues();
        values.put("tuid", targetUid);
        values.put("disturb", 1);
        values.put("my_uid", UserPrefs.getValidUserId());
        int updateRows = KGCommonApplication.getContext().getContentResolver().update(GameProvider.URI_MSGLIST_STATE,
                values,
                "tuid=? AND my_uid=?",
                new String[]{targetUid, String.valueOf(UserPrefs.getValidUserId())});
        // Update-then-insert: a state row is created only when no row existed for this pair, which
        // keeps at most one row per conversation from this path.
        if (updateRows == 0) {
            KGCommonApplication.getContext().getContentResolver().insert(GameProvider.URI_MSGLIST_STATE, values);
        }
    }

    //取消免打扰功能
    public static void disableDoNotDisturb(String targetUid) {
        // Only flips disturb to 0 and never inserts a row. A missing row is treated as unexpected
        // and reported through AppUtils.reportUnexpectedState.
        ContentValues values = new ContentValues();
        values.put("disturb", 0);
        int updateRows = KGCommonApplication.getContext().getContentResolver().update(GameProvider.URI_MSGLIST_STATE,
                values,
                "tuid=? AND my_uid=?",
                new String[]{targetUid, String.valueOf(UserPrefs.getValidUserId())});
        if (updateRows == 0) {
            AppUtils.reportUnexpectedState();
        }
    }

    //清空未读消息数
    public static void clearUnread(String targetUid) {
        // If no state row exists for the conversation, this changes nothing and, unlike
        // disableDoNotDisturb, reports nothing.
        ContentValues values = new ContentValues();
        values.put("unread", 0);
        KGCommonApplication.getContext().getContentResolver().update(GameProvider.URI_MSGLIST_STATE,
                values,
                "tuid=? AND my_uid=?",
                new String[]{targetUid, String.valueOf(UserPrefs.getValidUserId())});
    }

    /**
     * Adds up unread across the current user's conversations that are not muted, then adds the
     * message-center count for a fixed key. Example: rows with unread 3 and 2 plus a muted row
     * with 4 give 5, plus the center count. If an exception occurs, the total gathered so far is
     * returned and the cursor is still closed.
     */
    public static int getUnreadCount() {
        Cursor cursor = null;
        int unreadCount = 0;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(GameProvider.URI_MSGLIST_STATE,
                    null,
                    "unread>0 AND disturb=0 AND my_uid=" + UserPrefs.getValidUserId(),
                    null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int unread = cursor.getInt(cursor.getColumnIndexOrThrow("unread"));
                    unreadCount += unread;
                    cursor.moveToNext();
                }
            }
            unreadCount += MsgCenterManager.getUnreadCount("mchat:1356336959");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }
        return unreadCount;
    }

    /**
     * Removes the row itself, unlike the msg_delete flag that queryMessages filters on. Failures
     * are only logged.
     */
    static void deleteMessage(String key) {
        try {
            KGCommonApplication.getContext().getContentResolver().delete(GameProvider.URI_MSGLIST,
                    "msg_id=?",
                    new String[]{key});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the stored payload of a game-result row with the new entity's JSON.
     */
    public static void updateGameResult(String key, GameResultEntity data) {
        ContentValues values = new ContentValues(1);
        String msg = ChatMsgListManager.getInstance().getGson().toJson(data);
        values.put("message", msg);
        KGCommonApplication.getContext().getContentResolver().update(GameProvider.URI_MSGLIST,
                values,
                "msg_id=?",
                new String[]{key});
    }

    /**
     * Deletes every message row of one conversation. The URI_MSGLIST_STATE row for the pair is
     * left as it is.
     */
    public static void deleteMessages(long myUid, long toUid) {
        try {
            KGCommonApplication.getContext().getContentResolver().delete(GameProvider.URI_MSGLIST,
                    "tuid=? AND my_uid=?",
                    new String[]{String.valueOf(toUid), String.valueOf(myUid)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts or updates the cached profile for uid, so at most one row per user_id is written
     * from this path. A successful moveToFirst already implies at least one row. Errors are only
     * logged.
     */
    public static void saveGameUser(long uid, GameUserEntity data) {
        Cursor cursor = null;
        try {
            ContentValues values = new ContentValues();
            values.put("user_id", uid);
            values.put("user_avatar", data.avatarUrl);
            values.put("user_sex", data.sex);
            values.put("user_name", data.nickName);
            values.put("user_age", -1);
            cursor = KGCommonApplication.getContext().getContentResolver().query(GameProvider.URI_GAME_USER_INFO,
                    null,
                    "user_id=?",
                    new String[]{String.valueOf(uid)},
                    null);
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                //update
                KGCommonApplication.getContext().getContentResolver().update(GameProvider.URI_GAME_USER_INFO,
                        values,
                        "user_id=?",
                        new String[]{String.valueOf(uid)});
            } else {
                //insert
                KGCommonApplication.getContext().getContentResolver().insert(GameProvider.URI_GAME_USER_INFO, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }
    }

    /**
     * Builds the entity from the first matching row only, returning inside the loop. Returns null
     * when there is no row or a read fails.
     */
    private static GameUserEntity queryUser(long targetUid) {
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(GameProvider.URI_GAME_USER_INFO,
                    null,
                    "user_id=?",
                    new String[]{String.valueOf(targetUid)},
                    null);
            if (cursor != null && cursor.moveToFirst())
                while (!cursor.isAfterLast()) {
                    String avatar = cursor.getString(cursor.getColumnIndexOrThrow("user_avatar"));
                    int sex = cursor.getInt(cursor.getColumnIndexOrThrow("user_sex"));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("user_name"));
                    int age = cursor.getInt(cursor.getColumnIndexOrThrow("user_age"));
                    return new GameUserEntity(targetUid, name, avatar, sex);
                }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }
        return null;
    }

    /**
     * Loads the conversation between uid and targetUid in add_time order, skipping rows whose
     * msg_delete flag is not 0.
     */
    static List<BaseMsgItem> queryMessages(long uid, long targetUid) {
        List<BaseMsgItem> msgItems = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(GameProvider.URI_MSGLIST,
                    null,
                    "tuid=? AND my_uid=? AND msg_delete=0",
                    new String[]{String.valueOf(targetUid), String.valueOf(uid)},
                    "add_time ASC");
            // The profile is looked up once and reused for every row; a null result just skips the
            // name and avatar overlays.
            GameUserEntity gameUserEntity = queryUser(targetUid);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    long addTime = cursor.getLong(cursor.getColumnIndexOrThrow("add_time"));
                    int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                    int targetId = cursor.getInt(cursor.getColumnIndexOrThrow("tuid"));
                    boolean isMineMsg = cursor.getInt(cursor.getColumnIndexOrThrow("mine_msg")) == 1;
                    int sendState = cursor.getInt(cursor.getColumnIndexOrThrow("send_state"));
                    int show = cursor.getInt(cursor.getColumnIndexOrThrow("show_state"));
                    String message = cursor.getString(cursor.getColumnIndexOrThrow("message"));
                    String key = cursor.getString(cursor.getColumnIndexOrThrow("msg_id"));
                    Gson gson = ChatMsgListManager.getInstance().getGson();
                    BaseMsgItem baseMsgItem = null;
                    // Mirrors the adapter's view types: 2 text, 1 game result, 3 time, 7 gift, 4
                    // invite, 6 system, 5 tip.
                    switch (type) {
                        case 2: {
                            ChatMsgEntity chatMsgEntity = gson.fromJson(message, ChatMsgEntity.class);
                            baseMsgItem = new ChatTextItem(addTime, chatMsgEntity);
                            chatMsgEntity.setMsgState(sendState);
                            // The isMine check uses the flag stored inside the JSON. setMine below
                            // then replaces it with the mine_msg column value.
                            if (gameUserEntity != null && !chatMsgEntity.isMine()) {
                                chatMsgEntity.setNickName(gameUserEntity.nickName);
                                chatMsgEntity.setAvatarUrl(gameUserEntity.avatarUrl);
                            }
                            baseMsgItem.setUuid(key);
                            chatMsgEntity.setHasRead(show == 0);
                            chatMsgEntity.setMine(isMineMsg);
                            break;
                        }
                        case 1: {
                            GameResultEntity resultEntity = gson.fromJson(message, GameResultEntity.class);
                            baseMsgItem = new GameResultMessage(addTime, resultEntity);
                            baseMsgItem.setUuid(key);
                            // For game results, the other player's name and avatar are always
                            // taken from the cache when a profile exists.
                            if (gameUserEntity != null) {
                                resultEntity.getOtherUserInfo().setNickName(gameUserEntity.nickName);
                                resultEntity.getOtherUserInfo().setAvatarUrl(gameUserEntity.avatarUrl);
                            }
                            break;
                        }
                        case 3:
                            // A non-numeric payload throws here. The outer catch then stops the
                            // whole load and returns only the items built so far. Time and tip
                            // items get no uuid.
                            baseMsgItem = new TimeItem(addTime, Long.parseLong(message));
                            break;
                        case 7: {
                            GiftMsgHandler.GiftMsgEntity giftMsgEntity = gson.fromJson(message, GiftMsgHandler.GiftMsgEntity.class);
                            // Only gifts marked as sent to me get the cached avatar; the name is
                            // not changed.
                            if (gameUserEntity != null && giftMsgEntity.isSendToMe()) {
                                giftMsgEntity.setAvatarUrl(gameUserEntity.avatarUrl);
                            }
                            baseMsgItem = new GiftItem(addTime, giftMsgEntity);
                            baseMsgItem.setUuid(key);
                            break;
                        }
                        case 4: {
                            ChatMsgEntity inviteMsgEntity = gson.fromJson(message, ChatMsgEntity.class);
                            baseMsgItem = new InviteItem(addTime, inviteMsgEntity);
                            baseMsgItem.setUuid(key);
                            inviteMsgEntity.setHasRead(show == 0);
                            inviteMsgEntity.setMsgState(sendState);
                            if (gameUserEntity != null && !inviteMsgEntity.isMine()) {
                                inviteMsgEntity.setNickName(gameUserEntity.nickName);
                                inviteMsgEntity.setAvatarUrl(gameUserEntity.avatarUrl);
                            }
                            inviteMsgEntity.setMine(isMineMsg);
                            break;
                        }
                        case 6:
                            // System items carry no payload; only their timestamp and key are
                            // kept.
                            baseMsgItem = new ChatSystemItem(addTime, null);
                            baseMsgItem.setUuid(key);
                            break;
                        case 5:
                            baseMsgItem = new TipItem(addTime, message);
                            break;
                    }
                    // rows of an unknown type are skipped
                    if (baseMsgItem != null) {
                        msgItems.add(baseMsgItem);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // Any failure ends the loop, so callers may receive a partial list rather than an
            // error.
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }
        return msgItems;
    }
}
