package com.zaltatro.android.app.flexowebview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.musicfees2.MusicFeesListener;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.web.WebViewBridge;
import com.zaltatro.framework.share.common.ShareUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the web page's script bridge asks of the app beyond the page itself: opening other pages
 * (inside the frame, in a web activity of their own, or in the phone's browser), sharing a page,
 * and setting the title and referrer of the page that an activity shows.
 */
public final class WebViewUtils {
    private static final String TAG = "WebViewUtils";

    /** Whether a web page told the app it is on screen (inOrQuitTheWebView). */
    private static boolean sInWebView;

    private WebViewUtils() {
    }

    /** Shows and hides a page's progress dialog. */
    public interface ProgressCallback {
        boolean isShowing();

        void show();

        void dismiss();
    }

    /** Runs a page's progress dialog on the main thread. */
    public static class ProgressHandler extends Handler {
        static final int MSG_SHOW = 1;
        static final int MSG_DISMISS = 2;

        private final ProgressCallback callback;

        public ProgressHandler(ProgressCallback callback) {
            super(Looper.getMainLooper());
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            if (callback == null) {
                return;
            }
            if (msg.what == MSG_SHOW && !callback.isShowing()) {
                callback.show();
            } else if (msg.what == MSG_DISMISS && callback.isShowing()) {
                callback.dismiss();
            }
        }

        public void showProgress() {
            sendEmptyMessage(MSG_SHOW);
        }

        public void dismissProgress() {
            sendEmptyMessage(MSG_DISMISS);
        }
    }

    /** Shows the page's progress dialog while the activity is still there to show it. */
    public static void startWithProgress(Activity activity, ProgressHandler handler) {
        if (activity == null || activity.isFinishing() || handler == null) {
            return;
        }
        handler.showProgress();
    }

    // ---- the page an activity shows ----

    /** The web page that the activity shows: its own page, or the top of the app's frame. */
    private static AbsBaseFlexoWebFragment pageOf(Context context) {
        if (context instanceof KGFlexoWebActivity) {
            return ((KGFlexoWebActivity) context).getStartFragment();
        }
        AbsFrameworkFragment top = FragmentLauncher.getTopFragment();
        if (top instanceof AbsBaseFlexoWebFragment
                && (context == null || top.getActivity() == context)) {
            return (AbsBaseFlexoWebFragment) top;
        }
        return null;
    }

    /** Sets the title (or, with isSubtitle, the subtitle) of the page that the activity shows. */
    public static void setPageTitle(Activity activity, boolean isSubtitle, String title) {
        AbsBaseFlexoWebFragment page = pageOf(activity);
        if (page == null || page.getTitleDelegate() == null) {
            return;
        }
        if (isSubtitle) {
            page.setSubtitle(title);
        } else {
            page.getTitleDelegate().setTitle(title);
        }
    }

    /** The title that a page sets for itself. */
    public static void setWebTitle(Context context, String title) {
        AbsBaseFlexoWebFragment page = pageOf(context);
        if (page != null && page.getTitleDelegate() != null) {
            page.getTitleDelegate().setTitle(title);
        }
    }

    /** The Referer that the page's next loads send; useSuning sends the store's own instead. */
    public static void setReferrer(Activity activity, boolean useSuning, String referrer) {
        AbsBaseFlexoWebFragment page = pageOf(activity);
        if (page != null) {
            page.useSuningReferer = useSuning;
            page.refererUrl = referrer;
        }
    }

    /** A page tells the app it came on screen (1) or left (0); the answer is the status json. */
    public static String inOrQuitTheWebView(int isIn) {
        JSONObject result = new JSONObject();
        try {
            if (isIn == 0 || isIn == 1) {
                sInWebView = isIn == 1;
                result.put("status", 1);
            } else {
                result.put("status", 0);
            }
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
        return result.toString();
    }

    // ---- opening pages ----

    private static Bundle pageArgs(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(KugouWebUtils.KEY_TITLE, title == null ? "" : title);
        bundle.putString(KugouWebUtils.KEY_URL, url);
        return bundle;
    }

    private static void openInFrame(AbsFrameworkFragment fragment, Bundle args) {
        if (TextUtils.isEmpty(args.getString(KugouWebUtils.KEY_URL))) {
            return;
        }
        if (fragment != null) {
            fragment.startFragment(KGFelxoWebFragment.class, args, true);
        } else {
            KugouWebUtils.openWebFragment(args);
        }
    }

    /** The page's json names the "url" and "title" of the page to open inside the app's frame. */
    public static void openUrlByInner(DelegateFragment fragment, String info) {
        try {
            JSONObject json = new JSONObject(info);
            Bundle args = pageArgs(json.optString("title"), json.optString("url"));
            args.putBoolean("extra_from_search_banner", json.optBoolean("fromsearchbanner", false));
            openInFrame(fragment, args);
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }

    /** The page's json names the "url" that the phone's browser opens. */
    public static void openUrlByOuter(Context context, String info) {
        if (context == null || TextUtils.isEmpty(info)) {
            return;
        }
        try {
            String url = new JSONObject(info).optString("url");
            if (TextUtils.isEmpty(url)) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (JSONException e) {
            DebugLog.logException(e);
        } catch (ActivityNotFoundException e) {
            DebugLog.logException(e);
        }
    }

    /** Shares what the page's json names ("title", "content", "url"). */
    public static void shareWeb(Activity activity, String info) {
        ShareUtils.shareFromWeb(activity, null, activity, null, info, "", null, null, null);
    }

    public static void openUrlWithContext(Context context, String url) {
        KugouWebUtils.openUrl(context, url);
    }

    public static void openUrlWithActivity(Activity activity, String url) {
        KugouWebUtils.startWebActivity(activity, "", url);
    }

    /**
     * Opens a page that pays or plays: the initiator, the referrer and the fee listener belong to
     * the calling page, which follows the purchase itself; the new page opens in the frame.
     */
    public static void openWebWithInitiator(AbsBaseActivity activity, String url, Initiator initiator,
                                            String referrer, MusicFeesListener callback, WebViewBridge from) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        DebugLog.logDebug(TAG, "openWebWithInitiator " + url);
        openInFrame(null, pageArgs("", url));
    }

    public static void openFragmentUrl(DelegateFragment fragment, String title, String url) {
        openInFrame(fragment, pageArgs(title, url));
    }

    /** Loads the url again in the page itself when it is a web page, else opens it over it. */
    public static void reloadFragmentUrl(DelegateFragment fragment, String title, String url) {
        if (fragment instanceof AbsBaseFlexoWebFragment && !TextUtils.isEmpty(url)) {
            ((AbsBaseFlexoWebFragment) fragment).loadUrl(url);
        } else {
            openFragmentUrl(fragment, title, url);
        }
    }

    public static void shareFragmentUrl(DelegateFragment fragment, String title, String info) {
        if (fragment != null) {
            ShareUtils.shareFromWeb(fragment.getActivity(), fragment, fragment.getActivity(), null, info,
                    title == null ? "" : title, null, null, null);
        }
    }

    // ---- a mini app opens a web page (the params are its address) ----

    public static void openWebWithFragment(DelegateFragment fragment, Activity activity, String url) {
        openInFrame(fragment, pageArgs("", url));
    }

    public static void openWebWithUrl(Context context, String title, String url) {
        if (context != null) {
            KugouWebUtils.openUrl(context, url);
        } else {
            openInFrame(null, pageArgs(title, url));
        }
    }

    public static void openWebWithActivity(Activity activity, String title, String url) {
        Context context = activity != null ? activity : KGCommonApplication.getContext();
        KugouWebUtils.startWebActivity(context, title == null ? "" : title, url);
    }
}
