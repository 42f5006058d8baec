package com.zaltatro.ktv.android.dynamic.delegate;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.dto.sing.main.KtvAdActionData;
import com.zaltatro.ktv.framework.common.sign.WebPageLauncher;

/** Carries out an ad's in-app jump, started from the given activity: the page its action data names. */
public class JumpHelper {
    private final Activity activity;

    public JumpHelper(Activity activity) {
        this.activity = activity;
    }

    /** Opens the web page of the action data (the float ad passes false for flag, which the web jump doesn't read). */
    public void jump(KtvAdActionData actionData, boolean flag) {
        if (actionData == null || TextUtils.isEmpty(actionData.getH5Url())) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("web_url", actionData.getH5Url());
        WebPageLauncher.open(actionData.getH5Url(), bundle);
    }
}
