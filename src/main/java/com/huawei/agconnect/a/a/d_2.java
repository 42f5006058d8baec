package com.huawei.agconnect.a.a;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.SdkLoadIndicator_4;
import sdk.SdkMark;

/**
 * Config read from an agconnect JSON document. A key is a path such as "/client/app_id": each
 * segment names a member of the object before it, and the last one gives the value as text.
 */
@SdkMark(code = 4)
class d_2 implements b_2 {
    private final JSONObject json;

    static {
        SdkLoadIndicator_4.trigger();
    }

    d_2(InputStream input) {
        JSONObject json = null;
        if (input != null) {
            try {
                json = new JSONObject(h.readString(input, "UTF-8"));
            } catch (IOException | JSONException e) {
                Log.e("InputStreamReader", "Exception when reading the 'InputStream'.");
            }
        }
        this.json = json;
    }

    @Override
    public String getString(String key, String defValue) {
        if (json == null || key == null) {
            return defValue;
        }
        String path = key.endsWith("/") ? key.substring(0, key.length() - 1) : key;
        String[] segments = path.split("/");
        JSONObject node = json;
        try {
            for (int i = 1; i < segments.length - 1; i++) {
                node = node.getJSONObject(segments[i]);
            }
            String last = segments.length > 1 ? segments[segments.length - 1] : "";
            return node.has(last) ? node.get(last).toString() : defValue;
        } catch (JSONException e) {
            return defValue;
        }
    }
}
