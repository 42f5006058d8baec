/*
 * Reports singer programs that are at least partly visible in a ListView, reading them from the
 * on-screen child views rather than from adapter positions. The message's obj must be a
 * ListAdapter with items, but only its count is used. Each child's view with id j84 is expected to
 * carry a SingerProgram as its tag. Program ids that are found are queued with addItem and
 * followed by flushPending, and onFlushItems reports a batch under the singer-detail program
 * string.
 */
package com.zaltatro.android.audiobook.mainv2.expose.collector;

import android.os.Message;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaltatro.android.audiobook.mainv2.base.ExposePage;
import com.zaltatro.android.audiobook.mainv2.expose.ExposeHelper;
import com.zaltatro.android.audiobook.mainv2.navigation.NavItem;
import com.zaltatro.android.audiobook.mainv2.navigation.NavStatistics;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.netmusic.bills.entity.SingerProgram;

import java.util.List;

public class SingerProgramExposeCollector extends ExposePage {
    private ListView listView;

    public SingerProgramExposeCollector(String pageName, ListView listView) {
        super(pageName);
        this.listView = listView;
    }

    @Override
    protected boolean handleExposureMessage(Message msg) {
        if (DebugLog.isDebug) {
            DebugLog.log(logTag, "onHandle.adapter:" + (msg.obj == null ? "" : msg.obj.getClass().getSimpleName()));
        }
        if (!(msg.obj instanceof ListAdapter)) {
            return false;
        }

        // An empty adapter returns false before the list is scanned.
        int adapterCount = ExposeHelper.getAdapterCount((ListAdapter) msg.obj);
        if (adapterCount <= 0) {
            return false;
        }
        // With no list, or a list with no laid-out children, the method returns false and nothing
        // is flushed.
        if (listView != null && listView.getChildCount() > 0) {
            int childCount = listView.getChildCount();
            if (DebugLog.isDebug) {
                DebugLog.log(logTag, "onHandle:" + childCount + "," + msg.obj);
            }
            for (int i = 0; i < childCount; i++) {
                final View child = listView.getChildAt(i);
                if (child == null) {
                    continue;
                }
                View contentView = child.findViewById(R.id.j84);
                if (contentView != null) {
                    Object tag = contentView.getTag();
                    if (tag instanceof SingerProgram) {
                        SingerProgram program = (SingerProgram) tag;
                        // Attached children that are scrolled out of view are filtered out by
                        // isViewPartiallyVisible, so only rows showing on screen are reported.
                        if (program != null && ExposeHelper.isViewPartiallyVisible(child, true)) {
                            NavItem navigationBean = new NavItem(program.getId());
                            addItem(navigationBean);
                            if (DebugLog.isDebug) {
                                DebugLog.log(logTag, "program:" + program.getName());
                            }
                        }
                    }
                }
            }
            // flushPending is called even when no child matched, and the method still returns true
            // in that case.
            flushPending();
            return true;
        }
        return false;
    }

    @Override
    protected void onFlushItems(List<NavItem> pending) {
        NavStatistics.exposeModuleSimple(KGCommonApplication.getContext().getString(com.zaltatro.common.R.string
                .lbook_singer_detail_program_txt), pageName, pending);
    }

    @Override
    public String createLogTag() {
        return "SingerProgramExposeCollector";
    }
}
