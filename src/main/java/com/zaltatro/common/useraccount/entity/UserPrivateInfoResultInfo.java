package com.zaltatro.common.useraccount.entity;

import android.text.TextUtils;

import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * A user's profile as the user-centre server answers it ({"status":1,"data":{...}}): the id and
 * names, sex (0 female, 1 male, other undisclosed), birthday ("yyyy-MM-dd"), the description the
 * user wrote, region and hobbies, and the server's extra data. Valid when the answer succeeded and
 * names a user.
 */
public class UserPrivateInfoResultInfo {
    private int status;
    private int errorCode;
    private String userId;
    private String userName;
    private String nickName;
    private int sex = -1;
    private String birthday;
    private String desc;
    private String province;
    private String city;
    private String hobbies;
    private String extra;
    private String occupation;
    /** 0: a solar-calendar birthday, 1: a lunar one. */
    private int birthdayType;
    /** Whether the user shows the birthday to others. */
    private boolean birthdayPublic = true;
    private boolean valid = true;

    /** The answer's text read; text that is no JSON gives a failed result. */
    public static UserPrivateInfoResultInfo parse(String text) {
        UserPrivateInfoResultInfo info = new UserPrivateInfoResultInfo();
        try {
            JSONObject root = new JSONObject(text);
            info.status = root.optInt("status");
            info.errorCode = root.optInt("error_code");
            JSONObject data = root.optJSONObject("data");
            if (data != null) {
                info.userId = data.optString("userid");
                info.userName = data.optString("username");
                info.nickName = data.optString("nickname");
                info.sex = data.optInt("sex", -1);
                info.birthday = data.optString("birthday");
                info.desc = data.optString("desc");
                info.province = data.optString("province");
                info.city = data.optString("city");
                info.hobbies = data.optString("hobbies");
                info.extra = data.optString("extra");
                info.occupation = data.optString("occupation");
                info.birthdayType = data.optInt("birthday_type");
                info.birthdayPublic = data.optInt("birthday_public", 1) == 1;
            }
        } catch (Exception e) {
            DebugLog.e(e);
            info.status = 0;
        }
        return info;
    }

    public boolean isSuccess() {
        return status == 1;
    }

    public boolean isValid() {
        return valid && isSuccess() && !TextUtils.isEmpty(userId);
    }

    /** false marks a result that is not to be shown (a broken cache entry), whatever it holds. */
    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public int getSex() {
        return sex;
    }

    /** The sex, under the name the profile page reads it by. */
    public int getGender() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    /** The month of the birthday ("08"), or "" without a readable birthday. */
    public String getBirthMonth() {
        Calendar date = getBirthDate();
        return date == null ? "" : String.format(java.util.Locale.US, "%02d", date.get(Calendar.MONTH) + 1);
    }

    /** The birthday as a date; null without a readable one. */
    public Calendar getBirthDate() {
        return UserAccountUtils.parseBirthday(birthday);
    }

    /** The birthday in milliseconds since 1970; 0 without a readable one. */
    public long getBirthdayMillis() {
        Calendar date = getBirthDate();
        return date == null ? 0 : date.getTimeInMillis();
    }

    public String getDesc() {
        return desc;
    }

    /** The description, under the name the profile page shows it by. */
    public String getSignature() {
        return desc;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getHobbies() {
        return hobbies;
    }

    public String getExtra() {
        return extra;
    }

    /** The hobbies, as the profile page names them. */
    public String getInterests() {
        return hobbies;
    }

    public void setInterests(String interests) {
        this.hobbies = interests;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public int getBirthdayType() {
        return birthdayType;
    }

    public boolean isBirthdayPublic() {
        return birthdayPublic;
    }
}
