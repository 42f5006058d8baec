/*
 * Keeps one static play-source string, set by callers and sent as the fo field of a cross-platform
 * source statistics event each time an action is uploaded.
 */
package com.zaltatro.android.app.crossplatform;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class PlaySourceTracker {

	private static final String TAG = PlaySourceTracker.class.getSimpleName();

	private static String source = null;

	/**
	 * 记录来源
	 */
	public static void setSource(String source) {
		PlaySourceTracker.source = source;
		if (DebugLog.DEBUG) {
			DebugLog.trace(TAG, "record source: " + source);
		}
	}

	public static String getSource() {
		return source;
	}

	/**
	 * Nothing is uploaded while the source is null or empty; the action goes into svar1, the trace
	 * is logged either way, and the source is kept for later uploads.
	 */
	public static void uploadSourceStat(String action) {
		if (!TextUtils.isEmpty(source)) {
			StatisticsReporter.upload(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.CROSS_PLATFORM_SOURCE)
					.setFo(source)
					.setSvar1(action));
		}
		if (DebugLog.DEBUG) {
			DebugLog.trace(TAG, "upload source: " + source + " function: " + action);
		}
	}
}
