/*
 * Gives the presenter the host screen's context and a signal to finish.
 */
package com.zaltatro.android.splash.commission.preview;

import android.content.Context;

/**
 * desc | 展示的Activity事件回调
 */
public interface PreviewCallback {
    Context getContext();

    void onFinish();
}
