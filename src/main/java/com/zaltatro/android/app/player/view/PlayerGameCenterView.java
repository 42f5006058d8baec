/*
 * Shows a game center image button on the player page that opens the game center fragment when
 * tapped, after network and online-mode checks. A nested presenter decides visibility from the SDK
 * level, two preference flags, long-audio or podcast playback, and player events. The
 * `animationEnabled` flag it computes gates both visibility and whether lifecycle callbacks start
 * or stop the button's animation drawable.
 */
package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.android.app.miniapp.main.stack.StackTaskStarter;
import com.zaltatro.android.app.miniapp.proxy.MiniAppTaskEvent;
import com.zaltatro.android.app.minigame.home.MgrFragment;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.PlayerPresenter;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.longaudio.LongAudioUtils;
import com.zaltatro.android.app.player.widget.PlayerImageButton;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.MvpLifecycle;
import com.zaltatro.common.base.mvp.MvpView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

/**
 * 游戏中心按钮
 */
public class PlayerGameCenterView extends PlayerImageButton implements MvpLifecycle, MvpView {

    private GameCenterPresenter presenter;

    public PlayerGameCenterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerGameCenterView(Context context, AttributeSet attrs, int defStyle) {
        // `initView` runs after the superclass constructor so the image, presenter and click
        // handling are set on a fully built button.
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setImageResource(R.drawable.alh);
        setScaleType(ImageView.ScaleType.CENTER);
        presenter = new GameCenterPresenter(this);
        // Creating the presenter and calling `updateVisibility` here computes `animationEnabled`
        // before any lifecycle callback can reach `toggleAnimation`.
        presenter.updateVisibility(true);
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tracking failures are swallowed so that the navigation below still happens.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignore) {

                }
                handleGameCenterClick(v);
            }

            // The click is reported first, then checked in order: no network shows a toast,
            // offline mode shows a dialog, and only otherwise is the fragment opened. Nothing
            // opens unless the current settings fragment is a `PlayerFragment`.
            public void handleGameCenterClick(View v) {
                StatisticsReporter.report(new EasyTraceTask(StatisticsKeys.PLAYER_GAME_CENTER_CLICK));
                if (DebugLog.isDebug) {
                    DebugLog.debug("kg_miniapp", "statistics: " + StatisticsKeys.PLAYER_GAME_CENTER_CLICK.getName());
                }
                if (!NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext()))
                    ToastUtils.showToast(KGCommonApplication.getContext(), "未找到可用的网络连接");
                else if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineModeDialog(getContext());
                } else {

                    DelegateFragment fragment = PlayerSettings.getFragment();
                    if (fragment instanceof PlayerFragment) {
                        // Outside the main task, the current task is announced on the bus and task
                        // 1 is brought to front. The game center fragment is then started from
                        // delegate 1's current fragment, and skipped if that delegate or fragment
                        // is null.
                        if (!FragmentLauncher.isInMainTask()) {
                            EventBus.getDefault().post(new MiniAppTaskEvent(FragmentLauncher.getCurrentTask()));
                            StackTaskStarter.getInstance().bringTaskToFront(KGCommonApplication.getContext(), 1);
                            ViewPagerFrameworkDelegate delegate = FragmentLauncher.getDelegate(1);
                            if (delegate != null && delegate.getCurrentFragment() != null) {
                                delegate.getCurrentFragment().startFragment(MgrFragment.class, null);
                            }
                        } else {
                            fragment.startFragment(MgrFragment.class, null);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onPause() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onSaveState() {
        toggleAnimation(true);
    }

    @Override
    public void onStop() {
        toggleAnimation(false);
    }

    /**
     * The presenter is always set by `initView`, but the null check keeps destroy from throwing if
     * construction failed partway.
     */
    @Override
    public void onDestroy() {
        if (presenter!=null){
            presenter.onDestroy();
        }
    }

    public static class GameCenterPresenter extends BasePresenter<PlayerGameCenterView> {
        public GameCenterPresenter(PlayerGameCenterView view) {
            super(view);
        }


        /**
         * Hidden while long audio is active or a podcast is playing, otherwise shown, subject to
         * the `animationEnabled` gate in `updateVisibility`.
         */
        @Override
        public void onShow() {
            super.onShow();
            boolean isPlayingLongAudio = LongAudioUtils.isLongAudioActive();
            if (isPlayingLongAudio || PlaybackServiceUtil.isPlayingPodcast()) {
                updateVisibility(false);
            } else {
                updateVisibility(true);
            }
        }

        /**
         * Recomputes `animationEnabled` on every call. When it is false the button is GONE
         * whatever the argument; when true the argument chooses VISIBLE or GONE.
         */
        public void updateVisibility(boolean showIfHasNet) {
            if (getView() == null) {
                return;
            }
            checkAnimationSupport();
            if (animationEnabled) {
                getView().setVisibility(showIfHasNet ? VISIBLE : GONE);
            } else {
                getView().setVisibility(GONE);
            }
        }

        private void checkAnimationSupport() {
            try {
                // `KITKAT_WATCH` is API 20, so this needs API 21 or later plus both preference
                // flags. If a preference call throws, the field keeps its previous value, which
                // starts as false.
                animationEnabled = Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH
                        && AudioEffectPreferences.getInstance().isPhoneNumberTailBelowThreshold()
                        && AudioEffectPreferences.getInstance().isAllowMiniGame();
            } catch (Exception ignored) {
            }
        }

        @SuppressWarnings("unused")
        public void onEventMainThread(PlayerPresenter.PlayerEvent event) {
            if (getView() == null)
                return;

            switch (event.getWhat()) {
                case 3:
                case 13:
                    updateVisibility(false);
                    break;
                case 11:
                case 12:
                    // Codes 11 and 12 show the button only when the blur level is not 3 and no
                    // long audio is active. Codes 3 and 13 always hide it.
                    if (PlayerSettings.blurLevel != 3 && !LongAudioUtils.isLongAudioActive()) {
                        updateVisibility(true);
                    } else {
                        updateVisibility(false);
                    }

                    break;

                case 1:
                case 2:
                case 8:
                    boolean isPlayingLongAudio = LongAudioUtils.isLongAudioActive();
                    if (isPlayingLongAudio || PlaybackServiceUtil.isPlayingPodcast()) {
                        updateVisibility(false);
                    } else {
                        updateVisibility(true);
                    }
                    break;
            }
        }

        /**
         * Read by the outer view's `toggleAnimation`, so the animation runs only when the
         * presenter would also allow the button to be shown.
         */
        public boolean animationEnabled;
    }

    /**
     * The cast requires the drawable set in `initView` to be an `AnimationDrawable`. `onSaveState`
     * passes true to start it and `onStop` passes false to stop it.
     */
    private void toggleAnimation(boolean isStart) {
        if (presenter.animationEnabled) {
            if (DebugLog.isDebug) {
                DebugLog.debug("kg_miniapp", String.format("player page %s anim", isStart ? "start" : "stop"));
            }
            AnimationDrawable background = (AnimationDrawable) getDrawable();
            if (isStart) {
                background.start();
            } else {
                background.stop();
            }
        }
    }
}
