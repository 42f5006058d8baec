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

    // The same events under the names the fee bars use.

    /** A user signed in: a purchase put off for the login goes on. */
    default void onLoginSuccess() {
    }

    /** The login was cancelled; nothing is to change. */
    default void onIdle() {
    }

    /** The user signed out: what was hidden for a member shows again. */
    default void onReset() {
    }

    /** A membership was bought: what only non-members see hides. */
    default void onVipChanged() {
    }

    /** A membership was bought: checks again whether the user is a member. */
    default void onVipCheck() {
    }
}
