package com.zaltatro.android.audiobook;

import com.zaltatro.android.audiobook.entity.ReportDataEntity;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;

/**
 * Full-width row of a report reason list, view type 25 (the report adapter's ReportItemHolder),
 * holding the reason it shows.
 */
public class ReportItem implements RadioItem {

    private final ReportDataEntity reportData;

    public ReportItem(ReportDataEntity reportData) {
        this.reportData = reportData;
    }

    public ReportDataEntity getReportData() {
        return reportData;
    }

    @Override
    public int getViewType() {
        return 25;
    }

    @Override
    public int getSpanSize() {
        return 12;
    }
}
