package com.zaltatro.common.apm;

import android.os.Bundle;
import android.os.SystemClock;

import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.framework.service.ipc.core.apm.collect.ApmCollector;

import java.util.Map;

/**
 * 基础性能数据上报
 * 时间参数传入-2时使用当前时间
 */
public class ApmReporter2 {

    /**
     * The class holds no state and forwards every call to ApmCollector.
     */
    private static volatile ApmReporter2 instance;
    private static Object lock = new Object();

    private ApmReporter2() {

    }

    public static ApmReporter2 getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ApmReporter2();
                }
            }
        }
        return instance;
    }

    /**
     * 添加key-value对
     *
     * @param dataEnum 数据key
     * @param key  具体key
     * @param value key对应的值
     */
    public void putString(ApmDataEnum dataEnum, String key, String value) {
        ApmCollector.putString(dataEnum, key, value);
    }

    public void putValue(ApmDataEnum dataEnum, String key, String value) {
        putString(dataEnum, key, value);
    }

    public void addParam(ApmDataEnum dataEnum, String key, String value) {
        putString(dataEnum, key, value);
    }

    /**
     * 添加Bundle数据
     *
     * @param datakey apm数据key
     * @param buddle 数据
     */
    public void putBundle(ApmDataEnum datakey, Bundle buddle) {
        ApmCollector.putBundle(datakey, buddle);
    }

    /**
     * 设置标记
     *
     * @param apmdataEnum apm数据key
     * @param flag 标记
     */
    public void putFlag(ApmDataEnum apmdataEnum, boolean flag) {
        ApmCollector.putFlag(apmdataEnum, flag);
    }

    public void setSuccess(ApmDataEnum apmdataEnum, boolean success) {
        putFlag(apmdataEnum, success);
    }

    /**
     * 设置进程标识
     *
     * @param pid 进程标识
     * @param state 状态
     */
    public void setFlag(int pid, boolean state) {
        // Keyed by process id, unlike putFlag, which is keyed by the data enum.
        ApmCollector.setFlag(pid, state);
    }

    /**
     * 记录时间点
     *
     * @param dataEnum apm数据key
     * @param time     时间
     */
    public void recordTimePoint(ApmDataEnum dataEnum, long time) {
        // -2 is replaced by SystemClock.elapsedRealtime(), milliseconds since boot; any other
        // value, negative or not, is passed through unchanged.
        ApmCollector.recordTimePoint(dataEnum, -2L == time ? SystemClock.elapsedRealtime() : time);
    }

    /** When the request of a measured action went out (addParam "request_time"). */
    public void markRequestStart(ApmDataEnum dataEnum, long time) {
        addParam(dataEnum, "request_time", String.valueOf(time));
    }

    /** Starts the trace at time (-2 for now), as recordTimePoint. */
    public void markStart(ApmDataEnum dataEnum, long time) {
        recordTimePoint(dataEnum, time);
    }

    /** The page of the trace came back to the screen (addParam "resume_time"; -2 for now). */
    public void markResume(ApmDataEnum dataEnum, long time) {
        addParam(dataEnum, "resume_time", String.valueOf(-2L == time ? SystemClock.elapsedRealtime() : time));
    }

    /** Ends the trace at time (-2 for now) and sends it, as recordDuration. */
    public void markEnd(ApmDataEnum dataEnum, long time) {
        recordDuration(dataEnum, time);
    }

    /** Sends the trace, ending it at time, unless markEnd has ended it already. */
    public void report(ApmDataEnum dataEnum, long time) {
        if (isRecording(dataEnum)) {
            recordDuration(dataEnum, time);
        }
    }

    /** When the authorisation that a measured action waited on came back (addParam "auth_time"). */
    public void markAuthTime(ApmDataEnum dataEnum, long time) {
        addParam(dataEnum, "auth_time", String.valueOf(time));
    }

    /**
     * 记录耗时
     *
     * @param dataEnum apm数据key
     * @param time     时间
     */
    public void recordDuration(ApmDataEnum dataEnum, long time) {
        ApmCollector.recordDuration(dataEnum, -2L == time ? SystemClock.elapsedRealtime() : time);
    }
    

    /**
     * 直接记录value值
     *
     * @param dataEnum apm数据key
     * @param value    记录的值
     */
    public void recordValue(ApmDataEnum dataEnum, long value) {
        ApmCollector.recordValue(dataEnum, -2L == value ? SystemClock.elapsedRealtime() : value);
    }


    /**
     * 记录计数
     *
     * @param dataEnum apm数据key
     * @param count    计数
     */
    public void recordCount(ApmDataEnum dataEnum, long count) {
        // The same substitution applies to counts and values, so an argument of exactly -2 is
        // always recorded as the current time.
        ApmCollector.recordCount(dataEnum, -2L == count ? SystemClock.elapsedRealtime() : count);
    }


    /**
     * 记录最大值
     *
     * @param dataEnum apm数据key
     * @param valueEnd 对比参数
     */
    public void recordMax(ApmDataEnum dataEnum, long valueEnd) {
        ApmCollector.recordMax(dataEnum, -2L == valueEnd ? SystemClock.elapsedRealtime() : valueEnd);
    }

    /**
     * 使用登录态记录某个字段，APM_FX_开头的key附带fxuid与fxvip_type
     *
     * @param dataEnum apm数据key
     * @param valueEnd 对比参数
     */
    public void recordWithUser(ApmDataEnum dataEnum, long valueEnd) {
        // The time substitution happens before the user fields are added.
        if (-2L == valueEnd) {
            valueEnd = SystemClock.elapsedRealtime();
        }
        // Only enum names containing "APM_FX_" get user fields; fxuid is "0" unless the user id is
        // positive, and fxvip_type is added only when user info exists.
        if (dataEnum.name() != null && dataEnum.name().contains("APM_FX_")) {
            long userId = GlobalUser.getFanxingUserId();
            if (userId > 0L) {
                ApmCollector.putString(dataEnum, "fxuid", "" + userId);
            } else {
                ApmCollector.putString(dataEnum, "fxuid", "0");
            }
            if (GlobalUser.getUserInfo() != null) {
                ApmCollector.putString(dataEnum, "fxvip_type", "" + GlobalUser.getVipLevel());
            }
        }
        ApmCollector.recordWithUser(dataEnum, valueEnd);
    }


    /**
     * 记录最小值
     *
     * @param dataEnum apm数据key
     * @param valueEnd 对比参数
     */
    public void recordMin(ApmDataEnum dataEnum, long valueEnd) {
        ApmCollector.recordMin(dataEnum, -2L == valueEnd ? SystemClock.elapsedRealtime() : valueEnd);
    }

    /**
     * 返回对应的key的统计数据
     *
     * @param dataEnum apm数据key
     *
     * @return 统计数据
     */
    public long getValue(ApmDataEnum dataEnum) {
        return ApmCollector.getValue(dataEnum);
    }

    /**
     * 获取关联的所有key-value数据
     *
     * @param key apm数据key
     *
     * @return 关联实体
     */
    public Map getDetails(ApmDataEnum key) {
        return ApmCollector.getDetails(key);
    }

    /**
     * 是否started
     *
     * @param dataEnum apm数据key
     *
     * @return 是否正在记录
     */
    public boolean isRecording(ApmDataEnum dataEnum) {
        return ApmCollector.isRecording(dataEnum);
    }

    /**
     * 开始记录
     *
     * @param dataEnum apm数据key
     */
    public void startRecord(ApmDataEnum dataEnum) {
        ApmCollector.startRecord(dataEnum);
    }


    /**
     * 停止记录
     *
     * @param dataEnum apm数据key
     */
    public void stopRecord(ApmDataEnum dataEnum) {
        ApmCollector.stopRecord(dataEnum);
    }


    /**
     * 取消记录
     */
    public void cancelRecord(ApmDataEnum dataEnum) {
        ApmCollector.cancelRecord(dataEnum);
    }

    public void report(DataCollectApmEntity pDataCollectApmEntity) {
        ApmCollector.report(pDataCollectApmEntity);
    }


}
