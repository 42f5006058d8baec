/*
 * Reports exposures of CC MV tab items. The base presenter checks items through this class's
 * filter, which keeps any non-null item. Single report events become one statistics trace per MV
 * or H5 item. Batched report events are forwarded to a FlowZoneUtils request that sends the MV ids
 * in one call. The Object-typed handlers cast blindly, so the presenter must only feed them
 * SvCCMVItemData.
 */
package com.zaltatro.android.shortvideo.ccmvtab.expose;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.shortvideo.ccmvtab.SvKanCCMVTabRecEntity;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.shortvideo.expose.ISvFilterBuilder;
import com.zaltatro.shortvideo.expose.SvAbsExposePresenter;

import java.util.List;

public class ExposeStatsReporter extends SvAbsExposePresenter implements ISvFilterBuilder {
    private FlowZoneUtils flowZoneUtils;

    /**
     * Registers itself as the filter builder, so every candidate item from the base presenter
     * passes through filter before it is reported.
     */
    public ExposeStatsReporter() {
        setFilterBuilder(this);
    }

    /**
     * MV items send an MV_ITEM trace carrying mixid and mvid, and H5 items send an H5_ITEM trace
     * carrying their index. Other types and null data report nothing.
     */
    protected void reportStats(SvKanCCMVTabRecEntity.SvCCMVItemData data) {
        //here to stats event
        if (data != null) {
            if (data.isMvType()) {
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.MV_ITEM).setScidAlbumid(String.valueOf(data.mixid))
                        .setIvar1(data.mvid));
            } else if (data.isH5Type()) {
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.H5_ITEM).setSvar1(String.valueOf(data.index)));
            }
        }
    }

    protected void reportBI(SvKanCCMVTabRecEntity.SvCCMVItemData data) {
    }

    @Override
    protected void onHandleReportEvent(Object data) {
        reportStats((SvKanCCMVTabRecEntity.SvCCMVItemData) data);
    }

    @Override
    protected void onHandleBIEvent(Object data) {
        reportBI((SvKanCCMVTabRecEntity.SvCCMVItemData) data);
    }

    /**
     * The request helper is created on the first batch with the application context, then reused
     * for every later batch, so its parameters carry over between calls.
     */
    @Override
    protected void onHandleReportEvent(List data) {
        if (flowZoneUtils==null){
            flowZoneUtils=new FlowZoneUtils(KGApplication.getContext());
        }
        flowZoneUtils.exposeMvs(data);
    }

    @Override
    public boolean filter(int id, Object item) {
        //judge whether is qualified data
        return isValidItem(id, (SvKanCCMVTabRecEntity.SvCCMVItemData) item);
    }

    /**
     * Accepts every non-null item whatever its type; only exposeMvs later drops non-MV entries.
     */
    public boolean isValidItem(int id, SvKanCCMVTabRecEntity.SvCCMVItemData item) {
        if (item != null) {
            item.isMvType();
        }
        return item != null;
    }
}
