package com.zaltatro.common.app;

import android.content.Context;

/** A part of the app that is handed the app's context when attached and let go of it on release. */
public interface AppLifecycleListener {

    void attach(Context context);

    void release();
}
