/*
 * Wraps a ChooseStarEnterController, binding it to a parent view, placing the entrance container
 * with a bottom-bar offset and showing or hiding a hint view. Page visibility and deactivation are
 * forwarded to the controller, so deactivate also unregisters it from EventBus. bindView must run
 * before the margin, the controller's view or the hint are usable.
 */
package com.zaltatro.android.app.fanxing.live.choosestar;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.delegate.BaseDelegate;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;

/**
 * 速选主播代理类
 */
public class ChooseStarEnterHolder extends BaseDelegate {
    private boolean isShown;
    private boolean isLandscape;
    private View container, hintView;
    private boolean isBound = false;
    private ChooseStarEnterController controller;

    public ChooseStarEnterHolder(Activity activity, boolean isShown, boolean isLandscape) {
        super(activity);
        this.isShown = isShown;
        this.isLandscape = isLandscape;
        // The controller registers with EventBus here, so this holder must be deactivated to
        // release it.
        controller = new ChooseStarEnterController(activity);
    }

    @Override
    public String getTag() {
        return getClass().getSimpleName();
    }

    public void bindView(View parent) {
        container = parent.findViewById(R.id.hn7);
        updateContainerTag();
        if (controller != null) {
            controller.setView(parent);
        }
        hintView = parent.findViewById(R.id.hn8);
        isBound = true;
    }

    private void updateContainerTag() {
        // The tag stores the last isShown value applied; it is null at first, so the first bind
        // always sets the margin.
        if (Boolean.valueOf(isShown).equals(container.getTag())) {
            return;
        }
        container.setTag(isShown);
        applyBottomMargin();
    }

    private void applyBottomMargin() {
        if (container == null) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        // The margin is the offset PlayerUtils.getBottomBarOffset returns for these fixed flags.
        int offset = PlayerUtils.getBottomBarOffset(
                KGApplication.getContext(),
                false,
                false, true);
        params.bottomMargin = offset;
        container.setLayoutParams(params);
    }

    @Override
    public void deactivate() {
        super.deactivate();
        if (controller != null) {
            controller.deactivate();
        }
    }

    public void setPageShown(boolean isShown) {
        if (controller != null) {
            controller.setPageShow(isShown);
        }
    }

    public void setHintHidden(boolean isHidden) {
        // Calls before bindView are ignored because hintView has not been looked up yet.
        if (!isBound) {
            return;
        }
        if (isHidden) {
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.VISIBLE);
        }
    }
}
