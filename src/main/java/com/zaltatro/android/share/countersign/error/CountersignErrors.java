package com.zaltatro.android.share.countersign.error;

/**
 * Why a song's short link could not be had for a share: the link service could not be reached
 * (NotAvailable), or the song may not be shared (NotShareable).
 */
public final class CountersignErrors {
    private CountersignErrors() {
    }

    /** The link service did not answer, or answered nothing usable. */
    public static class NotAvailable extends Exception {
        public NotAvailable(String message) {
            super(message);
        }
    }

    /** The song may not be shared. */
    public static class NotShareable extends Exception {
        public NotShareable(String message) {
            super(message);
        }
    }
}
