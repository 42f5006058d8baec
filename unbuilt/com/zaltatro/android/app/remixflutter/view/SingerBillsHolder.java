package com.zaltatro.android.app.remixflutter.view;

import com.zaltatro.android.netmusic.bills.singer.model.SingerItem;

import java.util.List;

/**
 * Public mutable holder; singerBills stays null until it is assigned.
 */
public class SingerBillsHolder {
    public List<SingerItem> singerBills;
    public SingerBillsHolder() {
    }
}
