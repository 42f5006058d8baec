package com.zaltatro.common.dialog8.popdialogs;

import android.content.Context;

/** A pop dialog that shows a list of choices. */
public class ListPopDialog extends PopDialog {

    public ListPopDialog(Context context) {
        super(context);
    }
}
