package com.zaltatro.android.app.dialog.confirmdialog;

/**
 * The confirmation asked before songs are removed from a list; its callers build only its
 * {@link Params}.
 */
public class DeleteConfirmDialog {

    /** What a removal deletes (deleteType) and from where it was asked (deleteSource). */
    public static class Params {
        public int deleteType;
        public int deleteSource;
    }
}
