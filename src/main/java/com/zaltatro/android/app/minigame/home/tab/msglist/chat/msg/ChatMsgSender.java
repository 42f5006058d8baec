/*
 * Sends outgoing chat messages and reports each outcome back to ChatMsgListManager. The public
 * send methods first check the network, showing a toast and stopping when it is down. They then
 * fill a ChatMsgEntity from UserPrefs and the manager's target uid, and some of them register it
 * in the list to get an id. postChatMessage and postBattleMessage call GameMsgApi on the io
 * scheduler, post a CHAT_MSG_SENT statistic on success, and hand a SendResult to handleSendResult
 * on the main thread, which updates that list entry. sendGameMessage does not report a result.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist.chat.msg;

import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.Gson;
import com.zaltatro.android.app.miniapp.main.page.game.api.GameMessageEntity;
import com.zaltatro.android.app.miniapp.main.page.game.api.GameMsgApi;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.msg.InviteInfoEntity;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.ChatMsgListManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ChatMsgSender {

    /**
     * Sends an ordinary message with API type 1. addId is the list id that ChatMsgListManager
     * returned when the entry was added; it travels with the entity so the result can be matched
     * back to it. A null or empty addId returns at once and nothing is sent.
     */
    public static void postChatMessage(String addId, ChatMsgEntity entity) {
        if (TextUtils.isEmpty(addId)) {
            return;
        }
        if (DebugLog.enabled) {
            DebugLog.log("kg_miniapp", "postChatMessage: " + entity);
        }
        // The pair carries the id and the entity into the map step. subscribeOn runs that step on
        // an io thread, which keeps the blocking GameMsgApi call off the caller's thread.
        rx.Observable.just(new Pair<String, ChatMsgEntity>(addId, entity))
                .subscribeOn(Schedulers.io())
                .map(new Func1<Pair<String, ChatMsgEntity>, SendResult>() {
                    @Override
                    public SendResult call(Pair<String, ChatMsgEntity> pair) {
                        String id = pair.first;
                        ChatMsgEntity entity = pair.second;
                        SendResult result = new SendResult();
                        try {
                            // Success needs a non-null response with errcode 0. Any other
                            // response, and any exception, produces a failed result that carries
                            // the same id.
                            GameMessageEntity gameMessageEntity = GameMsgApi.sendMessage(entity.getTargetUid(), 1, entity.getContent()).a().d();
                            // 成功后上报
                            if (gameMessageEntity != null && gameMessageEntity.getErrcode() == 0) {
                                // The server-assigned message id is reported in the statistic and
                                // also stored in the result, so handleSendResult can pass it on
                                // for this entry.
                                String mId = gameMessageEntity.getData().getMsgid();
                                StatisticsEvent event = new StatisticsEvent(
                                        KGCommonApplication.getContext(),
                                        StatisticsKeys.CHAT_MSG_SENT)
                                        .setIvar1(mId)
                                        .setSvar1("普通消息");
                                StatisticsReporter.post(event);
                                result.setSuccess(true);
                                result.setId(id);
                                result.setMsgId(mId);
                            } else {
                                result.setSuccess(false);
                                result.setId(id);
                            }
                        } catch (Exception e) {
                            // The exception is caught inside the map step, so the subscriber still
                            // receives a failed SendResult rather than an Rx error, which the
                            // single-action subscribe has no handler for.
                            DebugLog.printException(e);
                            result.setId(id);
                            result.setSuccess(false);
                        }
                        return result;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SendResult>() {
                    @Override
                    public void call(SendResult sendResult) {
                        // This runs on the Android main thread because of observeOn, so the list
                        // manager is updated from the UI thread.
                        handleSendResult(sendResult);
                    }
                });
    }

    /**
     * Uses the same pipeline as postChatMessage, but with API type 2, a different statistic label,
     * and no empty-id check, so it also runs when addId is null.
     */
    public static void postBattleMessage(String addId, ChatMsgEntity entity) {
        if (DebugLog.enabled) {
            DebugLog.log("kg_miniapp", "发送消息： " + entity);
        }
        rx.Observable.just(new Pair<String, ChatMsgEntity>(addId, entity))
                .subscribeOn(Schedulers.io())
                .map(new Func1<Pair<String, ChatMsgEntity>, SendResult>() {
                    @Override
                    public SendResult call(Pair<String, ChatMsgEntity> pair) {
                        String id = pair.first;
                        ChatMsgEntity entity = pair.second;
                        SendResult result = new SendResult();
                        try {
                            GameMessageEntity gameMessageEntity = GameMsgApi.sendMessage(entity.getTargetUid(), 2, entity.getContent()).a().d();
                            // 成功后上报
                            if (gameMessageEntity != null && gameMessageEntity.getErrcode() == 0) {
                                String mId = gameMessageEntity.getData().getMsgid();
                                StatisticsEvent event = new StatisticsEvent(
                                        KGCommonApplication.getContext(),
                                        StatisticsKeys.CHAT_MSG_SENT)
                                        .setIvar1(mId)
                                        .setSvar1("对战消息");
                                StatisticsReporter.post(event);
                                result.setSuccess(true);
                                result.setId(id);
                                result.setMsgId(mId);
                            } else {
                                result.setSuccess(false);
                                result.setId(id);
                            }
                        } catch (Exception e) {
                            DebugLog.printException(e);
                            result.setSuccess(false);
                            result.setId(id);
                        }
                        return result;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SendResult>() {
                    @Override
                    public void call(SendResult sendResult) {
                        handleSendResult(sendResult);
                    }
                });
    }


    /**
     * Marks the entry named by the result's id as sent or failed. Only on success, and after the
     * state update, it also passes the server message id to updateMsgContent for that same entry.
     */
    private static void handleSendResult(SendResult sendResult) {
        if (sendResult.isSuccess()) {
            ChatMsgListManager.getInstance().updateMsgState(sendResult.getId(), true);
            ChatMsgListManager.getInstance().updateMsgContent(sendResult.getMsgId(), sendResult.getId());
        } else {
            ChatMsgListManager.getInstance().updateMsgState(sendResult.getId(), false);
        }
    }


    /**
     * Outcome of one send: the success flag, the local list id, and the server message id, which
     * is set only on success and stays null otherwise.
     */
    private static class SendResult {

        boolean success;
        String id;
        String msgId;

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }
    }

    /**
     * Sends the user's text as an ordinary message. The entity is marked as mine, with msgType 1
     * and msgState 2, and is added to the list through addEventMsg before posting; the id that
     * call returns is what later links the send result to that entry.
     */
    public static void sendTextMessage(final String text) {
        // With no network, a toast is shown and nothing is added to the list or sent.
        if (!NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            ToastUtils.show(KGCommonApplication.getContext(), R.string.c1l);
            return;
        }
        ChatMsgEntity entity = new ChatMsgEntity();
        // The sender fields come from the stored user profile, and the target uid comes from the
        // list manager.
        entity.setUid(UserPrefs.getValidUserId());
        entity.setNickName(UserPrefs.getNickname());
        entity.setAvatarUrl(UserPrefs.getAvatarUrl());
        entity.setContent(text);
        entity.setMine(true);
        entity.setMsgType(1);
        entity.setMsgState(2);
        entity.setTargetUid(ChatMsgListManager.getInstance().getTargetUid());
        String addId = ChatMsgListManager.getInstance().addEventMsg(false, null, entity);
        postChatMessage(addId, entity);
    }

    /**
     * Only builds the JSON of an InviteInfoEntity from the given flag, app and random string;
     * nothing is sent. A null gson is replaced by a new Gson instance for this call.
     */
    public static String buildInviteJson(Gson gson, int inviteFlag, AppItem appItem, String random) {
        InviteInfoEntity entity = new InviteInfoEntity();
        entity.setInviteFlag(inviteFlag);
        entity.setAppItem(appItem);
        entity.setRandomString(random);
        if (gson == null) {
            gson = new Gson();
        }
        return gson.toJson(entity);
    }

    /**
     * 对战邀请状态消息
     */
    public static void sendInviteStatus(final int inviteState, String text) {
        // Unlike sendBattleInvite, this message is not added to the chat list. It is posted with a
        // null id, so handleSendResult receives a null id for it.
        if (!NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            ToastUtils.show(KGCommonApplication.getContext(), R.string.c1l);
            return;
        }
        ChatMsgEntity entity = new ChatMsgEntity();
        entity.setUid(UserPrefs.getValidUserId());
        entity.setNickName(UserPrefs.getNickname());
        entity.setAvatarUrl(UserPrefs.getAvatarUrl());
        entity.setContent(text);
        entity.setMine(true);
        entity.setMsgState(2);
        entity.setMsgType(2);
        entity.setMsgInviteState(inviteState);
        entity.setTargetUid(ChatMsgListManager.getInstance().getTargetUid());
        postBattleMessage(null, entity);
    }

    /**
     * 对战邀请
     */
    public static void sendBattleInvite(final int inviteState, String text) {
        if (!NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            ToastUtils.show(KGCommonApplication.getContext(), R.string.c1l);
            return;
        }
        ChatMsgEntity entity = new ChatMsgEntity();
        entity.setUid(UserPrefs.getValidUserId());
        entity.setNickName(UserPrefs.getNickname());
        entity.setAvatarUrl(UserPrefs.getAvatarUrl());
        entity.setContent(text);
        entity.setMine(true);
        entity.setMsgState(2);
        entity.setMsgType(2);
        entity.setMsgInviteState(inviteState);
        entity.setTargetUid(ChatMsgListManager.getInstance().getTargetUid());
        // addMsgAndGetId is used here, not addEventMsg as in sendTextMessage, to register the
        // invite and return the id that matches the send result.
        String addId = ChatMsgListManager.getInstance().addMsgAndGetId(false, null, entity);
        postBattleMessage(addId, entity);
    }


    /**
     * 发送游戏消息
     */
    public static void sendGameMessage(final long targetUid, String content) {
        // Sends content with API type 4 to the given uid without touching the chat list. Empty
        // content is dropped after the network check.
        if (!NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            ToastUtils.show(KGCommonApplication.getContext(), R.string.c1l);
            return;
        }
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // The map step performs the send, ignores the response and returns null. subscribeOn
        // applies to the whole chain even though it follows map, so the call runs on an io thread.
        // Failures are only printed.
        rx.Observable.just(new Pair<String, Long>(content, targetUid))
                .map(new Func1<Pair<String, Long>, GameMessageEntity>() {
                    @Override
                    public GameMessageEntity call(Pair<String, Long> contentPair) {
                        String content = contentPair.first;
                        try {
                            GameMsgApi.sendMessage(contentPair.second, 4, content).a();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io()).subscribe();
    }

}
