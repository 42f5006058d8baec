/*
 * Shows a small notice beside the lyrics: a time label and a seek button that the caller places at
 * a vertical position on screen. showNoticeAt positions and reveals it, setNoticeTime keeps the
 * label current, and a click on either control hides the notice and posts a player action event,
 * followed later by a lyric change event. The nested LyricPresenter receives player and lyric
 * events and toggles the shared noticeEnabled flag or recolors the controls, so showNoticeAt does
 * nothing until a player event with code 2 enables it. Every visibility change is also broadcast
 * on the default EventBus as a VisibilityEvent.
 */
package com.zaltatro.android.app.player.domain.lyric.view;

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
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.event.PlayerActionEvent;
import com.zaltatro.android.app.player.event.callback.BackgroundTask;
import com.zaltatro.android.app.player.sv.PlayerThemeColors;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.player.shortvideo.report.ShortVideoReporter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.mvp.BaseMvpRelativeLayout;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.MvpView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.TraceItems;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.BaseEventBusEvent;
import de.greenrobot.event.EventBus;

public class PlayerFrontLyric extends BaseMvpRelativeLayout implements
        View.OnClickListener, MvpView {
    public TextView timeText;
    public ImageButton seekButton;
    /**
     * Starts false and is written only by LyricPresenter; showNoticeAt reads it as a gate.
     */
    public boolean noticeEnabled = false;

    /**
     * Added to the parent's vertical translation when computing the notice's top margin.
     */
    private int titleHeight = 0;

    public PlayerFrontLyric(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerFrontLyric(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected View createView(Context context) {
        // Because attachToRoot is true, inflate returns this layout itself rather than the
        // inflated child.
        return LayoutInflater.from(getContext()).inflate(R.layout.c6r, this, true);
    }

    @Override
    protected void initViews(View rootView) {
        timeText = (TextView) findViewById(R.id.ct8);
        seekButton = (ImageButton) findViewById(R.id.ct9);
        // The dim is applied as a zero-length animation kept with fillAfter, so the view's own
        // alpha property stays unchanged.
        applyAlpha(timeText, 0.8f);
        applyAlpha(seekButton, 0.8f);
        seekButton.setColorFilter(PlayerThemeColors.getFilterColor());
        timeText.setTextColor(AudioEffectPreferences.getInstance().getLyticFrontColor());
        // One listener serves both the button and the label, so tapping the time text also
        // triggers the seek.
        setSeekToBtnClickListener(this);
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    protected LyricPresenter newPresenter() {
        return new LyricPresenter(this);
    }

    @Override
    public void onClick(View v) {
        // Any failure in click collection is swallowed so the seek handling below still runs.
        try {
            DataCollector.getInstance().collectClick(v);
        } catch (Throwable e) {

        }

        onSeekButtonClick(v);
    }

    public void onSeekButtonClick(View view) {
        ShortVideoReporter.reportLyricsLocation();
        initParams();
    }

    /**
     * 在指定位置显示定位提示
     */
    public void showNoticeAt(int[] location) {
        if (!noticeEnabled) {
            return;
        }

        if ("KuqunMode".equals(PlayerSettings.channelMode)) {
            return;
        }
        // Positioning happens only when hidden; an already visible notice keeps its place until
        // hideNotice runs.
        if (!isShowing()) {
            int noticeHeight = context.getResources()
                    .getDimensionPixelSize(com.zaltatro.common.R.dimen.player_lyric_notice_height);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();

            // 处理父布局平移造成的偏移.
            int paddingTop = 0;
            // The notice's margin is relative to the parent, so the parent's translation plus the
            // title height is subtracted to land on screen coordinates.
            ViewParent relyOn = getParent();
            if (relyOn != null && relyOn instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) relyOn;
                paddingTop = (int) group.getTranslationY();
                paddingTop += titleHeight;
            } else {
                paddingTop = 0;
            }
            
            // Centers the notice on the span location[0] to location[0] + location[1]; e.g. 600 +
            // 80/2 - 40/2 - (100 + 50) = 470 for location {600, 80}, noticeHeight 40, translation
            // 100 and titleHeight 50.
            layoutParams.topMargin = location[0] + location[1] / 2 - noticeHeight / 2 - paddingTop;
            if (DebugLog.isDebug) {
                DebugLog.logDebug("zlx_dev8", String
                        .format("loc: %s, height: %s, noticeHeight: %s", location[0], location[1], noticeHeight));
            }
            setLayoutParams(layoutParams);
            setVisiability(true);
        }
    }

    public void setTitleHeight(int height) {
        this.titleHeight = height;
    }

    public void hideNotice() {
        if (isShowing()) {
            // Resets the view's alpha to fully opaque before hiding, so the next show does not
            // inherit an alpha changed elsewhere.
            setAlpha(1);
            setVisiability(false);
        }
    }


    /**
     * Hides the notice and clears the last-used skin flag on every click, but posts the action
     * only when the playback service is initialized.
     */
    private void initParams() {
        hideNotice();
        SettingPreferences.getInstance().setSkinLastUsed(false);
        if (PlaybackServiceUtil.isInitialized()) {
            PlayerEventBus.post(new PlayerActionEvent((short) 52,
                    new BackgroundTask<Void>(new Void[0]) {
                        @Override
                        public void onResult(Object... arg) {
                            // The callback requires exactly one result argument; after that it
                            // posts a type 1 lyric change event and records a front-lyric seek
                            // trace.
                            AppUtils.assertNotNull(arg);
                            AppUtils.assertTrue(arg.length == 1);
                            PlayerEventBus.post(
                                    new LyricChangeEvent((short) 1));
                            BackgroundServiceUtil.trace(new EasyTraceTask(PlayerFrontLyric.this.context,
                                    TraceItems.FRONT_LYRIC_SEEK));
                        }
                    }));

        }
    }

    private void applyAlpha(View view, float alpha) {
        // Equal start and end values make the animation a fixed alpha rather than a fade.
        AlphaAnimation aa = new AlphaAnimation(alpha, alpha);
        aa.setDuration(0);
        aa.setFillAfter(true);
        view.startAnimation(aa);
    }

    public void setVisiability(boolean visiability) {
        setViewsVisible(visiability, this);
        // The event is posted on every call, even when setViewsVisible found nothing to change.
        EventBus.getDefault().post(new VisibilityEvent(
                (short) 1, visiability));
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    private void setViewsVisible(boolean isVisible, View... views) {
        if (views.length > 0) {
            // Only the first view's state is compared; if it already matches, none of the views
            // are touched. Hiding uses GONE, and isShowing treats INVISIBLE as not showing.
            if (views[0].getVisibility() != (isVisible ? View.VISIBLE : View.GONE)) {
                for (View view : views) {
                    view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    public void setNoticeTime(long ms) {
        if (DebugLog.isDebug) {
            DebugLog.logInfo("AudioClimaxPresenter", "ms: " + ms);
        }
        // The label is only updated while the notice is visible, so a hidden notice shows stale
        // text until the next call after it appears.
        if (getVisibility() == View.VISIBLE) {

            // 高潮播放时，显示高潮
            if (LyricHighlightState.climaxScore > 0) {
                long st = LyricHighlightState.climaxStart;
                long end = LyricHighlightState.climaxEnd;
                // The window needs positive, ordered bounds and is inclusive; with start 60000 and
                // end 90000, ms 75000 shows the fixed text while ms 95000 falls through to the
                // formatted time.
                if (st > 0 && end > 0 && st < end && ms >= st && ms <= end) {
                    timeText.setText("高潮");
                    return;
                }
            }

            timeText.setText(DateUtils2.formatTime(ms));
        }
    }

    /**
     * Carries the action code 1 and the new visibility boolean as its single argument.
     */
    public static class VisibilityEvent extends BaseEventBusEvent {
        public VisibilityEvent(short action, Object... arg) {
            super(action, arg);
        }
    }

    public void setSeekToBtnClickListener(View.OnClickListener clickListener) {
        seekButton.setOnClickListener(clickListener);
        timeText.setOnClickListener(clickListener);
    }

    /**
     * Bridges event-bus events to the view on the main thread; getView() may be null once
     * detached, hence the guards.
     */
    public static class LyricPresenter extends BasePresenter<PlayerFrontLyric> {
        public LyricPresenter(PlayerFrontLyric view) {
            super(view);
        }

        public void onEventMainThread(PlayerPresenter.PlayerEvent event) {
            if(getView() == null){
                return;
            }
			// Codes 1 and 3 both hide the notice and disable it; code 2 only enables it and leaves
			// showing to showNoticeAt. Other codes are ignored.
			switch (event.getWhat()) {
                case 1:
                    PlayerUtils.hideViews(getView());
                    getView().noticeEnabled = false;
                    break;
                case 2:
                    getView().noticeEnabled = true;
                    break;
                case 3:
                    PlayerUtils.hideViews(getView());
                    getView().noticeEnabled = false;
                    break;
            }
        }

        public void onEventMainThread(LyricChangeEvent event) {
            if(getView() == null){
                return;
            }
            int what = event.type;
            switch (what) {

                // Type 19 carries the new foreground color as its value; the button filter is
                // re-read from the theme colors rather than taken from the event.
                case 19:
                    int lyricFrontColor = (int) event.value;// 前景
                    getView().timeText.setTextColor(lyricFrontColor);
                    getView().seekButton.setColorFilter(PlayerThemeColors.getFilterColor());
                    break;
            } 
        }
    }
}
