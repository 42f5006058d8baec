/*
 * Parses the JSON text held in the inherited indicatorView string into the UnbindResult handed to
 * getResponseData, setting status, error code and the data text. Null or empty text leaves the
 * result untouched.
 */
package com.zaltatro.common.useraccount.api;

import android.text.TextUtils;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.useraccount.entity.UnbindResult;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginStatusParser extends BaseHttpCallback {

    @Override
    public void getResponseData(Object obj) {
        UnbindResult result = (UnbindResult) obj;
        parseResponse(result);
    }

    public void parseResponse(UnbindResult result) {
        if (!TextUtils.isEmpty(indicatorView)) {
            try {
                JSONObject json = new JSONObject(indicatorView);
                result.status = json.optInt("status");
                result.errorCode = json.optInt("error_code");
                result.data = json.optString("data");

                // A status of 0 stops here, so dataValue is read as an integer from "data" only
                // when status is non-zero.
                if (result.status == 0) {
                    return;
                }
                result.dataValue = json.optInt("data");
            } catch (JSONException e) {
                DebugLog.e(e);
            }
        }
    }
}
