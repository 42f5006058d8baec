/*
 * Describes a list item that knows its page index, page size and loaded state.
 */
package com.zaltatro.android.netmusic.discovery.special;

public interface SpecialListItem {
    int getPageIndex();

    int getPageSize();

    boolean isLoaded();
}
