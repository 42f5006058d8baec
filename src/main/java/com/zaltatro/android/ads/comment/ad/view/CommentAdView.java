package com.zaltatro.android.ads.comment.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * The frame an ad of the comment pages is shown in. The page hands the keys it gets to the ad's
 * key handler first (a video ad closes its full-screen play on back).
 */
public class CommentAdView extends FrameLayout {

    /** Takes a key before the page does; true when the ad used it. */
    public interface KeyHandler {
        boolean handleKeyDown(int keyCode, KeyEvent event);
    }

    public CommentAdView(Context context) {
        super(context);
    }

    public CommentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
