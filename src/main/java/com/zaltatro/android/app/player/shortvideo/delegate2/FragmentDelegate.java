package com.zaltatro.android.app.player.shortvideo.delegate2;

import android.support.v4.app.Fragment;

import com.zaltatro.svplayer.api.IPlayerView;

/**
 * A part of a short-video page that plays into the page's player view: it keeps the page and the
 * view it was bound to.
 */
public class FragmentDelegate {

    protected final Fragment mFragment;
    /** The player view the part plays into; null until bound. */
    protected IPlayerView playerView;

    public FragmentDelegate(Fragment mFragment) {
        this.mFragment = mFragment;
    }

    protected void bindPlayerView(IPlayerView playerView) {
        this.playerView = playerView;
    }
}
