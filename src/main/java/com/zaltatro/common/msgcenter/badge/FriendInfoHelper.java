/*
 * Attaches friend entities to messages that carry a user, first from the local friend cache and
 * then, for users the cache lacks, from a remote friend-list request. loadFriendInfo splits the
 * messages into resolved and pending ones. It hands only the pending list and its ids to
 * fetchFriendInfo, either on the calling thread or on the background executor. The callback
 * reports only the outcome of that remote step.
 */
package com.zaltatro.common.msgcenter.badge;

import com.zaltatro.common.msgcenter.entity.MsgWithUser;
import com.zaltatro.common.userinfo.cache.FriendInfoListProtocol;
import com.zaltatro.common.userinfo.cache.UserInfoCache;
import com.zaltatro.common.userinfo.entity.FriendEntity;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FriendInfoHelper {

    /**
     * Changes the given messages in place. The callback fires only when a remote fetch ran, so an
     * empty list or a fully cached batch returns without calling it. When now is true, the remote
     * request blocks the caller.
     */
    public static void loadFriendInfo(final List<? extends MsgWithUser> msgList, boolean now,
            final FriendInfoCallback callback) {
        if (msgList == null || msgList.size() == 0) {
            return;
        }
        // Only positive ids are looked up locally. Duplicates collapse in the set, so three
        // messages from user 5 cost one lookup.
        Set<Long> userIds = new HashSet<>();
        for (MsgWithUser msg : msgList) {
            if (msg != null && msg.hasUser() && msg.getUserId() > 0) {
                userIds.add(msg.getUserId());
            }
        }
        List<FriendEntity> userEntities = UserInfoCache.getFriendList(userIds, 0);

        Map<Long, FriendEntity> userEntityMap = new HashMap<>();
        if (userEntities != null) {
            for (FriendEntity userEntity : userEntities) {
                userEntityMap.put(userEntity.getUserId(), userEntity);
            }
        }
        final Set<Long> userIds2Fetch = new HashSet<>();
        final List<MsgWithUser> msgList2Fetch = new ArrayList<>();
        for (MsgWithUser msg : msgList) {//遍历所有msg，补充FriendEntity
            if (msg != null && msg.hasUser()) {
                FriendEntity userEntity = userEntityMap.get(msg.getUserId());
                if (userEntity != null) {
                    msg.setFriendEntity(userEntity);
                } else {
                    // Unlike the lookup above, this adds any message that has a user, so ids of 0
                    // or below end up in the remote request.
                    userIds2Fetch.add(msg.getUserId());
                    msgList2Fetch.add(msg);
                }
            }
        }

        if (userIds2Fetch.size() == 0) {
            if (DebugLog.isDebug) {
                DebugLog.d("BLUE", "FriendInfoHelper complete with db all done");
            }
            return;
        }

        if (userIds2Fetch.size() > 0) {
            if (now) {
                boolean success = fetchFriendInfo(msgList2Fetch, userIds2Fetch);
                if (callback != null) {
                    callback.onResult(success);
                }
            } else {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = fetchFriendInfo(msgList2Fetch, userIds2Fetch);

                        if (callback != null) {
                            callback.onResult(success);
                        }
                    }
                });
            }
        }
    }

    /**
     * 获取好友关系信息
     */
    private static boolean fetchFriendInfo(List<MsgWithUser> need2Fetch, Set<Long> userIds2Fetch) {
        FriendInfoListProtocol.FriendInfoListResult result = FriendInfoListProtocol.getFriendInfoListByIds(userIds2Fetch, 0);
        // Status 1 with a non-null friend list counts as success even if the list leaves out some
        // requested ids; those messages get no entity.
        if (result != null && (result.status == 1) && result.data != null && result.data.getFriendList() != null) {
            Map<Long, FriendEntity> temp = new HashMap<>();
            for (FriendEntity entity : result.data.getFriendList()) {
                temp.put(entity.getUserId(), entity);
            }
            for (int i = 0; i < need2Fetch.size() ; i++) {
                MsgWithUser msg = need2Fetch.get(i);
                // Messages with ids of 0 or below are skipped here, so they never get an entity
                // from the response.
                if (msg != null && msg.getUserId() > 0) {
                    FriendEntity entity = temp.get(msg.getUserId());
                    if (entity != null) {
                        msg.setFriendEntity(entity);
                    }
                }
            }
            return true;
        }
        return false;
    }

    public interface FriendInfoCallback {

        void onResult(boolean success);
    }
}
