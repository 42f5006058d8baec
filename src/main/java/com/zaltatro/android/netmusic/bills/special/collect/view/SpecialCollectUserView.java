package com.zaltatro.android.netmusic.bills.special.collect.view;

import android.content.Context;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.special.collect.model.SpecialCollectUserModel;
import com.zaltatro.android.netmusic.bills.special.collect.protocol.SpecialCollectUserProtocol;

import java.util.ArrayList;

/** The list of users who collected a playlist, as its presenter drives it. */
public interface SpecialCollectUserView {
    Context getContext();

    /** The users shown so far, oldest page first. */
    ArrayList<SpecialCollectUserModel> getDataList();

    /** A page could not be asked for (no network). */
    void onLoadMoreFailed();

    /** A page arrived; result is null when the request failed. */
    void onDataLoaded(SpecialCollectUserProtocol.UserListResult result, int pageNum);

    /** The page that shows the list, which opens the pages its taps lead to. */
    DelegateFragment getHostFragment();
}
