package com.zaltatro.common.statistics.entity;

import com.zaltatro.common.statistics.trace.StatisticsItem;

/**
 * A BI event's key as pages give it (a web page's or a mini app's "a", "r", "b" and "ft"): the
 * event id, the place it happens, the action and the function type, reported as the item's id,
 * name, type and description.
 */
public class BiKey extends StatisticsItem {

    public BiKey(int a, String r, String b, String ft) {
        super(a, r, b, ft);
    }
}
