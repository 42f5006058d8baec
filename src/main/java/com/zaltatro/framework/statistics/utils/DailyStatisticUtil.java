/*
 * Runs the daily KPI report and keeps day-of-use and activity counters. runDailyReport updates the
 * DAU date once per process, reports through KpiStatistics, and queues a KpiTask unless KPI
 * reporting is disabled. The play and search counters live only in memory, are guarded by the
 * class lock and start at zero in each process.
 */
package com.zaltatro.framework.statistics.utils;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.framework.setting.comment.PlayModeSetting;
import com.zaltatro.framework.setting.comment.SettingPreferences;

public class DailyStatisticUtil {
	/**
	 * True until the first runDailyReport in this process, so the DAU date reaches EnvManager just
	 * once.
	 */
	private static boolean initialized = true;
	private static String[] statKeys = {"playcount","ver"};
	/** Plays and searches counted since the process started; the daily KPI report sends them. */
	private static int playRecords;
	private static int searches;
	
	public static void runDailyReport() {
		
		if (initialized) {
			EnvManager.updateDAUDate(SettingPreferences.getInstance().getNewDAUDate());
			initialized = false;
		}

		com.zaltatro.framework.statistics.kpi.KpiStatistics.getInstance().report(0);

		if (!EnvManager.isKpiReportDisabled()){
			StatisticsManager.submit(new com.zaltatro.framework.statistics.kpi.KpiTask(KGCommonApplication.getContext()));
		}
	}
	
	public static long getDaysSinceStart() {
        if(SettingPreferences.getInstance().getInstallType() == 0) {
        	long newInstallDate = SettingPreferences.getInstance().getNewInstallDate();
        	// The install date is in seconds: 90000 elapsed seconds give 1.04 days, rounded up to
        	// 2. Install types other than 0 return -1.
        	long pastDays = System.currentTimeMillis() / 1000 - newInstallDate;
        	return (long) Math.ceil(pastDays/(24*60*60.0));
        } else {
        	return -1;
        }
	}
	
	/**
	 * 使用时间戳
	 */
	public static void updateDailyCount() {
		long lastRunDate = PlayModeSetting.getInstance().getLastRunDate();
		int playcount = PlayModeSetting.getInstance().getPlayCount();
		// The last run date is in milliseconds. Rounding up means pastDays exceeds 1 only after
		// more than 24 hours: 30 hours gives 1.25, counted as 2, while 20 hours gives 1 and leaves
		// the count alone unless it is still 0.
		int pastDays = (int) Math.ceil((System.currentTimeMillis() / 1000 - lastRunDate / 1000)/(24*60*60.0));
		
		if (pastDays > 1) {
			PlayModeSetting.getInstance().setPlayCount(playcount+1);
			PlayModeSetting.getInstance().setLastRunDate(System.currentTimeMillis());
		} else if (playcount == 0) { //初始化
			PlayModeSetting.getInstance().setPlayCount(1);
			PlayModeSetting.getInstance().setLastRunDate(System.currentTimeMillis());
		}

	}
	
	/** Counts the day of use once a play was recorded. */
	public static void update() {
		updateDailyCount();
	}

	/** Counts one play for the daily KPI report. */
	public static synchronized void record() {
		playRecords++;
	}

	/** Counts one search for the daily KPI report. */
	public static synchronized void markSearch() {
		searches++;
	}

	public static synchronized int getPlayRecords() {
		return playRecords;
	}

	public static synchronized int getSearches() {
		return searches;
	}
}
