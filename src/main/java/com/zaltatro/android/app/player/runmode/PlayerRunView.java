/*
 * Builds the in-run screen of run mode. It inflates its layout into itself, binds the run figures,
 * the pause, resume and end buttons, the GPS indicator and the music entry, and turns clicks into
 * bus events, settings writes, permission dialogs and fragment launches. The showPause flag and
 * setTvPauseStatus keep the button set in step: true shows only the pause button, false shows
 * resume and end. Each global layout of the pause button recomputes its centre in window
 * coordinates and posts it as a RunPositionEvent. When PlayerSettings.blurLevel is 3,
 * dispatchTouchEvent also watches for small taps that miss the three control buttons and posts a
 * PlayerEvent for them.
 */
package com.zaltatro.android.app.player.runmode;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.player.domain.func.view.BottomRunModeFuncView;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.event.RunPositionEvent;
import com.zaltatro.android.app.player.runmode.map.widget.GPSsignLayout;
import com.zaltatro.android.app.player.runmode.player.RunModePlayerManager;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.netmusic.radio.RunningMusicFragment;
import com.zaltatro.android.netmusic.radio.permission.OnPermissionCallback;
import com.zaltatro.android.netmusic.radio.util.RunModePermissionHelper;
import com.zaltatro.android.netmusic.radio.runner.GpsHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.mvp.BaseMvpPercentRelativeLayout;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.MvpView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.location.LocationUtils;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.Rationale;
import com.zaltatro.common.permission.RequestExecutor;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for its own buttons, so every click passes through onClick into
 * handleClick.
 */
public class PlayerRunView extends BaseMvpPercentRelativeLayout implements
        View.OnClickListener, MvpView {

    private TextView distanceText;
    private TextView usedTimeText;
    private TextView peiSuText;
    private ImageView bgImage;
    private GPSsignLayout gpsLayout;
    private View pauseButton;
    private View resumeButton;
    private View endButton;
    /**
     * True while the pause button is shown. It picks the event code sent by the next pause or
     * resume click and flips after each one.
     */
    private boolean showPause = true;
    private TextView stepFrequencyText;
    private View musicButton;
    private ImageView musicIcon;
    private BottomRunModeFuncView bottomFuncView;

    /**
     * Centre of the pause button in window coordinates, refreshed by updateCenterPosition.
     */
    private int centerX;
    private int centerY;

    /**
     * Root of the layout content. It is null until initViews runs, which is why
     * setContentTranslationY checks it.
     */
    private View contentView;

    @Override
    protected BasePresenter createPresenter() {
        // Delegates to buildPresenter, which a subclass can override to supply another presenter.
        return buildPresenter();
    }

    /**
     * Only this constructor sets the view up at once (initParams). The two layout-inflation
     * constructors below leave it to the inflation's end.
     */
    public PlayerRunView(Context context) {
        super(context);
        initParams();
    }

    public PlayerRunView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PlayerRunView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createView(Context context) {
        // Inflates the layout with this view as its parent and attaches it there, so this view
        // itself is returned as the content view.
        LayoutInflater.from(getContext()).inflate(
                R.layout.c7z, this);
        return this;
    }

    @Override
    protected void initView(View v) {
        // A clickable view consumes touches in onTouchEvent, so taps on empty areas stop here
        // instead of reaching views behind this layout.
        setClickable(true);
        initViews();
    }

    protected PlayerRunPresenter buildPresenter() {
        return new PlayerRunPresenter(this);
    }


    @Override
    protected void onDetachView() {

    }

    public void setContentTranslationY(float y) {
        if (contentView != null)
            contentView.setTranslationY(y);
    }

    private void initViews() {
        // Created before any lookup so that isTouchInsideViews always has a list to iterate.
        touchViews = new ArrayList<View>();
        bottomFuncView = (BottomRunModeFuncView) findViewById(R.id.lk2);
        distanceText = (TextView) findViewById(R.id.e0r);
        usedTimeText = (TextView) findViewById(R.id.e0y);
        peiSuText = (TextView) findViewById(R.id.e0x);
        stepFrequencyText = (TextView) findViewById(R.id.e2_);
        bgImage = (ImageView) findViewById(R.id.db4);
        gpsLayout = (GPSsignLayout) findViewById(R.id.kkb);
        gpsLayout.setIsHideGpsTextWithoutSignal(true);
        pauseButton = findViewById(R.id.e1w);
        resumeButton = findViewById(R.id.dzq);
        endButton = findViewById(R.id.e2x);
        contentView = findViewById(R.id.db5);

        pauseButton.setOnClickListener(this);
        resumeButton.setOnClickListener(this);
        endButton.setOnClickListener(this);
        AudioEffectPreferences instance = AudioEffectPreferences.getInstance();
        instance.isRunModeVoiceSwitch();
        boolean isOutside = instance.isOutsideRunMode();
        musicButton = findViewById(R.id.lk4);
        musicIcon = (ImageView) findViewById(R.id.lk5);
        musicButton.setOnClickListener(this);
        musicIcon.setOnClickListener(this);
        // The music entry shows only in outdoor mode. INVISIBLE rather than GONE keeps its space
        // in the layout.
        if (isOutside) {
            musicButton.setVisibility(View.VISIBLE);
        } else {
            musicButton.setVisibility(View.INVISIBLE);
        }
        // Only these three buttons count as "inside" for the tap check in dispatchTouchEvent.
        touchViews.add(pauseButton);
        touchViews.add(resumeButton);
        touchViews.add(endButton);
        // Recomputes the pause button centre after layout, once its window position is known.
        new ViewTreeObserverRegister().observe(pauseButton, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateCenterPosition();
            }
        });
        // If the view is built while a run is already paused, it starts in the resume/end state
        // instead of the default pause state.
        if (RunModePlayerManager.isRuningMode() && RunModePlayerManager.isRunPaused()) {
            showPause = false;
            setTvPauseStatus(showPause);
        }
        if (DebugLog.isLoggable()) {
            DebugLog.info("kmiller", "updateMusicViewIcon");
        }

    }

    public void refreshPlayState() {
        // The icon animates only while playback runs and a non-zero run-mode play id is set; in
        // every other case it shows the static icon.
        if (PlaybackServiceUtil.isPlaying() && AudioEffectPreferences.getInstance().getRunModePlayId() != 0) {
            updateMusicIcon(true);
        } else {
            updateMusicIcon(false);
        }
    }

    private void updateCenterPosition() {
        if (pauseButton != null) {
            int[] location = new int[2];
            // Example: a window position of (300, 1500) and a 120 by 120 button give a centre of
            // (360, 1560).
            pauseButton.getLocationInWindow(location);
            centerX = location[0] + pauseButton.getWidth() / 2;
            centerY = location[1] + pauseButton.getHeight() / 2;
            EventBus.getDefault().post(new RunPositionEvent(centerX, centerY));
        }
    }

    /**
     * 点击语音提醒
     *
     * @return 是否打开了语音提醒 true 打开了， false 关闭了
     */
    public boolean toggleSetting() {
        boolean isSettingOn = !AudioEffectPreferences.getInstance().isRunModeVoiceSwitch();
        AudioEffectPreferences.getInstance().setRunModeVoiceSwitch(isSettingOn);
        return isSettingOn;
    }

    /**
     * True from a down outside the control buttons until the finger moves 5 px or more on either
     * axis from downX and downY.
     */
    private boolean tapOutsideViews = false;
    private float downX;
    private float downY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The tap watch runs only at blur level 3; at other levels events go straight to the
        // normal dispatch.
        if (PlayerSettings.blurLevel == 3) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (DebugLog.enabled)
                        DebugLog.debug("tparker", "zzz 4");
                    downX = ev.getX();
                    downY = ev.getY();
                    if (isTouchInsideViews(ev)) {
                        tapOutsideViews = false;
                    } else {
                        tapOutsideViews = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (DebugLog.enabled)
                        DebugLog.debug("tparker", "zzz 5");
                    // Once this flag is false it stays false until the next down, so a drag that
                    // comes back to its start still does not count. Example: down at (100, 100)
                    // and a move to (103, 98) keep it true; a move to (106, 100) clears it.
                    if (tapOutsideViews) {
                        float moveX = ev.getX();
                        float moveY = ev.getY();
                        tapOutsideViews = Math.abs(downX - moveX) < 5 && Math.abs(downY - moveY) < 5 ? true : false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (DebugLog.enabled)
                        DebugLog.debug("tparker", "zzz 6");
                    if (tapOutsideViews) {
                        // Posted in addition to normal dispatch, because super.dispatchTouchEvent
                        // still runs below.
                        PlayerEventBus.post(new PlayerEvent((short) 128));
                    }
                    break;
            }
        }
        // Always called, so children and this view's own click handling still receive every event.
        return super.dispatchTouchEvent(ev);
    }

    private List<View> touchViews;

    /**
     * Event coordinates are relative to this view, so each button's hit rect is first moved into
     * the same space. The loop stops at the first match.
     */
    private boolean isTouchInsideViews(MotionEvent event) {
        boolean isInViews = false;
        if (touchViews != null) {
            Rect r = new Rect();
            for (View v : touchViews) {
                computeRectInParent(v, r);
                boolean isInjvBg = r.contains((int) event.getX(), (int) event.getY());
                if (isInjvBg) {
                    isInViews = true;
                    break;
                }

            }
        }
        return isInViews;
    }

    /**
     * Starts from the view's hit rect in its parent's coordinates and climbs the ancestors up to
     * this view, adding each ancestor's left and top minus its scroll. Example: a hit rect of (10,
     * 20, 110, 70) in a container at left 30, top 400 with no scroll becomes (40, 420, 140, 470).
     * The view must be a descendant of this layout, since each parent is cast to View.
     */
    private void computeRectInParent(View view, Rect rect) {
        view.getHitRect(rect);

        ViewParent parent = view.getParent();

        while (parent != null && parent != this) {
            View viewGroup = (View) parent;
            Rect viewGroupRect = new Rect();
            viewGroup.getHitRect(viewGroupRect);
            rect.left += viewGroupRect.left - viewGroup.getScrollX();
            rect.right += viewGroupRect.left - viewGroup.getScrollX();
            rect.top += viewGroupRect.top - viewGroup.getScrollY();
            rect.bottom += viewGroupRect.top - viewGroup.getScrollY();
            parent = parent.getParent();
        }
    }

    public void setWhereVisible(int where) {

    }

    /**
     * Dispatches on the clicked view's id. Each branch posts a RunControlEvent, writes a setting,
     * checks permissions or opens a fragment.
     */
    public void handleClick(View v) {
        if (v.getId() == R.id.eaj) {
            EventBus.getDefault().post(new RunControlEvent((short) 0));
        } else if (v.getId() == R.id.eak) {
            EventBus.getDefault().post(new RunControlEvent((short) 1));
        } else if (v.getId() == R.id.csv) {
            // 点击了室内/室外模式切换按钮
            AudioEffectPreferences instance = AudioEffectPreferences.getInstance();
            boolean isOutside = instance.isOutsideRunMode();
            instance.setOutsideRunMode(!isOutside);
            // isOutside holds the value from before the flip, so leaving outdoor mode shows the
            // indoor message, and the reverse.
            ToastUtils.show(getContext(), isOutside ? "已切换为室内模式" : "已切换为室外模式");
            EventBus.getDefault().post(new RunModeSwitchEvent());
        }else if (v.getId() == R.id.e2v) {
            // The checks run in this order: offline, GPS hardware, location permission, GPS
            // switched on. The first one that fails shows its message and returns.
            if (!EnvManager.isOnline()) {
                DisplayUtils.showOfflineToast(getContext());
                return;
            }
            if (GpsHelper.isGpsSupported(getContext().getApplicationContext())) {
                if (!LocationUtils.hasLocationPermission(getContext().getApplicationContext())) {
                    if (DebugLog.enabled)
                        DebugLog.trace("rlee run gps", "用户未打开定位权限");
                    showPermissionDialog(0, "权限提示", "您未打开位置权限，请先去授权酷狗定位权限", "取消", "马上开启");
                    return;
                }
                if (!GpsHelper.isGpsEnabled(getContext().getApplicationContext())) {
                    showPermissionDialog(1, "GPS提示", "跑步模式需您打开GPS，位置轨迹更清晰", "取消", "马上开启");
                    return;
                }
                // Traced with "2" for outdoor mode and "1" for indoor mode. An empty queue still
                // gets past this point and only adds a toast.
                BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.RUN_MODE_START_CLICK).setIvar1(AudioEffectPreferences.getInstance().isOutsideRunMode() ? "2" : "1"));
                if(PlaybackServiceUtil.getQueueSize() <=0) {
                    //队列为空，点击出现toast提示！
                    ToastUtils.show(getContext(), R.string.csc);
                }
            } else {
                //没有GPS模块
                showPermissionDialog(-1, "GPS提示", "非常抱歉，手机GPS模块异常，暂时不支持跑步模式!", "我知道了", "");
            }
        } else if (v.getId() == R.id.e1w) {
            // 点击了暂停/开始
            EventBus.getDefault().post(new RunControlEvent(!showPause ? (short) 7 : (short) 5));
            // The event above was chosen from the old flag: 5 when the pause button was showing, 7
            // when resume was. Example: with showPause true the click sends 5, then the flag
            // becomes false and the resume and end buttons appear.
            showPause = !showPause;
            setTvPauseStatus(showPause);
            com.zaltatro.common.statistics.report.StatisticsReporter.report(EasyTraceKeys.RUN_PAUSE_CLICK);
            // Checked after the event is sent and the buttons are switched, so the toast appears
            // on top of the new state.
            if(!PlaybackServiceUtil.isRunnerRunning()) {
                ToastUtils.show(getContext(), "目前遇到异常，请重新开始跑步");
            }
        } else if (v.getId() == R.id.dzq) {
            // 点击了暂停/开始
            EventBus.getDefault().post(new RunControlEvent(!showPause ? (short) 7 : (short) 5));
            // Same toggle as the pause branch. Both buttons read the shared flag, so they send
            // matching codes only while setTvPauseStatus agrees with it.
            showPause = !showPause;
            setTvPauseStatus(showPause);
            com.zaltatro.common.statistics.report.StatisticsReporter.report(new EasyTraceEvent(14943, "跑步计数页", "点击", "继续"));
            if(!PlaybackServiceUtil.isRunnerRunning()) {
                ToastUtils.show(getContext(), "目前遇到异常，请重新开始跑步");
            }
        } else if (v.getId() == R.id.e2x) {
            // 点击了结束
            EventBus.getDefault().post(new RunControlEvent((short) 6));
            com.zaltatro.common.statistics.report.StatisticsReporter.report(new EasyTraceEvent(14943, "跑步计数页", "点击", "结束"));
        } else if (v.getId() == R.id.db4) {
            // 点击了背景
            EventBus.getDefault().post(new RunControlEvent((short) 0));
        } else if (v.getId() == R.id.lk4) {
            // The offline toast shows only when a network exists but the app is not online. With
            // no network at all, the click goes on.
            if(DisplayUtils.hasNetwork(getContext()) && !EnvManager.isOnline()){
                DisplayUtils.showOfflineToast(getContext());
                return;
            }
            BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.RUN_MUSIC_CLICK));
            // The cast needs this view to sit in an Activity context. The fragment opens only when
            // permission is granted; both denial paths show the same toast.
            RunModePermissionHelper.checkRunLocation((Activity)getContext(), new OnPermissionCallback() {
                @Override
                public void onDeniedAndToMainSourceVIP(List<String> permissions) {
                    ToastUtils.show(KGCommonApplication.getContext(), "未允许应用访问设备位置信息权限");
                }

                @Override
                public void onGranted() {
                    Bundle bundle = new Bundle();
                    bundle.putInt("bundle_from", 2);
                    FragmentLauncher.startFragment(RunningMusicFragment.class, bundle);
                }

                @Override
                public void onDenied(List<String> permissions,  boolean isSure) {
                    ToastUtils.show(KGCommonApplication.getContext(), "未允许应用访问设备位置信息权限");
                }
            });



            // Reported right after the permission check starts, whatever its outcome.
            com.zaltatro.common.statistics.report.StatisticsReporter.report(EasyTraceKeys.RUN_MUSIC_LIST_CLICK);
        } else if (v.getId() == R.id.lk5) {
            if(DisplayUtils.hasNetwork(getContext()) && !EnvManager.isOnline()){
                DisplayUtils.showOfflineToast(getContext());
                return;
            }

            // Opens the same fragment as the music button, but without the location permission
            // check.
            Bundle bundle = new Bundle();
            bundle.putInt("bundle_from", 2);
            FragmentLauncher.startFragment(RunningMusicFragment.class, bundle);
            com.zaltatro.common.statistics.report.StatisticsReporter.report(new EasyTraceEvent(14917, AudioEffectPreferences.getInstance().isOutsideRunMode() ? "户外跑跑步页" : "跑步机跑步页", "点击", "点击跑步音乐推荐按钮"));
        }
    }

    /**
     * true makes only the pause button visible and takes the GPS layout out of its local pause.
     * false shows resume and end and pauses the GPS layout. The method does not change showPause.
     */
    public void setTvPauseStatus(boolean pauseStatus) {
        if (pauseStatus) {
            gpsLayout.setLocalPause(false);
            pauseButton.setVisibility(View.VISIBLE);
            resumeButton.setVisibility(View.GONE);
            endButton.setVisibility(View.GONE);
        } else {
            pauseButton.setVisibility(View.GONE);
            resumeButton.setVisibility(View.VISIBLE);
            endButton.setVisibility(View.VISIBLE);
            gpsLayout.setLocalPause(true);
        }
    }

    //判断是否显示暂停键，否则显示开始/结束
    public void setShowPause(boolean showPause) {
        // Updates only the flag; callers must also call setTvPauseStatus to keep the buttons in
        // step.
        this.showPause = showPause;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Showing the view loads the background and registers the layout listener again, so the
        // pause centre is posted again. Hiding it removes the drawable from the image view.
        if (visibility == View.VISIBLE) {
            BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.RUN_MODE_SHOW));
            bgImage.setImageDrawable(getResources().getDrawable(R.drawable.ap0));
            new ViewTreeObserverRegister().observe(pauseButton, new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    updateCenterPosition();
                }
            });
        } else {
            bgImage.setImageDrawable(null);
        }
    }

    public Bitmap getRunModeBg() {
        // Converts the same drawable that setVisibility uses as the background.
        return BitmapUtil.drawableToBitmap(getResources().getDrawable(
                R.drawable.ap0));
    }


    @Override
    public void onDestroyView() {
        // Releases the bottom function view after the base teardown.
        super.onDestroyView();
        if (bottomFuncView != null)
            bottomFuncView.release();
    }

    public void setBtnVisible(boolean needPause) {
        setTvPauseStatus(needPause);
        // showPause follows needPause so the next pause/resume click sends the matching event.
        showPause = needPause;
    }

    @Override
    public void onClick(View v) {
        // Collection errors are swallowed so they can never block handleClick.
        try {
            DataCollector.getInstance().collect(v);
        } catch (Throwable ignored) {
        }
        handleClick(v);
    }

    private void showPermissionDialog(final int type, final String title, final String dialogMsg, final String cancelText, final String objectText) {
        // The dialog appears only when LocationUtils calls the rationale. Its positive button
        // calls executor.execute() to continue the request, and its negative button does nothing.
        LocationUtils.requestLocationPermissionRationale(getContext(), new Rationale() {
            @Override
            public void showRationale(Context context, Object o, RequestExecutor requestExecutor) {
                showDialog(context, (List<String>) o, requestExecutor);
            }

            public void showDialog(Context context, List<String> permissions, final RequestExecutor executor) {

                MessageDialog messageDialog = new MessageDialog.Builder(getContext())
                        .setTitle(title)
                        .setMessage2(dialogMsg)
                        .setNegativeHint(cancelText)
                        .setOnDialogClickListener(new DialogClickListener() {
                            @Override
                            public void onPositiveClick() {
                                executor.execute();
                            }

                            @Override
                            public void onNegativeClick() {

                            }

                            @Override
                            public void onOptionClick(DialogOption option) {

                            }
                        })
                        .build();
                // The no-GPS case passes an empty text, so setPositiveHint is skipped there.
                if (!StringUtils.isEmpty(objectText)) {
                    messageDialog.setPositiveHint(objectText);
                }
                messageDialog.show();
            }
        }, new Action() {
            @Override
            public void onAction(Object data) {
                handleResult((List<String>) data);
            }

            public void handleResult(List<String> permissionNames) {
            }
        }, new Action() {
            @Override
            public void onAction(Object data) {
                handleResult((List<String>) data);
            }

            public void handleResult(List<String> permissionNames) {
            }
        }, "PlayerRunReadyView");
    }

    /**
     * Exposed so that callers outside this view can write the run figures into these fields.
     */
    public TextView getDistanceTextView() {
        return distanceText;
    }

    public TextView getUsedTimeTextView() {
        return usedTimeText;
    }

    public TextView getPeiSuTextView() {
        return peiSuText;
    }

    public GPSsignLayout getGpsLayout() {
        return gpsLayout;
    }

    public TextView getStepFrequencyTextView() {
        return stepFrequencyText;
    }

    /**
     * Kept so the animation can still be stopped after the icon has been swapped.
     */
    AnimationDrawable musicAnimation;

    public void updateMusicIcon(boolean isLoading) {
        if (DebugLog.enabled)
            DebugLog.info("PlayerRunReadyView", "updateMusicViewIcon");
        if (isLoading) {
            // This drawable must be an AnimationDrawable, or the cast below fails.
            musicIcon.setImageResource(R.drawable.amu);
            musicAnimation = (AnimationDrawable) musicIcon.getDrawable();
            musicAnimation.start();
        } else {
            if (musicAnimation != null) {
                musicAnimation.stop();
            }
            musicIcon.setImageResource(R.drawable.clt);
        }
    }

    /**
     * Same outdoor-only rule as initViews, for calls made after the mode has changed.
     */
    public void refreshMusicButton() {
        boolean isOutside = AudioEffectPreferences.getInstance().isOutsideRunMode();
        if (isOutside) {
            musicButton.setVisibility(View.VISIBLE);
        } else {
            musicButton.setVisibility(View.INVISIBLE);
        }
    }

    public BottomRunModeFuncView getBottomRunModeViewContainer() {
        return bottomFuncView;
    }
}
