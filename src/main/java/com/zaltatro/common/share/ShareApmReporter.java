/*
 * Records APM measurements of sharing in two flows: code "42125" for one share attempt and "42126"
 * for the whole share flow. A start adds the code to sharingTasks, opens an ApmManager record and
 * attaches parameters. Failure and success calls attach a state and details, end the record and
 * remove the code. They are ignored when the code is not active, so each started flow is ended at
 * most once. Details stashed with putPending change how the share attempt ends.
 */
package com.zaltatro.common.share;

import android.text.TextUtils;

import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.apm.data.record.ApmErrorParser;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.statistics.error.ExceptionCodeUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.event.ShareSuccessEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.HashSet;

/**
 * 分享的APM的记录方法
 */

public class ShareApmReporter {
	/**
	 * Codes of flows that were started and not yet ended.
	 */
	private static HashSet<String> sharingTasks = new HashSet<String>();

	public static final String SHARE_CODE_14 = String.valueOf(14);
	public static final String SHARE_CODE_13 = String.valueOf(13);
	/**
	 * Stashed details per share code; the shown methods read only "42125".
	 */
	private static HashMap<String, PendingShareRecord> pendingRecords = new HashMap<String, PendingShareRecord>();

	/**
	 * An empty code is ignored; a second put for the same code replaces the first.
	 */
	public static void putPending(String shareCode, String channel,int position, String contents) {
		if (TextUtils.isEmpty(shareCode)) return;
		PendingShareRecord pending = new PendingShareRecord(channel,position, contents);
		pendingRecords.put(shareCode, pending);
	}

	/**
	 * Removes and returns the entry, or returns null when there is none.
	 */
	private static PendingShareRecord takePending(String shareCode) {
		PendingShareRecord pending = null;
		if (pendingRecords.containsKey(shareCode)) {
			pending = pendingRecords.get(shareCode);
			pendingRecords.remove(shareCode);
		}
		return pending;
	}

	private static void reportEvent(String shareCode) {
		if (TextUtils.isEmpty(shareCode)) return;
		ApmManager.getInstance().start(shareCode);
	}

	/**
	 * Drops the parameter when any argument is empty; for example, a null shareType means "para"
	 * is simply not attached.
	 */
	private static void reportKeyValue(String shareCode, String key, String value) {
		if (TextUtils.isEmpty(shareCode) || TextUtils.isEmpty(key) || TextUtils.isEmpty(value))return;
		ApmManager.getInstance().addParam(shareCode, key, value);
	}

	private static void reportEnd(String shareCode) {
		if (TextUtils.isEmpty(shareCode)) return;
		ApmManager.getInstance().end(shareCode);
	}

	/**
	 * An empty sap starts neither flow. Otherwise the attempt flow and then the whole flow are
	 * started with the same three parameters.
	 */
	public static void reportShareStart(String shareType, String para, String sap) {
	    if(DebugLog.isDebug){
            DebugLog.debug("apm_sharing", "startShareToThirdParty");
        }
		if (TextUtils.isEmpty(sap)) return;
		sharingTasks.add("42125");
		reportEvent("42125");
		reportKeyValue("42125", "para", shareType);
		reportKeyValue("42125", "tab", para);
		reportKeyValue("42125", "sap", sap);
		reportWholeFlowStart(shareType, para, sap);
	}

	/**
	 * Returns null for a null exception or when the parser yields nothing. The message is cut to 6
	 * characters, so "timeout error" becomes "timeou".
	 */
	public static ApmRecord buildApmError(Exception e) {
		if (e == null) {
			return null;
		}
		ApmErrorParser apm = new ApmErrorParser();
		String errorCode = String.valueOf(ExceptionCodeUtil.getErrorCode(e));
		ApmRecord result = ApmErrorParser.parse(errorCode, e.getMessage());
		if (result == null) {
			return null;
		}
		String errorMessage = result.getErrorMessage();
		if (!TextUtils.isEmpty(errorMessage)) {
			int length = errorMessage.length();
			if (length > 6) {
				result.setErrorMessage(errorMessage.substring(0, 6));
			}
		}
		return result;
	}

	/**
	 * 捕获异常
	 * 
	 * @param e
	 *            异常
	 * @param position
	 *            产生异常的阶段
	 */
	public static void reportShareFailure(Exception e, int position) {
		ApmRecord result = buildApmError(e);
		if (result == null) {
			return;
		}
		// Both errorCode and errorMessage come from the parsed record, so a null exception reports
		// nothing.
		reportShareFailed(result.getErrorCode(), position, result.getErrorMessage());
	}

	/**
	 * 分享过程中失败的统计
	 * 
	 * @param errorCode
	 *            错误码
	 * @param position
	 *            失败阶段
	 * @param errorMsg
	 *            错误信息
	 */
	public static void reportShareFailed(String errorCode, int position, String errorMsg) {
	    if(DebugLog.isDebug){
            DebugLog.debug("apm_sharing", "failedToShareToThirdParty");
        }
		if (!sharingTasks.contains("42125")) {
			reportWholeFlowFailed(errorCode, position, errorMsg);
			return;
		}
		reportKeyValue("42125", "state", String.valueOf(0));
		reportKeyValue("42125", "te", errorCode);
		PendingShareRecord pending = takePending("42125");
		reportKeyValue("42125", "position", pending == null ? String
				.valueOf(position) : String.valueOf(pending.getPosition() + position));
		reportKeyValue("42125", "fs", errorMsg);
		reportEnd("42125");
		sharingTasks.remove("42125");
		pendingRecords.remove("42125");
		reportWholeFlowFailed(errorCode, position, errorMsg);
	}

	/**
	 * With a stashed record, the attempt is reported as state 0 with the stashed te, position and
	 * fs; without one, it is reported as state 1. The whole flow is not ended here.
	 */
	public static void reportShareSuccess() {
	    if(DebugLog.isDebug){
            DebugLog.debug("apm_sharing", "successToShareToThirdParty");
        }
		if (!sharingTasks.contains("42125")) return;
		PendingShareRecord pending = takePending("42125");
		if (pending != null) {
			reportKeyValue("42125", "state", String.valueOf(0));
			reportKeyValue("42125", "te", pending.getTe());
			reportKeyValue("42125", "position", String.valueOf(pending.getPosition()));
			reportKeyValue("42125", "fs", String.valueOf(pending.getFs()));
			reportEnd("42125");
		} else {
			reportKeyValue("42125", "state", String.valueOf(1));
			reportEnd("42125");
		}
		sharingTasks.remove("42125");
		pendingRecords.remove("42125");
	}

	public static void reportWholeFlowStart(String shareType, String para, String sap) {
	    if(DebugLog.isDebug){
            DebugLog.debug("apm_sharing", "startTheWholeFlow");
        }
		if (TextUtils.isEmpty(sap)) return;
		sharingTasks.add("42126");
		reportEvent("42126");
		reportKeyValue("42126", "para", shareType);
		reportKeyValue("42126", "tab", para);
		reportKeyValue("42126", "sap", sap);
	}

	public static void reportWholeFlowFailed(String errorCode, int position, String errorMsg) {
	    if(DebugLog.isDebug){
            DebugLog.debug("apm_sharing", "failedToGoOnTheWholeFlow");
        }
		if (!sharingTasks.contains("42126")) return;
		reportKeyValue("42126", "state", String.valueOf(0));
		reportKeyValue("42126", "te", errorCode);
		reportKeyValue("42126", "position", String.valueOf(1));
		reportKeyValue("42126", "fs", errorMsg);
		reportEnd("42126");
		sharingTasks.remove("42126");
	}

	/**
	 * Posts ShareSuccessEvent only when the whole flow was active.
	 */
	public static void reportWholeFlowSuccess() {
	    if(DebugLog.isDebug){
            DebugLog.debug("apm_sharing", "successToGoOnTheWholeFlow");
        }
		if (!sharingTasks.contains("42126")) return;
		reportKeyValue("42126", "state", String.valueOf(1));
		reportEnd("42126");
		sharingTasks.remove("42126");
		EventBus.getDefault().post(new ShareSuccessEvent());
	}

	public static void reportStatFailure(String errorCode, int position, String errorMsg) {
        if(DebugLog.isDebug){
            DebugLog.debug("apm_sharing", "failedToStat");
        }
		reportShareFailed(errorCode, position, errorMsg);
		reportWholeFlowFailed(errorCode, 1, errorMsg);
	}

	/**
	 * Only a ShareImageProvider with both a non-empty URL and a non-empty path gives a record;
	 * every other input gives null.
	 */
	public static ShareApmRecord toApmRecord(Object element) {
		if (element == null) return null;
		ShareApmRecord record = null;
		if (element instanceof ShareImageProvider) {
			ShareImageProvider source = (ShareImageProvider) element;
			String url = source.getImageUrl();
			if (TextUtils.isEmpty(url)) return null;
			String path = source.getImagePath();
			if (TextUtils.isEmpty(path)) return null;
			record = new ShareApmRecord();
			record.setImageUrl(url).setImagePath(path);
		}
		return record;
	}

	/**
	 * Types not listed, such as 2, map to an empty string.
	 */
	public static String shareTypeToCode(int type) {
		switch (type) {
			case 0:
				return "5";
			case 1:
				return "4";
			case 3:
				return "6";
			case 4:
				return "7";
			case 5:
				return "8";
			case 12:
				return "9";
			default:
				return "";
		}
	}
}
