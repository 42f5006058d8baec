/*
 * Handles a tap on the recommend page's bottom bar by handing the user from the recommend tabs to
 * the player. It records the tap for data collection, then queues three steps on the bar's message
 * queue and hides the bar at once.
 */
package com.zaltatro.android.app.tabting;

import android.view.View;

import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

class TingMainFragment$13 implements View.OnClickListener {
   final TingMainFragment fragment;

    TingMainFragment$13(TingMainFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The three posts run in the order posted, after the current click returns. First the
     * recommend tab is marked not visible, then the parent switches to tab 0, then the player
     * opens. The trace and the hide run right away, before any of them. The parent is cast to
     * XTingMainFragment without a type check.
     */
    public void onBottomBarClick(View view) {
        this.fragment.bottomBarView.post(new Runnable() {
            public void run() {
                if(TingMainFragment$13.this.fragment.recommendController.isInitialized()) {
                    TingMainFragment$13.this.fragment.recommendController.setTabUserVisible(false);
                }

            }
        });
        this.fragment.bottomBarView.post(new Runnable() {
            public void run() {
                if(TingMainFragment$13.this.fragment.getParentFragment() != null) {
                    ((XTingMainFragment)TingMainFragment$13.this.fragment.getParentFragment()).selectTab(0, false);
                }

            }
        });
        this.fragment.bottomBarView.post(new Runnable() {
            public void run() {
                TingMainFragment$13.this.fragment.showPlayerFragment(true);
            }
        });
        StatisticsReporter.trace(EasyTraceEvent.BOTTOM_BAR_CLICK);
        this.fragment.bottomBarView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // A failure in click collection is swallowed so that it can never stop the bar from
        // handling the tap.
        try {
            DataCollector.getInstance().collectClick(view);
        } catch (Throwable ignored) {
            ;
        }

        this.onBottomBarClick(view);
    }
}
