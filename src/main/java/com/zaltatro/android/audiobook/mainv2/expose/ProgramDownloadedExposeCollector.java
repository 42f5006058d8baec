/*
 * Reports exposure for the downloaded-programs list of an AudiobookDownloadAdapter and, when a
 * data source is set, for a recommendation module below it. handleExposureMessage first reports
 * the data source's visible items if the list's last item is on screen. It then runs handleItem on
 * each visible adapter entry, which buffers a NavItem with the group id of each DownloadAudioItem
 * that has a group, and finally calls flushPending. onFlushItems reports the items it receives
 * under the loaded-module label.
 */
package com.zaltatro.android.audiobook.mainv2.expose;

import android.os.Message;

import com.zaltatro.android.audiobook.asset.download.adapter.AudiobookDownloadAdapter;
import com.zaltatro.android.audiobook.asset.download.entity.DownloadAudioItem;
import com.zaltatro.android.audiobook.mainv2.navigation.NavItem;
import com.zaltatro.android.audiobook.mainv2.navigation.NavStatistics;
import com.zaltatro.android.audiobook.mainv2.base.RecyclerExposePage;
import com.zaltatro.android.audiobook.recommend.LocalRecDelegate;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;

import java.util.List;

/**
 * 已下载节目的曝光收集
 */
public class ProgramDownloadedExposeCollector extends RecyclerExposePage {

    /**
     * Source of the bottom recommendations; while it is null, that report is skipped.
     */
    private LocalRecDelegate dataSource;

    public ProgramDownloadedExposeCollector(String moduleName) {
        this("", moduleName);
    }

    public ProgramDownloadedExposeCollector(String parentPageName, String moduleName) {
        this(parentPageName, moduleName, "");
    }

    public ProgramDownloadedExposeCollector(String parentPageName, String moduleName, String moduleTitle) {
        super(parentPageName, moduleName, moduleTitle);
    }

    public void setDataSource(LocalRecDelegate dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    protected boolean handleExposureMessage(Message obj) {
        super.handleExposureMessage(obj);
        if(!(obj.obj instanceof AudiobookDownloadAdapter)){
            return false;
        }

        AudiobookDownloadAdapter adapter = (AudiobookDownloadAdapter) obj.obj;

        // arg1 is the first visible position and arg2 the visible count; e.g. arg1 0 and arg2 5
        // with one header give indexes -1 to 3, and -1 is then skipped.
        int firstIndex = obj.arg1;
        int exposeCount = obj.arg2;

        firstIndex = firstIndex - getHeaderCount(obj.obj); //减掉头部

        if(DebugLog.enabled){
            DebugLog.d(logTag, "onHandle:" + obj.arg1 + "," + obj.arg2 + "," + firstIndex);
        }

        /*
            列表最后一项可见时，上报底部推荐模块的曝光
         */
        if (dataSource != null && adapter != null) {
            try {
                // With 10 items the report runs when position 9 is the last visible one; with an
                // empty list both sides are -1, so the report runs as well.
                if (adapter.getRecyclerView().getLinearLayoutManager().findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    List<NavItem> items = dataSource.getVisibleItems();
                    NavStatistics.exposeModuleSimple(KGCommonApplication.getContext()
                            .getString(R.string.lbook_loadpage_rec_module), pageName, items );
                }
            } catch (NullPointerException e) {
                // A missing RecyclerView or layout manager is logged and the item loop below still
                // runs.
                DebugLog.e(e);
            }
        }

        for (int i = 0; i < exposeCount; i++) {
            int j = firstIndex+i;
            if(j>=0 && j<adapter.getCount()) {

                try {
                    Object obj1 = adapter.getDatas().get(j);
                    handleItem(obj1);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    if (DebugLog.enabled) {
                        DebugLog.e(e);
                    }
                }

            }
        }

        // Called once, after every visible entry has gone through handleItem.
        flushPending();

        return true;
    }

    @Override
    protected void handleItem(Object obj) {
        super.handleItem(obj);

        if (obj instanceof DownloadAudioItem) {
            DownloadAudioItem dlItem = (DownloadAudioItem) obj;
            // Entries without a group add nothing.
            if (dlItem.group != null) {

                if (DebugLog.enabled) {
                    DebugLog.i(logTag, "onHandle:ProgramLocalGroup:" + dlItem.group.getName());
                }

                addItem(new NavItem(dlItem.group.getId()));
            }
        }
    }

    @Override
    protected void onFlushItems(List<NavItem> items) {
        NavStatistics.exposeModuleSimple(KGCommonApplication.getContext().getString(R.string.lbook_loadpage_loaded_module), pageName, items);
    }

    @Override
    public String createLogTag() {
        return "ProgramDownloadedExposeCollector";
    }
}
