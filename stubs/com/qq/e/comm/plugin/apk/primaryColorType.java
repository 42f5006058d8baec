/* Stand-in for part of the bundled ad SDK (its click-action framework), which is not in the first commit: a plain replacement that lets the SDK's own click handlers run. */
package com.qq.e.comm.plugin.apk;

import org.json.JSONObject;

/** An app download task: the app, its link and the ad data fetched for it. */
public class primaryColorType {
    private final String url;
    private final String appName;
    private final String packageName;
    private final JSONObject data;

    public primaryColorType(String url, String appName, String packageName, JSONObject data) {
        this.url = url;
        this.appName = appName;
        this.packageName = packageName;
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public JSONObject getData() {
        return data;
    }
}
