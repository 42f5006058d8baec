package com.zaltatro.android.app.flexowebview;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.web.WebViewBridge;

/** The web pages' song download: the new download with fees (config "web.new_download", off by default), or the bridge's own. */
public class WebDownloadHelper {
    public static final ConfigKey NEW_DOWNLOAD = new ConfigKey("web.new_download");

    public static boolean isNewDownloadEnabled() {
        return ConfigManager.getInstance().getInt(NEW_DOWNLOAD, 0) == 1;
    }

    /** Hands the page's download JSON to the bridge that shows the page. */
    public static void download(WebViewBridge bridge, String json) {
        if (bridge != null) {
            bridge.downloadWithFees(null, null, null, json, null);
        }
    }
}
