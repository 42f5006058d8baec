/*
 * Reporter that ignores every event, so callers need no null checks.
 */
package com.zaltatro.fanxing.allinone.bi.report;

//默认不崩溃的机制
public class NoOpReporter implements Reporter {

    @Override
    public void report(String eventId, String data) { }


}
