package com.zaltatro.android.netmusic.lifecycle;

import java.util.concurrent.ConcurrentHashMap;

/** The list pages that are open, by name: a page registers when it is created and leaves when it goes. */
public class PageLifecycleRegistry {
    private static final ConcurrentHashMap<String, PageLifecycleCallback> PAGES = new ConcurrentHashMap<>();

    public static void register(String name, PageLifecycleCallback callback) {
        if (name != null && callback != null) {
            PAGES.put(name, callback);
        }
    }

    public static void unregister(String name) {
        if (name != null) {
            PAGES.remove(name);
        }
    }

}
