package com.zaltatro.android.app.startguide.recommend;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Plain stand-in for the recommended-app advert of the start guide. The advert service is not
 * rebuilt, so no app is ever offered: {@link #dataLoaded} stays false, the guide shows no
 * recommend page and there is no install to track.
 */
public class GuideAppRecommendUtil {

    /** Picture, name and install choice of the offered app, read by the guide's recommend page. */
    public static Bitmap introBitmap;
    public static String mAppName;
    public static boolean isCheckInstall;
    /** True once an offered app's data has been loaded. */
    public static boolean dataLoaded;

    /** Told when the version guide or skin dialog that the activity shows is dismissed. */
    public interface VersionGuideCallBack {
        void dismissCallBack();
    }

    /** Posted once an offered app's data has been loaded. */
    public static class AppAdDownloadedEvent {
    }

    /** Posted by the guide when the network comes back while the recommend page is wanted. */
    public static class NetworkChangedEvent {
    }

    private final Context context;
    private final VersionGuideCallBack callBack;

    public GuideAppRecommendUtil(Context context, VersionGuideCallBack callBack) {
        this.context = context.getApplicationContext();
        this.callBack = callBack;
    }

    /** Starts a new load of the offered app; without the advert service nothing is offered. */
    public void update() {
        dataLoaded = false;
        introBitmap = null;
        mAppName = null;
        isCheckInstall = false;
    }

    /** Reports whether the offered app was installed; nothing was offered, so nothing is sent. */
    public void trackRecommendAppInstallState() {
    }

    /** Drops what the load registered; the stand-in registers no receiver. */
    public void unregisterReceiver() {
        dataLoaded = false;
    }
}
