package com.zaltatro.android.msgcenter.utils;

/** The message helper that the main screen may hold; the message centre's own work runs through MsgCenterHelper. */
public class MsgHelper {
}
