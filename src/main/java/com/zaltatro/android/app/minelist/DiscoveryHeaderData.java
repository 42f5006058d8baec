package com.zaltatro.android.app.minelist;

/**
 * The data of a spacer or divider row of the mine list: whether the section above it is
 * expanded, which shows the spacer (or divider) row.
 */
public class DiscoveryHeaderData {

    public boolean expanded;
}
