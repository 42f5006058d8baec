/*
 * Holds an ad view's full and visible size plus an optional description, and turns them into a
 * JSON object through toJson.
 */
package com.qq.e.comm.plugin.config;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class AdViewInfo {
    private int width;
    private int height;
    private int visibleWidth;
    private int visibleHeight;
    private String description = null;

    static {
        SdkLoadIndicator_55.trigger();
    }

    public AdViewInfo() {
    }

    /**
     * putOpt skips a null value, so description is written only once it is set; the four ints are
     * always written and default to 0.
     */
    public Object toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.putOpt("width", this.width);
        jsonObject.putOpt("height", this.height);
        jsonObject.putOpt("visibleWidth", this.visibleWidth);
        jsonObject.putOpt("visibleHeight", this.visibleHeight);
        jsonObject.putOpt("description", this.description);
        return jsonObject;
    }
}
