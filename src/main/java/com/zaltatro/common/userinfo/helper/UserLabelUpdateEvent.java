package com.zaltatro.common.userinfo.helper;

/**
 * Posted on the EventBus once the signed-in user's labels were loaded or updated.
 */
public class UserLabelUpdateEvent {
}
