/*
 * Reports the device location once, off the calling thread. traceLbsLocation queues a runnable on
 * BackgroundExecutor, which gives up unless Wi-Fi is connected and otherwise starts a
 * LocationFetcher whose callback sends the outcome.
 */
package com.zaltatro.framework.statistics.utils;

import com.zaltatro.android.musiczone.location.LocationFetcher;
import com.zaltatro.android.musiczone.location.LocationModel;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.location.CellParams;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.LbsTraceTask;

public class LbsLocationTraceUtil {

	/**
	 * 发送地理位置
	 */
	public static void traceLbsLocation() {
		LbsLocationThread lbsLocationTask = new LbsLocationThread();
    	BackgroundExecutor.getInstance().execute(lbsLocationTask);
	}

	/**
	 * 发送地理位置线程
	 */
	private static class LbsLocationThread implements Runnable {
		
		@Override
		public void run() {
			// Without Wi-Fi the run ends with no report and no error trace.
			if (!DisplayUtils.isWifiConnected(KGCommonApplication.getContext())){
                return;
            }
			if(DebugLog.isDebug){
				DebugLog.debug("siganid", "MSG_SEND_LBS_LOCATION_TRACE:开始获取地理位置");
			}
			LocationFetcher locationService = new LocationFetcher(); 
			locationService.setCallback(new LocationModel.LocationCallback() {
				@Override
				public void onLocationResult(LocationModel.LocationData location, int retCode) {
					if(DebugLog.isDebug){
						DebugLog.debug("siganid", "MSG_SEND_LBS_LOCATION_TRACE:地理位置收到");
					}
					StatisticsReporter.send(
							new LbsTraceTask(KGCommonApplication.getContext(),
									location));
					if(DebugLog.isDebug){
						DebugLog.debug("siganid", "MSG_SEND_LBS_LOCATION_TRACE:地理位置发送");
					}
				}
				
				@Override
				public void onLocationError(int errorCode) {
					if(DebugLog.isDebug){
						DebugLog.debug("siganid", "MSG_SEND_LBS_LOCATION_TRACE:地理位置收到错误："+errorCode);
					}	
					// An error still sends a trace, with a null location, but through
					// BackgroundServiceUtil.trace rather than StatisticsReporter.send; the error
					// code reaches only the debug log.
					BackgroundServiceUtil.trace(new LbsTraceTask(
							KGCommonApplication.getContext(), null));
				}
			});
			// Fetching starts only after the callback is set, so either outcome finds a handler.
			locationService.start(CellParams.create("LBSTraceUtil"));
		}
	}
}
