package com.zaltatro.common.base;

/**
 * The entry id the play statistics give a page by its page path. No page path is mapped to an
 * entry in this build, so callers fall back to the entry their arguments carry.
 */
public final class PageEntryResolver {

    private PageEntryResolver() {
    }

    /** The entry of the page path; -1 when the path has none. */
    public static int getEntry(String pagePath) {
        return -1;
    }
}
