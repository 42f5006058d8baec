package com.zaltatro.common.base.event;

/** Asks the pop-up panels that are showing (such as the followed-singers panel) to close. */
public class PopupDismissEvent {
}
