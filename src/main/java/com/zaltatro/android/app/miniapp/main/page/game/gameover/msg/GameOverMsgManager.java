/*
 * Routes mini-game messages from the message center either to the running mini-app or into the
 * local chat list, based on the online flag a listener was created with. register() builds or
 * reuses a GameMsgListener and a GiftMsgListener for a target, stores them in a map under the
 * target plus a ":msg" or ":gift" suffix, and attaches them to the "minigame_over" and
 * "mchat:1356336959" channels; unregister() detaches one entry by its suffixed key. All access to
 * that map goes through one shared lock. GameMsgListener turns each incoming MsgEntity into a
 * RawMsgEntity. Online it forwards the entity to the target as message 70100; offline it builds a
 * ChatMsgEntity and dispatches by message type to the chat, invite, notice or gift handling.
 */
package com.zaltatro.android.app.miniapp.main.page.game.gameover.msg;

import android.text.TextUtils;

import com.zaltatro.android.app.miniapp.main.event.MessageDispatcher;
import com.zaltatro.android.app.miniapp.main.event.MessageBuilder;
import com.zaltatro.android.app.miniapp.main.page.game.event.InviteAcceptedEvent;
import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.android.app.minigame.gift.GiftMsgHandler;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.ChatMsgListManager;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.msg.RawMsgEntity;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.msg.ChatMsgEntity;
import com.zaltatro.common.environment.CommonEnvManager;
import com.zaltatro.common.msgcenter.MsgCenterManager;
import com.zaltatro.common.msgcenter.entity.MsgEntity;
import com.zaltatro.common.msgcenter.entity.MsgListener2;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.setting.prefs.CommonSettingPrefs;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 监听消息中心的小游戏消息并分发
 */
public class GameOverMsgManager {

    /**
     * Guards the listeners map, so register and unregister on different threads cannot interleave
     * their check-then-put or check-then-remove steps.
     */
    private final Object lock = new Object();

    /**
     * Keys are the target followed by ":msg" or ":gift"; for example, target "abc" gives "abc:msg"
     * for the GameMsgListener and "abc:gift" for the GiftMsgListener.
     */
    private Map<String, MsgListener2> listeners = new HashMap<>();

    public GameOverMsgManager() {
        AppUtils.checkEnvironment();
    }

    /**
     * The holder class is loaded only on first call, so the singleton is created lazily, and class
     * initialisation makes that creation happen once.
     */
    public static GameOverMsgManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * An existing listener is reused as it is, so its online flag comes from the first call:
     * register(true, "abc") followed by register(false, "abc") leaves the "abc:msg" listener
     * forwarding online. Both listeners are passed to MsgCenterManager again on every call, even
     * when they are reused.
     */
    public void register(boolean online, String mTarget) {
        synchronized (lock) {
            String key0 = mTarget + ":msg";
            String key1 = mTarget + ":gift";
            GameMsgListener listener0;
            if (!listeners.containsKey(key0)) {
                listener0 = new GameMsgListener(online, mTarget);
                listeners.put(key0, listener0);
            } else {
                listener0 = (GameMsgListener) listeners.get(key0);
            }

            GiftMsgListener listener1;
            if (!listeners.containsKey(key1)) {
                listener1 = new GiftMsgListener(online, mTarget);
                listeners.put(key1, listener1);
            } else {
                listener1 = (GiftMsgListener) listeners.get(key1);
            }

            MsgCenterManager.registerListener("minigame_over", listener0);
            MsgCenterManager.registerListener("mchat:1356336959", listener1);
        }
    }

    /**
     * Expects the full suffixed key, such as "abc:msg" or "abc:gift", not the bare target; an
     * unknown key does nothing. The channel is chosen from the listener's type, so detaching both
     * listeners of a target takes two calls.
     */
    public void unregister(String target) {
        synchronized (lock) {
            if (listeners.containsKey(target)) {
                MsgListener2 listener = listeners.get(target);
                MsgCenterManager.unregisterListener(listener instanceof GiftMsgListener ? "mchat:1356336959" : "minigame_over", listener);
                listeners.remove(target);
            }
        }
    }

    private static class InstanceHolder {
        static final GameOverMsgManager INSTANCE = new GameOverMsgManager();
    }

    /**
     * Carries the online flag and target fixed at construction; they decide for the whole batch
     * whether messages go to the mini-app or into the local chat list.
     */
    public static class GameMsgListener extends MsgListener2 {

        private boolean online;

        private String target;

        GameMsgListener(boolean onLine, String target) {
            online = onLine;
            this.target = target;
        }

        @Override
        public int onNewMsgs(final MsgEntity[] msgEntities, boolean b, int i) {
            if (DebugLog.enabled) {
                DebugLog.log("kg_miniapp", "miniapp: onNewMsgs");
            }
            // The batch is handled as an Rx stream on the Android main thread; the mapped Boolean
            // is discarded because subscribe() is given no observer.
            rx.Observable.from(msgEntities).subscribeOn(AndroidSchedulers.mainThread()).map(new rx.functions.Func1<MsgEntity, Boolean>() {
                // 记录已处理的消息id，跳过重复消息
                List<Long> handledMsgIds = new ArrayList<>();

                @Override
                public Boolean call(MsgEntity msgEntity) {
                    // The id list belongs to the Func1 created for this one onNewMsgs call, so
                    // only repeats inside the same batch are skipped; ids are not remembered
                    // across batches.
                    if (handledMsgIds.contains(msgEntity.msgid)) {
                        return false;
                    }
                    handledMsgIds.add(msgEntity.msgid);
                    RawMsgEntity rawMsgEntity = new RawMsgEntity();
                    rawMsgEntity.setMsgType(msgEntity.msgtype);
                    rawMsgEntity.setMessage(msgEntity.message);
                    rawMsgEntity.setUid(msgEntity.uid);
                    rawMsgEntity.setAddTime(msgEntity.addtime);
                    // The online path forwards the raw entity without looking at its type, leaving
                    // type handling to the receiving mini-app.
                    if (online) {
                        MessageDispatcher.send(target, MessageBuilder.create
                                (70100).put("host_msg_receive", rawMsgEntity).build());
                    } else {
                        // The stored uid is always the current user and the target uid is always
                        // the sender, so for a message the user sent, both uids are the same and
                        // isMine is true.
                        boolean isMine = CommonEnvManager.getUserId() == rawMsgEntity.getUid();
                        ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
                        chatMsgEntity.setUid(CommonEnvManager.getUserId());
                        chatMsgEntity.setTargetUid(msgEntity.uid);
                        chatMsgEntity.setAddTime(msgEntity.addtime);
                        if(ChatMsgListManager.getInstance().getTargetUid()==msgEntity.uid){
                            //如果对方用户在游戏界面，直接从界面上拿头像和昵称
                            chatMsgEntity.setNickName(ChatMsgListManager.getInstance().getUserName());
                            chatMsgEntity.setAvatarUrl(ChatMsgListManager.getInstance().getAvatarUrl());
                        }
                        chatMsgEntity.setMine(isMine);
                        chatMsgEntity.setMsgState(1);
                        // Types 1, 2, 4 and 20 are handled; offline, any other type is dropped
                        // after the dedupe step.
                        if (rawMsgEntity.getMsgType() == 1) {
                            handleChatMsg(String.valueOf(msgEntity.msgid), rawMsgEntity, chatMsgEntity);
                        } else if (rawMsgEntity.getMsgType() == 2) {
                            handleInviteMsg(String.valueOf(msgEntity.msgid), rawMsgEntity, isMine, chatMsgEntity);
                        } else if(rawMsgEntity.getMsgType()==4){
                            // Notice messages pass only the "msg" field of their JSON on, using ""
                            // when it is absent.
                            String message=JsonHelper.getStringFromJson(rawMsgEntity.getMessage(), "msg", "");
                            ChatSessionManager.getInstance().handleNoticeMsg(message);
                        }else if(rawMsgEntity.getMsgType()==20){
                            handleGiftMsg(msgEntity);
                        }
                    }

                    return true;
                }
            }).subscribe();
            return 1;
        }

        /**
         * Gifts are gated by a persisted high-water mark: if the stored id is 500, ids 500 and
         * below return early. The new id is saved before parsing, so a message with bad JSON still
         * advances the mark. Only an "extras" object with type 1 goes further; it gets the
         * top-level "iconurl" copied in and is repackaged as a type 10 RawMsgEntity.
         */
        private void handleGiftMsg(final MsgEntity msgEntity){
            if (TextUtils.isEmpty(msgEntity.message))
                return;

            if (DebugLog.enabled) {
                DebugLog.log("dev_gift", "last msgId2:" + msgEntity.msgid);
            }
            if (CommonSettingPrefs.getInstance().getLastGiftMsgId() >= msgEntity.msgid) return;
            if (DebugLog.enabled) {
                DebugLog.log("dev_gift", "setMsgId:" + msgEntity.msgid);
            }
            CommonSettingPrefs.getInstance().setLastGiftMsgId(msgEntity.msgid);
            try {
                JSONObject json = new JSONObject(msgEntity.message);
                String avatarUrl = json.optString("iconurl");
                JSONObject object = json.optJSONObject("extras");
                if (object != null && object.optInt("type") == 1) {
                    object.put("iconurl", avatarUrl);
                    RawMsgEntity rawMsgEntity = new RawMsgEntity();
                    rawMsgEntity.setMsgType(10);
                    rawMsgEntity.setMessage(object.toString());
                    rawMsgEntity.setAddTime(msgEntity.addtime);
                    if(online) {
                        MessageDispatcher.send(target, MessageBuilder.create
                                (70100).put("host_msg_receive", rawMsgEntity).build());
                    }else{
                        GiftMsgHandler.handleGiftMessage(rawMsgEntity);
                    }
                }
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
        }

        /**
         * Chat text is the "msg" field of the JSON body, or "" if missing, and it is handed to
         * ChatMsgListManager under the message id as a string.
         */
        private void handleChatMsg(String msgId, RawMsgEntity rawMsgEntity, ChatMsgEntity chatMsgEntity) {
            chatMsgEntity.setMsgType(1);
            String message = JsonHelper.getStringFromJson(rawMsgEntity.getMessage(), "msg", "");
            if (DebugLog.enabled) {
                DebugLog.log("kg_miniapp", "handleChatMsg: " + message);
            }
            chatMsgEntity.setContent(message);
            ChatMsgListManager.getInstance().addEventMsg(true, msgId, chatMsgEntity);
        }

        /**
         * Returns early when the body is empty or the parsed invite has no app item. Flag 1
         * records a new invite with invite state 12. Flags 2 and 3 act only when the sender is the
         * chat partner ChatMsgListManager currently holds: 2 resets the list, and 3 marks the game
         * with state 22, posts InviteAcceptedEvent and accepts the game. Flag 4 marks the game
         * with state 17 for any sender. Other flags are ignored.
         */
        private void handleInviteMsg(String msgId, RawMsgEntity rawMsgEntity, boolean isMine, ChatMsgEntity chatMsgEntity) {
            String message = JsonHelper.getStringFromJson(rawMsgEntity.getMessage(), "msg", "");
            if (DebugLog.enabled) {
                DebugLog.log("kg_miniapp", "handleInviteMsg: " + message);
            }
            if (!TextUtils.isEmpty(message)) {
                InviteInfoEntity inviteInfoEntity = ChatMsgListManager.getInstance().getGson().fromJson(message, InviteInfoEntity.class);
                if (inviteInfoEntity.getAppItem() == null)
                    return;
                if (inviteInfoEntity.getInviteFlag() == 1) {
                    chatMsgEntity.setContent(message);
                    chatMsgEntity.setMsgInviteState(12);
                    chatMsgEntity.setMsgType(2);
                    ChatSessionManager.getInstance().onReceiveInvite(chatMsgEntity.getTargetUid(), isMine, inviteInfoEntity);
                    ChatMsgListManager.getInstance().addMsgAndGetId(true, msgId, chatMsgEntity);
                } else if (inviteInfoEntity.getInviteFlag() == 2) {
                    if(chatMsgEntity.getTargetUid()!=ChatMsgListManager.getInstance().getTargetUid())
                        return;
                    ChatMsgListManager.getInstance().notifyReset();
                    ChatSessionManager.getInstance().updateMsg(chatMsgEntity);
                } else if (inviteInfoEntity.getInviteFlag() == 3) {
                    if(chatMsgEntity.getTargetUid()!=ChatMsgListManager.getInstance().getTargetUid())
                        return;
                    ChatMsgListManager.getInstance().updateInviteState(inviteInfoEntity.getAppItem().gameId, 22);
                    EventBus.getDefault().post(new InviteAcceptedEvent());
                    ChatMsgListManager.getInstance().acceptGame(true, inviteInfoEntity);
                    ChatSessionManager.getInstance().updateMsg(chatMsgEntity);
                } else if (inviteInfoEntity.getInviteFlag() == 4) {
                    ChatMsgListManager.getInstance().updateInviteState(inviteInfoEntity.getAppItem().gameId, 17);
                    ChatSessionManager.getInstance().updateMsg(chatMsgEntity);
                }
            }
        }

    }

    /**
     * Keeps the same online flag and target as GameMsgListener, but its onNewMsgs returns 1
     * without reading the batch.
     */
    public static class GiftMsgListener extends MsgListener2 {

        private boolean online;

        private String target;

        GiftMsgListener(boolean onLine, String target) {
            online = onLine;
            this.target = target;
        }

        @Override
        public int onNewMsgs(MsgEntity[] msgEntities, boolean b, int i) {
            return 1;
        }
    }
}
