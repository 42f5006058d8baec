package com.zaltatro.common.loadinfo;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.sampling.BaseSampler;

/**
 * Samples the page-load reports by page id: the default rate (percent) and the rates of single
 * pages ("pageId=percent,...") come from the config.
 */
public class ItemInfo extends BaseSampler {
    static final ConfigKey LOAD_SAMPLE_RATE = new ConfigKey("load_info_sample_rate");
    static final ConfigKey LOAD_SAMPLE_SPECIAL = new ConfigKey("load_info_sample_special");

    private static volatile ItemInfo instance;

    private ItemInfo() {
        super(LOAD_SAMPLE_RATE, LOAD_SAMPLE_SPECIAL);
    }

    public static ItemInfo getInstance() {
        if (instance == null) {
            synchronized (ItemInfo.class) {
                if (instance == null) {
                    instance = new ItemInfo();
                }
            }
        }
        return instance;
    }

    /** Whether the loads of this page are reported in full. */
    public boolean isSampled(String pageId) {
        return shouldSample(pageId);
    }
}
