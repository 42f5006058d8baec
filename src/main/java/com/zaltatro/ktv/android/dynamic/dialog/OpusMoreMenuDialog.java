package com.zaltatro.ktv.android.dynamic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;

/** The "more" menu of a feed opus as the karaoke module makes it (KtvTarget.getDynamicOpusMoreMenuDialog): its items, and who hears a tap on one. */
public abstract class OpusMoreMenuDialog extends Dialog {

    public OpusMoreMenuDialog(Context context) {
        super(context);
    }

    public abstract void setOnItemClickListener(AdapterView.OnItemClickListener listener);
}
