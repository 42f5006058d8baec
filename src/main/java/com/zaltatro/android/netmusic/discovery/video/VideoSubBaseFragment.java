package com.zaltatro.android.netmusic.discovery.video;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * The base of the pages listing a user's own videos: a page of the app that tells the user about a
 * video's state with a short tip.
 */
public class VideoSubBaseFragment extends DelegateFragment {

    /** Shows a short tip about what the page is doing (a video under review, being published ...). */
    public void showTip(String tip) {
        showToast(tip);
    }
}
