/*
 * Abstract configuration provider with a registry of one shared instance per package name.
 * fromContext returns the cached instance, or creates the a.a.a_2 implementation on first request
 * and caches it, all under one static lock.
 */
package com.huawei.agconnect.a;

import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import sdk.SdkLoadIndicator_4;
import sdk.SdkMark;

@SdkMark(code = 4)
public abstract class a_2 {
    private static final Object LOCK;
    private static final Map<String, a_2> INSTANCES;

    public abstract String getString(String path);

    public abstract void setInputStream(InputStream inputStream);

    public abstract void setInputStreamSource(b_2 source);

    static {
        SdkLoadIndicator_4.trigger();
        INSTANCES = new HashMap<>();
        LOCK = new Object();
    }

    public static a_2 fromContext(Context context) {
        // The application context is preferred when present, so the cached instance keeps it
        // rather than the caller's context.
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            context = applicationContext;
        }
        return fromContext(context, context.getPackageName());
    }

    public static a_2 fromContext(Context context, String packageName) {
        synchronized (LOCK) {
            // Only the first caller's context is stored; later calls for the same package get that
            // instance whatever context they pass.
            a_2 configProvider = INSTANCES.get(packageName);
            if (configProvider != null) {
                return configProvider;
            }
            a_2 configProviderImpl = new com.huawei.agconnect.a.a.a_2(context, packageName);
            INSTANCES.put(packageName, configProviderImpl);
            return configProviderImpl;
        }
    }
}
