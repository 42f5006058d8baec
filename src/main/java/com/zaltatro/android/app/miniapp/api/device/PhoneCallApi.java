package com.zaltatro.android.app.miniapp.api.device;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.android.app.miniapp.api.BaseApi;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;

import org.json.JSONObject;

/**
 * makePhoneCall: opens the phone's dialer with the "phoneNumber" a mini app gives; the user places
 * the call there.
 */
public class PhoneCallApi extends BaseApi {

    private static final String KEY_makePhoneCall = "makePhoneCall";

    public PhoneCallApi(Context context) {
        super(context);
    }

    @Override
    public String[] apis() {
        return new String[]{KEY_makePhoneCall};
    }

    @Override
    public void invoke(String apiName, JSONObject params, IJSCallback callback) {
        if (KEY_makePhoneCall.equals(apiName)) {
            String number = params == null ? "" : params.optString("phoneNumber");
            if (TextUtils.isEmpty(number)) {
                callback.onFail(CODE_ERROR_PARAM);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number)));
            if (!(getContext() instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                getContext().startActivity(intent);
                callback.onSuccess(null);
            } catch (ActivityNotFoundException e) {
                callback.onFail();
            }
        }
    }
}
