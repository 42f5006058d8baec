package com.zaltatro.android.aiRead.paging;

/** Told by a paged model each time one of its pages has answered, so that the page can check whether it is ready. */
public interface PagingCallback {
    void notifyReady();
}
