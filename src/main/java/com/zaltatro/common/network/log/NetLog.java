package com.zaltatro.common.network.log;

/**
 * Logging of the network layer. The app hands the layer a {@link Logger} through its network
 * config, and the layer writes through it.
 */
public final class NetLog {

    private NetLog() {
    }

    /** Where the network layer's log lines go. */
    public interface Logger {
        void log(String msg);

        void logDebug(String tag, String info);

        void logError(String tag, String info);

        void logErrorWithStack(String tag, String info, Throwable tr);

        void logWarn(String tag, String info);

        void logException(Throwable t);

        boolean isDebugMode();
    }
}
