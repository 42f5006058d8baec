package com.zaltatro.common.base;

/**
 * The listener of a dialog that offers options: the chosen option, or the user backing out.
 * It plugs into CommonDialog, whose cancel button reports onNegativeClick.
 */
public final class OptionDialog {

    private OptionDialog() {
    }

    public interface DialogClickListener extends CommonDialog.DialogClickListener {
        @Override
        void onOptionClick(int which);

        default void onNegativeClick() {
        }

        @Override
        default void onOKClick() {
        }

        @Override
        default void onCancelClick() {
            onNegativeClick();
        }
    }
}
