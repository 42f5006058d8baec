/* Stand-in for part of the bundled ad SDK (its click-action framework), which is not in the first commit: a plain replacement that lets the SDK's own click handlers run. */
package com.qq.e.comm.plugin.ssp;

import org.json.JSONObject;

/** One ad of a placement, as the ad server describes it in JSON. */
public class AdItem {
    private final String placementId;
    private final JSONObject json;

    public AdItem(String placementId, JSONObject json) {
        this.placementId = placementId;
        this.json = json == null ? new JSONObject() : json;
    }

    public JSONObject getAdJson() {
        return json;
    }

    public String getPlacementId() {
        return placementId;
    }

    /** The click report data ("cl"). */
    public String getClickInfo() {
        return json.optString("cl");
    }

    /** The app package to download ("apk_url"). */
    public String getDownloadUrl() {
        return json.optString("apk_url");
    }

    public String getAppName() {
        return json.optString("app_name");
    }

    public String getPackageName() {
        return json.optString("pkg_name");
    }
}
