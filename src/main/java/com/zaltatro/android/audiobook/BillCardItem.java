/*
 * Single-row list item that wraps one bill result, stored through the inherited setData, and
 * reports view type 0.
 */
package com.zaltatro.android.audiobook;

import com.zaltatro.framework.netmusic.bills.protocol.BillInfo;

public class BillCardItem extends SingleRowItem<BillInfo.BillsResult> {

    public BillCardItem(BillInfo.BillsResult result) {
        setData(result);
    }

    @Override
    public int getViewType() {
        return 0;
    }
}
