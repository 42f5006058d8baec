/*
 * Declares the view a report screen implements. Besides the ViewContract.HintView methods, it is
 * given a list of report entries to show, or told to show an empty or error page.
 */
package com.zaltatro.android.audiobook.aireadradio.contract;

import com.zaltatro.android.audiobook.contract.ViewContract;
import com.zaltatro.android.audiobook.entity.ReportDataEntity;

import java.util.List;

public interface ReportContract {
    /**
     * 报告界面
     */
    interface ReportView extends ViewContract.HintView{
        /**
         * 显示内容
         */
        void showReports(List<ReportDataEntity> list);

        /**
         * 显示无数据页面
         */
        void showEmpty();

        /**
         * 显示错误数据
         */
        void showError();

    }
}
