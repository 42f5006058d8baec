/*
 * Sends startup and data-pipeline KPI debug events as statistics events. A lazily created
 * singleton holds switches: debugEnabled gates most methods, which otherwise return without
 * logging or sending, and allowAllEvents widens reportConfigSent. Some methods act regardless of
 * debugEnabled: reportStart and reportReconnect post a forced app-start event,
 * reportAddToDbSuccess notifies the process that must upload, and the IPv6, app-name, OAID and
 * JSON reports send on their own conditions. The navigation methods form a small timer that
 * measures how long a page stays visible and pauses while its fragment is hidden.
 */
package com.zaltatro.common.datacollect.kpi;

import android.os.Build;

import com.zaltatro.common.ConnectionInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.datacollect.DataCollectHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.RemoteCallerForDataCollect;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import java.util.HashMap;
import java.util.Map;

public class KpiStartupReporter {

	/**
	 * volatile so the double-checked locking in getInstance publishes a fully built instance.
	 */
	static volatile KpiStartupReporter instance = null;

	/**
	 * Starts false; while false, every method that checks it returns before logging or sending.
	 */
	boolean debugEnabled = false;

	/**
	 * Wall-clock start in ms of the current visible span; 0 means no span is running.
	 */
	long navigationStartTime = 0;

	// 为true则不统计，用于排除启动页时间
	boolean skipNavigationTiming = false;

	// 为true则表示navigationStartTime的时间因隐藏而被计算过，可以重新开始计时
	boolean navigationTimingPending = false;

	// 判断当前是否是隐藏的
	boolean navigationHidden = false;

	// 判断是否允许发送各种统计信息
	boolean allowAllEvents = false;


	Map<String, Integer> counters = new HashMap<String, Integer>();

	/**
	 * The unlocked check skips synchronizing once the instance exists; the locked check stops two
	 * threads from each creating one.
	 */
	public static KpiStartupReporter getInstance() {
		if (instance == null) {
			synchronized (KpiStartupReporter.class) {
				if (instance == null) {
					instance = new KpiStartupReporter();
				}
			}
		}
		return instance;
	}

	/**
	 * 上报开始上报pv
	 */
	public void reportStart() {
		// Posted whether or not debugging is on; only the follow-up debug message is gated.
		DataCollector.getForeInstance().postEvent(DataEvent.EventType.ForceAppStart);
		reportDebugMessage("sentAtStart");
	}

	/**
	 * 事件已经添加到缓存中
	 */
	public void reportCacheAdded() {
		if (!debugEnabled)
			return;
		reportDebugMessage("addToMoneryCache");
	}

	/**
	 * 重连pv
	 */
	public void reportReconnect() {
		DataCollector.getForeInstance().postEvent(DataEvent.EventType.ForceAppStart);
		reportDebugMessage("sentAtReconnect");
	}

	/**
	 * 将数据添加到数据库
	 */
	public void reportBeginAddToDb() {
		boolean supportRunning = false;
		try {
			// Runs before the debugEnabled gate inside reportDebugMessage, so the process lookup
			// happens on every call; a failure leaves the flag false and is only logged.
			supportRunning = DisplayUtils.isProcessRunning(KGCommonApplication.getContext(),
					"com.zaltatro.android.remix.support");
		} catch (Exception e) {
			DebugLog.printException(e);
		}
		// The flag is appended directly, giving "sentAtBeginAddToDBtrue" or
		// "sentAtBeginAddToDBfalse".
		reportDebugMessage("sentAtBeginAddToDB" + supportRunning);
	}

	/**
	 * 将数据添加到数据库成功，通知服务
	 */
	public void reportAddToDbSuccess() {
		reportDebugMessage("sentAtAddToDBSuccess");
		// In the foreground process the support process is notified remotely; in the support
		// process its own collector is told directly; in any other process nothing is notified.
		if (KGCommonApplication.isForeProcess()) {
			RemoteCallerForDataCollect.getInstance().notifyDataAdded();
		} else if (KGCommonApplication.isSupportProcess()) {
			DataCollector.getSupportInstance().onDataAdded();
		}
	}

	/**
	 * 从数据库获取要发送的数据（常规）
	 */
	public void reportGetFromDbNormal() {
		reportDebugMessage("sentAtGetFromDBAtNormal");
	}

	/**
	 * 从数据库获取要发送的数据(补发)
	 */
	public void reportGetFromDbResent() {
		reportDebugMessage("sentAtGetFromDBAtResent");
	}

	/**
	 * 上传kpi成功
	 */
	public void reportSentSuccess() {
		reportDebugMessage("sentAtSentSuccess");
	}

	/**
	 * 上报信息
	 * 
	 * @param message
	 *            上报信息
	 */
	public void reportMessage(String message) {
		reportDebugMessage(message);
	}

	/**
	 * 添加导航页面显示事件
	 */
	public void startNavigationFragment() {

		// A start is ignored while hidden; onFragmentShown restarts timing instead.
		if (navigationHidden)
			return;

		DebugLog.debug(
				"kestrel-CheckDataForKpiStartUpModel",
				"addNavigationFragmentShow");
		this.navigationStartTime = System.currentTimeMillis();
	}

	/**
	 * 设置是否放弃计时
	 * 
	 * @param skipNavigationTiming
	 *            是否放弃计时
	 */
	public void setSkipNavigationTiming(boolean skipNavigationTiming) {
		this.skipNavigationTiming = skipNavigationTiming;
	}

	/**
	 * 添加导航页面消失事件
	 */
	public void endNavigationFragment() {

		// Reports only when a span is running, then clears the start, so a second end reports
		// nothing.
		if (navigationStartTime != 0) {
			reportDuration("sentAtNavigationFragmentClose",
					System.currentTimeMillis() - navigationStartTime);
		}
		navigationStartTime = 0;

	}

	public void onFragmentHidden() {
		navigationHidden = true;
		// Hiding closes the running span and marks it pending. Example: shown at 1000 and hidden
		// at 3000 reports 2000; shown again at 5000 restarts at 5000, and an end at 6000 reports
		// 1000. With skipNavigationTiming set, hiding leaves the span running.
		if (navigationStartTime > 0 && !skipNavigationTiming) {
			endNavigationFragment();
			navigationTimingPending = true;
		}
	}

	public void onFragmentShown() {
		navigationHidden = false;
		// Resumes only a span that hiding paused, and clears the mark so it resumes once per
		// pause.
		if (navigationTimingPending && !skipNavigationTiming) {
			startNavigationFragment();
			navigationTimingPending = false;
		}
	}

	/**
	 * 上报评论发送
	 * 
	 * @param str
	 *            内容
	 * 
	 */
	public void reportCommentSent(String str) {
		reportDetail("addCommentSent", str);
	}

	/**
	 * 配置发送
	 * 
	 * @param configUrl
	 *            配置信息
	 * 
	 * @param str
	 *            内容
	 * @param str1
	 *            内容1
	 */
	public void reportConfigSent(String configUrl, String str, String str1) {
		if(!DisplayUtils.isDebugReportEnabled()){
			return;
		}
		// Unless allowAllEvents is set, only this one configUrl value passes; configUrl must then
		// be non-null, since equals is called on it.
		if (!allowAllEvents
				&& !configUrl.equals("update success in mediaActivity")) {
			return;
		}

		StatisticsEvent event = new StatisticsEvent(
				KGCommonApplication.getContext(), EasyTraceEvent.KPI_DEBUG);
		event.setSvar1("addConfigSent");
		event.setSvar2(configUrl);
		event.setAbsSvar3(str);
		event.setSvar4(str1);
		// Records whether the sender was the foreground process, as "true" or "false".
		event.setAbsSvar5(KGCommonApplication.isForeProcess() + "");
		StatisticsReporter.send(event);
	}

	/**
	 * 上报搜索内容
	 * 
	 * @param search
	 *            搜索的内容
	 */
	public void reportSearchSent(String search) {
		reportDetail("addSearchSent", search);
	}

	/**
	 * 上报错误评论内容
	 * 
	 * @param comment
	 *            上报信息
	 */
	public void reportErrorComment(String comment) {
		if (!debugEnabled)
			return;
		reportDetail("addErrorCommentStr", comment);
	}

	/**
	 * 上报IPV6数据
	 * 
	 * @param info
	 *            详细的IP信息
	 */
	public void reportIpv6UploadInfo(ConnectionInfo info) {
		// Only IPv6 connections are reported, so svar3 below is always "true"; this path ignores
		// debugEnabled.
		if (!info.isIpv6()) {
			return;
		}
		DebugLog.debug("kestrel-CheckDataForKpiStartUpModel", "message:"
				+ info.toString());
		StatisticsEvent event = new StatisticsEvent(
				KGCommonApplication.getContext(),
				EasyTraceEvent.IPV6_UPLOAD);
		event.setSvar1("Ipv6UPploadInfo");
		event.setSvar2(info.getHost());
		event.setAbsSvar3(String.valueOf(info.isIpv6()));
		event.setAbsSvar5(String.valueOf(info.getResultCode()));
		event.setAbsSvar6(info.getErrorMessage());
		event.setIvar1(String.valueOf(info.getConnectCount()));
		event.setIvar3(String.valueOf(info.getCostTime()));
		StatisticsReporter.send(event);
	}

	/**
	 * 上报应用信息
	 * 
	 * @param detailMessage
	 *            上报的appname
	 */
	public void reportAppNameMessage(String detailMessage) {
		DebugLog.debug("kestrel-CheckDataForKpiStartUpModel", "message:" + "AppNameMsg" + " detailMessage:"
				+ detailMessage);
		StatisticsEvent event = new StatisticsEvent(
				KGCommonApplication.getContext(), EasyTraceEvent.KPI_DEBUG);
		event.setSvar1("AppNameMsg");
		event.setSvar2(detailMessage);
		StatisticsReporter.send(event);
	}

	/**
	 * 上报oaid，仅Android Q及以上
	 */
	public void reportOaid() {
		// Returns on SDK levels below Q.
		if(Build.VERSION_CODES.Q > Build.VERSION.SDK_INT){
			return;
		}
		// The lookup runs on the handler named "oaid" rather than on the caller's thread.
		new InstructionHandler("oaid").post(new Runnable() {
			@Override
			public void run(){
				try {
					DataCollectHelper.getInstance().requestOaid();
					// After the request, the value is read from settings; a null or empty OAID
					// ends the task without sending.
					String oaid = SettingPreferences.getInstance().getOaid();
					DebugLog.debug("kestrel-sdkoaid","message:"+ oaid);
					if(oaid == null || oaid.length() == 0){
						return;
					}
					final StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceEvent.KPI_DEBUG);
					event.setSvar1("sdkoaid");
					event.setSvar2(oaid);
					event.setAbsSvar3(Build.BRAND);
					StatisticsReporter.sendNow(event);
				} catch (Exception e) {
					// Any exception is printed and dropped, so a failed lookup sends nothing.
					e.printStackTrace();
				}
			}
		});

	}

	public void reportJsonMessage(String message, String detailMessage,
			String messageType, String messageName) {
		// Logged before the switch, so this log appears even when nothing is sent.
		DebugLog.log("kestrel-jsonMsgSent");
		if(!DisplayUtils.isDebugReportEnabled()){
			return;
		}
		StatisticsEvent event = new StatisticsEvent(
				KGCommonApplication.getContext(), EasyTraceEvent.KPI_DEBUG);
		event.setSvar1("jsonMsgSent");
		event.setSvar2(message);
		event.setAbsSvar3(detailMessage);
		event.setSvar4(messageType);
		event.setAbsSvar5(messageName);
		StatisticsReporter.sendNow(event);
	}

	/**
	 * 上报debug信息
	 * 
	 * @param message
	 *            上报的信息
	 */
	public void reportDebugMessage(String message) {
		// Common sink for single-string debug reports; while disabled it skips the log line as
		// well as the event.
		if (!debugEnabled)
			return;
		DebugLog.debug("kestrel-CheckDataForKpiStartUpModel", "message:" + message);
		StatisticsEvent event = new StatisticsEvent(
				KGCommonApplication.getContext(), EasyTraceEvent.KPI_DEBUG);
		event.setSvar1(message);
		StatisticsReporter.send(event);
	}

	/**
	 * 上报详细的Debug信息
	 * 
	 * @param message
	 *            关键词
	 * @param detailMessage
	 *            详细的信息
	 */
	void reportDetail(String message, String detailMessage) {
		if (!debugEnabled)
			return;
		DebugLog.debug("kestrel-CheckDataForKpiStartUpModel", "message:" + message
				+ " detailMessage:" + detailMessage);
		StatisticsEvent event = new StatisticsEvent(
				KGCommonApplication.getContext(), EasyTraceEvent.KPI_DEBUG);
		event.setSvar1(message);
		event.setSvar2(detailMessage);
		StatisticsReporter.send(event);
	}

	/**
	 * 上报时间间隔
	 * 
	 * @param message
	 *            关键词
	 * @param showTime
	 *            时间
	 */
	void reportDuration(String message, long showTime) {
		if (!debugEnabled)
			return;
		DebugLog.debug("kestrel-CheckDataForKpiStartUpModel", "message:" + message
				+ " showTime:" + showTime);
		StatisticsEvent event = new StatisticsEvent(
				KGCommonApplication.getContext(), EasyTraceEvent.KPI_DEBUG);
		event.setSvar1(message);
		// The duration in ms goes into the spt field as a decimal string.
		event.setSpt(showTime + "");
		StatisticsReporter.send(event);
	}

	/**
	 * 上报数据发送失败
	 * 
	 * @param obj
	 *            发送失败的对象
	 */
	public void reportSentDataError(ApmRecord obj) {
		// Gated here as well as in reportDetail, so obj is read only while debugging is on and
		// must be non-null then.
		if (!debugEnabled)
			return;
		reportDetail("SentDataError",
				obj.getType() + ":" + obj.getCode());
	}

	/**
	 * 上报生成key失败
	 * 
	 * @param obj
	 *            发送失败的对象
	 */
	public void reportGenKeyError(ApmRecord obj) {
		if (!debugEnabled)
			return;

		reportDetail("GenKeyError",
				obj.getType() + ":" + obj.getCode());
	}

	/**
	 * 点击立即开通按钮
	 */
	public void reportUpgradeClick() {
		reportDebugMessage("点击立即开通按钮");
	}
}
