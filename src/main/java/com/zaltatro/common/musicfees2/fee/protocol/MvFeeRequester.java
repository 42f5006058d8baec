package com.zaltatro.common.musicfees2.fee.protocol;

import com.zaltatro.common.musicfees.mediastore.entity.MediaOptions;
import com.zaltatro.common.musicfees2.fee.entity.FeeResponse;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.musicfees2.fee.entity.MixRequest;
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

    /**
     * A mixed query of songs or programs: asked from the request's fee source, in the fee mode
     * given (feeType). The list thread, the file's encryption state and the options are the
     * caller's context and change nothing in what is asked.
     */
    public FeeResponse request(MixRequest request, String listThreadId, int fileEncryptState,
                               List<FeeResult> items, int feeType, MediaOptions options) {
        String behavior = request != null && request.behavior != null ? request.behavior : "play";
        return new FeeListUtils().requestFees(items, request != null ? request.source : 0, behavior, feeType);
    }

    /** The same mixed query without media options. */
    public FeeResponse request(MixRequest request, String listThreadId, int fileEncryptState,
                               List<FeeResult> items, int feeType) {
        return request(request, listThreadId, fileEncryptState, items, feeType, null);
    }
}
