/*
 * Status payload whose helpers test raw ints: isReady needs stage 2 and step 3 together, and
 * isEnabled needs the private mode to equal 1.
 */
package com.zaltatro.fanxing.allinone.sdk.main.status;

public class StatusInfo {
    public int code;
    public int level;
    public String message = "";
    public long expireTime;

    private int mode;
    public int stage;
    public int step;

    public boolean isReady() {
        return stage == 2 && step == 3;
    }

    public boolean isEnabled() {
        return mode == 1;
    }
}
