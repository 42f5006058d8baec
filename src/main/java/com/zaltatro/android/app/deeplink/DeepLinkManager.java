package com.zaltatro.android.app.deeplink;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * The page that another app opened through a link, and the app to go back to when the user leaves
 * it with back. It holds one such call at a time; while there is none, every check answers no.
 */
public class DeepLinkManager {

    private static volatile DeepLinkManager instance;

    private final String sourcePackage;
    private final WeakReference<Object> targetPage;

    private DeepLinkManager(String sourcePackage, Object targetPage) {
        this.sourcePackage = sourcePackage;
        this.targetPage = new WeakReference<>(targetPage);
    }

    public static DeepLinkManager getInstance() {
        return instance;
    }

    /** A call from another app's link is held. */
    public static boolean isCreated() {
        return instance != null;
    }

    public static boolean isEnabled() {
        return isCreated();
    }

    public static boolean isActive() {
        return isCreated();
    }

    public static boolean isFromDeepLink() {
        return isCreated();
    }

    public static boolean isCalledUp() {
        return isCreated();
    }

    /** The skin changed: the manager shows no view of its own, so there is nothing to redraw. */
    public static void refreshSkin() {
    }

    public static void onSkinChanged() {
        refreshSkin();
    }

    /** The page is the one the link opened. */
    public boolean isTarget(Object page) {
        return page != null && targetPage.get() == page;
    }

    public boolean isSourcePage(Object page) {
        return isTarget(page);
    }

    public boolean shouldHandleBack(Object page) {
        return isTarget(page);
    }

    /** Back on the main screen returns to the calling app while it is known. */
    public boolean shouldReturnToSource(Object activity) {
        return sourcePackage != null;
    }

    /** Ends the call and brings the calling app back to the front. */
    public void returnToSource(Activity activity) {
        instance = null;
        if (activity == null || sourcePackage == null) {
            return;
        }
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(sourcePackage);
        if (launch != null) {
            activity.startActivity(launch);
        }
        activity.moveTaskToBack(true);
    }

    public void backToSource(Activity activity) {
        returnToSource(activity);
    }

    public void handleBack(Activity activity) {
        returnToSource(activity);
    }
}
