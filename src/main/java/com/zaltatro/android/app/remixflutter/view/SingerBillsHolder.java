/*
 * Public mutable holder for a list of SingerBill entries, with no logic.
 */
package com.zaltatro.android.app.remixflutter.view;

import com.zaltatro.android.netmusic.bills.singer.entity.SingerBill;

import java.util.List;

public class SingerBillsHolder {
    public List<SingerBill> singerBills;
    public SingerBillsHolder() {
    }
}
