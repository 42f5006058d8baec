package com.zaltatro.android.app.dialog.confirmdialog.params;

/**
 * What a confirm dialog before removing songs asks about: type 1 removing from a playlist, and the
 * scope of the removal (1 one song, 2 some songs, 3 the whole list).
 */
public class ConfirmDialogParams {
    public int type;
    public int scope;
}
