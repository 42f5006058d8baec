/*
 * Builds operation log lines with a timestamp, process name, display and client info, the two user
 * ids and the outermost calling app frame, then hands them to a FileLogWriter held by a singleton.
 * logError writes only when debugEnabled is set, and logToFile also needs outputMode 1 and an
 * existing instance. One Date and two SimpleDateFormat objects are static and reused on every
 * call.
 */
package com.zaltatro.fanxing.util;

import android.content.Context;
import android.util.Log;

import cn.com.mma.mobile.tracking.util.DeviceInfoUtil;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.FileLogWriter;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.fanxing.base.global.GlobalUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 操作日志
 */
public class OperationLogger {

	static final String TAG = OperationLogger.class.getSimpleName();

	private static boolean debugEnabled = false;

	private static boolean writeEnabled = true;

	private static int logLevel = 1;

	private static final String logDir = HostConfig.logDir + "fx_operation_log/";

	private static final SimpleDateFormat fileTimeFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
	private static final SimpleDateFormat logTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
	/**
	 * currentTimestamp resets this Date's time before each format instead of allocating a new
	 * Date.
	 */
	private static final Date currentDate = new Date();

	private static boolean initialized = false;

	private static int outputMode = 0;

	private static int logCount = 0;

	private FileLogWriter writer;

	private static volatile OperationLogger sInstance;

	private static String currentTimestamp() {
		currentDate.setTime(System.currentTimeMillis());
		return logTimeFormat.format(currentDate);
	}

	/**
	 * The result is a newline, the timestamp, the process name, a line break, display info with
	 * extra info in parentheses, client info, both user ids in parentheses, the caller frame in
	 * angle brackets, and finally a tab, a colon and the message.
	 */
	private static String formatLogLine(String msg) {
		Context context = KGCommonApplication.getContext();

		StringBuilder sb = new StringBuilder();
		sb.append("\n");
		sb.append(currentTimestamp());
		sb.append("\t");
		sb.append(KGCommonApplication.processName);
		sb.append("\t\n");
		sb.append(DisplayUtil.getInfo());
		sb.append("\t");
		sb.append("(");
		sb.append(DisplayUtil.getExtraInfo());
		sb.append(")");
		sb.append("\t");
		sb.append(SystemUtils.getClientInfo(context));
		sb.append("\t");
		sb.append("(");
		sb.append(GlobalUser.getKugouUserId());
		sb.append(",\t");
		sb.append(GlobalUser.getFanxingUserId());
		sb.append(")");
		sb.append("\t<");
		sb.append(callerStackTrace());
		sb.append(">");
		sb.append("\t:");
		sb.append(msg);
		return sb.toString();
	}

	private static String callerStackTrace() {// 只记录com.kugou开头且不属于本类的调用
		// A fresh Throwable captures the current call stack without being thrown.
		Throwable t = new Throwable();
		Log.d(TAG, "package name:" + DeviceInfoUtil.getPackageName(KGCommonApplication.getContext()));
		List<StackTraceElement> stackTraceElements = new ArrayList<StackTraceElement>();
		StackTraceElement[] stackTrace = t.getStackTrace();
		for (StackTraceElement stackTraceElement : stackTrace) {
			String className = stackTraceElement.getClassName();
			// Keeps frames from the app package; the startsWith test on this class's name also
			// drops its nested classes.
			if (className.startsWith("com.zaltatro") && !className.startsWith(OperationLogger.class.getName())) {
				stackTraceElements.add(stackTraceElement);
			}
		}
		// The last kept element is the outermost such frame, the earliest app caller on the stack,
		// not the immediate one.
		StackTraceElement stackTraceElement = stackTraceElements.get(stackTraceElements.size() - 1);
		// The trace is cut to that one frame, so getStackTraceString prints the Throwable header
		// and a single "at" line.
		t.setStackTrace(new StackTraceElement[] { stackTraceElement });

		String stackTraceString = Log.getStackTraceString(t);
		return stackTraceString;
	}

	private void writeLine(String msg) {
		writer.write(msg);
	}

	private static void logToFile(String logLine) {
		// Without output mode 1 and a created instance, the line is discarded before any
		// formatting.
		if (outputMode == 1 && sInstance != null) {
			String format = formatLogLine(logLine);
			sInstance.writeLine(format);
		}
	}

	public static void logError(String tag, String msg) {
		if (debugEnabled) {
			logToFile("E/" + tag + ": " + msg);
		}
	}

}
