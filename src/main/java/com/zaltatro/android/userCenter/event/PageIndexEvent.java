/*
 * Event holding a page number in a package-private field with no getter.
 */
package com.zaltatro.android.userCenter.event;

public class PageIndexEvent {
    int page;

    public PageIndexEvent(int page) {
        this.page = page;
    }
}
