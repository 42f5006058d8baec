/*
 * Moves the logged-in user's profile between UserData objects and stored preferences. getUserData
 * parses a JSON string stored under user_data_json. saveUserData writes each field under its own
 * key in one PreferenceBundle and then syncs the avatar address and server time. buildUserData
 * assembles a partial UserData from the login info and separate preference getters.
 */
package com.zaltatro.common.utils;

import android.text.TextUtils;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.preferences.provider.PreferenceBundle;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.entity.UserDataParser;
import com.zaltatro.common.useraccount.utils.UserAccountCleaner;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.userinfo.session.LoginHelper;

public class UserDataStore {
    public static UserData getUserData() {
        // The empty string is the default when nothing is stored, and it still goes through the
        // parser.
        String json = PreferenceManager2.getInstance().getString("user_data_json", "");
        UserDataParser parser = new UserDataParser();
        parser.parse(json);
        // A new instance is created and filled by the parser, so the object returned is never
        // shared with another caller.
        UserData data = UserData.newInstance();
        parser.fillUserData(data);

        return data;
    }

    public static void saveUserData(UserData data) {
        PreferenceBundle bundle = new PreferenceBundle();

        // These key strings are the names under which values are stored; renaming a key leaves the
        // values already stored under the old name unread.
        bundle.put("userid", data.getUserId());
        bundle.put("loveusername", data.getLoveUsername());
        bundle.put("user_true_name", data.getTrueName());
        bundle.put("love_login_nick_name",
                data.getLoveLoginNickName());
        bundle.put("user_sex", data.getSex());
        bundle.put("user_image_url", data.getAvatarUrl());
        bundle.put("user_score", data.getScore());
        bundle.put("localviptype",
                data.getLocalVipType());
        bundle.put("year_vom_type", data.getYearVomType());
        bundle.put("user_vip_begin_time",
                data.getVipBeginTime());
        bundle.put("user_vip_end_time",
                data.getVipEndTime());
        bundle.put("user_reg_time", data.getRegTime());
        bundle.put("user_province", data.getProvince());
        bundle.put("user_city", data.getCity());
        bundle.put("user_memo", data.getMemo());
        bundle.put("user_signature",
                data.getSignature());
        bundle.put("user_tags", data.getTags());
        bundle.put("user_last_login_time",
                data.getLastLoginTime());
        bundle.put("user_birthday", data.getBirthday());
        bundle.put("user_vip_clearday",
                data.getVipClearDay());
        bundle.put("user_security_email",
                data.getSecurityEmail());
        bundle.put("user_bind_mail", data.getBindMail());
        bundle.put("user_bind_phone", data.getBoundPhone());
        bundle.put("user_question_id", data.getQuestionId());
        bundle.put("user_servertime", data.getServerTime());
        bundle.put("user_tags", data.getTags());

        bundle.put("user_music_type", data.getMusicVipType());
        bundle.put("user_m_is_old", data.getMIsOld());
        bundle.put("user_music_begin_time", data.getMusicBeginTime());
        bundle.put("user_music_end_time", data.getMusicVipEndTime());
        bundle.put("user_roam_type", data.getRoamType());
        bundle.put("user_roam_begin_time", data.getRoamBeginTime());
        bundle.put("user_roam_end_time", data.getRoamEndTime());

        // Extra fields are added to the same bundle before the single save below, so they are
        // written together with the fields above.
        UserAccountCleaner.appendExtraFields(bundle, data);

        PreferenceManager2.getInstance().save(bundle);

        // The avatar address is also set through its own setter, in addition to being stored under
        // user_image_url in the bundle.
        PreferenceManager2.getInstance().setUserImageUrl(data.getAvatarUrl());

        // The server time from this response is passed on for time syncing every time user data is
        // saved.
        DisplayUtils.syncServerTime(data.getServerTime());
    }

    public static UserData buildUserData() {
        // The login info is dereferenced at once, so it must not be null when this runs.
        UserInfo2 loginInfo = UserPrefs.getLoginUserInfo();
        long userId = loginInfo.userId;
        String username = PreferenceManager2.getInstance().getUsername();
        String nickname = PreferenceManager2.getInstance().getNickname();
        String accountname = loginInfo.account;
        int sex = PreferenceManager2.getInstance().getSex();
        String email = PreferenceManager2.getInstance().getEmail();
        String province = PreferenceManager2.getInstance().getProvince();
        String city = PreferenceManager2.getInstance().getCity();
        int vipType = PreferenceManager2.getInstance().getVipType();
        int musicVipType = PreferenceManager2.getInstance().getMusicVipType();
        String serverTime = PreferenceManager2.getInstance().getServerTime();
        String memo = PreferenceManager2.getInstance().getMemo();

        UserData userData = UserData.newInstance();
        userData.setUserId(userId);
        userData.setUserName(username);
        // An empty stored nickname is replaced with fixed display text rather than left blank.
        userData.setNickname(TextUtils.isEmpty(nickname) ? "网络错误" : nickname);
        userData.setAccountName(accountname);
        userData.setSex(Integer.valueOf(sex));
        userData.setVipType(vipType);
        userData.setMusicVipType(musicVipType);
        userData.setProvince(province);
        userData.setCity(city);
        userData.setBindMail(email);
        userData.setServerTime(serverTime);
        userData.setMemo(memo);
        // Only the fields set above are filled; everything else keeps the default from
        // UserData.newInstance.
        return userData;
    }

    public static void saveUserDataWithLoveSign(UserData userData) {
        // The love sign is stored only when it is non-empty, in its own save that runs before the
        // full save.
        if (!TextUtils.isEmpty(userData.getLoveSign())) {
            PreferenceBundle bundle = new PreferenceBundle();
            bundle.put("lovesign", userData.getLoveSign());
            if (TextUtils.isEmpty(userData.getLoveSign())) {
                LoginHelper.getInstance().reportTokenNull();
            }
            PreferenceManager2.getInstance().save(bundle);
        }
        // This runs whether or not a love sign was present.
        saveUserData(userData);
    }
}
