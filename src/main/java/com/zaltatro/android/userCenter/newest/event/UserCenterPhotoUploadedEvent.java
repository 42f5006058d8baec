package com.zaltatro.android.userCenter.newest.event;

/**
 * Posted once a photo of the user page was uploaded, so that the user page reloads its list.
 */
public class UserCenterPhotoUploadedEvent {
}
