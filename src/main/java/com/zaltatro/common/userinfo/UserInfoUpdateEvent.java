package com.zaltatro.common.userinfo;

/** Posted on the default EventBus when the signed-in user's profile was changed. */
public class UserInfoUpdateEvent {
}
