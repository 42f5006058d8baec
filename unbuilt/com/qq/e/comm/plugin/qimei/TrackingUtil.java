/*
 * Fires ad tracking URLs for exposures, impressions, fallbacks and effects, mostly by handing each
 * URL to AdUtil.reportUrl. Exposure reporting either sends the main URL through a high-priority
 * network request, whose response drives stat and error reports, or reports it directly, depending
 * on the "splashOnExposureCallback" config switch. Either way, and also on the dispatcher path,
 * the item's extra exposure URLs are sent afterwards. Helper methods fill URL placeholders for
 * render type, connection, cell info and render-to-exposure delay before URLs are sent.
 */
package com.qq.e.comm.plugin.qimei;

import android.text.TextUtils;
import android.view.View;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.net.NetworkCallBack;
import com.qq.e.comm.net.NetworkClient;
import com.qq.e.comm.net.NetworkClientImpl;
import com.qq.e.comm.net.rr.PlainRequest;
import com.qq.e.comm.net.rr.Request;
import com.qq.e.comm.net.rr.Response;
import com.qq.e.comm.plugin.GdtRuntime;
import com.qq.e.comm.plugin.click.ClickContext;
import com.qq.e.comm.plugin.click.ClickLauncher;
import com.qq.e.comm.plugin.ssp.AdItem;
import com.qq.e.comm.plugin.ssp.OrderSource;
import com.qq.e.comm.plugin.ssp.SspExt;
import com.qq.e.comm.plugin.stat.FeedContract;
import com.qq.e.comm.plugin.stat.StatEvent;
import com.qq.e.comm.plugin.stat.StatParams;
import com.qq.e.comm.plugin.util.AdUtil;
import com.qq.e.comm.plugin.util.ConfigReader;
import com.qq.e.comm.plugin.util.EffectSelector;
import com.qq.e.comm.plugin.tgsplash.report.SplashReporter;
import com.qq.e.comm.util.GDTLogger;
import com.qq.e.comm.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class TrackingUtil {
    static {
        SdkLoadIndicator_55.trigger();
    }

    /**
     * Same as the optional variant with tracking switched on, so every tracker found is fired.
     */
    public static boolean reportUrlsFromJson(JSONObject json) {
        return reportUrlsFromJsonOptionally(json, true);
    }

    /**
     * Returns true whenever the JSON yields at least one tracker, even when shouldTrack is false,
     * so callers can detect an empty order without firing anything. A null or empty list gives
     * false.
     */
    public static boolean reportUrlsFromJsonOptionally(JSONObject json, boolean shouldTrack) {
        List<String> urls = SspExt.getEmptyOrderTrackersFrom(json);
        if (urls != null && urls.size() > 0) {
            if (shouldTrack) {
                for (String url : urls) {
                    AdUtil.reportUrl(url);
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Wrapper that passes false for the TLS flag.
     */
    public static void reportExposure(final String url, int macroScene, final AdItem item) {
        reportExposureWithFlag(url, macroScene, item, false);
    }

    /**
     * A null item stops everything, including the extra exposure URLs.
     */
    public static void reportExposureWithFlag(final String url, int macroScene, final AdItem item, final boolean shouldUseTLS) {
        if (item == null) {
            return;
        }
        String modifiedUrl = url;
        GDTLogger.d("append mu_p key and value, modified url( ccr )  = " + modifiedUrl);
        final long startTime = System.currentTimeMillis();
        // With the switch on, the URL is sent only when it is non-empty and the item is an
        // OrderSource, since the callbacks cast the item to OrderSource. With it off, the URL goes
        // to AdUtil.reportUrl without a type check.
        if (ConfigReader.isEnabled("splashOnExposureCallback")) {
            if (modifiedUrl.length() > 0 && item instanceof OrderSource) {
                PlainRequest request = new PlainRequest(modifiedUrl, Request.Method.GET, null);
                NetworkClientImpl.getInstance().submit(request, NetworkClient.Priority.High, new NetworkCallBack() {
                    @Override
                    public void onResponse(Request req, Response response) {
                        // Only 2xx counts as success: 204 takes this branch, while 304 or 500 take
                        // the failure branch with that status passed on.
                        if (response.getStatusCode() >= 200 && response.getStatusCode() < 300) {
                            SplashReporter.report(1310327, item.getPosId(), (OrderSource) item, shouldUseTLS);
                            ErrorReporter.report(new AdLoadRequest(item.getCl(), item.getProductId(), item.getPosId()),
                                    System.currentTimeMillis() - startTime, 4000, Integer.MIN_VALUE);
                            GDTLogger.i("splash exposure success");
                        } else {
                            SplashReporter.report(1310322, item.getPosId(), (OrderSource) item, shouldUseTLS);
                            ErrorReporter.report(new AdLoadRequest(item.getCl(), item.getProductId(), item.getPosId()),
                                    System.currentTimeMillis() - startTime, 4001, response.getStatusCode());
                            GDTLogger.i("splash exposure failed: " + response.getStatusCode());
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        // A transport exception reports the same failure code as a non-2xx
                        // response, with no status available.
                        SplashReporter.report(1310322, item.getPosId(), (OrderSource) item, shouldUseTLS);
                        ErrorReporter.report(new AdLoadRequest(item.getCl(), item.getProductId(), item.getPosId()),
                                System.currentTimeMillis() - startTime, 4001, Integer.MIN_VALUE);
                        GDTLogger.e("splash exposure exception: " + e.getMessage());
                    }
                });
            }
        } else {
            AdUtil.reportUrl(modifiedUrl);
        }

        // Runs right after submit, so extra exposure URLs go out without waiting for the
        // asynchronous response.
        sendUrlList(item);
    }

    /**
     * The main URL goes through ItemInfo.report, which receives the request, posId and callback.
     * The extra exposure URLs then follow as in the direct path.
     */
    public static void reportExposureToDispatcher(String url, int macroScene, AdItem item, AdLoadRequest request,
                                                  String posId, ItemInfo.Callback callback) {
        if (item == null) {
            return;
        }
        ItemInfo.report(url, macroScene, posId, request, callback);
        sendUrlList(item);
    }

    private static void sendUrlList(AdItem item) {
        ArrayList<String> urls = item.getExtraExposureUrls();
        if (urls != null && urls.size() > 0) {
            for (String ccrUrl : urls) {
                AdUtil.reportUrl(ccrUrl);
            }
        }
    }

    /**
     * Both branches call ClickLauncher.launch with the same arguments, a null callback included.
     */
    public static void reportViewEvent(View view, AdItem item, String posId, ClickContext.ClickCallback clickCallback, int macroScene, int clickTriggerID) {
        if (clickCallback != null) {
            ClickLauncher.launch(item, view, posId, clickCallback, macroScene, clickTriggerID);
        } else {
            ClickLauncher.launch(item, view, posId, null, macroScene, clickTriggerID);
        }
    }

    /**
     * Fires each impression URL in list order. A null item or empty list does nothing.
     */
    public static void reportImpression(AdItem item) {
        if (item == null) {
            return;
        }
        ArrayList<String> urls = item.getImpressionUrls();
        if (urls != null && urls.size() > 0) {
            for (String ccrUrl : urls) {
                AdUtil.reportUrl(ccrUrl);
            }
        }
    }

    /**
     * The item must be non-null. With no fallback URL (null or empty), a 60502 stat event carrying
     * posId, adId and traceId is reported instead of a URL.
     */
    public static void reportFallbackStat(AdItem item) {
        String fc = item.getFallbackUrl();
        if (TextUtils.isEmpty(fc)) {
            StatEvent eventData = new StatEvent();
            StatParams commData = new StatParams();
            eventData.setPosId(item.getPosId()).setAdId(item.getAdId()).setTraceId(item.getTraceId());
            commData.put("posId", item.getPosId());
            FeedContract.report(60502, 0, eventData, commData);
        } else {
            AdUtil.reportUrl(fc);
        }
    }

    /**
     * Each effect URL has every {EFFECT_TYPE} replaced by result, so "a?e={EFFECT_TYPE}" with
     * result "1" becomes "a?e=1".
     */
    public static void reportEffectUrls(AdItem item, String result) {
        if (item != null) {
            ArrayList<String> urls = item.getEffectUrls();
            if (urls != null && urls.size() > 0) {
                for (String url : urls) {
                    AdUtil.reportUrl(url.replace("{EFFECT_TYPE}", result));
                }
            }
        }
    }

    /**
     * tks is a JSON array of URL strings. Parsing fails before any URL is sent, so a malformed
     * array reports nothing. optString does not throw, so a parsed array is sent in full.
     */
    public static void reportEffectUrlsFromJson(String tks, String result) {
        if (TextUtils.isEmpty(tks)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(tks);
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    String urlStr = array.optString(i).replace("{EFFECT_TYPE}", result);
                    AdUtil.reportUrl(urlStr);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A placeholder is replaced only when its value is non-empty, so an empty cell info string
     * leaves __CELL_NATIVE__ in the URL. For example, video render on a connection value of 3
     * turns __RENDER_TYPE__ into "2" and __CONN__ into "3". A null or empty URL is returned
     * unchanged.
     */
    public static String appendRenderParams(String url, boolean useVideoRender) {
        if (StringUtil.isEmpty(url)) {
            return url;
        }
        final int network = GDTADManager.getInstance().getDeviceStatus().getNetworkType().getConnValue();
        String cellNative = EffectSelector.getCellNativeInfo();
        String[] keys = {"__RENDER_TYPE__", "__CONN__", "__CELL_NATIVE__"};
        String[] values = {useVideoRender ? "2" : "1", String.valueOf(network), cellNative};
        for (int i = 0; i < keys.length; i++) {
            if (!StringUtil.isEmpty(values[i])) {
                url = url.replace(keys[i], values[i]);
            }
        }

        // Route requests to a fixed server when the runtime flag is set
        if (GdtRuntime.getInstance().isDebugMode()) {
            // Debug mode appends a fixed real_server parameter after all replacements, preceded by
            // "&".
            url += "&real_server=203.0.113.10:9620";
        }
        return url;
    }

    /**
     * 将 __TIME_DIFF__ 替换为渲染到曝光上报的延迟时间(exposure time - render time)
     */
    public static String appendTimeDiff(String url, long renderTime) {
        // Null or empty URLs skip the clock read and return as given. renderTime must be in the
        // same milliseconds-since-epoch scale as currentTimeMillis. For example, a render 350 ms
        // earlier yields "350".
        if (!StringUtil.isEmpty(url)) {
            long timeDiff = System.currentTimeMillis() - renderTime;
            GDTLogger.d("play exposure diff = " + timeDiff);
            url = url.replace("__TIME_DIFF__", String.valueOf(timeDiff));
        }

        return url;
    }
}
