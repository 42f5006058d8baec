package com.zaltatro.android.app.userfeedback;

import android.os.Build;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** The feedback page; the web pages read the parameters a feedback goes out with from it. */
public class FeedBackFragment extends DelegateFragment {

    /** The app's version, the device and the user, as JSON text. */
    public static String getFeedbackParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("appver", UserAccountUtils.getVersionCode(KGCommonApplication.getContext()));
            params.put("os", "android " + Build.VERSION.RELEASE);
            params.put("model", Build.MODEL);
            params.put("userid", UserPrefs.getUserId());
        } catch (JSONException ignored) {
        }
        return params.toString();
    }
}
