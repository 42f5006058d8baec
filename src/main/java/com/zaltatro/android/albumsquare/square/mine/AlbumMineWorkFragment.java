/*
 * Works tab of the album page, with tab type 0. Between onCreate and onDestroy it listens on the
 * default EventBus for video-delete events, removes the deleted video from the grid and lowers the
 * parent's tab count.
 */
package com.zaltatro.android.albumsquare.square.mine;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.albumsquare.square.event.AlbumDeleteVideoEvent;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.utils.DebugLog;

import de.greenrobot.event.EventBus;

/**
 * 主页点击进入作品列表
 */
@FragmentId(id = 135382296)
public class AlbumMineWorkFragment extends AlbumMineTabBaseFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        DebugLog.log("xkr", "个人页-作品-onViewCreated");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注册事件
        EventBus.getDefault().register(this);
    }

    /**
     * 监听删除事件
     * @param event 删除视频事件
     */
    public void onEventMainThread(AlbumDeleteVideoEvent event){
        if(DebugLog.enabled)  DebugLog.log("AlbumMineTabBaseFragment", "AlbumDeleteVideoEvent " + event.mAlbumVideoEntity);

        // getTabType is always 0 here, so in practice the check only skips events that arrive
        // before the adapter exists.
        if(getTabType() == 0 && adapter != null){
            adapter.removeEntity(event.mAlbumVideoEntity);
            notifyParentUpdated();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 取消注册事件
        EventBus.getDefault().unregister(this);
    }

    @Override
    int getTabType() {
        return 0;
    }
}
