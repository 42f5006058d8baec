package com.zaltatro.android.app.flexowebview;

import android.app.Activity;
import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * Answers a page's file chooser that the web fragment can't show: when there is no live screen
 * to open the picker from, the page gets "nothing chosen" at once instead of waiting for ever.
 */
public class FileChooserHelper {
    private static final FileChooserHelper INSTANCE = new FileChooserHelper();

    public static FileChooserHelper getInstance() {
        return INSTANCE;
    }

    private static boolean canChoose(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    /** True when the single-file chooser was answered here. */
    public boolean handleFileChooser(ValueCallback<Uri> callback, String acceptType, Activity activity) {
        if (canChoose(activity)) {
            return false;
        }
        if (callback != null) {
            callback.onReceiveValue(null);
        }
        return true;
    }

    /** True when the chooser of one or more files was answered here. */
    public boolean handleShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, Activity activity,
                                         WebChromeClient.FileChooserParams params) {
        if (canChoose(activity)) {
            return false;
        }
        if (callback != null) {
            callback.onReceiveValue(null);
        }
        return true;
    }
}
