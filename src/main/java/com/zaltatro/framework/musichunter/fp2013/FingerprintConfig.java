package com.zaltatro.framework.musichunter.fp2013;

/**
 * How the recognizer makes and sends its fingerprints: the fingerprint format it declares to the
 * server (fptype 2 or 1), and whether it runs in test mode, where an empty final fingerprint is
 * replaced by a known test payload.
 */
public class FingerprintConfig {

    private static final FingerprintConfig INSTANCE = new FingerprintConfig();

    /** The fingerprints are made in the second format. */
    private final boolean fpTypeV2 = true;
    private final boolean testMode = false;

    private FingerprintConfig() {
    }

    public static FingerprintConfig getInstance() {
        return INSTANCE;
    }

    public boolean isFpTypeV2() {
        return fpTypeV2;
    }

    public boolean isTestMode() {
        return testMode;
    }
}
