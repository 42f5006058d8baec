package com.zaltatro.android.audiobook.detail.util;

/**
 * Page arithmetic for the long-audio lists that load a fixed number of entries per page.
 */
public final class OpusPager {

    private OpusPager() {
    }

    /**
     * How many pages totalCount entries take at pageSize per page: 45 entries at 20 give 3, and
     * 0 entries (or a page size of 0 or less) give 0.
     */
    public static int pageCount(int totalCount, int pageSize) {
        if (totalCount <= 0 || pageSize <= 0) {
            return 0;
        }
        return (totalCount + pageSize - 1) / pageSize;
    }

    /** The same as {@link #pageCount}. */
    public static int countPages(int totalCount, int pageSize) {
        return pageCount(totalCount, pageSize);
    }

    /** An audio hash as the lists compare it: lower case, "" for none. */
    public static String normalizeHash(String hash) {
        return hash == null ? "" : hash.trim().toLowerCase();
    }

    /** The number of the last page, the same as {@link #pageCount}. */
    public static int computeMaxPage(int totalCount, int pageSize) {
        return pageCount(totalCount, pageSize);
    }
}
