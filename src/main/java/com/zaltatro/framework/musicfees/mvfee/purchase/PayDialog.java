package com.zaltatro.framework.musicfees.mvfee.purchase;

import android.content.Context;
import android.view.View;

import com.zaltatro.common.dialog8.BaseDialog2;

/**
 * The message dialog that asks the user to pay before a download: its message, a pay button and
 * a cancel button. getRoot is the whole dialog view, which the pay click hands on.
 */
public class PayDialog extends BaseDialog2 {

    public PayDialog(Context context) {
        super(context);
    }

    public View getRoot() {
        return getLayout();
    }
}
