package com.zaltatro.android.common.delegate;

import android.app.Activity;
import android.graphics.Color;

import com.zaltatro.common.utils.statusbar.StatusBarUtils;

/**
 * Keeps the status bar of a page in step with its title bar: its icons take the title bar's
 * icon colour (dark or light), and a page without a title draws under a transparent status bar.
 */
public class StatusBarDelegate {
    private final DelegateFragment fragment;
    private int iconColor = Color.WHITE;

    public StatusBarDelegate(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    /** Starts with the icons the title bar starts with. */
    public void attach() {
        updateIconColor(iconColor);
    }

    /** The title bar's icons turned color: the status bar's icons go dark on a dark colour. */
    public void updateIconColor(int color) {
        iconColor = color;
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        StatusBarUtils.setStatusBarDark(activity, luminance < 0.5);
    }

    /** A page that hides its title bar draws under the status bar. */
    public void applyPageFlags(boolean hideTitle, boolean showBackArrow) {
        if (hideTitle) {
            StatusBarUtils.setStatusBarTransparent(fragment.getActivity(), true);
        }
    }
}
