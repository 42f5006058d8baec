/*
 * Loads the native player library through NativeLibLoader and caches the outcome in a static
 * status, so any call after a success returns at once without touching the loader.
 */
package com.zaltatro.common.player.fxplayer;

import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.libloader.NativeLibName;
import com.zaltatro.common.libloader.NativeLibLoader;

public class FxLibraryLoader {

    private static final int
            LOAD_LIBRARY_STATUS_NONE    = 0,
            LOAD_LIBRARY_STATUS_SUCCESS = 1,
            LOAD_LIBRARY_STATUS_FAIL    = -1;

    private static String TAG = "LiblaryLoader";

    static final private String[] libs = {"fdk-aac", "x264", "rtmp", "mp3lame", "ffmpeg", "fxplayer"};
    static private int loadLibraryStatus = LOAD_LIBRARY_STATUS_NONE;

    static public boolean loadLibrary()
    {
        // Only a recorded success short-circuits; after a failure the next call tries the load
        // again.
        if (loadLibraryStatus == LOAD_LIBRARY_STATUS_SUCCESS)
            return true;

        try {
            NativeLibLoader.load(KGCommonApplication.getContext(), NativeLibName.LIB_FXPLAYER);
            loadLibraryStatus = LOAD_LIBRARY_STATUS_SUCCESS;

        } catch (java.lang.UnsatisfiedLinkError e) {
            Log.e(TAG, "tryLoadLocalLibs: ", e);
            e.printStackTrace();
            // Only UnsatisfiedLinkError is caught; the failure is recorded and reported as false
            // rather than thrown.
            loadLibraryStatus = LOAD_LIBRARY_STATUS_FAIL;
        }

        return loadLibraryStatus == LOAD_LIBRARY_STATUS_SUCCESS;
    }
}
