package com.zaltatro.fanxing.delegate;

import android.app.Activity;

/** The calls the app makes into the loaded second live plug-in. */
public interface IFanxing2TargetWrapper {

    /** Opens the plug-in's song square page. */
    void openSongSquare(Activity activity);
}
