/*
 * Shows the currently playing track on a full-screen child player page. The page has a cover or
 * lyric panel, title, artist, like, download and share buttons, and playback controls, all read
 * from and sent to PlaybackServiceUtil. Service broadcasts arrive at ActionReceiver, which
 * refreshes the song info, the play-mode icon, lyric mode, the alarm text or the listen panel.
 * Progress runs as a loop: scheduleProgressUpdate posts a tick to ProgressHandler on a work
 * looper, which builds a ProgressInfo and passes it to UiHandler, delayed to the next whole
 * second; UiHandler draws it and posts the next tick while the page is resumed. onFragmentInit
 * must create both handlers before startUpdates or scheduleProgressUpdate run, and onDestroyView
 * releases the handlers, the receiver, the EventBus registration and the lyric views.
 */
package com.zaltatro.android.app.child;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.NavigationMoreUtils;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.eq.audiopolicy.PolicyEntity;
import com.zaltatro.android.app.eq.util.EqItemStore;
import com.zaltatro.android.app.player.domain.func.view.ChildCtrlFuncView;
import com.zaltatro.android.app.player.DownloadInfo;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.event.BroadcastEvent;
import com.zaltatro.android.app.player.event.PlayerStatusEvent;
import com.zaltatro.android.app.player.musicpkg.ListenPromptBarDelegate;
import com.zaltatro.android.app.player.musicpkg.PlayerListenEvent;
import com.zaltatro.android.app.player.musicpkg.PlayerListenPanel;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.aiRead.make.EasyTraceReporter;
import com.zaltatro.android.app.player.sv.PlayStateLocker;
import com.zaltatro.android.app.player.sv.PlaybackSpeedController;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.sv.WrapperMusicConverter;
import com.zaltatro.android.app.player.view.KGMarqueeTextView3;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.audioidentify.NewAudioIdentifyFragment;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.kuqun.KuqunManager;
import com.zaltatro.android.kuqun.kuqunMembers.helper.KuqunMemberHelper;
import com.zaltatro.android.lyric.LyricRefreshHandle;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.event.ShareEvent;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.maincontainer.PlayerBarEvent;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.report.MusicReporter;
import com.zaltatro.common.datacollect.kpi.ReportScheduler;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.player.base.PlayMode;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundDrawableBuilder;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGTransImageButton;
import com.zaltatro.framework.avatar.manager.AvatarManager;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric4.FixLineLyricView;
import com.zaltatro.framework.lyric4.MultipleLineLyricView;
import com.zaltatro.framework.musicfees.limitedfree.LimitedFreeUtil;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.scan.ScanUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.facade.alarm.AlarmIpcFacade;
import com.zaltatro.framework.service.ipc.facade.alarm.AlarmTimeFormatter;
import com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Page fragment whose state lives in fields touched by the main thread, the receiver and two
 * handlers; isUpdatingProgress and position are also read by ProgressHandler on the work looper
 * thread.
 */
@FragmentId(id = 135191141)
public class ChildPlayerPageFragment extends DelegateFragment implements View.OnClickListener,
        ListenPromptBarDelegate.PageResumeListener {

    /**
     * Shows the formatted remaining time when an alarm is set. When the text is hidden, it also
     * drops any pending alarm tick (message 4), so the countdown stops instead of showing the text
     * again a second later.
     */
    private void setAlarmText(boolean isAlarm, String str) {
        if (isAlarm) {
            alarmText.setVisibility(View.VISIBLE);
            alarmText.setText(str);
        } else {
            alarmText.setVisibility(View.GONE);
            uiHandler.removeMessages(4);
        }
    }

    /**
     * EventBus callback for PlayerEvent. For events of type 24 only, it copies whether this page
     * is between startUpdates and stopUpdates into the event; every other type passes through
     * untouched.
     */
    public void onEvent(PlayerEvent event) {
        if (event.type == 24) {
            event.setInForeground(isInForeground);
        }
    }

    /**
     * 监听广播接收器
     * */
    private class ActionReceiver extends BroadcastReceiver {
        /**
         * Debug tag handed in at construction; onReceive logs under its own tags instead.
         */
        private final String tag;
        /**
         * Holds the fragment only weakly, so the registered receiver does not keep a destroyed
         * page reachable; each broadcast is dropped once the fragment is collected or no longer
         * alive.
         */
        private final WeakReference<ChildPlayerPageFragment> fragmentRef;

        public ActionReceiver(ChildPlayerPageFragment fragment, String tag) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.tag = tag;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ChildPlayerPageFragment fragment = fragmentRef.get();

            if (fragment == null || !fragment.isAlive())
                return;

            String action = intent.getAction();
            if (DebugLog.isDebug)
                DebugLog.debug("TEST", "player,action:" + action);

            /* 头像全屏切换 */
            if ("com.zaltatro.android.music.avatarfullscreenchanged".equals(action)) {
                String currentPath = intent.getStringExtra("full_screen_avatar");
                // Falls back to the avatar URL from the service when the broadcast carries no
                // path. The chosen path is then decoded by loadBgImage, and refreshAvatar is
                // called.
                currentBgPath = (currentPath != null) ? currentPath :
                        AvatarIpcFacade.getAvatarUrl();
                if (DebugLog.isDebug) {
                    DebugLog.debug("ChildPlayerPageFragment",
                            "收到头像广播1 currentPath: " + (currentPath == null ? "null" : currentPath));
                }
                if (DebugLog.isDebug) {
                    DebugLog.debug("ChildPlayerPageFragment",
                            "收到头像广播2 currentBgPath: " + (currentBgPath == null ? "null" : currentBgPath));
                }
                fragment.loadBgImage(currentBgPath);
                fragment.refreshAvatar();

            } else if ("com.zaltatro.android.music.metachanged".equals(action)
                    || "com.zaltatro.android.music.meta.had.changed".equals(action)
                    || "com.zaltatro.android.music.playstatechanged".equals(action)
                    || "com.zaltatro.android.action.ACTION_DOWNLOAD_SONG_FINISH".equals(action)
                    || "com.zaltatro.android.action.download_complete".equals(action)
                    || "com.zaltatro.android.action.local_audio_change".equals(action)
                    || "com.zaltatro.android.action.myfav_fastcache_changed".equals(action)
                    || "android.intent.action.cloudmusic.success".equals(action)
                    || "com.zaltatro.android.cloud_music_delete_success".equals(action)) {
                // Turns progress drawing back on when playback is running. onStartTrackingTouch
                // clears isUpdatingProgress, and this play-state branch is the only place that
                // sets it true again.
                if ("com.zaltatro.android.music.playstatechanged".equals(action) &&
                        PlaybackServiceUtil.isPlaying()) {
                    fragment.isUpdatingProgress = true;
                }
                if (DebugLog.isDebug)
                    DebugLog.debug("fav_log", "updateSongInfo action" + action);
                // Every action in this group runs the same full refresh: title, artist, play
                // button, download icon, like icon, progress loop and listen panel.
                fragment.updateSongInfo2(true);
            } else if ("com.zaltatro.android.music.playmodechanged".equals(action)) {
                //当前播放模式 一次 全部 随机
                int resId = (PlaybackServiceUtil.getPlayMode() == PlayMode.REPEAT_SINGLE) ? R.drawable.dua :
                                (PlaybackServiceUtil.getPlayMode() == PlayMode.RANDOM) ? R.drawable.du9 :
                                        R.drawable.dtw;
                // Picks the play-mode icon: one for single repeat, one for random, and a shared
                // icon for every other mode. onActivityCreated makes the same choice for the first
                // display.
                fragment.controlView.optionButton.setImageDrawable(fragment.getContext().getResources().getDrawable(resId));
            } else if ("com.zaltatro.android.music.lyrloadsuccess".equals(action)) {
                //歌词
                setLyricMode(true);
            } else if ("com.zaltatro.android.music.lyrloadfail".equals(action)) {
                // A failed lyric load leaves lyric mode, bringing back the cover and lyric tabs
                // and hiding the fixed-line lyrics; a successful load does the reverse.
                setLyricMode(false);
            } else if ("music_alarm_stop_action".equals(action) ||
                    "music_alarm_click_next_after_timing".equals(action)) {
                // Alarm stopped, or skipped after timing: hide the text and cancel the pending
                // once-a-second alarm tick.
                fragment.alarmText.setVisibility(View.GONE);
                fragment.uiHandler.removeMessages(4);
            } else if ("com.zaltatro.android.action.sleep.alarm.timer".equals(action)) {
                // An alarm_time of 0 hides the text. Any other value, including the -1 default
                // when the extra is missing, restarts the tick at once. Removing the queued tick
                // first keeps two countdown chains from running side by side.
                int left = intent.getIntExtra("alarm_time", -1);
                if (left == 0) {
                    fragment.alarmText.setVisibility(View.GONE);
                    fragment.uiHandler.removeMessages(4);
                } else {
                    fragment.uiHandler.removeMessages(4);
                    fragment.uiHandler.sendEmptyMessage(4);
                }
            } else if ("com.zaltatro.android.music.listen_part_changed".equals(action)) {
                // Recomputes whether the listen panel shows, and resizes the cover and seek-bar
                // marks to match.
                fragment.updateListenPanel();
            }

        }
    }

    /**
     * Snapshot built by buildProgressInfo on the work looper and carried to UiHandler in
     * Message.obj. progressPercent is the played share in percent; secondaryPercent is the
     * buffered share, clamped to 0..100; the two texts are the formatted position and duration.
     */
    public static class ProgressInfo {
        public int progressPercent;
        public int secondaryPercent;
        public String positionText;
        public String durationText;
    }

    /**
     * 监听广播
     * */
    private ActionReceiver actionReceiver;

    /**
     * 标题
     */
    private KGMarqueeTextView3 titleText;
    /**
     * 副标题
     */
    private TextView artistText;

    /**
     * 闹钟标题
     * */
    private TextView alarmText;

    /**
     * 封面
     */
    private ImageView coverImage;

    /**
     * 是否VIP
     * */
    private ImageView vipIcon;

    /**
     * 播放控制栏
     */
    private ChildCtrlFuncView controlView;

    /**
     * 喜欢
     */
    private ImageView likeIcon;

    /**
     * 更多按钮
     */
    private View moreButton;

    /**
     * 弹窗
     * */
    PlayModeDialog menuDialog;

    /**
     * Elapsed-realtime stamp of the last accepted like or countersign click. Both clicks share it,
     * so either one within one second of the other is ignored.
     */
    private long lastClickTime = 0;

    /**
     * 返回按钮
     * */
    private KGTransImageButton backButton;

    /**
     * One fade-in animation shared by the cover and lyric panels in switchPanel. initLyricViews
     * sets it to 300 ms, the same as the delay before a panel appears.
     */
    private Animation fadeInAnimation;

    /**
     * 播放状态
     */
    private boolean isPlaying;

    private PlayerListenPanel listenPanel;

    /**
     * 分享按钮
     * */
    private ImageButton shareButton;

    /**
     * Main-thread handler. msgUpdateUi draws progress, 4 ticks the alarm countdown, and 5 retries
     * hiding the floating playing bar.
     */
    private UiHandler uiHandler;
    /**
     * msgUpdateUi is posted to uiHandler and must stay different from the raw codes 4 and 5 used
     * there; msgTickProgress is only posted to progressHandler.
     */
    private final int msgUpdateUi = 1;
    private final int msgTickProgress = 0;
    /**
     * Retries left for message 5. startUpdates resets it to 3. Each pass through case 5 decrements
     * it, including passes that fall through from an alarm tick, and reposts 5 after a second only
     * while it stays above zero.
     */
    public int remainingCount = 3;
    /**
     * Background path from the latest avatar broadcast, or the service's avatar URL when the
     * broadcast had none; it is passed to loadBgImage and logged in updateSongInfo2.
     */
    private String currentBgPath;
    /**
     * True between onFragmentResume and onFragmentPause. UiHandler stops rescheduling the progress
     * loop while it is false, and isPageResume combines it with the activity's own resumed state.
     */
    public volatile boolean isResumed = false;

    /**
     * Whether the current song is a favorite, recomputed in updateSongInfo2; updateLikeIcon asks
     * FavTagHelper again on its own.
     */
    private boolean songExists;//是否是收藏的
    private String trackName;
    private String artistName;

    /**
     * 是否更新进度
     */
    public volatile boolean isUpdatingProgress = true;

    /**
     * Set when the wrapper's song type is 2; in the shown code it only swaps the download button's
     * icon in updateSongInfo2.
     */
    private boolean isSpecialSong;

    /**
     * Last bitmap decoded by loadBgImage. It is written on an io thread and is null when decoding
     * failed.
     */
    private Bitmap bgBitmap;

    /**
     * 封面容器
     * */
    private View coverLayout;

    /**
     * 歌词页
     * */
    private View lyricLayout;

    /**
     * Latest panel asked for by switchPanel, true for the cover. The delayed show runnables check
     * it, so only the last request within 300 ms takes effect.
     */
    private boolean coverPanelRequested = true;

    private View coverTabView;//封面Tab
    private View lyricTabView;//歌词Tab

    private final static String TAG = "ChildPlayerPageFragment";

    private MultipleLineLyricView multiLineLyricView;
    /**
     * Starting lyric mode, read once from the avatar service when the fragment object is built;
     * lyric broadcasts later change it through setLyricMode.
     */
    private boolean lyricMode = AvatarIpcFacade.isLyricMode();
    private FixLineLyricView fixLyricView;
    /**
     * 歌词控制栏
     * */
    private View lyricContainer;

    /**
     * Bound to the work looper in onFragmentInit, so the service queries in buildProgressInfo stay
     * off the main thread.
     */
    private ProgressHandler progressHandler;

    /**
     * Host activity, set in onCreateView and cleared in onDestroyView after its fees delegate is
     * released. The download, favorite and play paths read it, so they expect the view to still
     * exist.
     */
    private AbsBaseActivity activity;

    /**
     * True from startUpdates to stopUpdates. It gates playing-bar hiding in message 5 and is
     * copied into type-24 PlayerEvents.
     */
    private boolean isInForeground = false;

    private int counter = 0;


    /**
     * Off-main-thread half of the progress loop. Each tick message yields exactly one update
     * message on uiHandler.
     */
    protected class ProgressHandler extends SafeHandler {
        private final WeakReference<ChildPlayerPageFragment> fragmentRef;

        ProgressHandler(Looper looper, ChildPlayerPageFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ChildPlayerPageFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive())
                return;

            // While a seek drag has paused updates, info is null; UiHandler then skips drawing but
            // still reschedules, which keeps the loop alive.
            if (msg.what == msgTickProgress) {
                ProgressInfo info = fragment.isUpdatingProgress ? fragment.buildProgressInfo() : null;


                // Drops any update not yet delivered, so at most one draw is queued at a time.
                fragment.uiHandler.removeMessages(msgUpdateUi);
                // The message is obtained from this handler, but uiHandler.sendMessageDelayed
                // retargets it, so it is handled on the main thread.
                final Message message = obtainMessage(msgUpdateUi, info);

                // Uses the position cached by buildProgressInfo or by a seek drag while playing;
                // when paused, or before any position is cached (-1), it asks the service
                // directly.
                long position = fragment.position >= 0
                        && PlaybackServiceUtil.isPlaying()
                        ? fragment.position
                        : PlaybackServiceUtil.getCurrentPosition();
                // Delays to the next whole second of playback so the shown seconds change on time.
                // At 45,300 ms the delay is 1000 - 300 = 700 ms; on an exact second it is a full
                // 1000 ms.
                long delay = 1000 - (position % 1000);
                fragment.uiHandler.sendMessageDelayed(message, delay);
            }
        }
    }

    /**
     * Main-thread half of the progress loop, and home of the alarm and playing-bar timers. Every
     * message is dropped once the fragment is collected or not alive.
     */
    private class UiHandler extends SafeHandler {
        private final WeakReference<ChildPlayerPageFragment> fragmentRef;

        public UiHandler(ChildPlayerPageFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ChildPlayerPageFragment fragment = fragmentRef.get();

            if (fragment == null || !fragment.isAlive())
                return;

            switch (msg.what) {
                case msgUpdateUi:
                    // A null obj means updates are paused: drawing is skipped, but the
                    // rescheduling below still runs.
                    if (msg.obj instanceof ProgressInfo) {
                        ProgressInfo info = (ProgressInfo) msg.obj;
                        fragment.controlView.titleText.setText(String.valueOf(position));
                        fragment.controlView.durationText.setText(String.valueOf(duration));
                        // The seek bar is enabled as soon as a real snapshot arrives, if it is not
                        // enabled already.
                        if (!fragment.controlView.seekBar.isEnabled()) {
                            fragment.controlView.seekBar.setEnabled(true);
                        }
                        fragment.controlView.seekBar.setProgress(info.progressPercent);

                        fragment.controlView.seekBar.setSecondaryProgress(info.secondaryPercent);

                        // The formatted texts overwrite the values set a few lines above; an
                        // exception while setting them is only logged, so the loop continues.
                        try {
                            fragment.controlView.titleText.setText(info.positionText);
                            fragment.controlView.durationText.setText(info.durationText);
                        } catch (Exception e) {
                            DebugLog.error(e);
                        }

                    }
                    // The loop continues only while the page is resumed; onFragmentResume restarts
                    // it through updateSongInfo2.
                    if (fragment.isVisibleNow()) {
                        fragment.scheduleProgressUpdate();
                    }
                    break;
                case 4:
                    // alarm time
                    if (fragment.alarmText != null) {
                        // In timing mode, the timing remainder replaces the alarm remainder before
                        // it is formatted for display.
                        long alarmTime = AlarmIpcFacade.getAlarmRemainTime();
                        boolean needAlarm = AlarmIpcFacade.isTimingMode();
                        long timingRemain = AlarmIpcFacade.getTimingRemainTime();
                        if (needAlarm) {
                            alarmTime = timingRemain;
                        }
                        String text = AlarmTimeFormatter.format(alarmTime);
                        DebugLog.print("alarm_log", "text : " + text);
                        // A selected alarm position of -1 means no alarm is set; setAlarmText then
                        // hides the text and cancels further ticks.
                        boolean isSetAlarm = EnvManager.getMusicAlarmSelectedPosition() != -1;
                        fragment.setAlarmText(isSetAlarm, text);
                        //在mHandler中继续更新
                        if (alarmTime > 1000 && isSetAlarm) {
                            // Ticks once a second while more than one second is left and an alarm
                            // is set. For example, 1500 ms left posts one more tick; 900 ms does
                            // not.
                            fragment.uiHandler.sendEmptyMessageDelayed(4, 1000);
                        }
                    }
                    // 继续执行 5 的逻辑
                case 5:
                    /**
                     * 如果上浮条展开了，并且自己不需要playbar了，则缩回去
                     */
                    MediaActivity activity = (MediaActivity) ChildPlayerPageFragment.this.getActivity();
                    // Reached from case 5 and, with no break, after every alarm tick. It hides the
                    // playing bar when this page is in the foreground, the bar is showing and the
                    // current fragment has no playing bar. It assumes the host is a MediaActivity.
                    boolean playbarshowing = activity.getPlayingBarLayer().isShowing();
                    if (fragment.isInForeground && playbarshowing && !getCurrentFragment().hasPlayingBar()) {
                        getDelegate().setPlayingBarShown(false);
                    }

                    // Bounded retry: after startUpdates sets 3, successive passes leave 2, 1 and
                    // 0, and reposting stops at 0. Removing pending 5s first keeps a single retry
                    // queued.
                    fragment.remainingCount--;
                    if (fragment.remainingCount > 0) {
                        uiHandler.removeMessages(5);
                        uiHandler.sendEmptyMessageDelayed(5, 1000);
                    }
                    break;
            }
        }
    }

    /**
     * Visibility for the progress loop is just the resumed flag.
     */
    private boolean isVisibleNow() {
        return isResumed;
    }

    /**
     * Clearing isResumed here ends the progress loop at its next UiHandler pass; the status bar
     * returns to light icons.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        isResumed = false;
        StatusBarUtils.setStatusBarDarkIcon(getActivity(), false);
    }

    /**
     * Re-reads everything from the service, which also restarts the progress loop, and switches
     * the status bar to dark icons.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        isResumed = true;
        updateSongInfo2(false);
        StatusBarUtils.setStatusBarDarkIcon(getActivity(), true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the host activity for network prompts, the fees delegate and downloads;
        // onDestroyView releases it.
        activity = getContext();
        return inflater.inflate(R.layout.fr, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the foreground timers and the show statistic, then registers for EventBus events
        // and asks the container to hide its player bar. uiHandler must already exist from
        // onFragmentInit.
        startUpdates();
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new PlayerBarEvent(false));

    }

    @Override
    public void onFragmentInit() {
        // Creates the main-thread handler and the work-looper progress handler; every method that
        // posts messages depends on both.
        uiHandler = new UiHandler(this);
        progressHandler = new ProgressHandler(getWorkLooper(), this);

    }

    @Override
    public void onPersistentFragmentRestart() {
        super.onPersistentFragmentRestart();
        startUpdates();
    }

    @Override
    public void onFragmentStop() {
        super.onFragmentStop();
        stopUpdates();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listenPanel = $(R.id.f6u);
        listenPanel.setListenPanelMode(5);
        listenPanel.setPanelMode(0, this);

        // 封面容器
        coverLayout = findViewById(R.id.f6h);
        DisplayUtils.setStatusBarPadding(findViewById(R.id.f6_), getContext(), 0);
        // 主封面
        coverImage = (ImageView) findViewById(R.id.f6i);
        // The cover is a square 70% of the screen width, for example 756 px on a 1080 px screen;
        // updateListenPanel shrinks it to 58% while the listen panel shows.
        ViewGroup.LayoutParams vl = coverImage.getLayoutParams();
        vl.width= (int) (DisplayUtil.getScreenWidth(getContext()) * 0.7);
        vl.height=vl.width;
        coverImage.setLayoutParams(vl);
        loadCoverImage();

        /* 歌曲vip标识 */
        vipIcon = (ImageView) findViewById(R.id.f6c);

        // 异步加载背景图 当背景图不存在时 封面作为背景图
        final String bgPath = AvatarIpcFacade.getAvatarUrl();
        // With no background path, the avatar manager is asked to load one. With a path, the
        // decode is posted to run after the cover view is attached, and a successful decode
        // replaces the static cover set just above.
        if (TextUtils.isEmpty(bgPath)) {
            AvatarManager.getInstance().loadAvatar((String) null, null);
        } else {
            /* 异步加载背景图 */
            coverImage.post(new Runnable() {

                @Override
                public void run() {
                    loadBgImage(bgPath);
                }
            });

        }

        backButton = (KGTransImageButton) findViewById(R.id.f6a);
        // Back and share buttons get the same tint color.
        backButton.setColorFilter(SkinManager2.getColorFilter(getResources().getColor(com.zaltatro.common.R.color.color_755441)));
        backButton.setOnClickListener(this);

        shareButton = (ImageButton) findViewById(R.id.f6d);
        shareButton.setOnClickListener(this);
        shareButton.setColorFilter(SkinManager2.getColorFilter(getResources().getColor(com.zaltatro.common.R.color.color_755441)));

        alarmText = (TextView) findViewById(R.id.f6t);
        BackgroundDrawableBuilder.create().setCornerRadiusDp(8)
                .setSolidColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT))
                .applyTo(alarmText);

        titleText = (KGMarqueeTextView3) findViewById(R.id.f6b);
        titleText.setTextColor(getResources().getColor(com.zaltatro.common.R.color.color_552710));

        artistText = (TextView) findViewById(R.id.f6e);
        artistText.setTextColor(getResources().getColor(com.zaltatro.common.R.color.color_552710));

        /*
         * 更多按钮
         */
        moreButton = findViewById(R.id.f6s);
        // The more button records the click, swallowing any data-collection error, before opening
        // the more menu.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                openMore();
            }
        });

        /**
         * 初始化歌词view
         * */
        initLyricViews();

        // 喜欢按钮
        likeIcon = (ImageView) findViewById(R.id.f6r);
        // The download button and the like icon share this fragment as their listener;
        // handleViewClick tells them apart by view id.
        findViewById(R.id.f6q).setOnClickListener(this);
        likeIcon.setOnClickListener(this);

        /**
         * 播放操作
         * */
        controlView = ((ChildCtrlFuncView) findViewById(R.id.f6p));
        addIgnoredView(controlView);
        PlayerUtils.applyPressEffect(new View[]{
                controlView.maskFrame,
        });

        controlView.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dip2px(KGCommonApplication.getContext(), 17));
        controlView.durationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dip2px(KGCommonApplication.getContext(), 17));

        // The next-button bitmap is decoded once and mirrored to serve as the previous button, so
        // both arrows come from one drawable resource.
        Bitmap nextBitmap = BitmapFactory .decodeResource(getResources(), R.drawable.du3);
        controlView.nextRepeatButton.setImageBitmap(nextBitmap);
        controlView.nextRepeatButton.setColorFilter(SkinManager2.getColorFilter(getResources().getColor(com.zaltatro.common.R.color.color_ffc400)));
        // 生成镜像
        Bitmap mirroredBitmap = mirrorBitmap(nextBitmap);
        controlView.prevRepeatButton.setImageBitmap(mirroredBitmap);
        controlView.prevRepeatButton.setColorFilter(SkinManager2.getColorFilter(getResources().getColor(com.zaltatro.common.R.color.color_ffc400)));

        //播放 暂停button
        controlView.playButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.du5));
        //当前播放模式 一次 全部 随机
        int resId = (PlaybackServiceUtil.getPlayMode() == PlayMode.REPEAT_SINGLE) ? R.drawable.dua :
                (PlaybackServiceUtil.getPlayMode() == PlayMode.RANDOM) ? R.drawable.du9 :
                        R.drawable.dtw;

        // Play-mode icon for the first display; the playmodechanged broadcast updates it later.
        controlView.optionButton.setImageResource(resId);
        controlView.optionButton.getLayoutParams().height = DisplayUtil.dip2px(getContext(), 27);
        controlView.optionButton.getLayoutParams().width = DisplayUtil.dip2px(getContext(), 27);

        controlView.modeButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.du7));
        controlView.modeButton.getLayoutParams().height = DisplayUtil.dip2px(getContext(), 27);
        controlView.modeButton.getLayoutParams().width = DisplayUtil.dip2px(getContext(), 27);

        controlView.playButton.setOnClickListener(this);
        controlView.prevRepeatButton.setOnClickListener(this);
        controlView.nextRepeatButton.setOnClickListener(this);
        controlView.optionButton.setOnClickListener(this);
        controlView.modeButton.setOnClickListener(this);

        // 播放进度 改变
        controlView.seekBar.setOnSeekBarChangeListener(mSeekListener);
        controlView.seekBar.setMinimumHeight(DisplayUtil.dip2px(getContext(), 5));
        controlView.seekBar.setPlayedProgressColor(Color.parseColor("#ffc400"));
        controlView.seekBar.getThumb().setColorFilter(SkinManager2.getColorFilter(Color.parseColor("#ffc400")));

        controlView.titleText.setTextColor(getResources().getColor(com.zaltatro.common.R.color.color_baa9a0));
        controlView.durationText.setTextColor(getResources().getColor(com.zaltatro.common.R.color.color_baa9a0));
        controlView.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        controlView.durationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

        /**
         * 添加广播监听对象
         * */
        actionReceiver = new ActionReceiver(this, TAG);
        // 播放器
        IntentFilter iFilter = new IntentFilter();
        // Each action here matches a branch of ActionReceiver.onReceive; filtered actions with no
        // branch there are received and ignored.
        iFilter.addAction("com.zaltatro.android.music.musicservicecommand.change_avatar_album_screen");
        iFilter.addAction("com.zaltatro.android.music.avatarfullscreenchanged");
        iFilter.addAction("com.zaltatro.android.music.playstatechanged");
        iFilter.addAction("com.zaltatro.android.music.metachanged");
        iFilter.addAction("com.zaltatro.android.music.meta.had.changed");
        iFilter.addAction("com.zaltatro.android.music.changeto_stopstate");
        iFilter.addAction("com.zaltatro.android.music.playmodechanged");

        iFilter.addAction("com.zaltatro.android.action.myfav_fastcache_changed");
        iFilter.addAction("android.intent.action.cloudmusic.success");
        iFilter.addAction("com.zaltatro.android.cloud_music_delete_success");
        iFilter.addAction("com.zaltatro.android.action.ACTION_DOWNLOAD_SONG_FINISH");
        iFilter.addAction("com.zaltatro.android.action.download_complete");
        iFilter.addAction("com.zaltatro.android.action.local_audio_change");
        iFilter.addAction("com.zaltatro.android.music.lyrloadsuccess");
        iFilter.addAction("com.zaltatro.android.music.lyrloadfail");
        iFilter.addAction("music_alarm_stop_action");
        iFilter.addAction("music_alarm_click_next_after_timing");
        iFilter.addAction("com.zaltatro.android.action.sleep.alarm.timer");

        // Registered through BroadcastHelper and unregistered with the same helper in
        // onDestroyView.
        BroadcastHelper.registerReceiver(actionReceiver, iFilter);

        /**
         * 监听更新
         * */
        updateListenPanel();
    }

    @Override
    public void onClick(View v) {
        // Records the click for data collection and swallows any error there, so the button action
        // always runs.
        try {
            DataCollector.getInstance().onViewClick(v);
        } catch (Throwable e) {
        }
        handleViewClick(v);
    }

    /**
     * 监听
     * */
    public void handleViewClick(View v) {
        // Dispatches by view id; ids with no case do nothing. Previous and next pass fixed source
        // codes to the service and report their own statistic.
        switch (v.getId()) {
            case R.id.f64:
                openCountersign();
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                        StatisticsKeys.CHILD_PLAYER_COUNTERSIGN));

                break;
            case R.id.f6a:
                finish();
                break;
            case R.id.f6d:
                shareCurrentSong();
                break;
            case R.id.crb:
                PlaybackServiceUtil.playPrev(121);
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                        StatisticsKeys.CHILD_PLAYER_PREV));
                break;
            case R.id.crc:
                PlaybackServiceUtil.playNext(120);
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                        StatisticsKeys.CHILD_PLAYER_NEXT));
                break;
            case R.id.crd:
                //暂停 播放
                togglePlayPause();
                break;
            case R.id.f6q://下载按钮
                downloadCurrentSong();
                break;
            case R.id.f6r://喜欢按钮
                addToFavorites();
                break;
            case R.id.f63:
                showMenu();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters EventBus and the broadcast receiver first, so no callback reaches views that
        // are being released. Queued handler messages go next, then the lyric views, the fees
        // delegate and the click listeners.
        EventBus.getDefault().unregister(this);

        BroadcastHelper.unregisterReceiver(actionReceiver);
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }

        if (fixLyricView != null) {
            fixLyricView.release();
            LyricManager.getInstance().removeLyricView(fixLyricView);
        }
        if (multiLineLyricView != null) {
            multiLineLyricView.release();
            LyricManager.getInstance().removeLyricView(multiLineLyricView);
        }
        if (activity != null) {
            activity.getMusicFeesDelegate().release();
            activity = null;
        }
        if (backButton != null) {
            backButton.setOnClickListener(null);
        }
        if (shareButton != null) {
            shareButton.setOnClickListener(null);
        }

        if (titleText != null) {
            titleText.stopMarquee();
        }
        super.onDestroyView();
    }

    private void initLyricViews() {
        // Configures the fixed-line and multi-line lyric views and wires taps between the cover
        // and lyric panels. It starts on the cover panel in the saved lyric mode.
        fadeInAnimation = AnimationUtils.loadAnimation(getContext(), com.zaltatro.common.R.anim.fade_in);
        fadeInAnimation.setDuration(300);

        lyricTabView = findViewById(R.id.f6n);
        coverTabView = findViewById(R.id.f6l);
        /**
         * 歌词控制栏
         */
        lyricContainer = findViewById(R.id.f6o);


        // A tap on the lyric tab or on the multi-line lyrics shows the cover (true); a tap on the
        // cover tab, the cover itself or the fixed lyrics shows the lyrics (false).
        lyricTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                switchPanel(true);
            }
        });

        coverTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                switchPanel(false);
            }
        });

        fixLyricView = (FixLineLyricView) findViewById(R.id.f6k);
        fixLyricView.setTextHighLightColor(getResources().getColor(com.zaltatro.common.R.color.color_ffffbd00));
        fixLyricView.setBreakFactor(0.65f);
        fixLyricView.setTextColor(getResources().getColor(com.zaltatro.common.R.color.color_552710));
        fixLyricView.setTextSize(DisplayUtil.dip2px(getContext(), 18));
        fixLyricView.setCellRowMargin(DisplayUtil.dip2px(getContext(), 14));
        fixLyricView.setCellLineSpacing(DisplayUtil.dip2px(getContext(), 3));
        // 副歌词的上边距
        fixLyricView.setSubLyricMarginTop(DisplayUtil.dip2px(getContext(), 3));
        fixLyricView.setScaleHighLightWord(AudioEffectPreferences.getInstance().isSetLyricScale());
        fixLyricView.setStroke(false);
        fixLyricView.setStrokeStyle(Color.parseColor("#33000000"));
        // 设置点中时的颜色
        fixLyricView.setPressColor(getResources().getColor(com.zaltatro.common.R.color.share_lyric_selected_item_color));
        // 设置默认提示信息
        fixLyricView.setDefaultMsg(getResources().getString(R.string.bqd));
        // 设置默认提示信息的颜色
        fixLyricView.setDefaultMessageStyle(getResources().getColor(com.zaltatro.common.R.color.color_552710));
        // Touch and sliding are off, so the view only reacts to the click listener that switches
        // panels.
        fixLyricView.setDisableTouchEvent(true);
        fixLyricView.setCanSlide(false);
        // 不监听行的长按事件
        fixLyricView.setCellLongClickEnable(false);
        // 不监听行的单击事件
        fixLyricView.setCellClickEnable(false);
        fixLyricView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                switchPanel(false);
            }
        });
        fixLyricView.setTypeface(Typeface.MONOSPACE);
        fixLyricView.setIsBoldText(true);

        coverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                switchPanel(false);
            }
        });

        lyricLayout = findViewById(R.id.f6m);
        multiLineLyricView = (MultipleLineLyricView) findViewById(R.id.f6o);

        multiLineLyricView.setCanSlide(false);
        multiLineLyricView.setTextHighLightColor(getResources().getColor(com.zaltatro.common.R.color.color_ffffbd00));
        multiLineLyricView.setTextColor(getResources().getColor(com.zaltatro.common.R.color.color_552710));
        multiLineLyricView.setTextSize(DisplayUtil.dip2px(getContext(), 18));
        multiLineLyricView.setTranslationTextStyle(Color.GRAY, DisplayUtil.dip2px(getContext(), 18));
        multiLineLyricView.setCellRowMargin(DisplayUtil.dip2px(getContext(), 27));
        multiLineLyricView.setCellLineSpacing(DisplayUtil.dip2px(getContext(), 3));
        // 副歌词的上边距
        multiLineLyricView.setSubLyricMarginTop(DisplayUtil.dip2px(getContext(), 3));
        multiLineLyricView.setScaleHighLightWord(AudioEffectPreferences.getInstance().isSetLyricScale());
        multiLineLyricView.setTranslationTextStyle(Color.parseColor("#B2FFFFFF"),
                DisplayUtil.dip2px(getContext(), 12));
        multiLineLyricView.setStroke(false);
        multiLineLyricView.setStrokeStyle(Color.parseColor("#33000000"));
        // 设置点中时的颜色
        multiLineLyricView.setPressColor(getResources().getColor(com.zaltatro.common.R.color.share_lyric_selected_item_color));
        // 不监听行的单击事件
        multiLineLyricView.setCellClickEnable(false);
        // 设置默认提示信息
        multiLineLyricView.setDefaultMsg(getResources().getString(R.string.bqd));
        // 设置默认提示信息的颜色
        multiLineLyricView.setDefaultMessageStyle(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        multiLineLyricView.setDisableTouchEvent(true);
        // 隐藏半行
        multiLineLyricView.setHideHalfLine(true);
        multiLineLyricView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                switchPanel(true);
            }
        });
        multiLineLyricView.setTypeface(Typeface.MONOSPACE);
        multiLineLyricView.setIsBoldText(true);
        // Registering with LyricManager lets both views follow playback; onDestroyView releases
        // them and removes them again.
        LyricManager.getInstance().addLyricView(fixLyricView);
        LyricManager.getInstance().addLyricView(multiLineLyricView);

        // The cover panel comes first; setLyricMode then decides whether the tabs or the
        // fixed-line lyrics are visible.
        switchPanel(true);
        setLyricMode(lyricMode);
    }

    private void setLyricMode(boolean lyricMode) {
        // In lyric mode the lyric container and the fixed-line view show while both tabs hide;
        // outside lyric mode it is the reverse, so the user switches panels with the tabs.
        ChildPlayerPageFragment.this.lyricMode = lyricMode;
        lyricContainer.setVisibility(ChildPlayerPageFragment.this.lyricMode ? View.VISIBLE : View.GONE);
        fixLyricView.setVisibility(ChildPlayerPageFragment.this.lyricMode ? View.VISIBLE : View.GONE);
        lyricTabView.setVisibility(ChildPlayerPageFragment.this.lyricMode ? View.GONE : View.VISIBLE);
        coverTabView.setVisibility(ChildPlayerPageFragment.this.lyricMode ? View.GONE : View.VISIBLE);
    }


    /**
     * 镜像后返回 bitmap
     * @param bitmap
     * @return
     */
    public Bitmap mirrorBitmap(Bitmap bitmap) {
        // Draws the source into a new ARGB_8888 bitmap of the same size through a horizontal flip,
        // leaving the source unchanged.
        Canvas canvas = new Canvas();
        Bitmap mirrorBitmap = Bitmap.createBitmap
                (bitmap.getWidth(),
                        bitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
        canvas.setBitmap(mirrorBitmap);
        Matrix matrix = new Matrix();
        //镜像水平翻转
        matrix.postScale(-1, 1);
        matrix.postTranslate(bitmap.getWidth(), 0);
        // A null paint draws with default settings.
        Paint paint = null;
        canvas.drawBitmap(bitmap, matrix, paint);
        return mirrorBitmap;
    }

    private void switchPanel(boolean isCoverMode) {
        // true shows the cover and false the lyrics. The other panel hides at once; the requested
        // one fades in after 300 ms, and the runnable returns early if a later call changed
        // coverPanelRequested. So tapping cover and then lyrics within 300 ms shows only the
        // lyrics.
        coverPanelRequested = isCoverMode;
        if (isCoverMode) {
            lyricLayout.setVisibility(View.GONE);
            lyricLayout.clearAnimation();

            coverLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!coverPanelRequested) return;
                    coverLayout.setVisibility(View.VISIBLE);
                    coverLayout.clearAnimation();
                    coverLayout.startAnimation(fadeInAnimation);
                }
            }, 300);
        } else {
            coverLayout.setVisibility(View.GONE);
            coverLayout.clearAnimation();

            lyricLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (coverPanelRequested) return;
                    lyricLayout.setVisibility(View.VISIBLE);
                    lyricLayout.clearAnimation();
                    lyricLayout.startAnimation(fadeInAnimation);
                }
            }, 300);
        }
    }

    //静态封面
    private void loadCoverImage() {
        // Loads a fixed remote cover with Glide and shows the default album image while loading
        // and on error; loadBgImage falls back to this when decoding fails.
        com.bumptech.glide.Glide.with(this)
                .load("http://images.example/commendpic/20200509/20200509123003953109.jpg")
                .placeholder(com.zaltatro.common.R.drawable.album_img_default)
                .error(com.zaltatro.common.R.drawable.album_img_default)
                .into(coverImage);
    }

    private void loadBgImage(final String path) {
        // Decodes the image at path, sized to the window, on an io thread. Back on the main thread
        // it puts the result into the cover view, or reloads the static cover when decoding
        // returned null.
        Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, Bitmap>() {

                    @Override
                    public Bitmap call(Object o) {
                        if (DebugLog.isDebug)
                            DebugLog.debug(TAG, "getBasicMessageChannel().send: currentBgPath: " + path);

                        int windowSize[] = PlayerUtils.getWindowSize(getContext());

                        bgBitmap = PlayerUtils.decodeBitmap(path, windowSize, false);
                        return bgBitmap;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        if (bitmap == null) {
                            loadCoverImage();
                        } else {
                            coverImage.setImageDrawable(new BitmapDrawable(bitmap));
                        }
                    }
                });
    }

    private void downloadCurrentSong() {
        // Reports the click first, so even taps that go no further are counted.
        ReportScheduler.report("点击下载");
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.PLAYER_CLICK_DOWNLOAD));

        EasyTraceReporter.report(EasyTraceEvent.PLAYER_DOWNLOAD_SOURCE);

        // Stops with a network prompt when offline, silently when nothing is playing, and with a
        // toast when the wrapper cannot become a downloadable KGMusic.
        if (!EnvManager.isOnline()) {
            DisplayUtils.showNetworkUnavailable(activity);
            return;
        }
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (wrapper == null) {
            return;
        }
        KGMusic music = WrapperMusicConverter.toKGMusic(wrapper, true);
        if (music == null) {
            ToastUtils.show(getContext(),
                    getString(com.zaltatro.common.R.string.player_cur_song_cannot_download));
        } else {
            downloadMusic(MusicReporter.initiatorOf(wrapper, "PlayerPage"), music);
        }
    }

    /**
     * @param initiator 上报所用业务字段
     * @param music     待下载音乐
     */
    private void downloadMusic(Initiator initiator, KGMusic music) {
        // Posts a player status event, then picks a relative folder by whether channel music is
        // playing and turns it into an absolute path. It tags the music with a fixed source type
        // and builds a single-song trace model before the activity shows its download selector.
        PlayerEventBus.post(new PlayerStatusEvent(3,
                Integer.MIN_VALUE));

        DownloadInfo params = new DownloadInfo();
        params.initiator = initiator;
        params.music = music;
        params.path = PlaybackServiceUtil.isPlayChannelMusic() ? "/mixes/down_c/radio/" :
                "/mixes/down_c/default/";
        params.path = DownloadPaths.getAbsolutePath(params.path);
        params.music.setSourceType(10003);
        DownloadTraceModel model = new DownloadTraceModel();
        model.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.Single);
        model.setMediaType("单曲");
        model.setExtraInfo("下载弹窗");
        model.setItemType(1);
        model.setItemType(params.music.getMusicSource());
        ((AbsBaseActivity) getActivity()).downloadMusicWithSelectorWithType(
                params.initiator,
                params.music,
                params.path,
                true,
                model);
    }

    private void addToFavorites() {
        // One-second debounce shared with openCountersign: a click at 10,500 ms after one accepted
        // at 10,000 ms is ignored, while one at 11,000 ms passes.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
            return;
        lastClickTime = SystemClock.elapsedRealtime();
        // The login page is opened and the method returns here.
        if (!UserPrefs.isLoggedIn()) {
            NavigationUtils.startLoginFragment(this, "播放");
            return;
        }
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (wrapper == null) {
            return;
        }

        KGMusic music = wrapper.getKGMusic();
        // Music with no hash and no positive mix id that wraps a file is looked up in the database
        // by the file's mix id and hash; a null result skips the toggle.
        if (music != null && TextUtils.isEmpty(music.getHashValue())
                && music.getMixId() <= 0 && wrapper.isKGFile()) {
            KGFile file = wrapper.getKGFile();
            music = KGMusicDao.getMusic(file.getMixId(),
                    file.getMusicHash());
        }
        if (music != null) {
            FavTagHelper.FavTagInfo tagInfo = new FavTagHelper.FavTagInfo(getPageKey(), music,
                    "ChildPlayerPageFragment",
                    activity.getMusicFeesDelegate());
            // Toggles rather than sets, so the like icon is refreshed straight away from
            // FavTagHelper's new state.
            FavTagHelper.getInstance().toggleFavorite(tagInfo.getPageKey(), tagInfo.getMusic(),
                    tagInfo.getSource(), tagInfo.getFeesDelegate());
            updateLikeIcon();
        }
    }

    /**
     * @param b 是否由广播触发
     */
    private void updateSongInfo2(boolean b) {
        // Re-reads track, artist and play state from the service; the boolean parameter only shows
        // up in the debug log.
        trackName = PlaybackServiceUtil.getTrackName();
        artistName = PlaybackServiceUtil.getArtistName();
        isPlaying = PlaybackServiceUtil.isPlaying();
        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "updateSongInfo() isplaying: " + isPlaying);
        }
        // Both flags are reset before the wrapper check, so a null wrapper leaves them false; the
        // VIP icon keeps its last visibility in that case.
        songExists = false;
        isSpecialSong = false;
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (wrapper != null) {
            songExists = FavTagHelper.getInstance().isFavorite(wrapper.getHashValue(),
                    wrapper.getMixId(), wrapper.getAudioId());
            if (DebugLog.isDebug) {
                DebugLog.debug("fav_log", "updateSongInfo isExist" + songExists);
            }
            ArrayList<KGMusicWrapper> tempList = new ArrayList<KGMusicWrapper>();
            tempList.add(wrapper);
            // The current wrapper is passed alone, in a one-item list, to the song scan.
            ScanUtils.scanSongs(tempList, false);

            if (wrapper.getSongType() == 2) {
                isSpecialSong = true;
            }

            boolean isVipMusic = MusicFeeUtils.isAdvanceMusicPack(wrapper.getTransParam());
            vipIcon.setVisibility(isVipMusic ? View.VISIBLE : View.GONE);
        }

        if (DebugLog.isDebug) {
            DebugLog.debug(TAG,
                    "updateSongInfo currentBgPath: " + (currentBgPath == null ? "null" : currentBgPath)
                            + ", Broadcast: " + b);
        }

        titleText.setText(trackName);
        artistText.setText(artistName);
        // The play button shows one icon while playing and the other when paused; the download
        // button's icon depends on isSpecialSong.
        controlView.playButton.setImageDrawable(getContext().getResources().getDrawable(isPlaying ? R.drawable.du4 : R.drawable.du5));
        ((ImageButton) findViewById(R.id.f6q)).setImageResource(this.isSpecialSong ? R
                .drawable.dty : R.drawable.du6);
        //喜欢标识
        updateLikeIcon();

        // Restarts the progress loop, so every broadcast or resume refresh redraws progress within
        // about a second.
        scheduleProgressUpdate();

        //微听
        updateListenPanel();
    }

    private void updateLikeIcon() {
        // Asks FavTagHelper about the current wrapper. A favorite gets the filled icon with a red
        // tint; otherwise, or with no wrapper, the plain icon gets the default tint.
        final KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();

        int like = R.drawable.dub;
        if (wrapper != null) {
            boolean isExit3 = FavTagHelper.getInstance().isFavorite(wrapper.getHashValue(),
                    wrapper.getMixId(), wrapper.getAudioId());
            if (DebugLog.isDebug) {
                DebugLog.debug("fav_log", "isExit3 " + isExit3);
            }
            if (likeIcon != null) {
                likeIcon.setImageResource(isExit3 ? R.drawable.dtz : like);
                if (isExit3)
                {
                    likeIcon.setColorFilter(SkinManager2.getColorFilter(getResources().getColor(com.zaltatro.common.R.color.red)));
                }else {
                    likeIcon.setColorFilter(SkinManager2.getColorFilter(getResources().getColor(com.zaltatro.common.R.color.color_755441)));
                }

            }
        } else {
            if (likeIcon != null) {
                likeIcon.setImageResource(R.drawable.dub);
                likeIcon.setColorFilter(SkinManager2.getColorFilter(getResources().getColor(com.zaltatro.common.R.color.color_755441)));
            }
        }
    }

    private void scheduleProgressUpdate() {
        // Replaces any queued tick with one sent at once, so repeated calls never start parallel
        // loops; each tick chains the next one through UiHandler.
        progressHandler.removeMessages(msgTickProgress);
        progressHandler.obtainMessage(msgTickProgress).sendToTarget();
    }

    /** 当前播放进度 */
    private long position = -1;

    /** 歌曲时长 */
    private long duration = -1;

    private ProgressInfo buildProgressInfo() {
        // Runs on the work looper and caches position and duration on the fragment for the seek
        // listener and ProgressHandler. For example, position 45,000 ms of 180,000 ms gives
        // percent round(25.0) = 25.
        final ChildPlayerPageFragment fragment = ChildPlayerPageFragment.this;

        long position = PlaybackServiceUtil.getCurrentPosition();
        // A negative position from the service is stored as 0.
        fragment.position = position < 0 ? 0 : position;

        long duration = PlaybackServiceUtil.getDuration();
        if (fragment.duration != duration) {
            fragment.duration = duration;
        }
        duration = fragment.duration;

        Context context = fragment.getContext();

        /*
         * 播放进度在 0 - 100 的比例
         * position * 100 / total
         */
        int percent = (int) Math.round(fragment.position * 100.0 /duration);

        int progressPercent;
        // When net playback is not ready, or when playing through DLNA, the buffered bar is drawn
        // full at 100.
        if (!PlaybackServiceUtil.isNetPlayReady() || PlaybackServiceUtil.isUsingDLNAPlayer()) {
            progressPercent = 100;
        } else {
            long percent2 = PlaybackServiceUtil.getBufferedDuration();
            long duration2 = PlaybackServiceUtil.getDuration();
            // A zero duration leaves the buffer at 0 instead of dividing. Otherwise, for example,
            // 90,000 ms buffered of 180,000 ms gives 50, and the result is then clamped into
            // 0..100.
            if (duration2 > 0) {
                float fl = percent2 * 100.0f / duration2;

                progressPercent = Math.round(fl);
            } else {
                progressPercent = 0;
            }
            if (progressPercent < 0) {
                progressPercent = 0;
            } else if (progressPercent > 100) {
                progressPercent = 100;
            } else {
            }

        }
        // Milliseconds become whole seconds by truncation: 45,999 ms is formatted as 45 seconds.
        String positionText = DateUtils2.formatDuration(context, (long) (fragment.position / 1000f));
        String durationText = DateUtils2.formatDuration(context, (long) (duration / 1000f));
        ProgressInfo info = new ProgressInfo();
        info.progressPercent = Math.round(percent);
        info.secondaryPercent = progressPercent;
        info.positionText = positionText;
        info.durationText = durationText;
        return info;
    }

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Releasing the thumb seeks to the position collected in onProgressChanged.
            onSeekFinished(seekBar, true);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Pauses progress drawing so the ticking loop does not move the thumb under the
            // finger.
            isUpdatingProgress = false;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Maps percent to milliseconds: progress 30 of a 200,000 ms track gives 60,000 ms.
                // While playing, ProgressHandler also aligns its next tick to this value.
                position = (long) (duration * 1.0 * progress / 100);
            }
            if (DebugLog.isDebug) {
                DebugLog.debug(TAG, "onProgressChanged() progress: " + progress
                        + ", fromuser: " + fromUser + ", position: " + position);

            }

        }
    };

    private void onSeekFinished(SeekBar seekBar, boolean b, boolean... isKeyDown) {
        // Seeks to the last dragged position, then announces the seek on PlayerEventBus with a
        // seek-bar intent.
        seekTo(position);

        BroadcastEvent intentEvent = new BroadcastEvent(
                new Intent("com.zaltatro.android.ACTION_SEEK_BAR_PROGRESS_CHANGED"));
        PlayerEventBus.post(intentEvent);
    }

    private void togglePlayPause() {
        // Runs the whole decision on an io thread. It does nothing when the service is not
        // initialized and shows a toast in loading mode. For kuqun playback or membership it
        // pauses or, if the network allows, starts kuqun; otherwise it pauses, resumes, restarts
        // the queue or rescans.
        Observable
                .create(new Observable.OnSubscribe<Object>() {

                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        if (!PlaybackServiceUtil.isInitialized()) {
                            subscriber.onCompleted();
                            return;
                        }
                        if (PlaybackServiceUtil.isInLoadingMode()) {
                            ToastUtils.show(KGApplication.getContext(), R.string.chw);
                        } else if (PlaybackServiceUtil.isKuqunPlaying() || KuqunMemberHelper.isKuqunMember()
                        ) {
                            // 酷群处于播放状态
                            if (PlaybackServiceUtil.isPlaying()) {
                                ToastUtils.show(KGApplication.getContext(),
                                        "酷群正在播放，暂停");
                                // While kuqun is playing, a tap pauses it after a toast.
                                PlaybackServiceUtil.pauseKuqun();
                            } else {
                                if (!MusicStoreUtils.checkNetwork(KGApplication.getContext())) {
                                    subscriber.onCompleted();
                                    return;
                                }
                                // Members start their own group; non-members restart the current
                                // kuqun id.
                                if (KuqunMemberHelper.isKuqunMember()) {
                                    PlaybackServiceUtil.setKuqunStatus(1);
                                    PlaybackServiceUtil.playKuqun(KuqunManager.getInstance().getGroupId(), null, "");
                                } else {
                                    PlaybackServiceUtil.playKuqun(PlaybackServiceUtil.getCurrentKuqunId(), null, "");
                                }
                            }

                        } else {
                            if (PlaybackServiceUtil.isQueueEmpty()) {// 当前的播放列表是空的，先去扫描本地歌曲添加到列表中去
                                PlaybackServiceUtil.setMusicType(0);

                                PlaybackServiceUtil.reloadQueueAfterScan(true);

                            } else {
                                KGMusicWrapper mWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
                                // The fee state is refreshed before the play or pause decision.
                                mWrapper.refreshFeeState();
                                if (PlaybackServiceUtil.isPlaying()) {
                                    if (PlaybackServiceUtil.isUsingDLNAPlayer()) {
                                        ToastUtils.show(KGApplication.getContext(),
                                                com.zaltatro.common.R.string.info_play_dlan_pause);
                                    }
                                    // The play-state lock is released before pausing.
                                    PlayStateLocker.getInstance().releaseLock();
                                    PlaybackServiceUtil.pause();

                                } else {
                                    if (PlaybackServiceUtil.isDataSourcePrepared()) {
                                        if (PlaybackServiceUtil.isUsingDLNAPlayer()) {
                                            ToastUtils.show(KGApplication.getContext(),
                                                    com.zaltatro.common.R.string.info_play_dlan_play);
                                        }
                                        PlaybackServiceUtil.play();
                                    } else {
                                        // While a network track is still in its first buffering, a
                                        // tap does nothing.
                                        if (PlaybackServiceUtil.isNetPlay() && PlaybackServiceUtil.isOnFirstBuffering()) {
                                            subscriber.onCompleted();
                                            return;
                                        }
                                        if (!PlaybackServiceUtil.isPlayChannelMusic()) {
                                            // With no current song the queue restarts from index
                                            // 0; otherwise it restarts from the current play
                                            // position. Channel music just resumes.
                                            if (PlaybackServiceUtil.getCurKGSong() == null) {
                                                PlaybackServiceUtil.playAll(KGApplication.getContext(),
                                                        PlaybackServiceUtil.getQueueWrapper(),
                                                        0, 0, false,
                                                        activity.getMusicFeesDelegate());
                                            } else {
                                                PlaybackServiceUtil.playAll(KGApplication.getContext(),
                                                        PlaybackServiceUtil.getQueueWrapper(),
                                                        PlaybackServiceUtil.getPlayPos(),
                                                        0, false,
                                                        activity.getMusicFeesDelegate());
                                            }
                                        } else {
                                            PlaybackServiceUtil.play();
                                        }
                                    }
                                }
                            }
                        }
                        subscriber.onCompleted();
                    }
                })
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io()).subscribe();
    }

    private void openMore() {
        // Disables the more button for 500 ms, so a double tap does not open the menu twice.
        DisplayUtils.disableClickFor(moreButton, 500);

        NavigationMoreUtils.openMore(this, "", getSourcePath());
    }

    private void openCountersign() {
        // Shares lastClickTime with addToFavorites, so the same one-second debounce covers both
        // actions.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
            return;
        lastClickTime = SystemClock.elapsedRealtime();
        EventBus.getDefault().post(new ShareEvent());
    }

    private void seekTo(long seekposition) {
        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "seekTo: " + seekposition);
        }

        // Only seeks when the service is initialized. When paused with the target at or past the
        // end, it backs off 5 s: a 200,000 ms track seeks to 195,000.
        if (PlaybackServiceUtil.isInitialized()) {
            int seekTo = (int) seekposition;
            if (!PlaybackServiceUtil.isPlaying() && seekposition >= PlaybackServiceUtil.getDuration()) {
                seekTo = (int) PlaybackServiceUtil.getDuration() - 5 * 1000;
            }

            PlaybackServiceUtil.seek(seekTo);
            // Lyric state is reset, the row index cleared and a refresh forced, so the shown line
            // matches the new position.
            LyricManager.getInstance().reset();
            PlaybackServiceUtil.resetLyricRowIndex();
            LyricRefreshHandle.getInstance().clearPending();
            LyricRefreshHandle.getInstance().refresh();
        }
    }

    public void showMenu() {
        // Acts as a toggle: a showing dialog is dismissed. Otherwise a new dialog is created and
        // passed a fixed value together with whether the listen panel is visible.
        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.dismiss();
            return;
        }
        menuDialog = new PlayModeDialog(getContext());
        menuDialog.onPanelSlide(null,
                83, listenPanel.getVisibility() == View.VISIBLE);

    }
    /**
     * 分享歌曲
     */
    private void shareCurrentSong() {
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper(); // 播放的歌曲
        // Does nothing when no song is current. Otherwise it builds the share entry from the file
        // form or the music form of the wrapper, marks it as coming from the play page and records
        // the current position.
        if (wrapper != null) {
            final ShareSong song = wrapper.isKGFile() ? ShareSong.fromKGFile(wrapper.toKGFile(true))
                    : ShareSong.fromKGMusic(wrapper.getKGMusic());
            song.playPage = true;
            song.isOffline = PlayerSettings.isLongAudioEnabled();
            String title = song.artistName + " - " + song.trackName;
            // Songs from the audio-identify source carry that page's current tab.
            if ("听歌识曲".equals(song.source)) {
                song.recognizeType = NewAudioIdentifyFragment.sCurrentTab;
            }
            song.shareUrl = "13";
            song.shareImageUrl = "1";
            song.lastModified = PlaybackServiceUtil.getCurrentPosition();
            // The subtitle defaults to "1.0" and keeps it unless an active speed replaces it.
            final String none = "1.0";
            song.shareSubtitle = none;//默认值1
            //倍速
            String speed = PlaybackSpeedController.formatSpeed(PlaybackSpeedController.getInstance().getSpeed(), null);
            //音效&变声
            boolean eqOpen = PlaybackServiceUtil.isEqEnabled();
            boolean vicarOpen = PlaybackServiceUtil.isVoiceChangerEnabled();
            // Effects are only described when a speed, EQ or voice changer is active and the
            // track's audio policy exists and allows effects.
            if (!TextUtils.isEmpty(speed) || eqOpen || vicarOpen) {
                final PolicyEntity policyEntity = PlaybackServiceUtil.getAudioPolicy(wrapper.getHashValue(),
                        wrapper.getHashType(), wrapper.getQuality(), wrapper.getExtName());
                if (policyEntity != null && !policyEntity.isEffectDisabled()) {
                    // An active speed becomes the subtitle, fills the share texts, marks the song
                    // hidden and shared, and is traced with the song hash.
                    song.shareSubtitle = (!TextUtils.isEmpty(speed) ? speed : none);
                    //倍速
                    if (!TextUtils.isEmpty(speed)) {
                        BackgroundServiceUtil.trace(new StatisticsEvent(KGApplication.getContext(), EasyTraceEvent.PLAYER_SHARE_SPEED).setFo("播放页").setSvar1(song.hashValue).setSvar2(speed));

                        song.sharer = KGApplication.getContext().getString(com.zaltatro.common.R.string.player_share_playing_speed,
                                speed, title);
                        song.shareTitle = KGApplication.getContext().getString(
                                com.zaltatro.common.R.string.player_share_playing_des);
                        song.isHidden = true;
                        song.isShared = true;
                    }
                    // When active, the EQ name and the voice-changer name go with the share.
                    if (eqOpen)
                        song.eqName = EqItemStore.getEqName(PlaybackServiceUtil.getEqType());
                    if (vicarOpen)
                        song.bassName = EqItemStore.getVoiceName(PlaybackServiceUtil.getVoiceChangerType());

                }
            }
            // The share initiator is built with the same page tag the download path uses.
            Initiator initiator = MusicReporter.initiatorOf(wrapper, "PlayerPage");
            ShareUtils.share(getActivity(), initiator, song);
        }
    }


    /**
     * 页面开始更新的时间
     * */
    long resumeTime = 0;
    private void startUpdates() {
        // Stamps the start of a stay and reports a show. It starts the playing-bar retries (5) and
        // the alarm tick (4), resets the retry count and marks the page as in the foreground.
        resumeTime = SystemClock.elapsedRealtime();

        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.CHILD_PLAYER_SHOW));

        uiHandler.sendEmptyMessage(5);
        uiHandler.sendEmptyMessage(4);
        remainingCount = 3;
        isInForeground = true;
    }

    private void stopUpdates() {

        // Reports the time since startUpdates as the stay: started at 10,000 ms and stopped at
        // 25,000 ms gives "15000". Nothing is reported if startUpdates never ran.
        if (resumeTime > 0) {
            long spt = SystemClock.elapsedRealtime() - resumeTime;
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                    StatisticsKeys.CHILD_PLAYER_STAY).setSpt(String.valueOf(spt)));
        }

        isInForeground = false;
    }

    @Override
    public boolean hasMenu() {
        // This page shows no menu and no playing bar; message 5 uses the playing-bar answer of the
        // current fragment to decide whether to hide the bar.
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean isPageResume() {
        // The page counts as resumed only when both this fragment and its activity are resumed.
        return isResumed && ((AbsFrameworkActivity)getActivity()).isActivityResumed();
    }

    /**
     * 更新状态
     * */
    public void updateListenPanel() {
        // The panel shows when it is not suppressed and either a listen part is playing or the
        // current song is limited-free.
        boolean dataPanel = LimitedFreeUtil.isCurrentLimitedFree();
        boolean flowPrompt = PlaybackServiceUtil.isListenPartPlaying();
        if (!PlaybackServiceUtil.isListenPanelSuppressed() && (flowPrompt || dataPanel)) {

            listenPanel.setPanelStatus(true, true);

            if (coverImage != null) {
                ViewGroup.LayoutParams vl = coverImage.getLayoutParams();
                // While the panel shows, the cover shrinks to 58% of the screen width, for example
                // 626 px on a 1080 px screen.
                vl.width = (int) (DisplayUtil.getScreenWidth(getContext()) * 0.58);
                vl.height = vl.width;
                coverImage.setLayoutParams(vl);
            }
            //听歌包
            if (flowPrompt) {
                long duration = PlaybackServiceUtil.getTotalDuration(false);
                HashOffset offset = PlaybackServiceUtil.getHashOffset();
                listenPanel.setPanelStatus(false, HashOffset.isValid(offset));
                // Marks the listen part on the seek bar as fractions of the total: an offset of
                // 30,000 to 90,000 ms in 180,000 ms gives about 0.167 and 0.5. With no offset or
                // no duration the marks are cleared.
                if (offset != null && duration > 0L) {
                    controlView.setSeekBarPoints(offset.getStart() / (float) duration,
                            offset.getEnd() / (float) duration);
                } else {
                    controlView.setSeekBarPoints(0, 0);
                }
            } else {
                // A limited-free song without a listen part shows the prompt and clears the
                // seek-bar marks.
                listenPanel.updatePrompt(true, 0);
                controlView.setSeekBarPoints(0, 0);
            }
            if (DebugLog.isDebug)
                DebugLog.trace("listen_part_log_playpage",
                        "updataMusicpackAdvancePrompt  setPanelStatus true, limitedFree:" +
                                dataPanel + ",isSvModeOpen:" + PlayerSettings.isLongAudio());
        } else {
            // Hidden panel: the cover returns to 70% of the screen width and the seek-bar marks
            // are cleared.
            listenPanel.setPanelStatus(false, true);
            if (coverImage != null) {
                ViewGroup.LayoutParams vl = coverImage.getLayoutParams();
                vl.width = (int) (DisplayUtil.getScreenWidth(getContext()) * 0.7);
                vl.height = vl.width;
                coverImage.setLayoutParams(vl);
            }
            controlView.setSeekBarPoints(0, 0);
            if (DebugLog.isDebug)
                DebugLog.trace("listen_part_log_playpage",
                        "updataMusicpackAdvancePrompt  setPanelStatus false");
        }
    }

    public void onEventMainThread(PlayerListenEvent event) {
        // Listen-panel events are handled on the main thread because they touch views.
        refreshListenPanel();
    }

    private void refreshListenPanel() {
        // Can only hide the panel, never show it; showing and resizing are left to
        // updateListenPanel.
        boolean dataPanel = LimitedFreeUtil.isCurrentLimitedFree();
        boolean flowPrompt = PlaybackServiceUtil.isListenPartPlaying();
        if (PlaybackServiceUtil.isListenPanelSuppressed() || !flowPrompt && !dataPanel) {
            listenPanel.setPanelStatus(false, true);
        }
    }

    private void refreshAvatar() {
    }
}
