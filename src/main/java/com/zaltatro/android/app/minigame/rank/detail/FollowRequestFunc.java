/*
 * Makes the follow request for one id as the map step of FollowClickListener's pipeline, running
 * on the IO scheduler. It turns the server reply into a Boolean that FollowResultAction consumes.
 */
package com.zaltatro.android.app.minigame.rank.detail;

import com.zaltatro.android.app.miniapp.main.page.game.api.FollowApi;
import com.zaltatro.android.app.miniapp.main.page.game.api.FollowEntity;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.ChatMsgListManager;

import java.io.IOException;

import rx.functions.Func1;

class FollowRequestFunc implements Func1 {
    final FollowClickListener clickListener;

    FollowRequestFunc(FollowClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public Object call(Object object) {
        return requestFollow((Long) object);
    }

    /**
     * Returns true only for a non-null reply whose errcode is 0 or 31702. A null reply or an
     * IOException gives false. showFollowError receives the errcode of every non-null reply,
     * including 0.
     */
    public Boolean requestFollow(Long kugouId) {
        try {
            FollowEntity response = FollowApi.follow(kugouId).a().d();
            if (response != null) {
                ChatMsgListManager.showFollowError(clickListener.holder.itemView.getContext(), response.getErrcode());
                return response.getErrcode() == 0 || response.getErrcode() == 31702;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
