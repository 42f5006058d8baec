/*
 * A mode-0 feed page with no source id whose only added work is tying playback to event-bus
 * signals. AlbumSignalEvent always pauses. AlbumPositionEvent resumes or pauses by its enabled
 * flag, but only for position 0. Handlers are registered from onCreate until onDestroy.
 */
package com.zaltatro.android.albumsquare.square.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.albumsquare.square.event.AlbumPositionEvent;
import com.zaltatro.android.albumsquare.square.event.AlbumSignalEvent;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.utils.DebugLog;

import de.greenrobot.event.EventBus;

/**
 * 相册广场-内容分类-推荐
 */

@FragmentId(235381112)
public class AlbumContentRecommendFragment extends AlbumContentBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.log("album_log", "动态tab-推荐页 onCreateView");
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // Adds nothing to the base view setup.
        super.onViewCreated(v,savedInstanceState);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy. Events may arrive without a view, which is why
        // dataHelper is null-checked.
        // the base page's registration covers this class's handlers too (the bus registers the
        // whole class): only a missing one is added
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(AlbumSignalEvent e) {
        if (DebugLog.enabled) {
            DebugLog.log("AlbumContentBaseFragment", "AlbumListPauseEvent");
        }
        if (dataHelper != null) {
            dataHelper.pausePlay();
        }
    }

    public void onEventMainThread(AlbumPositionEvent e) {
        if (dataHelper == null) {
            return;
        }
        // Position 0 belongs to this page. An event with position 0 and enabled false pauses
        // playback, and one with position 1 is ignored here.
        if (e.position == 0) {
            if (DebugLog.enabled) {
                DebugLog.log("AlbumContentBaseFragment", "AlbumPlayerEvent " + e.position + ", " + e.enabled);
            }
            if (e.enabled) {
                dataHelper.resumePlay();
            } else {
                dataHelper.pausePlay();
            }
        }
    }

    @Override
    String getSourceId() {
        // No source id: the recommend feed is not filtered by a source.
        return null;
    }


    @Override
    int getMode() {
        // Mode 0 selects the recommend feed in the base page.
        return 0;
    }
}
