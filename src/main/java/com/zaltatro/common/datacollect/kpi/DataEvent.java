/*
 * Base record for one collected analytics event. It holds an event type, a name, a creation
 * timestamp, a tag and a sequence number taken from UserPrefs when the object is built. The nested
 * EventType enum lists the event kinds, each with a readable label and, for some, a numeric code.
 * The payload hooks getExtra, getContent and getPairBean return null or an empty string, and
 * isReportable returns true. These are defaults that a subclass can override.
 */
package com.zaltatro.common.datacollect.kpi;

import com.google.protobuf.MessageLite;
import com.zaltatro.common.datacollect.pair.vo.UploadPairBean;
import com.zaltatro.common.datacollect.vo.web.WebBean;
import com.zaltatro.common.environment.UserPrefs;

public class DataEvent {

    public EventType type;
    public String name = "";
    public long time;
    public String tag = "";
    /**
     * The field initializer runs before every constructor body, so all three constructors get a
     * sequence number, including the WebBean one.
     */
    public int sequence = UserPrefs.getSequenceId();

    /**
     * Codes are unique only within a group. StateNetworkOn, PlayerOpenStart, AssetsChangeMusic,
     * FileDelete, MonitorTrafficSuccess, Search and NewSongNegativeFeedback all use 1, so a code
     * identifies an event only together with its type.
     */
    public enum EventType {
        Click("点击"),
        ItemClick("列表点击"),

        PageShow("页面展示"),
        PageHide("页面隐藏"),
        FramePageShow("框架页面展示"),
        FramePageHide("框架页面隐藏"),

        DialogShow("子窗体展示"),


        AppStart("程序启动"),
        AppExit("程序退出/杀死"),
        AppResume("程序进入前台"),
        AppPause("程序进入后台"),
        AppCrash("程序崩溃"),

        DialogHide("子窗体隐藏"),
        PageSelect("界面切换"),
        Touch("触摸滑动"),
        OnLongClick("长按点击"),

        OnNoActionClick("无效点击"),
        ListScroll("列表滚动"),

        ListScrollComment(1, "评论列表曝光"),
        ListScrollIcon(2, "头像曝光"),

        PageWebShow("WEB页面展示"),
        PageWebHide("WEB页面隐藏"),

        PlayBarShow("播放bar展示"),
        PlayBarHide("播放bar隐藏"),

        AppExitIn10("10打点程序退出/杀死"),
        AppExitIn60("60打点程序退出/杀死"),
        ForcePageHide("强制添加隐藏"),

        ForceAppStart("程序打开同KPI"),

        BackPress("按下返回键"),
        HomePress("按下Home键"),
        ForceMobileAction("强制立即发送行为流水"),
        MobileAction("行为流水"),

        // 状态信息变化
        StateNetworkOn(1, "网络连接"),
        StateNetworkOff(2, "网络断开"),
        StateHeadsetIn(3, "耳机孔插入"),
        StateHeadsetOut(4, "耳机孔拔除"),
        StateKeyboardShow(5, "软键盘显示"),
        StateKeyboardHide(6, "软键盘隐藏"),
        StatePlayModeCycle(7, "顺序播放"),
        StatePlayModeSingle(8, "单曲循环"),
        StatePlayModeRandom(9, "随机播放"),
        StateLocation(10, "坐标"),
        StatePrefs(11, "偏好设置"),
        StateWakeLockAcquire(14, "持有WakeLock"),
        StateWakeLockRelease(15, "释放WakeLock"),
        // 播放器信息变化
        PlayerOpenStart(1, "打开开始"),
        PlayerOpenEnd(2, "打开结束"),
        PlayerBufferStart(3, "缓冲开始"),
        PlayerBufferEnd(4, "缓冲结束"),
        PlayerPlay(5, "已播放"),
        PlayerPause(6, "已暂停"),
        PlayerSeeked(7, "Seek完成"),
        PlayerComplete(8, "已完成"),
        PlayerStop(9, "已停止"),
        PlayerError(10, "错误"),
        PlayerReport(11, "客户端报表"),
        // 数据清理
        AssetsChangeMusic(1, "歌曲资产变更"),
        AssetsChangeSpecial(2, "歌单资产变更"),
        AssetsChangeMyDiyPlaylist(3, "个人自建歌单资产变更"),
        AssetsChangeAlbum(4, "专辑歌曲集资产变更"),
        AssetsChangeRank(5, "排行榜歌曲集资产变更"),
        AssetsChangeSinger(6, "歌手歌曲集资产变更"),
        AssetsChangeOthersDiyPlaylist(7, "客态页他人自建的歌单"),
        AssetsChangeMV(8, "MV资产变更"),
        FileDelete(1, "文件删除"),
        //性能类
        MonitorBlock("卡顿监控"),
        MonitorMetric("页面性能"),
        MonitorLeak("内存泄漏"),
        MonitorPageInfo("页面基础数据"),

        MonitorTrafficSuccess(1, "网络监控"),
        MonitorTrafficFail(2, "网络监控"),
        MonitorPageBattery("页面电量数据"),

        // 以下为业务模块定义区域
        // 搜索模块
        Search(1, "搜索"),
        Comment(2, "评论"),
        //注册模块
        Register(3, "注册"),
        //登录模块
        Login(4, "登录"),

        //个性推荐
        NewSongNegativeFeedback(1, "曝光跳过列表");


        private String label;
        private int code;

        /**
         * Used by kinds that carry a numeric code next to their label.
         */
        private EventType(int code, String label) {
            this.code = code;
            this.label = label;
        }


        /**
         * Label-only kinds leave code at the int default, so getCode returns 0 for them, for
         * example Click or AppStart.
         */
        private EventType(String label) {
            this.label = label;
        }

        public int getCode() {
            return code;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Stamps time with the wall-clock milliseconds at creation; setTime can replace it afterwards.
     */
    public DataEvent(EventType type, String name) {
        this.type = type;
        this.name = name;
        this.time = System.currentTimeMillis();
    }

    /**
     * Delegates with an empty name, so events built here have "" rather than null as their name.
     */
    public DataEvent(EventType type) {
        this(type, "");
    }

    /**
     * The WebBean argument is not read. type stays null and time stays 0, and only the field
     * initializers apply: empty name and tag, and a sequence number from UserPrefs.
     */
    public DataEvent(WebBean webBean){

    }

    /**
     * @return the type
     */
    public EventType getType() {
        return type;
    }

    /**
     * @param time the time to set
     */
    public void setTime(long time) {
        this.time = time;
    }

    /**
     * @return the time
     */
    public long getTime() {
        return time;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns null, meaning no protobuf payload by default.
     */
    public MessageLite getExtra() {
        return null;
    }

    /**
     * Default textual content is an empty string.
     */
    public String getContent() {
        return "";
    }

    /**
     * Returns null, meaning no pair bean is attached by default.
     */
    public UploadPairBean getPairBean() {
        return null;
    }

    /**
     * 是否可上传统计
     */
    public boolean isReportable() {
        // Every event is reportable unless a subclass overrides this.
        return true;
    }

}
