package com.zaltatro.common.useraccount.event;

/** Posted on the default EventBus when the signed-in user's details (VIP state, profile) were reloaded. */
public class UserInfoChangedEvent {
}
