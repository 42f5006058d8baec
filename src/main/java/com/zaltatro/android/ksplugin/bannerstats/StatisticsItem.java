package com.zaltatro.android.ksplugin.bannerstats;

/**
 * An ad whose exposures a statistics report sends: its id and how many times it was shown while
 * offline and while online since the last report.
 */
public interface StatisticsItem {

    int getId();

    int getOffline();

    int getOnline();
}
