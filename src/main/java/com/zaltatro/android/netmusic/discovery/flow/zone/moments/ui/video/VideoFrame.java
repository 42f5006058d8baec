package com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video;

import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.MomentsContract;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.player.base.PlayStateListener;
import com.zaltatro.common.player.engine.PlayerEngine;

/**
 * The video player a list page lays over its rows: one root view (surface, cover and controls)
 * kept in the page's top container, placed over the row whose video plays and moved with the
 * list. Playback runs on the PlayerEngine; the frame reports its states through the on* methods
 * that subclasses override and through the page's MomentsVideoListener.Callback.
 */
public class VideoFrame implements MomentsContract.MomentsVideoFrame, MomentsPlayerView, View.OnClickListener {

    protected final DelegateFragment fragment;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final View rootView;
    protected final SurfaceView surfaceView;
    protected final ImageView coverView;

    /** The top container the frame lives in when it is not in a row (set by attach). */
    protected ViewGroup parentContainer;
    /** The row the current video plays over. */
    protected ViewGroup listContainer;
    /** The list the frame follows; its height is the visible height. */
    protected View scrollContainer;
    /** The controller that owns this frame (set by setPresenter). */
    protected MomentsContract.MomentsZoneData frameOwner;
    /** The bound video and its row; null while nothing is bound. */
    protected VideoHolder videoHolder;
    /** The last row offset checkVideoBoundary acted on. */
    protected int lastBoundaryResult = Integer.MIN_VALUE;

    protected int width;
    protected int height;
    protected String title;

    private boolean fullScreen;
    private boolean videoVisible;
    private boolean started;
    private MomentsVideoListener.Callback playerCallback;
    private MomentsVideoEvents.Callback eventsCallback;
    private SurfaceHolder.Callback surfaceCallback;

    private final View.OnAttachStateChangeListener rowAttachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            onAttachChanged(true);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            onAttachChanged(false);
        }
    };

    private final SurfaceHolder.Callback engineSurface = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (isActive()) {
                PlayerEngine.setSurfaceHolder(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (isActive()) {
                PlayerEngine.onVideoViewDetached(true);
            }
        }
    };

    private final PlayStateListener engineListener = new PlayStateListener() {
        @Override
        public void onPrepared() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playerCallback != null) {
                        playerCallback.onSizeChanged(PlayerEngine.getVideoWidth(), PlayerEngine.getVideoHeight());
                    }
                    if (eventsCallback != null) {
                        eventsCallback.onVideoSizeChanged(PlayerEngine.getVideoWidth(), PlayerEngine.getVideoHeight());
                    }
                }
            });
        }

        @Override
        public void onPlay() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only the first start of a bound video counts as a play; later ones are resumes.
                    if (!started && videoHolder != null) {
                        started = true;
                        onPlayStateChanged(true);
                    }
                }
            });
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onCompletion() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    started = false;
                    onPlayStateChanged(false);
                }
            });
        }

        @Override
        public void onError(int what, int extra) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    started = false;
                    coverView.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void onInfo(int what, int extra) {
        }

        @Override
        public void onSeekComplete() {
        }

        @Override
        public void onBufferingStart() {
        }

        @Override
        public void onBufferingEnd() {
        }

        @Override
        public void onBufferingUpdate(int percent) {
        }

        @Override
        public void onStop() {
        }
    };

    public VideoFrame(DelegateFragment fragment, int width, int height) {
        this.fragment = fragment;
        this.width = width;
        this.height = height;
        Context context = fragment.getActivity();
        rootView = LayoutInflater.from(context).inflate(R.layout.moments_list_video_frame, null, false);
        surfaceView = (SurfaceView) rootView.findViewById(R.id.moments_video_surface);
        coverView = (ImageView) rootView.findViewById(R.id.moments_video_cover);
        surfaceView.getHolder().addCallback(engineSurface);
        rootView.setOnClickListener(this);
        rootView.setVisibility(View.GONE);
    }

    // ---- MomentsPlayerView ----

    @Override
    public void attach(ViewGroup container, View scrollView) {
        parentContainer = container;
        scrollContainer = scrollView;
        addToParentView();
    }

    @Override
    public void play(VideoBean video, ViewGroup anchor) {
        if (video == null) {
            return;
        }
        if (videoHolder != null && videoHolder.getVideoBean() != video) {
            stopPlay();
        }
        bindVideoBean(video, anchor);
        setVideoVisible(true);
        onVideoBound(video);
        startEngine(video);
    }

    @Override
    public void pausePlay() {
        if (videoHolder == null) {
            return;
        }
        PlayerEngine.pause();
        onPausePlay();
    }

    @Override
    public void resumePlay() {
        if (videoHolder == null) {
            return;
        }
        PlayerEngine.resume();
        onResumePlay();
    }

    @Override
    public void stopPlay() {
        if (videoHolder == null) {
            return;
        }
        PlayerEngine.stopPlay();
        PlayerEngine.removePlayStateListener(engineListener);
        started = false;
        // The stop is reported while the video is still bound, so its listeners see which one.
        onStopPlay();
        hideVideoView(true);
    }

    @Override
    public void onScrollChanged(int offset) {
        if (listContainer == null || !isActive()) {
            return;
        }
        checkVideoBoundary(topInScrollContainer(listContainer));
    }

    // ---- MomentsVideoFrame ----

    @Override
    public void setPresenter(MomentsContract.MomentsZoneData owner) {
        frameOwner = owner;
    }

    @Override
    public void setSurfaceCallback(SurfaceHolder.Callback callback) {
        initSurface(callback, null);
    }

    @Override
    public void setSurfaceCallbacks(SurfaceHolder.Callback surfaceCallback, MomentsVideoListener.Callback playerCallback) {
        initSurface(surfaceCallback, null);
        setPlayerCallback(playerCallback);
    }

    public void setPlayerCallback(MomentsVideoListener.Callback playerCallback) {
        this.playerCallback = playerCallback;
    }

    public void setCallback(MomentsVideoEvents.Callback callback) {
        this.eventsCallback = callback;
    }

    protected MomentsVideoListener.Callback getPlayerCallback() {
        return playerCallback;
    }

    /** Hands the surface's events to callback as well; a GL surface draws with renderer. */
    public void initSurface(SurfaceHolder.Callback callback, GLSurfaceView.Renderer renderer) {
        if (surfaceCallback != null) {
            surfaceView.getHolder().removeCallback(surfaceCallback);
        }
        surfaceCallback = callback;
        if (callback != null) {
            surfaceView.getHolder().addCallback(callback);
        }
        if (renderer != null && surfaceView instanceof GLSurfaceView) {
            ((GLSurfaceView) surfaceView).setRenderer(renderer);
        }
    }

    // ---- state ----

    @Override
    public VideoBean getCurrentVideo() {
        return videoHolder != null ? videoHolder.getVideoBean() : null;
    }

    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }

    /** A video is bound and this frame is the one its owner shows. */
    public boolean isActive() {
        return videoHolder != null && (frameOwner == null || frameOwner.getVideoFrame() == this);
    }

    /** The row the current video plays over, or null. */
    public View getAttachItemView() {
        return listContainer;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The size the frame takes when its row has not been laid out yet. */
    public void updateSize(int width, int height) {
        this.width = width;
        this.height = height;
        if (listContainer != null && !fullScreen && rootView.getParent() == parentContainer) {
            addToListView();
        }
    }

    /** The page that hears of the player's show, hide, taps and state (see VideoFrameBase.Callback). */
    protected VideoFrameBase.Callback frameCallback;

    public void setCallback(VideoFrameBase.Callback callback) {
        this.frameCallback = callback;
    }

    public void setVideoVisible(boolean visible) {
        if (frameCallback != null && visible != videoVisible) {
            if (visible) {
                frameCallback.onPlayerShow();
            } else {
                frameCallback.onPlayerHide();
            }
        }
        videoVisible = visible;
        applyVisibility(visible ? View.VISIBLE : View.GONE);
        onVisibilityChanged(visible, true);
    }

    /** visible: the frame shows now; origin: the frame itself changed it. */
    public void onVisibilityChanged(boolean visible, boolean origin) {
        videoVisible = visible;
    }

    /** The user touched the video: the controls show again. */
    public void onFocusChanged(boolean visible) {
    }

    protected void applyVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

    // ---- placement ----

    /** Binds video to its row and lays the frame over the row. */
    protected void bindVideoBean(VideoBean videoBean, ViewGroup anchor) {
        if (listContainer != null) {
            listContainer.removeOnAttachStateChangeListener(rowAttachListener);
        }
        videoHolder = new VideoHolder(videoBean, anchor);
        listContainer = anchor;
        lastBoundaryResult = Integer.MIN_VALUE;
        if (anchor != null) {
            anchor.addOnAttachStateChangeListener(rowAttachListener);
        }
        String name = !TextUtils.isEmpty(videoBean.videoName) ? videoBean.videoName : videoBean.title;
        setTitle(name);
        addToListView();
    }

    /** The frame's state as its owner last set it; 0 is idle, with the cover shown. */
    protected int frameState;
    /** The frame's display mode as its owner last set it; 0 is the list mode. */
    protected int frameMode;

    /** The placeholder images the cover shows before a video's own cover, and after a failure. */
    public void setDefaults(int defaultCoverRes, int failedCoverRes) {
        if (defaultCoverRes != 0 && videoHolder == null) {
            coverView.setImageResource(defaultCoverRes);
        }
        this.failedCoverRes = failedCoverRes;
    }

    protected int failedCoverRes;

    public void setFrameState(int state, boolean animate) {
        int oldState = frameState;
        frameState = state;
        if (frameCallback != null && oldState != state) {
            frameCallback.onStateChanged(oldState, state);
        }
        if (state == 0) {
            coverView.setVisibility(View.VISIBLE);
        }
    }

    public void setFrameMode(int mode) {
        frameMode = mode;
    }

    /** The video is bound: its cover shows until the first frame plays. */
    public void onVideoBound(VideoBean videoBean) {
        coverView.setVisibility(View.VISIBLE);
        if (playerCallback != null && videoBean.viewWidth > 0 && videoBean.viewHeight > 0) {
            playerCallback.onSizeChanged(videoBean.viewWidth, videoBean.viewHeight);
        }
    }

    /** Shows the frame at the size of the bean's row. */
    public void visibleVideoFrameLayout(VideoBean videoBean) {
        ViewGroup.LayoutParams lp = rootView.getLayoutParams();
        if (lp != null && videoBean.viewWidth > 0 && videoBean.viewHeight > 0) {
            lp.width = videoBean.viewWidth;
            lp.height = videoBean.viewHeight;
            rootView.setLayoutParams(lp);
        }
        applyVisibility(View.VISIBLE);
    }

    /** Lays the frame over its row, inside the top container. */
    protected void addToListView() {
        if (parentContainer == null || listContainer == null || fullScreen) {
            return;
        }
        addToParentView();
        int w = listContainer.getWidth() > 0 ? listContainer.getWidth() : width;
        int h = listContainer.getHeight() > 0 ? listContainer.getHeight() : height;
        ViewGroup.LayoutParams lp = rootView.getLayoutParams();
        lp.width = w;
        lp.height = h;
        rootView.setLayoutParams(lp);
        int[] row = new int[2];
        int[] top = new int[2];
        listContainer.getLocationInWindow(row);
        parentContainer.getLocationInWindow(top);
        rootView.setTranslationX(row[0] - top[0]);
        rootView.setTranslationY(row[1] - top[1]);
    }

    /** Puts the frame back in the top container. */
    protected void addToParentView() {
        if (parentContainer == null || rootView.getParent() == parentContainer) {
            return;
        }
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        parentContainer.addView(rootView, new ViewGroup.LayoutParams(width, height));
    }

    /** The row was recycled by the list: the frame no longer follows it. */
    protected void onRecycle() {
        if (listContainer != null) {
            listContainer.removeOnAttachStateChangeListener(rowAttachListener);
        }
        listContainer = null;
        setVideoVisible(false);
    }

    /** The row went into (attach) or out of the window. */
    protected void onAttachChanged(boolean attach) {
        if (!attach && isActive() && !fullScreen) {
            if (frameOwner != null) {
                frameOwner.setScrolledOut(true);
            }
            onRecycle();
        }
    }

    /** result is the row's top within the list: a row out of the visible height hides the frame. */
    protected void checkVideoBoundary(int result) {
        if (lastBoundaryResult == result || fullScreen || (scrollContainer == null && parentContainer == null)) {
            return;
        }
        lastBoundaryResult = result;
        int parentHeight = scrollContainer != null ? scrollContainer.getHeight() : parentContainer.getHeight();
        // The row's height counts, as a hidden frame has none.
        int rowHeight = listContainer != null ? listContainer.getHeight() : rootView.getHeight();
        if (result > parentHeight || result + rowHeight <= 0) {
            setVideoVisible(false);
            if (frameOwner != null) {
                frameOwner.setScrolledOut(true);
            }
        } else {
            if (frameOwner != null) {
                frameOwner.setScrolledOut(false);
            }
            if (!videoVisible) {
                setVideoVisible(true);
            }
            addToListView();
        }
    }

    private int topInScrollContainer(View row) {
        int[] rowLoc = new int[2];
        row.getLocationInWindow(rowLoc);
        if (scrollContainer == null) {
            return rowLoc[1];
        }
        int[] listLoc = new int[2];
        scrollContainer.getLocationInWindow(listLoc);
        return rowLoc[1] - listLoc[1];
    }

    /** Hides the frame; with reset it also forgets the bound video. */
    public void hideVideoView(boolean reset) {
        applyVisibility(View.GONE);
        videoVisible = false;
        if (reset) {
            if (listContainer != null) {
                listContainer.removeOnAttachStateChangeListener(rowAttachListener);
            }
            videoHolder = null;
            listContainer = null;
            lastBoundaryResult = Integer.MIN_VALUE;
        }
    }

    // ---- full screen ----

    /** Spreads the frame over the whole top container. */
    public void onFullScreen() {
        if (parentContainer == null) {
            return;
        }
        fullScreen = true;
        addToParentView();
        ViewGroup.LayoutParams lp = rootView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        rootView.setLayoutParams(lp);
        rootView.setTranslationX(0);
        rootView.setTranslationY(0);
        if (eventsCallback != null) {
            eventsCallback.onEnterFullScreen();
        }
    }

    /** Back from full screen to the row. */
    @Override
    public void onZoom() {
        boolean wasFullScreen = fullScreen;
        fullScreen = false;
        addToListView();
        if (wasFullScreen && eventsCallback != null) {
            eventsCallback.onExitFullScreen();
        }
    }

    /** Turned to landscape, a bound video fills the screen; back in portrait it returns to its row. */
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig == null || videoHolder == null) {
            return;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!fullScreen) {
                onFullScreen();
            }
        } else if (fullScreen) {
            onZoom();
        }
    }

    // ---- playback ----

    private void startEngine(VideoBean video) {
        String source = fragment.getSourcePath();
        MV mv = video.toMV(source);
        if (TextUtils.isEmpty(mv.getSourceUrl()) && !TextUtils.isEmpty(video.playUrl)) {
            mv.setSourceUrl(video.playUrl);
        }
        started = false;
        PlayerEngine.addPlayStateListener(engineListener);
        PlayerEngine.setSurfaceHolder(surfaceView.getHolder());
        if (!PlayerEngine.preparePlay(mv, (int) video.resumePosition, true)) {
            PlayerEngine.removePlayStateListener(engineListener);
            onPlayFailed(video);
        }
    }

    /** The player could not open video (no source, or one it can't play): its cover stays. */
    protected void onPlayFailed(VideoBean video) {
        coverView.setVisibility(View.VISIBLE);
    }

    /** playing: the bound video started; false: it played to its end. */
    public void onPlayStateChanged(boolean playing) {
        if (playing) {
            coverView.setVisibility(View.GONE);
        } else {
            coverView.setVisibility(View.VISIBLE);
        }
        if (playerCallback != null) {
            if (playing) {
                playerCallback.onPlayStart();
            } else {
                playerCallback.onPlayComplete();
            }
        }
        if (eventsCallback != null) {
            if (playing) {
                eventsCallback.onPlayStart();
            } else {
                eventsCallback.onPlayEnd();
            }
        }
    }

    public void onResumePlay() {
        if (playerCallback != null) {
            playerCallback.onPlayResume();
        }
    }

    public void onPausePlay() {
        if (playerCallback != null) {
            playerCallback.onPlayPause();
        }
    }

    public void onStopPlay() {
        if (eventsCallback != null) {
            eventsCallback.onPlayEnd();
        }
    }

    /** The page paused: so does the video. */
    public void onPause() {
        if (PlayerEngine.isPlaying()) {
            pausePlay();
        }
    }

    /** The frame leaves its container; the page is done with it. */
    public void onRelease() {
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    public void release() {
        stopPlay();
        PlayerEngine.removePlayStateListener(engineListener);
        handler.removeCallbacksAndMessages(null);
        onRelease();
    }

    /** A tap on the video shows its controls and hands the click to the owner. */
    @Override
    public void onClick(View v) {
        if (v == rootView) {
            onFocusChanged(true);
            if (frameCallback != null) {
                if (PlayerEngine.isPlaying()) {
                    frameCallback.onPauseClick();
                } else {
                    frameCallback.onPlayClick();
                }
            }
        }
        if (frameOwner instanceof View.OnClickListener) {
            ((View.OnClickListener) frameOwner).onClick(v);
        }
    }

    /** The bound video and the row it plays over. */
    public static class VideoHolder {
        private final VideoBean videoBean;
        private final ViewGroup anchor;

        public VideoHolder(VideoBean videoBean, ViewGroup anchor) {
            this.videoBean = videoBean;
            this.anchor = anchor;
        }

        public VideoBean getVideoBean() {
            return videoBean;
        }

        public ViewGroup getAnchor() {
            return anchor;
        }
    }
}
