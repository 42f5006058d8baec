package com.zaltatro.android.support.core;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.ProviderInfo;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * Brings up the app's support process some time after start, so that its work (downloads,
 * statistics) does not slow the first screen: the process starts when its provider is first
 * reached, and stays while the main screen holds that provider.
 */
public class SupportManager {

    public static final String SUPPORT_AUTHORITY = "com.zaltatro.android.remix.ipc.SupportProvider";

    private static final SupportManager INSTANCE = new SupportManager();

    private ProviderInfo providerInfo;
    private ContentProviderClient client;

    public static SupportManager getInstance() {
        return INSTANCE;
    }

    private SupportManager() {
    }

    /** Looks the support provider up; without it the process is not started. */
    public synchronized void prepare() {
        Context context = KGCommonApplication.getContext();
        if (providerInfo == null && context != null) {
            providerInfo = context.getPackageManager().resolveContentProvider(SUPPORT_AUTHORITY, 0);
        }
    }

    /** Reaches the support provider, which starts its process. */
    public synchronized void start() {
        Context context = KGCommonApplication.getContext();
        if (providerInfo == null || client != null || context == null) {
            return;
        }
        client = context.getContentResolver().acquireContentProviderClient(SUPPORT_AUTHORITY);
    }

    /** Starts the process again when the first start did not reach it. */
    public synchronized void check() {
        if (providerInfo != null && client == null) {
            start();
        }
    }

    public synchronized boolean isStarted() {
        return client != null;
    }
}
