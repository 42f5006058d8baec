package com.zaltatro.android.denpant.helper;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the dialogs about the user's avatar pendant that the main screen shows one at a time
 * (it keeps the one showing, to close it or not to show a second).
 */
public abstract class DenpantHelper extends Dialog {

    protected DenpantHelper(Context context) {
        super(context);
    }
}
