package com.zaltatro.android.mv;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.FanxingEvent;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.widget.InterceptVideoSlideFrameLayout;
import com.zaltatro.android.common.widget.MvSelectDialog;
import com.zaltatro.android.denpant.event.DenpantChangeEvent;
import com.zaltatro.android.ksplugin.QualityHelper;
import com.zaltatro.android.mv.comment.CommentContract;
import com.zaltatro.android.mv.comment.CommentPresenter;
import com.zaltatro.android.mv.comment.MVCommentView;
import com.zaltatro.android.mv.control.MvActionListener;
import com.zaltatro.android.mv.control.MvControlView;
import com.zaltatro.android.mv.detail.MvDetailResponse;
import com.zaltatro.android.mv.fanxing.FanxingController;
import com.zaltatro.android.mv.fanxing.FanxingQuery;
import com.zaltatro.android.mv.list.listener.MvListListener;
import com.zaltatro.android.mv.player.MvPlayerContract;
import com.zaltatro.android.mv.widget.ScrollScaleRelativeLayout;
import com.zaltatro.android.netmusic.bills.singer.event.SingerBillsRequest;
import com.zaltatro.android.userCenter.newest.event.EntityHolder;
import com.zaltatro.android.voicehelper.DriveModeFragment;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.CommonDialog;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.datacollect.DataCollectAgent;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.player.engine.PlayerEngine;
import com.zaltatro.common.player.engine.PlayerEvent;
import com.zaltatro.common.player.engine.PlayerTypeManager;
import com.zaltatro.common.statistics.trace.TraceReporter;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.userCenter.ProgressRecord;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.network.NetworkMonitor;
import com.zaltatro.framework.network.monitor.ActivityNetworkMonitor;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;
import com.zaltatro.common.utils.CollectionUtils;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Formatter;
import java.util.Locale;

@FragmentId(id = 871081135)
@FragmentConfig(type = 5)
public class ChildMVPlaybackFragment extends ChildMVLazyInitFragment implements
        MvListListener, MvPlayerContract.PlayerStateCallback, CommentContract.CommentView,
        FanxingQuery.QueryCallback, ScrollScaleRelativeLayout.SplitListener, DriveModeFragment, ViewPager.e_2,
        SwipeViewPage.PageScrollListener, KtvScrollableLayout.OnScrollListener,
        ScrollableHelper.ScrollableContainer {

    /**
     * Static, so the holder is shared by every instance of this fragment and outlives any single
     * one.
     */
    public static SurfaceHolder surfaceHolder;
    public FanxingController fanxingController;
    public int videoWidth, videoHeight;
    public SurfaceCallback surfaceCallback;
    public GLRenderer glRenderer;
    protected boolean fullScreen;
    private MvSelectDialog mvSelectDialog;
    private View loadingView3;
    private TextView mTitleText;
    private View bottomBar;
    private TextView errorText;
    private View maskView;
    private Formatter timeFormatter;
    private StringBuilder timeBuilder;
    private MvVolumePopup volumePopup;
    private MvKpiTracker kpiTracker;
    private NetworkMonitor mNetworkMonitor;
    AbsFrameworkActivity activity;
    private MvControlView controlView;
    private MvActionListener followHelper;
    private CommentPresenter commentPresenter2;
    private MVCommentView commentView;
    private final int mMsgCode13;
    public boolean hasNewBundle;
    public boolean hasNewMark;
    public MvDetailResponse.Data favoriteCounter;
    protected boolean autoPlay;
    protected boolean autoSkipAd;
    private int currentIndex;
    private int currentTab;
    private boolean isFirstLoad;
    private boolean commentsVisible;
    private boolean embedded;
    private boolean hasRange;
    private boolean hasRelatedPlayList;
    private ArrayList<MV> alternateList;
    private long adStartTime;
    private boolean hasComments;
    private boolean isOnChangeOrientation;
    protected AdapterView.OnItemClickListener itemClickListener;

    private class PlayItem {
        public MV mv;
        public int index;
        public long startTime;
        public long duration;

        PlayItem(MV mv, int index, long startTime, long duration) {
            this.mv = mv;
            this.index = index;
            this.startTime = startTime;
            this.duration = duration;
        }
    }

    /**
     * Instructions are dropped once the fragment is destroyed. Instruction 5 deletes a file only
     * when its data is a String path.
     */
    private class PlaybackInstructionHandler extends InstructionHandler {

        PlaybackInstructionHandler(String name) {
            super(name);
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            if (isDestroyed) {
                return;
            }
            switch (instruction.what) {
                case 4:
                    ChildMVPlaybackFragment.this.isAdReady = false;
                    QualityHelper.report(uiHandler, 42, 2);
                    break;
                case 5:
                    if (instruction.data instanceof String) {
                        deleteFileIfExists((String) instruction.data);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The weak reference keeps a pending refresh callback from holding a dead fragment; the trace
     * is sent only when exactly 20 comments are shown.
     */
    private static class CommentRefreshListener implements MVCommentView.OnRefreshListener {

        private WeakReference<ChildMVPlaybackFragment> ref;

        CommentRefreshListener(ChildMVPlaybackFragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        @Override
        public void onRefresh() {
            ChildMVPlaybackFragment fragment = ref.get();
            if (fragment == null || fragment.isDestroyed) {
                return;
            }
            if (fragment.commentView.getShowCount() == 20) {
                TraceReporter.report(new EasyTraceTask(fragment.getContext(),
                        EasyTraceEvent.MV_COMMENT_REFRESH,
                        "评论刷新"));
            }
            fragment.commentPresenter.refresh();
        }
    }

    private static class WeakTouchListener implements View.OnTouchListener {
        private WeakReference<ChildMVPlaybackFragment> ref;

        WeakTouchListener(ChildMVPlaybackFragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        @SuppressLint("ClickableViewAccessibility")
        public boolean handleTouch(View v, MotionEvent event) {
            ChildMVPlaybackFragment fragment = ref.get();
            if (fragment == null || fragment.isDestroyed) {
                return false;
            }
            return fragment.handleTouchEvent(event);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Data collection failures are swallowed so touch handling always proceeds.
            try {
                DataCollectAgent.getInstance().onTouchEvent(v, event);
            } catch (Throwable ignored) {
            }
            return handleTouch(v, event);
        }
    }

    private static class OfflineDialogListener implements CommonDialog.DialogClickListener {
        private WeakReference<ChildMVPlaybackFragment> ref;

        OfflineDialogListener(ChildMVPlaybackFragment child) {
            ref = new WeakReference<>(child);
        }

        @Override
        public void onCancelClick() {
        }

        @Override
        public void onOKClick() {
        }

        /**
         * While the dialog is showing, only option 1 gets past this point.
         */
        @Override
        public void onOptionClick(int which) {
            ChildMVPlaybackFragment child = ref.get();
            if (child == null || child.isDestroyed) {
                return;
            }
            if (child.offlineDialog.isShowing() && which != 1) {
                return;
            }
            child.dismissedByUser = true;
            child.offlineDialog.dismiss();
            // Pending instructions of type 5 are removed before posting a new one 1000 ms later,
            // so at most one is queued.
            if (child.autoStart) {
                child.instructionHandler.removeInstructions(5);
                child.instructionHandler.sendEmptyInstructionDelayed(5, 1000L);
            } else {
                child.resumeDownloadJob();
            }
            if (DebugLog.enabled) {
                DebugLog.info("jdoe-mv",
                        "DialogOfflineButtonListener - onOptionClick - isFailed : "
                                + child.autoStart);
            }
        }
    }

    public MvActionListener getMvPlayerController() {
        return followHelper;
    }

    private void initPlayerViews(View view) {
        videoLayout = view.findViewById(com.zaltatro.common.R.id.layout_video);
        headerView = view.findViewById(com.zaltatro.android.remix.R.id.f61);
        maskView = view.findViewById(com.zaltatro.android.remix.R.id.f5z);
        actionButton = (Button) view.findViewById(com.zaltatro.android.remix.R.id.f5k);
        scrollLayout = (ScrollScaleRelativeLayout) view.findViewById(com.zaltatro.android.remix.R.id.che);
        scrollLayout.setSplitTargets(videoLayout);
        scrollLayout.setSplitListener(this);
        controlView = new MvControlViewImpl(this, rootView);
        followHelper = new MvActionHandler(controlView);
        // The EGL version must be set before setRenderer, and the renderer can be set only once
        // per view.
        glView = (GLSurfaceView) videoLayout.findViewById(com.zaltatro.android.remix.R.id.ds4);
        ((View) glView.getParent().getParent()).setBackgroundColor(-16777216);
        surfaceCallback = new SurfaceCallback(this);
        glRenderer = new GLRenderer(this);
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(glRenderer);
        glView.setZOrderMediaOverlay(true);
        // The soft-decode player uses one surface mode and every other player type uses the other.
        if (PlayerTypeManager.getInstance().getPlayerType() == PlayerTypeManager.PlayerType.SoftDeCodePlayer) {
            switchSurfaceView(true);
        } else {
            switchSurfaceView(false);
        }
        loadingView3 = videoLayout.findViewById(com.zaltatro.android.remix.R.id.c75);
        mTitleText = (TextView) videoLayout.findViewById(com.zaltatro.android.remix.R.id.c73);
        bottomBar = videoLayout.findViewById(com.zaltatro.android.remix.R.id.f5i);
        errorText = (TextView) videoLayout.findViewById(com.zaltatro.android.remix.R.id.f5j);
        titleLayout = (LinearLayout) videoLayout.findViewById(com.zaltatro.android.remix.R.id.cfo);
        fullScreenLayout = (LinearLayout) videoLayout.findViewById(com.zaltatro.android.remix.R.id.cfh);
        videoTitleText = (TextView) videoLayout.findViewById(com.zaltatro.android.remix.R.id.cfk);
        backButton = (ImageView) videoLayout.findViewById(com.zaltatro.android.remix.R.id.cfp);
        moreIcon = (ImageView) videoLayout.findViewById(com.zaltatro.android.remix.R.id.cfl);
        overlayView = videoLayout.findViewById(com.zaltatro.android.remix.R.id.cfm);
        playButton = (ImageButton) videoLayout.findViewById(com.zaltatro.android.remix.R.id.bfl);
        mNetworkMonitor = new ActivityNetworkMonitor(activity);
        // One listener instance serves both the GL view and its container.
        WeakTouchListener touchListener = new WeakTouchListener(this);
        glView.setOnTouchListener(touchListener);
        videoLayout.setOnTouchListener(touchListener);
        seekBarListener = new SeekBarListener(this);
        WeakClickListener clickListener = new WeakClickListener(this);
        backButton.setOnClickListener(clickListener);
        videoLayout.findViewById(com.zaltatro.android.remix.R.id.cfj).setOnClickListener(clickListener);
        moreIcon.setOnClickListener(clickListener);
        videoLayout.findViewById(com.zaltatro.android.remix.R.id.cfi).setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        ((InterceptVideoSlideFrameLayout) videoLayout).setDelegateFragment(this);
        timeBuilder = new StringBuilder();
        // The formatter appends into timeBuilder, so the builder must be cleared before each
        // reuse.
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());
    }

    @Override
    public void onSplitHeightChanged(int amount) {
        // Returning when the height is zero keeps the width calculation below from dividing by
        // zero; the view keeps its old size until the video size is known.
        if (videoHeight == 0) {
            return;
        }

        FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) glView.getLayoutParams();
        layout.height = amount;
        // The width keeps the video's aspect ratio at the new split height. For example, a
        // 1280x720 video split to 360 px high gets a width of 360 * 1280 / 720 = 640 px.
        layout.width = amount * videoWidth / videoHeight;
        glView.setLayoutParams(layout);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        tintSeekBars();
    }

    private void loadMv(MV mv) {
        controlView.bindMv(mv);
    }

    /**
     * Progress 1 marks followed and 2 marks unfollowed, but only when the event's timestamp equals
     * the related user id; 0 and other values are ignored.
     */
    public void onEventMainThread(ProgressRecord event) {
        switch (event.getProgress()) {
            case 0: {
                break;
            }
            case 1: {
                if (event.getTimestamp() == getRelatedPlayId()) {
                    controlView.setFollowed(true);
                }
                break;
            }
            case 2: {
                if (event.getTimestamp() == getRelatedPlayId()) {
                    controlView.setFollowed(false);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    public void onEventMainThread(FanxingEvent event) {
        if (event.unregister) {
            unregisterPlayStateListener();
        }
    }

    /**
     * Every player event re-applies the shared static holder, so the engine renders to this page's
     * surface again.
     */
    public void onEventMainThread(PlayerEvent event) {
        PlayerEngine.setSurfaceHolder(surfaceHolder);
        DebugLog.debug("mrk-surface",
                "onEventMainThread setSurfaceForMvPlayPage" + event);
    }

    public void onEventMainThread(SingerBillsRequest event) {
        if (event.singerId != getSingleRelatedId()) {
            return;
        }
        controlView.setFollowed(event.followed);
    }

    public void onEventMainThread(EntityHolder event) {
        if (event == null || event.entity == null || commentView == null) {
            return;
        }

        commentView.refresh();
    }

    public void onEventMainThread(DenpantChangeEvent event) {
        if (event == null || commentView == null) {
            return;
        }

        commentView.refresh();
    }

    /**
     * Integer.MIN_VALUE is the "no single singer" sentinel. It is returned unless there is exactly
     * one singer, so follow events are ignored for multi-singer MVs.
     */
    protected int getSingleRelatedId() {
        if (favoriteCounter != null && favoriteCounter.singers != null && favoriteCounter.singers.size() == 1) {
            return favoriteCounter.singers.get(0).getId();
        }
        return Integer.MIN_VALUE;
    }

    /**
     * The user id is returned only for user or follow sources; otherwise the int sentinel
     * Integer.MIN_VALUE is widened to long.
     */
    protected long getRelatedPlayId() {
        if (favoriteCounter != null && (favoriteCounter.fromUser || favoriteCounter.fromFollow)) {
            return favoriteCounter.userId;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * When not in fullscreen and full is false, nothing happens.
     */
    public void setFullScreenFromUser(boolean full) {
        if (fullScreen) {
            switchFullScreenMode(false);
        } else if (full) {
            fullScreen = true;
            switchFullScreenMode(false);
        }
    }

    /**
     * Failures while restoring the window are logged, not thrown.
     */
    protected void exitFullScreenWindow() {
        try {
            Window localWindow = activity.getWindow();
            localWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            DebugLog.error(e);
        }
    }

    /**
     * Restores the portrait, non-fullscreen window. A non-embedded page with comments is throttled
     * by canChangeOrientation and returns before touching the window when refused. Other pages
     * always proceed.
     */
    private synchronized void cancelCommentLoad() {
        if (fanxingController != null) {
            fanxingController.onExitFullScreen();
        }
        if (!embedded) {
            if (hasComments) {
                if (!canChangeOrientation()) {
                    return;
                }
                markOrientationChanging();
            }
        }

        if (DebugLog.enabled) {
            DebugLog.debug("ChildMVPlaybackFragment", "switchDefaultScreenMode");
        }
        // Failures in the window and layout steps are swallowed, so the comment handling below
        // still runs even if the orientation switch threw part way.
        try {
            activity.getWindow()
                    .clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setDefaultViewParams(true);

            updateSystemUi();

            kpiTracker.setPlayProgress(getPlayProgress());
            doNothing();
        } catch (Exception e) {
        }

        // Comments are only marked shown again when the comment tab (1) is current; the space is
        // refreshed only if the view is already on screen.
        if (currentTab == 1 && commentView != null && commentPresenter2 != null) {
            if (commentView.isShown()) {
                refreshCommentSpace();
            }
            commentPresenter2.setCommentsShown(true);
        }
    }

    private void markOrientationChanging() {
        isOnChangeOrientation = true;
        adStartTime = System.currentTimeMillis();
    }

    /**
     * Orientation changes are throttled to one per 1200 ms. With no pending mark it allows the
     * change at once. Otherwise, if marked at t=10000, a call at 10800 (800 ms) is refused, and a
     * call at 11200 is allowed and clears the mark.
     */
    protected boolean canChangeOrientation() {
        if (adStartTime == 0 && !isOnChangeOrientation) {
            return true;
        }

        long timeInterval = System.currentTimeMillis() - adStartTime;
        if (timeInterval >= 1200) {
            adStartTime = 0;
            isOnChangeOrientation = false;
            return true;
        } else if (DebugLog.enabled) {
            DebugLog.debug("ChildMVPlaybackFragment",
                    "canChangeOrientation:timeInterval=" + timeInterval + "|isOnChangeOrientation="
                            + isOnChangeOrientation);
        }

        return false;
    }

    /**
     * Enters fullscreen. Landscape is requested only when onlyHideList is set or hasNewMark is
     * false. With comments it uses sensor landscape, so either landscape side is allowed; without
     * comments it uses fixed landscape.
     */
    protected synchronized void switchFullScreenMode(boolean onlyHideList) {
        isFirstLoad = true;
        commentsVisible = onlyHideList;

        if (fanxingController != null) {
            fanxingController.onEnterFullScreen();
        }

        if (DebugLog.enabled) {
            DebugLog.debug("ChildMVPlaybackFragment", "switchFullScreenMode");
        }

        try {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (onlyHideList || !hasNewMark) {
                if (hasComments) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }

            kpiTracker.setPlayProgress(getPlayProgress());
            setFullScreenViewParams();

            updateSystemUi();

            dismissDialogs(mvSelectDialog);
            hideListView();
            controlView.dismissSingerDialog();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Comments are reset and reloaded but marked hidden, so the fullscreen view starts from a
        // fresh list without showing it.
        if (commentView != null && commentPresenter2 != null) {
            commentPresenter2.reset();
            commentPresenter2.loadComments();
            commentPresenter2.setCommentsShown(false);
        }
    }

    private void setDefaultViewParams(boolean adjust) {

        // fullScreen is cleared first because setControlPadding and updatePlayPauseButtons below
        // read it.
        fullScreen = false;
        if (layoutReady) {
            skipButton.setVisibility(View.GONE);
            collectButton.setVisibility(View.GONE);
            artistText.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            songNameMarquee.setVisibility(View.INVISIBLE);
            playerPanel.setVisibility(View.GONE);
            setControlPadding(fullScreen);
            updatePlayPauseButtons(fullScreen);

            if (autoPlay || hasRelatedPlayList) {
                rankView.setVisibility(View.VISIBLE);
            } else {
                rankView.setVisibility(View.GONE);
            }

            setDrawableSafely(lyricButton, com.zaltatro.android.remix.R.drawable.cg8);
            int padding = (int) getResources().getDimension(com.zaltatro.common.R.dimen.mv_pause_btn_margin_left_or_right_default_screen);
            optionButton.setPadding(padding, 0, padding, 0);
            switchViewMode(1);
            if (volumePopup != null && volumePopup.isShowing()) {
                volumePopup.dismiss();
            }
            dismissDialogs(mvSelectDialog);
            hideListView();
            controlView.dismissSingerDialog();
        }

        // Only callers passing true re-run the video layout; the notch margins below are reset
        // either way.
        if (adjust) {
            layoutVideoForOrientation();
        }

        if (layoutReady) {
            releaseDetails();
            playButton.setVisibility(View.GONE);
            moreIcon.setVisibility(View.GONE);
            overlayView.setVisibility(View.GONE);
        }

        adjustPlayerMargins(false);
        if (DebugLog.enabled) {
            DebugLog.debug("ChildMVPlaybackFragment", "setDefaultViewParams");
        }
    }

    private void setFullScreenViewParams() {
        // Set before the view updates below, which read fullScreen to pick the fullscreen
        // variants.
        fullScreen = true;
        TraceReporter.report(EasyTraceEvent.MV_ENTER_FULL_SCREEN);
        if (layoutReady) {
            skipButton.setVisibility(View.GONE);
            artistText.setVisibility(View.VISIBLE);
            collectButton.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            songNameMarquee.setVisibility(View.VISIBLE);
            setControlPadding(fullScreen);
            updatePlayPauseButtons(fullScreen);
            if (!embedded) {
                setDrawableSafely(lyricButton, com.zaltatro.android.remix.R.drawable.cg7);
            }

            if (hasRelatedPlayList) {
                rankView.setVisibility(View.GONE);
            }

            int padding = (int) getResources()
                    .getDimension(com.zaltatro.common.R.dimen.mv_pause_btn_margin_left_or_right_full_screen);
            optionButton.setPadding(padding, 0, padding, 0);
            switchViewMode(0);
        }
        layoutVideoForOrientation();
        // The related MV is loaded only when the first seek bar's secondary progress equals 1000,
        // an index is set (>= 0) and the alternate list is not empty.
        if (seekBars[0] != null) {
            int secondaryProgress = seekBars[0].getSecondaryProgress();
            if (fullScreen && secondaryProgress == 1000 && currentIndex >= 0
                    && CollectionUtils.isNotEmpty((Collection) alternateList)) {
                if (DebugLog.enabled) {
                    DebugLog.debug("tlv", "全屏--mRelatedPlayIndex = " + currentIndex);
                }
                followHelper.loadRelatedMv();
            }
        }

        if (layoutReady) {
            releaseDetails();
            if (autoSkipAd) {
                playButton.setVisibility(View.VISIBLE);
            }
            moreIcon.setVisibility(View.VISIBLE);
            overlayView.setVisibility(View.VISIBLE);
        }
        adjustPlayerMargins(true);
    }

    /**
     * Only applies on notched displays, once the layout is ready and both views exist. needMargin
     * true gives 30 dp on each side; false resets the margins to 0.
     */
    public void adjustPlayerMargins(boolean needMargin) {
        if (layoutReady && rankRightLayout != null && songBuyBtn != null
                && DisplayUtil.hasNotch(KGApplication.getContext())) {
            int[] notchSize = DisplayUtil.getNotchSize(KGApplication.getContext());
            int size = notchSize[0];
            DebugLog.print("huawei nova4 size = " + size + "----" + size);

            // only narrow notches get the extra side margins
            if (size > 0 && size < 200) {
                LinearLayout.LayoutParams rankRightParams = (LinearLayout.LayoutParams) rankRightLayout.getLayoutParams();

                rankRightParams.leftMargin = needMargin ? DisplayUtil.dip2px(KGApplication.getContext(), 30.0F) : 0;
                rankRightParams.rightMargin = rankRightParams.leftMargin;
                rankRightLayout.setLayoutParams(rankRightParams);

                FrameLayout.LayoutParams buyBtnParams = (FrameLayout.LayoutParams) songBuyBtn.getLayoutParams();

                buyBtnParams.leftMargin = needMargin ? DisplayUtil.dip2px(KGApplication.getContext(), 30.0F) : 0;
                // This copies the rank layout's left margin, which was set just above to the same
                // value as the buy button's left margin.
                buyBtnParams.rightMargin = rankRightParams.leftMargin;
                songBuyBtn.setLayoutParams(buyBtnParams);
            }
        }
    }

    /**
     * The loading view gets a 7 dp bottom padding in default mode only; fullscreen uses none.
     */
    private void setControlPadding(boolean needWaistHeight) {
        if (loadingView == null) {
            return;
        }

        loadingView.setPadding(0, 0, 0, needWaistHeight ? 0 : DisplayUtils.dp2px(7.0F));
    }

    /**
     * play true shows the first panel and hides the second with INVISIBLE, which keeps its layout
     * space. seekBars[1] is not null-checked here, so it must exist whenever both panels do.
     */
    private void updatePlayPauseButtons(boolean play) {

        if (panels[0] == null || panels[1] == null) {
            return;
        }
        if (!layoutReady) {
            return;
        }

        if (play) {
            panels[0].setVisibility(View.VISIBLE);
            panels[1].setVisibility(View.INVISIBLE);
            seekBars[1].setVisibility(View.INVISIBLE);
        } else {
            panels[0].setVisibility(View.GONE);
            panels[1].setVisibility(View.VISIBLE);
            seekBars[1].setVisibility(View.VISIBLE);
        }
    }

    /**
     * mode must be 0 (fullscreen) or 1 (default). It indexes the panel arrays directly, and the
     * other slot of each pair is hidden.
     */
    private void switchViewMode(int mode) {
        int index;
        if (mode == 1) {
            index = 0;
        } else {
            index = 1;
        }
        playPanels[mode].setVisibility(View.VISIBLE);
        playPanels[index].setVisibility(View.GONE);

        actionText.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        moreButton.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);

        rightPanels[mode].setVisibility(View.VISIBLE);
        rightPanels[index].setVisibility(View.GONE);
    }

    private void setSurfaceFixedSize(int width, int height) {
        glView.getHolder().setFixedSize(width, height);
    }
}
