package com.zaltatro.fanxing.allinone.bi.report;

public interface Reporter {

    /**
     * 埋点数据的上报
     *
     * @param eventId BI统计的事件
     * @param data 具体的参数
     */
    void report(String eventId, String data);

}
