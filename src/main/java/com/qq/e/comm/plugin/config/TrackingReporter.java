/*
 * Owns one TrackingData, handed out by getData for callers to fill, and turns it into a JSON
 * string of short keys in buildReport. Create and click times can also be set here directly.
 * buildReport derives four durations from the stored timestamps, writes coordinates as truncated
 * ints, and adds optional fields only when they hold a value.
 */
package com.qq.e.comm.plugin.config;

import android.text.TextUtils;

import com.qq.e.comm.plugin.util.JsonWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

@SdkMark(code = 55)
public class TrackingReporter {
    /**
     * Never replaced, so getData always returns the instance that buildReport reads.
     */
    private TrackingData data = new TrackingData();

    static {
        SdkLoadIndicator_55.trigger();
    }

    public TrackingReporter() {
    }

    public TrackingData getData() {
        return this.data;
    }

    public void setCreateTime(long t) {
        this.data.setCreateTime(t);
    }

    public void setClickTime(long t) {
        this.data.setClickTime(t);
    }

    /**
     * Each duration needs both of its timestamps above 0; for example downTime 1000 and upTime
     * 1150 give pressTime 150, while upTime 0 leaves -999.
     */
    public String buildReport() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // -999 marks a duration that could not be computed
        long pressTime = -999L;
        if (this.data.getUpTime() > 0L && this.data.getDownTime() > 0L) {
            pressTime = this.data.getUpTime() - this.data.getDownTime();
        }

        long surfaceClickTime = -999L;
        // Order is not checked, so a click time earlier than the up time gives a negative value.
        if (this.data.getClickTime() > 0L && this.data.getUpTime() > 0L) {
            surfaceClickTime = this.data.getClickTime() - this.data.getUpTime();
        }

        long endingClickTime = -999L;
        if (this.data.getClickTime() > 0L && this.data.getDownTime() > 0L) {
            endingClickTime = this.data.getClickTime() - this.data.getDownTime();
        }

        long postClickTime = -999L;
        if (this.data.getClickTime() > 0L && this.data.getCreateTime() > 0L) {
            postClickTime = this.data.getClickTime() - this.data.getCreateTime();
        }

        String isExposed = "0";
        if (this.data.isExposed()) {
            isExposed = "1";
        }

        jsonObject.put("g", String.valueOf(pressTime));
        jsonObject.put("sc", String.valueOf(surfaceClickTime));
        jsonObject.put("ec", String.valueOf(endingClickTime));
        // The cast truncates toward zero, so 12.9F is written as "12".
        jsonObject.put("aa", String.valueOf((int) this.data.getDownX()));
        jsonObject.put("ab", String.valueOf((int) this.data.getDownY()));
        jsonObject.put("ba", String.valueOf((int) this.data.getUpX()));
        jsonObject.put("bb", String.valueOf((int) this.data.getUpY()));
        jsonObject.put("d", "0");
        jsonObject.put("p", String.valueOf(postClickTime));
        jsonObject.put("f", "0");
        jsonObject.put("x", isExposed);

        // TextUtils.isEmpty treats null and "" alike, so an unset size or trace id leaves the key
        // out instead of writing an empty value.
        if (!TextUtils.isEmpty(this.data.getSizeInfo())) {
            jsonObject.put("sz", this.data.getSizeInfo());
        }

        if (!TextUtils.isEmpty(this.data.getTraceId())) {
            jsonObject.put("tid", this.data.getTraceId());
        }

        // A count of 0 is still written; only negative values are skipped.
        if (this.data.getMoveCount() >= 0) {
            jsonObject.put("da", String.valueOf(this.data.getMoveCount()));
        }

        if (this.data.getClickCount() >= 0) {
            jsonObject.put("db", String.valueOf(this.data.getClickCount()));
        }
        // The returned text comes from JsonWrapper wrapping the object, not from
        // JSONObject.toString.
        return new JsonWrapper(jsonObject).toString();
    }
}
