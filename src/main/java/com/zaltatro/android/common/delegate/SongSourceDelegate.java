package com.zaltatro.android.common.delegate;

/**
 * The source of the songs that a page plays or lists, which goes with them into statistics: the path
 * of the page.
 */
public class SongSourceDelegate {

    private final DelegateFragment fragment;
    private String sourcePath;

    public SongSourceDelegate(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    /** Takes the page's path once the page has its arguments. */
    public void init() {
        sourcePath = fragment.getSourcePath();
    }

    public String getSourcePath() {
        return sourcePath != null ? sourcePath : fragment.getSourcePath();
    }
}
