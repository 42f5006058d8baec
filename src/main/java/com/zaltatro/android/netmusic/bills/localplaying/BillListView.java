/*
 * View contract for a song bill list that adds to the feed contract item actions over an index
 * range, a count setter, select and edit state, and access to raw and display items.
 */
package com.zaltatro.android.netmusic.bills.localplaying;

import android.util.Pair;
import android.view.View;

import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.mymusic.FeedContract;

import java.util.ArrayList;
import java.util.List;

public interface BillListView<T> extends FeedContract {
    void onItemAction(IndexRange range, int value, View view);

    void setCount(int count);

    void showPair(Pair pair);

    void onItemClick4(int gotoPosition, int length_, View v_);

    boolean isSelectMode();

    boolean isEditing();

    ArrayList<T> getItems();

    List<KGMusicForUI> getDisplayList();
}
