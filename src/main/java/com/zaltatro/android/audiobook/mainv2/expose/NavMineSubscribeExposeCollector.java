/*
 * Reports exposure of subscribed programs listed by a PlaylistAdapter. handleExposureMessage
 * accepts only that adapter and hands it to the inherited handleExposeMessage. handleItem turns
 * each Playlist whose payload is a LocalProgram into a NavItem holding the program id and buffers
 * it with addItem. onFlushItems reports the buffered items as one simple module exposure under the
 * nav-mine radio label and this page's name.
 */
package com.zaltatro.android.audiobook.mainv2.expose;

import android.os.Message;

import com.zaltatro.android.audiobook.asset.main.PlaylistAdapter;
import com.zaltatro.android.audiobook.mainv2.navigation.NavItem;
import com.zaltatro.android.audiobook.mainv2.navigation.NavStatistics;
import com.zaltatro.android.audiobook.mainv2.base.RecyclerExposePage;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;

import java.util.List;

/**
 * 订阅节目的曝光收集
 */
public class NavMineSubscribeExposeCollector extends RecyclerExposePage {
    public NavMineSubscribeExposeCollector(String pageName) {
        super(pageName);
    }

    @Override
    protected boolean handleExposureMessage(Message obj) {
        super.handleExposureMessage(obj);
        if (DebugLog.enabled) {
            DebugLog.d(logTag, "onHandle.adapter:" + ((obj.obj == null) ? "" : obj.obj.getClass().getSimpleName()));
        }
        // Any other adapter returns false and nothing is buffered.
        if (!(obj.obj instanceof PlaylistAdapter)) {
            return false;
        }
        PlaylistAdapter adapter = (PlaylistAdapter) obj.obj;
        handleExposeMessage(obj, adapter);
        return true;
    }


    @Override
    protected void onFlushItems(List<NavItem> items) {
        NavStatistics.exposeModuleSimple(KGCommonApplication.getContext().getString(R.string.lbook_nav_mine_radio), pageName, items);
    }

    @Override
    protected void handleItem(Object item) {
        super.handleItem(item);
        if (item instanceof Playlist) {
            Playlist playlist = (Playlist) item;
            // Playlists with any other payload, and items that are not Playlists, add nothing.
            if (playlist.getPayload() instanceof LocalProgram) {
                LocalProgram program = (LocalProgram) playlist.getPayload();

                if (DebugLog.enabled) {
                    DebugLog.d(logTag, "handleItem:LocalProgram" + program.getProgramTitle());
                }
                addItem(new NavItem(program.getId()));
            }
        }
    }


    @Override
    public String createLogTag() {
        return "NavMineSubscribeExposeCollector";
    }
}
