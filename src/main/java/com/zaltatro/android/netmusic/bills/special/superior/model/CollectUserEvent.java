package com.zaltatro.android.netmusic.bills.special.superior.model;

import com.zaltatro.android.netmusic.bills.special.collect.model.SpecialCollectUserModel;

import java.util.ArrayList;

/** Posted when a playlist's list of collecting users comes back with another total than shown. */
public class CollectUserEvent {

    public final long collectCount;
    public final ArrayList<SpecialCollectUserModel> users;

    public CollectUserEvent(long collectCount, ArrayList<SpecialCollectUserModel> users) {
        this.collectCount = collectCount;
        this.users = users;
    }
}
