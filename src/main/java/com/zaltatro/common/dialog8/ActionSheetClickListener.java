package com.zaltatro.common.dialog8;

/** Hears a dialog whose rows are options: a row was clicked, or the dialog was cancelled. */
public interface ActionSheetClickListener {

    void onNegativeClick();

    void onOptionClick(DialogOption option);
}
