package com.huawei.agconnect.a.a;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import sdk.SdkLoadIndicator_4;
import sdk.SdkMark;

/**
 * The config that the app ships: the "agconnect-services.json" asset, and for keys it lacks the
 * string resources that f_2 finds by the key's digest.
 */
@SdkMark(code = 4)
class g_2 implements b_2 {
    private final d_2 jsonConfig;
    private final f_2 resourceConfig;

    static {
        SdkLoadIndicator_4.trigger();
    }

    g_2(Context context, String packageName) {
        d_2 json = null;
        InputStream input = null;
        try {
            input = context.getAssets().open("agconnect-services.json");
            json = new d_2(input);
        } catch (IOException e) {
            // no asset: the resources alone answer
        } finally {
            h.closeQuietly(input);
        }
        this.jsonConfig = json;
        this.resourceConfig = new f_2(context, packageName);
    }

    @Override
    public String getString(String key, String defValue) {
        String value = jsonConfig == null ? null : jsonConfig.getString(key, null);
        return value != null ? value : resourceConfig.getString(key, defValue);
    }
}
