package com.zaltatro.android.app.tabting.x.header;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * The card between the listen tab's banners: a container for the tab's header content. It runs
 * nothing of its own, so pausing, selecting and switching tabs leave it as it is.
 */
public class HeaderCardHolder {
    private final FrameLayout view;

    public HeaderCardHolder(DelegateFragment fragment) {
        view = new FrameLayout(fragment.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public View getView() {
        return view;
    }

    /** The card has no colours of its own: its content repaints itself. */
    public void updateSkin() {
        view.invalidate();
    }

    public void onPause() {
    }

    public void onSelectedChanged(boolean selected) {
    }

    public void onTabChanged(boolean isResume) {
    }
}
