/*
 * Sends the batch of statistics for an app launch. report() records the launch, sends play-mode
 * usage, notifies the download helper, traces the launch if that is enabled, loads the boot-scan
 * switches, and then sendStatistics spreads out into KPI reports and easy-trace tasks. Most sends
 * go to StatisticsManager or BackgroundServiceUtil.trace without waiting for a result. Pending
 * statistics are sent on a background executor. Three traces are limited to once per calendar day
 * by a stored marker: the music alarm trace uses a date string, and the local sort type and
 * downloading count traces use a timestamp checked with DateUtils.isToday.
 */
package com.zaltatro.android.app;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.zaltatro.android.download.DownloadStartupHelper;
import com.zaltatro.common.R;
import com.zaltatro.common.app.LaunchTracker;
import com.zaltatro.common.datacollect.kpi.KpiStartupReporter;
import com.zaltatro.common.prefs.MusicAlarmPrefs;
import com.zaltatro.common.prefs.network.NetworkCheck;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.statistics.task.AutoDownloadStatTask;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.utils.DateStringUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.comment.PlayModeSetting;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.DownloadingCountTask;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.LaunchTraceTask;
import com.zaltatro.framework.statistics.kpi.KpiUpdateStatistics;
import com.zaltatro.framework.statistics.kpi.KpiPlayEvent;
import com.zaltatro.framework.statistics.kpi.KpiDeviceStatistics;
import com.zaltatro.framework.statistics.kpi.KpiLaunchStatistics;
import com.zaltatro.framework.statistics.report.PendingStatisticsSender;

/**
 * Holds no state, so each report() call sends the whole batch again apart from the once-per-day
 * traces.
 */
class StartupStatisticsReporter {

    public void report() {
        LaunchTracker.onLaunch();

        reportPlayModeStatistics();
        DownloadStartupHelper.onAppStart(KGApplication.getContext());

        // The launch trace is sent only while its preference is enabled.
        if (com.zaltatro.common.prefs.AudioEffectPreferences.getInstance().isLaunchTraceEnabled()) {
            BackgroundServiceUtil.trace(new LaunchTraceTask(KGApplication.getContext(), EasyTraceEvent.LAUNCH_TRACE));
        }

        com.zaltatro.framework.statistics.utils.BootScanStatisticUtil.loadSwitches();
        com.zaltatro.framework.statistics.utils.BootScanStatisticUtil.traceBootStatistic();

        sendStatistics();
    }

    /**
     * 上报几种播放模式的统计
     */
    private void reportPlayModeStatistics() {
        final SettingPreferences prefs = SettingPreferences.getInstance();
        com.zaltatro.framework.operation.track.TrackOperation operation = new com.zaltatro.framework.operation.track.TrackOperation();
        // Modes go in the order 2, 1, 3 for both counts and times; each time is divided by 3600
        // with integer truncation, e.g. 7199 becomes 1 and 3599 becomes 0.
        operation.sendPlayModeStats(prefs.getPlayModeFrequency(2),
                prefs.getPlayModeFrequency(1),
                prefs.getPlayModeFrequency(3),
                (int) (prefs.getPlayModeTime(2) / 3600L),
                (int) (prefs.getPlayModeTime(1) / 3600L),
                (int) (prefs.getPlayModeTime(3) / 3600L));
    }

    private void sendStatistics() {
        if (DebugLog.isDebug) {
            DebugLog.debug("zlx_trace", "sendStatistics");
        }
        Context context = KGApplication.getContext();
        StatisticsManager.send(new KpiLaunchStatistics(context));
        StatisticsManager.send(new KpiDeviceStatistics(context));
        StatisticsManager.send(new com.zaltatro.framework.statistics.kpi.KpiEnvironmentStatistics(context));
        StatisticsManager.send(new KpiPlayEvent(context,
                2, false));
        StatisticsManager.send(new com.zaltatro.framework.statistics.kpi.KpiDailyStatistics(context, false));

        // Not awaited, so the sends that follow may go out before the pending ones.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                new PendingStatisticsSender().send();
            }
        });

        // Start is reported before the OAID.
        KpiStartupReporter.getInstance().reportStart();
        KpiStartupReporter.getInstance().reportOaid();

        StatisticsManager.send(new KpiUpdateStatistics(context));
        com.zaltatro.framework.statistics.upgrade.SystemUpgradeStatistics.getInstance().report();
        //easytrace 统计
        traceSettingStates();
        traceMusicAlarmStatistics();
        //播放模式统计
        StatisticsManager.send(new com.zaltatro.framework.statistics.kpi.KpiPlayModeStatistics(context,
                PlayModeSetting.getInstance().getLoopModeValue(),
                PlayModeSetting.getInstance().getSingleModeValue(),
                PlayModeSetting.getInstance().getRandomModeValue(),
                1));
        // Sent only for a non-zero count; the count is read again to build the task.
        if (com.zaltatro.common.prefs.AutoDownloadPrefs.getInstance().getAutoDownloadCount() != 0) {
            StatisticsManager.send(new AutoDownloadStatTask(context, 0, 0, com.zaltatro.common.prefs.AutoDownloadPrefs.getInstance().getAutoDownloadCount(), 1));
        }

        // The next two traces check a stored timestamp and send at most once per day.
        traceLocalSortType();

        // 获取app中正在下载的歌曲总数
        traceDownloadingCount();
    }

    private void traceSettingStates() {
        Context context = KGApplication.getContext();
        // Each on/off setting sends exactly one of its two events; the network trace is sent only
        // when no network is available, and custom time only when it is enabled.
        if (com.zaltatro.common.prefs.AudioEffectPreferences.getInstance().isAutoCloseEnabled()) {
            BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.AUTO_CLOSE_ON));
        } else {
            BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.AUTO_CLOSE_OFF));
        }
        if (!NetworkCheck.isAvailable()) {
            BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.NETWORK_UNAVAILABLE));
        }
        if (com.zaltatro.android.common.utils.ShortcutUtils.hasDesktopShortcut(context)) {
            BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.SHORTCUT_ADDED));
        } else {
            BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.SHORTCUT_MISSING));
        }
        if (com.zaltatro.common.prefs.AudioEffectPreferences.getInstance().isFadeOutEnabled()) {
            BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.FADE_OUT_ON));
        } else {
            BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.FADE_OUT_OFF));
        }
        if (com.zaltatro.common.prefs.AudioEffectPreferences.getInstance().isWaitSongEndEnabled()) {
            BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.WAIT_SONG_END_ON));
        } else {
            BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.WAIT_SONG_END_OFF));
        }

        if (com.zaltatro.common.prefs.AudioEffectPreferences.getInstance().isExitAppEnabled()) {
            BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.EXIT_APP_ON));
        } else {
            BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.EXIT_APP_OFF));
        }
        if (com.zaltatro.common.prefs.AudioEffectPreferences.getInstance().isCustomTimeEnabled()) {
            BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.CUSTOM_TIME_ON));
        }
        recommendFragmentEasyTrace();
    }

    private void recommendFragmentEasyTrace() {
        PreferenceStore.getMainPageRecommendLastTab();
        // The trace task is built from the context alone.
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.HOME_TAB_STATE));

    }

    private void traceMusicAlarmStatistics() {
        String today = DateStringUtils.getTodayString();
        String lastDay = SettingPreferences.getInstance().getSendMusicAlarmStatisticsDate();
        if (DebugLog.isDebug) {
            DebugLog.debug("zkzhou_musicalarm", "today: " + today + "; last day: " + lastDay);
        }
        // Example: stored day differs from today, so today is stored and the checks below run; a
        // second launch on the same day matches and sends nothing.
        if (!lastDay.equals(today)) {
            // Stored before the traces are sent, so later launches that day skip them.
            SettingPreferences.getInstance().setSendMusicAlarmStatisticsDate(today);
            if (!MusicAlarmPrefs.getInstance().isMusicAlarmSet()) {
                BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.MUSIC_ALARM_UNSET));
            }

            // A timer action of 0 sends TIMER_STOP_PLAYBACK, whether or not an alarm is set.
            if (MusicAlarmPrefs.getInstance().getTimerAction() == 0) {
                BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.TIMER_STOP_PLAYBACK));
                if (DebugLog.isDebug) {
                    DebugLog.info("zkzhou", "定时-启动应用选择停止播放");
                }
            }
        }
    }

    private void traceLocalSortType() {
        // The timestamp is saved before the sort type is read, so any later step on this launch
        // cannot lead to a second send that day.
        if (!DateUtils.isToday(SettingPreferences.getInstance().getLocalSortStatisticStateSend())) {
            SettingPreferences.getInstance().setLocalSortStatisticStateSend(System.currentTimeMillis());
            int localSortType = SettingPreferences.getInstance().getLocalAudioSortType();
            // Stays -1 for any type not listed below, such as 4, 5 or 8 to 12; that gives an empty
            // string and no trace, while for example type 13 sends the BPM descending label.
            int labelId = -1;
            switch (localSortType) {
                case 0:
                    labelId = R.string.kg_sorted_by_time_new_to_old;
                    break;
                case 1:
                    labelId = com.zaltatro.android.remix.R.string.be9;
                    break;
                case 2:
                    labelId = com.zaltatro.android.remix.R.string.be7;
                    break;
                case 3:
                    labelId = com.zaltatro.android.remix.R.string.be8;
                    break;
                case 6:
                    labelId = com.zaltatro.android.remix.R.string.be1;
                    break;
                case 7:
                    labelId = R.string.kg_sorted_by_time_old_to_new;
                    break;
                case 13:
                    labelId = R.string.kg_sorted_by_bpm_desc_for_report;
                    break;
                case 14:
                    labelId = R.string.kg_sorted_by_bpm_asc_for_report;
                    break;
                default:
                    break;
            }

            // The label is read with the context's getString, so the value sent follows the string
            // resources chosen for the current configuration.
            String sortType = labelId == -1 ? "" : KGApplication.getContext().getString(labelId);
            if (!TextUtils.isEmpty(sortType)) {
                BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.LOCAL_SORT_TYPE).setFt(sortType));
            }
        }
    }

    private void traceDownloadingCount() {
        if (!DateUtils.isToday(SettingPreferences.getInstance().getDownloadingNumStatisticsStateSend())) {
            SettingPreferences.getInstance().setDownloadingNumStatisticsStateSend(System.currentTimeMillis());
            int total = DownloadTaskDao.getDownloadingMusicCount();
            // Paid count is total minus free, e.g. 10 downloading with 7 free gives fee 3.
            int fee = total - DownloadTaskDao.getFreeDownloadingMusicCount();
            BackgroundServiceUtil.trace(new DownloadingCountTask(KGApplication.getContext(), total, fee));
            if (DebugLog.isDebug) {
                DebugLog.info("sentDownloadingNumStatistics", "total=" + total + ", fee=" + fee);
            }
        }
    }

}
