package com.zaltatro.fanxing.allinone.base.common.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * The application the live module's base parts run in, set by init when the app starts; until
 * then the app's own context stands for it.
 */
public final class AppContext {

    private static volatile Application application;

    private AppContext() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        if (application == null) {
            Context context = KGCommonApplication.getContext();
            if (context != null && context.getApplicationContext() instanceof Application) {
                application = (Application) context.getApplicationContext();
            }
        }
        return application;
    }

    public static Context getContext() {
        return getApplication();
    }

    public static Context get() {
        return getApplication();
    }

    /** The application's resources; null before any context is known. */
    public static Resources getResources() {
        Context context = getApplication();
        return context == null ? null : context.getResources();
    }
}
