package com.zaltatro.android.musiccircle.fragment;

import android.view.View;

/**
 * A page of a circle or dynamic pager that hands its scrolling content (list or recycler view) to
 * the host's sticky header layout, so the header scrolls away with it.
 */
public interface ContentViewProvider {
    View getContentView();
}
