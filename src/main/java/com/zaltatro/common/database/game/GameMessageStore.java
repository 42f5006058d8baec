package com.zaltatro.common.database.game;

import android.content.ContentValues;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;

/**
 * The signed-in user's game chat messages as a whole: marking them all read (show_state is the
 * inverted read flag, 1 unread) and clearing the conversations' unread counters. Blocking: call it
 * off the main thread.
 */
public class GameMessageStore {

    /** Every unread message of the user becomes read. */
    public static void markUnreadAsRead() {
        ContentValues values = new ContentValues(1);
        values.put("show_state", 0);
        KGCommonApplication.getContext().getContentResolver().update(GameProvider.URI_MSGLIST, values,
                "my_uid=? AND show_state=1", new String[]{String.valueOf(UserPrefs.getValidUserId())});
    }

    /** The unread counters of all the user's conversations go back to 0. */
    public static void clearShownMessages() {
        ContentValues values = new ContentValues(1);
        values.put("unread", 0);
        KGCommonApplication.getContext().getContentResolver().update(GameProvider.URI_MSGLIST_STATE, values,
                "my_uid=?", new String[]{String.valueOf(UserPrefs.getValidUserId())});
    }
}
