package talvarix.internal;

import sdk.SdkMark;

/** A job that the SDK starts when its conditions change (ReportScheduler: the statistics upload). */
@SdkMark(code = 58)
public interface Action2 {
    void start();

    default void run() {
        start();
    }
}
