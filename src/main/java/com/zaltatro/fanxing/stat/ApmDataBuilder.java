/*
 * Fluent wrapper that binds one ApmDataEnum to the shared ApmReporter2 instance and forwards each
 * call to it. Setters return this for chaining. reportValue, report, reportWithUser,
 * reportWithUserNoValue, stopTiming, stop, recordTime and recordTimeNoValue return void and end a
 * chain. Each NoValue variant passes -2L in place of a caller value. Several names differ from the
 * recorder call they make, so check the forwarded method before relying on a name.
 */
package com.zaltatro.fanxing.stat;

import android.text.TextUtils;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.pro.net.ErrorType;

public class ApmDataBuilder {

    private ApmDataEnum dataEnum;
    private ApmReporter2 apmReporter;

    public ApmDataBuilder(ApmDataEnum apmDataEnum) {
        dataEnum = apmDataEnum;
        // The reporter singleton is fetched once, at construction.
        apmReporter = ApmReporter2.getInstance();
    }

    /**
     * This forwards to recordTimePoint, not to a value setter.
     */
    public ApmDataBuilder setValue(long value) {
        apmReporter.recordTimePoint(dataEnum, value);
        return this;
    }

    public ApmDataBuilder setNoValue() {
        return setValue(-2L);
    }

    /**
     * This forwards to recordDuration.
     */
    public void reportValue(long value) {
        apmReporter.recordDuration(dataEnum, value);
    }

    public void report() {
        reportValue(-2L);
    }

    public ApmDataBuilder setCounter(long count) {
        apmReporter.recordCount(dataEnum, count);
        return this;
    }

    public ApmDataBuilder setCounterNoValue() {
        return setCounter(-2L);
    }

    /**
     * User fields are added only for enums whose name contains APM_FX_. fxuid is the user id when
     * positive and "0" otherwise. fxvip_type is added only when user info exists. In every case
     * recordValue then receives value.
     */
    public void reportWithUser(long value) {
        //繁星相关数据添加用户id和vip等级
        if (dataEnum.name() != null && dataEnum.name().contains("APM_FX_")) {
            long fxId = GlobalUser.getFanxingUserId();
            if (fxId > 0) {
                apmReporter.putString(dataEnum, "fxuid", fxId + "");
            } else {
                apmReporter.putString(dataEnum, "fxuid", "0");
            }
            if (null != GlobalUser.getUserInfo())
                apmReporter.putString(dataEnum, "fxvip_type", GlobalUser.getUserInfo().getVipLevel() + "");
        }
        apmReporter.recordValue(dataEnum, value);
    }

    public void reportWithUserNoValue() {
        reportWithUser(-2L);
    }

    /**
     * This forwards to recordMax.
     */
    public ApmDataBuilder setDuration(long max) {
        apmReporter.recordMax(dataEnum, max);
        return this;
    }

    public ApmDataBuilder setDurationNoValue() {
        return setDuration(-2L);
    }

    /**
     * This forwards max to recordWithUser.
     */
    public void stopTiming(long max) {
        apmReporter.recordWithUser(dataEnum, max);
    }

    public void stop() {
        stopTiming(-2L);
    }

    /**
     * This forwards to recordMin.
     */
    public void recordTime(long min) {
        apmReporter.recordMin(dataEnum, min);
    }


    public void recordTimeNoValue() {
        recordTime(-2L);
    }

    public ApmDataBuilder setParam(String key, String value) {
        apmReporter.putString(dataEnum, key, value);
        return this;
    }

    public ApmDataBuilder setTeFlag(ErrorType errorType) {
        String te;
        // ErrorType.server maps to "E3", and every other type maps to "E2". errorType must be
        // non-null, because a switch on a null enum throws NullPointerException.
        switch (errorType) {
            case server:
                te = "E3";
                break;
            default:
                te = "E2";
                break;
        }

        apmReporter.putString(dataEnum, "te", te);
        return this;
    }

    public ApmDataBuilder setFs(int fs) {
        // fs is stored as decimal text, for example 7 becomes "7".
        apmReporter.putString(dataEnum, "fs", String.valueOf(fs));
        return this;
    }

    // 存一个标识量
    public ApmDataBuilder setFlag(boolean flag) {
        apmReporter.putFlag(dataEnum, flag);
        return this;
    }

    //自定义参数state_2，String类型，为空时不写入
    public ApmDataBuilder setState(String state) {
        if (!TextUtils.isEmpty(state)) {
            apmReporter.putString(dataEnum, "state_2", state);
        }
        return this;
    }

}
