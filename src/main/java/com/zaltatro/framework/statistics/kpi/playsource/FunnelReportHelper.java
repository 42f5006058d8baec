/*
 * Reports a listen-book fee funnel event for a kind and page id, using index 0 and an empty value.
 */
package com.zaltatro.framework.statistics.kpi.playsource;

public class FunnelReportHelper {
	/**
	 * 用于听书收费统计
	 */
	public static void reportFunnel(int kind, int pageId) {
		FunnelParamsBuilder builder = new FunnelParamsBuilder(kind, pageId);
		FunnelReporter.report(builder);
	}
}
