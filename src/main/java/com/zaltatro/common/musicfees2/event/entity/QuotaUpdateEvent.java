package com.zaltatro.common.musicfees2.event.entity;

/** Posted on the EventBus when the user's limited VIP quota is stored anew. */
public class QuotaUpdateEvent {
}
