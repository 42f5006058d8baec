package com.zaltatro.common.base.uiframe;

import android.content.res.Configuration;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * Which layout the main frame takes on this device: the pad layout on a screen whose smallest side
 * is at least 600dp, the phone layout below that.
 */
public class UiFrameManager {
    private static final int PAD_SMALLEST_WIDTH_DP = 600;
    private static final UiFrameManager instance = new UiFrameManager();

    public static UiFrameManager getInstance() {
        return instance;
    }

    public boolean isPadLayout() {
        Configuration config = KGCommonApplication.getContext().getResources().getConfiguration();
        return config.smallestScreenWidthDp >= PAD_SMALLEST_WIDTH_DP;
    }

    public boolean isPhoneLayout() {
        return !isPadLayout();
    }
}
