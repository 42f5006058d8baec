/*
 * Decides whether the cloud state counts as available and reports that once per instance as a
 * statistics event. setAvailableAsync sets a flag on the Android main thread. isAvailable returns
 * false whenever the local music data provider holds a non-empty list, and otherwise returns the
 * flag. reportStatus sends that result through StatisticsReporter.
 */
package com.zaltatro.framework.mymusic;

import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CloudStateReporter {
    /**
     * Assigned from the main thread by setAvailableAsync.
     */
    private boolean available;
    /**
     * Set before the report is queued, so later calls to reportStatus do nothing.
     */
    private boolean reportStarted;

    public static CloudStateReporter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private CloudStateReporter() {
    }

    public void setAvailableAsync(final boolean available) {
        // subscribeOn(mainThread) runs the assignment on the Android main thread; the emitted
        // empty string itself is not used.
        rx.Observable.just("").subscribeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            public void updateAvailable(String param) {
                CloudStateReporter.this.available = available;
            }

            @Override
            public void call(Object s) {
                updateAvailable((String) s);
            }
        });
    }

    public boolean isAvailable() {
        // For example, a provider list with 5 songs gives false even if available is true, while a
        // null provider, null list or empty list returns the stored flag.
        return LocalMusicManager.MyMusicDataProvider != null && LocalMusicManager.MyMusicDataProvider.getList() != null && !LocalMusicManager.MyMusicDataProvider.getList().isEmpty() ? false : this.available;
    }

    public void reportStatus() {
        if (!this.reportStarted) {
            this.reportStarted = true;
            // isAvailable is evaluated on the calling thread while the Observable is built; only
            // the report itself runs on the io scheduler.
            rx.Observable.just(Boolean.valueOf(this.isAvailable())).subscribeOn(Schedulers.io()).subscribe(new rx.functions.Action1() {
                public void updateStatus(Boolean param) {
                    EasyTraceTask report = new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.CLOUD_STATE_REPORT);
                    // ivar1 is "0" when available and "1" otherwise.
                    report.setIvar1(param ? "0" : "1");
                    StatisticsReporter.submit(report);
                }


                @Override
                public void call(Object aBoolean) {
                    updateStatus((Boolean) aBoolean);
                }
            });
        }

    }

    /**
     * The instance is created when this holder class is first initialized, which the JVM does
     * once, on the first getInstance call.
     */
    private static class InstanceHolder {
        public static CloudStateReporter INSTANCE = new CloudStateReporter();
    }
}
