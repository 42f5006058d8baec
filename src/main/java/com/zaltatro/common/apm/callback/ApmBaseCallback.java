package com.zaltatro.common.apm.callback;

import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.network.protocol.ResponseHandler;

/**
 * A response handler that also takes the APM record (timings and outcome) of the request it
 * answers, for the caller to report with its result.
 */
public abstract class ApmBaseCallback<T> implements ResponseHandler<T> {

    public abstract void setContentInfo(ApmRecord contentInfo);
}
