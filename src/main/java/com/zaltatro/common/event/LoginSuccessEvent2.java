package com.zaltatro.common.event;

/**
 * Posted on the default EventBus when the mini app and game pages find the user newly logged in
 * (or their entrance first shown), so that the lists that depend on the account reload.
 */
public class LoginSuccessEvent2 {
}
