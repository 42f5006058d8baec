package com.zaltatro.android.ugc.wusing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.android.common.delegate.DelegateFragment;

import org.json.JSONException;
import org.json.JSONObject;

/** Opens the singing app at the JSON's "url" (a link of its scheme); nothing when no app takes it. */
public class WusingLauncher {

    public static void launch(DelegateFragment fragment, Context context, String data) {
        if (context == null || TextUtils.isEmpty(data)) {
            return;
        }
        String url;
        try {
            url = new JSONObject(data).optString("url");
        } catch (JSONException e) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}
