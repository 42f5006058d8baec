package com.zaltatro.android.mv.list;

import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;

/**
 * The buttons of the MV lists' dialogs for which only the positive button does something: the
 * negative button and the option rows just let the dialog close.
 */
public abstract class ExposureTracker implements DialogClickListener {

    @Override
    public void onNegativeClick() {
    }

    @Override
    public void onOptionClick(DialogOption option) {
    }
}
