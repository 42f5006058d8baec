/*
 * Answers the two mixed-layer calls by echoing the request back through IJSCallback.callback.
 * Removal requests are echoed whenever a callback is given; insertion requests are echoed only for
 * tagName "ui-video". Unknown names are ignored.
 */
package com.zaltatro.android.app.miniapp.api.mixlayer;

import android.content.Context;

import com.zaltatro.android.app.miniapp.api.BaseApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;

import org.json.JSONObject;

public class MixLayerApi extends BaseApi {
    public static final String KEY_insert_mixlayer = "insertMixLayer";
    public static final String KEY_uninsert_mixlayer = "unInsertMixLayer";

    public MixLayerApi(Context context) {
        super(context);
    }

    @Override
    public String[] apis() {
        return new String[]{KEY_insert_mixlayer, KEY_uninsert_mixlayer};
    }

    @Override
    public void invoke(final String api, final JSONObject jSONObject, final IJSCallback iJSCallback) {
        // 65535 marks "no match"; the hash test picks a candidate name and equals confirms it.
        char index = 65535;
        int hashCode = api.hashCode();
        if (hashCode != -2054745817) {
            if (hashCode == 223229486 && api.equals(KEY_insert_mixlayer)) {
                index = 0;
            }
        } else if (api.equals(KEY_uninsert_mixlayer)) {
            index = 1;
        }
        if (index == 0) {
            handleInsertMixLayer(api, jSONObject, iJSCallback);
        } else if (index != 1 || iJSCallback == null) {
        } else {
            iJSCallback.callback(api, jSONObject);
        }
    }

    /**
     * Any other tag name, a missing tagName (optString gives "") or a null callback produces no
     * reply at all.
     */
    private void handleInsertMixLayer(String api, JSONObject jSONObject, final IJSCallback iJSCallback) {
        String tagName = jSONObject.optString("tagName");
        if (tagName.equals("ui-video") && iJSCallback != null) {
            iJSCallback.callback(api, jSONObject);
        }
    }
}
