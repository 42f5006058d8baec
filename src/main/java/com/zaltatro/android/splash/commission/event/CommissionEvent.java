package com.zaltatro.android.splash.commission.event;

/** Posted on the default EventBus when the user's commission changed. */
public class CommissionEvent {
}
