package com.zaltatro.android.userCenter.event;

/**
 * Posted when the user came back from the system settings, so the contact pages check the
 * permission again.
 */
public class SettingsReturnEvent {
}
