package com.zaltatro.android.app.eq.widget;

import android.app.Dialog;
import android.content.Context;

/** The dialog of the multi-room pages (the channel picker among them), in the given theme. */
public class MultiRoomDialog extends Dialog {

    public MultiRoomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
