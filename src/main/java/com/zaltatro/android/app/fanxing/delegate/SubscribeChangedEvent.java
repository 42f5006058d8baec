package com.zaltatro.android.app.fanxing.delegate;

/**
 * Posted when the user's live-start subscription changes, so the follow list updates its notice
 * tip.
 */
public class SubscribeChangedEvent {
}
