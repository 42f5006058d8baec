/*
 * Sends statistics events: each method wraps an EasyTraceEvent in a StatisticsEvent built with the
 * application context, sets any extra fields given, and passes it to StatisticsReporter.submit. No
 * method keeps state, so calls can be made in any order.
 */
package com.zaltatro.android.aiRead.make;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

public class EasyTraceReporter {

    /**
     * Submits the event with no extra fields set.
     */
    public static void report(EasyTraceEvent easyTraceEvent) {
        StatisticsReporter.submit(new StatisticsEvent(KGCommonApplication.getContext(), easyTraceEvent));
    }

    /** Submits an event that is already built. */
    public static void report(StatisticsEvent event) {
        StatisticsReporter.submit(event);
    }

    public static void reportWithValue(EasyTraceEvent easyTraceEvent, String value) {
        // Sets the value on the caller's own event object, so the value stays on it if the same
        // event is reported again.
        easyTraceEvent.setValue(value);
        StatisticsReporter.submit(new StatisticsEvent(KGCommonApplication.getContext(), easyTraceEvent));
    }

    public static void reportSvar2(EasyTraceEvent easyTraceEvent, String svar2) {
        StatisticsReporter.submit(new StatisticsEvent(KGCommonApplication.getContext(), easyTraceEvent).setSvar2(svar2));
    }

    public static void reportSvar1(EasyTraceEvent easyTraceEvent, String svar1) {
        StatisticsReporter.submit(new StatisticsEvent(KGCommonApplication.getContext(), easyTraceEvent).setSvar1(svar1));
    }

    public static void reportSvar1And2(EasyTraceEvent easyTraceEvent, String svar1, String svar2) {
        // Both fields go on the same wrapper before submission, so the order of the setter calls
        // does not change what is sent.
        StatisticsReporter.submit(new StatisticsEvent(KGCommonApplication.getContext(), easyTraceEvent).setSvar2(svar2).setSvar1(svar1));
    }

    public static void reportSvar2AndAbsSvar3(EasyTraceEvent easyTraceEvent,String svar2,String absSvar3){
        StatisticsReporter.submit(new StatisticsEvent(KGCommonApplication.getContext(),easyTraceEvent).setSvar2(svar2).setAbsSvar3(absSvar3));
    }

    public static void reportSvar1To3(EasyTraceEvent easyTraceEvent,String svar1,String svar2,String absSvar3){
        StatisticsReporter.submit(new StatisticsEvent(KGCommonApplication.getContext(),easyTraceEvent).setSvar1(svar1).setSvar2(svar2).setAbsSvar3(absSvar3));
    }

    public static void reportFo(EasyTraceEvent easyTraceEvent, String svar1) {
        // The string passed as svar1 is written to the Fo field, not to svar1.
        StatisticsReporter.submit(new StatisticsEvent(KGCommonApplication.getContext(), easyTraceEvent).setFo(svar1));
    }

    public static void reportIvar1(EasyTraceEvent easyTraceEvent, String ivar1) {
        StatisticsReporter.submit(new StatisticsEvent(KGCommonApplication.getContext(), easyTraceEvent).setIvar1(ivar1));
    }

    public static void reportIvar1And2(EasyTraceEvent easyTraceEvent, String ivar1, String ivar2) {
        // Sets ivar1 and ivar2 on the same wrapper, which is then submitted once.
        StatisticsReporter.submit(new StatisticsEvent(KGCommonApplication.getContext(), easyTraceEvent).setIvar1(ivar1).setIvarr2(ivar2));
    }

}
