/*
 * Mutable record of one ad's touch and click signals: down and up coordinates, timestamps, click
 * and exposure flags, two counters and two strings, read and written through getters and setters.
 * TrackingReporter holds one instance and builds its report from it, and that report depends on
 * the sentinel defaults: -999 for coordinates and counters, 0 for timestamps and null for strings.
 */
package com.qq.e.comm.plugin.config;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class TrackingData {
    /**
     * -999 means no position was recorded; TrackingReporter casts these to int, so an unset
     * coordinate is reported as "-999".
     */
    private float downX = -999.0F;
    private float downY = -999.0F;
    private float upX = -999.0F;
    private float upY = -999.0F;
    /**
     * 0 means unset; TrackingReporter computes a duration only when both of its timestamps are
     * above 0.
     */
    private long createTime = 0L;
    private long clickTime = 0L;
    private long downTime = 0L;
    private long upTime = 0L;
    private boolean clicked = false;
    private boolean exposed = false;
    /**
     * Negative means not counted; TrackingReporter writes da and db only for values of 0 or more,
     * so the -999 default leaves them out.
     */
    private int clickCount = -999;
    private int moveCount = -999;
    /**
     * A null or empty value leaves its key out of the report.
     */
    private String sizeInfo = null;
    private String traceId = null;

    static {
        SdkLoadIndicator_55.trigger();
    }

    public TrackingData() {
    }

    public int getClickCount() {
        return this.clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public int getMoveCount() {
        return this.moveCount;
    }

    public void setMoveCount(int moveCount) {
        this.moveCount = moveCount;
    }

    public String getSizeInfo() {
        return this.sizeInfo;
    }

    public void setSizeInfo(String sizeInfo) {
        this.sizeInfo = sizeInfo;
    }

    public String getTraceId() {
        return this.traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public float getDownX() {
        return this.downX;
    }

    public void setDownX(float downX) {
        this.downX = downX;
    }

    public float getDownY() {
        return this.downY;
    }

    public void setDownY(float downY) {
        this.downY = downY;
    }

    public float getUpX() {
        return this.upX;
    }

    public void setUpX(float upX) {
        this.upX = upX;
    }

    public float getUpY() {
        return this.upY;
    }

    public void setUpY(float upY) {
        this.upY = upY;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getClickTime() {
        return this.clickTime;
    }

    public void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }

    public long getDownTime() {
        return this.downTime;
    }

    public void setDownTime(long downTime) {
        this.downTime = downTime;
    }

    public long getUpTime() {
        return this.upTime;
    }

    public void setUpTime(long upTime) {
        this.upTime = upTime;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    // Resets everything except the create time, counters and string info
    public void reset() {
        // After this, a buildReport with no new touch data yields -999 for all four durations,
        // since click, down and up times are all 0.
        this.downX = -999.0F;
        this.downY = -999.0F;
        this.upX = -999.0F;
        this.upY = -999.0F;
        this.clickTime = 0L;
        this.downTime = 0L;
        this.upTime = 0L;
        this.clicked = false;
        this.exposed = false;
    }

    public boolean isExposed() {
        return this.exposed;
    }

    public void setExposed(boolean exposed) {
        this.exposed = exposed;
    }
}
