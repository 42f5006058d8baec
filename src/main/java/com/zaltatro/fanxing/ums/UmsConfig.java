package com.zaltatro.fanxing.ums;

/** The settings that every live-service statistics report carries. */
public class UmsConfig {
    /** The id that reports are marked with (UmsAgent.setUserId). */
    public static long userId;
}
