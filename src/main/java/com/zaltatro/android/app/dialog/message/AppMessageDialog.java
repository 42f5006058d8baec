package com.zaltatro.android.app.dialog.message;

import android.content.Context;

import com.zaltatro.common.dialog8.popdialogs.MessageDialog;

/**
 * The app's message dialog: a {@link MessageDialog} that starts with the given text as its
 * message; callers may set title and message again before showing it.
 */
public class AppMessageDialog extends MessageDialog {

    public AppMessageDialog(Context context, CharSequence message) {
        super(context);
        setMessage(message);
    }
}
