// Stand-in for the audio fingerprint SDK's fingerprint maker, which is not available to this build:
// it makes no fingerprint (make reports a failure), so no match is ever asked for.
package com.zaltatro.framework.musichunter.fp2013;

import java.util.concurrent.Semaphore;

public class FingerprintMaker {
    private final Fingerprint2013 fingerprinter;
    private final FingerprintHumph humph;
    private final int recordType;
    private final Semaphore permit = new Semaphore(1);

    public FingerprintMaker(Fingerprint2013 fingerprinter, FingerprintHumph humph, int recordType) {
        this.fingerprinter = fingerprinter;
        this.humph = humph;
        this.recordType = recordType;
    }

    /**
     * Fingerprints pcm into out; answers {status, size}: status below 0 is a failure, 0 no
     * fingerprint, above 0 one of size bytes. Without the SDK: a failure.
     */
    public int[] make(byte[] pcm, byte[] out, boolean last) {
        return new int[]{-1, 0};
    }

    /** The kind of recognize request the fingerprints are for: 1 humming, 0 a song. */
    public int getRequestType() {
        return recordType == 1 ? 1 : 0;
    }

    /** Takes the maker for one slice; false when another slice holds it. */
    public boolean tryAcquire() {
        return permit.tryAcquire();
    }

    public void release() {
        if (permit.availablePermits() == 0) {
            permit.release();
        }
    }
}
