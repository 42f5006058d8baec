package com.zaltatro.framework.musicfees;

import com.zaltatro.common.musicfees.mediastore.entity.FeeQueryOptions;
import com.zaltatro.common.musicfees2.fee.entity.FeeResponse;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;

import java.util.List;

/**
 * Asks the fee service about songs for one user (FeeListUtils' query): the answers for the items,
 * where the ask comes from (feeSource) and for what (behavior, such as "download"). The service is
 * asked each time, so the options' cache settings are met as they are. Blocks; null on failure.
 */
public class MusicFeesRequester {

    /** The kind of item asked about: a song's audio. */
    public static final String TYPE_DEFAULT = FeeListUtils.DEFAULT_TYPE;

    public FeeResponse request(List<FeeResult> items, String feeSource, String behavior, int mode, long userId,
                               FeeQueryOptions options) {
        return new FeeListUtils().queryFees(items, feeSource, behavior, mode, userId);
    }
}
