package com.zaltatro.android.app.fanxing.live.event;

/**
 * Posted when the followed tab's red dot asks the follow list to reload.
 */
public class FxRedRefreshFocusEvent {
}
