package com.zaltatro.android.aiRead.paging.radio;

import com.zaltatro.android.aiRead.paging.OpusPageEvent;
import com.zaltatro.android.aiRead.paging.PagingCallback;
import com.zaltatro.android.aiRead.paging.opus.OpusPageModel;

/**
 * The works of a radio page's author, page by page, as OpusPageModel loads them; the page's
 * callback hears after every page, and the page tells whether there is anything to play.
 */
public class RadioPageModel extends OpusPageModel {
    private PagingCallback callback;
    private boolean hasWorks;

    public void setCallback(PagingCallback callback) {
        this.callback = callback;
    }

    /** Some work has been loaded that can be played. */
    public boolean hasPlayable() {
        return hasWorks;
    }

    public boolean isLoading() {
        return getLoadState().isLoading();
    }

    @Override
    protected void postFirstPageEvent(OpusPageEvent event) {
        super.postFirstPageEvent(event);
        hasWorks = false;
        answered(event);
    }

    @Override
    protected void postNextPageEvent(OpusPageEvent event) {
        super.postNextPageEvent(event);
        answered(event);
    }

    private void answered(OpusPageEvent event) {
        if (event.getModel() != null && event.getModel().isValid()
                && !event.getModel().getData().getData_list().isEmpty()) {
            hasWorks = true;
        }
        if (callback != null) {
            callback.notifyReady();
        }
    }
}
