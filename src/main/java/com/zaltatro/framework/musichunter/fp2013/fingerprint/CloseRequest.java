package com.zaltatro.framework.musichunter.fp2013.fingerprint;

/**
 * Ends a recognize session on the service when a round stopped before its last slice was sent: a
 * last, empty request for the session's fingerprint id.
 */
public class CloseRequest {
    private final String mid;
    private final int recordType;
    private long fingerprintId;

    public CloseRequest(String mid, int recordType) {
        this.mid = mid;
        this.recordType = recordType;
    }

    public void setFingerprintId(long fingerprintId) {
        this.fingerprintId = fingerprintId;
    }

    /** Sends the close; synchronous, so call it off the main thread. */
    public RecognizeResult execute() {
        RecognizeRequest request = new RecognizeRequest();
        request.setFingerprintId(fingerprintId);
        request.setMid(mid);
        request.setRequestType(recordType == 1 ? 1 : 0);
        request.setPostData(new byte[0], true);
        request.setTimeout(0);
        return request.recognize("close");
    }
}
