/*
 * Static relay that forwards insert and update events to the single registered listener; an event
 * is dropped when no listener is set.
 */
package com.zaltatro.common.config;

/**
 * 配置集中通知类
 */
public class ConfigNotifier {

    /**
     * Shared by both notify methods; the null checks below mean a missing listener is never an
     * error.
     */
    private static ConfigListener listener;

    public static void notifyUpdate(String key, String value) {
        if (listener != null)
            listener.onUpdate(key, value);
    }

    public static void notifyInsert(String key, String value) {
        if (listener != null)
            listener.onInsert(key, value);
    }
}
