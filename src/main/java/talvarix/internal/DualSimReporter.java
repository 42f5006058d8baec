package talvarix.internal;

import java.util.LinkedHashSet;
import java.util.Set;

import sdk.SdkMark;

/** Keeps which dual-SIM queries a cloud solution answered, each action once, and logs it. */
@SdkMark(code = 58)
public final class DualSimReporter {
    private static volatile DualSimReporter instance;
    final Set<String> answered = new LinkedHashSet<String>();

    private DualSimReporter() {
    }

    public static DualSimReporter getInstance() {
        if (instance == null) {
            synchronized (DualSimReporter.class) {
                if (instance == null) {
                    instance = new DualSimReporter();
                }
            }
        }
        return instance;
    }

    public static void report(String action) {
        DualSimReporter reporter = getInstance();
        synchronized (reporter.answered) {
            if (!reporter.answered.add(action)) {
                return;
            }
        }
        Logger.info("DualsimCloudAdapter", "answered by cloud solution: " + action);
    }
}
