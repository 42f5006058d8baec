package com.zaltatro.common.dialog8.manager;

/**
 * Hears what happens around the app's purchase and login dialogs; each listener takes the events
 * it cares about.
 */
public interface DialogActionListener {

    default void onShow() {
    }

    default void onDismiss() {
    }

    default void onConfirm() {
    }

    default void onCancel() {
    }

    /** A purchase went through. */
    default void onSuccess() {
    }

    default void onFail() {
    }

    /** The user's rights changed (a login or a logout): what shows them should be drawn again. */
    default void onRefresh() {
    }
}
