package com.zaltatro.android.app.tabting.follow;

import android.os.SystemClock;

import com.zaltatro.android.app.tabting.recommend.RecAllTabFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * The listen tab's statistics. {@link #report()} tells that the recommend feed was refreshed (its
 * steps 5 and 6 answered). An instance follows the main page's resume and pause for the
 * recommend tab ("a") and reports the time the tab was shown, once per showing.
 */
public class TabTingReporter {

    private final RecAllTabFragment tab;
    private boolean resumed;
    private boolean fragmentResumed;
    private long shownAt;

    public TabTingReporter(RecAllTabFragment tab) {
        this.tab = tab;
    }

    /** The recommend feed was refreshed. */
    public static void report() {
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.TING_TAB_REFRESH));
    }

    public void onResume() {
        resumed = true;
        update();
    }

    public void onPause() {
        resumed = false;
        update();
    }

    public void onFragmentResume() {
        fragmentResumed = true;
        update();
    }

    public void onFragmentPause() {
        fragmentResumed = false;
        update();
    }

    /** The tab shows while both the activity and the main page are resumed. */
    private void update() {
        boolean shown = resumed && fragmentResumed && tab != null;
        if (shown && shownAt == 0) {
            shownAt = SystemClock.elapsedRealtime();
        } else if (!shown && shownAt != 0) {
            long cost = SystemClock.elapsedRealtime() - shownAt;
            shownAt = 0;
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.PAGE_STAY_TIME)
                    .setSpt(String.valueOf(cost))
                    .setSvar1("RecAllTabFragment"));
        }
    }
}
