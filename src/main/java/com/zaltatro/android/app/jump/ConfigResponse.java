/*
 * Holds a config reply's status, error code and data. Success means status equals 1.
 */
package com.zaltatro.android.app.jump;

public class ConfigResponse {
    public int status;
    public int errCode;
    public String data;

    public boolean isSuccess() {
        return status == 1;
    }
}
