/*
 * Process-wide singleton that holds the most recently parsed resource index, which
 * DynamicResManager pushes in after it loads the index file.
 */
package com.zaltatro.fanxing.dynamicres;

import android.content.Context;

import org.json.JSONObject;

public class DynamicResIndexCache {


    private static DynamicResIndexCache instance;
    private Context appContext;
    private JSONObject indexJson;


    public static synchronized DynamicResIndexCache getInstance(Context context) {
        if (instance == null)
            instance = new DynamicResIndexCache(context);

        return instance;
    }

    private DynamicResIndexCache(Context context) {
        // Only the application context is kept, so the instance never holds an Activity or other
        // short-lived context that was passed in.
        this.appContext = context.getApplicationContext();
    }

    public void setIndexJson(JSONObject indexJson) {
        this.indexJson = indexJson;
    }
}
