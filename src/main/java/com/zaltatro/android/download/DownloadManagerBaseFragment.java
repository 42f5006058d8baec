package com.zaltatro.android.download;

import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * Base of the downloaded-content pages (songs, MVs, accompaniments) shown as tabs of the download
 * manager.
 */
public class DownloadManagerBaseFragment extends DelegateFragment {

    /** Switches the page's list into multi-select edit mode; pages with an edit mode override it. */
    public void turnToEditMode() {
    }

    /** The page starts following the download progress of its tasks; pages that show progress override it. */
    public void bindProgressListener() {
    }

    // ---- the manager's tabs, handed on to the page that is a tab of them

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
    }

    public void onPageScrollStateChanged(int state) {
    }

    /** A tab of the manager was tapped. */
    public void onTabClick(View v, int position) {
    }
}
