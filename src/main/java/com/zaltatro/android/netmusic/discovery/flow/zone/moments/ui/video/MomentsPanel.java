package com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video;

import android.content.res.Configuration;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * The video panel of the listen tab's recommend list: a VideoFrame over a video row that tells its
 * page when it shows, hides, stops, loses its row and follows the list's scrolling.
 */
public class MomentsPanel extends VideoFrame {

    private MomentsPanelListener.Callback listener;
    private int lastOffset;

    public MomentsPanel(DelegateFragment fragment, int width, int height) {
        super(fragment, width, height);
    }

    public void setListener(MomentsPanelListener.Callback listener) {
        this.listener = listener;
    }

    @Override
    public void onVisibilityChanged(boolean visible, boolean origin) {
        super.onVisibilityChanged(visible, origin);
        if (listener != null) {
            if (visible) {
                listener.onPanelShown();
            } else {
                listener.onPanelHidden();
            }
        }
    }

    @Override
    public void onStopPlay() {
        super.onStopPlay();
        if (listener != null) {
            listener.onPanelClosed();
        }
    }

    @Override
    protected void onRecycle() {
        super.onRecycle();
        if (listener != null) {
            listener.onPanelDismissed();
        }
    }

    @Override
    public void onScrollChanged(int offset) {
        super.onScrollChanged(offset);
        if (listener != null) {
            listener.onPanelScrolled(0, offset - lastOffset);
        }
        lastOffset = offset;
    }

    /** The screen turned: the panel is laid over its row again at the new size. */
    public void onConfigurationChanged(Configuration newConfig) {
        updateSize(width, height);
    }
}
