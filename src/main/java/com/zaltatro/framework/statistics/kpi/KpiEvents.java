package com.zaltatro.framework.statistics.kpi;

import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

/**
 * The KPI events of the app, as statistics items.
 */
final class KpiEvents {
    static final EasyTraceEvent REPORT = new EasyTraceEvent(19201, "KPI_REPORT", "统计", "KPI上报");
    static final EasyTraceEvent PAGE = new EasyTraceEvent(19202, "KPI_PAGE", "曝光", "页面访问");
    static final EasyTraceEvent GUESS = new EasyTraceEvent(19203, "KPI_GUESS", "统计", "猜你喜欢");
    static final EasyTraceEvent THIRD_URL = new EasyTraceEvent(19204, "KPI_THIRD_URL", "统计", "第三方链接");
    static final EasyTraceEvent PLAY = new EasyTraceEvent(19205, "KPI_PLAY", "统计", "播放");
    static final EasyTraceEvent PLAY_COUNT = new EasyTraceEvent(19206, "KPI_PLAY_COUNT", "统计", "播放次数");
    static final EasyTraceEvent PLAYBACK_STATE = new EasyTraceEvent(19207, "KPI_PLAYBACK_STATE", "统计", "播放状态");
    static final EasyTraceEvent PLAY_TRACE = new EasyTraceEvent(19208, "KPI_PLAY_TRACE", "统计", "播放轨迹");
    static final EasyTraceEvent PLAY_RATE = new EasyTraceEvent(19209, "KPI_PLAY_RATE", "统计", "播放完成率");
    static final EasyTraceEvent APP_START = new EasyTraceEvent(19210, "KPI_APP_START", "统计", "程序启动");
    static final EasyTraceEvent ACTIVITY = new EasyTraceEvent(19211, "KPI_ACTIVITY", "统计", "主界面使用");
    static final EasyTraceEvent PUSH_OPEN = new EasyTraceEvent(19212, "KPI_PUSH_OPEN", "点击", "推送打开");
    static final EasyTraceEvent CLICK = new EasyTraceEvent(19213, "KPI_CLICK", "点击", "KPI点击");
    static final EasyTraceEvent AUDIO_IDENTIFY = new EasyTraceEvent(19214, "KPI_AUDIO_IDENTIFY", "统计", "听歌识曲");
    static final EasyTraceEvent LAUNCH = new EasyTraceEvent(19215, "KPI_LAUNCH", "统计", "启动");
    static final EasyTraceEvent DEVICE = new EasyTraceEvent(19216, "KPI_DEVICE", "统计", "设备");
    static final EasyTraceEvent ENVIRONMENT = new EasyTraceEvent(19217, "KPI_ENVIRONMENT", "统计", "运行环境");
    static final EasyTraceEvent DAILY = new EasyTraceEvent(19218, "KPI_DAILY", "统计", "日活");
    static final EasyTraceEvent UPDATE = new EasyTraceEvent(19219, "KPI_UPDATE", "统计", "版本更新");
    static final EasyTraceEvent PLAY_MODE = new EasyTraceEvent(19220, "KPI_PLAY_MODE", "统计", "播放模式");
    static final EasyTraceEvent REQUEST_DURATION = new EasyTraceEvent(19221, "KPI_REQUEST_DURATION", "统计", "请求耗时");
    static final EasyTraceEvent PLAY_SUCCESS_STATE = new EasyTraceEvent(19222, "KPI_PLAY_SUCCESS_STATE", "统计", "播放成功率");

    private KpiEvents() {
    }
}
