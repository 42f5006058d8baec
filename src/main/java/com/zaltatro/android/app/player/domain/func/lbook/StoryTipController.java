/*
 * Controls a story tip that is inflated lazily from a ViewStub. It is shown only in long-audio
 * mode, when the background style is not Run and when blur level is neither 1 nor 3. Play-mode,
 * avatar-mode and mini-mode callbacks update two flags and then try to show the tip through
 * tryShowTip, which also requires the config switch. Full and extra-full modes hide the tip. Show
 * and click statistics are sent from a worker thread with the current track's hash and source id.
 */
package com.zaltatro.android.app.player.domain.func.lbook;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.zaltatro.android.app.player.domain.PlayerDomainBase;
import com.zaltatro.android.app.player.domain.func.data.DataPlaceholder;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.tabting.TabTingHelper;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.framework.rx.RxViewUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class StoryTipController extends PlayerDomainBase {
    private DelegateFragment fragment = null;

    private View tipView;
    private ViewStub tipStub;
    private View tipContent;
    private TextView tipText;

    private boolean longAudioMode = false;
    /**
     * Static, so shared by every instance; this class only ever clears it, in hideTip.
     */
    public static boolean storyTipShown = false;
    private boolean avatarRunning = false;

    private final String logTag = "LBookStoryTipController";

    public void onEventMainThread(DataPlaceholder event) {
    }

    public StoryTipController(DelegateFragment fragment, ViewStub tipStub) {
        this.fragment = fragment;
        this.tipStub = tipStub;
    }

    /**
     * Does nothing without a stub. Inflating replaces the stub in the hierarchy, so it can succeed
     * only once; showTip guards this by checking tipContent first. The content starts invisible,
     * and only the first click in each 500 ms window is handled.
     */
    public void inflateTip() {
        if (tipStub == null)
            return;
        tipView = tipStub.inflate();
        tipContent = tipView.findViewById(R.id.iqn);
        tipText = (TextView) (tipView.findViewById(R.id.iqo));
        tipText.setText(TabTingHelper.getTipText(fragment.getContext()));
        tipContent.setVisibility(View.INVISIBLE);

        RxViewUtil.clicks(tipContent)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        EventBus.getDefault().post(new DataPlaceholder());
                        reportTipClicked();
                    }
                });
    }

    public void showTip() {
        if (tipContent == null)
            inflateTip();
        // The show statistic is sent only on the hidden-to-visible transition, so repeated calls
        // while the tip is visible report nothing.
        boolean blocked = 3 == PlayerSettings.blurLevel || 1 == PlayerSettings.blurLevel;
        if (!blocked && longAudioMode)
            if (!PlayerUtils.isViewVisible(tipContent)) {
                PlayerUtils.showViews(new View[]{tipContent});
                reportTipShown();
            }
    }

    private void tryShowTip() {
        if (isTipEnabled() && !avatarRunning && longAudioMode)
            showTip();
    }

    public void hideTip(boolean avatarMiniShowing) {
        storyTipShown = false;
        PlayerUtils.hideViews(new View[]{tipContent});
    }

    public void onPageResume() {
        // Re-reports an impression when the page resumes with the tip already visible, because
        // showTip reports only on the transition to visible.
        if (PlayerUtils.isViewVisible(tipContent))
            reportTipShown();
        if (DebugLog.isDebug)
            DebugLog.log(logTag, "pageResume:" + longAudioMode);
    }

    public void onAvatarModeChanged(PlayStateHolder.BackgroundStyle style) {
        // Only the Run style blocks the tip; switching to any other style retries showing it
        // through tryShowTip's checks.
        switch (style) {
            case Run:
                avatarRunning = true;
                break;
            default:
                avatarRunning = false;
                break;
        }

        if (avatarRunning)
            hideTip(false);
        else
            tryShowTip();
        if (DebugLog.isDebug)
            DebugLog.log(logTag, "switchAvatarMode:" + style.toString());
    }

    public void onPlayModeChanged(String mode) {
        // Exact, case-sensitive match; any other mode clears the flag and hides the tip, and a
        // null mode throws.
        if (mode.equals("LongAudio")) {
            longAudioMode = true;
            tryShowTip();
        } else {
            longAudioMode = false;
            hideTip(false);
        }
        if (DebugLog.isDebug)
            DebugLog.log(logTag, "switchPlayMode:" + mode);
    }

    @Override
    protected String getLogTag() {
        return getClass().getSimpleName();
    }

    public void onShowMiniMode() {
        if (DebugLog.isDebug)
            DebugLog.log(logTag, "showMiniMode:" + longAudioMode);
        tryShowTip();
    }

    public void onShowFullMode() {
        // Full and extra-full modes hide the tip without touching longAudioMode, so the next mini
        // mode can show it again.
        PlayerUtils.hideViews(new View[]{tipContent});
        if (DebugLog.isDebug)
            DebugLog.log(logTag, "showFullMode:" + longAudioMode);
    }

    public void onShowXFullMode() {
        PlayerUtils.hideViews(new View[]{tipContent});
        if (DebugLog.isDebug)
            DebugLog.log(logTag, "showXFullMode:" + longAudioMode);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private static boolean isTipEnabled() {
        // Only a config value of exactly 1 enables the tip, and 1 is also the default passed in.
        return ConfigManager.getInstance().getInt(ConfigKeys.LBOOK_STORY_TIP_SWITCH, 1) == 1;
    }

    private void reportTipShown() {
        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                reportStatistic(EasyTraceKeys.LBOOK_STORY_TIP_SHOW);
            }
        });
    }

    private void reportTipClicked() {
        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                reportStatistic(EasyTraceKeys.LBOOK_STORY_TIP_CLICK);
            }
        });
    }

    /**
     * Runs on a worker thread and skips reporting when no track wrapper is available; the source
     * id is sent as a string.
     */
    private void reportStatistic(StatisticsItem item) {
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (wrapper == null)
            return;
        StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(), item);
        event.setIvar1(wrapper.getHash());
        event.setIvarr2(String.valueOf(wrapper.getSourceId()));
        StatisticsReporter.report(event);
    }
}
