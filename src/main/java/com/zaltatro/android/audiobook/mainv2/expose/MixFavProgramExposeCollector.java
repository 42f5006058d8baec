/*
 * Collects exposures of favorite programs on the mixed page. A PlaylistAdapter payload is walked
 * by the base class. handleItem unwraps each Playlist whose payload is a LocalProgram and queues a
 * NavItem with that program's id. onFlushItems reports the batch under a tab name from a string
 * resource and pageName.
 */
package com.zaltatro.android.audiobook.mainv2.expose;

import android.os.Message;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.audiobook.mainv2.base.RecyclerExposePage;
import com.zaltatro.android.audiobook.mainv2.navigation.NavItem;
import com.zaltatro.android.audiobook.mainv2.navigation.NavStatistics;
import com.zaltatro.android.audiobook.asset.main.PlaylistAdapter;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;

import java.util.List;

/**
 * 混合页 -- 收藏节目
 */
public class MixFavProgramExposeCollector extends RecyclerExposePage {

    public MixFavProgramExposeCollector(String pageName) {
        super(pageName);
    }

    @Override
    protected boolean handleExposureMessage(Message msg) {
        super.handleExposureMessage(msg);
        if (DebugLog.enabled) {
            DebugLog.debug(logTag, "onHandle.adapter:" + (msg.obj == null ? "" : msg.obj.getClass().getSimpleName()));
        }

        // Only PlaylistAdapter payloads are handled. The result of the shared walk is ignored and
        // true is returned.
        if (!(msg.obj instanceof PlaylistAdapter)) {
            return false;
        } else {
            handleExposeMessage(msg, (PlaylistAdapter) msg.obj);
            return true;
        }
    }

    @Override
    protected void handleItem(Object result) {
        super.handleItem(result);
        // Both checks are needed before the cast below: a non-Playlist item, or a Playlist
        // carrying any other payload type, is skipped without logging.
        if (result instanceof Playlist && ((Playlist) result).getPayload() instanceof LocalProgram) {
            LocalProgram itemInfo = (LocalProgram) ((Playlist) result).getPayload();
            if (DebugLog.enabled) {
                DebugLog.debug(logTag, "handleItem:LocalProgram" + itemInfo.getName());
            }
            addItem(new NavItem(itemInfo.getId()));
        }
    }

    @Override
    protected void onFlushItems(List<NavItem> items) {
        // The base onFlushItems is not called; the items go straight to NavStatistics.
        NavStatistics.exposeModuleSimple(KGCommonApplication.getContext()
                .getString(R.string.lbook_my_fav_program_tab), pageName, items);
    }

    @Override
    public String createLogTag() {
        return "MixFavProgramExposeCollector";
    }
}
