/*
 * Runs the liked-videos tab of the album profile page. It registers with the default EventBus in
 * onCreate and unregisters in onDestroy. While it is registered, each AlbumRemoveVideoEvent
 * removes that entity from the inherited adapter and tells the parent page to update.
 */
package com.zaltatro.android.albumsquare.square.mine;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.albumsquare.square.event.AlbumRemoveVideoEvent;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.utils.DebugLog;

import de.greenrobot.event.EventBus;

/**
 * 点赞 fragment
 */
@FragmentId(id = 338252231)
public class AlbumMineLikeFragment extends AlbumMineTabBaseFragment {

    @Override
    public void onViewCreated(View view, Bundle arguments) {
        super.onViewCreated(view, arguments);

        DebugLog.log("xkr", "个人页-点赞-onViewCreated");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration must stay paired with the unregister in onDestroy, or the bus keeps
        // delivering removal events to a destroyed fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    int getTabType() {
        return 1;
    }

    public void onEventMainThread(AlbumRemoveVideoEvent event) {
        if (DebugLog.isDebug)
            DebugLog.log("AlbumMineTabBaseFragment", "AlbumRemoveVideoEvent " + event.albumVideoEntity);

        // getTabType returns 1 in this class, so the guard only stops the removal if a subclass
        // overrides the type.
        if (getTabType() != 1) return;

        if (adapter != null) {
            adapter.removeEntity(event.albumVideoEntity);
            notifyParentUpdated();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
