/*
 * Shows a lyric seek notice, a time label plus a button, that floats beside a lyric line and lets
 * the user jump playback there. A nested presenter whose onEventMainThread handlers receive bus
 * events enables or hides the notice on lifecycle events and recolors it on lyric change events.
 * Callers place it with updatePosition, which only acts once a lifecycle event has set enabled,
 * and feed it times through setNoticeTime. A tap reports the click, hides the notice and posts a
 * player event whose result posts a lyric change event; each call to setVisiability also posts a
 * LyricVisibilityEvent.
 */
package com.zaltatro.android.app.remixflutter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.PlayerPresenter;
import com.zaltatro.android.app.player.climax.state.LyricHighlightState;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.domain.lyric.event.LyricChangeEvent;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.event.callback.BackgroundTask;
import com.zaltatro.android.app.player.sv.PlayerThemeColors;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.shortvideo.report.ShortVideoReporter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.BaseMvpRelativeLayout;
import com.zaltatro.common.base.mvp.MvpView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import de.greenrobot.event.BaseEventBusEvent;
import de.greenrobot.event.EventBus;

public class RemixPlayerFrontLyric extends BaseMvpRelativeLayout implements View.OnClickListener, MvpView {
    /**
     * Starts false; the presenter sets it true on lifecycle code 2 and false on codes 1 and 3.
     */
    public boolean enabled = false;
    public TextView timeText;          // 时间tview
    public ImageButton seekToButton;  // 播放到此处按钮
    /**
     * Added to the parent's vertical translation when the top margin is computed; stays 0 until
     * setTitleHeight is called.
     */
    private int titleHeight=0;
    @Override
    protected BasePresenter createPresenter() {
        return initParams();
    }

    public RemixPlayerFrontLyric(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public RemixPlayerFrontLyric(Context context, AttributeSet paramAttributeSet, int defStyleAttr) {
        super(context, paramAttributeSet, defStyleAttr);
    }

    @Override
    protected View createView(Context context) {
        return LayoutInflater.from(getContext()).inflate(R.layout.cab, this, true);
    }

    @Override
    protected void initViews(View contentView) {
        timeText = this.findViewById(R.id.ct8);
        seekToButton = this.findViewById(R.id.ct9);
        // Alpha is applied through a held zero-length animation, so the views' own alpha property
        // is left unchanged.
        setViewAlpha(timeText, 0.8f);
        setViewAlpha(seekToButton, 0.8f);
        timeText.setTextColor(contentView.getResources().getColor(R.color.a63));
        setSeekToBtnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View view) {
        // A failing click report is swallowed so the seek handling below still runs.
        try {
            DataCollector.getInstance().report(view);
        } catch (Throwable t) {
        }
        onSeekClick(view);
    }

    protected LyricEventHandler initParams() {
        return new LyricEventHandler(this);
    }

    public static class LyricEventHandler extends BasePresenter<RemixPlayerFrontLyric> {
        public LyricEventHandler(RemixPlayerFrontLyric paramFrontLyric) {
            super(paramFrontLyric);
        }

        public void onEventMainThread(PlayerPresenter.LifecycleEvent event) {
            if (getView() == null) return;
            // Codes 1 and 3 hide the view and stop positioning, code 2 allows positioning again,
            // and any other code is ignored.
            switch (event.getWhat()) {
                case 1:
                case 3:
                    PlayerUtils.hideViews(getView());
                    getView().enabled = false;
                    return;
                case 2:
                    getView().enabled = true;
                    return;
            }
        }

        public void onEventMainThread(LyricChangeEvent event) {
            if (getView() == null) return;
            // Only type 19 is handled, and its value must be an Integer color; it tints the time
            // label, while the button takes the current theme color instead.
            if (event.type == 19) {
                int color = (Integer) event.value;
                getView().timeText.setTextColor(color);
                getView().seekToButton.setColorFilter(PlayerThemeColors.getColor());
            }
        }

    }

    public void onSeekClick(View view) {
        ShortVideoReporter.reportLyricsLocation();
        UserPrefs.setKey188Enabled(true);
        resetLyricState();
    }

    public void updatePosition(int[] location) {
        // Ignored until a lifecycle event enables the view, and always ignored in the channel mode
        // checked below.
        if (!enabled) return;
        if ("KuqunMode".equals(PlayerSettings.channelMode) )
        {
            return;
        }
        // Repositions only while hidden; once shown, the notice keeps its place until hideNotice
        // runs.
        if(!isNoticeVisible()) {
            int noticeHeight = context.getResources()
                    .getDimensionPixelSize(com.zaltatro.common.R.dimen.player_lyric_notice_height);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            //修复主页面有一个尺寸变小动画问题，在位置计算要补回这部分移动
            ViewParent parent = getParent();
            // The parent's current translationY plus titleHeight is subtracted so the margin still
            // lands right while the parent is shifted by its animation.
            int absoluteChange = 0;
            if (parent != null && parent instanceof ViewGroup) {
                absoluteChange = (int) ((ViewGroup) parent).getTranslationY() + titleHeight;
            }
            // Centers the notice on a span whose top is location[0] and whose height is
            // location[1]; e.g. location {400, 60}, noticeHeight 40, translationY -20 and
            // titleHeight 100 give 400 + 30 - 20 - 80 = 330.
            params.topMargin = location[0] + location[1] / 2 - noticeHeight / 2 - absoluteChange;
            if(DebugLog.DEBUG){
                DebugLog.log("zlx_dev8", String.format("loc: %s, height: %s, noticeHeight: %s", location[0], location[1], noticeHeight));
            }

            this.setLayoutParams(params);
            setVisiability(true);
        }
    }

    public void setTitleHeight(int titleHeight) {
        this.titleHeight = titleHeight;
    }

    public void hideNotice() {
        if(isNoticeVisible()) {
            // Alpha is reset to 1 before hiding, so the view is fully opaque the next time it
            // shows.
            setAlpha(1f);
            setVisiability(false);
        }
    }

    private void resetLyricState() {
        hideNotice();
        SettingPreferences.getInstance().setSkinLastUsed(false);
        // The player event is posted only when the playback service is initialized; the notice is
        // hidden and the preference cleared either way.
        if (PlaybackServiceUtil.isInitialized()) {
            PlayerEventBus.post(new PlayerEvent(
                    (short) 52, new BackgroundTask<Void>(new Void[0]) {
                @Override
                public void onResult(Object... params) {
                    AppUtils.logArgs(params);
                    // The task expects exactly one result value, and on arrival it posts a lyric
                    // change event with code 1.
                    AppUtils.assertTrue(params.length == 1);
                    PlayerEventBus.post(new LyricChangeEvent((short) 1));
                }
            }));
        }
    }

    /**
     * 设置view透明度
     */
    private void setViewAlpha(View view, float alpha) {
        // Start and end alpha are equal, and setFillAfter keeps that alpha after the zero
        // duration, so the view simply stays at it.
        AlphaAnimation localframe = new AlphaAnimation(alpha, alpha);
        localframe.setDuration(0);
        localframe.setFillAfter(true);
        view.startAnimation(localframe);
    }

    public void setVisiability(boolean show){
        setViewsVisible(show, RemixPlayerFrontLyric.this);
        // The event goes to the default bus on every call, even when the visibility already
        // matched and nothing changed.
        EventBus.getDefault().post(new LyricVisibilityEvent((short) 1, show));
    }

    public boolean isNoticeVisible(){
        return getVisibility() == VISIBLE;
    }

    private void setViewsVisible(boolean show, View... views) {
        // Only the first view's visibility is checked; if it already matches, no view is touched.
        // Hiding uses GONE, which also takes the view out of layout.
        if (views.length > 0
                && views[0].getVisibility() != (show ? View.VISIBLE : View.GONE)) {
            for (View view : views)
                view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setNoticeTime(long time) {
        if (DebugLog.DEBUG) DebugLog.logInfo("AudioClimaxPresenter", "ms: " + time);
        if (getVisibility() != VISIBLE) {
            return;
        }
        if (LyricHighlightState.climaxScore > 0f) {
            long start = LyricHighlightState.climaxStart;
            long end = LyricHighlightState.climaxEnd;
            // The climax label replaces the time only inside a window with both ends positive and
            // start before end; e.g. start 30000, end 45000 and time 40000 show the label, while
            // time 50000 shows the formatted time.
            if (start > 0 && end > 0 && start < end && time >= start && time <= end) {
                timeText.setText("高潮");
            } else {
                timeText.setText(DateUtils2.formatTime(time));
            }
        } else {
            timeText.setText(DateUtils2.formatTime(time));
        }
    }

    public void setSeekToBtnClickListener(OnClickListener clickListener) {
        seekToButton.setOnClickListener(clickListener);
        timeText.setOnClickListener(clickListener);
    }


    /**
     * Carries what and values straight to the base event; setVisiability sends what 1 with the
     * show flag as the single value.
     */
    public static class LyricVisibilityEvent extends BaseEventBusEvent{

        public LyricVisibilityEvent(short what, Object... values) {
            super(what, values);
        }
    }
}
