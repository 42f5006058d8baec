package com.zaltatro.android.app.flexowebview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.web.WebViewBridge;

/**
 * Opens web pages: inside the app's frame as a KGFelxoWebFragment (openWebFragment and the like),
 * or in a KGFlexoWebActivity of their own (startWebActivity and the like). Both read the page's
 * address from "web_url" and its title from "web_title".
 */
public final class KugouWebUtils {
    static final String KEY_URL = "web_url";
    static final String KEY_TITLE = "web_title";
    static final String KEY_HAS_PLAYING_BAR = "felxo_fragment_has_playing_bar";
    static final String KEY_HAS_BOTTOM_TAB_BAR = "felxo_fragment_has_bottom_tab_bar";
    static final String KEY_HAS_TITLE_MENU = "felxo_fragment_has_title_menu";
    static final String KEY_HAS_MENU = "felxo_fragment_has_menu";

    private KugouWebUtils() {
    }

    private static Bundle pageArgs(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title == null ? "" : title);
        bundle.putString(KEY_URL, url);
        return bundle;
    }

    // ---- inside the frame ----

    public static void openWebFragment(Bundle bundle) {
        if (bundle != null && !TextUtils.isEmpty(bundle.getString(KEY_URL))) {
            FragmentLauncher.startFragment(KGFelxoWebFragment.class, bundle, true);
        }
    }

    public static void openWebFragment(String title, String url) {
        openWebFragment(title, url, true);
    }

    /** hasPlayingBar: whether the page keeps the playing bar at its foot. */
    public static void openWebFragment(String title, String url, boolean hasPlayingBar) {
        Bundle bundle = pageArgs(title, url);
        bundle.putBoolean(KEY_HAS_PLAYING_BAR, hasPlayingBar);
        openWebFragment(bundle);
    }

    /** source: the statistics path that the page is opened from; the page keeps its own. */
    public static void openWebFragment(String title, String url, String source) {
        openWebFragment(pageArgs(title, url));
    }

    public static void openWebPage(String title, String url, boolean showPlayBar, boolean showTabBar) {
        Bundle bundle = pageArgs(title, url);
        bundle.putBoolean(KEY_HAS_PLAYING_BAR, showPlayBar);
        bundle.putBoolean(KEY_HAS_BOTTOM_TAB_BAR, showTabBar);
        openWebFragment(bundle);
    }

    public static void startWebFragment(String title, String url, boolean showPlayBar, boolean showTabBar) {
        openWebPage(title, url, showPlayBar, showTabBar);
    }

    /** Opens the page over the fragment's own stack. */
    public static void openWithTitle(com.zaltatro.common.base.AbsFrameworkFragment fragment, String title, String url) {
        if (fragment == null) {
            openWebFragment(title, url);
        } else if (!TextUtils.isEmpty(url)) {
            fragment.startFragment(KGFelxoWebFragment.class, pageArgs(title, url), true);
        }
    }

    /** Opens the address that a container (a tab, a panel) fired. */
    public static void onFireWebAction(int containerId, String url) {
        Bundle bundle = pageArgs("", url);
        bundle.putInt("key.from.container", containerId);
        openWebFragment(bundle);
    }

    // ---- in an activity of their own ----

    private static void startActivity(Context context, Bundle extras) {
        if (context == null || TextUtils.isEmpty(extras.getString(KEY_URL))) {
            return;
        }
        Intent intent = new Intent(context, KGFlexoWebActivity.class);
        intent.putExtras(extras);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startWebActivity(Context context, String url) {
        startWebActivity(context, "", url);
    }

    public static void startWebActivity(Context context, String title, String url) {
        startActivity(context, pageArgs(title, url));
    }

    public static void startWebActivity(Fragment fragment, String title, String url) {
        if (fragment != null) {
            startWebActivity(fragment.getActivity(), title, url);
        }
    }

    /** hasMenu: whether the title bar shows the page's menu. */
    public static void startWebActivity(Context context, String title, String url, boolean hasMenu) {
        Bundle bundle = pageArgs(title, url);
        bundle.putBoolean(KEY_HAS_TITLE_MENU, hasMenu);
        startActivity(context, bundle);
    }

    /** source: where the page is opened from, e.g. "flexo_web_source_feedback"; the page keeps its own. */
    public static void startWebActivity(Context context, String title, String url, String source) {
        startActivity(context, pageArgs(title, url));
    }

    public static void startWebPage(Context context, String title, String url) {
        startWebActivity(context, title, url);
    }

    public static void openWebPage(Context context, String url) {
        startWebActivity(context, "", url);
    }

    public static void openWebPage(Context context, String title, String url) {
        startWebActivity(context, title, url);
    }

    public static void openWebPage(Context context, String url, boolean hasMenu) {
        startWebActivity(context, "", url, hasMenu);
    }

    /** A purchase page: payInfo only travels with the caller's own statistics. */
    public static void openWebPage(Context context, String url, boolean hasMenu, Object payInfo) {
        startWebActivity(context, "", url, hasMenu);
    }

    public static void openMvBuyPage(Context context, String url, boolean hasMenu, Object statInfo) {
        startWebActivity(context, "", url, hasMenu);
    }

    /** A page without the title bar and its border. */
    public static void startNoBorderWebActivity(Context context, String url, boolean noBorder) {
        Bundle bundle = pageArgs("", url);
        bundle.putBoolean(KEY_HAS_TITLE_MENU, !noBorder);
        bundle.putBoolean(KEY_HAS_MENU, !noBorder);
        startActivity(context, bundle);
    }

    public static void startAppealWebActivity(Context context, String title, String url) {
        startWebActivity(context, title, url, false);
    }

    /** Opens an address with whatever app handles it. */
    public static void openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        if (isHttpOrHttpsScheme(url)) {
            startWebActivity(context, "", url);
        } else {
            viewUrl(context, url);
        }
    }

    // ---- addresses ----

    public static boolean isHttpOrHttpsScheme(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * An address of another app's scheme (neither web, file nor script) goes to the app that
     * handles it. Returns whether it was handed on.
     */
    public static boolean handleCustomUrl(Fragment fragment, String url) {
        if (fragment == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null) {
            return false;
        }
        scheme = scheme.toLowerCase();
        if (scheme.equals("http") || scheme.equals("https") || scheme.equals("file") || scheme.equals("content")
                || scheme.equals("about") || scheme.equals("javascript") || scheme.equals("data")) {
            return false;
        }
        return viewUrl(fragment.getActivity(), url);
    }

    private static boolean viewUrl(Context context, String url) {
        if (context == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** The file path that a picked file's uri stands for, or null when it has none. */
    public static String getPath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    // Commands this version of the page doesn't handle: they answer as the dispatcher's default does.
    public static void handleCommand186(String json, WebViewBridge bridge, boolean vipOrBuyPage) {
    }

    public static void handleCommand225(String json, WebViewBridge bridge, boolean vipOrBuyPage) {
    }

    /**
     * The page logic of a mini app's stack page (webType is the logic's page category). The stack
     * page has no web view of its own: the logic's answers to the page (its loadUrl calls) and its
     * events go to the page state, which hands them on to the stack's tasks.
     */
    public static com.zaltatro.common.web.WebLogicCallback createWebLogic(com.zaltatro.android.common.delegate.DelegateFragment fragment,
                                                                          int webType, com.zaltatro.common.web.WebPageState pageState) {
        String url = pageState.getCurrentUrl();
        return new KugouLogicWebLogicProxy(webType, url == null ? "" : url, fragment.getActivity(),
                new PageStateBridge(pageState), fragment);
    }

    /** A bridge without a web view: what the logic loads into the page and its events reach the page state; the rest has no page to act on. */
    private static final class PageStateBridge implements WebViewBridge {
        private final com.zaltatro.common.web.WebPageState pageState;

        PageStateBridge(com.zaltatro.common.web.WebPageState pageState) {
            this.pageState = pageState;
        }

        @Override public void loadUrl(String url) { pageState.setHistoryUrl(url); }
        @Override public void runScript(String script) { pageState.setHistoryUrl("javascript:" + script); }
        @Override public void handleEvent(int webEventType, Bundle data) { pageState.onWebEvent(webEventType, data); }
        @Override public String getPageUrl() { return pageState.getCurrentUrl(); }
        @Override public String getParentUrl() { return pageState.getReferrer(); }
        @Override public void reFresh() { pageState.reset(); }
        @Override public void loadPageUrl(String currentPageTag) { pageState.setCurrentUrl(currentPageTag); }
        @Override public void clearHistory() { }
        @Override public String getNetStatusByWeb() { return null; }
        @Override public String getOverseas() { return null; }
        @Override public String getSystemInfo() { return null; }
        @Override public void isShowPlayerBar(String jsonString) { }
        @Override public void openInnerTab(String jsonString) { }
        @Override public void setJsBridgeName(String name) { }
        @Override public void setMenuType(int menuType) { }
        @Override public void setPageFlags(boolean showMenu, boolean canSwitch) { }
        @Override public void setSubtitle(String subtitle) { }
        @Override public void setViewMode(int mode) { }
        @Override public String getAccelerometerInfo() { return null; }
        @Override public void setPageShare(String shareJson) { }
        @Override public void setPageTitle(String title) { }
        @Override public void openUrlByOuter(String url) { }
        @Override public void setReferrer(String url) { }
        @Override public void setFontSize(int fontSize) { }
        @Override public void finishPage() { }
        @Override public void setFullscreen(boolean fullscreen) { }
        @Override public void openUrlByInner(String jsonString) { }
        @Override public void openExternalPage(String jsonString) { }
        @Override public void openFullscreenPage(String jsonString) { }
        @Override public void openNativePage(String jsonString) { }
        @Override public String getKugouInfo() { return null; }
        @Override public boolean isFullscreen() { return false; }
        @Override public String getGyroscopInfo() { return null; }
        @Override public void openNewWindow(String url) { }
        @Override public void setStatusBarColor(int color) { }
        @Override public void setTitleBarAlpha(int alpha) { }
        @Override public void shareFragmentUrl(com.zaltatro.android.common.delegate.DelegateFragment fragment, String url) { }
        @Override public void reloadFragmentUrl(com.zaltatro.android.common.delegate.DelegateFragment fragment, String url) { }
        @Override public com.tencent.smtt.sdk.WebView getWebView() { return null; }
        @Override public void setPageSource(int pageSource) { }
        @Override public void openWebWithInitiator(com.zaltatro.android.common.activity.AbsBaseActivity activity, String url,
                com.zaltatro.common.player.manager.Initiator initiator, String openType,
                com.zaltatro.common.musicfees2.MusicFeesListener musicFeesListener) { }
        @Override public void openFragmentUrl(com.zaltatro.android.common.delegate.DelegateFragment fragment, String msg) { }
        @Override public boolean goBackInWebView() { return false; }
        @Override public void setWebViewLayerType(int layerType) { }
        @Override public void shareWeb(String jsonString) { }
        @Override public void setWebTitle(String title) { }
        @Override public void openUrlWithContext(String url) { }
        @Override public void openUrlWithActivity(String url) { }
        @Override public void openNewWebPage(String url) { }
        @Override public void onPageLeave(int nativeFlag) { }
        @Override public void setBottomTabSpace(String jsonString) { }
        @Override public void shouldUseProxyNavigation() { }
        @Override public void onInputModeChanged(boolean hideKeyboard) { }
        @Override public void showHeadKeyboard(String hint) { }
        @Override public void showCommentInput() { }
        @Override public void showCommentInputWithHint(int targetId, int commentType, String defaultHint, int tabIndex, String extra) { }
        @Override public void showFloatInput(String defaultHint) { }
    }
}
