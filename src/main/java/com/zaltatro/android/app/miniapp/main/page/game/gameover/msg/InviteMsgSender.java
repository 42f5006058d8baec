/*
 * Builds and sends mini-game invite messages to the opponent of the active session.
 * buildInviteJson serialises an InviteInfoEntity to JSON. sendInviteMessage wraps that JSON in a
 * ChatMsgEntity addressed to the first opponent. sendChatMessage reports a statistics event and
 * then posts the content through GameMsgApi on the io scheduler.
 */
package com.zaltatro.android.app.miniapp.main.page.game.gameover.msg;

import android.os.Bundle;

import com.google.gson.Gson;
import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.main.page.game.api.GameMsgApi;
import com.zaltatro.android.app.miniapp.main.page.game.api.GameMessageEntity;
import com.zaltatro.android.app.miniapp.main.page.game.entity.GameUserEntity;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.manager.GameResultController;
import com.zaltatro.android.app.miniapp.main.process.KmaMessenger;
import com.zaltatro.android.app.miniapp.main.process.account.GameUserIdMapper;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.msg.ChatMsgEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;

import java.util.List;

import rx.schedulers.Schedulers;

public class InviteMsgSender {
    /**
     * Without a network it shows a toast and stops; with no valid session or no opponents it stops
     * silently. Both user ids are decoded with the session's game id. When a replay was requested,
     * the message is built with message state 1 and invite state 11 but is not sent; otherwise it
     * gets state 2 and the caller's inviteState and is sent.
     */
    public static void sendInviteMessage(final int inviteState, String inviteJson) {
        if (!NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            ToastUtils.showToast(KGCommonApplication.getContext(),R.string.c1l);
            return;
        }
        if (!MiniAppManager.getInstance().hasValidSession()) {
            return;
        }
        GameUserEntity selfUser = MiniAppManager.getInstance().getAppSession().getState().getAppRunState().getCurrentUser();
        List<GameUserEntity> opponents = MiniAppManager.getInstance().getAppSession().getState().getAppRunState().getOpponents();
        if (opponents == null || opponents.size() < 1) {
            //没有对手列表信息，不可能存在的事情，这里为一个容错操作
            return;
        }
        // Only the first opponent is invited, even when the list holds more.
        GameUserEntity opponent = opponents.get(0);
        long selfUserId = GameUserIdMapper.decodeAccountId(MiniAppManager.getInstance().getAppSession().getState().getGameId(), selfUser.gameUserId);
        long opponentUserId = GameUserIdMapper.decodeAccountId(MiniAppManager.getInstance().getAppSession().getState().getGameId(), opponent.gameUserId);
        boolean online = GameResultController.getInstance().isReplayRequested();
        ChatMsgEntity selfMsg = new ChatMsgEntity();
        selfMsg.setUid(selfUserId);
        selfMsg.setNickName(selfUser.nickName);
        selfMsg.setAvatarUrl(selfUser.avatarUrl);
        selfMsg.setContent(inviteJson);
        selfMsg.setMine(true);
        selfMsg.setMsgState(online ? 1 : 2);
        selfMsg.setMsgType(2);
        selfMsg.setMsgInviteState(online ? 11 : inviteState);
        selfMsg.setTargetUid(opponentUserId);
        if (!online) {
            sendChatMessage(selfMsg);
        }
    }

    /**
     * Sends message 40 with "statistics" = 5 to KmaMessenger before the network call. The content
     * is always sent as type 2 to the target uid, whatever type the entity has. The request runs
     * on the io scheduler and reports nothing back: exceptions are printed and swallowed, and the
     * mapped result is null.
     */
    public static void sendChatMessage(ChatMsgEntity msgEntity) {
        if (DebugLog.enabled) {
            DebugLog.log("kg_miniapp", "发送消息： " + msgEntity);
        }
        Bundle params = new Bundle();
        params.putInt("statistics", 5);
        KmaMessenger.getInstance().sendMessage(40, params, null);
        rx.Observable.just(msgEntity).map(new rx.functions.Func1<ChatMsgEntity, GameMessageEntity>() {
            @Override
            public GameMessageEntity call(ChatMsgEntity msgEntity) {
                try {
                    GameMsgApi.sendMessage(msgEntity.getTargetUid(), 2, msgEntity.getContent()).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }).subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * When mGson is null, a new Gson is used. entityTag is stored as the entity's random string,
     * so buildInviteJson(null, 1, item, "x") gives JSON with invite flag 1, the app item and
     * random string "x".
     */
    public static String buildInviteJson(Gson mGson, int state, AppItem appItem, String entityTag) {
        Gson gson = mGson;
        if (gson == null) {
            gson = new Gson();
        }
        InviteInfoEntity msgInfoEntity = new InviteInfoEntity();
        msgInfoEntity.setInviteFlag(state);
        msgInfoEntity.setAppItem(appItem);
        msgInfoEntity.setRandomString(entityTag);

        return gson.toJson(msgInfoEntity);
    }
}
