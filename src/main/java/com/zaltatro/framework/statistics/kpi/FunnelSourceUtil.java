package com.zaltatro.framework.statistics.kpi;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The funnel source (business source id) of a page: the pay funnel's statistics name each page
 * path with an id, which the service hands out in the config as a json object of page path to id.
 * A path that the config doesn't name has no id (0).
 */
public class FunnelSourceUtil {
    static final ConfigKey KEY_FUNNEL_SOURCES = new ConfigKey("statistics.funnel_sources");

    public static int getSourceId(String pagePath) {
        if (TextUtils.isEmpty(pagePath)) {
            return 0;
        }
        String sources = ConfigManager.getInstance().getString(KEY_FUNNEL_SOURCES);
        if (TextUtils.isEmpty(sources)) {
            return 0;
        }
        try {
            return new JSONObject(sources).optInt(pagePath, 0);
        } catch (JSONException e) {
            DebugLog.printThrowable(e);
            return 0;
        }
    }
}
