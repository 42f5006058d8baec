package com.zaltatro.android.userCenter.event;

/**
 * Posted when the user went to the system settings to grant the contacts permission.
 */
public class ContactPermissionSettingEvent {
}
