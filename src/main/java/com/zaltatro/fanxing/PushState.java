package com.zaltatro.fanxing;

/** Whether the dialog that asks to turn notifications on was shown in this run of the app. */
public class PushState {
    public static volatile boolean dialogShown;
}
