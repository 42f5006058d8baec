package com.zaltatro.common.share;

/**
 * A share result noted before the share session ends (ShareApmReporter.putPending): the error code
 * (te), the stage it happened at and the error words (fs) that the session then reports.
 */
class PendingShareRecord {
    private final String te;
    private final int position;
    private final String fs;

    PendingShareRecord(String te, int position, String fs) {
        this.te = te;
        this.position = position;
        this.fs = fs;
    }

    String getTe() {
        return te;
    }

    int getPosition() {
        return position;
    }

    String getFs() {
        return fs;
    }
}
