package com.zaltatro.android.userCenter.invite;

/** Posted on the EventBus once the phone's contacts were uploaded, so friend recommendations reload. */
public class ContactUploadedEvent {
}
