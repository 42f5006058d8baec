/*
 * Reports expiry whenever the configured ACK request interval is zero or negative, reading the
 * interval again on each call.
 */
package com.zaltatro.svapm.core.ack;

import com.zaltatro.svapm.core.ackinterval.AckIntervalConfig;

public class AckExpiry {
    private static final long ttl = AckIntervalConfig.getAckRequestInterval();

    public static boolean isExpired() {
        return AckIntervalConfig.getAckRequestInterval() <= 0;
    }
}
