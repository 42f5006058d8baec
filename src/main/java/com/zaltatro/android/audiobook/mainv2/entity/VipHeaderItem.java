package com.zaltatro.android.audiobook.mainv2.entity;

import com.zaltatro.android.audiobook.SingleRowItem;

/**
 * The VIP tab's header row: the user's listen-book VIP state (avatar, badge, the buy or renew
 * button), which its holder reads from the user's own state. A whole row, view type 40.
 */
public class VipHeaderItem extends SingleRowItem<Void> {

    public VipHeaderItem() {
        super();
        setSingleRow(true);
    }

    @Override
    public int getViewType() {
        return 40;
    }
}
