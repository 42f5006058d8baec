package com.zaltatro.ktv.android.common.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zaltatro.common.dialog8.BaseFragmentDialog;

/**
 * The base of the KTV pages' dialogs: a title, one body view that the subclass makes, and the
 * button bar, whose clicks the subclass handles.
 */
public abstract class PopupMenuFactory extends BaseFragmentDialog {

    public PopupMenuFactory(Context context) {
        super(context);
    }

    /** The body view, made once while the dialog is built. */
    protected abstract View createBodyView(LayoutInflater layoutInflater);

    @Override
    protected View makeBodyView() {
        return createBodyView(getLayoutInflater());
    }

    /** useSkin false puts the given background in place of the skin's. */
    public void setDialogBackground(boolean useSkin, int backgroundRes) {
        if (!useSkin) {
            disableSkin(backgroundRes);
        }
    }
}
