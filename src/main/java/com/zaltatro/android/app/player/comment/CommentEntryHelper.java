package com.zaltatro.android.app.player.comment;

import com.zaltatro.android.app.common.comment.helper.CommentConfigPrefs;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;

/**
 * The entries in the title bar of a comment page: the message menu (my comments, likes, follows,
 * music zone), offered on the pages of the known comment modules while the comment config is on,
 * and the promotion button that a page may show beside it.
 */
public class CommentEntryHelper {
    private EntryInfo entryInfo;

    /** Whether the page of the comment module code offers the title-bar entries. */
    public static boolean isEntryEnabled(String code) {
        return CommentUtils.isValidModuleCode(code) && CommentConfigPrefs.getInstance().isEnabled();
    }

    /**
     * The promotion the title-bar button opens, or null when none is set. Its content comes from the
     * server's entry config, which this build does not fetch, so no promotion is set.
     */
    public EntryInfo getEntryInfo() {
        return entryInfo;
    }

    /** A promotion behind the title-bar button. */
    public static class EntryInfo {
    }
}
