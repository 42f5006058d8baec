package com.zaltatro.common.useraccount.entity;

import org.json.JSONObject;

/** The state of one account that the user-status query asked about (127: the account is gone). */
public class UserStatus {
    public String userId;
    public int status;

    /** The phone status query's data, as the server sent it; refresh reads the flags from it. */
    public JSONObject data;
    private boolean campusCard;
    private boolean vipOrBundleActive;

    /** Reads the flags of the phone's status from data: a campus card, and a VIP or music package taking effect. */
    public void refresh() {
        campusCard = data != null && data.optInt("is_campus_card") == 1;
        vipOrBundleActive = data != null && (data.optInt("vip_status") == 1 || data.optInt("bundle_status") == 1);
    }

    public boolean isNotCampusCard() {
        return !campusCard;
    }

    public boolean isVipOrBundleActive() {
        return vipOrBundleActive;
    }
}
