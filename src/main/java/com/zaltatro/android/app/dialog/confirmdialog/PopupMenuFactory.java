package com.zaltatro.android.app.dialog.confirmdialog;

/**
 * What the delete entry of a song's menu hands to the delete confirm dialog: the extras that tell
 * how the songs were chosen and where they are deleted from.
 */
public class PopupMenuFactory {

    /** The intent extra that names what is deleted ("单曲", a song). */
    public static final String EXTRA_DELETE_KIND = "delete_kind";

    /** How the songs to delete were chosen, and from which kind of list. */
    public static class DeleteOptions {
        /** The "delete_select_mode" extra. */
        public int selectMode;
        /** The "delete_from_type" extra (1: a playlist). */
        public int fromType;
        /** Handed to PlaylistSongDao.getSongsByIds when the songs to delete are read. */
        public boolean filterCloud;
    }
}
