/*
 * Shows a one-off loading message through a fresh LoadInfo bound to a fragment or an activity.
 * Reporting is suppressed when the activity is not valid. The LoadInfo is never returned, so the
 * caller cannot finish it through this class.
 */
package com.zaltatro.ktv.android.common.loading;

import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.utils.DisplayUtils;

public class LoadingUtils {

    public static void showLoading(AbsFrameworkFragment fragment, String message) {
        LoadInfo loadInfo = LoadReporter.newBuilder().setFragment(fragment).build();
        // Checks the fragment's host activity, because that activity, not the fragment itself, is
        // what isActivityValid tests.
        if (!DisplayUtils.isActivityValid(fragment.getHostActivity())) {
            loadInfo.suppressReport();
        }
        loadInfo.showMessage(message);
    }

    /**
     * Despite its name, the fragment parameter here is an activity. It is used both to build the
     * loader and for the validity check.
     */
    public static void showLoading(AbsFrameworkActivity fragment, String message) {
        LoadInfo loadInfo = LoadReporter.newBuilder().setActivity(fragment).build();
        if (!DisplayUtils.isActivityValid(fragment)) {
            loadInfo.suppressReport();
        }
        loadInfo.showMessage(message);
    }

}
