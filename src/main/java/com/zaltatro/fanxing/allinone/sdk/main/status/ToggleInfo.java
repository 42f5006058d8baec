/*
 * Only status 1 reads as on; 0, 2 or any other value reads as off.
 */
package com.zaltatro.fanxing.allinone.sdk.main.status;

public class ToggleInfo {
    public int status;

    public boolean isStatusOn() {
        return status == 1;
    }
}
