/*
 * Value object passed from AnchorEntranceManager to its listeners, holding the anchor status code,
 * an optional data verify status and whether the new entrance was enabled.
 */
package com.zaltatro.android.audiobook.n;

public class AnchorStatusResult {
    private int anchorStatus;
    private int dataVerifyStatus;
    /**
     * Defaults to true, but AnchorEntranceManager overwrites it from config before each dispatch.
     */
    private boolean isNewEntrance = true;

    /**
     * Leaves dataVerifyStatus at 0.
     */
    public AnchorStatusResult(int status) {
        this.anchorStatus = status;
    }

    public AnchorStatusResult(int status, int dataVerifyStatus) {
        this.anchorStatus = status;
        this.dataVerifyStatus = dataVerifyStatus;
    }

    public boolean isNewEntrance() {
        return isNewEntrance;
    }

    public void setNewEntrance(boolean newEntrance) {
        isNewEntrance = newEntrance;
    }

    public int getAnchorStatus() {
        return anchorStatus;
    }

    public int getDataVerifyStatus() {
        return dataVerifyStatus;
    }

    @Override
    public String toString() {
        return "AnchorStatusResult{" +
                "anchorStatus=" + anchorStatus +
                ", dataVerifyStatus=" + dataVerifyStatus +
                ", isNewEntrance=" + isNewEntrance +
                '}';
    }
}
