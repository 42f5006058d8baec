/*
 * A background task that fetches official offline messages for the user and account captured when
 * it was built, cleans them up for each tag, and reports them to a MsgManager. run passes the
 * result of fetchOfflineMessages to notifyMultiList. Without a callback the fetch is skipped and
 * nothing is reported. In each successful group, syscmd entries go to handleOpTypeMsg, entries at
 * or below the stored last id are removed, and entries already stored are flagged oldMsg. Groups
 * that MsgStore reports as a first load are collected and announced through
 * notifyReconnectTagDone.
 */
package com.zaltatro.common.msgcenter.offline;

import android.text.TextUtils;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.MsgManager;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgMultiListEntity;
import com.zaltatro.common.msgcenter.protocol.MsgHistoryProtocol;
import com.zaltatro.common.msgcenter.protocol.OfficialMsgFetchProtocol;
import com.zaltatro.common.msgcenter.follow.MsgStore;
import com.zaltatro.common.utils.DebugLog;

import java.util.Iterator;

public class OfflineMsgTask implements Runnable {
    private MsgManager callback = null;
    /**
     * User id and account name are read when the task is constructed, not when it runs, so a task
     * built before an account switch still uses the earlier values.
     */
    private long userId = UserPrefs.getValidUserId();
    private String token = UserPrefs.getLoginAccountName();

    public OfflineMsgTask(MsgManager cb) {
        callback = cb;
    }

    @Override
    public void run() {
        MsgMultiListEntity result = fetchOfflineMessages(userId, token);
        if (callback != null) {
            callback.notifyMultiList(result);
        }
    }


    private MsgMultiListEntity fetchOfflineMessages(long userId, String token) {
        MsgMultiListEntity multiList = null;
        // With no callback the result is null, and run then calls nothing.
        if (callback == null) {
            return multiList;
        }
        multiList = new MsgMultiListEntity();

        OfficialMsgFetchProtocol officalMsgProtocol = new OfficialMsgFetchProtocol();
        MsgHistoryProtocol.MultiHistoryResult officalResult = officalMsgProtocol.fetchOfficialMsg(userId, token);
        if (DebugLog.isDebug) {
            DebugLog.info("BLUE", "MsgManager getOfficalOfflineMsg0 " + (officalResult == null) + "|" + (officalResult != null && officalResult.isSuccess()));
        }
        if (officalResult != null && officalResult.isSuccess() && officalResult.groups != null) {
            for (MsgHistoryProtocol.HistoryResult hResult : officalResult.groups) {
                if (hResult == null || !hResult.isSuccess()) {
                    continue;
                }
                if (hResult.messages != null && hResult.messages.size() > 0) {
                    if (DebugLog.isDebug) {
                        DebugLog.info("BLUE", "MsgManager getOfficalOfflineMsg1 " + hResult.messages.size() + "|" + hResult.tag);
                    }

                    // The highest stored id for this tag and user is the threshold for treating an
                    // entry as a duplicate.
                    long maxMsgId = MsgStore.getLastMsgId(hResult.tag, userId);
                    Iterator<MsgEntity> itme = hResult.messages.iterator();
                    MsgEntity entity;
                    while (itme.hasNext()) {
                        entity = itme.next();
                        // The continue comes before the removal step, so syscmd entries are handed
                        // to the manager but stay in the group's list.
                        if (TextUtils.equals("syscmd", entity.tag)) {
                            MsgManager.getInstance().handleOpTypeMsg(entity);
                            continue;
                        }
                        if (entity.msgid <= maxMsgId) {
                            /** 过滤重复消息。 */
                            itme.remove();

                        }
                        if (callback != null) {
                            // oldMsg is set only when the manager calls the id old and MsgStore
                            // also finds it stored for this tag and user.
                            if (callback.isOldMsg(entity.tag, entity.msgid)) {
                                if (MsgStore.indexOfMsg(entity.tag, userId, entity.msgid) > -1) {
                                    entity.oldMsg = true;
                                }
                            }
                        }
                    }
                }
                // Receives the list after filtering, so dropped duplicates do not count toward the
                // first-load decision.
                boolean isFirst = MsgStore.isFirstLoad(hResult.tag, userId,
                        hResult.messages);
                if (isFirst) {
                    if (callback != null) {
                        // Each first-load group adds one array to msgLists, in the order the
                        // groups arrived.
                        MsgEntity[] msgArray = new MsgEntity[hResult.messages.size()];
                        msgArray = hResult.messages.toArray(msgArray);
                        multiList.msgLists.add(msgArray);
                        callback.notifyReconnectTagDone(hResult.tag, msgArray);
                    }
                }
            }
        }

        return multiList;
    }
}
