/*
 * Collects exposures from the user's own programs list. Messages that carry a MineBookAdapter go
 * through the base class's shared walk. Each visible SingerProgram is queued as a NavItem by id.
 * onFlushItems reports the batch under a module name from a string resource and pageName.
 */
package com.zaltatro.android.audiobook.mainv2.expose;

import android.os.Message;

import com.zaltatro.android.audiobook.mainv2.base.RecyclerExposePage;
import com.zaltatro.android.audiobook.mainv2.navigation.NavItem;
import com.zaltatro.android.audiobook.mainv2.navigation.NavStatistics;
import com.zaltatro.android.audiobook.minebook.MineBookAdapter;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.netmusic.bills.entity.SingerProgram;

import java.util.List;

/**
 * 我的节目
 */
public class MineProgramExposeCollector extends RecyclerExposePage {

    public MineProgramExposeCollector(String pageName) {
        super(pageName);
    }

    @Override
    protected boolean handleExposureMessage(Message msg) {
        super.handleExposureMessage(msg);
        if (DebugLog.enabled) {
            DebugLog.debug(logTag, "onHandle.adapter:" + (msg.obj == null ? "" : msg.obj.getClass().getSimpleName()));
        }

        // Other payloads, including null, are refused with false.
        if (!(msg.obj instanceof MineBookAdapter)) {
            return false;
        } else {
            // The walk's own return value is dropped; once the adapter type matches, true is
            // returned whatever the walk did.
            handleExposeMessage(msg, (MineBookAdapter) msg.obj);
            return true;
        }
    }

    @Override
    protected void handleItem(Object result) {
        super.handleItem(result);
        // Items of other types are ignored without a log line.
        if (result instanceof SingerProgram) {
            SingerProgram itemInfo = (SingerProgram) result;
            if (DebugLog.enabled) {
                DebugLog.info(logTag, "handleItem:SingerProgram" + itemInfo.getName());
            }
            addItem(new NavItem(itemInfo.getId()));
        }
    }

    @Override
    protected void onFlushItems(List<NavItem> items) {
        NavStatistics.exposeModuleSimple(KGCommonApplication.getContext()
                .getString(R.string.lbook_mine_radio_more), pageName, items);
    }

    @Override
    public String createLogTag() {
        return "MineProgramExposeCollector";
    }
}
