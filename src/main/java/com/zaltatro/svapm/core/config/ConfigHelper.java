/*
 * Keeps a lazily loaded JSON config and a whitelist of ack paths as static state. The first
 * getLong or updateServiceUrls call runs ensureLoaded, which reads the stored config from
 * SharedPreferences, decodes it with FlowZoneUtils.decode and parses it. If nothing usable is
 * found it falls back to an empty object, then merges in video upload URLs from a second
 * preference file. The whitelist is filled separately, by the first matchesWhiteList call that
 * finds it empty. config is guarded by the ConfigHelper.class monitor, and the whitelist is a
 * CopyOnWriteArrayList.
 */
package com.zaltatro.svapm.core.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.svapm.init.AppEnvironment;
import com.zaltatro.svapm.common.util.FlowZoneUtils;
import com.zaltatro.svapm.common.utils.Logger;
import com.zaltatro.svapm.common.utils.UrlConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigHelper {

    private static int version = 0;

    private static boolean dirty;

    private static JSONObject config;

    private static List<String> whiteList = new CopyOnWriteArrayList<>();

    private static volatile boolean loaded = false;

    /**
     * Runs while ensureLoaded holds the ConfigHelper.class monitor. config must be non-null before
     * updateServiceUrls is reached, because that method calls ensureLoaded again. Java monitors
     * are reentrant, so the nested synchronized blocks do not block.
     */
    private static void loadConfig(Context context) {
        if(context != null){
            SharedPreferences sp = getAppPrefs(context);
            String cip = sp.getString("data", null);
            if(!TextUtils.isEmpty(cip)){
                try {
                    // A decode failure is only logged; config then stays null, and the block below
                    // sets an empty object.
                    parseConfig(new String(FlowZoneUtils.decode(cip)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        synchronized (ConfigHelper.class) {
            if (config == null) {
                config = new JSONObject();
            }
        }

        updateServiceUrls(context);
    }

    /**
     * An empty string leaves config unchanged. Invalid JSON is logged and also leaves it
     * unchanged, since the assignment never runs. On success the whole object is replaced, and the
     * picture host is pushed to UrlConfig, with a default when pic_bss_base_url is absent.
     */
    private static void parseConfig(String str) {
        if(TextUtils.isEmpty(str)){
            return;
        }

        try {
            synchronized (ConfigHelper.class) {
                config = new JSONObject(str);
                //设置pic图片域名
                UrlConfig.setMfxHost(config.optString("pic_bss_base_url", "http://img.example"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Derives three video URLs from one stored base and writes them into config, overriding any
     * stored values. For base B the results are B, B/video/stream and B/video/part. A null context
     * skips the update.
     */
    public static void updateServiceUrls(Context context){
        if (context == null) return;

        ensureLoaded();
        try {
            String vUrl = context.getApplicationContext()
                    .getSharedPreferences("video_url_config", Context.MODE_PRIVATE)
                    .getString("service_video_cloud_base_url", "http://upload.example:80");
            synchronized (ConfigHelper.class) {
                config.put("service_video_cloud_base_url", vUrl);
                config.put("service_video_cloud_upload_url", vUrl + "/video/stream");
                config.put("service_video_cloud_chunk_upload_url", vUrl + "/video/part");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static SharedPreferences getAppPrefs(Context context){
        return context.getApplicationContext().getSharedPreferences("app_url_config", Context.MODE_PRIVATE);
    }

    private static SharedPreferences getAckPrefs(Context context){
        return context.getApplicationContext().getSharedPreferences("ack_white_list_config", Context.MODE_PRIVATE);
    }

    /**
     * Loads only while config is null; once it is set, even to an empty object, this never reloads
     * it.
     */
    private static void ensureLoaded() {
        synchronized (ConfigHelper.class) {
            if (config == null) {
                loadConfig(AppEnvironment.getApplication());
            }
        }
    }

    public static long getLong(String key, long defaultValue) {
        ensureLoaded();

        synchronized (ConfigHelper.class) {
            // optLong returns defaultValue when the key is missing or cannot be read as a number.
            return config.optLong(key, defaultValue);
        }
    }

    /**
     * Replaces the whole whitelist with the trimmed entries of the comma-separated plist field, so
     * "a, b" becomes a and b. Invalid JSON is logged and leaves the list as it was.
     */
    private static void parseWhiteList(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }

        try {
            JSONObject obj = new JSONObject(data);
            String list = obj.optString("plist");

            String[] lists = list.split(",");
            if (lists.length > 0) {
                whiteList.clear();
                List<String> paths = new ArrayList<>(lists.length);
                for (String s : lists) {
                    paths.add(s.trim());
                }

                whiteList.addAll(paths);
                Logger.debugFormat("ConfigHelper", whiteList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when path contains any entry as a substring, not only on an exact match; for example
     * /x/gift/sendStar/y matches /gift/sendStar. An empty or null path returns false.
     */
    public static boolean matchesWhiteList(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        // 读取缓存
        if (whiteList.isEmpty()) {
            SharedPreferences sp = getAckPrefs(AppEnvironment.getApplication());
            String plist = null;
            String data = sp.getString("data", null);

            if (!TextUtils.isEmpty(data)) {
                try {
                    plist = new String(FlowZoneUtils.decode(data));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Used when stored data is absent or fails to decode; it is wrapped under plist so it
            // goes through parseWhiteList just like stored data.
            if (plist == null) {
                try {
                    //默认白名单
                    plist = new JSONObject()
                            .put("plist",
                                    "/gift/sendMoneyGift," +
                                            "/gift/sendStar," +
                                            "/gift/sendBigGift," +
                                            "/gift/sendStorageGift," +
                                            "/gift/sendAlbumGift," +
                                            "/gift/openLuckyBox," +
                                            "/gift/buyMount," +
                                            "/mps/mobileLive/sendGift," +
                                            "/mps/showLive/sendGiftstar," +
                                            "/logic/shake/getMyShakeLottery," +
                                            "/mps/finance/exchangeCoin," +
                                            "/mps/finance/beanSettlement," +
                                            "/kugoulive/gift/gifts," +
                                            "/kugoulive/giftstar/sendGiftStar," +
                                            "/room/buySpeeder," +
                                            "/user/openStarCard," +
                                            "/user/openVip")
                            .toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            parseWhiteList(plist);
        }

        if (!whiteList.isEmpty()) {
            for (String s : whiteList) {
                if (path.contains(s)) {
                    return true;
                }
            }
        }

        return false;
    }
}
