package com.zaltatro.framework.musicfees.ui.dialog;

import android.content.Context;

/** The base of the helpers that build and show one fee dialog in a context. */
public abstract class BaseDialogHelper {
    protected final Context context;

    public BaseDialogHelper(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
