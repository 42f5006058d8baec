/*
 * Defines the MVP contract for the chat screen. The presenter sends text, game invites and invite
 * replies, loads the chat partner and opens the chat settings page. The view gives it a context,
 * input clearing and fragment starts. ChatModel declares no methods.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist.chat;

import android.content.Context;
import android.os.Bundle;

import com.zaltatro.android.app.common.mvp.BasePresenter;
import com.zaltatro.android.app.common.mvp.BaseView;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.msg.InviteInfoEntity;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.minigame.home.tab.msglist.entity.MsgEntity;
import com.zaltatro.android.common.delegate.DelegateFragment;

public interface ChatContract {

    interface ChatModel {
    }

    interface Presenter extends BasePresenter<View2> {

        void sendGameMsg(AppItem appItem);

        void sendTextMsg(String s);

        void sendTextInBackground(String inputText);

        void sendGameShare(long targetUserId);

        /**
         * Returns the JSON body of an invite-type message. ChatPresenter passes type 1 for a new
         * invite, 3 for accepting and 4 for rejecting.
         */
        String buildGameMsg(int type, AppItem appItem, String inviteMsgId);

        void sendGameMsgByAppId(int appId);

        void loadChatUser(long friendId);

        void sendText(String inputText);

        void acceptInvite(InviteInfoEntity item);

        void rejectInvite(InviteInfoEntity item);

        void openChatPage(Bundle bundle, MsgEntity friend);
    }

    interface View2 extends BaseView<Presenter> {
        void startFragment2(Class<? extends DelegateFragment> clz, Bundle bundle);

        void clearInput();

        Context getContext3();
    }

}
