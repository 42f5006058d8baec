package com.zaltatro.android.mymusic.playlist.importotherplaylist.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigManager;

import rx.Subscription;

/** Small helpers of the pages that import a playlist from another app. */
public class ImportPlaylistHelper {

    /** The import entry shows only when the import page's address is configured. */
    public static boolean isEnabled() {
        return !TextUtils.isEmpty(ConfigManager.getInstance().getString(AppConstants.IMPORT_PLAYLIST_URL));
    }

    /** Stops the stream unless it is already stopped; null is allowed. */
    public static void unsubscribe(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /** A server's error message may carry a link (to help or feedback): it becomes tappable. */
    public static void bindErrorMessage(Context context, TextView view, String msg) {
        if (view == null || TextUtils.isEmpty(msg)) {
            return;
        }
        if (Linkify.addLinks(view, Linkify.WEB_URLS)) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
