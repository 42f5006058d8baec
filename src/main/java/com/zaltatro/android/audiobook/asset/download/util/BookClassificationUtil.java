package com.zaltatro.android.audiobook.asset.download.util;

/**
 * Texts of the downloaded-program pages, which group the downloads by program.
 */
public final class BookClassificationUtil {

    private BookClassificationUtil() {
    }

    /**
     * The page title for a program's downloads: the program name without surrounding blanks, or
     * "" when there is no name (the page then keeps the title it has).
     */
    public static String formatTitle(String albumName) {
        return albumName == null ? "" : albumName.trim();
    }
}
