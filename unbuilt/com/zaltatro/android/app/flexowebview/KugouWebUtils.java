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
}
