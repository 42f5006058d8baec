/*
 * Bridges the chat's private messages between the network sender, the local message table and the
 * shared message center. Outgoing messages get a local id, are announced, sent, and are then
 * stored and re-announced with their outcome. Incoming lists are stored without duplicates,
 * replacing any local placeholder that has the same requestId, and are then pushed to listeners.
 * Each notification goes to the conversation tag first and then to "TAG_ALL_FXCHAT", with the
 * first call's return value passed into the second. A static per-tag map holds the last generated
 * local ids for all instances.
 */
package com.zaltatro.fanxing.msgcenter;

import android.text.TextUtils;

import com.zaltatro.common.msgcenter.MsgManager;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgMultiListEntity;
import com.zaltatro.common.msgcenter.entity.MsgReadRecord;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.msgcenter.cache.UnreadSyncManager;
import com.zaltatro.fanxing.msgcenter.entity.FxChatBaseMsgEntity;
import com.zaltatro.fanxing.msgcenter.provider.FxMsgDao;
import com.zaltatro.fanxing.msgcenter.send.PrivateMessageSender;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FxMsgSupport {
    /**
     * Static, so every instance shares it: per conversation tag, the last local id that nextMsgId
     * handed out.
     */
    private static ConcurrentHashMap<String, Long> lastMsgIds = new ConcurrentHashMap<>();
    private final MsgManager msgCenter;

    public FxMsgSupport(MsgManager msgCenter) {
        this.msgCenter = msgCenter;
    }

    /**
     * Records are ignored unless myuid is the logged-in user. An empty MsgMultiListEntity is then
     * sent as a change signal after the unread counts are updated.
     */
    public void handleNewMsgs(List<MsgReadRecord> msgs, long myuid) {
        if (myuid != GlobalUser.getKugouUserId()) {
            DebugLog.log("FxMsgSupport", "handleNewMsgs -> myuid invalid");
            return;
        }
        if (msgs == null || msgs.isEmpty()) {
            return;
        }
        for (MsgReadRecord msg : msgs) {
            if (msg == null) {
                continue;
            }
            String tag = msg.tag;
            int msgType = msg.msgType;
            long msgId = msg.msgId;
            UnreadSyncManager.getInstance().updateUnread(tag, msgType, msgId);
        }
        // 通知 unread 变化
        notifyMsgList(new MsgMultiListEntity());
    }

    /**
     * The whole list is stored first and then sent to listeners as one array inside a single
     * MsgMultiListEntity.
     */
    public void handleMsgList(String unionTag, List<MsgEntity> msgs, long myuid) {
        if (TextUtils.isEmpty(unionTag) || msgs == null || msgs.isEmpty()) {
            return;
        }
        saveReceivedMsgs(msgs, myuid);
        MsgMultiListEntity entity = new MsgMultiListEntity();
        MsgEntity[] msgArr = new MsgEntity[msgs.size()];
        msgs.toArray(msgArr);
        entity.msgLists.add(msgArr);
        notifyMsgList(entity);
    }

    /**
     * 发消息
     *
     * @param myuid         发送者
     * @param receiver      接收者
     * @param chatType      聊天类型
     * @param content       内容
     * @param extInfo       扩展字段
     * @param startFrom     标记发消息的客户端
     * @param msgId         本地生成的自定义msgId
     * @param isReSend      是否重发
     */
    public void sendMsg(long myuid, long receiver, String content, int chatType, int startFrom, String extInfo, long msgId, boolean isReSend) {
        // Both sides of a chat get the same tag because buildMsgTag orders the ids.
        String tag = buildMsgTag(myuid,receiver);
        // A caller passes 0 or less to get a fresh local id; a resend passes the id it already
        // has.
        if(0 >= msgId) {
            msgId = nextMsgId(tag, myuid);
        }

        MsgEntity entity = new MsgEntity();
        entity.tag = tag;
        entity.myuid = myuid;
        entity.uid = myuid;
        entity.isDelete = false;
        entity.msgid = msgId;
        entity.message = content;
        entity.sendState = 1;
        entity.addtime = System.currentTimeMillis() / 1000L;
        // msgId may have been reassigned above, so the callback captures this effectively final
        // copy.
        final long localMsgId = msgId;

        // The network payload is only the "content" field of the JSON, while entity.message keeps
        // the full JSON for local display.
        String sendMsg = extractContent(content);
        // A new message is only announced here and is not stored yet. A resend removes its old
        // local row so that the outcome callbacks can store it again.
        if (!isReSend) {
            notifyNewMsg(tag, myuid, localMsgId, entity);
        } else {
            FxMsgDao.deleteMsg(tag, myuid, localMsgId);
        }

        PrivateMessageSender.sendPrivateMessage(myuid, receiver, chatType, sendMsg, extInfo, startFrom, new PrivateMessageSender.SendCallback() {
            @Override
            public void onSuccess(long serverMsgId, String sendResponse) {
                // The server id replaces the local id; onSendSuccess still deletes the row by the
                // local id.
                entity.msgid = serverMsgId;
                addLocalSendTips(sendResponse, entity);
                onSendSuccess(tag, myuid, localMsgId, entity);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // These two codes attach their error details but then go down the success path, so
                // they are stored with sendState 2 and reported as ok.
                if (errorCode == 100035005 || errorCode == 100035004) {
                    addErrorInfo(errorCode, message, entity);
                    onSendSuccess(tag, myuid, localMsgId, entity);
                } else {
                    addErrorInfo(errorCode, message, entity);
                    onSendFailed(tag, myuid, localMsgId, entity, errorCode, message);
                }
            }
        });
    }

    /**
     * c is what the message center returns for the conversation tag, and it is passed on to the
     * aggregate tag.
     */
    private void notifyNewMsg(String tag, long myuid, long localMsgId, MsgEntity entity) {
        int c = invokeMsgCenter(tag, localMsgId, entity, 0);
        invokeMsgCenter("TAG_ALL_FXCHAT", localMsgId, entity, c);
    }

    private void onSendSuccess(String tag, long myuid, long localMsgId, MsgEntity entity) {
        // Without a positive server id nothing is stored or notified.
        if (entity == null || entity.msgid <= 0) {
            return;
        }
        // The placeholder row under the local id is removed first, so the message is not kept
        // twice once it is stored under its server id.
        if (localMsgId > 0) {
            FxMsgDao.deleteMsg(tag, myuid, localMsgId);
        }
        entity.sendState = 2;
        insertMsg(entity, myuid);
        int c = invokeMsgCenterWithStatus(tag, localMsgId, entity, true, 0, null, 0);
        invokeMsgCenterWithStatus("TAG_ALL_FXCHAT", localMsgId, entity, true, 0, null, c);
    }

    private void onSendFailed(String tag, long myuid, long localMsgId, MsgEntity entity, int errorCode, String errorMsg) {
        if (entity == null) {
            return;
        }
        // Coming from sendMsg the state is 1, so it becomes 3 and is stored. States 2 and 0 are
        // not overwritten, but listeners are notified either way.
        if (entity.sendState != 2 && entity.sendState != 0) {
            entity.sendState = 3;
            insertMsg(entity, myuid);
        }
        int c = invokeMsgCenterWithStatus(tag, localMsgId, entity, false, errorCode, errorMsg, 0);
        invokeMsgCenterWithStatus("TAG_ALL_FXCHAT", localMsgId, entity, false, errorCode, errorMsg, c);
    }

    private void saveReceivedMsgs(List<MsgEntity> msgs, long myuid) {
        if (msgs == null || msgs.isEmpty()) {
            return;
        }
        List<FxChatBaseMsgEntity> entities = new ArrayList<>();
        for (MsgEntity m : msgs) {
            if (m == null) {
                continue;
            }
            // Rows already stored under the same tag, myuid and msgid are skipped, which makes
            // repeated deliveries harmless.
            FxChatBaseMsgEntity msg = FxChatBaseMsgEntity.transformMsg(m);
            msg.myuid = myuid;
            if (isMsgExists(m.tag, myuid, m.msgid)) {
                continue;
            }
            // For the user's own messages echoed by the server: a local placeholder with the same
            // requestId that has not been sent successfully and has a different msgid is deleted.
            // The new row takes its addtime, so the message keeps its position.
            if (GlobalUser.getKugouUserId() == msg.uid && !TextUtils.isEmpty(msg.requestId)) {
                MsgEntity oldMsg = queryByRequestId(msg.requestId, myuid);
                if (oldMsg != null && !FxChatBaseMsgEntity.isSendSuccess(oldMsg.sendState) && oldMsg.msgid != msg.msgid) {
                    // 删除未发送的临时消息，用于匹配服务器返回的msgid和发送时间
                    FxMsgDao.deleteMsg(oldMsg.tag, oldMsg.myuid, oldMsg.msgid);
                    msg.addtime = oldMsg.addtime;
                }
            }
            entities.add(msg);
        }

        if (!entities.isEmpty()) {
            FxMsgDao.bulkInsert2(entities);
        }
    }

    /**
     * This sets myuid on the caller's entity before converting and inserting it.
     */
    public void insertMsg(MsgEntity msg, long myuid) {
        if (msg == null || TextUtils.isEmpty(msg.tag)) {
            return;
        }
        msg.myuid = myuid;
        FxMsgDao.insert2(FxChatBaseMsgEntity.transformMsg(msg));
    }

    private MsgEntity queryByRequestId(String requestId, long myuid) {
        return FxMsgDao.queryByRequestId(requestId, myuid);
    }

    /**
     * querySendState returns -1 when no row matches or msgid is 0. Any stored sendstate value,
     * including 0, counts as existing.
     */
    private boolean isMsgExists(String tag, long myuid, long msgId) {
        long rowCount = FxMsgDao.querySendState(tag, myuid, msgId);
        if (rowCount <= -1L) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The next id is one above the larger of the cached id and the stored maximum. Example: cache
     * 100, table max 120 gives 121. Without a positive cached id it falls back to genInitialMsgId,
     * and the result is cached. An empty tag yields 0.
     */
    public long nextMsgId(String tag, long myuid) {
        if(TextUtils.isEmpty(tag)) {
            return 0;
        }
        long dbMax = FxMsgDao.queryMaxMsgId(tag, myuid);
        long memMax = 0;
        long msgId = 0;
        if(null != lastMsgIds && null != lastMsgIds.get(tag) && 0 < lastMsgIds.get(tag)) {
            memMax = lastMsgIds.get(tag);
            msgId = Math.max(memMax, dbMax) + 1;
        } else {
            msgId = genInitialMsgId(dbMax);
        }

        lastMsgIds.put(tag, msgId);
        return msgId;
    }

    /**
     * With a positive stored maximum the result is max + 1 (57 gives 58). Otherwise it is the
     * current time in milliseconds shifted left by 22 bits plus the fixed offset.
     */
    private static long genInitialMsgId(long msgId) {
        long baseId = 0;
        long idDiff = 0;
        if (msgId > 0) {
            baseId = msgId;
            idDiff = 1;
        } else {
            baseId = System.currentTimeMillis() << 22;
            idDiff = 4177920;
        }
        return baseId + idDiff;
    }

    /**
     * If there is no entity or no message center, the incoming msgType is returned unchanged, so
     * the second call in a chain still gets a value.
     */
    private int invokeMsgCenter(String tag, long localMsgId, MsgEntity entity, int msgType) {
        if (entity == null || msgCenter == null) {
            return msgType;
        }
        return msgCenter.notifyNewMsg(tag, localMsgId, entity, msgType);
    }

    private int invokeMsgCenterWithStatus(String tag, long localMsgId, MsgEntity entity, boolean isOk, int errorCode, String errorMsg, int msgType) {
        if (entity == null || msgCenter == null) {
            return msgType;
        }
        return msgCenter.notifyMsgDetail(tag, localMsgId, entity, isOk, errorCode, errorMsg, msgType);
    }

    public void notifyMsgList(MsgMultiListEntity entity) {
        if (entity == null || msgCenter == null) {
            return;
        }
        msgCenter.notifyMultiListForTag("TAG_ALL_FXCHAT", entity);
    }

    /**
     * Returns "" when the JSON has no "content" key, and null when content is not valid JSON.
     */
    private String extractContent(String content) {
        String sendMsg = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            sendMsg = jsonObject.optString("content", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sendMsg;
    }

    /**
     * The smaller id comes first: (9, 4) and (4, 9) both give "fxchat:4_9".
     */
    public static String buildMsgTag(long id1, long id2) {
        if(id1 > id2) {
            return "fxchat:" + id2 + "_" + id1;
        } else {
            return "fxchat:" + id1 + "_" + id2;
        }
    }

    /**
     * The server response is stored under "localSendTips" in the message JSON. If the message is
     * not JSON, it is left unchanged.
     */
    private String addLocalSendTips(String tips, MsgEntity entity) {
        try {
            JSONObject json = new JSONObject(entity.message);
            json.put("localSendTips", tips);
            entity.message = json.toString();
        } catch (JSONException e) {
            DebugLog.e(e);
        }
        return entity.message;
    }

    private String addErrorInfo(int errorCode,String errorMsg,MsgEntity entity) {
        try {
            JSONObject json = new JSONObject(entity.message);
            json.put("errorCode", errorCode);
            // For retryable codes the tip is cleared and the error text comes from
            // PrivateMessageSender's mapping. Otherwise the raw server message is used for both
            // the tip and the error.
            if (PrivateMessageSender.isRetryable(errorCode)) {
                json.put("localSendTips", "");
                json.put("errorMsg", PrivateMessageSender.getErrorMessage(errorCode, errorMsg));
            } else {
                json.put("localSendTips", errorMsg);
                json.put("errorMsg", errorMsg);
            }
            entity.message = json.toString();
        } catch (JSONException e) {
            DebugLog.e(e);
        }
        return entity.message;
    }
}
