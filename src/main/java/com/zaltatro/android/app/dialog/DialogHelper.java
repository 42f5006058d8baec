package com.zaltatro.android.app.dialog;

/** The main screen's helper for the dialogs it queues. */
public class DialogHelper {
}
