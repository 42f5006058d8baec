/*
 * Sends the user to the record store through one of three entry points, chosen from two config
 * flags that both default to false: a mini-app launch, a web page, or the native screen. Mini-app
 * mode is checked first and the web flag second; with neither set, the native screen opens. The
 * web flag also gates preloading, so the store is only warmed up when the web route could be
 * taken.
 */
package com.zaltatro.android.netmusic.ablumstore;

import android.os.Bundle;

import com.zaltatro.android.albumconcert.AlbumConcertPreloader;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.miniapp.MiniAppLauncher;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.DebugLog;

/**
 * 唱片店跳转：小程序、网页或原生入口。
 */
public class AlbumConcertLauncher {

    public static boolean isAlbumConcertWebEnabled() {
        // A missing config value reads as false, which leads openAlbumConcert to the native screen
        // unless mini-app mode is on.
        return ConfigManager.getInstance().getBoolean(AppConstants.ALBUM_CONCERT_WEB_ENABLED, false);
    }

    private static boolean isMiniAppMode() {
        if (DebugLog.isDebug) {
            DebugLog.debug("kg_miniapp", "isMiniAppMode: " + ConfigManager.getInstance().getValue(AppConstants.MINI_APP_MODE_ENABLED));
        }
        return ConfigManager.getInstance().getBoolean(AppConstants.MINI_APP_MODE_ENABLED, false);
    }

    /**
     * 提前预热唱片店
     */
    public static void preloadAlbumConcert() {
        if (!isAlbumConcertWebEnabled()) {
            return;
        }
        AlbumConcertPreloader.preload();
    }

    /**
     * @param delegate 发起页面
     * @param bundle 可为 null
     */
    public static void openAlbumConcert(DelegateFragment delegate, Bundle bundle) {
        // Mini-app mode takes priority over the web flag. The bundle is not passed on this route.
        if (isMiniAppMode()) {
            MiniAppLauncher.openFromUrl(delegate, "28", "");
        } else if (isAlbumConcertWebEnabled()) {
            openAlbumConcertWeb(delegate, bundle);
        } else {
            openAlbumConcertNative(delegate, bundle);
        }
    }

    //原生入口
    private static void openAlbumConcertNative(DelegateFragment delegate, Bundle bundle) {
        // The delegate must also be an AbsFrameworkFragment; any other delegate throws
        // ClassCastException at this cast.
        NavigationUtils.openAlbumConcert((AbsFrameworkFragment)delegate, bundle);
    }

    /**
     * 仅打开 WebView
     */
    public static void openAlbumConcertWeb(DelegateFragment delegate, Bundle bundle) {
        if (delegate == null) {
            return;
        }
        // Copying leaves the caller's Bundle untouched by the two flags added below. A null bundle
        // gets a fresh one with capacity for those two entries.
        Bundle actualBundle = bundle != null ? new Bundle(bundle) : new Bundle(2);
        if (NavigationUtils.isFlexoWebEnabled()) {
            actualBundle.putBoolean("kg_felxo_web_show_album_concert_title", true);
            actualBundle.putInt("kg_felxo_web_show_album_concert_tab_key", 0);
            delegate.startFragment(KGFelxoWebFragment.class, actualBundle);
        } else {
            // When the preloader opens the page itself, the plain web fragment below is skipped.
            if (AlbumConcertPreloader.open(delegate.getContext())) {
                return;
            }
            KugouWebUtils.openWebFragment("唱片店", "http://records.example/apps/record/dist/index.html");
        }
    }
}
