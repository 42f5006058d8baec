/*
 * Sends three kinds of status events to APM. Each method builds a new ApmData2 from a fixed module
 * id, the rate request type and the shared pickup percentage. It then calls startRate(true), adds
 * string fields with log, and finishes with end.
 */
package com.zaltatro.svapm;

import com.zaltatro.svapm.core.apm.ApmConfig;
import com.zaltatro.svapm.core.apm.ApmData2;

/**
 * apm上报类
 */

public class ApmReporter {

    // 上报模块100035的状态
    public static void reportState1(String state1) {
        ApmData2 apmData2 = new ApmData2(100035, ApmData2.RequestType.RATE_TYPE, ApmConfig.PICKUP_PERCENT);
        apmData2.startRate(true);
        apmData2.log("state_1", state1);
        apmData2.end();
    }

    // 上报模块100034的状态详情
    public static void reportStateDetail(boolean isH265, String step,float video_size,long colck) {
        ApmData2 apmData2 = new ApmData2(100034, ApmData2.RequestType.RATE_TYPE, ApmConfig.PICKUP_PERCENT);
        apmData2.startRate(true);
        apmData2.log("state_1", step);
        // The "state" field is "1" here and "0" in reportPosition, so the two events for module
        // 100034 differ by this flag.
        apmData2.log("state", "1");
        apmData2.log("tab",String.valueOf(video_size));
        apmData2.log("datetime",String.valueOf(colck));
        apmData2.end();
    }

    // 上报模块100034的出错位置
    public static void reportPosition(String position,String errorType,String msg,int size) {
        ApmData2 apmData2 = new ApmData2(100034, ApmData2.RequestType.RATE_TYPE, ApmConfig.PICKUP_PERCENT);
        apmData2.startRate(true);
        apmData2.log("state_1", position);
        apmData2.log("state", "0");
        apmData2.log("te", errorType);
        apmData2.log("position", msg);
        apmData2.log("fs",String.valueOf(size));
        apmData2.end();
    }

}
