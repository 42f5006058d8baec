package com.zaltatro.fanxing.shortvideo.player.mvp.host;

import android.app.Activity;

/**
 * An interface for presenters to get its activity.
 */
public interface ActivityProvider {
    /**
     * PagePresenter calls this to route event code 300 to onBackPressed().
     */
    Activity getActivity();
}
