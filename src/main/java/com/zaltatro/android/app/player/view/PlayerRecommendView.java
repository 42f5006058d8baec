package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The music page's related-recommend panel, placed at the bottom of the player page. */
public class PlayerRecommendView extends FrameLayout {

    public PlayerRecommendView(Context context) {
        super(context);
    }

    public PlayerRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
