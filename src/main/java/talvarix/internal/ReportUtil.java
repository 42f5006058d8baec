package talvarix.internal;

import sdk.SdkMark;

/** Checks of pushed command data, and the report of how a pushed command was handled. */
@SdkMark(code = 58)
public final class ReportUtil {
    /** Phase of a report: the command was handled. */
    static final int PHASE_HANDLED = 3;

    private ReportUtil() {
    }

    /** The struct holds at least count strings. */
    public static boolean checkCount(StringListStruct struct, int count) {
        return struct != null && struct.list != null && struct.list.size() >= count;
    }

    public static boolean isValid(StringListStruct struct, int count) {
        return checkCount(struct, count);
    }

    /** Reports the command's result (1 handled, 2 bad data) to the server. */
    public static void report(long seqNo, long pushId, DataPacket packet, int result) {
        StatReporter reporter = ServiceRegistry.get(StatReporter.class);
        if (reporter != null && packet != null) {
            reporter.report(seqNo, pushId, packet.type, packet.count, PHASE_HANDLED, result);
        }
    }

    public static void sendResult(long seqNo, long pushId, DataPacket packet, int result) {
        report(seqNo, pushId, packet, result);
    }
}
