package com.zaltatro.ktv.android.dynamic;

import android.app.Dialog;
import android.content.Context;

import com.zaltatro.dto.sing.scommon.PlayerBase;

/** The dialog that invites friends to sing with a player, as the karaoke module makes it (KtvTarget.getInviteFriendDialog). */
public abstract class InviteFriendDialog extends Dialog {

    public InviteFriendDialog(Context context) {
        super(context);
    }

    public abstract void setPlayer(PlayerBase player);

    /** Loads the friends to invite. */
    public abstract void loadData();
}
