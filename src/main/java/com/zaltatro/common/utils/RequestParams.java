/*
 * Fills outgoing request parameter maps, either a Hashtable or a JSONObject, with user identity,
 * default account and app fields, and device details taken from config, preferences and user
 * state. A config switch decides, per request type, whether identity arguments are added at all.
 * The default and device helpers fill only keys that are still absent, so values the caller set
 * first are kept, while the identity helpers overwrite. Device details are built as a JSON object;
 * the Hashtable variant serializes and encodes it to a string, while the JSON variant nests it
 * unchanged.
 */
package com.zaltatro.common.utils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParams {

    // Reads the configured switch for the given type; unknown types and unparsable config default to true
    public static boolean isPassRecommend(int type) {
        String value = ConfigManager.getInstance().getString(AppConstants.KEY_PASS_RECOMMEND);
        if (DebugLog.enabled){
            DebugLog.d("NavigationUtils", "getPassRecommendArgs key = " + value);
        }
        boolean needArgs = true;
        try {
            JSONObject object = new JSONObject(value);
            switch (type){
                case 0:
                    // A key missing from the config reads as 0 and so yields false, unlike
                    // unparsable config. For example, {"yueku":1,"live":0} gives true for type 0,
                    // false for type 2 and false for type 1.
                    needArgs = object.optInt("yueku", 0) != 0;
                    break;
                case 1:
                    needArgs = object.optInt("show", 0) != 0;
                    break;
                case 2:
                    needArgs = object.optInt("live", 0) != 0;
                    break;
                case 3:
                    needArgs = object.optInt("other", 0) != 0;
                    break;
                case 4:
                    needArgs = object.optInt("newsong", 0) != 0;
                    break;
                default:
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return needArgs;
    }

    /**
     * Identity is added under "kguid" rather than "userid", and only when the switch for this type
     * is on; existing entries are overwritten.
     */
    public static void putPassRecommendArgs(int type, Hashtable<String, Object> table) {
        if (isPassRecommend(type)) {
            String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
            table.put("mid", mid);
            table.put("uuid", PreferenceManager2.getInstance().getUuid());
            table.put("kguid", UserPrefs.getValidUserId());
        }
    }

    /**
     * Overwrites unconditionally; Hashtable rejects null values, so a getter returning null makes
     * put throw NullPointerException.
     */
    public static void putUserIdentity(Hashtable<String, Object> table) {
        table.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
        table.put("uuid", PreferenceManager2.getInstance().getUuid());
        table.put("userid", UserPrefs.getValidUserId());
    }

    /**
     * Same keys as the Hashtable variant, but written into JSON for requests with a JSON body.
     */
    public static void putUserIdentity(JSONObject jsonObject) throws JSONException {
        jsonObject.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
        jsonObject.put("uuid", PreferenceManager2.getInstance().getUuid());
        jsonObject.put("userid", UserPrefs.getValidUserId());
    }

    //添加默认参数
    public static void putDefaultParams(Hashtable<String, Object> table) {
        // A Hashtable cannot hold nulls, so a null from get means the key is absent and only
        // missing defaults are filled.
        if (table.get("vip_type") == null) {
            table.put("vip_type", UserPrefs.getVipType());
        }
        if (table.get("m_type") == null) {
            table.put("m_type", UserPrefs.getMusicVipType());
        }
        if (table.get("userid") == null) {
            table.put("userid", UserPrefs.getValidUserId());
        }
        if (table.get("appid") == null) {
            table.put("appid", ConfigManager.getInstance().getString(ConfigKeys.APP_ID));
        }
        if (table.get("version") == null) {
            table.put("version", DisplayUtils.getVersionName(KGCommonApplication.getContext()));
        }
    }

    public static void putDefaultParams(JSONObject jsonObject) throws JSONException {
        // has() checks only whether the key is present, so any value the caller already put, even
        // an empty one, is kept.
        if (!jsonObject.has("vip_type")) {
            jsonObject.put("vip_type", UserPrefs.getVipType());
        }
        if (!jsonObject.has("m_type")) {
            jsonObject.put("m_type", UserPrefs.getMusicVipType());
        }
        if (!jsonObject.has("userid")) {
            jsonObject.put("userid", UserPrefs.getValidUserId());
        }
        if (!jsonObject.has("appid")) {
            jsonObject.put("appid", ConfigManager.getInstance().getString(ConfigKeys.APP_ID));
        }
        if (!jsonObject.has("version")) {
            jsonObject.put("version", DisplayUtils.getVersionName(KGCommonApplication.getContext()));
        }
    }

    public static void putDeviceInfo(Hashtable<String, Object> table) {
        // A device entry supplied by the caller is left as is and not rebuilt.
        if (table.get("device") != null) {
            return;
        }
        try {
            // Here the whole device object is serialized and then encoded as one string, whereas
            // the JSON variant nests the object itself.
            table.put("device", EncodeUtils.encode(buildDeviceInfo().toString()));
        } catch (JSONException e) {
            // On failure the table simply gets no device entry.
            e.printStackTrace();
        }
    }

    public static void putDeviceInfo(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("device")) {
            return; //不进行覆盖设备数据
        }
        // The elapsed build time is logged in milliseconds.
        long stime = System.currentTimeMillis();
        jsonObject.put("device", buildDeviceInfo());
        DebugLog.d("lusonSystemProperty test", String.valueOf(System.currentTimeMillis() - stime));
    }

    private static JSONObject buildDeviceInfo() throws JSONException {
        JSONObject device = new JSONObject();
        // Each text field is encoded on its own, while width and height stay plain numbers.
        device.put("phonebrand", EncodeUtils.encode(DisplayUtils.getPhoneBrand()));
        device.put("sysmodel", EncodeUtils.encode(DisplayUtils.getSysModel()));
        device.put("osversion", EncodeUtils.encode(DisplayUtils.getOsVersion()));
        device.put("width", DisplayUtils.getScreenWidth(KGCommonApplication.getContext()));
        device.put("height", DisplayUtils.getScreenHeight(KGCommonApplication.getContext()));
        return device;
    }
}
