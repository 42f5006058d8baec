/*
 * Works out the click URL for an ad from its ext JSON. A non-empty DSP click URL is returned
 * unchanged. When it is empty, the "rl" field is used instead. It is then rewritten through
 * commonWidgetColor with key/value pairs chosen by action type, config switches, trace id, ad
 * content and click area. Helpers also read the customized invoke URL out of ext.
 */
package com.qq.e.comm.plugin.d.jump;

import android.text.TextUtils;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.plugin.app.DiscoveryTagHelper;
import com.qq.e.comm.plugin.app.hasSongInfo;
import com.qq.e.comm.plugin.util.AdActionUtil;
import com.qq.e.comm.plugin.util.AdResponseParser;
import com.qq.e.comm.plugin.util.CardLogger;
import com.qq.e.comm.plugin.util.ConfigReader;
import com.qq.e.comm.plugin.util.commonWidgetColor;
import com.qq.e.comm.util.StringUtil;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class ClickUrlHelper {
    static {
        SdkLoadIndicator_55.trigger();
    }

    /**
     * Wraps a non-empty customized_invoke_url in a new one-key JSON object. A null ext, a missing
     * or empty value, or a failed put all give null.
     */
    public static JSONObject extractInvokeUrlJson(JSONObject ext) {
        if (ext == null) {
            return null;
        }
        String u = ext.optString("customized_invoke_url");
        if (!StringUtil.isEmpty(u)) {
            JSONObject clickUrlJson = new JSONObject();
            try {
                clickUrlJson.put("customized_invoke_url", u);
                return clickUrlJson;
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * A present ext without the key gives "" (the optString default), not null, unlike
     * extractInvokeUrlJson.
     */
    public static String getCustomizedInvokeUrl(JSONObject ext) {
        return ext != null ? ext.optString("customized_invoke_url") : null;
    }

    /**
     * Passes actType 0, clickArea 0 and needRsptype false, so acttype, rsptype and click_area are
     * never added on this path.
     */
    public static String getFinalClickUrl(String dspClickUrl, JSONObject ext, String traceId, int vid) {
        return buildFinalClickUrl(dspClickUrl, ext, 0, traceId, vid, 0, false);
    }

    static String buildFinalClickUrl(String dspClickUrl, JSONObject ext, int actType, String traceId, int vid, int clickArea, boolean needRsptype) {
        boolean appendASParam;
        CardLogger.b("tag_p", "getFinalClickURL : viewIdentifier = %d , url = %s", new Object[]{Integer.valueOf(vid), dspClickUrl});
        // Only the "rl" fallback is decorated. A caller-supplied non-empty URL skips every step
        // below.
        if (StringUtil.isEmpty(dspClickUrl)) {
            if (ext == null) {
                return null;
            }
            dspClickUrl = ext.optString("rl");
            if (StringUtil.isEmpty(dspClickUrl)) {
                return null;
            }
            // Zero means no action type. For example, actType 2 adds acttype=2.
            if (actType != 0) {
                dspClickUrl = commonWidgetColor.a(dspClickUrl, "acttype", String.valueOf(actType));
            }
            // rsptype=1 needs both the config switch and the caller's needRsptype flag.
            if (ConfigReader.a("avoid_multi_click_report") && needRsptype) {
                dspClickUrl = commonWidgetColor.a(dspClickUrl, "rsptype", "1");
            }
            // When the switch is on, the trace parameter is only added for the ad click host
            if (ConfigReader.a("splashAdAppendASParams")) {
                appendASParam = true;
                try {
                    // If the URL cannot be parsed, the exception is only printed, and
                    // appendASParam keeps the true set just above.
                    if (new URL(dspClickUrl).getHost().endsWith("clicks.example")) {
                        appendASParam = true;
                    } else {
                        appendASParam = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                appendASParam = true;
            }
            // An empty trace id is never added, even when the host check passes.
            if (appendASParam && !StringUtil.isEmpty(traceId)) {
                dspClickUrl = commonWidgetColor.a(dspClickUrl, "s", traceId);
            }
            if (AdActionUtil.a(ext) && hasSongInfo.a(AdActionUtil.g(ext).b())) {
                dspClickUrl = commonWidgetColor.a(dspClickUrl, "platform", "mi");
                dspClickUrl = commonWidgetColor.a(dspClickUrl, "target", "minicard");
            }
            if (AdResponseParser.c(ext)) {
                // The target is "jdapp" when DiscoveryTagHelper.a returns true for that package
                // against the app context, otherwise "jdurl".
                dspClickUrl = commonWidgetColor.a(dspClickUrl, "target", DiscoveryTagHelper.a(GDTADManager.getInstance().getAppContext(), "com.jingdong.app.mall") ? "jdapp" : "jdurl");
            }
            // Uses commonWidgetColor.c rather than .a for this key. A click area of 0 is treated
            // as unset.
            if (clickArea != 0) {
                dspClickUrl = commonWidgetColor.c(dspClickUrl, "click_area", String.valueOf(clickArea));
            }

        }
        // The logged length is 0 for a null or empty result, so the log call cannot throw on null.
        CardLogger.b("tag_p", "length = %d ; url = %s", new Object[]{Integer.valueOf(TextUtils.isEmpty(dspClickUrl) ? 0 : dspClickUrl.length()), dspClickUrl});
        return dspClickUrl;
    }
}
