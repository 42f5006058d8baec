/*
 * Logs elapsed milliseconds through DebugLog, and only when DebugLog.isDebug is set. Call start()
 * first, then checkpoint calls that each report the time since the previous checkpoint. end() or
 * logTotalCost reports the time since start.
 */
package com.zaltatro.android.common.utils;

import com.zaltatro.common.utils.DebugLog;

public class TimeCostMonitor {
	private String tag;
	private long startTime;
	/**
	 * Timestamp of the latest checkpoint. The per-step costs are measured from it, and each
	 * logPosition or logCost call moves it forward.
	 */
	private long lastTime;
	private String label;
	
	public TimeCostMonitor(String tag) {
		super();
		this.tag = tag;
	}
	
	public void start() {
		
		if( ! DebugLog.isDebug) {
			return;
		}
		startTime = System.currentTimeMillis();
		lastTime = startTime;
		if(DebugLog.isDebug) {
			DebugLog.print(tag, "start monitor "+label);	
		}
	}
	
	/**
	 * Example: start at 1000, logPosition(1) at 1250 prints cost = 250, then logCost at 1400
	 * prints 150.
	 */
	public void logPosition(int pos) {
		if( ! DebugLog.isDebug) {
			return;
		}
		long currentTime = System.currentTimeMillis();
		if(DebugLog.isDebug) {
			DebugLog.print(tag, "pos."+pos+" cost = " + (System.currentTimeMillis() - lastTime));
		}
		lastTime = currentTime;
	}
	
	/**
	 * The parameter shadows the field, so this.tag is the log tag and tag is the step name in the
	 * message.
	 */
	public void logCost(String tag) {
		if( ! DebugLog.isDebug) {
			return;
		}
		long currentTime = System.currentTimeMillis();
		if(DebugLog.isDebug) {
			DebugLog.d(this.tag, tag + " cost = " + (System.currentTimeMillis() - lastTime));
		}
		lastTime = currentTime;
	}
	
	public void end() {
		logTotalCost(label);
	}

	/**
	 * Measured from startTime, not lastTime; with start at 1000 and a call at 1500, it prints
	 * total cost = 500.
	 */
	public void logTotalCost(String tag) {
		if( ! DebugLog.isDebug) {
			return;
		}
		if(DebugLog.isDebug) {
			DebugLog.print(this.tag, tag + " total cost = " + (System.currentTimeMillis() - startTime));	
		}
	}
}
