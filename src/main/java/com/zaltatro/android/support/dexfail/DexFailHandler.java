package com.zaltatro.android.support.dexfail;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zaltatro.common.multidex.DexLoadResult;

/**
 * What the start does when the app's code could not be loaded: the app cannot run, so it tells the
 * user to install it again and logs the cause.
 */
public class DexFailHandler {

    private static DexFailHandler instance;
    private final Context context;

    private DexFailHandler(Context context) {
        this.context = context;
    }

    public static synchronized DexFailHandler getInstance(Context context) {
        if (instance == null) {
            instance = new DexFailHandler(context);
        }
        return instance;
    }

    public void handle(DexLoadResult result) {
        Log.e("DexFailHandler", "app code not loaded", result == null ? null : result.error);
        Toast.makeText(context, "The app is damaged: please install it again.", Toast.LENGTH_LONG).show();
    }
}
