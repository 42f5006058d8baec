/*
 * Reports one MV fee KPI event built from the given hash, album id, statistics value and pay
 * status.
 */
package com.zaltatro.framework.musicfees.mvfee;

import android.text.TextUtils;

import com.zaltatro.framework.statistics.kpi.KpiReporter;
import com.zaltatro.framework.statistics.kpi.KpiEntityTask;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;

/**
 * mv收费统计
 *
 */
public class MvFeeStatistics {
	// albumId 为 -1 时表示没有专辑
	public static void reportMvFee(String hash, int albumId, int tatistics, int payStatus) {
		KpiEvent kpiEvent = new KpiEvent();
		kpiEvent.setStatistics(tatistics);
		kpiEvent.setPayStatus(payStatus);
		if (albumId == -1) {
			kpiEvent.setNoAlbumId(true);
		} else {
			// Any other value, including 0 or other negatives, is sent as an album id.
			kpiEvent.setNoAlbumId(false);
			kpiEvent.setAlbumId(albumId);
		}
		// A null or empty hash is left unset on the event.
		if (!TextUtils.isEmpty(hash)) {
			kpiEvent.setHash(hash);
		}
		KpiReporter.report(new KpiEntityTask(kpiEvent));
	}

}
