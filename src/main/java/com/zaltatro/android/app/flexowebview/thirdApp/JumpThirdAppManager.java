package com.zaltatro.android.app.flexowebview.thirdApp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zaltatro.common.utils.DebugLog;

/** Opens the app that a web page's link names (its own scheme), when the device has it. */
public class JumpThirdAppManager {
    private Context context;

    public JumpThirdAppManager(Context context) {
        this.context = context;
    }

    /** True if an app took the link. */
    public boolean handleAppJump(String url) {
        if (context == null || url == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            DebugLog.d("JumpThirdAppManager", "no app for " + url);
            return false;
        }
    }

    public void release() {
        context = null;
    }
}
