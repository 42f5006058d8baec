/*
 * Turns an ad's jump type and Base64-encoded JSON payload into an in-app destination.
 * parseJsonPayload decodes the payload and hasAllKeys checks for required fields. resolveJumpParam
 * only extracts the target value (a URL or a detail id) for two jump types. handleAdJump performs
 * the navigation itself, through AudioBookRouter, a deep-link intent or an in-app web page. Both
 * public entry points check the payload for emptiness first and then the jump type; either failure
 * is logged only when debug logging is on, and it ends the call.
 */
package com.zaltatro.android.audiobook.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltatro.android.advertise.util.AdUrlBuilder;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.audiobookroute.AudioBookRouter;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioBookAdUtils {
    /**
     * Decodes the Base64 text, builds a String from the bytes with the platform default charset,
     * and parses it as JSON. Only JSON parse errors are caught here. They yield an empty object,
     * so later key checks fail and optInt or optString fall back to their defaults.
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
     * True only if every key is present; with no keys passed the loop is skipped and the result is
     * true. Presence is checked, not content, so a key that holds an empty string still passes.
     */
    private static boolean hasAllKeys(JSONObject object, String... keys) {
        for (String key : keys) {
            if (!object.has(key)) {
                return false;
            }
        }
        return true;
    }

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
        // Jump types are matched exactly and case-sensitively; any other type leaves result null.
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
                // A missing or non-numeric radioDetailID, or an unparseable payload, yields the
                // string "0" rather than null.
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

        // Unknown jump types reach default and do nothing. Each branch decodes the payload itself,
        // so an unparseable payload still reaches the router calls as an empty object.
        switch (jumpType) {
            case "AppRadioDetail": {
                JSONObject jsonObject = parseJsonPayload(unifiedUrl);
                AudioBookRouter.openRadioDetail(fragment, jsonObject);
            }
            break;
            case "EmbededPage": {
                JSONObject jsonObject = parseJsonPayload(unifiedUrl);
                if (!hasAllKeys(jsonObject, "jumpUrl")) {
                    if (DebugLog.enabled) {
                        DebugLog.log(AudioBookAdUtils.class.getSimpleName(), "jumpUrl 空");
                    }
                    return;
                }
                // A non-empty deepLink is tried first. The early return keeps the web page from
                // also opening once the intent has started.
                if (!TextUtils.isEmpty(jsonObject.optString("deepLink"))) {
                    try {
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
     * Returns one slot per cached ad entry that may still be shown; see
     * {@link AudioBookAdIds#getDisplayableAdIds(Context)}.
     */
    public static int[] getDisplayableAdIds(Context context) {
        return AudioBookAdIds.getDisplayableAdIds(context);
    }
}
