package com.zaltatro.common.useraccount.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The server's answer to which accounts a phone number holds (status 1), or its refusal. */
public class AccountCheckResult {
    public int status;
    public int errorCode;
    public String errorMessage;
    public ArrayList<AccountItem> accounts = new ArrayList<>();
    /** The user is to pick one of the accounts (the server says so, or it names more than one). */
    public boolean needSelect;

    public boolean isSuccess() {
        return status == 1;
    }

    /** Reads {"status":1,"data":{"list":[...]}} or {"status":0,"error_code":..,"error_msg":..}; text that is no JSON is a refusal. */
    public static AccountCheckResult parse(String text) {
        AccountCheckResult result = new AccountCheckResult();
        try {
            JSONObject json = new JSONObject(text);
            result.status = json.optInt("status");
            result.errorCode = json.optInt("error_code");
            result.errorMessage = json.optString("error_msg");
            JSONObject data = json.optJSONObject("data");
            JSONArray list = data == null ? null : data.optJSONArray("list");
            for (int i = 0; list != null && i < list.length(); i++) {
                result.accounts.add(AccountItem.fromJson(list.getJSONObject(i)));
            }
            result.needSelect = data != null && data.optInt("need_select", result.accounts.size() > 1 ? 1 : 0) == 1;
        } catch (Exception e) {
            result.status = 0;
        }
        return result;
    }
}
