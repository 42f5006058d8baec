package com.zaltatro.android.app.miniapp.main;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentCompat;
import android.text.TextUtils;
import android.view.WindowManager;

import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;
import com.zaltatro.android.app.miniapp.main.page.delegate.AbsPageDelegate;
import com.zaltatro.android.app.miniapp.main.page.outer.OuterAbsPage;
import com.zaltatro.android.app.miniapp.route.AppRouteEntity;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtils;
import com.zaltatro.android.app.miniapp.widget.ToastView;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The pages of the running mini app: the page that hosts it (bound when the app starts) and the
 * page calls of its script (toasts, navigation, the title bar, leaving the app), which it carries
 * out on the host page's delegate on the main thread. A call it has no page for fails.
 */
public class MiniAppPageManager {

    private WeakReference<FragmentCompat> hostRef = new WeakReference<FragmentCompat>(null);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The soft keyboard stands over the app's page (its height above 0). */
    private boolean keyboardShown;

    public void setKeyboardShown(boolean shown) {
        keyboardShown = shown;
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    public void bind(FragmentCompat hostFragment) {
        hostRef = new WeakReference<FragmentCompat>(hostFragment);
    }

    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        hostRef.clear();
    }

    /** The page the app shows now: the host page while it is an outer page. */
    public OuterAbsPage getCurrentPage() {
        FragmentCompat host = hostRef.get();
        return host instanceof OuterAbsPage ? (OuterAbsPage) host : null;
    }

    /** The page the user saw last. */
    public OuterAbsPage getRecentPage() {
        return getCurrentPage();
    }

    /** The folder the running app was unpacked in. */
    public String getAppDir() {
        MiniAppManager manager = MiniAppManager.getInstance();
        return manager.hasValidSession()
                ? MiniAppUtils.getExtractPath(false, manager.getAppSession().getState().getCurrentPid()) : null;
    }

    /** The app's page opens under its name: the name goes to the title bar. */
    public void openPage(String name) {
        AbsPageDelegate delegate = getDelegate();
        if (delegate != null && delegate.titleDelegate != null && name != null) {
            delegate.titleDelegate.setTitle(name);
        }
    }

    /** The user leaves the app's page for another screen. */
    public void onPageLeave() {
        OuterAbsPage page = getRecentPage();
        if (page != null) {
            page.onPageLeave();
        }
    }

    /**
     * Carries out a page call of the app's script; false when there is no page for it or the call
     * is not one of the page's.
     */
    public boolean handlePageEvent(final String event, final JSONObject params, final IJSCallback callback) {
        final FragmentCompat host = hostRef.get();
        if (event == null || host == null || !isPageEvent(event)
                || !(host instanceof OuterAbsPage) && needsPageDelegate(event)) {
            return false;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runPageEvent(host, event, params == null ? new JSONObject() : params);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    runPageEvent(host, event, params == null ? new JSONObject() : params);
                }
            });
        }
        return true;
    }

    private static boolean isPageEvent(String event) {
        switch (event) {
            case "showToast":
            case "hideToast":
            case "navigateTo":
            case "redirectTo":
            case "reLaunch":
            case "navigateBack":
            case "setNavigationBarTitle":
            case "setNavigationBarColor":
            case "setNavigtionBarColor":
            case "showNavigationBarLoading":
            case "hideNavigationBarLoading":
            case "exitMiniApp":
            case "killMiniApp":
            case "finishMiniApp":
            case "reloadMiniApp":
            case "reLaunchToIndex":
            case "gameRematch":
            case "setKeepScreenOn":
            case "orientation":
                return true;
            default:
                return false;
        }
    }

    /** The calls that the page's delegate (its title bar, toast and web content) carries out. */
    private static boolean needsPageDelegate(String event) {
        switch (event) {
            case "exitMiniApp":
            case "killMiniApp":
            case "finishMiniApp":
            case "setKeepScreenOn":
            case "orientation":
                return false;
            default:
                return true;
        }
    }

    private AbsPageDelegate getDelegate() {
        FragmentCompat host = hostRef.get();
        return host instanceof OuterAbsPage ? ((OuterAbsPage) host).getDelegate() : null;
    }

    private void runPageEvent(FragmentCompat host, String event, JSONObject params) {
        AbsPageDelegate delegate = host instanceof OuterAbsPage ? ((OuterAbsPage) host).getDelegate() : null;
        Activity activity = host.getActivity();
        try {
            switch (event) {
                case "showToast": {
                    ToastView toast = delegate == null ? null : delegate.getToastView();
                    if (toast != null) {
                        toast.setTitle(params.optString("title"));
                        toast.setResId(-1);
                        toast.setMillis(params.optLong("duration", 1500));
                        toast.setCanTouch(params.optBoolean("mask", false));
                        toast.show();
                    }
                    break;
                }
                case "hideToast": {
                    ToastView toast = delegate == null ? null : delegate.getToastView();
                    if (toast != null) {
                        toast.hide();
                    }
                    break;
                }
                case "navigateTo":
                case "redirectTo":
                case "reLaunch":
                    if (delegate != null && delegate.getPageControl() != null) {
                        delegate.getPageControl().navigateTo(params.optString("url"));
                    }
                    break;
                case "navigateBack":
                    if (host instanceof OuterAbsPage) {
                        ((OuterAbsPage) host).goBack();
                    }
                    break;
                case "setNavigationBarTitle":
                    if (delegate != null) {
                        delegate.titleDelegate.setTitle(params.optString("title"));
                    }
                    break;
                case "setNavigationBarColor":
                case "setNavigtionBarColor":
                    if (delegate != null) {
                        String front = params.optString("frontColor");
                        String background = params.optString("backgroundColor");
                        if (!TextUtils.isEmpty(front)) {
                            delegate.titleDelegate.setFrontColor(Color.parseColor(front));
                        }
                        if (!TextUtils.isEmpty(background)) {
                            delegate.titleDelegate.setNavBarColor(Color.parseColor(background));
                        }
                    }
                    break;
                case "showNavigationBarLoading":
                    if (delegate != null) {
                        delegate.titleDelegate.showLoading();
                    }
                    break;
                case "hideNavigationBarLoading":
                    if (delegate != null) {
                        delegate.titleDelegate.hideLoading();
                    }
                    break;
                case "exitMiniApp":
                    if (host instanceof OuterAbsPage) {
                        ((OuterAbsPage) host).close();
                    } else if (activity != null) {
                        activity.finish();
                    }
                    break;
                case "killMiniApp":
                case "finishMiniApp":
                    if (activity != null) {
                        activity.finish();
                    }
                    break;
                case "reloadMiniApp":
                case "reLaunchToIndex": {
                    AppRouteEntity route = currentRoute();
                    if (delegate != null && route != null) {
                        delegate.clearPage();
                        delegate.showLoadingView();
                        delegate.reloadPage(route.getAppPath());
                    }
                    break;
                }
                case "gameRematch":
                    if (delegate != null) {
                        delegate.rematchGame();
                    }
                    break;
                case "setKeepScreenOn":
                    if (activity != null) {
                        if (params.optBoolean("keepScreenOn", false)) {
                            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        } else {
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    }
                    break;
                case "orientation":
                    if (activity != null) {
                        activity.setRequestedOrientation("landscape".equals(params.optString("value"))
                                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;
                default:
                    break;
            }
        } catch (IllegalArgumentException e) {
            // a color the app gave that does not parse
            DebugLog.e(e);
        }
    }

    private static AppRouteEntity currentRoute() {
        MiniAppManager manager = MiniAppManager.getInstance();
        return manager.hasValidSession() ? manager.getAppSession().getState().getCurrentRoute() : null;
    }
}
