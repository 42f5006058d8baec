package com.zaltatro.android.app.eq.widget;

import android.content.Context;

/** The player page's one-slider effect dialog, opened for an effect someone shared. */
public class SimpleEffectDialog extends EqSimpleDialog {
    public SimpleEffectDialog(Context context) {
        super(context);
    }
}
