package com.zaltatro.common.network;

/** Writes a network failure out for the statistics: its kind and message, without line breaks. */
public final class NetworkErrors {

    private NetworkErrors() {
    }

    /** E.g. "SocketTimeoutException:connect timed out"; the cause's when the failure wraps one. */
    public static String getMessage(Throwable e) {
        Throwable t = e;
        while (t.getCause() != null && t.getCause() != t && t.getMessage() == null) {
            t = t.getCause();
        }
        String msg = t.getClass().getSimpleName() + ":" + (t.getMessage() == null ? "" : t.getMessage());
        return msg.replace('\n', ' ').replace('\r', ' ');
    }
}
