/*
 * Shows the player's sound-effect entry: a label naming the active equalizer mode, and an icon
 * whose visibility is decided from preferences. setupViews computes eqAvailable once and shows or
 * hides the icon. A tap, except in one excluded play mode, goes through toggleEq: it posts a
 * TopAlphaEvent, reports the click along with the icon's visibility, records long-audio stats and
 * may then hide the icon. TopEqPresenter refreshes the label on player event 19 and on
 * LyricChangeEvent type 19, reapplies the theme on PlayerEvent type 51, and runs hideEqIfUnused on
 * TopEqEvent code 1.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.eq.util.EqHelper;
import com.zaltatro.android.app.eq.EqBroadcaster;
import com.zaltatro.android.app.player.PlayerPresenter;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.domain.func.data.TopAlphaEvent;
import com.zaltatro.android.app.player.domain.func.lbook.LongAudioStatsReporter;
import com.zaltatro.android.app.player.domain.lyric.event.LyricChangeEvent;
import com.zaltatro.android.app.player.longaudio.LongAudioUtils;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.mvp.BaseMvpRelativeLayout;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.MvpView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.BaseEventBusEvent;

public class PlayerTopEqView extends BaseMvpRelativeLayout implements MvpView {

    private TextView eqText;
    private ImageView eqIcon;

    /**
     * This is true only when the show-first preference is on, that effect has not been operated,
     * no effect is open, and effect 1 is off. It is computed only in setupViews and is never
     * recomputed.
     */
    private boolean eqAvailable = false;

    public PlayerTopEqView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerTopEqView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected View createView(Context context) {
        return LayoutInflater.from(getContext()).inflate(R.layout.c8_, this);
    }

    @Override
    protected void initViews(View rootView) {
        setupViews();

        setOnClickListener(new View.OnClickListener() {
            public void onClickImpl(View v) {
                // In this play mode a tap shows a toast and toggleEq never runs.
                if (PlaybackServiceUtil.isKugouPlayMode()) {
                    ToastUtils.show(KGCommonApplication.getContext(), "酷狗Play暂不支持切换音效");
                    return;
                }

                toggleEq();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {}
                onClickImpl(v);
            }
        });
    }

    public static class TopEqEvent extends BaseEventBusEvent {
        public TopEqEvent(short what) {
            super(what);
        }

    }

    protected TopEqPresenter newPresenter() {
        return new TopEqPresenter(this);
    }

    @Override
    protected void initData() {

    }

    private void setupViews() {
        eqText = (TextView) findViewById(R.id.cor);
        eqIcon = (ImageView) findViewById(R.id.cot);

        eqAvailable = SettingPreferences.getInstance().isShowViperEqFirst() &&
                !SettingPreferences.getInstance().isOprateViperEq() &&
                !AudioEffectPreferences.getInstance().isAnyEqOpen();

        // Example: show-first on, not operated and nothing open gives eqAvailable true. If effect
        // 1 is enabled, eqAvailable is forced back to false, yet the icon still shows because of
        // isEqEnabled. The icon is hidden only when both are false.
        boolean isEqEnabled = EqHelper.isEqEnabled(1);

        if (isEqEnabled)
            eqAvailable = false;

        if (!eqAvailable && !isEqEnabled)
            eqIcon.setVisibility(View.GONE);
        else {
            eqIcon.setVisibility(View.VISIBLE);
            // The icon-shown trace is sent each time setupViews leaves the icon visible.
            BackgroundServiceUtil.trace(new EasyTraceTask(
                    KGCommonApplication.getContext(),EasyTraceEvent.PLAYER_EQ_ICON_SHOW));
        }
        setSelected(true);


        updateTheme();
    }

    public void updateTheme() {
        // A mode name gets the e27 drawable on the left, while the default label gets none.
        // Callers therefore set the text before calling this.
        if (!"音效".equals(eqText.getText().toString())) {
            eqText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.e27, 0, 0, 0);
        } else {
            eqText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        if (PlayerSettings.refreshStyle()) {
            this.eqText.setBackgroundResource(R.drawable.a7m);
            this.eqText.setTextColor(getResources().getColor(com.zaltatro.common.R.color.player_tab_text_color));
        } else {
            this.eqText.setTextColor(getResources().getColor(com.zaltatro.common.R.color.player_tab_text_color_highlight));
            this.eqText.setBackgroundResource(R.drawable.a7p);
        }

    }

    /**
     * Despite its name, this only reports whether the icon is visible.
     */
    public boolean initParams() {
        return PlayerUtils.isViewVisible(eqIcon);
    }

    /**
     * This does something only while the icon is visible. If the show-first preference is still
     * set, it is cleared once, and the icon is hidden immediately when eqAvailable is true.
     * Otherwise the icon is hidden only when effect 1 is off. Example: eqAvailable true on the
     * first tap clears the preference and hides the icon.
     */
    public void hideEqIfUnused() {
        if (PlayerUtils.isViewVisible(eqIcon)) {
            if (SettingPreferences.getInstance().isShowViperEqFirst()) {
                SettingPreferences.getInstance().setShowViperEqFirst(false);
                if (eqAvailable) {
                    eqIcon.setVisibility(GONE);
                    return;
                }
            }
            if (!EqHelper.isEqEnabled(1)) {
                eqIcon.setVisibility(GONE);
            }
        }
    }

    public void toggleEq() {
        PlayerEventBus.post(new TopAlphaEvent((short) 3, 0.0F));
        // The ivar4 value is "1" when the icon is visible and "0" when it is not. It is read
        // before hideEqIfUnused, so it reflects the state before this tap can hide the icon.
        if (initParams()) {
            BackgroundServiceUtil.trace(new EasyTraceTask(
                    KGCommonApplication.getContext(), EasyTraceEvent.PLAYER_FUNC_CLICK, "音效").setSource("播放页").setIvar4("1"));
        } else {
            BackgroundServiceUtil.trace(new EasyTraceTask(
                    KGCommonApplication.getContext(), EasyTraceEvent.PLAYER_FUNC_CLICK, "音效").setSource("播放页").setIvar4("0"));
        }
        LongAudioStatsReporter.reportLongAudioShow();
        hideEqIfUnused();
    }

    public static class TopEqPresenter extends BasePresenter<PlayerTopEqView> {
        public TopEqPresenter(PlayerTopEqView view) {
            super(view);
        }

        public void onEventMainThread(TopEqEvent event) {
            if (getView() == null) {
                return;
            }

            short what = event.getWhat();
            switch (what) {
                case 1:
                    getView().hideEqIfUnused();
                    break;
                default:
                    break;
            }
        }

        public void onEventMainThread(PlayerPresenter.PlayerEvent event) {
            if (getView() == null) {
                return;
            }

            short what = event.getWhat();
            switch (what) {
                // Only code 19 is handled; it rereads the effect mode into the label.
                case 19:

                    getView().refreshEqText();
                    break;
                default:
                    break;
            }
        }

        public void onEventMainThread(PlayerEvent event) {
            if (getView() == null) {
                return;
            }

            if (event.type == 51) {
                getView().updateTheme();
            }
        }

        public void onEventMainThread(LyricChangeEvent event) {
            if (getView() == null) {
                return;
            }

            // Lyric change type 19 refreshes the label only when long audio is inactive and radio
            // is not playing.
            if (!LongAudioUtils.isLongAudioActive() && !PlaybackServiceUtil.isRadioPlaying())
                if (event.type == 19)
                    getView().refreshEqText();
        }
    }

    public void refreshEqText() {
        // The name of the effect mode in force, none while the effect is off.
        String text = PlaybackServiceUtil.isEqEffectEnabled()
                ? EqBroadcaster.getEqModeName(PlaybackServiceUtil.getEqEffectMode()) : null;
        // A null or empty name, including the case where the effect is off, falls back to the
        // default label.
        if (!TextUtils.isEmpty(text)) {
            showEqText(text);
        } else {
            resetEqText();
        }
    }


    private void resetEqText() {
        eqText.setText("音效");
        updateTheme();
    }

    private void showEqText(String text) {
        eqText.setText(text);
        updateTheme();
        AudioEffectPreferences.getInstance().getLyticFrontColor();
    }


}
