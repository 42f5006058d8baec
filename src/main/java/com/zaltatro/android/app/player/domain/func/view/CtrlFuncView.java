/*
 * Runs the player's bottom control strip: it inflates the layout, wires the playback buttons and
 * the progress seek bar, turns taps into playback-service calls and event-bus posts, and draws
 * progress and play-mode state. Progress takes one path: updateProgress reads the service (or a
 * pending drag target), builds a ProgressInfo, and posts a PlayerColorEvent whose callback calls
 * updateSeekerUi. Dragging stores a target in pendingSeekPos and shows a floating time bubble in a
 * separate window; releasing calls seekPlayback, which commits the seek and clears pendingSeekPos
 * back to -1. The nested Presenter receives bus events and calls back into the view to switch
 * channel modes, play-mode icons and visibility. setPlayerFragment must run before clicks that
 * reach playerFragment or activity.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.personalfm.EmptyRecommendSourceEvent;
import com.zaltatro.android.app.personalfm.data.local.PersonalFmStore;
import com.zaltatro.android.app.personalfm.exclusive.dislike.DislikeDialog;
import com.zaltatro.android.app.personalfm.exclusive.dislike.DislikeHelper;
import com.zaltatro.android.app.personalfm.middlepage.MiddlePageFragment;
import com.zaltatro.android.app.personalfm.middlepage.PersonalFmMiddlePage;
import com.zaltatro.android.app.personalfm.widget.RecommendSourceDialog;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.climax.state.LyricHighlightState;
import com.zaltatro.android.app.player.comment.views.TransableFrameLayout;
import com.zaltatro.android.app.player.comment.views.TransableLinearLayout;
import com.zaltatro.android.app.player.domain.func.event.FuncClickEvent;
import com.zaltatro.android.app.player.domain.func.event.FuncNotifyEvent;
import com.zaltatro.android.app.player.domain.func.event.SizeChangedEvent;
import com.zaltatro.android.app.player.domain.func.event.action.FuncActionEvent;
import com.zaltatro.android.app.player.domain.func.event.action.FuncStateEvent;
import com.zaltatro.android.app.player.domain.func.playback.PlayModeDialog;
import com.zaltatro.android.app.player.domain.func.playback.PlaybackControl;
import com.zaltatro.android.app.player.domain.func.playback.PlaybackController;
import com.zaltatro.android.app.player.event.ActionEvent;
import com.zaltatro.android.app.player.event.BroadcastEvent;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.event.PlayerColorEvent;
import com.zaltatro.android.app.player.event.PlayerStatusEvent;
import com.zaltatro.android.app.player.event.SpeedDisabledEvent;
import com.zaltatro.android.app.player.event.PlayerSpeedTextEvent;
import com.zaltatro.android.app.player.event.callback.BackgroundTask;
import com.zaltatro.android.app.player.event.callback.PlayerCallbackEvent;
import com.zaltatro.android.app.player.longaudio.LongAudioUtils;
import com.zaltatro.android.app.player.PlayerPresenter;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.shortvideo.event.LikeChangedEvent;
import com.zaltatro.android.app.player.shortvideo.report.ContributeBtnManager;
import com.zaltatro.android.app.player.shortvideo.report.ShortVideoReporter;
import com.zaltatro.android.app.player.sv.PlayFeeChecker;
import com.zaltatro.android.app.player.util.PlayerTrace;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.widget.PlayerCircleButton;
import com.zaltatro.android.app.player.widget.PlayerImageButton;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.widget.CtrlRepeatingBtn;
import com.zaltatro.android.kuqun.kuqunchat.entities.GroupMemberInfo;
import com.zaltatro.android.lyric.LyricRefreshHandle;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.android.mymusic.personalfm.PersonalFmStatus;
import com.zaltatro.android.mymusic.personalfm.PositionInfo;
import com.zaltatro.android.netmusic.radio.runner.GpsHelper;
import com.zaltatro.android.recommend.black.BlackItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.event.ShareEvent;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.mvp.BaseMvpPercentRelativeLayout;
import com.zaltatro.common.base.mvp.MvpView;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.kpi.ReportScheduler;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees2.MusicFeesLauncher;
import com.zaltatro.common.player.base.PlayMode;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.PreferenceUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGSeekBar;
import android.support.percent.PercentRelativeLayout;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.musicfees.FeesSeekEvent;
import com.zaltatro.framework.musicfees.check.task.FeesCheckTask;
import com.zaltatro.framework.musicfees.check.ringtone.FeesConfig;
import com.zaltatro.framework.netmusic.label.NetMusicChecker;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.specialradio.util.RadioUiHelper;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.ClickEventTask;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.BaseEventBusEvent;
import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 播放界面功能按键（如播放、暂停、前一首、后一首）
 *
 */

public class CtrlFuncView extends BaseMvpPercentRelativeLayout implements View.OnClickListener, View.OnLongClickListener, DislikeDialog.BlackCallback, MvpView {
    /**
     * Host activity taken from the fragment in setPlayerFragment; it builds the PlaybackController
     * and picks the music-fees delegate in onFeeCheck. It stays null until setPlayerFragment runs.
     */
    private AbsBaseActivity activity;
    private WindowManager windowManager;
    public PlayerImageButton playModeToggle; // 随机播放等按钮
    public CtrlRepeatingBtn prevButton; // 上一首
    public CtrlRepeatingBtn nextButton; // 下一首
    public PlayerCircleButton playButton; // 播放
    public PlayerImageButton radioPrevButton; // 电台上一首
    public PlayerImageButton radioNextButton; // 电台下一首
    public KGSeekBar progressSeekBar;
    private ShapeDrawable popupBackground;
    private WindowManager.LayoutParams floatLayoutParams;
    public TextView currentTimeView;
    public TextView totalTimeView;
    /**
     * Time bubble shown above the thumb while dragging; it lives in its own WindowManager window,
     * not in this layout, and is created lazily by showFloatWindow.
     */
    private TextView floatTimeView = null;
    public TransableLinearLayout speedEntryLayout = null;
    private TextView speedText = null;
    private View speedDivider;
    private LinearLayout seekerRow = null;
    private View ccFeedbackView; // 听见反馈按钮

    public TransableFrameLayout ringLayout = null;
    private TransableFrameLayout rewindLayout;
    private TransableFrameLayout forwardLayout;
    public ImageView tipIcon = null;
    private PlayerFragment playerFragment;
    /**
     * Hides the time bubble: every drag update sends message 1 with a 1000 ms delay and removes
     * the previous one, so the bubble goes away one second after the last change.
     * updateRingVisibility also posts its view change through it.
     */
    private FloatHandler handler;
    public ImageView modeImage;
    /**
     * When true, the next showFloatTime rebuilds the bubble window and re-measures seekerWidth. It
     * is set after findViews and again after each updateMargins layout pass; while it is true,
     * setBtnColor only stores the color because popupBackground may not exist yet.
     */
    private boolean needsWindowInit;
    /**
     * Visible width of the seek bar minus 12 dp, taken in showFloatWindow; showFloatTime scales it
     * by the drag percent to place the bubble.
     */
    private int seekerWidth;
    /**
     * Last color from setBtnColor; it is applied to the bubble background each time the bubble is
     * added to the window.
     */
    private int btnColor;
    /**
     * Whether floatTimeView is currently attached to windowManager; it keeps showFloatTime from
     * adding the same view twice.
     */
    private boolean floatShowing;
    private PlaybackControl playerAction;
    private PlayModeDialog playModeDialog;
    /**
     * Track length in ms cached from the last updateProgress that saw a positive duration.
     * onSeekRequest(3) sets it to -1, which the next updateProgress replaces with the service's
     * duration. Drag conversion in onProgressChanged uses this cached value.
     */
    private long durationMs;
    /**
     * Drag start and end times in wall-clock ms; seekPlayback reports a gap under 50 ms as trace 2
     * and anything longer as trace 3.
     */
    private long seekStartTime = 0L;
    private long seekEndTime = 0L;
    private long pendingSeekPos = -1L; // 更新进度会判断这个值，大于等于0时说明拖动，且需要用这个值来更新
    /**
     * Whether the bubble is currently sized for the hour template; updateFloatTimeFormat compares
     * it with the seconds value to decide when to re-measure.
     */
    private boolean hourFormat;
    public View shareView;
    public PlayerImageButton extraButton;
    public View playModeEntry;
    /**
     * When true, clicking the play-mode entry posts FuncClickEvent 96 instead of opening the
     * play-mode dialog. updatePlayModeUi and the Presenter's FuncStateEvent 84/85 handler both
     * write it; the Presenter keeps its own field of the same name that this one does not follow.
     */
    public boolean similarMode = false;
    public View seekerContainer;
    public View modeAnchorView;

    /**
     * Each call builds a new Presenter through createPresenter, so a subclass can swap the
     * presenter by overriding createPresenter alone.
     */
    @Override
    protected BasePresenter getPresenter() {
        return createPresenter();
    }

    public CtrlFuncView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CtrlFuncView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected View inflateView(Context context) {
        // With a root and attachToRoot true, inflate adds the layout's children to this view and
        // returns this view itself.
        return LayoutInflater.from(getContext()).inflate(R.layout.c6f, this, true);
    }

    @Override
    protected void onViewReady(View contentView) {
        // findViews must come first, because the speed label, seek bar and time views it fills are
        // used by the steps below; the layer type then forces software rendering for this view and
        // its children.
        findViews();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // The DJ and flash flags are read once at setup; later label changes arrive through the
        // Presenter's PlayerSpeedTextEvent handler, which skips them while either mode is on.
        boolean isDj = PlaybackServiceUtil.isDjMode();
        boolean isFlashSong = PlaybackServiceUtil.isFlashMode();
        // The flash label takes precedence over DJ. The Presenter stops PlayerSpeedTextEvent from
        // overwriting either label.
        if (isFlashSong) {
            String flashName = "\u95ea\u5149";
            setPlayingSpeedText(flashName);
        } else if (isDj) {
            String djName = "DJ";
            setPlayingSpeedText(djName);
        }

        // The seeker is made visible but then reset to a disabled, zero-progress state; the first
        // updateSeekerUi enables it again.
        setShowSeeker(true);
        resetSeekerUi();
    }

    @Override
    protected void onPostInflate() {

    }

    protected Presenter createPresenter() {
        return new Presenter(this);
    }

    /**
     * getContext on the fragment returns an AbsBaseActivity here. The ring button, the dislike
     * flow, resetSeekerUi and the fee launcher all read playerFragment or activity, so this must
     * be called before they are used.
     */
    public void setPlayerFragment(PlayerFragment f) {
        playerFragment = f;
        activity = playerFragment.getContext();
        playerAction = new PlaybackController(activity);
    }

    /**
     * Only an alpha of exactly 0 marks the child views not visible through PlayerUtils; any other
     * value, even 0.01, makes them visible again.
     */
    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        if (alpha == 0) {
            PlayerUtils.setViewsVisible(false, this);
        } else {
            PlayerUtils.setViewsVisible(true, this);
        }
    }

    private void findViews() {
        // Making the layout clickable lets it consume touches that miss its buttons, so they do
        // not reach views behind the strip.
        setClickable(true);

        seekerContainer = findViewById(R.id.csz);
        progressSeekBar = (KGSeekBar) findViewById(R.id.csy);
        modeImage = (ImageView) findViewById(R.id.cr8);
        playModeEntry = findViewById(R.id.cra);
        playModeToggle = (PlayerImageButton) findViewById(R.id.f63);
        totalTimeView = (TextView) findViewById(R.id.cti);
        playButton = (PlayerCircleButton) findViewById(R.id.crd);
        currentTimeView = (TextView) findViewById(R.id.coo);
        prevButton = (CtrlRepeatingBtn) findViewById(R.id.crc);
        prevButton.setContentDescription("上一首");
        nextButton = (CtrlRepeatingBtn) findViewById(R.id.crb);
        nextButton.setContentDescription("下一首");
        radioPrevButton = (PlayerImageButton) findViewById(R.id.csl);
        radioPrevButton.setContentDescription("上一首");
        radioNextButton = (PlayerImageButton) findViewById(R.id.csk);
        radioNextButton.setContentDescription("下一首");
        modeAnchorView = findViewById(R.id.crm);
        shareView = findViewById(R.id.cob);
        extraButton = (PlayerImageButton) findViewById(R.id.f64);
        // The climax marker starts at position 0 until refreshClimaxPoint moves it to the
        // highlight score.
        progressSeekBar.init();
        progressSeekBar.correctThumbColor();
        progressSeekBar.setClimaxPointPosPercentage(0);
        progressSeekBar.setFocusable(true);
        progressSeekBar.setCustomPointRadius(DisplayUtils.dpToPx(2f));
        ccFeedbackView = findViewById(R.id.lg5);
        speedEntryLayout = (TransableLinearLayout) findViewById(R.id.f68);
        speedText = (TextView) findViewById(R.id.e2u);
        speedDivider = findViewById(R.id.f69);
        seekerRow = (LinearLayout) findViewById(R.id.f67);
        ringLayout = (TransableFrameLayout) findViewById(R.id.f65);
        tipIcon = (ImageView) findViewById(R.id.f66);

        rewindLayout = (TransableFrameLayout) findViewById(R.id.lg1);
        forwardLayout = (TransableFrameLayout) findViewById(R.id.lg3);
        // Set before any drag so the first showFloatTime builds the bubble window; the handler is
        // created here too, because showFloatTime and updateRingVisibility both need it.
        needsWindowInit = true;
        handler = new FloatHandler(this);
        setClickListeners();
        setPlayButtonLongClick();
        ccFeedbackView.setOnClickListener(this);

        // Progress on this bar is a 0-100 percent, matching the rounded percent that
        // updateSeekerUi sets.
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("onProgressChanged", "progress=" + progress + "fromuser=" + fromUser);
                }
                if (fromUser) {
                    // Only user changes record a target; the bar's own setProgress calls from
                    // updateSeekerUi arrive with fromUser false. Example: durationMs 240000 and
                    // progress 25 give pendingSeekPos 60000 and a bubble showing 60 seconds.
                    pendingSeekPos = (long) (durationMs * 1.0 * progress / 100.0);
                    showFloatTime(progress, Math.round(pendingSeekPos / 1000.0));
                    if (ContributeBtnManager.isSupportSvMode()) {
                        EventBus.getDefault().post(new LikeChangedEvent());
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekStartTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the thumb commits the stored target through seekPlayback as a touch
                // seek.
                seekPlayback(seekBar, true);
            }
        });

        // Runs when a tap lands on a bar disabled by setDisEnableDragSeekBar; only KuqunMode shows
        // a toast, other modes stay silent.
        progressSeekBar.setOnUnableTapCallback(new Runnable() {
            @Override
            public void run() {
                boolean isKuqun = "KuqunMode".equals(PlayerSettings.channelMode);
                if (isKuqun) {
                    ToastUtils.showLong(mContext, "语音直播模式下，无法对进度进行调节");
                }
            }
        });

        // Tapping the climax marker seeks as a non-touch request, so seekPlayback jumps to
        // LyricHighlightState.climaxStart instead of any dragged value.
        progressSeekBar.setAudioClimaxPointClickListener(new KGSeekBar.onAudioClimaxPointClickListener() {
            @Override
            public void onPointClick(boolean hasClimaxSection) {
                if (ContributeBtnManager.isSupportSvMode()) {
                    EventBus.getDefault().post(new LikeChangedEvent());
                }
                seekPlayback(progressSeekBar, false, hasClimaxSection);
            }

            @Override
            public void hideGuide() {
            }

            // Pauses playback and launches the music-fees flow from the tapped point. Example:
            // duration 200000 ms and fromPercent 0.3 give position 60000. The wrapper receives the
            // current play position first, and the fees delegate comes from MediaActivity when the
            // activity is one, otherwise from a FrameworkActivity cast.
            @Override
            public void onFeeCheck(int progress, float fromPercent) {
                PlaybackServiceUtil.pause(21);

                long musicDuration = PlaybackServiceUtil.getDuration();

                float fromPercentFinal = fromPercent;
                long position = (long) (musicDuration * fromPercentFinal);

                KGMusicWrapper musicZone = PlaybackServiceUtil.getCurKGMusicWrapper();
                musicZone.setPlayPos(PlaybackServiceUtil.getPlayPos());
                MusicFeesLauncher.launch(musicZone, activity instanceof MediaActivity ? ((MediaActivity) activity)
                        .getMusicFeesDelegate() : ((FrameworkActivity) activity).getMusicFeesDelegate(), progress, position);
            }
        });


        // Overlay alpha is applied only after every view has been found, since applyAlpha touches
        // playModeEntry, shareView and ringLayout.
        applyAlpha();
    }

    public KGSeekBar getSeekbar() {
        return progressSeekBar;
    }

    /**
     * Passing false hides the whole strip and its children from accessibility services, not just
     * this layout.
     */
    public void setImportantForAccessibility(boolean accessible) {
        super.setImportantForAccessibility(accessible ? View.IMPORTANT_FOR_ACCESSIBILITY_YES : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    /**
     * Moves the seek bar's climax marker to the percentage kept in
     * LyricHighlightState.climaxScore.
     */
    public void refreshClimaxPoint() {
        float percent = LyricHighlightState.climaxScore;
        if (DebugLog.isDebug) DebugLog.info("AudioClimaxPresenter", "refreshSeekerClimaxPoint");
        progressSeekBar.setClimaxPointPosPercentage(percent);
    }

    /**
     * Handles FeesSeekEvent codes. Type 3 only drops the cached duration to -1 and returns without
     * seeking. Type 0 jumps the bar to its minimum and targets minPercentage times the duration.
     * Any other value jumps to the maximum and backs off 2000 ms: maxPercentage 0.5 of 300000 ms
     * gives 150000, then 148000.
     */
    public void onSeekRequest(int type) {
        if (type == 3) {
            this.durationMs = -1;
            return;
        }
        if (type == 0) {
            getSeekbar().setProgress(getSeekbar().getMinProgress());
            pendingSeekPos = (long) (getSeekbar().getMinPercentage() * PlaybackServiceUtil.getDuration());
        } else {
            getSeekbar().setProgress(getSeekbar().getMaxProgress());
            pendingSeekPos = (long) (getSeekbar().getMaxPercentage() * PlaybackServiceUtil.getDuration());
            pendingSeekPos = pendingSeekPos - 2000;
        }
        seekPlayback(getSeekbar(), true);
    }

    /**
     * Order matters. The gates for special radio without a paid user and for an unfinished ad drop
     * the target and post FuncActionEvent 2, which makes the Presenter call updateProgress so the
     * bar snaps back to the live position. Otherwise the target is resolved, the tap or drag is
     * reported, the service seeks, the lyric state is reset, and the target is cleared last so
     * updateProgress goes back to live positions.
     */
    private void seekPlayback(SeekBar seekBar, boolean fromTouch, boolean... hasSection) {
        if (PlaybackServiceUtil.isPlayingSpecialRadio() && !PlaybackServiceUtil.isAudioAdMode() && !UserPrefs.isPaidUser()) {
            pendingSeekPos = -1;
            EventBus.getDefault().post(new FuncActionEvent((short) 2));
            ToastUtils.showLong(mContext, RadioUiHelper.getForbidSeekTipRes());
            return;
        }
        if (PlaybackServiceUtil.isAudioAdMode() && PlaybackServiceUtil.isAdUnfinished()) {
            pendingSeekPos = -1;
            EventBus.getDefault().post(new FuncActionEvent((short) 2));
            ToastUtils.showLong(mContext, "广告时间未结束，请稍后重试！");
            return;
        }

        // Climax-point seeks ignore any dragged value and use the highlight start instead.
        if (!fromTouch) {
            pendingSeekPos = LyricHighlightState.climaxStart;
        }

        // A negative target means nothing was dragged, for example a touch with no movement, so
        // the current position is used and the seek leaves playback where it is.
        pendingSeekPos = pendingSeekPos < 0 ? PlaybackServiceUtil.getCurrentPosition() : pendingSeekPos;

        if (fromTouch) {
            seekEndTime = System.currentTimeMillis();
            if (seekEndTime - seekStartTime < 50) {
                EasyTraceTask.report(2, mContext);
            } else {
                EasyTraceTask.report(3, mContext);
            }
        } else {
            // Only climax-point taps pass the varargs flag; touch seeks and onSeekRequest pass
            // nothing, so no section trace is sent for them.
            if (hasSection != null && hasSection.length > 0) {
                EasyTraceTask.report(hasSection[0] ? 3 : 2, mContext);
            }
            BackgroundServiceUtil.trace(new EasyTraceTask(mContext, EasyTraceEvent.CLICK_CLIMAX_POINT));
        }
        if (PlaybackServiceUtil.isInitialized()) {
            // While paused, a target at or past the end is pulled back 5 s: duration 180000 with
            // target 180000 becomes 175000. While playing, no clamp is applied.
            if (!PlaybackServiceUtil.isPlaying() && pendingSeekPos >= PlaybackServiceUtil.getDuration()) {
                pendingSeekPos = (int) PlaybackServiceUtil.getDuration() - 5000;
            }
            PlaybackServiceUtil.seek((int) pendingSeekPos);
            // After the seek, the lyric position and the row index are reset, and the refresh handle
            // is triggered so the lyric view follows the new position.
            LyricManager.getInstance().reset();
            PlaybackServiceUtil.resetLyricRowIndex();
            LyricRefreshHandle.getInstance().clearPending();
            LyricRefreshHandle.getInstance().refresh();
        }
        // The target is cleared even when the service is not initialized and no seek ran, so later
        // progress updates never reuse a stale drag value.
        pendingSeekPos = -1;
        PlayerEventBus.post(new BroadcastEvent(new Intent("com.zaltatro.android.ACTION_SEEK_BAR_PROGRESS_CHANGED")));
    }

    /**
     * Reads the current song, the queue size and the fee flag on the background executor, then
     * applies the result through handler. The ring button is hidden when the queue is empty, no
     * song is loaded, or the song is a fee song, and shown otherwise.
     */
    public void updateRingVisibility() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                KGSong song = PlaybackServiceUtil.getCurKGSong();
                final boolean noRingtone = PlaybackServiceUtil.getQueueSize() <= 0;
                final boolean isFeeSong = PlayFeeChecker.isFeeSong();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (noRingtone || song == null || isFeeSong) {
                            ringLayout.setVisibility(View.GONE);

                        } else {
                            ringLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Every button here routes through onClick to handleClick. The feedback view gets its listener
     * in findViews, the speed entry in showSpeedEntry, and modeImage only in updatePlayModeUi.
     */
    public void setClickListeners() {
        if (DebugLog.isDebug) DebugLog.debug("zlx_dev8", "Ctrl Func View setOnClickListener");
        shareView.setOnClickListener(this);
        playModeEntry.setOnClickListener(this);
        playButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        radioPrevButton.setOnClickListener(this);
        radioNextButton.setOnClickListener(this);
        ringLayout.setOnClickListener(this);

        rewindLayout.setOnClickListener(this);
        forwardLayout.setOnClickListener(this);
    }

    /**
     * Posted so the layout params exist once the view is attached. The bottom margin is added to
     * the bottom padding and then zeroed both in pixels and as a percent, because the percent
     * layout would otherwise recompute the margin on the next measure. Example: margin 24 px and
     * padding 10 px become padding 34 px and margin 0.
     */
    public void removeBottomMargin() {
        post(new Runnable() {
            @Override
            public void run() {
                PercentRelativeLayout.LayoutParams lps = (PercentRelativeLayout.LayoutParams) getLayoutParams();
                int bottomMargin = lps.bottomMargin;
                setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + bottomMargin);
                lps.bottomMargin = 0;
                lps.getPercentLayoutInfo().bottomMarginPercent = 0f;

                requestLayout();
            }
        });
    }

    /**
     * Built lazily when setPlayerFragment has not supplied one; the Presenter also uses it for
     * FuncClickEvent 64, 65 and 66.
     */
    private PlaybackControl getPlayerAction() {
        if (playerAction == null) {
            playerAction = new PlaybackController(activity);
        }
        return playerAction;
    }

    /**
     * A single 300 ms debounce on elapsed real time covers every button, so a second tap on any
     * button within 300 ms of the last accepted one is dropped. Accepted taps are reported, then
     * dispatched by view id.
     */
    public void handleClick(View v) {
        int providerId = v.getId();

        final long curTime = SystemClock.elapsedRealtime();
        if (curTime - lastClickTime < 300) {
            return;
        }

        lastClickTime = curTime;

        if (ContributeBtnManager.isSupportSvMode()) {
            EventBus.getDefault().post(new LikeChangedEvent());
        }

        ClickEventTask.reportClick(providerId);

        if (providerId == R.id.cob) {
            postShareEvent();
            ShortVideoReporter.reportPlayer(10);
        } else if (providerId == R.id.cra) {

            ShortVideoReporter.reportPlayer(6);
            // In similar mode the tap is forwarded as FuncClickEvent 96 and the play-mode dialog
            // is not opened.
            if (!similarMode) { // 随机播放、列表循环、单曲循环
                BackgroundServiceUtil.trace(new EasyTraceTask(mContext, EasyTraceKeys.CLICK_PLAY_MODE));
                togglePlayModeDialog();
            } else {
                PlayerEventBus.post(new FuncClickEvent((short) 96, v));
            }

        } else if (providerId == R.id.crd) { // 播放、暂停按钮
            ShortVideoReporter.reportPlayer(9);
            ReportScheduler.record("点击播放按钮");
            getPlayerAction().togglePlayPause();
            BackgroundServiceUtil.trace(new EasyTraceTask(mContext, EasyTraceEvent.CLICK_PLAY));
        } else if (providerId == R.id.crc) { // 上一首
            // In KuqunMode, previous-track is refused with a toast before any report or playback
            // call.
            if ("KuqunMode".equals(PlayerSettings.channelMode)) {
                ToastUtils.showLong(mContext, "语音直播模式下，您无法进行切歌操作");
                return;
            }

            ShortVideoReporter.reportPlayer(7);
            getPlayerAction().playLast();
            BackgroundServiceUtil.trace(new EasyTraceTask(mContext, EasyTraceEvent.CLICK_PREV));
        } else if (providerId == R.id.crb) { // 下一首
            // Next-track is also refused in KuqunMode, but group managers get a different toast
            // text from other members.
            if ("KuqunMode".equals(PlayerSettings.channelMode)) {
                String tipsStr = "语音直播模式下，您无法进行切歌操作";
                if (GroupMemberInfo.isManager(PlaybackServiceUtil.getKuqunMemberRole())) {
                    tipsStr = "语音直播模式下，管理员需进入群聊才可以切歌";
                }
                ToastUtils.showLong(mContext, tipsStr);
                return;
            }

            ShortVideoReporter.reportPlayer(8);
            getPlayerAction().playNext();
            BackgroundServiceUtil.trace(new EasyTraceTask(mContext, EasyTraceEvent.CLICK_NEXT));
            PlayerTrace.trace(mContext, EasyTraceEvent.SWITCH_NEXT);
        } else if (providerId == R.id.csl) { // 私人FM：隐藏上一首
            // In personal FM the radio previous button opens the dislike menu instead of going
            // back; drive mode refuses it with a string-resource toast; any other mode plays the
            // previous track.
            if (MyMusicHelper.isPersonalFmMode()) {
                showSongMenu();
                return;
            }
            if (NetMusicChecker.isDriveMode()) {
                ToastUtils.show(KGApplication.getContext(), KGApplication.getContext().getResources().getString(R.string.csa));
                return;
            }
            getPlayerAction().playLast();
        } else if (providerId == R.id.csk) {
            getPlayerAction().playNext();
        } else if (providerId == R.id.f65) {
            // The tip icon animation runs first. The fee check then starts only when a wrapper and
            // a song both exist, with FeesConfig.checkEnabled set beforehand; with no wrapper, a
            // toast is shown instead.
            playTipAnimation();
            if (PlaybackServiceUtil.getCurKGMusicWrapper() != null) {
                final KGSong song = PlaybackServiceUtil.getCurKGSong();

                if (song != null) {
                    FeesConfig.checkEnabled = true;
                    new FeesCheckTask<>(playerFragment, playerFragment.getContext().getMusicFeesDelegate(), song)
                            .execute(1);
                    BackgroundServiceUtil.trace(new StatisticsEvent(KGApplication.getContext(), EasyTraceEvent
                            .CLICK_RINGTONE));
                }
            } else {
                ToastUtils.show(KGApplication.getContext(), R.string.csc);
            }
        } else if (providerId == R.id.lg5) { // 听见反馈
            ShortVideoReporter.reportPlayer(11);
            ContributeBtnManager.openFeedbackPage();

            UmsAgent.onEventWithThreeParams(KGCommonApplication.getContext(),
                    "dk_ting_player_sv_feedback_click", "", "", "", "");
        } else if (providerId == R.id.lg1) { // 后退15s
            // Rewind and forward move the current position by 15000 ms and are skipped while an ad
            // is still running. This method does no clamping: at 10000 ms, rewind passes -5000 to
            // seek.
            if (PlaybackServiceUtil.isAudioAdMode() && PlaybackServiceUtil.isAdUnfinished()) {
                return;
            }
            PlaybackServiceUtil.seek((int) (PlaybackServiceUtil.getCurrentPosition() - 15 * 1000));
            StatisticsReporter.report(EasyTraceKeys.CLICK_REWIND);
        } else if (providerId == R.id.lg3) { // 快进15s
            if (PlaybackServiceUtil.isAudioAdMode() && PlaybackServiceUtil.isAdUnfinished()) {
                return;
            }
            PlaybackServiceUtil.seek((int) (PlaybackServiceUtil.getCurrentPosition() + 15 * 1000));
            StatisticsReporter.report(EasyTraceKeys.CLICK_FORWARD);
        } else if (providerId == R.id.cr8) {
            // modeImage only reaches this branch when updatePlayModeUi gave it a listener for long
            // audio; the toast appears only while the current track is long audio.
            if (PlaybackServiceUtil.isCurrentLongAudio()) {
                ToastUtils.show(KGApplication.getContext(), com.zaltatro.common.R.string.tips_switch_playmode_longaudio_mode);
            }
        }
    }

    public void playTipAnimation() {
        // The ring hint setting moves through states: 0 becomes 1 with no animation, 1 becomes 2
        // and animates once, 2 never animates. Any other stored value animates each time and is
        // left unchanged.
        if (SettingPreferences.getInstance().getPlayRingtoneShowShakeAnim() == 2) { // 不播放动画
            return;
        } else if (SettingPreferences.getInstance().getPlayRingtoneShowShakeAnim() == 0) {
            SettingPreferences.getInstance().setPlayRingtoneShowShakeAnim(1);
            return;
        } else if (SettingPreferences.getInstance().getPlayRingtoneShowShakeAnim() == 1) {
            SettingPreferences.getInstance().setPlayRingtoneShowShakeAnim(2);
        }
        // Two wobbles of 0, 10, -10 and 0 degrees play one after the other; each runs 400 ms three
        // times (two repeats). The first starts after 2000 ms and the second 500 ms after the
        // first ends, about 4900 ms in all.
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator one = ObjectAnimator.ofFloat(tipIcon, "rotation", 0f, 10f, -10f, 0f);
        one.setStartDelay(2000);
        one.setDuration(400);
        one.setRepeatCount(2);
        one.setInterpolator(new LinearInterpolator());
        one.setRepeatMode(ObjectAnimator.RESTART);
        one.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The pivot is set when the first wobble starts, after its delay, when the icon
                // has a measured width; it is centred horizontally and 4 dp from the top, so the
                // icon swings from near its top edge.
                tipIcon.setPivotX(tipIcon.getMeasuredWidth() / 2);
                tipIcon.setPivotY(DisplayUtils.dpToPx(4f));
            }
        });
        ObjectAnimator two = ObjectAnimator.ofFloat(tipIcon, "rotation", 0f, 10f, -10f, 0f);
        two.setStartDelay(500);
        two.setDuration(400);
        two.setRepeatCount(2);
        two.setInterpolator(new LinearInterpolator());
        two.setRepeatMode(ObjectAnimator.RESTART);
        set.playSequentially(one, two);
        set.start();
    }

    /**
     * Uses the personal FM middle page's current song, not the playback service's. It returns
     * silently when that song is null or cannot convert to KGMusic; the dialog reports the chosen
     * item back to onBlackItemSelected.
     */
    private void showSongMenu() {
        KGSong song = PersonalFmMiddlePage.getInstance().getCurrentSong();
        if (song == null) {
            return;
        }
        KGMusic music = song.toKGMusic();
        if (music != null) {
            DislikeDialog.builder(1)
                    .setFragment(playerFragment)
                    .setCallback(this)
                    .setSingerItems(DislikeDialog.singerItemsOf(song))
                    .setModuleId(1)
                    .setSong(music)
                    .build()
                    .show();
        }
    }

    /**
     * Runs the dislike request on the io scheduler. Progress is reported through playModeListener,
     * and an error from the chain hides the fragment's loading state and shows the failure toast.
     */
    @Override
    public void onBlackItemSelected(final KGMusic music, final int style,
                                    final BlackItem item) {
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        dislikeAsync(s);
                    }

                    private void dislikeAsync(String aVoid) {
                        DislikeHelper.dislike(playerFragment.getContext(),
                                playModeListener, music, style, item, "", "");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    public void onError(Throwable e) {
                        playerFragment.hideLoading();
                        ToastUtils.show(mContext, R.string.ag_);
                    }
                });
    }

    /**
     * A second tap closes an open dialog. Otherwise a new dialog is created, but it only appears
     * after loadPlayModeDialogBg's cover and color callbacks both answer.
     */
    public void togglePlayModeDialog() {
        if (playModeDialog != null && playModeDialog.isShowing()) {
            playModeDialog.dismiss();
        } else {
            playModeDialog = new PlayModeDialog(mContext);
            loadPlayModeDialogBg();
        }
    }

    /**
     * Reports the progress of the dislike request to the fragment: loading is shown on start and
     * hidden on finish, failure shows a toast, and success does nothing here.
     */
    private DislikeHelper.DislikeCallback playModeListener = new DislikeHelper.DislikeCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onStart() {
            playerFragment.showLoading();
        }

        @Override
        public void onFinish() {
            playerFragment.hideLoading();
        }

        @Override
        public void onFailed() {
            ToastUtils.show(mContext, R.string.ag_);
        }
    };

    /**
     * Asks for the cover through PlayerCallbackEvent 82 and expects exactly one argument; anything
     * else stops the chain and the dialog is never shown. The color then comes from
     * PlayerColorEvent 81, and only then is the dialog shown at modeAnchorView. The playModeDialog
     * field is read when each callback runs, so the newest dialog is the one filled.
     */
    public void loadPlayModeDialogBg() {
        PlayerEventBus.post(new PlayerCallbackEvent((short) 82,
                new BackgroundTask<Void>() {
                    @Override
                    public void onResult(Object... args) {
                        if (args == null || args.length != 1) {
                            return;
                        }
                        Bitmap bitmap = (Bitmap) args[0];
                        playModeDialog.setCover(bitmap);
                        PlayerEventBus.post(new PlayerColorEvent((short) 81,
                                new BackgroundTask<Void>() {
                                    @Override
                                    public void onResult(Object... args) {
                                        int color = (Integer) args[0];
                                        playModeDialog.setBackgroundColor(color);
                                        playModeDialog.showAt(modeAnchorView, 83);
                                    }
                                }));
                    }
                }));
    }

    /**
     * Share has its own 1000 ms throttle on top of the 300 ms click debounce in handleClick.
     */
    private void postShareEvent() {
        if (SystemClock.elapsedRealtime() - lastShareTime < 1000) {
            return;
        }
        lastShareTime = SystemClock.elapsedRealtime();
        EventBus.getDefault().post(new ShareEvent());
    }

    /**
     * Once the bubble exists the color is applied at once; it is always stored, so the next bubble
     * add in showFloatTime uses it.
     */
    public void setBtnColor(int color) {
        if (!needsWindowInit) {
            setPopupColor(color);
        }
        btnColor = color;
    }

    /**
     * Forwards the allowed range to the seek bar with the bar's third flag set to true.
     */
    public void setSeekRange(float f1, float f2) {
        progressSeekBar.setSeekRange(f1, f2, true);
    }

    /**
     * Guarded because onViewReady and the Presenter can call this before or without speedText
     * being found.
     */
    public void setPlayingSpeedText(String text) {
        if (speedText != null) {
            speedText.setText(text);
        }
    }

    /** Turns the player's sound effects on or off for the song (off where its audio policy forbids them). */
    public void setEffectEnabled(boolean enabled) {
        PlaybackServiceUtil.setEffectEnabled(enabled);
    }

    /**
     * True blocks tapping and dragging on the bar; taps then reach the unable-tap callback set in
     * findViews.
     */
    public void setDisEnableDragSeekBar(boolean isDisEnable) {
        progressSeekBar.setDisableTapAndDrag(isDisEnable);
    }

    /**
     * The flag only picks the icon pair for the normal previous and next buttons; the call always
     * shows that pair and hides the radio pair.
     */
    public void setPrevAndNextBtnStatus(boolean status) {
        prevButton.setImageResource(status ? R.drawable.e1n : R.drawable.d8e);
        nextButton.setImageResource(status ? R.drawable.e1o : R.drawable.d8c);
        setPrevAndNextBtnVisible(false);
    }

    /**
     * Time of the last accepted click; it is shared by every button that goes through handleClick.
     */
    private long lastClickTime = 0;

    /**
     * Shows the radio pair with the radio previous button dimmed to 0.3 alpha, in a non-active
     * drawable state, and with no long-click action.
     */
    public void disableRadioPrevButton() {
        radioPrevButton.setOnLongClickListener(null);
        radioPrevButton.setImageResource(R.drawable.dy2);
        setPrevAndNextBtnVisible(true);
        radioPrevButton.setDrawableState(false);
        radioPrevButton.setAlpha(0.3f);
    }

    /**
     * Long press on the play button goes to handleLongClick through onLongClick.
     */
    public void setPlayButtonLongClick() {
        if (playButton != null)
            playButton.setOnLongClickListener(this);
    }

    /**
     * True shows the unlike icon from config, enables the long press and sets the matching
     * accessibility text. False shows the plain previous icon with no long press. Either way the
     * radio pair is shown at full alpha.
     */
    public void setRadioPrevBtnStatus(boolean status) {
        radioPrevButton.setImageResource(status ? getIconUnlikeResId() : R.drawable.dy2);
        setPrevAndNextBtnVisible(true);
        radioPrevButton.setAlpha(1f);
        radioPrevButton.setDrawableState(true);
        radioPrevButton.setOnLongClickListener(status ? this : null);
        radioPrevButton.setContentDescription(getContext().getString(status ? com.zaltatro.common.R.string.accessibility_unrec_anymore : com.zaltatro.common.R.string.accessibility_play_prev));
    }

    /**
     * The config JSON's WhichGarbage value picks the icon: 0 gives e1p, while any other value or a
     * missing key gives e1q. Example: {"WhichGarbage":0} gives e1p. JSON that fails to parse is
     * logged and also gives e1q.
     */
    public static int getIconUnlikeResId() {
        String json = ConfigManager.getInstance().getConfig(ConfigKeys.PLAYER_UNLIKE_ICON);
        int resId = R.drawable.e1q;
        try {
            JSONObject jo = new JSONObject(json);
            int which = jo.optInt("WhichGarbage", 1);
            resId = which == 0 ? R.drawable.e1p : R.drawable.e1q;
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
        return resId;
    }

    /**
     * The radio pair and the normal pair are always opposite: true shows the radio buttons and
     * hides the normal ones. During special radio the play-mode button is disabled as well.
     */
    public void setPrevAndNextBtnVisible(boolean visible) {
        radioPrevButton.setVisibility(visible ? VISIBLE : GONE);
        radioNextButton.setVisibility(visible ? VISIBLE : GONE);
        prevButton.setVisibility(visible ? GONE : VISIBLE);
        nextButton.setVisibility(visible ? GONE : VISIBLE);
        if (PlaybackServiceUtil.isPlayingSpecialRadio()) {
            disablePlayModeButton();
        }
    }

    /**
     * Returns the delay in ms until the position's next whole second, for the caller's next
     * refresh. Example: position 12345 gives 655. An uninitialized service posts both status
     * events and returns 500 without touching the bar.
     */
    public long updateProgress() {
        if (!PlaybackServiceUtil.isInitialized()) {
            PlayerEventBus.post(new PlayerStatusEvent(5, Integer.MIN_VALUE));
            PlayerEventBus.post(new PlayerStatusEvent(5));
            return 500;
        }
        // A dragged target replaces the live position; without one, the live position is used.
        final long position = pendingSeekPos >= 0 ? pendingSeekPos : PlaybackServiceUtil.getCurrentPosition();
        long remainder = 1000 - (position % 1000);
        long curDuration = PlaybackServiceUtil.getDuration();
        // Only positive durations replace the cache, so a momentary 0 from the service keeps the
        // last known length.
        if (curDuration > 0 && this.durationMs != curDuration) {
            this.durationMs = curDuration;
        }

        // In the isKugouPlayMode case, a position past the cached length skips the refresh and
        // only returns the delay.
        if (PlaybackServiceUtil.isKugouPlayMode() && position > durationMs) {
            return remainder;
        }

        // Example: position 60000 and duration 240000 give progress 25. The buffer bar defaults to
        // 100; for a ready net stream not played through DLNA it is the buffered share: 120000
        // buffered of 240000 gives 50, clamped to 0-100.
        if (position >= 0 && durationMs > 0 && curDuration > 0) {
            final int progress = (int) Math.round(100.0 * position / this.durationMs);
            int secondProgress = 100;
            if (PlaybackServiceUtil.isNetPlayReady() && !PlaybackServiceUtil.isUsingDLNAPlayer()) {
                long bufSize = PlaybackServiceUtil.getBufferedDuration();
                long total = PlaybackServiceUtil.getDuration();
                int percent = total > 0 ? Math.round(bufSize * 100f / total) : 0;
                secondProgress = percent < 0 ? 0 : percent > 100 ? 100 : percent;
            }

            // formatDuration takes whole seconds, so positions are divided by 1000 and truncated:
            // 12345 ms shows as 12 seconds.
            String timeText = DateUtils2.formatDuration(mContext, (long) (position / 1000.0f));
            String totalTimeText = DateUtils2.formatDuration(mContext, (long) (durationMs / 1000.0f));

            final ProgressInfo info = new ProgressInfo();
            info.progressPercent = progress;
            info.bufferPercent = secondProgress;
            info.timeText = timeText;
            info.totalTimeText = totalTimeText;

            // The refresh is deferred through PlayerColorEvent 2, whose callback gets the
            // scrolling flag as its first argument; the ProgressInfo snapshot carries values taken
            // at post time into that callback.
            PlayerEventBus.post(new PlayerStatusEvent(5, Integer.MIN_VALUE));
            PlayerEventBus.post(new PlayerColorEvent((short) 2,
                    new BackgroundTask<Void>() {
                        @Override
                        public void onResult(Object... args) {
                            boolean isScrolling = (Boolean) args[0];
                            if (DebugLog.isDebug)
                                DebugLog.debug("ControlFuncContrlller", "onResult: isScrolling=" + isScrolling
                                        + " " + info.timeText);
                            // 拖动中只在暂停且时间文字不同的时候刷新
                            if (isScrolling && (PlaybackServiceUtil.isPlaying() || TextUtils.equals(info.timeText, currentTimeView.getText()))) {
                                return;
                            }
                            // updateSeekerUi asserts the main thread, so the callback must be
                            // delivered there.
                            updateSeekerUi(info.progressPercent, info.bufferPercent, info.timeText, info.totalTimeText);
                        }
                    }));
        }
        return remainder;
    }

    /**
     * Re-enables a bar that resetSeekerUi disabled, then sets the percent and buffer values; text
     * errors are logged rather than thrown. FuncNotifyEvent 19 is posted after each refresh.
     */
    public void updateSeekerUi(int progress, int secondary, String timeText, String totalTimeText) {
        AppUtils.assertMainThread();
        if (!progressSeekBar.isEnabled()) {
            progressSeekBar.setEnabled(true);
        }
        progressSeekBar.setProgress(progress);
        progressSeekBar.setSecondaryProgress(secondary);
        try {
            currentTimeView.setText(timeText);
            totalTimeView.setText(totalTimeText);
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        PlayerEventBus.post(new FuncNotifyEvent((short) 19));
    }

    /**
     * The first call after needsWindowInit builds the window, which also attaches the bubble;
     * later calls re-add it only when it was hidden. The bubble is then sized, placed and given a
     * one-second hide timer.
     */
    public void showFloatTime(int percent, long seconds) {
        if (needsWindowInit) {
            showFloatWindow();
            needsWindowInit = false;
        }
        if (!floatShowing) {
            try {
                floatShowing = true;
                windowManager.addView(floatTimeView, floatLayoutParams);
                setPopupColor(btnColor);
            } catch (Throwable ex) {
                GpsHelper.log("torahlog fatal", ex);
                return;
            }
        }

        updateFloatTimeFormat(seconds);

        WindowManager.LayoutParams params = floatLayoutParams;
        // x is the drag percent of seekerWidth plus 6 dp, the total-time width and either the ring
        // width plus 14 dp or 12.5 dp, minus half the bubble width. Example: seekerWidth 800 and
        // percent 50 start from 400.
        params.x = (int) (seekerWidth * 1.0 * percent / 100.0)
                + DisplayUtils.dip2px(getContext(), 6f) + totalTimeView.getWidth()
                + (ringLayout.getVisibility() == VISIBLE ? ringLayout.getWidth() + DisplayUtils.dip2px(getContext(), 14f)
                : DisplayUtils.dip2px(getContext(), 12.5f)) - floatTimeView.getWidth() / 2;

        int[] location = new int[2];
        progressSeekBar.getLocationOnScreen(location);
        // y places the bubble's bottom edge at the seek bar's top on screen.
        params.y = location[1] - params.height;

        String timeText = DateUtils2.formatDuration(getContext(), seconds);
        floatTimeView.setText(timeText);
        windowManager.updateViewLayout(floatTimeView, floatLayoutParams);

        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * The bubble is sized from a template, so its width does not change as digits change. The
     * first call always measures, because WRAP_CONTENT is negative; later calls re-measure only
     * when crossing 3600 s. Example: 3599 uses the short template and 3600 uses the hour template.
     */
    private void updateFloatTimeFormat(long seconds) {
        if (floatLayoutParams.width <= 0) {
            if (seconds >= 3600) {
                setFloatTimeText("00:00:00");
                hourFormat = true;
            } else {
                setFloatTimeText("00:00");
                hourFormat = false;
            }
        } else if (seconds >= 3600 && !hourFormat) {
            setFloatTimeText("00:00:00");
            hourFormat = true;
        } else if (seconds < 3600 && hourFormat) {
            setFloatTimeText("00:00");
            hourFormat = false;
        }
    }

    /**
     * Measuring with UNSPECIFIED gives the text's natural size, which is stored as a fixed window
     * width and height.
     */
    private void setFloatTimeText(String text) {
        floatTimeView.setText(text);
        int def = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        floatTimeView.measure(def, def);
        floatLayoutParams.height = floatTimeView.getMeasuredHeight();
        floatLayoutParams.width = floatTimeView.getMeasuredWidth();
    }

    /**
     * INVISIBLE, not GONE, keeps the seeker row's space so the buttons around it do not shift.
     */
    public void setShowSeeker(boolean isShowSeeker) {
        if (isShowSeeker) {
            seekerContainer.setVisibility(VISIBLE);
            progressSeekBar.setVisibility(VISIBLE);
            currentTimeView.setVisibility(VISIBLE);
            totalTimeView.setVisibility(VISIBLE);
        } else {
            seekerContainer.setVisibility(INVISIBLE);
            progressSeekBar.setVisibility(INVISIBLE);
            currentTimeView.setVisibility(INVISIBLE);
            totalTimeView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Clears type-4 instructions from the fragment when one is set, then disables the bar and
     * shows placeholder times until updateSeekerUi runs.
     */
    public void resetSeekerUi() {
        if (playerFragment != null)
            playerFragment.getInstructionHandler().removeInstructions(4);
        progressSeekBar.setEnabled(false);
        progressSeekBar.setProgress(0);
        progressSeekBar.setSecondaryProgress(0);
        currentTimeView.setText(com.zaltatro.common.R.string.player_seeker_time_def);
        totalTimeView.setText(com.zaltatro.common.R.string.player_seeker_time_def);
    }

    public String getTotalTimeTvStr() {
        return totalTimeView.getText().toString();
    }

    /**
     * on selects the e24 icon and its accessibility text, off selects e25. In KuqunMode, off with
     * the new live status shows d8d instead. An uninitialized service always ends on e25, and
     * OutOfMemoryError from loading a drawable is logged, leaving the old icon.
     */
    public void updatePlayIcon(boolean on) {
        try {
            playButton.setContentDescription(on ? "暂停" : "播放");
            if ("KuqunMode".equals(PlayerSettings.channelMode)
                    && !on && PlaybackServiceUtil.getKuqunMemberNewLiveStatus()) {
                Drawable img = mContext.getResources().getDrawable(R.drawable.d8d);
                playButton.setImageDrawable(img);
            } else {
                int resId = on ? R.drawable.e24 : R.drawable.e25;
                playButton.setImageDrawable(mContext.getResources().getDrawable(resId));
                if (!PlaybackServiceUtil.isInitialized()) {
                    playButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.e25));
                }
            }
        } catch (OutOfMemoryError error) {
            DebugLog.printException(error);
        }
    }

    /**
     * The bar's visible width is read here, so layout changes need needsWindowInit set again, as
     * updateMargins does. API 23 and up uses an application panel window, older ones a toast
     * window. Not-focusable keeps key and input focus with the activity. The bubble is added at
     * once and floatShowing is set, so showFloatTime does not add it a second time.
     */
    private void showFloatWindow() {
        Rect rect = new Rect();
        progressSeekBar.getLocalVisibleRect(rect);
        seekerWidth = rect.width() - DisplayUtils.dip2px(getContext(), 12f);

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (floatTimeView != null) {
            hideFloatWindow();
        }
        floatTimeView = (TextView) View.inflate(getContext(), R.layout.b1m, null);
        floatLayoutParams = new WindowManager.LayoutParams();

        if (android.os.Build.VERSION.SDK_INT >= 23) {
            floatLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        } else {
            floatLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        floatLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        floatLayoutParams.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        floatLayoutParams.alpha = 1.0f;
        floatLayoutParams.format = 1;
        floatLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        floatLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        floatLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        windowManager.addView(floatTimeView, floatLayoutParams);
        floatShowing = true;
        popupBackground = getRoundRectShapDrawable();
        setPopupColor(btnColor);
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            floatTimeView.setBackground(popupBackground);
        } else {
            floatTimeView.setBackgroundDrawable(popupBackground);
        }
    }

    /**
     * Eight radii give an x and y radius of 2 dp to each of the four corners; the null inset and
     * inner radii make it a solid filled shape.
     */
    private ShapeDrawable getRoundRectShapDrawable() {
        int round = DisplayUtils.dip2px(getContext(), 2f);
        float[] roundPx = new float[]{round, round, round, round, round, round, round, round};
        RoundRectShape rr = new RoundRectShape(roundPx, null, null);
        ShapeDrawable output = new ShapeDrawable(rr);
        output.getPaint().setStyle(Paint.Style.FILL);
        return output;
    }


    /**
     * Needs popupBackground, which exists only after showFloatWindow; setBtnColor checks
     * needsWindowInit before calling this.
     */
    private void setPopupColor(int color) {
        popupBackground.getPaint().setColor(color);
    }

    /**
     * floatShowing is cleared first, so the next drag re-adds the bubble even if the removal
     * throws; a failed removal is only logged.
     */
    public void hideFloatWindow() {
        try {
            floatShowing = false;
            windowManager.removeViewImmediate(floatTimeView);
        } catch (Throwable ex) {
            GpsHelper.log("torahlog fatal", ex);
        }
    }

    /**
     * Data-collector errors are swallowed so they never block the long-press action.
     */
    @Override
    public boolean onLongClick(View v) {
        try {
            DataCollector.getInstance().onLongClick(v);
        } catch (Throwable e) {
        }
        return handleLongClick(v);
    }

    /**
     * Only the play button is handled here, and it returns true in every branch, so no click
     * follows the long press even when nothing is done. Other ids, such as the radio previous
     * button, return false, so the platform still sends a normal click when the finger lifts.
     */
    public boolean handleLongClick(View v) {
        int id = v.getId();
        if (ContributeBtnManager.isSupportSvMode()) {
            EventBus.getDefault().post(new LikeChangedEvent());
        }

        if (id == R.id.crd) {
            if (PlayerSettings.isLongAudioEnabled()) return true;

            // The press is refused with a toast unless the speed entry is shown and enabled or
            // long audio is playing; otherwise ActionEvent opens the effect panel.
            if (!isSpeedEntryEnabled() && !LongAudioUtils.isLongAudioPlaying()) {
                ToastUtils.show(mContext, "当前歌曲暂不支持效果操作");
                return true;
            }

            EventBus.getDefault().post(new ActionEvent("长按播放键"));
            BackgroundServiceUtil.trace(new StatisticsEvent(KGApplication.getContext(),
                    EasyTraceEvent.LONG_CLICK_PLAY));
            return true;
        }

        return false;
    }

    /**
     * Each time label loses its 3 dp margin when the neighbour beside it is visible: the ring for
     * the current time, and the speed entry or feedback view for the total time. needsWindowInit
     * is set after the next layout pass, so the bubble is rebuilt with the new geometry.
     */
    public void updateMargins() {
        if (ringLayout != null && currentTimeView != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) currentTimeView.getLayoutParams();
            if (isRingVisible()) {
                layoutParams.leftMargin = DisplayUtils.dip2px(getContext(), 0f);
            } else {
                layoutParams.leftMargin = DisplayUtils.dip2px(getContext(), 3f);
            }
            currentTimeView.setLayoutParams(layoutParams);
        }

        if (speedEntryLayout != null && totalTimeView != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) totalTimeView.getLayoutParams();
            if (isSpeedEntryVisible() || isCCFeedbackVisible()) {
                layoutParams.rightMargin = DisplayUtils.dip2px(getContext(), 0f);
            } else {
                layoutParams.rightMargin = DisplayUtils.dip2px(getContext(), 3f);
            }
            totalTimeView.setLayoutParams(layoutParams);
        }

        if (seekerRow != null) {
            seekerRow.post(new Runnable() {
                @Override
                public void run() {
                    needsWindowInit = true;
                }
            });
        }

    }

    /**
     * The speed, feedback and ring checks return false before findViews has found their views.
     */
    public boolean isSpeedEntryVisible() {
        if (speedEntryLayout == null) {
            return false;
        }
        return speedEntryLayout.getVisibility() == VISIBLE;
    }

    public boolean isCCFeedbackVisible() {
        if (ccFeedbackView == null) {
            return false;
        }
        return ccFeedbackView.getVisibility() == VISIBLE;
    }

    public boolean isRingVisible() {
        if (ringLayout == null) {
            return false;
        } else {
            return ringLayout.getVisibility() == VISIBLE;
        }
    }

    /**
     * Does nothing when the entry is already shown or speed is unsupported. A fresh listener is
     * set each time it is shown: taps are ignored in ad mode, show a toast in isKugouPlayMode, and
     * otherwise post ActionEvent to open speed control.
     */
    public void showSpeedEntry() {
        if (speedEntryLayout == null) {
            return;
        }
        if (isSpeedEntryVisible() || PlaybackServiceUtil.isSpeedUnsupported()) {
            return;
        }
        speedDivider.setVisibility(GONE);
        speedEntryLayout.setVisibility(VISIBLE);
        speedEntryLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable e) {
                }
                handleSpeedClick(v);
            }

            public void handleSpeedClick(View v) {
                if (PlaybackServiceUtil.isAudioAdMode()) {
                    return;
                }
                if (PlaybackServiceUtil.isKugouPlayMode()) {
                    ToastUtils.show(KGCommonApplication.getContext(), "酷狗Play暂不支持倍速功能！");
                    return;
                }

                EventBus.getDefault().post(new ActionEvent("倍速按钮"));
            }
        });
        updateMargins();
    }

    /**
     * A hidden entry always counts as disabled, whatever its enabled flag says.
     */
    public boolean isSpeedEntryEnabled() {
        if (speedEntryLayout == null) {
            return false;
        }
        if (speedEntryLayout.getVisibility() != VISIBLE) {
            return false;
        }
        return speedEntryLayout.isEnabled();
    }

    /**
     * Changes are ignored while the entry is hidden; each disable posts SpeedDisabledEvent, even
     * when the entry was already disabled.
     */
    public void setSpeedEntryEnabled(boolean enable) {
        if (speedEntryLayout == null) {
            return;
        }
        if (speedEntryLayout.getVisibility() != VISIBLE) {
            return;
        }
        speedEntryLayout.setEnabled(enable);
        if (!enable) {
            EventBus.getDefault().post(new SpeedDisabledEvent());
        }
    }

    /**
     * Already-gone entries return early, so margins are only recalculated on a real change.
     */
    public void hideSpeedEntry() {
        if (speedEntryLayout == null) {
            return;
        }
        if (speedEntryLayout.getVisibility() == GONE) {
            return;
        }
        speedEntryLayout.setVisibility(GONE);
        updateMargins();
    }

    /**
     * Picks the anchor for the speed entry: speedText when the speed entry is visible, else
     * forwardLayout when visible, else speedText anyway.
     */
    public View getSpeedEntryView() {
        if (PlayerUtils.isViewVisible(speedEntryLayout)) {
            return speedText;
        } else if (PlayerUtils.isViewVisible(forwardLayout)) {
            return forwardLayout;
        }
        return speedText;
    }

    /**
     * Carries a what code and arguments to the Presenter: 1 updates the play-mode UI, 2 sets the
     * dialog color, 3 sets the dialog cover.
     */
    public static class ControlEvent extends BaseEventBusEvent {
        public ControlEvent(short actionId, Object... args) {
            super(actionId, args);
        }
    }

    /**
     * getHeight comes from the last layout, so a measure before the first layout gives 0, and
     * postSizeChanged drops that event.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (playButton != null) {
            postSizeChanged(getHeight(), playButton.getHeight());
        }
    }

    /**
     * Posts only when both heights are non-zero, so listeners never see a partial size.
     */
    public static void postSizeChanged(int playerFuncViewHeight, int playBtnHeight) {
        if (playerFuncViewHeight != 0 && playBtnHeight != 0) {
            EventBus.getDefault().post(new SizeChangedEvent(playerFuncViewHeight, playBtnHeight));
        }
    }

    /**
     * Records the entry time and clears the middle page's state, loader and songs before the
     * recommend-source dialog opens, so the dialog starts from an empty list.
     */
    public void showPersonalFmPanel(boolean rmLockOn, boolean hasSongs) {
        PersonalFmStatus.getInstance().setLastEnterTime(System.currentTimeMillis());
        PersonalFmMiddlePage.getInstance().resetState();
        PersonalFmMiddlePage.getInstance().getSongLoader().reset();
        PersonalFmMiddlePage.getInstance().clearSongs();
        MyMusicHelper.markPersonalFmEntered();
        new RecommendSourceDialog(mContext, hasSongs, rmLockOn, playerFragment).setShouldReport(true).show();
    }

    public void hidePlayModeViews() {
        PlayerUtils.hideViews(playModeEntry);
        PlayerUtils.hideViews(modeImage);
    }

    /**
     * Receives bus events through EventBus's onEvent, onEventMainThread and
     * onEventBackgroundThread naming, and returns early whenever getView() is null.
     */
    public static class Presenter extends BasePresenter<CtrlFuncView> {
        /**
         * This is the Presenter's own flag, passed to setPrevAndNextBtnStatus on mode changes; it
         * is separate from the view's similarMode.
         */
        private boolean similarMode = true;

        public Presenter(CtrlFuncView view) {
            super(view);
        }

        /**
         * Speed text is applied only when neither DJ nor flash mode is active, so the labels set
         * in onViewReady stay in place.
         */
        public void onEventMainThread(PlayerSpeedTextEvent event) {
            if (getView() == null) {
                return;
            }
            boolean djMode = PlaybackServiceUtil.isDjMode();
            boolean flashMode = PlaybackServiceUtil.isFlashMode();
            if (!djMode && !flashMode) { // DJ和闪光时仍显示DJ、闪光
                getView().setPlayingSpeedText(event.getText());
            }
        }

        /**
         * Skipped while the middle page is showing. The lock preference and the stored songs are
         * read on io, then the panel opens on the main thread with both flags.
         */
        public void onEventMainThread(EmptyRecommendSourceEvent event) {
            if (getView() == null) {
                return;
            }
            if (MiddlePageFragment.isShowing) {
                return;
            }
            Observable.create(new Observable.OnSubscribe<Pair<Boolean, Boolean>>() {
                @Override
                public void call(Subscriber<? super Pair<Boolean, Boolean>> o) {
                    boolean rmLockOn = PreferenceUtils.getBoolean(getView().getContext(), "KEY_PERSONALFM_RMLOCK", false);
                    PersonalFmStore store = new PersonalFmStore();
                    boolean hasSongs = store.getSongs().size() > 0;
                    o.onNext(new Pair<Boolean, Boolean>(rmLockOn, hasSongs));
                    o.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Pair<Boolean, Boolean>>() {
                @Override
                public void call(Pair<Boolean, Boolean> pair) {
                    getView().showPersonalFmPanel(pair.first, pair.second);
                }
            });
        }

        public void onEventBackgroundThread(PositionInfo positionInfo) {
            int rank = positionInfo.rank;
        }

        /**
         * Code 3 sets the cover only on a dialog that is already showing; a closed or missing
         * dialog drops the bitmap.
         */
        public void onEventMainThread(CtrlFuncView.ControlEvent e) {
            if (getView() == null) {
                return;
            }
            switch (e.getWhat()) {
                case 1:
                    getView().updatePlayModeUi((Boolean) e.getArgument(0), (PlayMode) e.getArgument(1));
                    break;
                case 2:
                    getView().setPlayModeDialogBgColor((Integer) e.getArgument(0));
                    break;
                case 3:
                    Bitmap bitmap = (Bitmap) e.getArgument(0);
                    if (getView().getPlayModeDialog() != null && getView().getPlayModeDialog().isShowing()) {
                        getView().getPlayModeDialog().setCover(bitmap);
                    }
                    break;
            }
        }

        /**
         * Event type 51 re-reads the overlay alpha for the three overlay buttons.
         */
        public void onEventMainThread(PlayerEvent event) {
            if (getView() == null) {
                return;
            }
            if (event.type == 51) {
                getView().applyAlpha();
            }
        }

        /**
         * Runs on the posting thread and maps codes 64, 65 and 66 to play or pause, previous and
         * next.
         */
        public void onEvent(FuncClickEvent event) {
            if (getView() == null) {
                return;
            }
            switch (event.type) {
                case 64:
                    getView().getPlayerAction().togglePlayPause();
                    break;
                case 65:
                    getView().getPlayerAction().playLast();
                    break;
                case 66:
                    getView().getPlayerAction().playNext();
                    break;
            }
        }

        /**
         * This is how seekPlayback's refusals snap the bar back: updateProgress runs on a
         * background thread and defers its UI work through its callback.
         */
        public void onEventBackgroundThread(FuncActionEvent event) {
            if (getView() == null) {
                return;
            }
            if (event.type == 2) {
                getView().updateProgress();
            }
        }

        /**
         * Codes 1 and 2 show the strip and 3 hides it, but the setVisibility override can still
         * force GONE. Code 5 carries the channel mode name that picks the button layout.
         */
        public void onEventMainThread(PlayerPresenter.PlayerEvent event) {
            if (getView() == null) {
                return;
            }
            switch (event.getWhat()) {
                case 1:
                case 2:
                    getView().setVisibility(VISIBLE);
                    break;

                case 3:
                    getView().setVisibility(GONE);
                    break;

                case 5:
                    String text = (String) event.getArgument(0);
                    switch (text) {
                        case "Normal":
                            similarMode = true;
                            getView().setPrevAndNextBtnStatus(similarMode);
                            getView().setDisEnableDragSeekBar(false);
                            break;

                        // Mirrors refreshRadioPrevBtn, without its channel-music check.
                        case "Radio":
                            if (MyMusicHelper.isPersonalFmMode()) {
                                getView().setRadioPrevBtnStatus(true);
                            } else if (NetMusicChecker.isDriveMode()) {
                                getView().disableRadioPrevButton();
                            } else {
                                getView().setRadioPrevBtnStatus(false);
                            }
                            getView().setDisEnableDragSeekBar(false);
                            break;

                        case "KuqunMode":
                            similarMode = false;
                            getView().setPrevAndNextBtnStatus(similarMode);
                            getView().setDisEnableDragSeekBar(true);
                            break;

                        // Special radio shows the normal pair with the true icons and disables the
                        // play-mode button, leaving the bar draggable.
                        case "SpecialRadio":
                            getView().setPrevAndNextBtnStatus(true);
                            getView().setDisEnableDragSeekBar(false);
                            getView().disablePlayModeButton();
                            break;

                        case "LongAudio":
                            similarMode = true;
                            getView().setPrevAndNextBtnStatus(similarMode);
                            getView().setDisEnableDragSeekBar(false);
                            break;

                        default:
                            break;
                    }
                    break;

                case 7:
                    if (PlaybackServiceUtil.isPlayingSpecialRadio()) {
                        getView().disablePlayModeButton();
                    }
                    break;

                case 11:
                    getView().refreshRadioPrevBtn();
                    break;

                default:
                    break;
            }
        }

        /**
         * The event's position is passed as onSeekRequest's type code.
         */
        public void onEventMainThread(FeesSeekEvent event) {
            if (getView() != null) {
                getView().onSeekRequest(event.getPosition());
            }
        }

        /**
         * Codes 85 and 84 set the view's similarMode, which updatePlayModeUi posts for itself.
         * Code 84 also posts PlayerEvent 22 on the next UI loop pass, after the current event
         * finishes.
         */
        public void onEventMainThread(final FuncStateEvent event) {
            if (getView() == null) {
                return;
            }

            switch (event.type) {
                case 85:
                    getView().similarMode = true;

                    break;
                case 84:
                    getView().similarMode = false;
                    getView().post(new Runnable() {
                        @Override
                        public void run() {
                            PlayerEventBus.post(new PlayerEvent((short) 22));
                        }
                    });
                    break;

                case 82:
                    getView().showModeImage();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Does nothing unless channel music is playing; otherwise it picks the same radio previous
     * state as the Presenter's Radio case.
     */
    public void refreshRadioPrevBtn() {
        if (PlaybackServiceUtil.isPlayChannelMusic()) {
            if (MyMusicHelper.isPersonalFmMode()) {
                setRadioPrevBtnStatus(true);
            } else if (NetMusicChecker.isDriveMode()) {
                disableRadioPrevButton();
            } else {
                setRadioPrevBtnStatus(false);
            }
        }
    }

    /**
     * Swaps the play-mode entry for the static mode image.
     */
    public void showModeImage() {
        PlayerUtils.hideViews(playModeEntry);
        PlayerUtils.showViews(modeImage);
    }

    /**
     * Holds the view weakly, so a pending hide message does not keep a detached view alive;
     * message 1 hides the bubble.
     */
    static class FloatHandler extends SafeHandler {
        WeakReference<CtrlFuncView> viewRef;

        public FloatHandler(CtrlFuncView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            CtrlFuncView view = viewRef.get();
            if (view == null) {
                return;
            }
            if (msg.what == 1) {
                view.hideFloatWindow();
            }
        }
    }

    /**
     * Snapshot built in updateProgress and read later by its deferred callback.
     */
    static class ProgressInfo {
        int progressPercent;
        int bufferPercent;
        String timeText;
        String totalTimeText;
    }

    public PlayModeDialog getPlayModeDialog() {
        return playModeDialog;
    }

    private long lastShareTime = 0;

    /**
     * Data-collector errors are swallowed so the tap still reaches handleClick.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().onClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }

    /**
     * While blurLevel is 3 the strip stays GONE, whatever the Presenter or other callers ask for.
     */
    @Override
    public void setVisibility(int visibility) {
        if (PlayerSettings.blurLevel == 3) {
            super.setVisibility(GONE);
        } else {
            super.setVisibility(visibility);
        }
    }

    /**
     * The entry stays visible at 0.3 alpha but disabled, so it receives no clicks; modeImage and
     * the speed entry are hidden.
     */
    public void disablePlayModeButton() {
        PlayerUtils.hideViews(modeImage, speedEntryLayout);
        PlayerUtils.showViews(playModeEntry);
        playModeEntry.setEnabled(false);
        playModeEntry.setAlpha(0.3f);
    }

    /**
     * One overlay alpha setting is shared by the play-mode entry, share and ring buttons;
     * updatePlayModeUi restores the entry's alpha from the same setting after a disable.
     */
    private void applyAlpha() {
        float alpha = PlayerSettings.getOverlayAlpha();
        playModeEntry.setAlpha(alpha);
        shareView.setAlpha(alpha);
        ringLayout.setAlpha(alpha);
    }

    public void setSpeedEntryVisible(boolean visible) {
        if (visible) {
            showSpeedEntry();
        } else {
            hideSpeedEntry();
        }
    }

    /**
     * Toggles between VISIBLE and GONE; the margins update only on the next updateMargins call.
     */
    public void setCCFeedbackVisible(boolean visible) {
        if (ccFeedbackView == null) {
            return;
        }
        if (visible) {
            ccFeedbackView.setVisibility(VISIBLE);
        } else {
            ccFeedbackView.setVisibility(GONE);
        }
    }

    public void setRingVisible(boolean visible) {
        if (ringLayout == null) {
            return;
        }
        if (visible) {
            ringLayout.setVisibility(VISIBLE);
        } else {
            ringLayout.setVisibility(GONE);
        }
    }

    /**
     * Rewind and forward are always shown or hidden together.
     */
    public void setFastTowardVisible(boolean visible) {
        if (visible) {
            PlayerUtils.showViews(forwardLayout, rewindLayout);
        } else {
            PlayerUtils.hideViews(forwardLayout, rewindLayout);
        }
    }

    /**
     * 更新播放模式UI
     */
    public void updatePlayModeUi(final boolean isChannelMode, PlayMode playMode) {
        // Special radio disables the entry and returns before it is re-enabled; every other mode
        // first restores the enabled state and overlay alpha.
        if ("SpecialRadio".equals(PlayerSettings.channelMode)) {
            disablePlayModeButton();
            return;
        }

        playModeEntry.setEnabled(true);
        playModeEntry.setAlpha(PlayerSettings.getOverlayAlpha());

        // Channel playback: KuqunMode shows the group icon with no click; long audio shows the
        // loop icon, whose click leads to a toast; a channel named like the similar-songs menu
        // string shows the entry with the similar icon and sets similarMode. A null channel or
        // source type 0 returns without changing visibility; any other channel shows the mode
        // image.
        if (isChannelMode) {
            modeImage.setOnClickListener(null);
            if ("KuqunMode".equals(PlayerSettings.channelMode)) {
                similarMode = false;
                modeImage.setImageResource(R.drawable.ciw); // 群听
                PlayerUtils.showViews(modeImage);
                PlayerUtils.hideViews(playModeEntry);
            } else if (PlaybackServiceUtil.isCurrentLongAudio()) {
                similarMode = false;
                modeImage.setImageResource(R.drawable.flk); // 有声书 列表循环图标
                PlayerUtils.showViews(modeImage);
                PlayerUtils.hideViews(playModeEntry);
                modeImage.setOnClickListener(this);
            } else {
                modeImage.setImageResource(R.drawable.flk); // 列表循环

                String similar = mContext.getResources().getString(com.zaltatro.common.R.string.player_menu_song_similar);// 相似歌曲
                Channel currentChannel = PlaybackServiceUtil.getCurrentPlayChannel();
                if (currentChannel != null && similar.equals(currentChannel.getChannelName())) {
                    similarMode = true;
                    PlayerEventBus.post(new FuncStateEvent((short) 85));
                    playModeToggle.setImageResource(com.zaltatro.common.R.drawable.svg_kg_common_ic_player_mode_similar); // 有相似，显示相似
                    PlayerUtils.showViews(playModeEntry);
                    PlayerUtils.hideViews(modeImage);
                } else if (currentChannel == null || currentChannel.getSourceType() == 0) {
                    return;
                } else {
                    similarMode = false;
                    PlayerEventBus.post(new FuncStateEvent((short) 84));
                    if (currentChannel.getSourceType() == 2) {
                        PlayerUtils.hideViews(playModeEntry);
                        PlayerUtils.showViews(modeImage);
                    } else {
                        PlayerUtils.hideViews(playModeEntry);
                        PlayerUtils.showViews(modeImage);
                    }
                }
            }
        } else {
            // Normal playback shows the toggle with the icon for the current mode and tells an
            // open dialog the matching code: 1 for repeat all, 2 for repeat single, 3 for random.
            similarMode = false;
            PlayerUtils.showViews(playModeEntry);
            PlayerUtils.hideViews(modeImage);
            switch (playMode) {
                case REPEAT_ALL:
                    playModeToggle.setImageResource(R.drawable.flk);
                    updatePlayModeDialog(1);
                    break;
                case REPEAT_SINGLE:
                    playModeToggle.setImageResource(R.drawable.fln);
                    updatePlayModeDialog(2);
                    break;
                case RANDOM:
                    playModeToggle.setImageResource(R.drawable.fll);
                    updatePlayModeDialog(3);
                    break;
            }
        }
    }

    /**
     * Updates only a dialog that is showing; a closed dialog gets its state when it is next built.
     */
    public void updatePlayModeDialog(int mode) {
        if (playModeDialog != null && playModeDialog.isShowing()) {
            playModeDialog.setPlayMode(mode);
        }
    }

    /**
     * Applies the color only while the dialog is showing; a closed or missing dialog ignores it.
     */
    public void setPlayModeDialogBgColor(int color) {
        if (playModeDialog != null && playModeDialog.isShowing()) {
            playModeDialog.setBackgroundColor(color);
        }
    }

}
