package com.zaltatro.android.audiobook.aireadradio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.audiobook.entity.ReportDataEntity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;

/**
 * The page that reports an AI radio or work to the editors.
 */
public class AIRadioReportFragment extends DelegateFragment {

    /** The reason the user types in the report's edit row. */
    private String reportText = "";

    public void onReportTextChanged(String text) {
        reportText = text == null ? "" : text;
    }

    /** A click on a reason row picks or unpicks that reason; the row shows it on its next bind. */
    public void onReportItemClick(ReportDataEntity reportData) {
        if (reportData != null) {
            reportData.setChecked(!reportData.isChecked());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_page_title, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(R.string.screens_report);
    }
}
