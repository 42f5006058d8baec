package com.zaltatro.android.app.fanxing.bi;

/**
 * A live list page that sends its own BI events when the hosting screen tells it how it was
 * reached or refreshed. Both calls do nothing unless the page overrides them.
 */
public interface BiReportable {

    /** The page's list was refreshed from the host; refreshSource says how (tab tap, pull...). */
    default void onTabRefreshed(int refreshSource) {
    }

    /** The page was entered through the host's tab; type is the entry type to report. */
    default void reportEntry(int type) {
    }

    /** The item at position came on screen; the page reports what it now shows. */
    default void onBiExposure(int position) {
    }
}
