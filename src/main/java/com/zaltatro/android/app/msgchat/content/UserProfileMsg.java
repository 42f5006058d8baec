/*
 * A user profile message that is only received: buildJson returns null. parseJson checks the text
 * as JSON and reads the base fields, then hands the raw text to parseProfile. parseProfile reads
 * the "user_info" object into a UserProfileInfo, including its inherited SvipExtInfo part, and
 * turns the top-level "colors" array into ColorRange entries.
 */
package com.zaltatro.android.app.msgchat.content;

import android.text.TextUtils;

import com.zaltatro.android.app.msgchat.bean.ColorRange;
import com.zaltatro.android.app.msgchat.bean.UserProfileInfo;
import com.zaltatro.common.useraccount.utils.UserAccountCleaner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileMsg extends BaseContentMsg {
    /**
     * 直接解析的消息
     */
    public UserProfileMsg(String msg) {
        super(msg);
    }

    public UserProfileInfo getProfile() {
        return profile;
    }

    @Override
    public String buildJson() {
        return null;
    }

    @Override
    public void parseJson(String message) {
        try {
            JSONObject jb = new JSONObject(message);
            readBaseJson(jb);
            // 资料(字典)
            profile = parseProfile(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until parseJson succeeds; stays null if the text is not valid JSON.
     */
    UserProfileInfo profile;

    /**
     * Never returns null: empty text gives a blank profile, and a parse error returns whatever was
     * set before it.
     */
    public UserProfileInfo parseProfile(String message) {
        UserProfileInfo info = new UserProfileInfo();
        if (TextUtils.isEmpty(message))
            return info;
        try {
            JSONObject jsonObject = new JSONObject(message);
            JSONObject info_json = jsonObject.optJSONObject("user_info");
            // A missing user_info is replaced by an empty object, so every setter below still runs
            // with defaults of an empty string or 0.
            if (info_json == null)
                info_json = new JSONObject();

            // 封面(string)
            info.setCover(info_json.optString("cover"));
            // 昵称(string)
            info.setNickName(info_json.optString("nick_name"));
            // 性别
            info.setSex(info_json.optInt("sex"));
            // 地区(string)
            info.setCity(info_json.optString("city"));
            // 生日(string)
            info.setBirthday(info_json.optString("birthday"));
            // 职业(string)
            info.setOccupation(info_json.optString("occupation"));
            // 爱好(string)
            info.setHobby(info_json.optString("hobby"));
            // 会员类型
            info.setVipType(info_json.optInt("vip_type"));
            info.setYType(info_json.optInt("y_type"));
            info.setMType(info_json.optInt("m_type"));

            // The same user_info object fills the inherited SvipExtInfo fields.
            UserAccountCleaner.parseSvipExtInfo(info, info_json);
            JSONArray array = jsonObject.optJSONArray("colors");
            // Colours are set only for a non-empty array, so getColors stays null otherwise.
            if (array != null && array.length() > 0) {
                ArrayList<ColorRange> colors = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // Each element must be an object: for any other element optJSONObject returns
                    // null and the next call throws NullPointerException, which the JSONException
                    // handler does not catch.
                    JSONObject jsonObject2 = array.optJSONObject(i);
                    ColorRange range = new ColorRange();
                    range.setColor(jsonObject2.optString("color"));
                    // start is stored as sent and ColorRange.getStart subtracts one, so "start":1
                    // reads back as 0.
                    range.setStart(jsonObject2.optInt("start"));
                    range.setLength(jsonObject2.optInt("length"));
                    colors.add(range);
                }
                info.setColors(colors);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
}
