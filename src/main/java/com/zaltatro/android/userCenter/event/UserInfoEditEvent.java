package com.zaltatro.android.userCenter.event;

/** Posted on the EventBus when the user asks to edit their profile from the user center. */
public class UserInfoEditEvent {
}
