package com.zaltatro.android.common.delegate.cloud;

/**
 * The cloud back-up bar of a page may show (false while the page is in edit mode); page is the
 * page type that MusicCloudBackUpDelegate was enabled with.
 */
public class CloudBackUpBarEvent {
    private final boolean show;
    private final int page;

    public CloudBackUpBarEvent(boolean show, int page) {
        this.show = show;
        this.page = page;
    }

    public boolean isShow() {
        return show;
    }

    public int getPage() {
        return page;
    }
}
