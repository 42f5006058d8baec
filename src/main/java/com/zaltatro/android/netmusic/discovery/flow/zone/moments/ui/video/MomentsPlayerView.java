package com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video;

import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;

/**
 * The video player that a list page lays over its rows: it is attached once to the page's
 * container (and the list it follows), plays a row's video over the row's view, follows the
 * list's scrolling, and pauses, resumes and stops with the page.
 */
public interface MomentsPlayerView {

    /** Puts the player into container; scrollView is the list it follows (may be null). */
    void attach(ViewGroup container, View scrollView);

    /** Plays the video over the given row view. */
    void play(VideoBean video, ViewGroup anchor);

    void pausePlay();

    void resumePlay();

    void stopPlay();

    /** The list scrolled to the given offset; a player scrolled out of view stops showing. */
    void onScrollChanged(int offset);
}
