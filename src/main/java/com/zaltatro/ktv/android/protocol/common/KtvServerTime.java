package com.zaltatro.ktv.android.protocol.common;

/**
 * How far the singing server's clock is ahead of this device's, in milliseconds, so that signed
 * requests carry the server's time; 0 until a reply has told it.
 */
public class KtvServerTime {
    public static volatile long timeOffset;
}
