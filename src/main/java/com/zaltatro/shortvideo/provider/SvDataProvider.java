package com.zaltatro.shortvideo.provider;

import java.util.HashMap;
import java.util.Map;

/**
 * Where the main app registers, by name ("IRecDataProvider", "ISvInvokMainFuncProvider" ...), the
 * providers the short-video part asks it for data and functions through.
 */
public final class SvDataProvider {
    private static final SvDataProvider INSTANCE = new SvDataProvider();

    private final Map<String, Object> providers = new HashMap<>();

    public static SvDataProvider getInstance() {
        return INSTANCE;
    }

    private SvDataProvider() {
    }

    public synchronized void registeredProvider(String name, Object provider) {
        providers.put(name, provider);
    }

    /** The provider registered under name, or null when there is none. */
    public synchronized Object getProvider(String name) {
        return providers.get(name);
    }
}
