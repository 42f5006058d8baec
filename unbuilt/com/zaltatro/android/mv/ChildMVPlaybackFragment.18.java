package com.zaltatro.android.mv;

import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.recommend.video.VideoFullPlayMatcher;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.adapter.MvListAdapter;
import com.zaltatro.android.mv.comment.MVCommentView;
import com.zaltatro.android.mv.event.MvFavoriteEvent;
import com.zaltatro.android.mv.social.MvActionPresenter;
import com.zaltatro.android.mv.social.MvLikeHelper;
import com.zaltatro.android.mv.widget.ScrollScaleRelativeLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.skin.HorizontalLayoutManager;
import com.zaltatro.android.util.HandlerUtils;
import com.zaltatro.android.voicehelper.DriveModeFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.CommonDialog;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.player.core.PlayerEngine;
import com.zaltatro.common.player.core.PlayerType;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

@com.zaltatro.common.base.FragmentId(id = 871081135)
@com.zaltatro.common.base.uiframe.FragmentConfig(type = 5)
public class ChildMVPlaybackFragment extends ChildMVLazyInitFragment implements
        com.zaltatro.android.mv.list.MvListLoader.Callback,
        com.zaltatro.android.mv.detail.MvDetailContract.Display,
        com.zaltatro.android.mv.comment.MvCommentContract.Display,
        com.zaltatro.android.mv.fanxing.FanxingEntryContract.Display,
        ScrollScaleRelativeLayout.ScaleListener,
        DriveModeFragment,
        ViewPager.OnPageChangeListener,
        SwipeViewPage.SwipeListener,
        KtvScrollableLayout.OnScrollListener,
        ScrollableHelper.ScrollableContainer {
    /**
     * Static, so the value is shared by every instance of this fragment. Setting it to false arms
     * the pause-and-save step in surfaceDestroyed.
     */
    public static boolean sAutoPlay = true;
    /**
     * Set on surfaceCreated and cleared on surfaceDestroyed, so it is null whenever no surface
     * exists.
     */
    public static SurfaceHolder surfaceHolder;
    public int playState;
    protected boolean fullScreen;
    protected boolean controlsShown;
    MvPreferences mPlayHelper;
    ListView commentListView;
    private FrameLayout containerLayout;
    private boolean isShortVideo;
    private MvMenuPopup volumePopup;
    AbsFrameworkActivity activity;
    private MvLikeHelper likeHelper;
    private MvActionPresenter actionPresenter;
    private final String mMvHash;
    private final int initialPosition;
    protected MV currentMV; // 当前的MV
    protected boolean autoPlayPending;
    protected boolean isPrepared;
    protected int savedPosition;
    protected boolean isBuffering;
    protected boolean autoPlayRequested;
    protected boolean isAudioOnly;
    boolean wasPlaying;
    private int currentIndex;
    private int previousIndex;
    private boolean hasLocalFile;
    private boolean isMenuShown;
    private boolean isPlayListMode;
    private boolean isDownloading;
    private boolean isErrorHandled;
    private ArrayList<MV> alternateList;
    private ArrayList<MV> playlist;
    private boolean isPaused;
    private KGRecyclerView.OnItemClickListener itemClickListener;
    private boolean playerJumpDisabled;
    private final PopupWindow.OnDismissListener volumeDismissListener;
    protected AdapterView.OnItemClickListener listItemClickListener;

    /**
     * Static with a weak reference, so the surface holding this callback does not keep a destroyed
     * fragment alive. Every callback checks get() and isDestroyed before touching the fragment.
     */
    private static class SurfaceCallback implements SurfaceHolder.Callback {
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        SurfaceCallback(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            ChildMVPlaybackFragment.surfaceHolder = holder;
            // The holder is stored before the fragment lookup, so the static field tracks the live
            // surface even after the fragment has been collected. The soft decoder never gets a
            // display attached here.
            if (PlayerEngine.getPlayerType() != PlayerType.Decoder.SoftDeCodePlayer) {
                PlayerEngine.setDisplay(ChildMVPlaybackFragment.surfaceHolder);
            }
            DebugLog.info("BLUE", "MVPlaybackFragment surfaceCreated");
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment != null && !fragment.isDestroyed) {
                fragment.logPlayback("surfaceCreated:" + holder);
                // Resuming needs all three: auto play is allowed, the fragment was paused, and
                // playback is not running in the backend.
                if (ChildMVPlaybackFragment.sAutoPlay && fragment.isPaused && !fragment.isBackendPlay()) {
                    fragment.resumePlaybackIfNeeded();
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (DebugLog.isEnabled()) {
                DebugLog.verbose("BLUE", "MVPlaybackFragment surfaceChanged");
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            DebugLog.info("BLUE", "MVPlaybackFragment surfaceDestroyed");
            ChildMVPlaybackFragment.surfaceHolder = null;
            if (PlayerEngine.getPlayerType() != PlayerType.Decoder.SoftDeCodePlayer) {
                PlayerEngine.setDisplay((SurfaceHolder) null);
            }
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment != null && !fragment.isDestroyed) {
                fragment.logPlayback("surfaceDestroyed");
                // A false sAutoPlay acts as a one-shot flag. The first surface teardown resets it
                // to true, saves the position and pauses, so a later teardown does nothing unless
                // it is cleared again.
                if (!ChildMVPlaybackFragment.sAutoPlay) {
                    ChildMVPlaybackFragment.sAutoPlay = true;
                    // The progress is kept only while neither isErrorHandled nor isPrepared is
                    // set; otherwise the earlier savedPosition stays.
                    if (!fragment.isErrorHandled && !fragment.isPrepared) {
                        fragment.savedPosition = fragment.getPlayProgress();
                    }
                    if (DebugLog.enabled) {
                        DebugLog.log("ChildMVPlaybackFragment", "surfaceDestroyed handle, savePosition:" + fragment.savedPosition);
                    }
                    // Backend playback keeps running without a surface, so only foreground
                    // playback is paused.
                    if (PlayerEngine.isPlaying() && !fragment.isBackendPlay()) {
                        fragment.pauseMV();
                    }
                }
            }
        }
    }

    public static class PlayerControlListener implements View.OnClickListener {
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        PlayerControlListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        public void handleControlClick(View view) {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment != null && !fragment.isDestroyed) {
                int id = view.getId();
                if (id == R.id.f5k || id == R.id.mq) {
                    // While downloading, a missing connection shows the load error before the
                    // general offline check runs.
                    if (fragment.isDownloading && !DisplayUtils.isNetworkConnected(fragment.activity)) {
                        fragment.showLoadError(R.string.c1l);
                        return;
                    }
                    if (!EnvManager.isOnline()) {
                        DisplayUtils.showOfflineToast(fragment.getContext());
                        return;
                    }
                    fragment.initAdRequest();
                    fragment.updatePlayState();
                } else if (id == R.id.d6h) {
                    fragment.startApmPlayMV();
                    fragment.replayMV();
                } else if (id == R.id.cn6) {
                    // This folds 0 and 1 to 0 and any value of 2 or more to 2. For example, 1
                    // becomes 0 and 3 becomes 2.
                    fragment.playState = fragment.playState < 2 ? 0 : 2;
                    fragment.updatePlayState();
                    if (!fragment.isLoading && !fragment.isPlaying) {
                        fragment.autoPlayRequested = true;
                        fragment.isBuffering = true;
                    }
                    fragment.onControlInteraction();
                } else if (id == R.id.f5m) {
                    // isAudioOnly follows whether the engine is playing at the moment of the
                    // click, not the previous flag.
                    if (PlayerEngine.isPlaying()) {
                        fragment.isAudioOnly = true;
                        fragment.playIcon.setImageResource(R.drawable.du5);
                    } else {
                        fragment.isAudioOnly = false;
                        fragment.playIcon.setImageResource(R.drawable.du4);
                    }
                    fragment.playState = fragment.playState < 2 ? 0 : 2;
                    fragment.updatePlayState();
                    if (!fragment.isLoading && !fragment.isPlaying) {
                        fragment.autoPlayRequested = true;
                        fragment.isBuffering = true;
                    }
                    fragment.onControlInteraction();
                } else if (id == R.id.f5n) {
                    StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.NEXT_CLICK));
                    // At the last index, the next button never moves forward in place. In playlist
                    // mode, or with an empty alternateList, it only shows a toast. Otherwise, when
                    // the network is available, it refreshes the list and restarts at 0; without a
                    // network it does nothing. playlist and alternateList must be non-null here.
                    if (fragment.currentIndex == fragment.playlist.size() - 1) {
                        if (fragment.isPlayListMode) {
                            fragment.showToast("\u5df2\u662f\u6700\u540e\u4e00\u9996");
                        } else if (fragment.alternateList.size() <= 0) {
                            fragment.showToast("\u5df2\u662f\u6700\u540e\u4e00\u9996");
                        } else if (DisplayUtils.isNetworkAvailable()) {
                            fragment.refreshRecommendList();
                            fragment.currentIndex = 0;
                            fragment.playMVAt(0, false, false);
                        }
                        fragment.onControlInteraction();
                        return;
                    }
                    // previousIndex and currentIndex change before the bounds check, so they stay
                    // moved even when nothing is played.
                    fragment.previousIndex = fragment.currentIndex;
                    fragment.currentIndex = fragment.currentIndex + 1;
                    if (fragment.currentIndex >= 0 && fragment.currentIndex < fragment.playlist.size()) {
                        fragment.playMVAt(fragment.currentIndex, false, false);
                    } else if (fragment.currentIndex <= 0 || fragment.currentIndex < fragment.playlist.size()) {
                        return;
                    } else {
                        fragment.showToast("\u5df2\u662f\u6700\u540e\u4e00\u9996");
                    }
                    fragment.onControlInteraction();
                } else {
                    if (id == R.id.f5l) {
                        // There is nothing before index 0. The index is decremented first, and it
                        // is then still checked against the upper bound in case the list has
                        // shrunk.
                        if (fragment.currentIndex <= 0) {
                            return;
                        }
                        fragment.previousIndex = fragment.currentIndex;
                        fragment.currentIndex = fragment.currentIndex - 1;
                        if (fragment.currentIndex >= fragment.playlist.size()) {
                            return;
                        }
                        fragment.playMVAt(fragment.currentIndex, false, false);
                        fragment.onControlInteraction();
                    } else if (id == R.id.cnn) {
                        if (DebugLog.enabled) {
                            DebugLog.debug("BLUE", "vol popup clicked");
                        }
                        // The popup is built once and reused, and the same button toggles it open
                        // and closed.
                        if (fragment.volumePopup == null) {
                            fragment.volumePopup = new MvMenuPopup(fragment.activity, fragment.volumeDismissListener);
                        }
                        if (fragment.volumePopup.isShowing()) {
                            if (DebugLog.enabled) {
                                DebugLog.debug("BLUE", "vol pop dismiss");
                            }
                            fragment.volumePopup.dismiss();
                        } else {
                            fragment.showVolumePopup(false);
                        }
                    } else {
                        if (id == R.id.cnh) {
                            // A play request is recorded only when nothing is playing or loading,
                            // so a click during loading does not queue a second start.
                            if (!PlayerEngine.isPlaying() && !fragment.isLoading && !fragment.isPlaying) {
                                fragment.autoPlayRequested = true;
                                fragment.isBuffering = true;
                            }
                            if (fragment.isMVPlaying()) {
                                fragment.mPlayHelper.pause();
                                fragment.mPlayHelper.resume();
                            }
                            // This is read after the helper's pause and resume, so it reflects the
                            // engine state after them.
                            fragment.wasPlaying = PlayerEngine.isPlaying();
                            fragment.updatePlayState();
                            StatisticsReporter.report(new EasyTraceTask(fragment.activity, EasyTraceEvent.MV_PLAY_CLICK));
                            fragment.onControlInteraction();
                        } else if (id == R.id.f5t) {
                            // 8 is View.GONE. The clicked view's tag must hold an AudioQuality, or
                            // the cast throws.
                            fragment.infoLayout.setVisibility(8);
                            fragment.onQualityItemClick((AudioQuality) view.getTag());
                        } else if (id == R.id.cfr) {
                            fragment.onFavoriteClick(view);
                        } else if (id == R.id.l2) {
                            fragment.exitPage();
                        } else if (id == R.id.cni) {
                            fragment.onCommentClick(view);
                        } else if (id == R.id.f5u) {
                            fragment.showQualityMenu(view);
                        } else if (id == R.id.a6x) {
                            // The share URL and a source key of "<mvId>:4" are attached only when
                            // the URL is non-empty. For example, mvId 123 gives "123:4". Otherwise
                            // a bare event is sent.
                            if (fragment.currentMV != null && !TextUtils.isEmpty(fragment.currentMV.getShareUrl())) {
                                StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.MV_ACTION).setSourceUrl(fragment.currentMV.getShareUrl())
                                        .setSourceKey(fragment.currentMV.getMvId() + ":4").setIvar3("下载"));
                            } else {
                                StatisticsReporter.report(new EasyTraceTask(EasyTraceEvent.MV_ACTION).setIvar3("下载"));
                            }
                            if (fragment.commentListView != null) {
                                fragment.commentListView.setVisibility(8);
                            }
                            fragment.onDownloadClick(view);
                        } else {
                            // The ids l_c and f5p share the trace-and-navigate branch below, and
                            // every other id goes through this chain.
                            if (id != R.id.l_c && id != R.id.f5p) {
                                if (id == R.id.n8) {
                                    if (fragment.currentMV != null && !TextUtils.isEmpty(fragment.currentMV.getShareUrl())) {
                                        StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.MV_ACTION).setSourceUrl(fragment.currentMV.getShareUrl())
                                                .setSourceKey(fragment.currentMV.getMvId() + ":4").setIvar4("分享"));
                                    } else {
                                        StatisticsReporter.report(new EasyTraceTask(EasyTraceEvent.MV_ACTION).setIvar4("分享"));
                                    }
                                    fragment.onShareClick(view);
                                } else if (id == R.id.f4t) {
                                    // Repeated taps are throttled to 500 ms, and liking needs a
                                    // logged-in user.
                                    DisplayUtils.throttleClick(view, 500);
                                    if (!fragment.checkLogin(true, "\u8d5e")) {
                                        return;
                                    }
                                    if (fragment.actionPresenter != null && fragment.currentMV != null) {
                                        // The record is saved only when the MV is not yet liked,
                                        // that is, when this tap likes it.
                                        if (!fragment.likeHelper.isLiked()) {
                                            MV mv = fragment.currentMV;
                                            if (mv != null) {
                                                VideoFullPlayMatcher.saveRecord(4, mv.getMvId(), mv.getSingerName(), mv.getSourceName());
                                            }
                                        }
                                        // notifyLiked is sent on every tap, whether the tap likes
                                        // or unlikes.
                                        fragment.actionPresenter.notifyLiked(String.valueOf(fragment.currentMV.getMvId()));
                                    }
                                    if (fragment.likeHelper != null) {
                                        // toggleLike runs before getLikeState, so the posted event
                                        // carries the new state.
                                        fragment.likeHelper.toggleLike();
                                        EventBus.getDefault().post(new MvFavoriteEvent(fragment.currentMV.getMvId(), fragment.likeHelper.getLikeState()));
                                    }
                                } else if (id == R.id.f4z) {
                                    StatisticsReporter.report(new EasyTraceTask(EasyTraceEvent.MV_ACTION).setIvar5("关注"));
                                    long userId = fragment.getRelatedUserId();
                                    int singerId = fragment.getRelatedSingerId();
                                    MV mv = fragment.currentMV;
                                    if (mv != null) {
                                        VideoFullPlayMatcher.saveRecord(7, mv.getMvId(), mv.getSingerName(), mv.getSourceName());
                                    }
                                    // A related user id wins over a singer id. When neither is
                                    // positive, nothing is followed, but the trace and record are
                                    // still saved.
                                    if (userId > 0L) {
                                        fragment.actionPresenter.followUser(userId);
                                    } else if (singerId > 0) {
                                        fragment.actionPresenter.followSinger(singerId);
                                    }
                                    if (DebugLog.enabled) {
                                        DebugLog.log("ChildMVPlaybackFragment", "Follow button clicked, userId:" + userId + " singerId:" + singerId);
                                    }
                                } else if (id == R.id.f5q) {
                                    fragment.showMoreMenu(view);
                                } else if (id == R.id.f5r) {
                                    fragment.openFeedback();
                                } else if (id == R.id.ml) {
                                    if (!DisplayUtils.checkNetwork(fragment.getContext())) {
                                        return;
                                    }
                                    fragment.reloadComments();
                                }
                            } else {
                                if (!DisplayUtils.checkNetwork(fragment.getContext())) {
                                    return;
                                }
                                if (fragment.playerJumpDisabled || fragment.getCurrentMV() == null) {
                                    return;
                                }
                                int mvId = fragment.getCurrentMV().getMvId();
                                // The duration is truncated to whole seconds, and
                                // getBufferProgress is treated as parts per thousand. For example,
                                // a duration of 200000 ms with a progress of 250 gives 200 s and
                                // 0.25 × 200 = 50 s.
                                int durationSec = fragment.getDuration() / 1000;
                                int progressSec = (int) (fragment.getBufferProgress() / 1000.0F * durationSec);
                                EasyTraceEvent defaultEvent = EasyTraceEvent.MV_PROGRESS;
                                // The id f5p reports the alternate event, and l_c reports the
                                // default one.
                                EasyTraceEvent traceEvent = id == R.id.f5p ? EasyTraceEvent.MV_PROGRESS_ALT : defaultEvent;
                                StatisticsReporter.report(new EasyTraceTask(traceEvent).setIvar1(String.valueOf(mvId))
                                        .setIvarr2(durationSec + "\u79d2")
                                        .setIvar3(progressSec + "\u79d2")
                                        .setSvar1("\u65e0"));
                                fragment.navigateToPlayer();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onClick(View view) {
            // Failures in click collection are swallowed, so the control action always runs.
            try {
                DataCollector.getInstance().recordClick(view);
            } catch (Throwable throwable) {
            }
            this.handleControlClick(view);
        }
    }

    /**
     * The adapter, its layout manager and its item listener are set up on the first open only, and
     * the data is replaced on every open. setCurrentId is applied only at creation, and currentMV
     * must be non-null then.
     */
    public static class PlaylistToggleListener implements View.OnClickListener {
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        PlaylistToggleListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        public void handleClick(View view) {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment != null && !fragment.isDestroyed) {
                fragment.setControlsVisible(false);
                fragment.playerPanel.setVisibility(View.VISIBLE);
                // The count text always shows the current playlist size, in either mode.
                fragment.countText.setText((fragment.isPlayListMode ? "播放列表(" : "推荐列表(") + fragment.playlist.size() + ")");
                if (fragment.mvAdapter == null) {
                    fragment.mvAdapter = new MvListAdapter(fragment.getActivity());
                    fragment.mvAdapter.setCurrentId(fragment.currentMV.getMvId());
                    HorizontalLayoutManager layoutManager = new HorizontalLayoutManager(fragment.getActivity());
                    layoutManager.setOrientation(0);
                    fragment.recyclerView.setLayoutManager(layoutManager);
                    fragment.recyclerView.setAdapter(fragment.mvAdapter);
                    fragment.recyclerView.setOnItemClickListener(fragment.itemClickListener);
                }
                fragment.mvAdapter.setData(fragment.playlist);
                fragment.mvAdapter.notifyDataSetChanged();
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.PLAYLIST_TOGGLE));
            }
        }

        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().recordClick(view);
            } catch (Throwable throwable) {
            }
            this.handleClick(view);
        }
    }

    private class PlayRecord {
        public MV mv;
        public int index;
        public long startTime;
        public long endTime;

        PlayRecord(MV mv, int index, long startTime, long endTime) {
            this.mv = mv;
            this.index = index;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    private class DownloadRequest {
        String hash;
        String filename;
        String name;
        AudioQuality quality;
        boolean isCached;
        int retryCount;
    }

    /**
     * Inner class, so it reaches the fragment directly. Instructions are ignored once the fragment
     * is destroyed, and types other than 4 and 5 are ignored.
     */
    private class PlaybackInstructionHandler extends InstructionHandler {

        PlaybackInstructionHandler(String name) {
            super(name);
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            if (ChildMVPlaybackFragment.this.isDestroyed) {
                return;
            }
            switch (instruction.type) {
                case 4:
                    // The waiting flag is cleared before message 42 with argument 2 is posted to
                    // the UI handler.
                    ChildMVPlaybackFragment.this.waitingForResult = false;
                    HandlerUtils.sendMessage(ChildMVPlaybackFragment.this.uiHandler, 42, 2);
                    break;
                case 5:
                    // A payload that is not a String is dropped without any action.
                    if (instruction.payload instanceof String) {
                        ChildMVPlaybackFragment.this.handlePendingAction((String) instruction.payload);
                    }
                    break;
            }
        }
    }

    private static class OfflineDialogListener implements CommonDialog.DialogClickListener {
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        OfflineDialogListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onOKClick() {
        }

        @Override
        public void onCancelClick() {
        }

        @Override
        public void onOptionClick(int option) {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment != null && !fragment.isDestroyed) {
                // Option 1 always proceeds. Any option also proceeds once the dialog is no longer
                // showing.
                if (!fragment.offlineDialog.isShowing() || option == 1) {
                    fragment.dismissedByUser = true;
                    fragment.offlineDialog.dismiss();
                    if (fragment.isFailed) {
                        // Pending instruction 5 entries are removed first, so only one delayed
                        // retry, one second out, is ever queued.
                        fragment.instructionHandler.removeInstructions(5);
                        fragment.instructionHandler.sendEmptyInstructionDelayed(5, 1000L);
                    } else {
                        fragment.resumeDownloadJob();
                    }
                    if (DebugLog.enabled) {
                        DebugLog.debug("devlog-mv", "DialogOfflineButtonListener - onOptionClick - isFailed : " + fragment.isFailed);
                    }
                }
            }
        }
    }

    private static class CommentRefreshListener implements MVCommentView.OnRefreshListener {
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        CommentRefreshListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onRefresh() {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment != null && !fragment.isDestroyed) {
                // The refresh trace is sent only when exactly 20 comments are shown, but the
                // refresh itself always runs.
                if (fragment.commentView.getShowCount() == 20) {
                    StatisticsReporter.report(new EasyTraceTask(fragment.getContext(), EasyTraceEvent.COMMENT_REFRESH, "评论刷新"));
                }
                fragment.commentPresenter.refresh();
            }
        }
    }

}
