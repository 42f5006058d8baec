/*
 * Callbacks for one game invite: show, hide, refresh, enable or clear it, ask whether it is
 * showing or valid, and receive its start, its arrival and its accept-or-decline result.
 */
package com.zaltatro.android.app.minigame.home.tab.msglist.chat.item;

import com.zaltatro.android.app.miniapp.main.page.game.gameover.msg.InviteInfoEntity;

public interface GameInviteCallback {

    void clearInvite();

    void showInvite(InviteInfoEntity inviteInfoEntity);

    void setInviteEnabled(boolean enabled);

    boolean isInviteShowing();

    void hideInvite();

    void refreshInvite();

    boolean isInviteValid();

    void onInviteStart();

    void onInviteReceived(InviteInfoEntity infoEntity);

    void onInviteResult(boolean accepted, InviteInfoEntity infoEntity);

}
