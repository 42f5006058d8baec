package com.zaltatro.android.app.miniapp.main.process.contact;

import android.text.TextUtils;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.miniapp.MiniAppLauncher;
import com.zaltatro.common.base.AbsFrameworkFragment;

import org.json.JSONObject;

/**
 * Hands a web page's request to open a mini game on to the mini-app process: the game's id and
 * the mode it opens in ({"id":"105","gameOpenMode":"..."}), from the page in front.
 */
public final class ContactDispatcher {
    private ContactDispatcher() {
    }

    public static boolean dispatchGameMode(MediaActivity activity, JSONObject json) {
        if (activity == null || json == null) {
            return false;
        }
        String id = json.optString("id");
        AbsFrameworkFragment fragment = activity.getCurrentFragment();
        if (TextUtils.isEmpty(id) || fragment == null) {
            return false;
        }
        return MiniAppLauncher.openLocalApp(fragment, true, id, json.optString("gameOpenMode"),
                json.optInt("previewType"), "h5");
    }
}
