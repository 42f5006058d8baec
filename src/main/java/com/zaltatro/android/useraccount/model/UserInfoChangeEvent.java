package com.zaltatro.android.useraccount.model;

/**
 * Posted when a field of the signed-in user's profile was changed on this device: which field
 * (type, e.g. 0 the nickname, 3 the birthday) and its new value as text, for the pages that show it.
 */
public class UserInfoChangeEvent {
    private final int type;
    private String value;
    /** The new value of the changed field, under the field it belongs to, for the pages that read it so. */
    public String nickName;
    public String pic;
    public String bigPic;
    public String signature;
    public String coverUrl;

    public UserInfoChangeEvent(int type) {
        this.type = type;
    }

    /** The new birthday ("yyyy-MM-dd") as the value. */
    public UserInfoChangeEvent setBirthday(String birthday) {
        this.value = birthday;
        return this;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
