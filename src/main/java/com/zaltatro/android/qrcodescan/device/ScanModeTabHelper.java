package com.zaltatro.android.qrcodescan.device;

import android.view.ViewGroup;

/** The mode tabs of the scan page (QR code, AR). */
public final class ScanModeTabHelper {

    private ScanModeTabHelper() {
    }

    /** Marks the tab, with its icon and label, as the chosen mode or not. */
    public static void setTabSelected(ViewGroup tab, boolean selected) {
        if (tab != null) {
            tab.setSelected(selected);
        }
    }
}
