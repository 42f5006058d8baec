package com.zaltatro.android.audiobook.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltatro.android.advertise.util.AdUrlBuilder;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.audiobookroute.AudioBookRouter;
import com.zaltatro.android.audiobook.api.BookRecCache;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.utils.DebugLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioBookAdUtils {
    /**
     * Decodes a Base64 payload and parses it as a JSON object. Text that is not valid JSON gives
     * an empty object, so callers see missing keys instead of an exception. Malformed Base64 still
     * throws IllegalArgumentException from Base64.decode.
     */
    private static JSONObject parseJsonPayload(String unifiedUrl) {
        JSONObject jsonObject;
        String result = new String(Base64.decode(unifiedUrl.getBytes(), Base64.DEFAULT));
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            jsonObject = new JSONObject();
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * True only if every key is present. With no keys given it returns true.
     */
    private static boolean hasAllKeys(JSONObject object, String... keys) {
        for (String key : keys) {
            if (!object.has(key)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the jump target for a jump type: the jumpUrl for EmbededPage, the radio id as text
     * for AppRadioDetail, and null for empty input or any other type.
     */
    public static String resolveJumpParam(int adType, String jumpType, String unifiedUrl) {
        if (TextUtils.isEmpty(unifiedUrl)) {
            if (DebugLog.enabled) {
                DebugLog.log(AudioBookAdUtils.class.getSimpleName(), "unifiedUrl 空");
            }
            return null;
        }
        if (TextUtils.isEmpty(jumpType)) {
            if (DebugLog.enabled) {
                DebugLog.log(AudioBookAdUtils.class.getSimpleName(), "jumpType 空");
            }
            return null;
        }
        String result = null;
        switch (jumpType) {
            case "EmbededPage": {
                JSONObject jsonObject = parseJsonPayload(unifiedUrl);
                if (!hasAllKeys(jsonObject, "jumpUrl")) {
                    if (DebugLog.enabled) {
                        DebugLog.log(AudioBookAdUtils.class.getSimpleName(), "jumpUrl 空");
                    }
                    return null;
                }
                result = jsonObject.optString("jumpUrl");
            }
            break;
            case "AppRadioDetail": {
                JSONObject jsonObject = parseJsonPayload(unifiedUrl);
                // A missing or non-numeric radioDetailID gives "0", not null.
                result = String.valueOf(jsonObject.optInt("radioDetailID", 0));
            }
            break;
            default:
                break;
        }
        return result;
    }

    public static void handleAdJump(AbsFrameworkFragment fragment, int adType, String jumpType, String unifiedUrl) {
        if (TextUtils.isEmpty(unifiedUrl)) {
            if (DebugLog.enabled) {
                DebugLog.log(AudioBookAdUtils.class.getSimpleName(), "unifiedUrl 空");
            }
            return;
        }
        if (TextUtils.isEmpty(jumpType)) {
            if (DebugLog.enabled) {
                DebugLog.log(AudioBookAdUtils.class.getSimpleName(), "jumpType 空");
            }
            return;
        }

        // Unknown jump types do nothing.
        switch (jumpType) {
            case "AppRadioDetail": {
                JSONObject jsonObject = parseJsonPayload(unifiedUrl);
                AudioBookRouter.openRadioDetail(fragment, jsonObject);
            }
            break;
            case "EmbededPage": {
                JSONObject jsonObject = parseJsonPayload(unifiedUrl);
                // jumpUrl is required even when a deepLink is present, because it is the fallback
                // target.
                if (!hasAllKeys(jsonObject, "jumpUrl")) {
                    if (DebugLog.enabled) {
                        DebugLog.log(AudioBookAdUtils.class.getSimpleName(), "jumpUrl 空");
                    }
                    return;
                }
                if (!TextUtils.isEmpty(jsonObject.optString("deepLink"))) {
                    try {
                        // The deep link is tried first. If starting it throws, for example because
                        // no activity handles it, the ad's web page opens instead.
                        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jsonObject.optString("deepLink"))));
                    } catch (Exception e) {
                        DebugLog.logException(e);
                        KGFelxoWebFragment.startWebPage(fragment, jsonObject.optString("title"),
                                AdUrlBuilder.buildUrl(jsonObject.optString("jumpUrl"), adType,
                                        "other"));
                    }
                    return;
                }
                KGFelxoWebFragment.startWebPage(fragment, jsonObject.optString("title"),
                        AdUrlBuilder.buildUrl(jsonObject.optString("jumpUrl"), adType,
                                "other"));
            }
            break;
            case "AppRadioCategory": {
                JSONObject jsonObject = parseJsonPayload(unifiedUrl);
                AudioBookRouter.openRadioCategory(fragment, jsonObject);
            }
            break;
            case "AIRadioDetail": {
                JSONObject jsonObject = parseJsonPayload(unifiedUrl);
                AudioBookRouter.openAiRadio(fragment, jsonObject, null);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Returns one slot per cached ad entry. A slot holds the ad id only if the ad was last shown
     * within the past 24 hours and its end time is still ahead; other slots stay 0. A JSON or date
     * parse error stops the loop and returns the slots filled so far.
     */
    public static int[] getDisplayableAdIds(Context context) {
        BookRecCache recCache = new BookRecCache();
        String advertData = recCache.getBookAd();
        int adId[] = new int[0];

        if (TextUtils.isEmpty(advertData)) {
            return adId;
        }
        try {
            JSONArray jsonArray = new JSONArray(advertData);
            adId = new int[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.optJSONObject(i);
                long lastShowTime = jo.getLong("last_show_time");
                // With no end_time this stays -1, so currentTime < endTime fails and the ad is
                // never listed.
                long endTime = -1;
                long currentTime = System.currentTimeMillis();

                if (!TextUtils.isEmpty(jo.getString("end_time"))) {
                    // end_time is parsed in the device's default time zone, since SimpleDateFormat
                    // is not given one.
                    SimpleDateFormat baseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                    Date date = baseFormat.parse(jo.getString("end_time"));
                    endTime = date.getTime();
                }

                // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. It fits in an int and is widened
                // in the comparison.
                if (currentTime - lastShowTime < 24 * 60 * 60 * 1000 && currentTime < endTime) {
                    adId[i] = jo.getInt("ad_id");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return adId;
    }
}
