/*
 * Measures how long an album page stays visible and reports it as a stay-duration statistic.
 * onResume and onFragmentResume both record the start time. onFragmentPause reports unless
 * skipNextPauseReport is set; onPause reports only when onFragmentPause has not run and
 * reportOnPause is on, so one visit is not sent through both pause paths. onAlbumPickerEvent
 * separately times an album-picker visit between two events.
 */
package com.zaltatro.android.albumsquare.square.content;

import android.os.SystemClock;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.gallery.options.SelectionOptions;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

/**
 * 记录fragment的停留时长
 */
public abstract class AlbumContentSptFragment extends DelegateFragment {

    /**
     * Elapsed-realtime start of the visit; 0 means not yet resumed, which reportStayDuration
     * skips.
     */
    protected long lastResumeTime = 0;
    protected boolean isPaused = false; //标识onFragmentPause方法是否已回调
    /**
     * Consumed by the next onFragmentPause, which resets it whether or not it skipped.
     */
    protected boolean skipNextPauseReport = false;//标识下一次onFragmentPause是否跳过上报

    protected boolean reportOnPause = true;

    public long lastAlbumPickTime = 0;


    @Override
    public boolean hasFakeNavigationBar() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        lastResumeTime = SystemClock.elapsedRealtime();


    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        isPaused = false;
        lastResumeTime = SystemClock.elapsedRealtime();


    }


    @Override

    public void onFragmentPause() {

        super.onFragmentPause();
        isPaused = true;

        if (!skipNextPauseReport) {
            reportStayDuration();

        }
        skipNextPauseReport = false;
    }


    @Override
    public void onPause() {
        super.onPause();
        if (!isPaused && reportOnPause) {
            reportStayDuration();

        }
    }

    protected void reportStayDuration() {
        // Only durations strictly between 1000 and 600000 ms are sent. Resumed 30000 ms ago
        // reports "30000"; 800 ms or exactly 600000 ms is dropped.
        if (lastResumeTime > 0) {
            long duration = SystemClock.elapsedRealtime() - lastResumeTime;
            if (duration > 1000 && duration < 10 * 60 * 1000) {
                //停留时长过长或者过短就不上报
                StatisticsEvent srcEvent = new StatisticsEvent(getContext(), EasyTraceKeys.ALBUM_PAGE_STAY);
                StatisticsReporter.report(srcEvent.setSpt(duration + "").setSvar1(getPageName()).setIvar1(getReportExtra()));

            }

        }

    }

    public void onAlbumPickerEvent(SelectionOptions selectionOptions) {


        // A camera-enabled event marks the picker start. A later single-choice event reports the
        // elapsed time under a fixed page name and resets the start to 0. A multi-choice event
        // only turns reportOnPause back on.
        if (selectionOptions.getShowCamera()) {
            lastAlbumPickTime = SystemClock.elapsedRealtime();

        } else {
            if (selectionOptions.getSingleChoice()) {
                if (lastAlbumPickTime > 0) {
                    long duration = SystemClock.elapsedRealtime() - lastAlbumPickTime;
                    lastAlbumPickTime = 0;
                    if (duration > 1000 && duration < 10 * 60 * 1000) {
                        //停留时长过长或者过短就不上报
                        StatisticsEvent srcEvent = new StatisticsEvent(getContext(), EasyTraceKeys.ALBUM_PAGE_STAY);
                        StatisticsReporter.report(srcEvent.setSpt(duration + "").setSvar1("相册选择页"));

                    }

                }

            } else {
                reportOnPause = true;

            }
        }


    }

    protected String getReportExtra() {
        return "";
    }

    /** Hook for album pages that show a comments' top label; the base page has none. */
    public void getTopLabelTag() {
    }

    /** Whether the page keeps a horizontal fling to itself; the base page lets every fling pass. */
    public boolean shouldInterceptFling(float velocityX) {
        return false;
    }

    abstract String getPageName();

}
