/*
 * Routes exposure callbacks from SvAbsExposePresenter for SvCCMVItemData: single-item report and
 * BI events are cast to SvCCMVItemData and handed to reportStats and reportBI, whose bodies here
 * are empty. The list callback does nothing, so nothing is sent unless a subclass overrides these
 * methods.
 */
package com.zaltatro.android.shortvideo.ccmvtab.expose;

import com.zaltatro.android.shortvideo.ccmvtab.SvKanCCMVTabRecEntity;
import com.zaltatro.shortvideo.expose.SvAbsExposePresenter;

import java.util.List;

public class ExposeEventReporter extends SvAbsExposePresenter<SvKanCCMVTabRecEntity.SvCCMVItemData> {

    protected void reportStats(SvKanCCMVTabRecEntity.SvCCMVItemData data) {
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

    @Override
    protected void onHandleReportEvent(List<SvKanCCMVTabRecEntity.SvCCMVItemData> data) {
    }
}
