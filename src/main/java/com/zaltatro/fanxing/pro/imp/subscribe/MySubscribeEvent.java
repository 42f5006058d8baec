package com.zaltatro.fanxing.pro.imp.subscribe;

/**
 * Posted on the default EventBus when a subscription to an anchor's live notices ends: the anchor,
 * the state that now holds (1 subscribed, 0 not) and whether the request went through.
 */
public class MySubscribeEvent {
    public long kugouId;
    public int isSubscribe;
    public boolean success;
}
