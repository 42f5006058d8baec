/*
 * A button that opens the lyric menu panel. It shows a red-dot hint until the user has seen it,
 * and it can show a pulsing image. The nested presenter receives event bus events on the main
 * thread and uses them to drive visibility, hint hiding, starting and stopping the pulse, and
 * refreshing the alpha. A click creates the panel if needed and shows the menu. The click also
 * clears the animation preference that lets the presenter start the pulse, and it sets the
 * persistent red-dot flag that initViews reads to decide whether the hint starts visible.
 */
package com.zaltatro.android.app.player.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.PlayerPresenter;
import com.zaltatro.android.app.player.LyricMenuPanel;
import com.zaltatro.android.app.player.domain.radio.event.PlayerRadioEvent;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.shortvideo.presenter.PlayerCCTabPresenter;
import com.zaltatro.android.app.player.widget.PlayerIconAlphaButton;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.BaseMvpRelativeLayout;
import com.zaltatro.common.base.mvp.MvpView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.BaseEventBusEvent;

/**
 * 歌词类型菜单(Player Art Menu)按钮
 *
 * @see com.zaltatro.android.app.player.LyricMenuPanel
 */
public class PlayerLyricMenuIconView extends BaseMvpRelativeLayout implements MvpView {
    /**
     * Bus event made of a short code and optional arguments. The presenter acts on two codes: code
     * 1 sets visibility from argument 0, and code 2 hides the hint.
     */
    public static class LyricMenuEvent extends BaseEventBusEvent {
        public LyricMenuEvent(short what) {
            super(what);
        }

        public LyricMenuEvent(short what, Object... arguments) {
            super(what, arguments);
        }
    }

    public static class LyricMenuPresenter extends BasePresenter<PlayerLyricMenuIconView> {

        public LyricMenuPresenter(PlayerLyricMenuIconView view) {
            super(view);
        }

        public void onEventMainThread(LyricMenuEvent event) {
            // When the presenter has no view, the event is dropped.
            if (getView() == null) {
                return;
            }
            short what = event.getWhat();
            switch (what) {
                case 1:
                    // Argument 0 must be an Integer visibility value such as View.GONE, because it
                    // is unboxed here after the cast.
                    getView().setVisibility((Integer) event.getArgument(0));
                    break;
                case 2:
                    // Storing true keeps the hint hidden from then on, because initViews shows it
                    // only while this flag is false.
                    SettingPreferences.getInstance().setPlayerLyricBtnRedDot(true);
                    getView().hideHint();
                    break;
            }
        }

        /**
         * Codes 1 and 13 hide the button and stop the pulse. Code 2 shows the button only when the
         * playback queue is not empty, and starts the pulse only while the animation preference is
         * still set. Other codes are ignored.
         */
        public void onEventMainThread(PlayerPresenter.PlayerEvent event) {
            if (getView() == null) {
                return;
            }
            short what = event.getWhat();

            switch (what) {
                case 1:
                case 13:
                    getView().setVisibility(View.GONE);
                    getView().stopPulse();
                    break;
                case 2: {
                    if (PlaybackServiceUtil.getQueueSize() > 0) {
                        getView().setVisibility(View.VISIBLE);
                        // A click clears this preference, so after the first click, later code 2
                        // events show the button without pulsing.
                        if (AudioEffectPreferences.getInstance().isLyricMenuAnimationState()) {
                            getView().startPulse();
                        }
                    }
                }
                break;
            }
        }

        public void onEventMainThread(PlayerEvent event) {
            if (getView() == null) {
                return;
            }
            // Codes 48, 49 and 51 each re-apply the shared overlay alpha to the icon button.
            switch (event.type) {
                case 48:
                case 49:
                case 51:
                    getView().refreshAlpha();
                    break;
            }
        }

        public void onEventMainThread(PlayerRadioEvent event) {
            if (getView() == null) {
                return;
            }

        }
    }

    /**
     * The presenter is built through initParams, so a subclass can supply a different presenter by
     * overriding that method.
     */
    @Override
    protected BasePresenter createPresenter() {
        return initParams();
    }

    private PlayerIconAlphaButton iconButton;
    private View hintView;
    private ImageView iconImage;
    /**
     * A single set is created in initViews and reused by every startPulse and stopPulse call.
     */
    private AnimatorSet animatorSet;

    public PlayerLyricMenuIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerLyricMenuIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createView(Context context) {
        // Because this layout is passed as the root, the inflated children are attached to it, and
        // inflate returns this layout itself.
        return LayoutInflater.from(context).inflate(R.layout.c6z, this);
    }

    @Override
    protected void initViews(View parent) {
        iconButton = (PlayerIconAlphaButton) contentView.findViewById(R.id.coe);
        hintView = contentView.findViewById(R.id.li3);
        iconImage = (ImageView) contentView.findViewById(R.id.li2);
        animatorSet = new AnimatorSet();
        // The hint is shown only until the red-dot flag has been set, either by a click or by a
        // code 2 lyric menu event.
        if (!SettingPreferences.getInstance().isPlayerLyricBtnRedDot()) {
            hintView.setVisibility(VISIBLE);
        } else {
            hintView.setVisibility(GONE);
        }
        // 显示歌词类型菜单
        setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                DelegateFragment fragment = PlayerSettings.getFragment();
                // The panel is created here only when the current player fragment is a
                // PlayerFragment, and only if no instance exists yet.
                if (fragment instanceof PlayerFragment) {
                    // 保证已创建
                    if (!LyricMenuPanel.hasInstance()) {
                        LyricMenuPanel.create((PlayerFragment) fragment);
                    }
                }
                // Clearing the animation preference keeps later code 2 events from restarting the
                // pulse.
                AudioEffectPreferences.getInstance().setLyricMenuAnimationState(false);
                stopPulse();
                // 上报点击歌词统计事件
                PlayerCCTabPresenter.reportLyricsClick(4);
                // 显示歌词
                LyricMenuPanel.getInstance().showLyricMenu(false);

                // Traces the click together with the current song's display name and hash value.
                BackgroundServiceUtil.trace(
                        new EasyTraceTask(getContext(), EasyTraceEvent.PLAYER_LYRIC_MENU_CLICK).setSn(PlaybackServiceUtil.getDisplayName())
                                .setSh(PlaybackServiceUtil.getHashvalue()));
                // Persisting the flag means the hint stays hidden on the next initViews, not only
                // for this view instance.
                SettingPreferences.getInstance().setPlayerLyricBtnRedDot(true);
                hintView.setVisibility(View.GONE);
            }

            @Override
            public void onClick(View v) {
                try {
                    // A failure in click tracking is swallowed, so handleClick still runs.
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });

        // The overlay alpha is applied at creation, so the button matches the current setting
        // before any alpha event arrives.
        refreshAlpha();
    }

    protected LyricMenuPresenter initParams() {
        return (new LyricMenuPresenter(this));
    }

    @Override
    protected void initData() {
    }

    public void hideHint() {
        hintView.setVisibility(View.GONE);
    }

    /**
     * Makes the image visible and animates it together: scale grows from 1 to 1.4 while alpha
     * fades from 1 through 0.2 to 0.05. A repeat count of -1 (ValueAnimator.INFINITE) makes each
     * part repeat until cancelled.
     */
    private void startPulse() {
        iconImage.setVisibility(View.VISIBLE);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(iconImage, "scaleX", 1f, 1.4f);
        animatorX.setRepeatCount(-1);
        animatorX.setDuration(1500);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(iconImage, "scaleY", 1f, 1.4f);
        animatorY.setRepeatCount(-1);
        animatorY.setDuration(1500);
        ObjectAnimator animatorZ = ObjectAnimator.ofFloat(iconImage, "alpha", 1f, 0.2f, 0.05f);
        animatorZ.setRepeatCount(-1);
        animatorZ.setDuration(1500);
        // AnimatorSet.setDuration is pushed to every child, so each cycle runs 2000 ms rather than
        // the 1500 ms set on each animator. The set's interpolator is likewise applied to each
        // child.
        animatorSet.setDuration(2000);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.playTogether(animatorX, animatorY, animatorZ);
        animatorSet.start();
    }

    private void stopPulse() {
        // The set is cancelled only while it is running, and the image is hidden in every case, so
        // this can be called even when no pulse was started.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        iconImage.setVisibility(View.GONE);
    }

    private void refreshAlpha() {
        // Does nothing until initViews has assigned the button.
        if (iconButton != null) {
            float alpha = PlayerSettings.getOverlayAlpha();
            iconButton.setAlpha(alpha);
        }
    }
}
