package com.zaltatro.android.mv;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.ActivityForegroundTracker;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.denpant.controller.DenpantController;
import com.zaltatro.android.helper.HandlerHelper;
import com.zaltatro.android.mv.ad.AdContract;
import com.zaltatro.android.mv.comment.CommentContract;
import com.zaltatro.android.mv.comment.CommentLoader;
import com.zaltatro.android.mv.comment.MVCommentView;
import com.zaltatro.android.mv.event.MvEvent;
import com.zaltatro.android.mv.fanxing.FanxingCard;
import com.zaltatro.android.mv.fanxing.FanxingController;
import com.zaltatro.android.mv.fanxing.FanxingQueryContract;
import com.zaltatro.android.mv.follow.FollowHelper;
import com.zaltatro.android.mv.list.MvListContract;
import com.zaltatro.android.mv.download.MvUtils;
import com.zaltatro.android.mv.widget.ScrollScaleRelativeLayout;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.rx.RxUtils;
import com.zaltatro.android.voicehelper.DriveModeFragment;
import com.zaltatro.common.ad.AdRequest;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.dialog8.ConfirmDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.network.traffic.TrafficType;
import com.zaltatro.common.player.engine.PlayerCore;
import com.zaltatro.common.player.engine.PlayerEngine;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.mvfee.helper.MvFeeHelper;
import com.zaltatro.framework.musicfees.mvfee.play.MvFeePlayer;
import com.zaltatro.framework.service.ipc.core.state.PlayerIpcState;
import com.zaltatro.framework.service.ipc.core.traffic.TrafficReporter;
import com.zaltatro.framework.service.notification.NotificationChannels;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.TraceItems;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;
import com.zaltatro.framework.statistics.source.SourcePathBuilder;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

@FragmentId(value = 871081135)
@FragmentConfig(value = 5)
public class ChildMVPlaybackFragment extends ChildMVLazyInitFragment
        implements MvListContract.MvListCallbacks,
        AdContract.PlaybackListener,
        CommentContract.CommentView,
        FanxingQueryContract.QueryCallback,
        ScrollScaleRelativeLayout.ScaleListener,
        DriveModeFragment, ViewPager.PageChangeListener,
        SwipeViewPage.PageScrollListener,
        KtvScrollableLayout.OnScrollListener,
        ScrollableHelper.ScrollableContainer {

    public static Object glContext;
    public static boolean sAutoPlay = true;
    public static SurfaceHolder surfaceHolder;
    public int playState;
    public FanxingController fanxingController;
    public GLVideoRenderer glRenderer;
    protected boolean playPrepared;
    protected boolean isFullscreen;
    protected boolean controlsShown;
    protected boolean isPlaying4;
    protected boolean fromSearchBanner;
    protected MvFeePlayer mFeePlayer;
    SharedPreferences listPrefs;
    private FrameLayout videoContainer;
    private String currentMvId;
    private VideoBean videoBean;
    private boolean isShortVideo;
    private int mRetryCount;
    AbsFrameworkActivity activity;
    private MvListContract.MvListPresenter favoriteHelper;
    private FollowHelper followHelper;
    private FanxingCard fanxingCard;
    private CommentContract.CommentPresenter commentPresenter;
    private CommentLoader commentPresenter2;
    private MVCommentView commentView;
    private AdContract.AdPresenter adPresenter;
    private RemoteViews mNotifyContent;
    private RemoteViews bigNotificationViews;
    private rx.l mSubscription;
    private rx.l loadSubscription;
    private Notification mNotification;
    private NotificationManager mNotificationManager;
    private rx.l feeSubscription;
    private MvFeeHelper feeHelper;
    private rx.l downloadSubscription;
    private rx.l downloadSubscription2;
    private rx.l commentSubscription;
    private final int screenWidth;
    private final int screenHeight;
    public boolean dataLoaded;
    public boolean fullScreen;
    protected MV currentMV;
    protected boolean playRequested;
    protected boolean playCompleted;
    protected int retryCount;
    protected boolean autoStart;
    protected boolean autoSkipAd;
    boolean isNewBundle;
    private int currentIndex;
    private boolean isFirstLoad;
    private boolean embedded;
    private boolean commentTabShown;
    private boolean commentsReloading;
    private boolean hasNewBundle;
    private boolean cacheOrDownloaded;
    private ArrayList<MV> mHistoryList;
    private ConfirmDialog confirmDialog;
    private boolean isErrorHandled;
    private boolean isErrorPending;
    private ArrayList<MV> playlist;
    private boolean hasComments;
    private boolean isPendingNetworkChange;
    private boolean isFirstResume;
    private CommentHelper commentHelper;
    private DenpantController denpantController;
    private boolean isAdSkipped;
    private boolean isPaused;
    private boolean isDestroyed2;
    private boolean isBackgrounded;
    private AdRequest adRequest;
    private boolean isAudioFocusLost;
    private boolean isSeekCompletePending;
    private int audioVolume;
    protected final Handler uiHandler;

    /**
     * Holder pairing an MV with its list position and its start and end times.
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

    private class InstructionReceiver extends InstructionHandler {

        InstructionReceiver(String name) {
            super(name);
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            // Instructions arriving after destruction are dropped.
            if (ChildMVPlaybackFragment.this.isDestroyed) {
                return;
            }
            int type = instruction.type;
            // Type 4 clears instructionPending and posts message 42 with arg1 2. Any other type is
            // ignored, except type 5 carrying a String.
            if (type != 4) {
                // 类型 5 携带文本数据
                if (type == 5 && instruction.data instanceof String) {
                    ChildMVPlaybackFragment.this.handleInstructionText((String) instruction.data);
                }
            } else {
                ChildMVPlaybackFragment.this.instructionPending = false;
                HandlerHelper.sendMessage(ChildMVPlaybackFragment.this.uiHandler, 42, 2);
            }
        }
    }

    private static class CommentRefreshListener implements MVCommentView.OnRefreshListener {

        /**
         * A weak reference keeps the comment view's listener from holding the fragment alive.
         */
        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        CommentRefreshListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onRefresh() {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            if (fragment != null && !fragment.isDestroyed) {
                // The refresh is traced only when exactly 20 comments are shown. The refresh
                // itself runs either way.
                if (fragment.commentView.getShowCount() == 20) {
                    StatisticsReporter.trace(new ClickTraceTask(fragment.getContext(),
                            TraceItems.MV_COMMENT_REFRESH, "评论刷新"));
                }
                fragment.commentPresenter.refresh();
            }
        }
    }

    private static class DialogDismissListener implements DialogInterface.OnDismissListener {

        private WeakReference<ChildMVPlaybackFragment> fragmentRef;

        DialogDismissListener(ChildMVPlaybackFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            ChildMVPlaybackFragment fragment = fragmentRef.get();
            // Dismissals are ignored while ignoreDialogDismiss is set. Removing first keeps a
            // single message 45 queued.
            if (fragment != null && !fragment.isDestroyed && !fragment.ignoreDialogDismiss) {
                fragment.uiHandler.removeMessages(45);
                fragment.uiHandler.sendEmptyMessage(45);
                if (DebugLog.enabled) {
                    DebugLog.debug("alex-mv", "OnDialogDismissListener - onDismiss");
                }
            }
        }
    }

    @Override
    public void onStop() {
        // Background mode is set on every stop, even when a connected remote player keeps playing.
        PlayerEngine.setBackgroundMode(true);//设置后台播放信号
        // Local pause and volume handling apply only when playback is not both remote and
        // connected. A connected remote session is left untouched.
        if (!PlayerIpcState.isRemotePlaying() || !PlayerIpcState.isRemoteConnected()) {
            if (!isDestroyed2) {
                isAudioFocusLost = true;
                setVolume(audioVolume);
            }

            // With background playback the video keeps running after the page stops.
            if (!isBackendPlay()) {
                pausePlayback();
            }
        }

        if (!embedded && hasComments) {
            disableOrientationListener();
        }
        logPlayback("onStop");
        isPendingNetworkChange = true;
        super.onStop();

        // Removing first keeps at most one message 52 queued, delivered 1500 ms after the latest
        // stop.
        uiHandler.removeMessages(52);
        uiHandler.sendEmptyMessageDelayed(52, 1500L);
        if (!PlayerIpcState.isRemotePlaying() || !PlayerIpcState.isRemoteConnected()) {

            // handleStopPlayback is itself guarded by isBackgrounded, so repeated stops switch
            // foreground mode off only once.
            if (!isBackgrounded) {
                // This branch needs isDestroyed2 to be set, which is exactly when the first block
                // above skipped setting isAudioFocusLost. So the flag here can only come from an
                // earlier state.
                if (isDestroyed2) {
                    if (autoSkipAd) {
                        if (isAudioFocusLost) {
                            isAudioFocusLost = false;

                            isSeekCompletePending = true;
                            setVolume(audioVolume);
                        }
                    }
                }
            }

            handleStopPlayback();

        }

        if (DebugLog.enabled) {
            DebugLog.info("ChildMVPlaybackFragment", "onStop");
        }

        if (fanxingController != null) {
            fanxingController.startWatch();
        }
    }

    /**
     * Same pause as in onStop, except that it pauses even when background playback is on.
     */
    private void pauseOnStopIfNeeded() {
        if (!PlayerIpcState.isRemotePlaying() || !PlayerIpcState.isRemoteConnected()) {
            if (!isDestroyed2) {
                isAudioFocusLost = true;
                setVolume(audioVolume);
            }
            pausePlayback();
        }
    }

    /**
     * hideDetails and handleStopPlayback form a pair toggled through isAdSkipped and
     * isBackgrounded. Each runs its body once per transition, so foreground mode and the traffic
     * report are not repeated while already in that state.
     */
    private void hideDetails() {
        if (!isAdSkipped) {
            isBackgrounded = false;
            isAdSkipped = true;
            PlayerEngine.setForegroundMode(true);
            TrafficReporter.reportTraffic(TrafficType.TRAFFIC_MV_PLAY);
        }
    }

    private void handleResume() {
        // Guarded by isPaused, which this method sets, so repeated calls do nothing until isPaused
        // is cleared.
        if (!isPaused) {
            isDestroyed2 = false;
            isPaused = true;
            // Music from the playback service is paused unless fullScreen was set. fullScreen is
            // consumed here and reset to false.
            if (!fullScreen && PlaybackServiceUtil.isPlaying()) {
                PlaybackServiceUtil.pauseMusicAndDownload();
            }
            fullScreen = false;

            updateData2();

            setFullScreenFromUser(embedded);
            acquireWakeLock(activity);
            if (!sAutoPlay && !autoStart) {
                scheduleAutoHide();
            }
            // 当前解码方式对应的画面载体尚未就绪
            if (!(sAutoPlay || isErrorHandled)
                    || !((surfaceHolder != null && PlayerEngine.getDecodeType() != PlayerCore.DecodeType.SoftDeCodePlayer)
                    || (glContext != null && PlayerEngine.getDecodeType() == PlayerCore.DecodeType.SoftDeCodePlayer))) {
                // Otherwise a handled error still resumes if needed, while a pending error resumes
                // once and is then cleared.
                if (isErrorHandled) {
                    resumePlaybackIfNeeded();
                } else if (isErrorPending) {
                    resumePlayback();
                    isErrorPending = false;
                }
            } else {
                // Reached when autoplay is on or an error was handled, and the surface for the
                // active decoder exists. Hardware decoding needs surfaceHolder and soft decoding
                // needs glContext. Both are static, so every instance of this fragment shares
                // them.
                resumePlaybackIfNeeded();
            }
            if (!embedded) {
                markOrientationChanging();
                boolean needsComment = hasComments;
                // hasComments records whether auto-rotate is enabled. onStop uses it to decide
                // whether to disable the orientation listener.
                hasComments = !MvUtils.isAutoRotateDisabled(getApplicationContext());

                if (MvUtils.isAutoRotateDisabled(getApplicationContext())) {
                    disableOrientationListener();
                }

                registerRotationObserver();
            } else {
                unregisterRotationObserver();
                disableOrientationListener();
            }

            // The stream volume is read before the skip or resume so that setVolumeLevel restores
            // that level afterwards.
            if (autoSkipAd) {
                if (isAudioFocusLost) {
                    isAudioFocusLost = false;
                    audioVolume = DataChecks.getStreamVolume(this.getContext());
                    // Paid users skip the ad at once: any queued message 38 is dropped and a new
                    // one with arg1 0 is posted.
                    if (UserPrefs.isPaidUser()) {
                        showToast("已经立即为你跳过广告");
                        autoSkipAd = false;
                        uiHandler.removeMessages(38);
                        uiHandler.obtainMessage(38, 0, 0).sendToTarget();
                    } else {
                        resumePlayback();
                    }
                    setVolumeLevel(audioVolume);
                }
            }
            // isPlaying4 comes from the message-center flag set in onNewBundle. It opens the
            // comment tab only on the first resume after being set.
            if (isPlaying4) {
                showCommentTab();
                isPlaying4 = false;
            }
        }
    }

    /**
     * 后台时显示播放通知
     */
    private void showNotificationIfNecessary() {
        DebugLog.info("sam-mvnotification", "showNotificationIfNecessary isForeground = " + ActivityForegroundTracker.getInstance().isInForeground());
        //如果当前后台，显示通知栏
        if (PlayerCore.getInstance().getDecodeType() ==
                PlayerCore.DecodeType.HardDeCodePlayer &&
                PlayerEngine.isPlaying() && currentMV != null && isBackendPlay()) {
            // The notification is shown only for hardware decoding, while playing, with a current
            // MV and background playback on. It also requires that the app is not in the
            // foreground.
            if (!isDestroyed && ActivityForegroundTracker.getInstance() != null
                    && !ActivityForegroundTracker.getInstance().isInForeground()) {
                StatisticsReporter.traceEvent(TraceEvents.MV_NOTIFICATION_SHOW);

                String url = DisplayUtils.formatImageUrl(getContext(), currentMV.getCoverUrl(), 2, false);
                // The cover loads asynchronously, so the notification appears only once the bitmap
                // arrives. A failed load shows no notification at all.
                SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (resource == null || resource.isRecycled()) {
                            return;
                        }
                        // OutOfMemoryError is caught along with exceptions so that building the
                        // notification with a large bitmap cannot throw out of the Glide callback.
                        try {
                            //我们要获取通知加粗文字的颜色。
                            prepareNotificationTextColor();
                            showNotification(resource);
                        } catch (Exception e) {
                            DebugLog.error(e);
                        } catch (OutOfMemoryError e) {
                            DebugLog.error(e);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    }
                };
                Glide.with(KGCommonApplication.getContext())
                        .load(url)
                        .asBitmap()
                        .into(target);
            }
        }
    }

    private void showNotification(Bitmap thumb) {
        Intent playIntent = new Intent(KGCommonApplication.getContext(), MediaActivity.class);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels the previous pending intents on each
        // call. Only the newest notification's intents stay valid.
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0, playIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent clickIntent = new Intent("mv_notification_click_pauseor_play");
        PendingIntent clickPendingIntent = PendingIntent.getBroadcast(getContext(), 0, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        bigNotificationViews = new RemoteViews(KGCommonApplication.getContext().getPackageName(), R.layout.au3);
        mNotifyContent = new RemoteViews(KGCommonApplication.getContext().getPackageName(), R.layout.au4);
        // The compact and expanded layouts are filled identically. Both must be changed together,
        // as updatePlayIcon2 does.
        bigNotificationViews.setOnClickPendingIntent(R.id.i7g, clickPendingIntent);
        bigNotificationViews.setTextViewText(R.id.ch7, currentMV.getGenreValue());
        bigNotificationViews.setTextViewText(R.id.chk, currentMV.getSongName());
        bigNotificationViews.setImageViewBitmap(R.id.i7f, thumb);
        mNotifyContent.setOnClickPendingIntent(R.id.i7g, clickPendingIntent);
        mNotifyContent.setTextViewText(R.id.ch7, currentMV.getGenreValue());
        mNotifyContent.setTextViewText(R.id.chk, currentMV.getSongName());
        mNotifyContent.setImageViewBitmap(R.id.i7f, thumb);
        // The color is applied only when the template lookup succeeded. Otherwise the layout's own
        // color stays.
        if (mPendingSeek != null) {
            mNotifyContent.setTextColor(R.id.ch7, mPendingSeek);
            bigNotificationViews.setTextColor(R.id.ch7, mPendingSeek);
        }

        mNotification = new NotificationCompat.Builder(getContext(), "kg_normal")
                .setSmallIcon(com.zaltatro.common.R.drawable.remix_share_default_bg).build();
        mNotification.priority = Notification.PRIORITY_MAX;
        mNotification.contentIntent = pendingIntent;
        mNotification.bigContentView = bigNotificationViews;
        mNotification.contentView = mNotifyContent;
        // Ongoing, so the user cannot swipe it away. hideNotification removes it with the same id
        // 10000.
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        NotificationChannels.ensureChannel(getContext(), mNotification);
        getNotificationManager().notify(10000, mNotification);
        DebugLog.info("sam-mvnotification", "showNotificationIfNecessary");
    }

    /**
     * Does nothing until showNotification has built all three objects. It re-posts under id 10000,
     * replacing the shown notification.
     */
    private void updatePlayIcon2(boolean playing) {
        if (mNotification != null && mNotifyContent != null && bigNotificationViews != null) {
            if (playing) {
                mNotifyContent.setImageViewResource(R.id.i7g, R.drawable.ea_);
                bigNotificationViews.setImageViewResource(R.id.i7g, R.drawable.zj);
            } else {
                mNotifyContent.setImageViewResource(R.id.i7g, R.drawable.ea9);
                bigNotificationViews.setImageViewResource(R.id.i7g, R.drawable.zi);
            }
            NotificationManager manager = getNotificationManager();
            manager.notify(10000, mNotification); //更新通知栏，显示通知。
        }
    }

    /**
     * Holds the captured template title color. Null means it is not captured yet or the capture
     * failed.
     */
    private Integer mPendingSeek = null;

    /**
     * Captures the title text color of the system's default notification template so the custom
     * layouts can match it. A throwaway notification titled with a marker string is inflated, and
     * its views are searched for that string. The color is cached in mPendingSeek. On any
     * exception it stays null, so the next call tries again.
     */
    private void prepareNotificationTextColor() {
        if (mPendingSeek != null) {
            return;
        }
        try {
            Notification notification =
                    new NotificationCompat.Builder(KGCommonApplication.getContext(), "kg_normal")
                            .setContentTitle("SOME_SAMPLE_TEXT")
                            .setContentText("Utest")
                            .setContentIntent(null).build();
            ViewGroup localView = new LinearLayout(KGCommonApplication.getContext());
            ViewGroup notifiView =
                    (ViewGroup) notification.contentView.apply(KGCommonApplication.getContext(), localView);
            captureNotificationTextColor(notifiView);
            // The inflated template is only needed for the color lookup, so it is detached right
            // away.
            localView.removeAllViews();
        } catch (Exception e) {
            mPendingSeek = null;
        }
    }

    /**
     * Depth-first walk over the whole tree, since the title view may sit at any depth. Every
     * TextView whose text equals the marker overwrites mPendingSeek, so with several matches the
     * last one found wins.
     */
    private void captureNotificationTextColor(ViewGroup viewGroup) {
        for (int index = 0; index < viewGroup.getChildCount(); index++) {
            View child = viewGroup.getChildAt(index);
            if (child instanceof TextView) {
                TextView tv = (TextView) child;
                if ("SOME_SAMPLE_TEXT".equals(tv.getText().toString())) {
                    mPendingSeek = tv.getTextColors().getDefaultColor();
                    DisplayMetrics metrix = new DisplayMetrics();
                    WindowManager wm = (WindowManager) KGCommonApplication.getContext()
                            .getSystemService(Context.WINDOW_SERVICE);
                    if (wm != null) {
                        wm.getDefaultDisplay().getMetrics(metrix);
                    }
                }
            }
            if (child instanceof ViewGroup) {
                ViewGroup contentLayoutInlbuilder4 = (ViewGroup) viewGroup.getChildAt(index);
                captureNotificationTextColor(contentLayoutInlbuilder4);
            }
        }
    }

    /**
     * 移除通知栏显示
     */
    private void hideNotification() {
        DebugLog.info("sam-mvnotification", "showNotificationIfNecessary isForeground = " + ActivityForegroundTracker.getInstance().isInForeground());
        // There is nothing to cancel if this fragment never built a notification.
        if (mNotification != null) {
            getNotificationManager().cancel(10000);
        }
    }

    private NotificationManager getNotificationManager() {
        if (this.mNotificationManager == null) {
            this.mNotificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return this.mNotificationManager;
    }

    @Override
    public void onNewBundle(Bundle data) {
        logPlayback("onNewBundle");
        super.onNewBundle(data);

        // A new bundle starts over. Index -1 means no list item is selected yet.
        isNewBundle = false;
        hasNewBundle = true;
        currentIndex = -1;

        startApmPlayMV();

        if (!fullScreen && PlaybackServiceUtil.isPlaying()) {
            PlaybackServiceUtil.pauseMusicAndDownload();
        }


        followHelper.reset();
        // controlsShown and isPlaying4 both come from the same message-center flag.
        controlsShown = data.getBoolean("mv_is_from_msg_center", false);
        isPlaying4 = data.getBoolean("mv_is_from_msg_center", false);
        fromSearchBanner = data.getBoolean("mv_is_from_search_banner", false);
        if (commentPresenter != null) {
            commentPresenter.setSearchText("");
        }

        // State and player are reset before updateData2 reads the new arguments. isErrorHandled is
        // set afterwards so that the next resume takes the resumePlaybackIfNeeded path.
        resetPlayState();
        resetPlayer();
        isFirstResume = true;
        updateData2();
        isErrorHandled = true;

        autoStart = false;

        if (DebugLog.enabled) {
            DebugLog.info("ChildMVPlaybackFragment", "onNewBundle");
        }
    }

    private void readPageEntry() {
        mRetryCount = getArguments().getInt("mv_page_entry_key");
        // Only entry values 9 and 11 count as short video. A missing key reads as 0 and does not
        // count.
        isShortVideo = 9 == mRetryCount || 11 == mRetryCount;
    }

    private void updateData2() {
        boolean isUpdateData = getArguments().getBoolean("mv_is_update_data");
        listPrefs = getContext().getSharedPreferences("mv_list", Context.MODE_PRIVATE);
        // The arguments are parsed once per bundle. mv_is_update_data is cleared at the end, so
        // later resumes skip this block until it is set again.
        if (isUpdateData) {
            String key = getArguments().getString("mv_source_key");
            mHistoryList = getArguments().getParcelableArrayList("mv_quick_play_array");
            videoBean = getArguments().getParcelable("zone_data_source_key");
            playState = getArguments().getInt("mv_play_mode", 0);
            commentTabShown = getArguments().getBoolean("mv_is_from_locale_list", false);
            isFullscreen = getArguments().getBoolean("mv_is_from_v_list", false);
            controlsShown = getArguments().getBoolean("mv_is_from_msg_center", false);
            fromSearchBanner = getArguments().getBoolean("mv_is_from_search_banner", false);
            embedded = getArguments().getBoolean("mv_is_from_embeded_page", false);
            currentMvId = getArguments().getString("mv_relative_musichash", "");
            // With no related hash given, the first MV in the quick-play list supplies it. An
            // empty or missing list leaves it empty.
            if (TextUtils.isEmpty(currentMvId)) {
                if (mHistoryList != null && mHistoryList.size() > 0) {
                    currentMvId = mHistoryList.get(0).getHash2();
                }
            }
            // The playlist is replaced only when coming from the local list with more than one MV.
            // playlist must be non-null here.
            commentsReloading = commentTabShown && mHistoryList != null && mHistoryList.size() > 1;
            if (commentsReloading) {
                currentIndex = 0;
                playlist.clear();
                playlist.addAll(mHistoryList);
                showRecommendList();
            }
            readPageEntry();

            cacheOrDownloaded = getArguments().getBoolean("is_cache_or_downloaded", false);
            retryCount = 0;
            updateProgress(retryCount);
            if (DebugLog.enabled) {
                DebugLog.debug("jordan", "updateData() savePosition is " + retryCount);
            }
            if (mHistoryList != null && mHistoryList.size() > 0) {
                for (int i = 0; i < mHistoryList.size(); i++) {
                    MV tempMv = mHistoryList.get(i);
                    if (tempMv != null) {
                        // The first MV keeps its own source path. The others get a suffix naming
                        // the playlist or the recommendation list they came from.
                        if (i != 0) {
                            tempMv.setSourceNameValue(SourcePathBuilder.create().append(tempMv.getSourceName())
                                    .append(commentsReloading ? "播放列表MV/小屏播放" : "推荐列表MV/小屏播放").toString());
                        } else {
                            tempMv.setSourceNameValue(SourcePathBuilder.create().append(tempMv.getSourceName()).toString());
                        }
                    }
                }
            }
            getArguments().putString("key_identifier", key);
            getArguments().putBoolean("mv_is_update_data", false);
            String path = getArguments().getString("mv_hash_key");
            String type = getArguments().getString("mv_filename_key");
            if (!TextUtils.isEmpty(path)) {
                if (commentPresenter != null) {
                    if (commentPresenter.checkLocal(path, type)) {
                        updateCommentTab(0);
                    }
                }
            }
        }
    }

    private void handleStopPlayback() {
        if (!isBackgrounded) {
            isAdSkipped = false;
            isBackgrounded = true;
            // With background playback the engine stays in foreground mode even though the page is
            // backgrounded.
            if (!isBackendPlay()) {
                PlayerEngine.setForegroundMode(false);
            }
            stopRefreshBufferPercentage();
        }
    }

    @Override
    public void onDestroyView() {
        logPlayback("onDestroyView");
        // The playing-bar recovery broadcast goes out only while isFirstLoad is set. The flag is
        // then cleared, so a second call sends nothing.
        if (isFirstLoad) {
            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.recovery.playing.bar.album"));
        }
        isFirstLoad = false;
        EventBus.getDefault().post(new MvEvent(2));

        super.onDestroyView();
        if (adRequest != null) {
            adRequest.cancel();
        }
        // denpantController and followHelper are used without a null check, so both must be set
        // before the view is destroyed.
        denpantController.onDestroy();

        if (!embedded) {
            unregisterRotationObserver();
        }
        if (DebugLog.enabled) {
            DebugLog.info("ChildMVPlaybackFragment", "onDestroyView");
        }
        releaseDownloadListener();
        EventBus.getDefault().unregister(this);
        if (commentView != null) {
            commentView.release();
        }
        if (commentPresenter2 != null) {
            commentPresenter2.destroy();
        }
        if (commentPresenter != null) {
            commentPresenter.destroy();
        }

        // All Rx subscriptions are dropped together so that no callback reaches the destroyed
        // view.
        RxUtils.unsubscribe(mSubscription, downloadSubscription2, commentSubscription, downloadSubscription, feeSubscription, loadSubscription);
        if (favoriteHelper != null) {
            favoriteHelper.release();
        }
        if (adPresenter != null) {
            adPresenter.release();
        }
        if (fanxingCard != null) {
            fanxingCard.release();
        }
        if (fanxingController != null) {
            fanxingController.release();
        }
        if (commentHelper != null) {
            commentHelper.detach(this);
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        if (this.feeHelper != null) {
            this.feeHelper.release();
        }
        if (mFeePlayer != null) {
            mFeePlayer.release();
        }
        followHelper.release();
    }

}
