package com.zaltatro.common.base;

/**
 * Reads the page id that a page class declares with {@link FragmentId}.
 */
public class PageIdHelper {

    private static final java.util.Map<Object, Long> TIMESTAMPS = new java.util.WeakHashMap<>();

    /** The page id of the object's class, or 0 when it declares none. */
    public static int getPageId(Object page) {
        return page == null ? 0 : getPageIdFor(page.getClass());
    }

    /** The page id declared on the class or, failing that, on its nearest superclass. */
    public static int getPageIdFor(Object pageOrClass) {
        if (pageOrClass == null) {
            return 0;
        }
        Class<?> cls = pageOrClass instanceof Class ? (Class<?>) pageOrClass : pageOrClass.getClass();
        for (; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            FragmentId ann = cls.getAnnotation(FragmentId.class);
            if (ann != null) {
                int[] ids = {ann.value(), ann.id(), ann.fragmentId(), ann.pageId(), ann.targetId(), ann.a(),
                        ann.insertPlayIcon()};
                for (int id : ids) {
                    if (id != 0) {
                        return id;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * The time at which the object first asked for its timestamp: a loading view stamps the start of
     * its loading with it, and later calls give the same time.
     */
    public static synchronized long getTimestamp(Object page) {
        Long time = TIMESTAMPS.get(page);
        if (time == null) {
            time = System.currentTimeMillis();
            TIMESTAMPS.put(page, time);
        }
        return time;
    }
}
