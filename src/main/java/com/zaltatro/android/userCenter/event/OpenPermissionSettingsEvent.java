package com.zaltatro.android.userCenter.event;

/**
 * Asks the contact pages to send the user to the system settings to grant the contacts permission.
 */
public class OpenPermissionSettingsEvent {
}
