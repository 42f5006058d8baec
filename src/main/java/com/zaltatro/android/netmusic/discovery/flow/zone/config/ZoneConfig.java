package com.zaltatro.android.netmusic.discovery.flow.zone.config;

import com.zaltatro.common.preferences.BasePreference;
import com.zaltatro.common.constant.StoragePaths;

import java.io.File;

/**
 * What the posts of the zone keep on the device: the folder that the pictures picked for a post
 * are copied to, and the details of each post that waits for its upload, kept as JSON under its
 * kind ("video_") and the key of its upload task until the task is done.
 */
public class ZoneConfig {

    /** The status of an upload task just added (it waits for its upload). */
    public static final int STATUS_ADD_TASK = 0;

    /** The status that a new upload task starts in. */
    public static int getConfig() {
        return STATUS_ADD_TASK;
    }

    /** The folder of the pictures picked for a post. */
    public static String getImageDir() {
        return StoragePaths.resolveExternalPath(StoragePaths.dynamicDir) + File.separator + "image/";
    }

    /** Keeps the post's details under its kind and task key, replacing what was kept before. */
    public static void save(String kind, long taskKey, String json) {
        Store.get().writeString(kind + taskKey, json);
    }

    /** The post was published from the page: its details are kept for the upload that sends it. */
    public static void report(String kind, long taskKey, String json) {
        save(kind, taskKey, json);
    }

    /** The task is done or dropped: its details go. */
    public static void remove(String kind, long taskKey) {
        Store.get().removeKey(kind + taskKey);
    }

    private static final class Store extends BasePreference {
        private static volatile Store instance;

        private Store() {
            super("zone_post_tasks");
        }

        static Store get() {
            if (instance == null) {
                synchronized (Store.class) {
                    if (instance == null) {
                        instance = new Store();
                    }
                }
            }
            return instance;
        }
    }
}
