package com.zaltatro.fanxing.livehall.logic;

/**
 * How a paged room list asks its page for more rooms: a given page as the list is scrolled to its
 * end, or the first page again when the list is refreshed.
 */
public interface PagingCallback {

    /** Requests the page (1 is the first). */
    void loadPage(int page);

    /** Requests the first page again, as a refresh. */
    void loadFirstPage();
}
