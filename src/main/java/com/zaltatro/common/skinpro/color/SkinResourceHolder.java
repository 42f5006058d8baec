package com.zaltatro.common.skinpro.color;

/** What loading a skin came to: the skin's version and, on failure, why. */
public class SkinResourceHolder {

    /** Loaded. */
    public static final int OK = 0;
    /** The skin's file is not there (any more): it has to be downloaded again. */
    public static final int ERROR_FILE_MISSING = 4407;

    private final String innerVersion;
    private final int errorCode;

    public SkinResourceHolder(String innerVersion, int errorCode) {
        this.innerVersion = innerVersion;
        this.errorCode = errorCode;
    }

    public String getInnerVersion() {
        return innerVersion;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getCode() {
        return errorCode;
    }
}
