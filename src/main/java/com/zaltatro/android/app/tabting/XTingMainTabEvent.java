package com.zaltatro.android.app.tabting;

/**
 * Posted on the EventBus to switch the listening page's top tabs: tabIndex is the tab to show
 * (1: the video tab); with tab 1 a positive channelId also opens that video channel there.
 */
public class XTingMainTabEvent {
    public int tabIndex;
    public int channelId;
}
