/*
 * Reads the ack request interval through ConfigHelper.getLong; a missing key yields 60 * 10 = 600.
 */
package com.zaltatro.svapm.core.ackinterval;

import com.zaltatro.svapm.core.config.ConfigHelper;

public class AckIntervalConfig {
    
    public final static long getAckRequestInterval(){
        return ConfigHelper.getLong("ack_request_interval_sec", 60 * 10);
    }

}
