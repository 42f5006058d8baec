package com.zaltatro.fanxing.shortvideo;

import android.app.Activity;

/**
 * The short-video entry of the app's pages. Publishing a short video is done by the live
 * plug-in, which is not installed in this build (see com.zaltatro.fanxing.delegate.FanxingModule):
 * nothing is ever publishing, so there is no progress to show.
 */
public class ShortVideoHelper {

    /** Shows the progress of the short video being published, from the given entry. */
    public static void showPublishProgress(Activity activity, int from) {
    }
}
