/*
 * Shows a toast that is cancelled shortly after it appears, and preloads images through Glide at a
 * fixed 21dp square size.
 */
package com.zaltatro.android.userCenter.newest.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.fanxing.core.util.ToastUtils;

public class ItemLikeHintHelper {
    private static Toast toast = null;
    /**
     * Computed once, when the class loads, from the application context's density.
     */
    public static final int iconSize = DisplayUtil.dp2px(KGApplication.getContext(), 21);

    public static void showToast(Context context, final View view, String hint) {
        // The toast is cancelled 700 ms later through the given view's handler. If ToastUtils
        // returns null, nothing is scheduled.
        final Toast ts = ToastUtils.showWithDuration(context, hint, 17);
        if (ts != null)
            view.postDelayed(new Runnable() {
                                 @Override
                                 public void run() {
                                     ts.cancel();
                                 }
                             }
                    , 700);
    }

    public static void preloadImage(DelegateFragment fragment, String model) {
        // A null or empty model is only logged. Otherwise Glide fetches the image into its cache
        // at iconSize by iconSize, so later loads at that size can reuse it.
        if (TextUtils.isEmpty(model)) {
            DebugLog.e("ItemLikeHintHelper_preload", "direct return because image null");
            return;
        }
        Glide.with(fragment)
                .load(model)
                .preload(iconSize, iconSize);
    }
}
