package com.zaltatro.common.utils;

/** The keys of StateStore's flags. */
public final class StateKeys {
    /** The main page's pop-up ad shows. */
    public static final String POP_AD_SHOWING = "pop_ad_showing";
    /** The carrier (Unicom) monthly-plan dialog shows. */
    public static final String UNICOM_DIALOG_FLAG = "unicom_dialog_showing";

    private StateKeys() {
    }
}
