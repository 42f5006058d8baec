/*
 * Event carrying a page number and a page size, fixed by the constructor and read through getters.
 */
package com.zaltatro.android.userCenter.event;

public class PagingEvent {

    private int page = 0;
    private int size = 0;

    public PagingEvent(int page, int size){
        this.page = page;
        this.size = size;
    }

    public int getPage() {
        return page;
    }

    public int getSize() {
        return size;
    }
}
