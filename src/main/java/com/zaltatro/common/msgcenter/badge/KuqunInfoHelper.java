/*
 * Attaches group info (KuqunInfo2) to message listeners and queries group info by id, reading
 * GroupInfoDao first and sending KuqunInfoRequest for the rest. Each listener's getUnreadCount
 * value is the key matched against kuqunId, both locally and in the request. Successful remote
 * responses are written back through GroupInfoDao.saveGroups, so later local passes find them.
 * loadKuqunInfo fills listeners through handleMsg, while queryKuqunInfo returns the response
 * itself.
 */
package com.zaltatro.common.msgcenter.badge;

import com.zaltatro.common.msgcenter.entity.KuqunInfo2;
import com.zaltatro.common.msgcenter.entity.MsgListener;
import com.zaltatro.common.msgcenter.follow.GroupInfoDao;
import com.zaltatro.common.msgcenter.protocol.KuqunInfoRequest;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KuqunInfoHelper {

    /**
     * The callback runs only after a remote request. When now is false, both the request and the
     * callback run inside one task on the background executor.
     */
    public static void loadKuqunInfo(final List<? extends MsgListener> msgList, boolean now,
            final KuqunInfoCallback callback) {
        if (msgList == null || msgList.size() == 0) {
            return;
        }
        // The local query takes only readable listeners with a positive value, so a key of 0 is
        // never looked up here.
        Set<Integer> userIds = new HashSet<>();
        for (MsgListener msg : msgList) {
            if (msg != null && msg.isReadable() && msg.getUnreadCount() > 0) {
                userIds.add(msg.getUnreadCount());
            }
        }
        List<KuqunInfo2> userEntities = GroupInfoDao.getGroupsByIds(userIds);

        Map<Integer, KuqunInfo2> userEntityMap = new HashMap<>();
        if (userEntities != null) {
            for (KuqunInfo2 userEntity : userEntities) {
                userEntityMap.put(userEntity.kuqunId, userEntity);
            }
        }
        final Set<Integer> userIds2Fetch = new HashSet<>();
        final List<MsgListener> msgList2Fetch = new ArrayList<>();
        // Unlike the query pass, this pass matches every non-null message, including unreadable
        // ones and values of 0. Those then go into the network request.
        for (MsgListener msg : msgList) {
            if (msg == null) {
                continue;
            }
            KuqunInfo2 userEntity = userEntityMap.get(msg.getUnreadCount());
            if (userEntity != null) {
                msg.handleMsg(userEntity);
            } else {
                userIds2Fetch.add(msg.getUnreadCount());
                msgList2Fetch.add(msg);
            }

        }

        // Reached when every listener matched a stored group; the callback is not called in this
        // case.
        if (userIds2Fetch.size() == 0) {
            if (DebugLog.isDebug) {
                DebugLog.d("BLUE", "KuqunInfoHelper comple with db all done");
            }
            return;
        }

        if (userIds2Fetch.size() > 0) {
            if (now) {
                boolean success = fillKuqunInfo(msgList2Fetch, userIds2Fetch);
                if (callback != null) {
                    callback.onResult(success);
                }
            } else {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = fillKuqunInfo(msgList2Fetch, userIds2Fetch);

                        if (callback != null) {
                            callback.onResult(success);
                        }
                    }
                });
            }
        }
    }

    /*
       获取酷群信息后填充到msg
     */
    private static boolean fillKuqunInfo(List<MsgListener> need2Fetch, Set<Integer> userIds2Fetch) {
        KuqunInfoRequest.KuqunInfoResponse response = new KuqunInfoRequest().request(userIds2Fetch);
        // A successful but empty infos list counts as failure, and nothing is saved. Saving
        // happens before matching, so the groups are stored even if no listener uses them.
        if (response != null && response.isSuccess() && response.infos != null && response.infos.size() > 0) {
            GroupInfoDao.saveGroups(response.infos);
            Map<Integer, KuqunInfo2> temp = new HashMap<>();
            for (KuqunInfo2 info : response.infos) {
                temp.put(info.kuqunId, info);
            }
            for (int i = 0; i < need2Fetch.size() ; i++) {
                MsgListener msg = need2Fetch.get(i);
                // Listeners with a value of 0 or below were sent in the request but are not filled
                // from its answer.
                if (msg != null && msg.getUnreadCount() > 0) {
                    KuqunInfo2 info = temp.get(msg.getUnreadCount());
                    if (info != null) {
                        msg.handleMsg(info);
                    }
                }
            }
            return true;
        }
        return false;
    }

    /*
          查询酷群信息并回调结果
     */
    public static KuqunInfoRequest.KuqunInfoResponse queryKuqunInfo(
            Set<Integer> courseIds,
            KuqunInfoDataCallback dataCallback) {
        // A null or empty id set returns null without calling dataCallback. Otherwise the call
        // blocks on the request. dataCallback gets true only when requestKuqunInfo passed its
        // checks, and the same value, possibly null, is returned.
        KuqunInfoRequest.KuqunInfoResponse response = null;
        if (courseIds == null || courseIds.size() == 0) {
            return response;
        }
        if (courseIds.size() > 0) {
            response = requestKuqunInfo(courseIds);
            if (dataCallback != null) {
                if (response != null && response.isSuccess() && response.infos != null
                        && response.infos.size() > 0) {
                    dataCallback.onResult(true, response);
                } else {
                    dataCallback.onResult(false, null);
                }

            }
        }
        return response;
    }

    /*
        获取酷群信息
     */
    private static KuqunInfoRequest.KuqunInfoResponse requestKuqunInfo(Set<Integer> courseIds) {
        // Returns null for a null, failed or empty response, so callers need only a null check; a
        // non-null result has already been saved locally.
        KuqunInfoRequest.KuqunInfoResponse response = new KuqunInfoRequest().request(courseIds);
        if (response != null && response.isSuccess() && response.infos != null && response.infos.size() > 0) {
            GroupInfoDao.saveGroups(response.infos);
            return response;
        }
        return null;
    }

    public interface KuqunInfoCallback {

        void onResult(boolean success);
    }

    public interface KuqunInfoDataCallback {

        void onResult(boolean success, KuqunInfoRequest.KuqunInfoResponse response);
    }
}
