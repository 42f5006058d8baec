package com.zaltatro.android.download;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * Base of the downloaded-content pages (songs, MVs, accompaniments) shown as tabs of the download
 * manager.
 */
public class DownloadManagerBaseFragment extends DelegateFragment {

    /** Switches the page's list into multi-select edit mode; pages with an edit mode override it. */
    public void turnToEditMode() {
    }
}
