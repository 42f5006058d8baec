/*
 * Runs on the main thread with the status code from moving the recorded segue file, and picks what
 * the user sees next. A zero status with a settings bundle has three outcomes. Without a valid
 * user, the login screen opens. In follow mode, completion is reported and the data is posted.
 * Otherwise another fragment is opened by class name. Any other outcome shows a toast.
 */
package com.zaltatro.segue.lead;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.segue.callback.SegueController;
import com.zaltatro.segue.helper.SegueLauncher;

class MergeResultRunnable implements Runnable {
    final MergeRunnable runnable;
    final int result;

    MergeResultRunnable(MergeRunnable runnable, int result) {
        this.runnable = runnable;
        this.result = result;
    }

    @Override
    public void run() {
        Bundle bundle = ((SegueController) runnable.owner.getFragment()).getSettingsBundle();
        // Only status 0 counts as success, and a null settings bundle is handled the same way as a
        // failed move.
        if (result == 0 && bundle != null) {
            // Without a valid user nothing is submitted; the login activity opens instead.
            if (!UserPrefs.hasValidUser()) {
                runnable.owner.getContext().startActivity(new Intent(runnable.owner.getContext(), KgUserLoginAndRegActivity.class));
            } else if (runnable.owner.isFollow()) {
                int pageSourceCode = bundle.getInt("page_source");
                EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.SEGUE_FOLLOW_COMPLETE);
                easyTraceTask.setSvar2(pageSourceCode == 0 ? "" : "");
                StatisticsReporter.report(easyTraceTask);
                SegueLauncher.sendPostData(false, bundle);
            } else {
                // The target fragment is resolved by name at run time, so a missing class is only
                // logged and nothing opens.
                try {
                    runnable.owner.getFragment().startFragment(Class.forName("com.zaltatro.android.msgcenter.LeadSingFragment"), bundle);
                } catch (ClassNotFoundException e) {
                    Log.d("SegueRecordDelegate", "ClassNotFoundException run() called" + e.getMessage());
                    e.printStackTrace();
                }
            }
        } else {
            ToastUtils.showToast(runnable.owner.getContext(), "");
        }
    }
}
