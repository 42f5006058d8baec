package com.zaltatro.android.app.lockscreen;

/** Asks the main screen to take down its pending notification. */
public class CancelNotificationEvent {
}
