/*
 * Holds a second URL and a gateway HostEntry alongside the inherited URL fields; toString prints
 * all four for logging.
 */
package com.zaltatro.svapm.core.ack.entity;

import com.zaltatro.common.network.netgate.HostEntry;

/**
 * @info 备用网关重试的参数
 */

public class AckNetgateRetryExtraParam extends RetryExtraParam {

    public String oriUrl;
    public HostEntry netgateEntity;

    @Override
    public String toString() {
        return "ACKNetgateRetryExtraParam{" +
                "mUrl=" + url +
                "mOriUrl=" + oriUrl +
                "mVisitUrl=" + visitUrl +
                "mNetgateEntity=" + netgateEntity +
                '}';
    }

}
