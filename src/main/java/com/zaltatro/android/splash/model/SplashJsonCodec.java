/*
 * Converts one splash ad between a SplashAd object and a JSONObject. parseSplashInfo fills missing
 * scalars with org.json defaults (0, "") or fixed fallbacks, and builds each nested block only
 * when its object is present. toJsonObject writes the same keys back, so its output can be parsed
 * again. It also writes five bookkeeping fields that parseSplashInfo ignores and
 * SplashListJsonCodec restores separately. Several keys differ from the fields they fill, so both
 * methods must be edited together.
 */
package com.zaltatro.android.splash.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zaltatro.android.splash.util.SplashUtils;

public class SplashJsonCodec {

    /**
     * Returns null when obj is null or lacks an "id" key; any other object yields a SplashAd even
     * if every other key is absent.
     */
    public static SplashAd parseSplashInfo(JSONObject obj) {
        if (obj != null && obj.has("id")) {
            SplashAd splashInfo = new SplashAd();
            splashInfo.setId(obj.optInt("id"));
            splashInfo.setTitle(obj.optString("title"));
            splashInfo.setStartTime(obj.optString("start_time"));
            splashInfo.setEndTime(obj.optString("end_time"));
            // Absent keys fall back to "boot" for splash_type, "guarantee" for adtype, -1 for
            // ad_from and 1 for tosvip. Other ints become 0 and other strings "".
            splashInfo.setSplashType(obj.optString("splash_type", "boot"));
            splashInfo.setAdType(obj.optString("adtype", "guarantee"));
            splashInfo.setShowTimes(obj.optInt("show_times"));
            splashInfo.setVoice(obj.optString("voice"));
            splashInfo.setDuration(obj.optInt("duration"));
            splashInfo.setAdCate(obj.optInt("ad_cate"));
            splashInfo.setAdCode(obj.optInt("ad_from", -1));
            splashInfo.setTosvip(obj.optInt("tosvip", 1));
            splashInfo.setAdmaster(obj.optString("admaster"));
            splashInfo.setCount(obj.optInt("count"));
            splashInfo.setImage(obj.optString("image"));
            splashInfo.setRedirect(obj.optString("redirect"));
            splashInfo.setUnifiedUrl(obj.optString("unifiedUrl"));
            splashInfo.setWeight(obj.optInt("weight"));
            splashInfo.setBaseImage(obj.optString("baseImage"));

            // 对分享推荐的处理
            splashInfo.setShowMode(obj.optInt("is_fx_recommend"));
            splashInfo.setFallbackImage(obj.optString("fx_recommend_bi"));

            // Each nested block below is created only when its key holds a JSON object, so a
            // missing or non-object value leaves the matching SplashAd field unset.
            if (obj.optJSONObject("taobao") != null) {
                JSONObject taobao = obj.optJSONObject("taobao");
                SplashAd.TaobaoApi taobaoApi = new SplashAd.TaobaoApi();
                taobaoApi.clickTrackingUrls = SplashUtils.toStringList(taobao.optJSONArray("click_tracking_url"));
                taobaoApi.impressionTrackingUrls =
                        SplashUtils.toStringList(taobao.optJSONArray("impression_tracking_url"));
                splashInfo.setTaobaoApi(taobaoApi);
            }
            JSONObject landing = obj.optJSONObject("landing");
            if (landing != null) {
                SplashAd.LandingConfig landingConfig = new SplashAd.LandingConfig();
                landingConfig.imageUrl = landing.optString("image");
                landingConfig.selectedUrl = landing.optString("selected_image");
                landingConfig.extraImageUrl = landing.optString("extra_image");
                landingConfig.extraIconUrl = landing.optString("extra_icon");
                splashInfo.setLandingConfig(landingConfig);
            }
            if (obj.optJSONObject("oneshot") != null) {
                JSONObject oneshot = obj.optJSONObject("oneshot");
                SplashAd.OneShotAd oneShotAd = new SplashAd.OneShotAd();
                oneShotAd.jumpType = oneshot.optString("jumpType");
                oneShotAd.sequence = oneshot.optInt("sequence");
                // Key and field names differ here: "shot" fills position and "exposureLink" fills
                // clickUrl, and toJsonObject maps them back the same way.
                oneShotAd.position = oneshot.optString("shot");
                oneShotAd.shotImage = oneshot.optString("shotImage");
                oneShotAd.unifiedUrl = oneshot.optString("unifiedUrl");
                oneShotAd.clickUrl = oneshot.optString("exposureLink");
                // The widget is read only when isHomeWidgets() is true for this ad and a "widgets"
                // object exists, while toJsonObject writes it whenever hasWidget() is true.
                if (oneShotAd.isHomeWidgets() && oneshot.optJSONObject("widgets") != null) {
                    JSONObject widgets = oneshot.optJSONObject("widgets");
                    SplashAd.OneShotAd.OneShotWidget oneShotWidget = new SplashAd.OneShotAd.OneShotWidget();
                    oneShotWidget.time = widgets.optInt("time");
                    oneShotWidget.entranceGif = widgets.optString("entrance_gif");
                    oneShotWidget.repeatGif = widgets.optString("repeat_gif");
                    oneShotAd.widget = oneShotWidget;
                }
                splashInfo.setOneShot(oneShotAd);
            }
            if (obj.optJSONObject("tracker") != null) {
                JSONObject tracker = obj.optJSONObject("tracker");
                SplashAd.SplashTracker splashTracker = new SplashAd.SplashTracker();
                splashTracker.provider = tracker.optString("provider");
                // "mode" fills vendorId and "third_party_requestid" fills trackingCode;
                // toJsonObject uses the same pairing.
                splashTracker.vendorId = tracker.optString("mode");
                splashTracker.clickUrls = SplashUtils.toStringList(tracker.optJSONArray("click"));
                splashTracker.impressionUrls = SplashUtils.toStringList(tracker.optJSONArray("impression"));
                splashTracker.trackingCode = tracker.optString("third_party_requestid");
                splashInfo.setTracker(splashTracker);
            }
            if (obj.optJSONObject("dongfeng_monitor") != null) {
                JSONObject monitor = obj.optJSONObject("dongfeng_monitor");
                SplashAd.DongfengMonitor dongfengMonitor = new SplashAd.DongfengMonitor();
                dongfengMonitor.exposeUrls = SplashUtils.toStringList(monitor.optJSONArray("expose"));
                dongfengMonitor.clickUrls = SplashUtils.toStringList(monitor.optJSONArray("click"));
                splashInfo.setDongfengMonitor(dongfengMonitor);
            }
            // 对 多标签 的处理
            if (obj.has("fx_recommen_info") && obj.optJSONArray("fx_recommen_info") != null) {
                // Tags are set only when the key holds an array. Entries that are not objects are
                // skipped, so ["x", {"image":"a"}] yields one tag with value "a" and name "".
                JSONArray array = obj.optJSONArray("fx_recommen_info");
                List<SplashAd.SplashTag> tagList = new ArrayList<SplashAd.SplashTag>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject temp = array.optJSONObject(i);
                    if (temp == null) {
                        continue;
                    }
                    SplashAd.SplashTag tag = new SplashAd.SplashTag();
                    tag.value = temp.optString("image");
                    tag.name = temp.optString("fx_recommend_bi");
                    tagList.add(tag);
                }
                splashInfo.setTags(tagList);
            }
            return splashInfo;
        }
        return null;
    }

    /**
     * Writes every scalar field unconditionally. org.json drops a key whose value is null, so a
     * null string field is omitted and reads back as "" through optString.
     */
    public static JSONObject toJsonObject(SplashAd splashInfo) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id", splashInfo.getId());
        obj.put("title", splashInfo.getTitle());
        obj.put("start_time", splashInfo.getStartTime());
        obj.put("end_time", splashInfo.getEndTime());
        obj.put("splash_type", splashInfo.getSplashType());
        obj.put("adtype", splashInfo.getAdType());
        obj.put("show_times", splashInfo.getShowTimes());
        obj.put("voice", splashInfo.getVoice());
        obj.put("duration", splashInfo.getDuration());
        obj.put("ad_cate", splashInfo.getAdCate());
        obj.put("ad_from", splashInfo.getAdCode());
        obj.put("tosvip", splashInfo.getTosvip());
        obj.put("admaster", splashInfo.getAdmaster());
        obj.put("count", splashInfo.getCount());
        obj.put("image", splashInfo.getImage());
        obj.put("redirect", splashInfo.getRedirect());
        obj.put("unifiedUrl", splashInfo.getUnifiedUrl());
        obj.put("weight", splashInfo.getWeight());
        // ts, todayHaveShow, lastShowTime, isDiscard and oneShotWidgetClose are never read by
        // parseSplashInfo; SplashListJsonCodec.fromJsonString restores them. isPreloaded is stored
        // under the oneShotWidgetClose key.
        obj.put("ts", splashInfo.getTimeStamp());
        obj.put("todayHaveShow", splashInfo.getTodayShowCount());
        obj.put("lastShowTime", splashInfo.getLastShowTime());
        obj.put("isDiscard", splashInfo.isDiscard());
        obj.put("baseImage", splashInfo.getBaseImage());
        obj.put("oneShotWidgetClose", splashInfo.isPreloaded());
        // 存储分享推荐信息
        obj.put("is_fx_recommend", splashInfo.getShowMode());
        obj.put("fx_recommend_bi", splashInfo.getFallbackImage());

        // 存储 多标签
        if (splashInfo.getTags() != null && splashInfo.getTags().size() > 0) {
            JSONArray array = new JSONArray();
            for (SplashAd.SplashTag splashTag : splashInfo.getTags()) {
                if (splashTag == null) continue;
                JSONObject temp = new JSONObject();
                temp.put("image", splashTag.value);
                temp.put("fx_recommend_bi", splashTag.name);
                array.put(temp);
            }
            obj.put("fx_recommen_info", array);
        }

        // String lists go through SplashUtils.putStringList under the same keys that
        // parseSplashInfo reads with toStringList.
        if (splashInfo.getTaobaoApi() != null) {
            JSONObject taobao = new JSONObject();
            SplashUtils.putStringList(splashInfo.getTaobaoApi().impressionTrackingUrls, taobao, "impression_tracking_url");
            SplashUtils.putStringList(splashInfo.getTaobaoApi().clickTrackingUrls, taobao, "click_tracking_url");

            obj.put("taobao", taobao);
        }
        if (splashInfo.getOneShot() != null) {
            JSONObject oneshot = new JSONObject();
            SplashAd.OneShotAd oneShotAd = splashInfo.getOneShot();
            oneshot.put("sequence", oneShotAd.sequence);
            oneshot.put("jumpType", oneShotAd.jumpType);
            oneshot.put("shot", oneShotAd.position);
            oneshot.put("shotImage", oneShotAd.shotImage);
            oneshot.put("exposureLink", oneShotAd.clickUrl);
            oneshot.put("unifiedUrl", oneShotAd.unifiedUrl);
            // Widgets written here come back on parsing only if isHomeWidgets() is true for the
            // restored ad.
            if (oneShotAd.hasWidget()) {
                SplashAd.OneShotAd.OneShotWidget oneShotWidget = oneShotAd.widget;
                JSONObject widgets = new JSONObject();
                widgets.put("time", oneShotWidget.time);
                widgets.put("entrance_gif", oneShotWidget.entranceGif);
                widgets.put("repeat_gif", oneShotWidget.repeatGif);
                oneshot.put("widgets", widgets);
            }
            obj.put("oneshot", oneshot);
        }
        if (splashInfo.getLandingConfig() != null) {
            SplashAd.LandingConfig landingConfig = splashInfo.getLandingConfig();
            JSONObject landing = new JSONObject();
            landing.put("image", landingConfig.imageUrl);
            landing.put("selected_image", landingConfig.selectedUrl);
            landing.put("extra_image", landingConfig.extraImageUrl);
            landing.put("extra_icon", landingConfig.extraIconUrl);
            obj.put("landing", landing);
        }
        if (splashInfo.getTracker() != null) {
            JSONObject tracker = new JSONObject();
            tracker.put("provider", splashInfo.getTracker().provider);
            tracker.put("mode", splashInfo.getTracker().vendorId);
            SplashUtils.putStringList(splashInfo.getTracker().impressionUrls, tracker, "impression");
            SplashUtils.putStringList(splashInfo.getTracker().clickUrls, tracker, "click");

            tracker.put("third_party_requestid", splashInfo.getTracker().trackingCode);
            obj.put("tracker", tracker);
        }
        if (splashInfo.getDongfengMonitor() != null) {
            JSONObject monitor = new JSONObject();
            SplashUtils.putStringList(splashInfo.getDongfengMonitor().exposeUrls, monitor, "expose");
            SplashUtils.putStringList(splashInfo.getDongfengMonitor().clickUrls, monitor, "click");
            obj.put("dongfeng_monitor", monitor);
        }
        // Nested blocks are added only when the matching SplashAd field is non-null, mirroring the
        // presence checks in parseSplashInfo.
        return obj;
    }

}
