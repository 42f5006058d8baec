/*
 * KuPlayerView variant that passes its three constructors straight to the parent and overrides
 * only getSurfaceType, returning 0.
 */
package com.zaltatro.svplayer.api;

import android.content.Context;
import android.util.AttributeSet;

public class KuPlayerSurfaceView extends KuPlayerView {
    public KuPlayerSurfaceView(Context context) {
        super(context);
    }

    public KuPlayerSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KuPlayerSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getSurfaceType() {
        return 0;
    }
}
