package com.zaltatro.common.base.event;

/** A notification of the app was tapped (posted before the tap is handled). */
public class NotifyClickEvent {
}
