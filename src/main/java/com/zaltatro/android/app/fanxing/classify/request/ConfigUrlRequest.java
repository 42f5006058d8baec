/*
 * Fetches a configuration response as a String from the URL stored in ConfigManager under
 * FanxingKeys.CONFIG_URL.
 */
package com.zaltatro.android.app.fanxing.classify.request;

import android.content.Context;

import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.HttpRequest;

public class ConfigUrlRequest extends HttpRequest {

    public ConfigUrlRequest(Context context) {
        super(context);
    }

    public void requestConfig(DataCallback<String> callback) {
        // The same key serves as the request key and as the config entry that holds the target
        // URL.
        super.request(FanxingKeys.CONFIG_URL, ConfigManager.getInstance().getString(FanxingKeys.CONFIG_URL) , callback);
    }
}
