package com.zaltatro.android.netmusic.discovery;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.app.KGCommonApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The things the user subscribed to (a category, a ranking...), kept on the device: each by its id
 * and its type, with the name and pictures it was subscribed with.
 */
public class SubscriptionManager {

    private static SharedPreferences prefs() {
        return KGCommonApplication.getContext().getSharedPreferences("subscriptions", Context.MODE_PRIVATE);
    }

    private static String key(int id, int type) {
        return type + "_" + id;
    }

    public static boolean isSubscribed(int id, int type) {
        return prefs().contains(key(id, type));
    }

    public static void subscribe(int id, int type, String name, String imageUrl, String bannerUrl) {
        JSONObject item = new JSONObject();
        try {
            item.put("name", name);
            item.put("image", imageUrl);
            item.put("banner", bannerUrl);
        } catch (JSONException ignored) {
        }
        prefs().edit().putString(key(id, type), item.toString()).apply();
    }

    public static void unsubscribe(int id, int type) {
        prefs().edit().remove(key(id, type)).apply();
    }
}
