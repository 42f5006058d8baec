/*
 * Envelope for a String payload, stamped with the current elapsedRealtime.
 */
package com.zaltatro.fanxing.allinone.base.net.response;

public class StringEnvelope extends Envelope<String> {

    public StringEnvelope(String payload) {
        super(payload);
    }
}
