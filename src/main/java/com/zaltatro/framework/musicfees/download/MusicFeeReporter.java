package com.zaltatro.framework.musicfees.download;

import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.cscc.entity.CsccEntity;

import java.util.HashMap;

/**
 * Reports a step of the music-fee funnel (the fee statistics' source 10055, as FunnelReporter
 * sends them): where the user came from, what they did there, and the kind of fee.
 */
public final class MusicFeeReporter {

    private MusicFeeReporter() {
    }

    public static void report(int fromSource, int action, int feeType) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("funnel_source_id", fromSource);
        params.put("action", action);
        params.put("fee_type", feeType);
        StatisticsManager.send(new CsccEntity(10055, null, params, false), false);
    }
}
