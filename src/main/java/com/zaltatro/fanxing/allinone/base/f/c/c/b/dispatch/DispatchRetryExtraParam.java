/*
 * Retry request that also carries its target DomainProtocolInfo, so DomainRetryHandler can report
 * each attempt's result against that candidate.
 */
package com.zaltatro.fanxing.allinone.base.f.c.c.b.dispatch;

import com.zaltatro.common.network.retry.RetryRequest;
import com.zaltatro.fanxing.allinone.base.dns.weight.DomainProtocolInfo;

/**
 * <p/>
 * 智能调度重试附带参数
 * <p/>
 */
public class DispatchRetryExtraParam extends RetryRequest {

    public DomainProtocolInfo domainProtocolInfo;

    @Override
    public String toString() {
        return "SmartDispatchingRetryExtraParam={" +
                "domainProtocolInfo: " + domainProtocolInfo +
                '}' + '-' + super.toString();
    }
}
