/*
 * Static helpers that read flags from web page URLs and act on pages. Two checks search the
 * lower-cased URL for URL-encoded flag text. One reads the isHideTitleBar query parameter on hosts
 * with a fixed domain suffix. The rest open a URL in an outside app or show a one-button tip
 * dialog. No state is kept.
 */
package com.zaltatro.android.app.flexowebview.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.dialog.confirm.TipDialog;
import com.zaltatro.common.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

public class WebUrlUtils {

    /**
     * Matches only the encoded form "=%3d1", as when the flag sits inside another URL's encoded
     * parameter; a plain isHideTitleBar=1 does not match.
     */
    public static boolean isHideTitleBarUrl(String url){
        if (!TextUtils.isEmpty(url)){
            url = url.toLowerCase();
            return url.contains("ishidetitlebar%3d1");
        }
        return false;
    }

    /**
     *
     * @param url
     * @return 默认为true，除非showloadingbar%3d1
     */
    public static boolean shouldShowLoadingBar(String url){
        if (TextUtils.isEmpty(url)){
            return true;
        }
        url = url.toLowerCase();
        // 17 is the length of "showloadingbar%3d", so index + 17 is the first character of the
        // value. For example, "...showloadingbar%3d1" gives '1' and returns false, while a value
        // of 0 or the flag at the very end of the URL returns true.
        int index = url.indexOf("showloadingbar%3d");
        if (index >= 0 && index + 17 < url.length()){
            char search = url.charAt(index + 17);
            if (search == '1'){
                return false;
            }
            return true;
        }
        return true;
    }

    public static boolean isHideTitleBarParam(String url){
        if (TextUtils.isEmpty(url)){
            return false;
        }
        // Only hosts ending in the fixed domain suffix count, and the value must be exactly "1".
        // getQueryParameter decodes, so here the plain, unencoded parameter is matched.
        Uri uri = Uri.parse(url);
        String domain = uri.getHost();
        if (domain != null && !TextUtils.isEmpty(domain)){
            domain = domain.toLowerCase();
            if (domain.endsWith("musicapp.example")){
                String query = uri.getQueryParameter("isHideTitleBar");
                if (query != null && !TextUtils.isEmpty(query)){
                    if (query.equals("1")){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Starts an ACTION_VIEW intent only if some activity can handle it, and a start failure is
     * logged rather than thrown.
     */
    public static void openInBrowser(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri uri2 = Uri.parse(url);
        intent.setData(uri2);
        if (DisplayUtils.isIntentAvailable(KGApplication.getContext(), intent)) {
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                DebugLog.logError(e);
            }
        }
    }

    public static void showTipDialog(Context context, String msg){
        TipDialog dialog = new TipDialog(context);
        // 8 is View.GONE, so only the positive close button is shown under the common tip title.
        dialog.setNegativeVisibility(8);
        dialog.setPositiveVisibility(View.VISIBLE);
        dialog.setPositiveText("关闭");
        dialog.setTitle(R.string.kg_dialog_title_tip);
        dialog.setMessage(msg);
        dialog.show();
    }
}
