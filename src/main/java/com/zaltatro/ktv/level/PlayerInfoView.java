package com.zaltatro.ktv.level;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.common.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.dto.sing.scommon.PlayerBase;

/**
 * The player part of a karaoke row: the player's head picture (the row's ktv_head_img), loaded
 * from the PlayerBase the row is bound to. A row without that view shows no picture.
 */
public class PlayerInfoView {

    private final AbsFrameworkFragment fragment;
    private final ImageView avatarView;

    public PlayerInfoView(AbsFrameworkFragment fragment, View root) {
        this.fragment = fragment;
        View found = root == null ? null : root.findViewById(R.id.ktv_head_img);
        this.avatarView = found instanceof ImageView ? (ImageView) found : null;
    }

    /** Makes the head picture size pixels wide and high. */
    public void setAvatarSize(int size) {
        if (avatarView == null) {
            return;
        }
        ViewGroup.LayoutParams params = avatarView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(size, size);
        } else {
            params.width = size;
            params.height = size;
        }
        avatarView.setLayoutParams(params);
    }

    /**
     * Shows the player's head picture; a player without one gets the default picture. The flag is
     * the one the rows pass with the player (the comment rows pass false); the picture is the
     * same either way.
     */
    public void bind(PlayerBase player, boolean flag) {
        if (avatarView == null) {
            return;
        }
        String url = player == null ? null : player.getHeadImg();
        if (TextUtils.isEmpty(url) || fragment == null) {
            avatarView.setImageResource(R.drawable.ktv_default_avatar);
            return;
        }
        com.bumptech.glide.Glide.with(fragment).load(url)
                .placeholder(R.drawable.ktv_default_avatar)
                .into(avatarView);
    }

    public ImageView getAvatarView() {
        return avatarView;
    }
}
