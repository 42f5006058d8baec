package com.zaltatro.android.voicehelper;

import android.util.SparseArray;

/** The functions a voice device's one-touch key action can be given, by the value the device knows them by. */
public final class DeviceConfig {
    private DeviceConfig() {
    }

    public static final SparseArray<String> customValueLabels = new SparseArray<>();

    static {
        customValueLabels.put(1, "播放/暂停");
        customValueLabels.put(2, "上一首");
        customValueLabels.put(3, "下一首");
        customValueLabels.put(4, "语音助手");
        customValueLabels.put(5, "收藏");
        customValueLabels.put(6, "灯光变色");
    }
}
