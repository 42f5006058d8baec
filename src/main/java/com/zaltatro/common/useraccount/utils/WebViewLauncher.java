package com.zaltatro.common.useraccount.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens a web page of the sign-in screens (retrieve account, forgotten password, security check)
 * under its title. loginWithH5Checker tells the page that a sign-in waits for its check.
 */
public class WebViewLauncher {

    public static void open(Context context, String title, String url, boolean loginWithH5Checker) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra("login_with_h5_checker", loginWithH5Checker);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // no app on the device opens the page
        }
    }
}
