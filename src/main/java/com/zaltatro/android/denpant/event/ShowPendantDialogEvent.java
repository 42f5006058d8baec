package com.zaltatro.android.denpant.event;

/** Posted on the EventBus to have the main screen show the avatar-pendant dialog. */
public class ShowPendantDialogEvent {
}
