/*
 * Caches three counters as one JSON string in SettingPreferences and rebuilds a CountInfo from it.
 * saveUserCountJson stores a caller's string as is, and getUserCount reads whichever form was
 * saved last.
 */
package com.zaltatro.common.userinfo.session;

import android.text.TextUtils;

import com.zaltatro.common.userinfo.cache.UserInfoHolder;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCountStore {

    /**
     * Returns null when nothing is cached or the string is not a JSON object; missing keys read as
     * 0 through optInt.
     */
    public static UserInfoHolder.CountInfo getUserCount() {
        String jsonStr = SettingPreferences.getInstance().getCacheUserFollowInfo();
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            UserInfoHolder.CountInfo youdaoUserInfo = new UserInfoHolder.CountInfo();
            // Maps remaining to "follows", total to "fans" and used to "friends"; saveUserCount
            // writes the same mapping back, so a round trip keeps every value.
            youdaoUserInfo.remaining = jsonObject.optInt("follows");
            youdaoUserInfo.total = jsonObject.optInt("fans");
            youdaoUserInfo.used = jsonObject.optInt("friends");
            return youdaoUserInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Stored without checking; a string that is not valid JSON makes getUserCount return null
     * later.
     */
    public static void saveUserCountJson(String countInfo) {
        SettingPreferences.getInstance().setCacheUserFollowInfo(countInfo);
    }


    public static void saveUserCount(UserInfoHolder.CountInfo data) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("follows", data.remaining);
            jsonObject.put("fans", data.total);
            jsonObject.put("friends", data.used);
            SettingPreferences.getInstance().setCacheUserFollowInfo(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
