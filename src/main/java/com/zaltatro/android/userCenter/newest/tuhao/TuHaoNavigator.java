/*
 * Static helpers that send the user from a DelegateFragment to VIP, asset and web pages, build
 * share links and test type codes. Each web target is read from ConfigManager by key and falls
 * back to a fixed page when the key is empty. The uid is added through Uri.Builder, so it is
 * encoded as a query parameter.
 */
package com.zaltatro.android.userCenter.newest.tuhao;

import android.app.Dialog;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.userCenter.newest.tuhao.entity.TuHaoInfoEntity;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.VipJumpUtils;
import com.zaltatro.framework.musicfees.ui.MyAssetMainFragment;

public class TuHaoNavigator {
    /**
     * Only a dialog that exists and is showing is dismissed. Any exception from isShowing or
     * dismiss is logged with DebugLog instead of being thrown.
     */
    public static void dismissSafely(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    public static void openVip(DelegateFragment delegateFragment) {
        VipJumpUtils.create().setNeedLogin(true).setSource(0).start(delegateFragment.getContext());
    }

    /**
     * Opens MyAssetMainFragment for the current user. A defaultPage of 0 or less leaves
     * default_page out of the bundle, so no page is requested.
     */
    public static void openMyAssetMain(DelegateFragment delegateFragment, int defaultPage) {
        Bundle bundle = new Bundle();
        bundle.putString("key_identifier", "/个人中心/音乐");
        bundle.putBoolean("key_use_identifier_source", false);
        bundle.putString("uid", String.valueOf(UserPrefs.getValidUserId()));
        if (defaultPage > 0) {
            bundle.putInt("default_page", defaultPage);
        }
        delegateFragment.startFragment(MyAssetMainFragment.class, bundle);
    }

    public static void openPayWebPage(DelegateFragment delegateFragment) {
        // Below API level 21 a toast is shown and no page opens. openActivityPage uses the same
        // guard, but openUserWebPage has none.
        if (Build.VERSION.SDK_INT < 21) {
            delegateFragment.showToast("系统版本过低，无法使用该功能");
            return;
        }
        String url = ConfigManager.getInstance().getString(AppConstants.PAY_PAGE_KEY);
        if (TextUtils.isEmpty(url)) {
            url = "https://h5.musicapp.example/apps/vo-activity/479ca840-c7f7-11ea-9010-71b7d41d36f5/index_android.html?page=pay";
        }
        KugouWebUtils.openWebPage(delegateFragment.getContext(), url, true);
    }

    public static void openUserWebPage(DelegateFragment delegateFragment, long uid) {
        String url = ConfigManager.getInstance().getString(AppConstants.USER_WEB_PAGE_KEY);
        if (TextUtils.isEmpty(url)) {
            url = "https://h5.musicapp.example/apps/vo-activity/479ca840-c7f7-11ea-9010-71b7d41d36f5/index_android.html";
        }
        // Login is required before the page opens, the title is a single space, and uid is added
        // as a query parameter.
        VipJumpUtils.create().setNeedLogin(true).setTitle(" ").setUrl(appendUid(url, uid)).start(delegateFragment.getContext());
    }

    public static void openActivityPage(DelegateFragment delegateFragment, boolean isActivity, long uid) {
        if (Build.VERSION.SDK_INT < 21) {
            delegateFragment.showToast("系统版本过低，无法使用该功能");
            return;
        }
        // isActivity chooses both the config key and the fallback. true uses ACTIVITY_KEY and the
        // plain page, and false uses INFO_PAGE_KEY and the page=info variant.
        String url = ConfigManager.getInstance().getString(isActivity ? AppConstants.ACTIVITY_KEY : AppConstants.INFO_PAGE_KEY);
        if (TextUtils.isEmpty(url)) {
            url = isActivity ? "https://h5.musicapp.example/apps/vo-activity/479ca840-c7f7-11ea-9010-71b7d41d36f5/index_android.html" : "https://h5.musicapp.example/apps/vo-activity/479ca840-c7f7-11ea-9010-71b7d41d36f5/index_android.html?page=info";
        }
        VipJumpUtils.create().setNeedLogin(true).setTitle(" ").setUrl(appendUid(url, uid)).start(delegateFragment.getContext());
    }

    /**
     * The uid in the share link is tuHaoInfoEntity.getTime(), which fetchGiftInfo fills with the
     * sender id. If building the Uri throws, the fixed share page is returned with the uid joined
     * by hand, even when a configured URL was used.
     */
    public static String buildShareUrl(TuHaoInfoEntity tuHaoInfoEntity) {
        String url = ConfigManager.getInstance().getString(AppConstants.SHARE_PAGE_KEY);
        if (TextUtils.isEmpty(url)) {
            url = "https://h5.musicapp.example/apps/vo-activity/479ca840-c7f7-11ea-9010-71b7d41d36f5/share.html";
        }
        try {
            Uri.Builder buildUpon = Uri.parse(url).buildUpon();
            buildUpon.appendQueryParameter("uid", String.valueOf(tuHaoInfoEntity.getTime()));
            return buildUpon.toString();
        } catch (Exception unused) {
            return "https://h5.musicapp.example/apps/vo-activity/479ca840-c7f7-11ea-9010-71b7d41d36f5/share.html?uid=" + tuHaoInfoEntity.getTime();
        }
    }

    /**
     * Appends uid as an encoded query parameter and keeps any uid already present, so the result
     * can carry two. On any exception the input URL is returned unchanged.
     */
    public static String appendUid(String url, long uid) {
        try {
            Uri.Builder buildUpon = Uri.parse(url).buildUpon();
            buildUpon.appendQueryParameter("uid", String.valueOf(uid));
            return buildUpon.toString();
        } catch (Exception unused) {
            return url;
        }
    }

    public static boolean isTypeThree(int type) {
        return type == 3;
    }

    /**
     * Returns true for every type except 1 and 3. For example, 0 or 2 gives true and 3 gives
     * false.
     */
    public static boolean isNotTypeOneOrThree(int type) {
        return (type == 3 || type == 1) ? false : true;
    }
}
