/*
 * A plain View with no drawing or behaviour of its own, plus a static switch shared by every
 * instance.
 */
package com.zaltatro.android.app.player.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SVContributeView extends View {

    /**
     * Static, so setting it affects all instances and outlives any one view.
     */
    public static boolean contributeEnabled = false;

    public SVContributeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVContributeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
