package com.zaltatro.android.mv;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.zaltatro.android.app.player.toppop.FanxingQueryV3Result;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.widget.MvSelectDialog;
import com.zaltatro.android.mv.comment.CommentContract;
import com.zaltatro.android.mv.comment.CommentInputHelper;
import com.zaltatro.android.mv.list.MvCollectEvent;
import com.zaltatro.android.mv.list.MvListLoader;
import com.zaltatro.android.mv.comment.MVCommentView;
import com.zaltatro.android.mv.comment.entity.MVComment;
import com.zaltatro.android.mv.widget.ScrollScaleRelativeLayout;
import com.zaltatro.android.voicehelper.DriveModeFragment;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.CommonDialog;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

@com.zaltatro.common.base.page.PageId(id = 871081135)
@com.zaltatro.common.base.uiframe.UiFrameLevel(level = 5)
public class ChildMVPlaybackFragment extends ChildMVLazyInitFragment implements MvListLoader.Callback, com.zaltatro.android.mv.control.PlayControlContract.ControlView, CommentContract.CommentView, com.zaltatro.android.mv.fanxing.FanxingCallbacks.QueryCallback, ScrollScaleRelativeLayout.OnScaleListener, DriveModeFragment, ViewPager.PageChangeListener, SwipeViewPage.PageScrollListener, KtvScrollableLayout.OnScrollListener, ScrollableHelper.ScrollableContainer {
    private static boolean mvLoaded;
    public int playState;
    protected boolean fullScreen;
    SharedPreferences listPrefs;
    private MvSelectDialog mvSelectDialog;
    private View loadingView3;
    private SwipeTabView swipeTabView;
    private SwipeViewPage swipeViewPage;
    private FrameLayout containerLayout;
    private View commentPageView;
    private View relatedPageView;
    private boolean isDestroyed3;
    private Formatter timeFormatter;
    private StringBuilder timeBuilder;
    private MvVolumePopup volumePopup;
    AbsFrameworkActivity activity;
    private com.zaltatro.android.mv.fanxing.FanxingItemHolder fanxingCard;
    private View commentEmptyView;
    private View commentLoadingView;
    private View commentErrorView;
    private View commentFooter;
    private CommentContract.Presenter commentPresenter;
    private CommentInputHelper commentPresenter2;
    private MVCommentView commentView;
    private ViewGroup commentContainer;
    private long lastPauseTime;
    private com.zaltatro.android.mv.ad.MvAdProtocol.AdCountdownInfo adCountdownInfo;
    protected KGTransImageButton transButton;
    private final String mMvHash;
    private final int msgBufferRefresh;
    private final int msgHideControls;
    private final int msgShowControls;
    private final int msgUpdateProgress;
    private final int msgRetry;
    private final int initialPosition;
    private final int enterRequestCode;
    protected MV currentMV;
    protected boolean isEnded;
    protected int savedPosition;
    protected boolean autoSkipAd;
    private int currentIndex;
    private int currentTab;
    private boolean hasStart;
    private boolean isOpenFileFailed;
    private ListView leftListView;
    private ListView commentListView2;
    private boolean autoPlayPending3;
    private boolean isReplayFromCache;
    private boolean hasRelatedPlayList;
    private ArrayList<MV> playlist;
    private com.zaltatro.android.denpant.manager.PendantLifeCycleMgr denpantController;
    private int[] screenSize;
    private boolean isPaused;
    private boolean isDestroyed2;
    private boolean isBufferingEndHandled;
    private SparseArray<Drawable> drawableCache;
    private final PopupWindow.OnDismissListener dismissListener2;
    protected final Handler uiHandler;

    /**
     * The listeners below hold the fragment weakly so a dialog or view outliving it does not keep
     * it alive; each checks isDestroyed before acting.
     */
    private static class CommentLoadMoreListener implements MVCommentView.OnCommentLoadMoreListener {

        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        CommentLoadMoreListener(ChildMVPlaybackFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onLoadMore() {
            ChildMVPlaybackFragment fragment = this.fragmentRef.get();
            if (fragment != null && !fragment.isDestroyed) {
                // The refresh trace fires only when exactly 20 comments are shown; loading more
                // happens regardless.
                if (fragment.commentView.getShowCount() == 20) {
                    com.zaltatro.common.statistics.trace.TraceReporter.report(new com.zaltatro.framework.statistics.easytrace.task.TraceTask(fragment.getContext(), com.zaltatro.framework.statistics.easytrace.TraceEvents.MV_COMMENT_REFRESH, "评论刷新"));
                }
                fragment.commentPresenter.loadMore();
            }
        }
    }

    private static class OnDialogKeyListener implements DialogInterface.OnKeyListener {

        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        OnDialogKeyListener(ChildMVPlaybackFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
            ChildMVPlaybackFragment fragment = this.fragmentRef.get();
            // Handles only KEYCODE_BACK (4) on ACTION_DOWN (0); everything else falls through to
            // the dialog's default handling.
            if (fragment == null || fragment.isDestroyed || keyCode != 4 || keyEvent.getAction() != 0) {
                return false;
            }
            // Remove-then-send keeps at most one message 45 queued even if back is pressed
            // repeatedly.
            fragment.uiHandler.removeMessages(45);
            fragment.uiHandler.sendEmptyMessage(45);
            dialog.dismiss();
            if (DebugLog.isDebug) {
                DebugLog.d("kelan-mv", "OnDialogKeyListener - onKey");
            }
            return true;
        }
    }

    private static class OfflineDialogListener implements CommonDialog.DialogClickListener {

        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        OfflineDialogListener(ChildMVPlaybackFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onCancelClick() {
        }

        @Override
        public void onOKClick() {
        }

        @Override
        public void onOptionClick(int option) {
            ChildMVPlaybackFragment fragment = this.fragmentRef.get();
            if (fragment != null && !fragment.isDestroyed) {
                // For a forced dialog only option 1 closes it; otherwise any option does.
                if (!fragment.offlineDialog.isForceOption() || option == 1) {
                    fragment.dismissedByUser = true;
                    fragment.offlineDialog.closeDialog();
                    if (fragment.isFailed) {
                        // After a failure the retry instruction is rescheduled 1 s out, replacing
                        // any pending one; otherwise the paused download job resumes.
                        fragment.instructionHandler.removeInstructions(5);
                        fragment.instructionHandler.sendEmptyInstructionDelayed(5, 1000L);
                    } else {
                        fragment.resumeDownloadJob();
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.d("kelan-mv", "DialogOfflineButtonListener - onOptionClick - isFailed : " + fragment.isFailed);
                    }
                }
            }
        }
    }

    private int updateProgress(int position) {
        // Returns 0 without touching views once the fragment is torn down.
        if (this.isDestroyed3) {
            return 0;
        }
        // -1 means "read the position from the player"; any other value is used as given and
        // returned unchanged.
        if (position == -1) {
            position = getPlayProgress();
        }
        int playProgress = positionToProgress(position);
        int bufferProgress = getBufferProgress();
        int duration = getDuration();
        // Announce the next MV during the last 15 seconds, or after playback ended outside full screen
        if ((duration > 0 && (duration - position) / 1000 < 15 || this.isEnded && !this.fullScreen) && !this.autoSkipAd
                && this.playlist.size() > 0 && this.currentIndex < this.playlist.size() - 1) {
            showNextTip(this.currentIndex + 1);
        } else {
            hideNextTip();
        }
        // The loading view is hidden as soon as any progress is reported.
        if (playProgress > 0) {
            View view = this.loadingView3;
            if (view != null && view.getVisibility() == 0) {
                this.loadingView3.setVisibility(8);
            }
        }
        // mvLoaded is static, so while it is true no instance refreshes its seek bars or time
        // texts here.
        if (!mvLoaded) {
            if (this.seekBars[1] != null) {
                this.seekBars[1].setProgress(playProgress);
                this.seekBars[1].setSecondaryProgress(bufferProgress);
            }
            if (this.seekBars[0] != null) {
                this.seekBars[0].setProgress(playProgress);
                this.seekBars[0].setSecondaryProgress(bufferProgress);
            }
            // timeTexts receive the total duration and durationTexts the elapsed position; both
            // copies (index 0 and 1) are kept in step.
            if (this.timeTexts[1] != null && this.timeTexts[0] != null) {
                this.timeTexts[1].setText(formatTime(duration));
                this.timeTexts[0].setText(formatTime(duration));
            }
            if (this.durationTexts[1] != null && this.durationTexts[0] != null) {
                this.durationTexts[1].setText(formatTime(position));
                this.durationTexts[0].setText(formatTime(position));
            }
            // While an ad plays, the song name slot shows the countdown and both seek bars are
            // forced back to 0 so ad progress is not shown as MV progress.
            if (this.autoSkipAd && this.songNameView != null) {
                if (position == 0) {
                    com.zaltatro.android.mv.ad.MvAdProtocol.AdCountdownInfo countdownInfo = this.adCountdownInfo;
                    if (countdownInfo == null || countdownInfo.adData == null) {
                        this.songNameView.setText(" ");
                    } else {
                        this.songNameView.setText(String.valueOf(this.adCountdownInfo.countdown));
                    }
                } else {
                    this.songNameView.setText(getRemainingTime(position));
                }
                if (this.seekBars[1] != null) {
                    this.seekBars[1].setProgress(0);
                    this.seekBars[1].setSecondaryProgress(0);
                }
                if (this.seekBars[0] != null) {
                    this.seekBars[0].setProgress(0);
                    this.seekBars[0].setSecondaryProgress(0);
                }
            }
        }
        return position;
    }

    private void hideNextTip() {
        TextView textView = this.volumeText;
        if (textView != null) {
            textView.setVisibility(8);
        }
    }

    @SuppressLint({"SetTextI18n"})
    private void showNextTip(int index) {
        String genre = this.playlist.get(index).getGenre();
        TextView textView = this.volumeText;
        if (textView != null) {
            textView.setMaxWidth((this.fullScreen ? this.screenSize[1] : this.screenSize[0]) / 2);
            this.volumeText.setVisibility(0);
            this.volumeText.setText("接下来播放：" + genre);
        }
    }

    public int getDuration() {
        return com.zaltatro.common.player.manager.MvPlayer.getDuration();
    }

    public int getBufferProgress() {
        // Same 0..1000 scale as positionToProgress: 45 % buffered gives 450, and while playing or
        // loading the bar is shown full.
        return (this.isPlaying || this.isLoading) ? 1000 : com.zaltatro.common.player.manager.MvPlayer.getBufferPercent() * 10;
    }

    /**
     * Maps a position to the 0..1000 seek bar scale in long arithmetic, since position * 1000
     * overflows int past about 2147483 ms. Example: 90000 of 180000 ms gives 500. A zero or
     * negative duration gives 0.
     */
    private int positionToProgress(int position) {
        int duration = getDuration();
        return duration > 0 ? (int) ((((long) position) * 1000) / ((long) duration)) : 0;
    }

    private void pauseMV() {
        // The buffering APM record is closed before the player pauses; isBufferingEndHandled then
        // stops it being closed again.
        logPlayback("40017 pauseMV endBufferSendApm");
        endBufferTimeApm(false, "400001");
        this.lastPauseTime = System.currentTimeMillis();
        com.zaltatro.common.player.manager.MvPlayer.pause();
        this.isBufferingEndHandled = true;
        resetMvView();
        this.uiHandler.removeMessages(49);
    }

    private void retryPlayMV() {
        if (DebugLog.isDebug) {
            DebugLog.d("tag", "重试！");
        }
        if (DebugLog.isDebug) {
            DebugLog.d("yumo", "retryPlayMV");
        }
        this.isOpenFileFailed = true;
        // A failed open during ad skipping leaves ad mode and goes back to the current MV.
        if (this.autoSkipAd) {
            this.currentMV = getCurrentMV();
            this.autoSkipAd = false;
        }
        scheduleAutoHide();
        this.playState = 0;
        applyPlayState(this.playState);
    }

    private void replayMV() {
        if (DebugLog.isDebug) {
            DebugLog.d("ChildMVPlaybackFragment", "重播！");
        }
        if (DebugLog.isDebug) {
            DebugLog.d("yumo", "replayMV");
        }
        // The saved position survives only when playback had ended and the user moved it away from
        // 0; otherwise replay starts from the beginning.
        if (!this.isEnded || this.savedPosition == 0) {
            this.savedPosition = 0;
        } else if (DebugLog.isDebug) {
            DebugLog.log("播完以后拖动进度条，点按钮播放");
        }
        this.isEnded = false;
        this.autoSkipAd = false;
        // Removing first keeps a single pending message 1, due 5 s from the last replay.
        this.uiHandler.removeMessages(1);
        this.uiHandler.sendMessageDelayed(this.uiHandler.obtainMessage(1), 5000L);
        if (this.hasRelatedPlayList) {
            onFragmentResume2();
        }
        if (!this.isReplayFromCache) {
            this.autoPlayPending3 = true;
        }
        applyPlayState(this.playState);
    }

    private void resumePlayback() {
        if (DebugLog.isDebug) {
            DebugLog.d("ChildMVPlaybackFragment", "继续播放！");
        }
        // Listener registration and the play bar touch views, so they run on the UI thread
        // whatever thread calls this.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChildMVPlaybackFragment.this.registerPlayStateListener();
                ChildMVPlaybackFragment.this.showPlayBar();
            }
        });
        // A paused player is resumed in place, with prepareResume only on API 21 and above;
        // otherwise the current MV is loaded and started again.
        if (com.zaltatro.common.player.manager.MvPlayer.isPaused()) {
            if (Build.VERSION.SDK_INT >= 21) {
                com.zaltatro.common.player.manager.MvPlayer.prepareResume();
            }
            com.zaltatro.common.player.manager.MvPlayer.resume();
        } else {
            setAndPlayMV(getCurrentMV(), true);
        }
        onProgressUpdate(2000);
    }

    /**
     * Drawables are cached per resource id for this fragment's lifetime, so repeated icon swaps
     * reuse one instance.
     */
    private Drawable getCachedDrawable(int resId) {
        Drawable drawable = this.drawableCache.get(resId);
        if (drawable != null) {
            return drawable;
        }
        Drawable loaded = getResources().getDrawable(resId);
        this.drawableCache.put(resId, loaded);
        return loaded;
    }

    /**
     * Updates both play/pause icons: state 0 gets one drawable, every other state the other.
     */
    protected void setPlayPauseIcon(int state) {
        for (int index = 0; index < 2; index++) {
            if (state == 0) {
                this.iconViews[index].setImageResource(com.zaltatro.android.remix.R.drawable.du1);
            } else {
                this.iconViews[index].setImageResource(com.zaltatro.android.remix.R.drawable.dtx);
            }
        }
    }

    /**
     * isDestroyed2 makes this run once; later calls do nothing until something clears the flag.
     */
    protected void pausePlayback() {
        if (!this.isDestroyed2) {
            this.isPaused = false;
            this.isDestroyed2 = true;
            // Position is captured before pausing so it can be restored on resume.
            this.savedPosition = getPlayProgress();
            this.uiHandler.removeMessages(49);
            this.playState = 3;
            if (com.zaltatro.common.player.manager.MvPlayer.isPlaying()) {
                pauseMV();
            } else if (!com.zaltatro.common.player.manager.MvPlayer.isPaused()) {
                this.savedPosition = 0;
                if (DebugLog.isDebug) {
                    DebugLog.d("yumo", "pause savePosition is " + this.savedPosition);
                }
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        com.zaltatro.common.player.manager.MvPlayer.stop();
                    }
                });
                this.playState = 1;
                if (this.loadingView3.getVisibility() == 0) {
                    resetMvView();
                }
            }
            releaseWakeLock();
            MvVolumePopup popup = this.volumePopup;
            if (popup != null) {
                popup.dismiss();
            }
            dismissDialogs(this.mvSelectDialog);
            hideListView();
        }
    }

    @Override
    public void initCommentPanel() {
        View pageView = this.commentPageView;
        // Without the comment page inflated, the comment views stay null, so callers guard with
        // hasCommentView before the methods below, which dereference them directly.
        if (pageView == null) {
            return;
        }
        this.commentView = (MVCommentView) pageView.findViewById(com.zaltatro.android.remix.R.id.cfy);
        this.commentListView2 = this.commentView.getCommentListView();
        CommentItemClickListener itemClickListener = new CommentItemClickListener(this);
        CommentLoadMoreListener loadMoreListener = new CommentLoadMoreListener(this);
        this.commentView.setOnCommentItemClickListener(itemClickListener);
        this.commentView.setOnCommentLoadMoreListener(loadMoreListener);
        // 18 is SOFT_INPUT_STATE_ALWAYS_HIDDEN combined with SOFT_INPUT_ADJUST_RESIZE.
        this.activity.getWindow().setSoftInputMode(18);
        this.commentView.setPendantLifeCycleMgr(this.denpantController);
        this.commentFooter = this.commentPageView.findViewById(com.zaltatro.android.remix.R.id.f4n);
        this.commentEmptyView = this.commentPageView.findViewById(com.zaltatro.android.remix.R.id.f4o);
        this.commentLoadingView = this.commentPageView.findViewById(com.zaltatro.android.remix.R.id.f4p);
        this.commentErrorView = this.commentPageView.findViewById(com.zaltatro.android.remix.R.id.f4q);
        this.commentErrorView.findViewById(com.zaltatro.android.remix.R.id.ml).setOnClickListener(this.clickListener);
        // The presenter starts only after every view it reports to is bound.
        this.commentPresenter.start();
    }

    @Override
    public boolean hasCommentView() {
        return this.commentView != null;
    }

    @Override
    public boolean isCommentVisible() {
        return this.commentView.getVisibility() == 0;
    }

    @Override
    public void reloadComments2() {
        this.commentView.reload();
    }

    @Override
    public void showCommentEmpty() {
        this.commentLoadingView.setVisibility(0);
        this.commentErrorView.setVisibility(8);
        this.commentFooter.setVisibility(0);
        this.commentEmptyView.setVisibility(8);
    }

    @Override
    public void hideCommentLoading() {
        this.commentLoadingView.setVisibility(8);
    }

    @Override
    public void refreshCommentList() {
        MVCommentView view = this.commentView;
        if (view != null) {
            view.notifyDataChanged();
        }
    }

    @Override
    public void showCommentFailure(String message, boolean showErrorPage) {
        if (!TextUtils.isEmpty(message)) {
            showToast(message);
        }
        hideCommentLoading();
        // A full error page replaces the list; otherwise only the load-more footer shows the error
        // and the loaded comments stay.
        if (showErrorPage) {
            this.commentLoadingView.setVisibility(8);
            this.commentErrorView.setVisibility(0);
            this.commentEmptyView.setVisibility(8);
            this.commentFooter.setVisibility(0);
            return;
        }
        MVCommentView view = this.commentView;
        if (view != null) {
            view.showLoadMoreError();
        }
    }

    @Override
    public void setCommentCount(int count) {
        this.commentView.setTotalCount(count);
        updateCommentTab(this.commentView.getTotalCount());
        reportCommentCount();
    }

    @Override
    public void showCommentLoading() {
        this.commentLoadingView.setVisibility(8);
        this.commentErrorView.setVisibility(8);
        this.commentView.clearComments();
        this.commentEmptyView.setVisibility(0);
        this.commentFooter.setVisibility(0);
        // Comment spacing is recomputed only when the comment tab is visible outside full screen.
        if (!this.fullScreen && this.currentTab == 1) {
            refreshCommentSpace();
        }
    }

    @Override
    public void showComments(List<MVComment> comments, List<MVComment> hotComments) {
        this.commentLoadingView.setVisibility(8);
        this.commentErrorView.setVisibility(8);
        this.commentEmptyView.setVisibility(8);
        this.commentFooter.setVisibility(8);
        this.commentView.commentExtra = this.commentPresenter.getCommentExtra();
        this.commentView.setComments(comments, hotComments);
        if (!this.fullScreen && this.currentTab == 1) {
            refreshCommentSpace();
        }
    }

    @Override
    public void showCommentToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            showToast(message);
        }
    }

    @Override
    public void addCommentDelayed(final MVComment comment) {
        new com.zaltatro.framework.common.utils.stacktrace.SafeHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ChildMVPlaybackFragment.this.commentPresenter2.showReply(comment);
            }
        }, 50L);
    }

    @Override
    public void insertComment(MVComment comment) {
        this.commentView.insertComment(comment);
    }

    @Override
    public void onCommentPosted(MVComment comment, boolean success) {
        this.commentFooter.setVisibility(8);
        this.commentView.hideEmptyView();
        this.commentView.addComment(comment);
        updateCommentTab(this.commentView.getTotalCount());
        reportCommentCount();
        CommentInputHelper inputHelper = this.commentPresenter2;
        if (inputHelper != null) {
            inputHelper.onPostFinished(success);
        }
    }

    @Override
    public void updateComment(MVComment comment) {
        this.commentView.updateComment(comment);
        updateCommentTab(this.commentView.getTotalCount());
        reportCommentCount();
    }

    @Override
    public void onCommentReply(MVComment comment, String content) {
        reportComment(comment, content);
    }

    @Override
    public void onMvPaused() {
        pausePlayback();
    }

    @Override
    public void onMvStop() {
        switchControlBar(true);
    }

    @Override
    public void onMvPlayNext() {
        restoreControlBar();
    }

    public void reportCommentCount() {
        MV mv = getCurrentMV();
        if (mv != null && this.commentView != null) {
            com.zaltatro.android.app.fanxing.spv.cache.CommentCountCache.put(mv.getSingerName(), this.commentView.getTotalCount());
            EventBus.getDefault().post(new com.zaltatro.android.mv.event.MvCommentCountEvent(mv.getStatus(), mv.getSingerName(), this.commentView.getTotalCount()));
        }
    }

    private void updateCommentTab(int count) {
        if (this.swipeTabView != null && this.swipeTabView.getTabTitleView(1) != null) {
            // A count of 0 or less shows the bare tab title without a number.
            String title = count > 0 ? "评论(" + com.zaltatro.android.netmusic.bills.util.CountFormatter.format(count) + ")" : "评论";
            this.swipeTabView.getTabTitleView(1).setText(title);
        }
    }

    @Override
    public void onClosed() {
        this.leftListView.removeHeaderView(this.fanxingCard.getRootView());
    }

    @Override
    public void onResult(final FanxingQueryV3Result result, final String starName, com.zaltatro.common.fxdialog.entity.FxEntryInfo.Source source, long roomId) {
        com.zaltatro.android.app.player.domain.fanxing.FanxingStarResult validOneResult = result.getValidOneResult();
        FrameLayout container = this.containerLayout;
        // The card view is added only while the container is empty, so repeated results rebind one
        // card instead of stacking copies.
        if (container != null && container.getChildCount() < 1) {
            this.containerLayout.addView(this.fanxingCard.getRootView());
            com.zaltatro.common.statistics.trace.TraceReporter.report(new com.zaltatro.framework.statistics.easytrace.task.TraceTask(com.zaltatro.framework.statistics.easytrace.TraceEvents.MV_FANXING_CARD_SHOW));
        }
        this.fanxingCard.bind(com.zaltatro.android.mv.fanxing.MvMatchInfoBuilder.buildMatchInfo(getResources(), validOneResult, starName, source, roomId));
        this.fanxingCard.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MV mv = ChildMVPlaybackFragment.this.getCurrentMV();
                if (mv != null) {
                    String entrance = "MV&" + starName;
                    // Entries from "moment_mv_play" get a different entrance prefix; the star name
                    // is appended either way.
                    if ("moment_mv_play".equals(ChildMVPlaybackFragment.this.from)) {
                        entrance = "目击站mv&" + starName;
                    }
                    SpvHelper.openLiveRoom(mv, result, entrance);
                    com.zaltatro.common.statistics.trace.TraceReporter.report(new com.zaltatro.framework.statistics.easytrace.task.TraceTask(com.zaltatro.framework.statistics.easytrace.TraceEvents.MV_FANXING_CARD_CLICK));
                }
            }
        });
    }

    public void updateCollectCounts(int collectCount, int downloadCount) {
        // Before the layout is ready the counts are dropped, and the event below is not posted
        // either.
        if (!this.layoutReady) {
            return;
        }
        // A zero count shows the label text instead of a number.
        this.actionText.setText(collectCount > 0 ? com.zaltatro.android.netmusic.bills.util.CountFormatter.format(collectCount) : "收藏");
        ((TextView) this.rightPanels[1].findViewById(com.zaltatro.android.remix.R.id.f4w))
                .setText(downloadCount > 0 ? com.zaltatro.android.netmusic.bills.util.CountFormatter.format(downloadCount) : "下载");
        if (this.currentMV != null) {
            EventBus.getDefault().post(new MvCollectEvent(this.currentMV.getStatus(), collectCount));
        }
    }

    @Override
    public View getScrollableView() {
        // Tab 0 scrolls the related list, tab 1 the comment list; any other tab has no scrollable
        // view.
        int tab = this.currentTab;
        if (tab == 0) {
            return this.leftListView;
        }
        if (tab != 1) {
            return null;
        }
        return this.commentListView2;
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        this.swipeTabView.onScrolled(position, offset, offsetPixels);
    }

    public void setCurrentTab(int tab, boolean animate) {
        this.currentTab = tab;
        this.swipeTabView.setCurrentItem(tab);
        this.swipeViewPage.setCurrentItem(tab);
        // The comment container is hidden on tab 0 and shown on any other tab.
        this.commentContainer.setVisibility(tab == 0 ? 8 : 0);
        if (tab == 1) {
            refreshCommentSpace();
        }
    }

    @Override
    public boolean isCommentTabSelected() {
        // Any tab after the first counts as the comment tab.
        return this.currentTab > 0;
    }

    /**
     * True when the played percentage has reached or passed the buffered percentage. Example:
     * 30000 of 120000 ms is 25, so true when the buffer is at most 25 %. A zero duration makes the
     * double division NaN or Infinity, which cast to 0 or Integer.MAX_VALUE.
     */
    private boolean isBufferedEnough() {
        return ((int) ((((double) com.zaltatro.common.player.manager.MvPlayer.getCurrentPosition()) / ((double) com.zaltatro.common.player.manager.MvPlayer.getDuration())) * 100.0d)) >= com.zaltatro.common.player.manager.MvPlayer.getBufferPercent();
    }

    /**
     * The variable hours first holds total seconds. Example: 3725000 ms gives 3725 s, then 5 s, 2
     * min, 1 h, printed "1:02:05"; 125000 ms prints "02:05"; anything under 1000 ms prints
     * "00:00".
     */
    private String formatTime(int millis) {
        int minutes;
        int hours = millis / 1000;
        int seconds = 0;
        if (hours != 0) {
            seconds = hours % 60;
            minutes = (hours / 60) % 60;
            hours /= 3600;
        } else {
            minutes = 0;
        }
        // timeBuilder is emptied before each format so that, where timeFormatter writes into it,
        // earlier results do not pile up in the returned text.
        this.timeBuilder.setLength(0);
        if (hours > 0) {
            return this.timeFormatter.format("%d:%02d:%02d", Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds)).toString();
        }
        return this.timeFormatter.format("%02d:%02d", Integer.valueOf(minutes), Integer.valueOf(seconds)).toString();
    }

    private void showMvMenu() {
        // The popup is created lazily on first show or hide and then reused.
        if (this.volumePopup == null) {
            this.volumePopup = new MvVolumePopup(this.activity, this.dismissListener2);
        }
        this.volumePopup.show();
    }

    private void dismissMvMenu() {
        if (this.volumePopup == null) {
            this.volumePopup = new MvVolumePopup(this.activity, this.dismissListener2);
        }
        this.volumePopup.hide();
    }

    /**
     * Long math as in positionToProgress; a zero duration leaves progress at 0 instead of dividing
     * by zero.
     */
    private void updateProgressViews(long duration, long position) {
        long progress = 0;
        if (duration != 0) {
            progress = (1000 * position) / duration;
        }
        if (this.seekBars[1] != null) {
            this.seekBars[1].setProgress((int) progress);
        }
        if (this.seekBars[0] != null) {
            this.seekBars[0].setProgress((int) progress);
        }
        if (this.timeTexts[1] != null && this.timeTexts[0] != null) {
            this.timeTexts[1].setText(formatTime((int) duration));
            this.timeTexts[0].setText(formatTime((int) duration));
        }
        if (this.durationTexts[1] != null && this.durationTexts[0] != null) {
            this.durationTexts[1].setText(formatTime((int) position));
            this.durationTexts[0].setText(formatTime((int) position));
        }
    }

    private void hideLoadingOverlay() {
        // Nothing is touched until the layout is ready, since these views may not exist yet.
        if (this.layoutReady) {
            this.topPanel.setVisibility(8);
            if (this.coverIcon != null) {
                this.coverIcon.clearAnimation();
            }
            if (this.thumbIcon != null) {
                this.thumbIcon.clearAnimation();
            }
        }
    }

    /**
     * Plain holder for one playback: the MV, a position, and start and end times.
     */
    private class PlayRecord {
        public MV mv;
        public int position;
        public long startTime;
        public long endTime;

        PlayRecord(MV mv, int position, long startTime, long endTime) {
            this.mv = mv;
            this.position = position;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }
}
