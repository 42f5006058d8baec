package com.zaltatro.android.module.entity;

/**
 * The answer of the face-verification check (VerifyFetcher): status 1 with whether the face
 * passed, or status 0 with the server's error code.
 */
public class VerifyResult {
    public int status;
    public int errorCode;
    public boolean passed;

    @Override
    public String toString() {
        return "VerifyResult{status=" + status + ", errorCode=" + errorCode + ", passed=" + passed + "}";
    }
}
