package com.zaltatro.framework.setting.comment;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.KeyValueStore;

/**
 * The extra info kept with each download (by the file's key); it goes when the download is
 * deleted.
 */
public class DownExtraInfoStore {
    private static final String STORE_NAME = "down_extra_info";
    private static volatile DownExtraInfoStore instance;

    public static DownExtraInfoStore getInstance() {
        if (instance == null) {
            synchronized (DownExtraInfoStore.class) {
                if (instance == null) {
                    instance = new DownExtraInfoStore();
                }
            }
        }
        return instance;
    }

    /** Forgets the info of the download of the file fileKey. */
    public void removeInfo(String fileKey) {
        if (fileKey != null) {
            KeyValueStore.open(KGCommonApplication.getContext(), STORE_NAME).remove(fileKey);
        }
    }
}
