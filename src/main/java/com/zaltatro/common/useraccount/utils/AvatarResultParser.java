package com.zaltatro.common.useraccount.utils;

import android.text.TextUtils;

import com.zaltatro.common.useraccount.entity.OperationResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the answer of an avatar upload that came with a registration, in the account service's
 * form: status 1 for success, else error_code and error (or errmsg) for the refusal.
 */
public class AvatarResultParser {

    /** The upload's outcome; null when the answer is empty or not JSON. */
    public static OperationResult parse(String answer) {
        if (TextUtils.isEmpty(answer)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(answer);
            if (root.optInt("status") == 1) {
                return new OperationResult(true, null);
            }
            String message = root.optString("error", root.optString("errmsg", ""));
            return new OperationResult(false, root.optInt("error_code"), message);
        } catch (JSONException e) {
            return null;
        }
    }
}
