/*
 * Extends VideoFrame with a title view and a control layout that hides itself on a timer. When
 * inListMode is set, it takes over where the root view lives: it goes into listContainer while the
 * frame plays in the list, back into parentContainer on pause or when the superclass calls
 * addToParentView, and it is hidden once scrolled out. The control layout hides 3 s after the
 * first visibility change and 5 s after each focus gain, and onVideoBound re-arms the first timer.
 * Superclass surface setup runs once per instance.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.spv.KanSpecialVideoFragment;
import com.zaltatro.android.app.player.view.PlayerViewUtil;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.player.engine.PlayerEngine;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.ViewUtils;

public class MVListVideoFrame extends VideoFrame {
    /**
     * Set on the first initSurface call and never cleared, so later calls to initSurface on this
     * instance do nothing.
     */
    private boolean surfaceInitialized = false;
    protected FrameLayout controlLayout;
    protected TextView titleView;

    /**
     * When true, addToListView, addToParentView, onRecycle, checkVideoBoundary and onPause take
     * the list path instead of the superclass behaviour.
     */
    protected boolean inListMode;

    public MVListVideoFrame(DelegateFragment delegateFragment, int identifier, int type) {
        super(delegateFragment, identifier, type);

        controlLayout = (FrameLayout) ViewUtils.findView(rootView, R.id.hgm);
        titleView = (TextView) ViewUtils.findView(rootView, R.id.hgn);
        ViewUtils.setOnClickListener(this, new View[]{titleView});
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    /** The frame's own view, which holds its controls (the quality menu and the download icon). */
    public View getRootView() {
        return rootView;
    }

    public void setInListMode(boolean listMode) {
        inListMode = listMode;
    }

    public void updateVideoView() {
        // The frame shows only when an owner exists, is playing, and its current frame is this
        // instance; in every other case the root view becomes GONE.
        boolean hit = frameOwner != null && frameOwner.isPlaying() && frameOwner.getVideoFrame() == this;
        if (DebugLog.enabled) DebugLog.debug("MVListVideoFrame", "updateVideoView: " + hit);
        if (hit) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Set once the first auto-hide has been posted; onVideoBound clears it so the next visibility
     * change posts the hide again.
     */
    private boolean hideScheduled = false;
    private Runnable hideTask = new Runnable() {

        @Override
        public void run() {
            controlLayout.setVisibility(View.GONE);
        }
    };

    @Override
    public void onVisibilityChanged(boolean visible, boolean origin) {
        super.onVisibilityChanged(visible, origin);

        if (visible) {
            controlLayout.setVisibility(isFullScreen() ? View.INVISIBLE : View.VISIBLE);
        }

        // 第一次显示时, 需要使得controller layout自动隐藏
        if (!hideScheduled) {
            hideScheduled = true;
            handler.postDelayed(hideTask, 3000);
        }
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        titleView.setText(title);
    }

    @Override
    public void onFocusChanged(boolean visible) {
        super.onFocusChanged(visible);

        if (visible) {
            controlLayout.setVisibility(isFullScreen() ? View.INVISIBLE : View.VISIBLE);
        } else {
            controlLayout.setVisibility(View.INVISIBLE);
        }

        if (visible) {
            // Removing the pending task before posting restarts the countdown instead of stacking
            // tasks, so the controls hide 5 s after the last focus gain.
            handler.removeCallbacks(hideTask);
            handler.postDelayed(hideTask, 5000);
        }
    }

    @Override
    protected void applyVisibility(int visibility) {

        // Only a KanSpecialVideoFragment whose arguments hold is_feed_page=true counts as a feed
        // page; null arguments count as not one.
        boolean isFullScreenVideoFragment = fragment instanceof KanSpecialVideoFragment;
        boolean isFeedPage = false;

        if (isFullScreenVideoFragment) {
            Bundle arg = fragment.getArguments();
            isFeedPage = arg != null && arg.getBoolean("is_feed_page");
        }

        if (isFeedPage) { // feed流页面中强制隐藏
            super.applyVisibility(View.GONE);
        } else {
            super.applyVisibility(visibility);
        }
    }

    @Override
    protected void addToListView() {
        if (inListMode) {
            if (DebugLog.enabled) DebugLog.info("MVListVideoFrame", "addToListView");
            // The indexOfChild check stops the view being added twice. Detaching first is needed
            // because Android throws IllegalStateException when a view that still has a parent is
            // added elsewhere.
            if (listContainer != null && listContainer.indexOfChild(rootView) == -1) {
                detachFromParent();
                listContainer.setTag(R.id.dtm, this);
                listContainer.addView(rootView);
            }

            // Runs even when the view was already attached or listContainer is null.
            rootView.setVisibility(View.VISIBLE);
            return;
        }

        super.addToListView();
    }

    @Override
    protected void addToParentView() {
        if (inListMode) {
            PlayerEngine.onVideoViewDetached(true);
            detachFromParent();
            if (DebugLog.enabled) DebugLog.info("MVListVideoFrame", "addToParentView");
            // parentContainer is not null-checked here, unlike listContainer in addToListView.
            parentContainer.addView(rootView);
            return;
        }

        super.addToParentView();
    }

    @Override
    protected void onRecycle() {
        if (inListMode) {
            // In list mode the superclass recycling is skipped, and the root view stays where it
            // is.
            return;
        }
        super.onRecycle();
    }

    @Override
    protected void checkVideoBoundary(int result) {
        if (inListMode) {
            // A repeated result returns at once. lastBoundaryResult is only stored after the
            // full-screen and visibility checks pass, so results skipped there are checked again
            // later.
            if (lastBoundaryResult == result) {
                return;
            }
            if (isFullScreen() || rootView.getVisibility() != View.VISIBLE) return;

            if (DebugLog.enabled) DebugLog.info("MVListVideoFrame", "checkVideoBoundary result:" + result);

            lastBoundaryResult = result;

            int parentHeight = scrollContainer.getHeight(); // 可见高度
            // With parentHeight 800, a result of 820 is past the bottom. With height 300, a result
            // of -295 gives 5, which is at most 10, so the frame is also treated as scrolled out.
            // Nothing here shows it again on scrolling back.
            if (result > parentHeight || result + rootView.getHeight() <= 10) {
                // 不可见
                setVideoVisible(false);
                frameOwner.setScrolledOut(true);
                rootView.setVisibility(View.GONE);
                PlayerEngine.onVideoViewDetached(true);
            }
            return;
        }

        super.checkVideoBoundary(result);
    }

    @Override
    protected void bindVideoBean(VideoBean videoBean, ViewGroup rightButton) {
        super.bindVideoBean(videoBean, rightButton);
        if (inListMode) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onAttachChanged(boolean attach) {
        super.onAttachChanged(attach);

        if (inListMode && isActive()) {
            detachFromParent();
        }
    }

    @Override
    public void hideVideoView(boolean reset) {
        // The root view is hidden before the superclass handles the reset.
        PlayerViewUtil.setVisibility(View.GONE, rootView);
        super.hideVideoView(reset);
    }

    @Override
    public void onVideoBound(VideoBean videoBean) {
        super.onVideoBound(videoBean);

        if (listContainer != null && isActive()) {
            // The layout is only revealed when the root view already sits inside listContainer.
            if (listContainer.indexOfChild(rootView) != -1) {
                visibleVideoFrameLayout(videoBean);
            }
        }

        if (isActive()) {
            // Clearing the flag makes the next onVisibilityChanged post the 3 s auto-hide again
            // for the new video.
            hideScheduled = false;
            controlLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();

        // After the superclass releases, the engine is told and the view is removed from any
        // parent.
        PlayerEngine.onVideoViewDetached(true);
        detachFromParent();
    }

    @Override
    public void onPause() {
        if (inListMode) {
            // Moves the root view back to parentContainer before the superclass pauses.
            addToParentView();
        }

        super.onPause();
    }

    @Override
    public void initSurface(SurfaceHolder.Callback callback, GLSurfaceView.Renderer renderer) {
        if (!surfaceInitialized) {
            surfaceInitialized = true;

            super.initSurface(callback, renderer);
        }
    }

    /**
     * Does nothing when the view has no parent.
     */
    private void detachFromParent() {
        if (rootView.getParent() != null) ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

}
