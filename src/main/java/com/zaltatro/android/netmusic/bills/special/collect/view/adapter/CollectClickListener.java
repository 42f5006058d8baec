package com.zaltatro.android.netmusic.bills.special.collect.view.adapter;

import android.view.View;

import com.zaltatro.android.netmusic.bills.special.collect.model.SpecialCollectUserModel;

/** Hears the taps on the rows of the list of users who collected a playlist. */
public interface CollectClickListener {
    void onItemClick(View item, SpecialCollectUserModel model);
}
