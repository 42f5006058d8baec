/*
 * Fetches the stop-server entity: loadStopServer switches the request to GET and sends it to the
 * FanxingKeys.KAN_STOP_SERVER key with no parameters, handing the parsed KanStopServerEntity to
 * the caller's DataCallback.
 */
package com.zaltatro.android.app.fanxing.api;

import android.content.Context;

import com.zaltatro.android.app.fanxing.entity.KanStopServerEntity;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.HttpRequest;

public class KanStopServerRequest extends HttpRequest {
    public KanStopServerRequest(Context context) {
        super(context);
    }

    public void loadStopServer(DataCallback<KanStopServerEntity> callback) {
        setGetMethod(true);
        this.request(FanxingKeys.KAN_STOP_SERVER,null,callback);
    }
}
