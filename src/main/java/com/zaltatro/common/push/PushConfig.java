package com.zaltatro.common.push;

/** Whether this build receives pushed messages at all; a build without push turns it off. */
public class PushConfig {
    public static boolean pushDisabled = false;
}
