/*
 * Binds up to two AppItem entries into the left and right slots of one card, loading each banner
 * icon with Glide and showing a slot's mask only for the current game. The views are looked up
 * once in the constructor and reused by every bind call.
 */
package com.zaltatro.android.app.minigame.home.b;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.minigame.GameHomeManager;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.AppUtils;

public class GameCardHolder {

    private View root;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private View leftMask;
    private View rightMask;

    public GameCardHolder(View root) {
        this.root = root;
        leftIcon = root.findViewById(R.id.l62);
        rightIcon = root.findViewById(R.id.l64);
        leftMask = root.findViewById(R.id.l63);
        rightMask = root.findViewById(R.id.l65);
    }

    public View getRoot() {
        return root;
    }

    public ImageView getLeftIcon() {
        return leftIcon;
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }

    public void bind(AppItem leftData, AppItem rightData) {
        if (leftData != null) {
            bindSlot(leftIcon, leftMask, leftData);
        }else{
            // A missing left item is reported, and the left slot keeps whatever it showed before.
            AppUtils.reportError();
        }
        if (rightData != null) {
            bindSlot(rightIcon, rightMask, rightData);
        } else {
            // A missing right item hides the icon but keeps its space, while the mask is removed
            // from layout entirely.
            rightIcon.setVisibility(View.INVISIBLE);
            rightMask.setVisibility(View.GONE);
        }
    }

    private void bindSlot(ImageView iconView, View maskView, final AppItem data) {
        // Visibility is reset first because an earlier bind with no right item may have left this
        // icon invisible.
        iconView.setVisibility(View.VISIBLE);
        com.bumptech.glide.Glide.with(iconView.getContext())
                .load(data.bannerIconUrl)
                .placeholder(com.zaltatro.common.R.drawable.miniapp_mgr_item_dft_icon_center)
                .error(com.zaltatro.common.R.drawable.miniapp_mgr_item_dft_icon_center)
                .into(iconView);
        // The mask shows only on the slot whose gameId equals the current game, which the state
        // keeps as its sort type (a CodeResult sets it); this chain needs a callback to exist.
        int currentGameId = GameHomeManager.getInstance().getCallback().getState().getSortType();
        maskView.setVisibility(data.gameId == currentGameId ? View.VISIBLE : View.GONE);
    }
}
