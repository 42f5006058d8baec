package com.zaltatro.android.app.fanxing;

/**
 * Asks the live page to offer the push-permission dialog.
 */
public class FxOpenPushDialogEvent {
}
