/* Stand-in for part of the bundled ad SDK, which is not in the first commit: a plain replacement that lets the SDK's own code run. */
package com.qq.e.comm.plugin.ssp;

import org.json.JSONObject;

/** The ad information of an ad's "ssp_ext" object. */
public final class SspAdInfo {
    private final JSONObject json;

    private SspAdInfo(JSONObject json) {
        this.json = json;
    }

    /** Null for a null object. */
    public static SspAdInfo fromJson(JSONObject json) {
        return json == null ? null : new SspAdInfo(json);
    }
}
