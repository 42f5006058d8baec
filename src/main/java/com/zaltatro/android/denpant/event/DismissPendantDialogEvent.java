package com.zaltatro.android.denpant.event;

/** Posted on the EventBus to close the avatar-pendant dialog that the main screen shows. */
public class DismissPendantDialogEvent {
}
