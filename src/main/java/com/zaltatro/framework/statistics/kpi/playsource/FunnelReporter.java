/*
 * Fills a builder's parameters and sends them as a statistics entity with id 10055.
 */
package com.zaltatro.framework.statistics.kpi.playsource;

import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.cscc.entity.CsccEntity;

import java.util.HashMap;

public class FunnelReporter {
	/**
	 * 听书收费统计
	 */
	public static void report(FunnelParamsBuilder funnelBuilder) {
		// Must run before getParams, or an empty map would be sent.
		funnelBuilder.fillParams();
		HashMap<String, Object> params = funnelBuilder.getParams();
		StatisticsManager.send(new CsccEntity(10055, null, params, false), false);
	}
}
