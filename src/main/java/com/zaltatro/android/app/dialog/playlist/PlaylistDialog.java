package com.zaltatro.android.app.dialog.playlist;

import android.app.Dialog;
import android.content.Context;

/** A dialog opened over the add-to-playlist dialog; it closes with it. */
public class PlaylistDialog extends Dialog {

    public PlaylistDialog(Context context) {
        super(context);
    }
}
