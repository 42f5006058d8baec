/*
 * Produces a shareable screenshot of the current web view, framed by optional header and footer
 * images. parseConfig decodes header and footer bitmaps from the page's settings. For type 1 on a
 * FrameworkActivity, with both bitmaps available, it installs a ShareEventLogger callback that
 * triggers takeScreenshot. takeScreenshot captures the web view, combines it with the header and
 * footer at imgWidth, and shows the result in a ShareDialog on the UI thread. release clears the
 * callback and recycles both bitmaps.
 */
package com.zaltatro.android.app.flexowebview.screenshot;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zaltatro.android.app.ActivityForegroundTracker;
import com.zaltatro.android.app.FrameworkActivity;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.flexowebview.AbsBaseFlexoWebFragment;
import com.zaltatro.android.app.flexowebview.ShareDialog;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.ShareEventLogger;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.ConfigComponent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.share.common.ShareImageHelper;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenshotShare {
    private DelegateFragment fragment;
    private Bitmap headerBitmap, footerBitmap;
    private ShareDialog shareDialog;
    //图片宽度
    private int imgWidth = 1080;

    /**
     * Only 0 lets the shot callback take a screenshot.
     */
    private int posterType;

    public ScreenshotShare(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    public void parseConfig(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            int type = json.optInt("type", 0);
            posterType = json.optInt("poster_type", 0);
            String strHeader = json.optString("img_header");
            String strFooter = json.optString("img_footer");
            imgWidth = json.optInt("img_width", 1080);
            // Both strings must be non-empty. If either is empty, neither is decoded, and bitmaps
            // from an earlier call remain.
            if (!StringUtils.isEmpty(strHeader) && !StringUtils.isEmpty(strFooter)) {
                headerBitmap = BitmapUtils.decodeBitmap(strHeader);
                footerBitmap = BitmapUtils.decodeBitmap(strFooter);
            }
            if (type == 0 || type == 1) {
                boolean havaShareGroup = (type == 1 && BitmapUtils.isAvailable(headerBitmap)
                        && BitmapUtils.isAvailable(footerBitmap));
                if (fragment.getActivity() instanceof FrameworkActivity) {
                    ShareEventLogger.ShareShotCallback shotCallback
                            = new ShareEventLogger.ShareShotCallback() {
                        @Override
                        public void onShot(final String topic) {
                            // The field posterType is read when the callback fires, not when it is
                            // built. A shot therefore needs the app in the foreground, a non-empty
                            // topic and posterType still 0 at that moment.
                            if (ActivityForegroundTracker.getInstance().isInForeground() && !StringUtils
                                    .isEmpty(topic) && posterType == 0) {
                                takeScreenshot();
                            }
                        }
                    };
                    // For type 0, or type 1 without both bitmaps, null is passed to
                    // setShotCallback in place of the callback.
                    shotCallback = havaShareGroup ? shotCallback : null;
                    ShareEventLogger.getInstance(KGCommonApplication.getContext()).setShotCallback(shotCallback);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //截屏
    public void takeScreenshot() {
        // A dialog already on screen blocks a new shot, so repeated triggers do not stack dialogs.
        if (shareDialog != null && shareDialog.isShowing()) {
            return;
        }
        final long start = System.currentTimeMillis();
        if (DebugLog.isDebug) {
            DebugLog.debug("yijunwu", "截图 " + start);
        }
        // Only AbsBaseFlexoWebFragment instances can be captured; other fragments, or a null web
        // view, do nothing.
        if (fragment instanceof AbsBaseFlexoWebFragment) {
            WebView webView = ((AbsBaseFlexoWebFragment) fragment).getCurrentWebView();
            if (webView == null) {
                return;
            }
            final Bitmap source = ConfigComponent.captureWebView(webView);

            // Capture and combining run on the calling thread. A null or recycled result aborts
            // before any UI work.
            final Bitmap composed = BitmapUtils.combine(imgWidth, headerBitmap, source, footerBitmap);
            if (composed == null || composed.isRecycled()) {
                return;
            }
            fragment.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String base64 = ShareImageHelper.toBase64(composed);
                    // The dialog is created once and reused for later shots, sized 150 by 250 dp
                    // converted to pixels.
                    if (shareDialog == null) {
                        shareDialog = new ShareDialog(fragment.getContext());
                    }
                    shareDialog.setSize(
                            DisplayUtil.dip2px(KGApplication.getAttachApplication(), 150.0F),
                            DisplayUtil.dip2px(KGApplication.getAttachApplication(), 250.0F),
                            ImageView.ScaleType.CENTER_INSIDE);
                    shareDialog.setImage(composed, base64);
                    shareDialog.show();
                    if (DebugLog.isDebug) {
                        DebugLog.debug("yijunwu", "截图 1 " + (System.currentTimeMillis() - start));
                    }
                }
            });

        }
    }

    /**
     * The callback is cleared before the bitmaps are recycled, so no new shot is triggered while
     * they are released. The fields are then nulled, so a second release call recycles nothing.
     */
    public void release() {
        ShareEventLogger.getInstance(KGCommonApplication.getContext()).setShotCallback(null);
        if (headerBitmap != null) {
            headerBitmap.recycle();
            headerBitmap = null;
        }
        if (footerBitmap != null) {
            footerBitmap.recycle();
            footerBitmap = null;
        }
    }

}
