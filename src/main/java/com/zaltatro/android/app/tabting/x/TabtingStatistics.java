package com.zaltatro.android.app.tabting.x;

import com.zaltatro.common.statistics.report.StatisticsReporter;

/**
 * Reports a click on the listen tab that belongs to no card of its own (a card's button that asks
 * for more of its kind, say): the tab it was on and the action, as a card click.
 */
public final class TabtingStatistics {

    private TabtingStatistics() {
    }

    public static void report(String tab, String action) {
        StatisticsReporter.report(TingTrackUtils.build(TingTrackUtils.CARD_CLICK, null, tab, action));
    }
}
