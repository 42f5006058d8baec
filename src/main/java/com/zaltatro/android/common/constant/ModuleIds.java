package com.zaltatro.android.common.constant;

/** The module ids that a song carries for the fee and play reports: where in the app it was taken from. */
public final class ModuleIds {

    /** The search page (local results too): 14, the source id that the search page's reports send. */
    public static final int SEARCH_LOCAL = 14;

    private ModuleIds() {
    }
}
