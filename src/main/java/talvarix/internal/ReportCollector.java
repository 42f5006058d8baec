/*
 * Collects deduplicated reporting events in memory for a later batch upload. recordEvent appends
 * to pending only while enabled is true, and enabled starts false. recordEvent is synchronized, so
 * pending and seenKeys change only under the instance lock.
 */
package talvarix.internal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public class ReportCollector {
    private static volatile ReportCollector instance = null;
    boolean enabled = false;
    final List<EventRecord> pending = new ArrayList();
    /**
     * Holds keys formed as label and data joined by a colon. Example: label 399378 with data
     * "get_imsi" becomes "399378:get_imsi".
     */
    final Set<String> seenKeys = new HashSet();
    private int intervalMillis = 5000;
    private Random random = new Random();

    static {
        SdkLoadIndicator_58.trigger();
    }

    private ReportCollector() {
    }

    public static ReportCollector getInstance() {
        if (instance == null) {
            synchronized (ReportCollector.class) {
                if (instance == null) {
                    instance = new ReportCollector();
                }
            }
        }
        return instance;
    }

    public final synchronized void recordEvent(int label, String data) {
        if (this.enabled) {
            // Each label/data pair is recorded only once
            String dedupeKey = label + ":" + data;
            if (this.seenKeys.add(dedupeKey)) {
                EventRecord record = new EventRecord();
                record.type = label;
                // Seconds since the epoch, cast to int.
                record.timestamp = (int) (System.currentTimeMillis() / 1000);
                record.count = 1;
                record.values = new ArrayList<>();
                record.values.add(data);
                this.pending.add(record);
            }
        }
    }
}
