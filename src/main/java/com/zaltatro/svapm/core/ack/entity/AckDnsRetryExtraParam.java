/*
 * Carries a DNS domain and address for one retry on top of the base retry parameters, and prints
 * them with the inherited URLs for logging.
 */
package com.zaltatro.svapm.core.ack.entity;

public class AckDnsRetryExtraParam extends RetryExtraParam {

    public String ackDnsDomain;
    public String ackDnsAddress;

    @Override
    public String toString() {
        return "ACKDnsRetryExtraParam{" +
                "mUrl=" + url +
                "mVisitUrl=" + visitUrl +
                "mAckDnsDomain='" + ackDnsDomain + '\'' +
                ", mAckDnsAddress='" + ackDnsAddress + '\'' +
                '}';
    }
}
