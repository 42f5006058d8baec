package com.zaltatro.fanxing.event;

/** The user bound a mobile number. */
public class FxBindMobileSuccessEvent {
}
