package com.zaltatro.framework.setting.operator;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.KeyValueStore;

/**
 * The statistics info kept with each download (by the file's key), which its reports send;
 * it goes when the download is deleted.
 */
public class DownExtraInfoBiManager {
    private static final String STORE_NAME = "down_extra_info_bi";
    private static volatile DownExtraInfoBiManager instance;

    public static DownExtraInfoBiManager getInstance() {
        if (instance == null) {
            synchronized (DownExtraInfoBiManager.class) {
                if (instance == null) {
                    instance = new DownExtraInfoBiManager();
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
