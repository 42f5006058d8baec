package com.zaltatro.framework.musicfees.ui.dialog3;

/** What the member dialogs (BaseDialogBuilder and its kinds) tell about the user's choice. */
public interface MemberDialogListener {

    /**
     * The choices of a member dialog. Every method has a default, so a listener overrides only
     * those it needs; the names the screens use for one choice lead to each other: the button that
     * opens the membership (onConfirm, onPositiveClick, onOpen), the one that declines (onCancel,
     * onNegativeClick), the close mark (onClose, onCloseClick, onDismissClick) and the extra option
     * (onNeutralClick, onOptionClick).
     */
    interface MemberDialogAction {
        default void onConfirm() {
            onPositiveClick();
        }

        default void onPositiveClick() {
            onOpen();
        }

        default void onOpen() {
        }

        default void onCancel() {
            onNegativeClick();
        }

        default void onNegativeClick() {
        }

        default void onClose() {
            onCloseClick();
        }

        default void onCloseClick() {
            onDismissClick();
        }

        default void onDismissClick() {
        }

        default void onNeutralClick() {
            onOptionClick();
        }

        default void onOptionClick() {
        }

        default void onShow() {
        }

        default void onDismiss() {
        }
    }
}
