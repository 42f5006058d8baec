/*
 * Shows the player's playback-speed button and routes its taps and label updates through the
 * nested PlayerSpeedPresenter. A tap is logged and handed to onSpeedClick, which checks the play
 * state and then posts a PlayerSpeedClickEvent on the default EventBus. The speed text comes back
 * as a PlayerSpeedTextEvent, which the presenter passes to setPlayingSpeedText. Player event codes
 * 22 and 23 show or hide the whole view.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.player.PlayerPresenter;
import com.zaltatro.android.app.player.event.PlayerSpeedClickEvent;
import com.zaltatro.android.app.player.event.PlayerSpeedTextEvent;
import com.zaltatro.android.app.player.longaudio.LongAudioUtils;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.widget.PlayerImageButton;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.mvp.BaseMvpRelativeLayout;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.MvpView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

public class PlayerSpeedButtonView extends BaseMvpRelativeLayout implements MvpView {
    private PlayerImageButton speedButton;
    private TextView speedText;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    public PlayerSpeedButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerSpeedButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createView(Context context) {
        // inflate with a non-null root attaches the layout to this view and returns that root, so
        // the view handed on to initViews is this layout itself.
        return LayoutInflater.from(getContext()).inflate(R.layout.c7t, this);
    }

    @Override
    protected void initViews(View rootView) {
        speedButton = (PlayerImageButton)findViewById(R.id.ljp);
        speedText = (TextView)findViewById(R.id.ljq);

        // The listener is set on the whole layout, not on speedButton, so a tap anywhere inside it
        // counts as a speed click.
        setOnClickListener(new View.OnClickListener() {
            // The cast holds because createPresenter returns newPresenter, whose declared type is
            // PlayerSpeedPresenter.
            public void onClickImpl(View v) {
                ((PlayerSpeedPresenter)presenter).onSpeedClick();
            }

            @Override
            public void onClick(View v) {
                // Catching Throwable means a failure in click tracking can never stop the speed
                // action from running.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {}
                onClickImpl(v);
            }
        });
    }

    @Override
    protected void initData() {
        // Long audio makes the button visible; otherwise initParams hides it.
        if (LongAudioUtils.isLongAudioPlaying())
            show();
        else
            initParams();
    }

    public void show() {
        if (PlayerUtils.isViewVisible(this)) {
            return;
        }

        setVisibility(View.VISIBLE);
    }

    /**
     * Despite its name, this only hides the view, and it returns early when the view is already
     * not visible.
     */
    public void initParams() {
        if (!PlayerUtils.isViewVisible(this)) {
            return;
        }

        setVisibility(View.GONE);
    }

    protected PlayerSpeedPresenter newPresenter() {
        return new PlayerSpeedPresenter(this);
    }

    public void setPlayingSpeedText(String speedText) {
        // The plain speed label, compared ignoring case, means normal speed: it gets the plain
        // icon and no text. Any other text, such as a speed value, gets the other icon, and the
        // text is shown beside it.
        if ("倍速".equalsIgnoreCase(speedText)) {
            // 正常倍速播放
            speedButton.setImageResource(R.drawable.fni);
            PlayerUtils.hideViews(new View[] {this.speedText});
        } else {
            speedButton.setImageResource(R.drawable.fnh);

            PlayerUtils.showViews(new View[] {this.speedText});
            if (this.speedText != null) {
                this.speedText.setText(speedText);
            }
        }
    }

    public static class PlayerSpeedPresenter extends BasePresenter<PlayerSpeedButtonView> {
        public PlayerSpeedPresenter(PlayerSpeedButtonView view) {
            super(view);
        }

        @Override
        public void onShow() {
            super.onShow();
        }

        public void onEventMainThread(PlayerPresenter.PlayerEvent event) {
            if (getView() == null) {
                return;
            }

            // Only codes 22 (show) and 23 (hide) change this view; all other codes are ignored.
            short what = event.getWhat();

            switch (what) {
                case 22:
                    PlayerUtils.showViews(new View[] {getView()});
                    break;
                case 23:
                    PlayerUtils.hideViews(new View[] {getView()});
                    break;
                default:
                    break;
            }
        }

        public void onSpeedClick() {
            // While radio is playing the tap is dropped silently, with no toast and no statistics.
            if (PlaybackServiceUtil.isRadioPlaying())
                return;

            // In this play mode the user gets a toast and nothing is reported or posted.
            if (PlaybackServiceUtil.isKugouPlayMode()) {
                ToastUtils.show(KGCommonApplication.getContext(), "酷狗Play暂不支持倍速功能！");
                return;
            }

            // The click is reported only after both checks pass, and it is reported before the
            // event that opens the speed action is posted.
            StatisticsReporter.report(EasyTraceKeys.PLAYER_SPEED_CLICK);
            EventBus.getDefault().post(new PlayerSpeedClickEvent("倍速按钮"));
        }

        public void onEventMainThread(PlayerSpeedTextEvent event) {
            if (getView() == null) {
                return;
            }
            // The text in the event goes to setPlayingSpeedText unchanged, so that method picks
            // the icon.
            getView().setPlayingSpeedText(event.getText());
        }
    }
}
