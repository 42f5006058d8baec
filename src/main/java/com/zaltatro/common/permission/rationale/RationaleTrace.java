package com.zaltatro.common.permission.rationale;

/**
 * Holds the one callback that records which permission rationales were shown, and answers
 * whether one was shown before. The app sets it at start (PermissionTraceOp.handlePermissionTrace).
 */
public class RationaleTrace {

    private static final RationaleTrace INSTANCE = new RationaleTrace();

    private volatile TraceCallback traceCallback;

    public static RationaleTrace getInstance() {
        return INSTANCE;
    }

    public void setTraceCallback(TraceCallback traceCallback) {
        this.traceCallback = traceCallback;
    }

    public interface TraceCallback {
        /** A rationale with the given text was shown for these permissions. */
        void onTraceOccur(String[] permissions, String requestText);

        /** Whether the rationale with this text was shown before for the permission. */
        boolean hasShowPermissionRationale(String text, String permission);
    }
}
