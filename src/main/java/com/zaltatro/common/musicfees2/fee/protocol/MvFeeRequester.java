package com.zaltatro.common.musicfees2.fee.protocol;

import com.zaltatro.common.musicfees2.fee.entity.FeeResponse;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.framework.musicfees.FeeListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the fee server about an MV: the MV (type "mv", by its hash) first, then the songs it
 * belongs to. The answer's data keeps that order. Blocking; null on any failure.
 */
public class MvFeeRequester {
    /** The fee server's error code when it couldn't read the MV's fee data. */
    public static final int ERROR_DATA_FAILED = 20010;

    public FeeResponse request(String mvHash, List<FeeResult> items, int mode) {
        List<FeeResult> resources = new ArrayList<>();
        FeeResult mv = new FeeResult();
        mv.setHash(mvHash);
        mv.setType("mv");
        resources.add(mv);
        if (items != null) {
            resources.addAll(items);
        }
        return new FeeListUtils().requestFees(resources, 0, "play", mode);
    }
}
