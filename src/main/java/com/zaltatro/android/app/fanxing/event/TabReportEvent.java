package com.zaltatro.android.app.fanxing.event;

/** Asks the live main page to act on its current tab: type 1 refreshes that tab's page. */
public class TabReportEvent {

    private final int type;

    public TabReportEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
