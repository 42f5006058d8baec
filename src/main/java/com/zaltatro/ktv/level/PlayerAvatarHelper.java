package com.zaltatro.ktv.level;

import android.view.View;

import com.zaltatro.common.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.dto.sing.scommon.PlayerBase;
import com.zaltatro.ktv.android.common.adapter.ItemHolder;

/** The head picture of a karaoke list row (its ktv_head_img), which tells a listener when it is tapped. */
public class PlayerAvatarHelper extends PlayerInfoView {

    /** Told which player's head picture was tapped. */
    public interface OnPlayerClickListener {
        void onPlayerClick(PlayerBase player);
    }

    private PlayerBase player;

    public PlayerAvatarHelper(AbsFrameworkFragment fragment, ItemHolder holder) {
        super(fragment, holder.getView(R.id.ktv_head_img));
    }

    /** Shows the player's head picture (as bind) and keeps the player for the tap. */
    public void setPlayer(PlayerBase player, boolean flag) {
        this.player = player;
        bind(player, flag);
    }

    public void setOnPlayerClickListener(final OnPlayerClickListener listener) {
        if (getAvatarView() == null) {
            return;
        }
        getAvatarView().setOnClickListener(listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPlayerClick(player);
            }
        });
    }
}
