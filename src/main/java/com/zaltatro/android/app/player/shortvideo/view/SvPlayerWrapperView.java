package com.zaltatro.android.app.player.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.svplayer.api.SVPlayerView;

/**
 * The short-video player's view as a page lays it out: the player's texture with its id.
 */
public class SvPlayerWrapperView extends SVPlayerView {

    public SvPlayerWrapperView(Context context) {
        super(context);
    }

    public SvPlayerWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
