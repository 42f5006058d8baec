package com.huawei.agconnect.a;

import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import sdk.SdkLoadIndicator_4;
import sdk.SdkMark;

@SdkMark(code = 4)
public abstract class a_2 {
    /**
     * Lock that guards the per-package cache below.
     */
    private static final Object if__2;
    private static final Map<String, a_2> do__2;

    public abstract String do__4(String path);

    public abstract void do__6(InputStream inputStream);

    public abstract void do__5(b_2 source);

    static {
        SdkLoadIndicator_4.trigger();
        do__2 = new HashMap<>();
        if__2 = new Object();
    }

    /**
     * Uses the application context when there is one, so the cached instance does not keep a
     * shorter-lived context alive.
     */
    public static a_2 do__2(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            context = applicationContext;
        }
        return do__3(context, context.getPackageName());
    }

    /**
     * Keeps one instance per package name. Once an instance exists, later calls return it even
     * when they pass a different context.
     */
    public static a_2 do__3(Context context, String packageName) {
        synchronized (if__2) {
            a_2 configProvider = do__2.get(packageName);
            if (configProvider != null) {
                return configProvider;
            }
            a_2 configProviderImpl = new com.huawei.agconnect.a.a.a_2(context, packageName);
            do__2.put(packageName, configProviderImpl);
            return configProviderImpl;
        }
    }
}
