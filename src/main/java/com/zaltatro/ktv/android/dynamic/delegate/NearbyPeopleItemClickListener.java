package com.zaltatro.ktv.android.dynamic.delegate;

import android.view.View;

import com.zaltatro.dto.sing.rank.LBSOpus;
import com.zaltatro.ktv.android.common.widget.LinearListView;
import com.zaltatro.ktv.level.EmptyCallback;
import com.zaltatro.ktv.level.KtvModuleManager;
import com.zaltatro.ktv.level.NearbyPeopleAdapter;

/**
 * A tap on a person of the nearby-people row: once the karaoke module is loaded, the person's opus
 * opens in its detail page (PeopleItemLoadCallback).
 */
class NearbyPeopleItemClickListener implements LinearListView.OnItemClickListener {
    final NearbyPeopleDelegate delegate;
    final NearbyPeopleAdapter adapter;
    final LinearListView listView;

    NearbyPeopleItemClickListener(NearbyPeopleDelegate delegate, NearbyPeopleAdapter adapter,
                                  LinearListView listView) {
        this.delegate = delegate;
        this.adapter = adapter;
        this.listView = listView;
    }

    @Override
    public void onItemClick(LinearListView parent, View view, int position, long id) {
        LBSOpus opus = adapter.getItemT(position);
        if (opus == null || opus.getPlayerBase() == null) {
            return;
        }
        KtvModuleManager.observeModule("DynamicNearbyPeopleItemDelegate#onItemClick")
                .subscribe(new PeopleItemLoadCallback(this, opus.getOpusId(), opus.getPlayerBase()),
                        new EmptyCallback());
    }
}
