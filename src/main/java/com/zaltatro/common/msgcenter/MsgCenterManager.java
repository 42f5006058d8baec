/*
 * Static facade for the message center. Each method forwards to MsgIpcFacade, PushIpcFacade,
 * UnreadCountManager or ConfigManager. Most user-scoped calls get the id through getCurrentUserId,
 * so results follow the user logged in at call time. The only local logic is the argument routing
 * in sendMsgWithFlags, the extra unread-count work for the "notification" name, and the one-entry
 * list built in addFollowUser.
 */
package com.zaltatro.common.msgcenter;

import android.util.Pair;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.badge.UnreadCountManager;
import com.zaltatro.common.msgcenter.entity.FollowUsersEntity;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgExtra;
import com.zaltatro.common.msgcenter.entity.MsgListEntity;
import com.zaltatro.common.msgcenter.entity.MsgListener2;
import com.zaltatro.common.push.PushCallback;
import com.zaltatro.common.userinfo.entity.FriendEntity;
import com.zaltatro.framework.service.ipc.msg.MsgIpcFacade;
import com.zaltatro.framework.service.ipc.modules.push.PushIpcFacade;

import java.util.ArrayList;
import java.util.List;

public class MsgCenterManager {

    /**
     * Set to true just before MsgIpcFacade.flushMsgs in refreshMsgCenter and back to false after
     * it returns. It is a plain static field, not volatile.
     */
    public static boolean ipcSyncing = false;

    /**
     * 注册消息监听器
     *
     * @param name     消息名称
     * @param listener 消息回调
     */
    public static void registerListener(String name, MsgListener2 listener) {
        // Registration is delegated to MsgIpcFacade.postMessage with the name and listener as
        // given. No user id is attached, unlike the list and unread queries.
        MsgIpcFacade.postMessage(name, listener);
    }

    /**
     * 反注册消息监听器
     *
     * @param name     消息名称
     * @param listener 消息回调
     */
    public static void unregisterListener(String name, MsgListener2 listener) {
        MsgIpcFacade.sendMessageSync(name, listener);
    }

    /**
     * 获取指定消息列表
     *
     * @param name 消息名称
     */
    public static MsgListEntity getMsgList(String name) {
        return MsgIpcFacade.getMsgListPage(getCurrentUserId(), name);
    }

    /**
     * 获取指定消息列表指定页
     *
     * @param name     消息名称
     * @param beginId  开始消息id
     * @param pageSize 拉取条数
     */
    public static MsgListEntity getMsgListPage(String name, long beginId, int pageSize) {
        // Passes fromDB as false. getMsgListPageWithFlag adds the current user id before calling
        // MsgIpcFacade.getMsgList.
        return getMsgListPageWithFlag(name, beginId, pageSize, false);
    }

    /**
     * 获取指定消息列表指定页
     *
     * @param name     消息名称
     * @param beginId  开始消息id
     * @param pageSize 拉取条数
     */
    public static MsgListEntity getMsgListPageWithFlag(String name, long beginId, int pageSize, boolean fromDB) {
        return MsgIpcFacade.getMsgList(getCurrentUserId(), name, beginId, pageSize, fromDB);
    }

    /**
     * 获取消息实体
     *
     * @param msgId   消息id
     * @param msgName 消息名称
     */
    public static MsgEntity getMsgEntity(long msgId, String msgName) {
        return MsgIpcFacade.getMsg(msgId, msgName);
    }

    public static void removeMsg(long msgId, String msgName) {
        MsgIpcFacade.deleteMsgs(msgId, msgName);
    }

    public static List<MsgExtra> getMsgExtras(String msgName) {
        return MsgIpcFacade.getExtras(getCurrentUserId(), msgName);
    }

    /**
     * 获取所有未读消息
     */
    public static List<Pair<MsgEntity, Integer>> getUnreadPairs() {
        return MsgIpcFacade.getUnreadPairs(getCurrentUserId());
    }

    /**
     * 获取最近消息
     */
    public static List<Pair<MsgEntity, Integer>> getAllPairs() {
        return MsgIpcFacade.getRecentPairs(getCurrentUserId());
    }

    /**
     * 当前消息是否存在
     */
    public static boolean hasMsg(String name, long msgId) {
        // Returns the boolean from MsgIpcFacade.insertMsg for the current user, name and msgId.
        return MsgIpcFacade.insertMsg(getCurrentUserId(), name, msgId);
    }

    /**
     * 是否有未读消息
     */
    public static boolean hasAnyUnread() {
        return MsgIpcFacade.hasNewMsg(getCurrentUserId());
    }

    /**
     * 获取某一类消息的未读消息数目
     */
    public static int getUnreadCount(String name) {
        return getUnreadCountWithFlag(name, false);
    }

    /**
     * 获取某一类消息的未读消息数目
     */
    public static int getUnreadCountWithFlag(String name, boolean removeCache) {
        // A single-name query: wraps name in a one-element array and always passes true for the
        // delete flag. getUnreadCountForNames lets the caller choose that flag.
        return MsgIpcFacade.sendMsgBatch(getCurrentUserId(), new String[]{name}, true, removeCache);
    }

    /**
     * 获取多种消息的未读消息数目
     */
    public static int getUnreadCountForNames(String[] names, boolean delete) {
        // removeCache is passed as false here.
        return getUnreadCountForNamesWithFlags(names, delete, false);
    }

    /**
     * 获取多种消息的未读消息数目
     *
     * @param names 消息key
     */
    public static int getUnreadCountForNamesWithFlags(String[] names, boolean delete, boolean removeCache) {
        return MsgIpcFacade.sendMsgBatch(getCurrentUserId(), names, delete, removeCache);
    }

    /**
     * 添加新消息
     *
     * @param isNew   是否未读消息
     * @param msgType 消息类型
     */
    public static void sendMsg(long fromId, long targetId, String name, boolean isNew, boolean isGroup, int msgType) {
        // Passes -1 as pushTime. sendMsgWithDelay is the variant that supplies a real push time.
        sendMsgWithFlags(fromId, targetId, name, isNew, isGroup, -1, msgType);
    }

    /**
     * 按推送时间添加消息
     */
    public static void sendMsgWithDelay(long targetId, long senderId, String name, long pushTime) {
        // Forwards targetId as fromId and senderId as targetId, with isNew and isGroup false and
        // msgType 0. The call therefore takes the plain non-group branch: addMsg(targetId,
        // senderId, name, false, pushTime, 0).
        sendMsgWithFlags(targetId, senderId, name, false, false, pushTime, 0);
    }

    /**
     * 添加新消息
     *
     * @param isNew   是否未读消息
     * @param msgType 消息类型
     */
    public static void sendMsgWithFlags(long fromId, long targetId, String name, boolean isNew, boolean isGroup, long pushTime, int msgType) {
        // The last addMsg argument depends on the case. Group messages pass 1. Non-group messages
        // with a positive msgType pass 2 and put msgType where targetId would go. All other
        // messages pass 0. For example, sendMsg(10, 20, "x", true, false, 5) calls addMsg(10, 5,
        // "x", true, -1, 2), so targetId 20 is not passed.
        if (!isGroup) {
            if (msgType > 0) {
                MsgIpcFacade.addMsg(fromId, msgType, name, isNew, pushTime, 2);
            } else {
                MsgIpcFacade.addMsg(fromId, targetId, name, isNew, pushTime, 0);
            }
        } else {
            MsgIpcFacade.addMsg(fromId, targetId, name, isNew, pushTime, 1);
        }
    }

    public static boolean clearMsg(long beginTime, String msgName, long targetId) {
        if ("notification".equals(msgName)) {
            // For the "notification" name only, a count of 0 is committed for targetId before the
            // IPC clear call.
            UnreadCountManager.getInstance().commitCounts(false, targetId, 0);
        }
        return MsgIpcFacade.sendFriendMsg(beginTime, msgName, targetId);
    }

    public static boolean checkMsg(long beginTime, String msgName, long targetId) {
        return MsgIpcFacade.removeFriendMsg(beginTime, msgName, targetId);
    }

    /**
     * 标记已读
     */
    public static boolean markRead(String msgName) {
        return markReadWithFlag(msgName, false);
    }

    public static boolean markReadWithFlag(String msgName, boolean showRed) {
        if ("notification".equals(msgName)) {
            // For the "notification" name only, UnreadCountManager.clearAsync runs before the IPC
            // update. markRead passes showRed as false.
            UnreadCountManager.getInstance().clearAsync();
        }
        return MsgIpcFacade.updateMsg(msgName, getCurrentUserId(), showRed);
    }


    public static long getMsgLong(String msgName, long value) {
        return MsgIpcFacade.getMsgCount(msgName, value);
    }


    public static long getMsgId(String msgName) {
        return MsgIpcFacade.getUserMsgId(msgName);
    }

    public static List<FriendEntity> getFriends() {
        return MsgIpcFacade.getFriends(getCurrentUserId());
    }

    public static boolean isSwitchAOn() {
        // Reads a config int with default 0, so this switch is off unless the config holds exactly
        // 1.
        return ConfigManager.getInstance().getInt(ConfigKeys.MSG_SWITCH_DEFAULT_OFF, 0) == 1;
    }

    public static boolean isSwitchBOn() {
        // Reads a config int with default 1, so this switch is on unless the config holds a value
        // other than 1.
        return ConfigManager.getInstance().getInt(ConfigKeys.MSG_SWITCH_DEFAULT_ON, 1) == 1;
    }

    private static long getCurrentUserId() {
        // Single source of the user id for every user-scoped call above. It is read again on each
        // call and not cached.
        return UserPrefs.getValidUserId();
    }


    /**
     * 刷新消息中心
     */
    public static void refreshMsgCenter() {
        ipcSyncing = true;
        MsgIpcFacade.flushMsgs();
        ipcSyncing = false;
    }

    public static void addPushCallback(String type, PushCallback callback) {
        PushIpcFacade.addPushCallback(type, callback);
    }

    public static void removePushCallback(String type, PushCallback callback) {
        PushIpcFacade.removePushCallback(type, callback);
    }


    public static List<FollowUsersEntity> getFollowUsers(long myId) {
        return MsgIpcFacade.getFollowUsers(myId);

    }

    public static int getFollowStatus(long singerId, long myid) {
        return MsgIpcFacade.getMsgTotal(singerId, myid);
    }

    public static int updateFollowUsers(List<FollowUsersEntity> list, long myId, boolean delete, boolean removeCache) {

        return MsgIpcFacade.syncFollowUsers(list, myId, delete, removeCache);
    }

    /**
     * 添加一条追星记录
     */
    public static int addFollowUser(long singerId, long myId) {
        // Wraps one singer and user pair in a list and reuses syncFollowUsers with delete true and
        // removeCache false, returning its int result.
        List<FollowUsersEntity> list = new ArrayList<FollowUsersEntity>();
        FollowUsersEntity entity = new FollowUsersEntity();
        entity.setMyId(myId);
        entity.setSingerId(singerId);
        list.add(entity);
        return MsgIpcFacade.syncFollowUsers(list, myId, true, false);

    }

    public static boolean checkFollowFlag(long singerId) {
        return MsgIpcFacade.checkFollow(singerId);
    }
}
