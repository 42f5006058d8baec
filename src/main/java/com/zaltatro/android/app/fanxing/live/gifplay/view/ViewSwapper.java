package com.zaltatro.android.app.fanxing.live.gifplay.view;

import android.view.View;

/**
 * A list item that lends its placeholder's place to an outside view (the shared animated cover)
 * and takes it back, and tells whether its picture has mostly scrolled out of sight.
 */
public interface ViewSwapper {

    void swapIn(View view);

    void swapOut(View view);

    boolean isMostlyHidden();
}
