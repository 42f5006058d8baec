package com.zaltatro.android.mv;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.CacheClearer;
import com.zaltatro.android.common.widget.MvSelectDialog;
import com.zaltatro.android.ksplugin.QualityHelper;
import com.zaltatro.android.mv.comment.CommentContract;
import com.zaltatro.android.mv.comment.CommentInputPresenter;
import com.zaltatro.android.mv.comment.MVCommentView;
import com.zaltatro.android.mv.comment.entity.MVComment;
import com.zaltatro.android.mv.controller.MvControlView;
import com.zaltatro.android.mv.data.MvDetailInfo;
import com.zaltatro.android.mv.fanxing.FanxingCallbacks;
import com.zaltatro.android.mv.list.FavoriteActions;
import com.zaltatro.android.mv.list.FavoriteChangedEvent;
import com.zaltatro.android.mv.list.MvFavoriteStatTask;
import com.zaltatro.android.mv.player.PlayerContract;
import com.zaltatro.android.mv.widget.ScrollScaleRelativeLayout;
import com.zaltatro.android.voicehelper.DriveModeFragment;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.player.engine.PlayerEngine;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.common.utils.DataCallback2;
import com.zaltatro.framework.database.MvDatabase;
import com.zaltatro.framework.musicfees.mvfee.play.AbstractMvFeePlayDelegate;
import com.zaltatro.framework.musicfees.mvfee.play.MVFeeFragmentDelegate;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id = 871081135)
@FragmentConfig(type = 5)
public class ChildMVPlaybackFragment extends ChildMVLazyInitFragment implements FavoriteActions.FavoriteCallback,
        PlayerContract.PlayerStateCallback, CommentContract.CommentView, FanxingCallbacks.QueryCallback,
        ScrollScaleRelativeLayout.ScrollListener, DriveModeFragment, ViewPager.PageChangeListener,
        SwipeViewPage.PageScrollListener, KtvScrollableLayout.OnScrollListener,
        ScrollableHelper.ScrollableContainer {
    private static boolean mvLoaded;
    protected Drawable favoriteDrawable;
    protected Drawable mPauseIcon;
    protected Drawable fullBackground;
    protected AbstractMvFeePlayDelegate mFeePlayer;
    private MvSelectDialog mvSelectDialog;
    private View favoriteView;
    private View mFullScreenView;
    private TextView leftTime;
    private View loadingView3;
    private boolean isShortVideo;
    private VolumePopup volumePopup;
    AbsFrameworkActivity activity;
    private MvControlView controlView;
    private CommentInputPresenter commentPresenter2;
    private MVCommentView commentView;
    private AudioQuality selectedQuality;
    private int mSkipCount;
    private int mMaxCount;
    private long controlPosition;
    private long lastPlayPosition;
    private long bufferPosition;
    private Subscription feeSubscription;
    private boolean hasPendingProgress = false;
    private final int mMsgCode5;
    private final int mMsgCode6;
    private final int mMsgCode7;
    private final int mMsgCode8;
    private final int mMsgCode9;
    public MvDetailInfo.FavoriteCounter favoriteCounter;
    protected MV playingMV;
    protected boolean autoPlayPending;
    protected boolean autoSkipAd;
    boolean mUserIsPaused;
    List<PlayRecord> mPlayQueue;
    private int currentIndex;
    private ArrayList<MV> mvList;
    private long mLastTime;
    private HashMap<String, Boolean> downloadStatusMap;
    private ArrayList<MV> playlist;
    private boolean isAdReady;
    private boolean isSeeking;
    // Touch gesture mode: -1 undecided, 0 horizontal seek, 1 vertical slide
    private int lastQuality;
    private boolean isBufferSkipped;
    private boolean controlsHidden;
    protected final Handler uiHandler;

    /**
     * Holds the fragment weakly so a pending refresh does not keep it alive. It does nothing once
     * the fragment is gone or destroyed.
     */
    private static class CommentRefreshListener implements MVCommentView.OnRefreshListener {
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        CommentRefreshListener(ChildMVPlaybackFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onRefresh() {
            ChildMVPlaybackFragment fragment = this.fragmentRef.get();
            if (fragment != null && !fragment.destroyed) {
                if (fragment.commentView.getShowCount() == 20) {
                    StatisticsReporter.report(new EasyTraceTask(fragment.getContext(), EasyTraceEvent.MV_COMMENT_REFRESH, "评论刷新"));
                }
                fragment.commentPresenter.reloadComments();
            }
        }
    }

    private static class DialogKeyListener implements DialogInterface.OnKeyListener {
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        DialogKeyListener(ChildMVPlaybackFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            ChildMVPlaybackFragment fragment = this.fragmentRef.get();
            // Only a back-key (4) press-down (0) is handled. Everything else returns false and
            // keeps the dialog's default handling.
            if (fragment == null || fragment.destroyed || keyCode != 4 || event.getAction() != 0) {
                return false;
            }
            // Any queued message 45 is removed before sending, so only one is ever pending.
            fragment.uiHandler.removeMessages(45);
            fragment.uiHandler.sendEmptyMessage(45);
            dialog.dismiss();
            if (DebugLog.enabled) {
                DebugLog.debug("kelan-mv", "OnDialogKeyListener - onKey");
            }
            return true;
        }
    }

    @Override
    public String getSourcePath() {
        // Null or empty key gives "MV播放页". Otherwise it is appended, e.g. "a" gives "a/MV播放页".
        String path = getArguments().getString("key_identifier");
        return TextUtils.isEmpty(path) ? "MV播放页" : path + "/MV播放页";
    }

    /**
     * Results are cached by getSingerName(), and only positive ones are stored. A missing or
     * deleted file is checked again on every call.
     */
    private boolean isMvDownloaded(MV mv) {
        KGFile kgf;
        if (mv != null && this.downloadStatusMap != null && this.downloadStatusMap.containsKey(mv.getSingerName())) {
            Boolean rst = this.downloadStatusMap.get(mv.getSingerName());
            return rst != null ? rst.booleanValue() : false;
        } else if (mv == null) {
            return false;
        } else {
            // A non-positive low size means the MV lacks its details, so they are copied from the
            // database record when one exists.
            if (mv.getSizeLow() <= 0) {
                MV temp = MvDatabase.queryMv(mv.getSingerName());
                if (temp != null) {
                    mv.copyFrom(temp);
                }
            }
            // initDefinition runs before selectedQuality is read, and the resolved quality is
            // written onto the MV as a side effect.
            initDefinition();
            AudioQuality quality = mv.getQualityOf(this.selectedQuality);
            mv.setQuality(quality);
            kgf = CacheClearer.findLocalFile(CacheClearer.convert(mv), false, quality, false);
            if (kgf == null) {
                return false;
            }
            String filePath = kgf.getFilePath();
            // A file entry only counts when its path is non-empty and the file exists on disk.
            if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
                return false;
            }
            if (this.downloadStatusMap != null && !this.downloadStatusMap.containsKey(mv.getSingerName())) {
                this.downloadStatusMap.put(mv.getSingerName(), Boolean.valueOf(true));
            }
            return true;
        }
    }

    private void reportComment(MVComment data, String content) {
        CommentUtils.openUrlWithCommentParams(this, data.commentId, content, data.userId, "db3664c219a6e350b00ab08d7f723a79", getMVHash(), "report");
    }

    private void refreshCommentSpace() {
        this.commentPresenter2.refreshList();
        // The space is set only while still 0, half a second after the refresh, to header height
        // plus 3 (header 120 gives 123).
        if (this.commentView.getSpaceHeight() == 0) {
            this.commentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ChildMVPlaybackFragment.this.commentView.setSpaceHeight(ChildMVPlaybackFragment.this.commentPresenter2.getHeaderHeight() + 3);
                }
            }, 500);
        }
    }

    /**
     * Returns false when no user is logged in and shows the login dialog instead. Its callback
     * pauses playback before navigating away.
     */
    private boolean checkLoginBeforeComment() {
        if (UserPrefs.hasValidUser()) {
            return true;
        }
        CommentUtils.showLoginDialog(getContext(), com.zaltatro.common.R.string.comment_login_before_posting, new DataCallback2() {
            @Override
            public void onResult(Object data) {
                ChildMVPlaybackFragment.this.pausePlayback();
                NavigationUtils.startFlutterRoute(ChildMVPlaybackFragment.this, "评论");
            }
        });
        return false;
    }

    private void postComment() {
        if (checkLoginBeforeComment()) {
            // Input is cleared only in portrait, so landscape keeps any earlier text.
            if (!DisplayUtils.isLandscape(getContext())) {
                this.commentPresenter2.clearInput();
            }
            this.commentPresenter2.openInput();
        }
    }

    @Override
    public void onRefreshRequested() {
        pausePlayback();
    }

    @Override
    public void onFavoriteStateChanged(int isFavorite) {
        if (isFavorite == 1) {
            showFavoritedIcon();
        } else {
            updateFavoriteIcon();
        }
    }

    @Override
    public void onFavoriteResult(boolean isLatest, int error, MV mv1) {
        // error == 1 is the success path. The stat task below is reported for both success and
        // failure.
        if (error == 1) {
            showToastWithIcon(getResources().getDrawable(com.zaltatro.android.remix.R.drawable.doz), "已添加到收藏", 0);
            showFavoritedIcon();
            updateFavoriteCount(1);
            EventBus.getDefault().post(new FavoriteChangedEvent(true, this.playingMV.getStatus()));
        } else {
            showFailToast("收藏失败!");
        }
        MvFavoriteStatTask task = new MvFavoriteStatTask(getContext(), EasyTraceEvent.MV_FAVORITE, "MV关注");
        task.setSn(this.playingMV.getGenre());
        task.setSingerName(this.playingMV.getSingerName());
        task.setSource(this.playingMV.getSourceName());
        task.setIvar1("" + this.playingMV.getStatus());
        task.setMvType(this.isShortVideo ? "短片" : "MV");
        StatisticsReporter.report(task);
    }

    @Override
    public void onUnfavoriteResult(int isLatest, MV mv2) {
        // Only 2 counts as success here.
        if (isLatest == 2) {
            showToast("已取消收藏");
            updateFavoriteIcon();
            updateFavoriteCount(2);
            EventBus.getDefault().post(new FavoriteChangedEvent(false, this.playingMV.getStatus()));
            return;
        }
        showFailToast("取消收藏失败!");
    }

    /**
     * Type 1 increments, 2 decrements but never below 0, and 3 increments extraCount. Any other
     * type changes nothing but still notifies. A null counter skips the notify.
     */
    private void updateFavoriteCount(int type) {
        if (this.favoriteCounter != null) {
            switch (type) {
                case 1:
                    this.favoriteCounter.favoriteCount++;
                    break;
                case 2:
                    if (this.favoriteCounter.favoriteCount > 0) {
                        this.favoriteCounter.favoriteCount--;
                        break;
                    }
                    break;
                case 3:
                    this.favoriteCounter.extraCount++;
                    break;
            }
            this.controlView.notifyFavoriteCounter(this.favoriteCounter);
        }
    }

    private void updateFavoriteIcon() {
        if (this.actionText != null && this.moreButton != null) {
            this.actionText.setCompoundDrawables(null, getFavoriteDrawable(), null, null);
            this.moreButton.setImageDrawable(getWhiteIcon());
        }
    }

    protected void showFavoritedIcon() {
        if (this.actionText != null && this.moreButton != null) {
            this.actionText.setCompoundDrawables(null, getPlayIcon(), null, null);
            setDrawableSafely(this.moreButton, com.zaltatro.android.remix.R.drawable.dtz);
        }
    }

    /**
     * Every path returns true, so this view consumes the whole touch stream. Actions 0, 2 and 1
     * are MotionEvent DOWN, MOVE and UP. mSkipCount and mMaxCount hold the last reference X and Y.
     */
    protected boolean handleTouchEvent(MotionEvent event) {
        // While autoSkipAd is set, touches are swallowed without any gesture handling.
        if (this.autoSkipAd) {
            return true;
        }
        if (event.getAction() == 0) {
            this.mSkipCount = (int) event.getX();
            this.mMaxCount = (int) event.getY();
        } else if (event.getAction() == 2) {
            // These checks only block MOVE. DOWN above still records the reference point and UP
            // still runs.
            if (this.hasPendingProgress) {
                return true;
            }
            if (this.autoPlayPending || this.controlsHidden) {
                return true;
            }
            // Nothing happens until the finger is more than 20 px from the reference point on
            // either axis.
            if (Math.abs(this.mSkipCount - ((int) event.getX())) > 20 || Math.abs(this.mMaxCount - ((int) event.getY())) > 20) {
                int differenceX = ((int) event.getX()) - this.mSkipCount;
                int differenceY = ((int) event.getY()) - this.mMaxCount;
                // The gesture axis is decided once, by whichever of dx and dy is larger on the
                // first qualifying move. It stays fixed until UP resets it to -1.
                if (this.lastQuality == -1) {
                    if (Math.abs(differenceX) > Math.abs(differenceY)) {
                        this.lastQuality = 0;
                        this.lastPlayPosition = PlayerEngine.getDuration();
                        this.controlPosition = PlayerEngine.getPosition();
                        // Buffered position is taken from the buffer percent of the duration.
                        // Example: 50% of 200000 gives 100000.
                        this.bufferPosition = PlayerEngine.getBufferPercent() * this.lastPlayPosition / 100;
                        this.isSeeking = true;
                        this.uiHandler.removeMessages(2);
                    } else {
                        this.lastQuality = 1;
                    }
                }
                if (this.lastQuality == 0) {
                    // Each qualifying move steps the target by a fixed 1000, however far the
                    // finger moved. The reference point is reset below, so the next step needs
                    // another 20 px.
                    if (differenceX > 0 && this.controlPosition < this.lastPlayPosition && Math.abs(differenceX) > Math.abs(differenceY)) {
                        this.controlPosition += 1000;
                        // Forward seeking is capped at the buffered position. A buffer of 0
                        // disables the cap, and then only the duration check above limits it.
                        if (this.bufferPosition == 0 || this.controlPosition < this.bufferPosition) {
                            logPlayback("onVideoViewTouch mBufferPositon == 0 || mControlPosition < mBufferPositon");
                        } else {
                            this.controlPosition = this.bufferPosition;
                        }
                        updateProgressViews(this.lastPlayPosition, this.controlPosition);
                        hideProgressPopup();
                        hideConstView();
                        showSeekPopup(0);
                    } else if (differenceX < 0 && this.controlPosition > 0 && Math.abs(differenceX) > Math.abs(differenceY)) {
                        this.controlPosition -= 1000;
                        // Backward seeking is clamped at 0.
                        if (this.controlPosition < 0) {
                            this.controlPosition = 0;
                        }
                        updateProgressViews(this.lastPlayPosition, this.controlPosition);
                        hideProgressPopup();
                        hideConstView();
                        showSeekPopup(1);
                    }
                } else if (this.lastQuality == 1) {
                    hideSeekPopup();
                    hideConstView();
                    // Screen Y grows downward. A mostly-downward move shows the menu, and a
                    // mostly-upward one dismisses it.
                    if (differenceY > 0 && Math.abs(differenceX) < Math.abs(differenceY)) {
                        showMvMenu();
                    } else if (differenceY <= 0 && Math.abs(differenceX) < Math.abs(differenceY)) {
                        dismissMvMenu();
                    }
                    showProgressPopup();
                }
                this.mSkipCount = (int) event.getX();
                this.mMaxCount = (int) event.getY();
            }
        } else if (event.getAction() == 1) {
            if (this.lastQuality == 0) {
                // Pending type-2 instructions are removed first, so only the final seek target of
                // this gesture is queued. The long target is cast to int.
                getAdHandler().removeInstructions(2);
                Instruction instruction = Instruction.obtain();
                instruction.type = 2;
                instruction.value = (int) this.controlPosition;
                getAdHandler().sendInstruction(instruction);
                this.lastQuality = -1;
                scheduleSeekHide();
                this.isSeeking = false;
                this.uiHandler.removeMessages(2);
                this.uiHandler.sendEmptyMessage(2);
                StatisticsReporter.report(new EasyTraceTask(this.activity, EasyTraceEvent.MV_TOUCH_SEEK));
                return true;
            } else if (this.lastQuality == 1) {
                this.lastQuality = -1;
                StatisticsReporter.report(new EasyTraceTask(this.activity, EasyTraceEvent.MV_TOUCH_SLIDE_VERTICAL));
                scheduleProgressHide();
                return true;
            } else if (this.topPanel != null && this.topPanel.getVisibility() == 0) {
                hideLoadingOverlay();
                return true;
            } else {
                if (this.volumePopup != null && this.volumePopup.isShowing()) {
                    this.volumePopup.dismiss();
                }
                // While autoPlayPending is set and the current item is not the last in the
                // playlist, the tap is ignored. On the last item it falls through to start
                // playback.
                if (this.autoPlayPending && this.currentIndex < this.playlist.size() - 1) {
                    return true;
                }
                startPlaybackIfReady();
            }
        }
        return true;
    }

    private Drawable getFavoriteDrawable() {
        if (this.favoriteDrawable == null) {
            this.favoriteDrawable = KGApplication.getContext().getResources().getDrawable(com.zaltatro.android.remix.R.drawable.f8u);
            // setCompoundDrawables draws with the bounds already set, so bounds are given once
            // here. The drawable is cached after the first call.
            this.favoriteDrawable.setBounds(0, 0, this.favoriteDrawable.getIntrinsicWidth(), this.favoriteDrawable.getIntrinsicHeight());
            this.favoriteDrawable.setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET)));
        }
        return this.favoriteDrawable;
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public Initiator getInitiator() {
        return Initiator.create(getPageKey());
    }

    private void recordMvStatus(int status) {
        long nowTime = SystemClock.elapsedRealtime();
        if (DebugLog.enabled) {
            DebugLog.trace("ChildMVPlaybackFragment_newBi", "add status: " + status + ", time = " + nowTime + ", mPlayMV.name = " + this.playingMV.getGenre() + "." + MV.defaultFormat);
        }
        try {
            if (this.mPlayQueue == null) {
                this.mPlayQueue = new ArrayList<>();
            }
            this.mPlayQueue.add(new PlayRecord(this.playingMV, status, getPlayProgress(), nowTime));
        } catch (ArrayIndexOutOfBoundsException e) {
            DebugLog.error(e);
        }
    }

    /**
     * Works out play timing from the queued status records and returns {startTime, endTime,
     * playTime, pausedTime}. The queue is emptied, so each record counts in one call only. Worked
     * example with statuses 1,3,4,3,4 at elapsed times 0,100,150,300,360 and endProgress ≥ 60: the
     * spans are 150−100 = 50 and 360−300 = 60, so pausedTime = 110. startTime = 100, the first
     * status-3 record. endTime = 360. playTime = 360−100−110 = 150.
     */
    private long[] computePlayTimes(long endProgress) {
        List<PlayRecord> mvStatusListCopy = new ArrayList<>(this.mPlayQueue);
        if (this.mPlayQueue != null) {
            this.mPlayQueue.clear();
        }
        if (DebugLog.enabled) {
            DebugLog.trace("ChildMVPlaybackFragment_newBi", "doTrace: mvStatusList: clear");
        }
        long nowTime = SystemClock.elapsedRealtime();
        // A trailing status-3 record would leave its span open, so a status-4 record stamped now
        // is added to close it.
        if (mvStatusListCopy.size() > 0 && mvStatusListCopy.get(mvStatusListCopy.size() - 1).position == 3) {
            mvStatusListCopy.add(new PlayRecord(this.playingMV, 4, getPlayProgress(), nowTime));
        }
        long startTime = -1;
        long playTime = 0;
        long lastEndTime = -1;
        long pausedTime = 0;
        int i = 0;
        int i2 = -1;
        // Adds up the time between each status-3 record and the record that ends it, each capped at endProgress
        for (PlayRecord record : mvStatusListCopy) {
            if (record != null) {
                // i is the index of the record that opens a span and i2 is where the closing
                // record is expected. These move separately from the loop's own element, so the
                // element only decides which branch runs.
                if (i > i2) {
                    if (record.position == 3) {
                        i2 = i + 1;
                        if (startTime < 0) {
                            startTime = mvStatusListCopy.get(i).endTime;
                        }
                    } else {
                        i++;
                    }
                } else if (record.position != 3) {
                    long t = mvStatusListCopy.get(i2).endTime - mvStatusListCopy.get(i).endTime;
                    // Each span is clamped to [0, endProgress]. A negative span adds nothing, and
                    // a span of 90 with endProgress 60 adds 60.
                    pausedTime += t < 0 ? 0 : t > endProgress ? endProgress : t;
                    i = i2 + 1;
                    lastEndTime = mvStatusListCopy.get(i2).endTime;
                } else {
                    i2++;
                }
            }
        }
        // With no status-3 record, startTime becomes now. endTime is also now unless a span
        // closed, so playTime comes out 0.
        if (startTime < 0) {
            startTime = nowTime;
        }
        if (lastEndTime >= 0) {
            nowTime = lastEndTime;
        }
        // A negative total leaves playTime at 0 rather than reporting a negative duration.
        long total = nowTime - startTime - pausedTime;
        if (total >= 0) {
            playTime = total;
        }
        if (DebugLog.enabled) {
            DebugLog.trace("ChildMVPlaybackFragment_newBi", "doTrace: playStatusTimes: " + startTime + ", " + nowTime + ", " + playTime + ", " + pausedTime);
        }
        return new long[]{startTime, nowTime, playTime, pausedTime};
    }

    /**
     * Created once. On fee failure the hash is resolved on the io scheduler and the member dialog
     * is shown on the main thread, whether resolution succeeds or fails. Success also resets the
     * fee state. Either way the subscription unsubscribes itself.
     */
    public AbstractMvFeePlayDelegate getMvFeeDelegate() {
        if (this.mFeePlayer == null) {
            this.mFeePlayer = new MVFeeFragmentDelegate(this, getContext(), new MVFeeFragmentDelegate.FailureCallback() {
                @Override
                public void onFailure() {
                    ChildMVPlaybackFragment fragment = ChildMVPlaybackFragment.this;
                    fragment.feeSubscription = Observable.just(fragment.playingMV).subscribeOn(Schedulers.io()).map(new Func1<MV, Integer>() {
                        @Override
                        public Integer call(MV mv) {
                            DebugLog.info("kelan-mvplay", "getMvFeePlayDelegate ---completeHashFromServer");
                            return ChildMVPlaybackFragment.this.resolveMVHash(mv);
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer integer) {
                            ChildMVPlaybackFragment.this.mFeePlayer.resetFeeState();
                            ChildMVPlaybackFragment.this.showMemberDialog();
                            if (ChildMVPlaybackFragment.this.feeSubscription != null && !ChildMVPlaybackFragment.this.feeSubscription.isUnsubscribed()) {
                                ChildMVPlaybackFragment.this.feeSubscription.unsubscribe();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            ChildMVPlaybackFragment.this.showMemberDialog();
                            if (ChildMVPlaybackFragment.this.feeSubscription != null && !ChildMVPlaybackFragment.this.feeSubscription.isUnsubscribed()) {
                                ChildMVPlaybackFragment.this.feeSubscription.unsubscribe();
                            }
                        }
                    });
                }
            });
        }
        return this.mFeePlayer;
    }

    protected Drawable getWhiteIcon() {
        if (this.fullBackground == null) {
            // mutate() gives this drawable its own state, so the color filter does not tint other
            // users of the same resource. -1 is the ARGB int 0xFFFFFFFF, opaque white.
            this.fullBackground = KGApplication.getContext().getResources().getDrawable(com.zaltatro.android.remix.R.drawable.dub).mutate();
            this.fullBackground.setColorFilter(SkinManager2.getColorFilter(-1));
        }
        return this.fullBackground;
    }

    protected Drawable getPlayIcon() {
        if (this.mPauseIcon == null) {
            this.mPauseIcon = KGApplication.getContext().getResources().getDrawable(com.zaltatro.android.remix.R.drawable.dtz);
            this.mPauseIcon.setBounds(0, 0, this.mPauseIcon.getIntrinsicWidth(), this.mPauseIcon.getIntrinsicHeight());
        }
        return this.mPauseIcon;
    }

    private void doNothing() {
    }

    private boolean isDisabled() {
        return false;
    }

    @Override
    public void onPageVisible(int position, boolean fromCache) {
        // Registration failures are swallowed so setCurrentTab always runs.
        try {
            DataCollector.getInstance().register((Object) this);
        } catch (Throwable th) {
        }
        setCurrentTab(position, fromCache);
    }

    @Override
    public void onPageScrollStateChanged(int positionOffset) {
    }

    @Override
    public boolean isPageSwipeable() {
        return true;
    }

    @Override
    public String getIdentifier() {
        return "MV播放页";
    }

    @Override
    public int getThisPage() {
        return 104;
    }

    @Override
    public void onSwipeStateChanged(int position) {
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean isKGFragmentLifeCycleDelay() {
        return true;
    }

    @Override
    public void onAction(MotionEvent event, int layerIndex, int dx, int dy) {
    }

    @Override
    public boolean onLayerChange() {
        return false;
    }

    @Override
    public void onScroll(int dx, int dy, int orientation) {
    }

    public void onPlayStateChanged() {
    }

    /**
     * Fields are filled by recordMvStatus as (mv, status, play progress, elapsed-realtime stamp).
     * So position holds the status code, startTime the progress and endTime the timestamp,
     * whatever the names say.
     */
    private class PlayRecord {
        public MV mv;
        public int position;
        public long startTime;
        public long endTime;

        PlayRecord(MV mv2, int position2, long startTime2, long endTime2) {
            this.mv = mv2;
            this.position = position2;
            this.startTime = startTime2;
            this.endTime = endTime2;
        }
    }

    private class PlaybackInstructionHandler2 extends InstructionHandler {
        PlaybackInstructionHandler2(String threadName) {
            super(threadName);
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            // Instructions that arrive after the fragment is destroyed are dropped.
            if (!ChildMVPlaybackFragment.this.destroyed) {
                switch (instruction.type) {
                    case 1:
                        ChildMVPlaybackFragment.this.startMvPlayback(instruction);
                        return;
                    // value is the seek target given to PlayerEngine.seekTo. isBufferSkipped is
                    // set after the seek is issued.
                    case 2:
                        if (DebugLog.enabled) {
                            DebugLog.debug("BLUE", "seekMVTo " + instruction.value);
                        }
                        ChildMVPlaybackFragment.this.setStateLocked(false);
                        PlayerEngine.seekTo(instruction.value);
                        ChildMVPlaybackFragment.this.isBufferSkipped = true;
                        return;
                    case 3:
                        ChildMVPlaybackFragment.this.loadMvAd();
                        return;
                    case 4:
                        PlayerEngine.pause();
                        return;
                    default:
                        return;
                }
            }
        }
    }

    private class PlaybackInstructionHandler extends InstructionHandler {
        PlaybackInstructionHandler(String threadName) {
            super(threadName);
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            if (!ChildMVPlaybackFragment.this.destroyed) {
                switch (instruction.type) {
                    case 4:
                        ChildMVPlaybackFragment.this.isAdReady = false;
                        QualityHelper.sendMessage(ChildMVPlaybackFragment.this.uiHandler, 42, 2);
                        return;
                    case 5:
                        // The file is deleted only when the data is a String path. Any other
                        // payload is ignored.
                        if (instruction.data instanceof String) {
                            ChildMVPlaybackFragment.this.deleteFileIfExists((String) instruction.data);
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
