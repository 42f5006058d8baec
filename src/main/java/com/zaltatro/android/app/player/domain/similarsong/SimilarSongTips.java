package com.zaltatro.android.app.player.domain.similarsong;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.utils.ToastUtils;

/** The short tip of the similar-song mode (e.g. that it was entered or left), shown as a toast. */
public class SimilarSongTips {

    public static void show(Context context, String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        ToastUtils.show(context, message);
    }
}
