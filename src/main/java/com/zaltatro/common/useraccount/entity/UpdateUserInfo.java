package com.zaltatro.common.useraccount.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The profile fields that an update of the signed-in user changes: only those set are sent. token
 * is the key of a newly uploaded picture; forceRefresh asks the server to push the profile again.
 */
public class UpdateUserInfo {
    private String token;
    private boolean forceRefresh;
    private String nickname;
    private int sex = -1;
    private String birthday;
    private String signature;
    /** The sign of the zodiac (its number as text) that goes with the birthday. */
    private String constellation;
    /** Whether the update replaces the whole profile; false changes only the fields set. */
    private boolean updateAll;

    public void setToken(String token) {
        this.token = token;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /** The sex given as text ("0" female, "1" male); text that is no number leaves it unset. */
    public void setGender(String gender) {
        try {
            setSex(Integer.parseInt(gender));
        } catch (NumberFormatException e) {
            setSex(-1);
        }
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public boolean isUpdateAll() {
        return updateAll;
    }

    public void setUpdateAll(boolean updateAll) {
        this.updateAll = updateAll;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (token != null) {
            json.put("pic", token);
        }
        if (nickname != null) {
            json.put("nickname", nickname);
        }
        if (sex >= 0) {
            json.put("sex", sex);
        }
        if (birthday != null) {
            json.put("birthday", birthday);
        }
        if (signature != null) {
            json.put("descri", signature);
        }
        if (constellation != null) {
            json.put("constellation", constellation);
        }
        if (forceRefresh) {
            json.put("force_refresh", 1);
        }
        return json;
    }
}
