/*
 * Declares the app's sound-effect tracing events as shared constants. Each is an EasyTraceEvent
 * built once, when the class is first initialised, and then reused by whatever code reports it.
 * Most take a numeric id and three Chinese labels, which read as a group, an action (click,
 * exposure or statistic) and a detail. The last block takes only an id and an upper-case name.
 * Labels repeat across many constants, so the numeric id is the only value that tells two events
 * apart; within this class no two constants share an id.
 */
package com.zaltatro.android.app.eq;

import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

/**
 * Extending EasyTraceEvent lets callers reach these constants through this class's name. The class
 * adds no fields or behaviour of its own, and each constant is a plain EasyTraceEvent, not an
 * instance of this class.
 */
public class EqTraceEvents extends EasyTraceEvent {

    /**
     * Constants are grouped by feature, not sorted by id, and within a group ids often run
     * downwards (13830 sits above 13829 here). A new event's id therefore can't be read off its
     * neighbour; check it against the whole class.
     */
    public static final EasyTraceEvent EVENT_13830 = new EasyTraceEvent(13830, "蝰蛇音效", "点击", "一键DJ");

    public static final EasyTraceEvent EVENT_13829 = new EasyTraceEvent(13829, "蝰蛇音效", "点击", "节奏闪光");

    /**
     * In this popup pair the click and the exposure have different detail labels. The pair
     * 13997/13996 below reuses one detail and differs only in the action label and the id.
     */
    public static final EasyTraceEvent EVENT_14075 = new EasyTraceEvent(14075, "汽车音效广告弹窗", "点击", "弹窗点击");

    public static final EasyTraceEvent EVENT_14074 = new EasyTraceEvent(14074, "汽车音效广告弹窗", "曝光", "弹窗曝光");

    public static final EasyTraceEvent EVENT_13997 = new EasyTraceEvent(13997, "一键DJ广告", "点击", "一键DJ广告");

    public static final EasyTraceEvent EVENT_13996 = new EasyTraceEvent(13996, "一键DJ广告", "曝光", "一键DJ广告");

    /**
     * The labels here match 13830 exactly, and 14127 matches 13829. A report that groups by labels
     * alone would fold the older and newer ids together; only the id keeps them apart.
     */
    public static final EasyTraceEvent EVENT_14126 = new EasyTraceEvent(14126, "蝰蛇音效", "点击", "一键DJ");

    public static final EasyTraceEvent EVENT_14127 = new EasyTraceEvent(14127, "蝰蛇音效", "点击", "节奏闪光");

    /**
     * A statistic whose detail names both the one-tap DJ and the rhythm-flash features together,
     * so it belongs to neither single-feature click above.
     */
    public static final EasyTraceEvent EVENT_14151 = new EasyTraceEvent(14151, "蝰蛇音效", "统计", "一键DJ与节奏闪光");

    public static final EasyTraceEvent EVENT_14217 = new EasyTraceEvent(14217, "蝰蛇音效", "点击", "引导提示");

    public static final EasyTraceEvent EVENT_14216 = new EasyTraceEvent(14216, "蝰蛇音效", "曝光", "引导提示");

    /**
     * These three sit on consecutive lines in descending id order, 14265 down to 14263.
     */
    public static final EasyTraceEvent EVENT_14265 = new EasyTraceEvent(14265, "蝰蛇音效", "点击", "音效市场");
    public static final EasyTraceEvent EVENT_14264 = new EasyTraceEvent(14264, "蝰蛇音效", "统计", "切换应用");
    public static final EasyTraceEvent EVENT_14263 = new EasyTraceEvent(14263, "蝰蛇音效", "统计", "侧边栏");

    public static final EasyTraceEvent EVENT_14447 = new EasyTraceEvent(14447, "蝰蛇音效", "点击", "开启更多环境");
    /**
     * The block runs 14401 down to 14385 without a gap. 14563 is declared after 14385 even though
     * its id is higher.
     */
    public static final EasyTraceEvent EVENT_14401 = new EasyTraceEvent(14401, "蝰蛇音效", "点击", "点击我的手动扫描");
    public static final EasyTraceEvent EVENT_14400 = new EasyTraceEvent(14400, "蝰蛇音效", "点击", "点击我的编辑音效");
    public static final EasyTraceEvent EVENT_14399 = new EasyTraceEvent(14399, "蝰蛇音效", "点击", "点击我的本地音频");
    public static final EasyTraceEvent EVENT_14398 = new EasyTraceEvent(14398, "蝰蛇音效", "点击", "完成环境录音");
    public static final EasyTraceEvent EVENT_14397 = new EasyTraceEvent(14397, "蝰蛇音效", "点击", "环境录音");
    public static final EasyTraceEvent EVENT_14396 = new EasyTraceEvent(14396, "蝰蛇音效", "点击", "完成上传表单");
    public static final EasyTraceEvent EVENT_14395 = new EasyTraceEvent(14395, "蝰蛇音效", "曝光", "上传表单");
    public static final EasyTraceEvent EVENT_14394 = new EasyTraceEvent(14394, "蝰蛇音效", "点击", "我要上传");
    public static final EasyTraceEvent EVENT_14393 = new EasyTraceEvent(14393, "蝰蛇音效", "曝光", "广场音效评论页");
    public static final EasyTraceEvent EVENT_14392 = new EasyTraceEvent(14392, "蝰蛇音效", "点击", "点击广场音效");
    public static final EasyTraceEvent EVENT_14391 = new EasyTraceEvent(14391, "蝰蛇音效", "点击", "点击广场分类");
    public static final EasyTraceEvent EVENT_14390 = new EasyTraceEvent(14390, "蝰蛇音效", "点击", "点击我的tab");
    public static final EasyTraceEvent EVENT_14389 = new EasyTraceEvent(14389, "蝰蛇音效", "点击", "点击广场tab");
    public static final EasyTraceEvent EVENT_14388 = new EasyTraceEvent(14388, "蝰蛇音效", "曝光", "环境广场曝光");
    public static final EasyTraceEvent EVENT_14387 = new EasyTraceEvent(14387, "蝰蛇音效", "点击", "关闭更多环境");
    public static final EasyTraceEvent EVENT_14386 = new EasyTraceEvent(14386, "蝰蛇音效", "点击", "替换更多环境");
    public static final EasyTraceEvent EVENT_14385 = new EasyTraceEvent(14385, "蝰蛇音效", "点击", "新增更多环境");
    public static final EasyTraceEvent EVENT_14563 = new EasyTraceEvent(14563, "蝰蛇音效", "曝光", "环境素材内页");

    /**
     * In this flash-light group, several pairs have identical label triples: 14633 and 14631 are
     * both colour clicks, 14629 and 14628 are clicks, and 14630 and 14627 are statistics. Only the
     * id separates each pair.
     */
    public static final EasyTraceEvent EVENT_14634 = new EasyTraceEvent(14634, "蓝牙闪灯", "点击", "灯光K键");
    public static final EasyTraceEvent EVENT_14633 = new EasyTraceEvent(14633, "蓝牙闪灯", "点击", "灯光颜色");
    public static final EasyTraceEvent EVENT_14632 = new EasyTraceEvent(14632, "蓝牙闪灯", "点击", "灯光亮度");
    public static final EasyTraceEvent EVENT_14631 = new EasyTraceEvent(14631, "蓝牙闪灯", "点击", "灯光颜色");
    public static final EasyTraceEvent EVENT_14630 = new EasyTraceEvent(14630, "蓝牙闪灯", "统计", "蓝牙闪灯");
    public static final EasyTraceEvent EVENT_14629 = new EasyTraceEvent(14629, "蓝牙闪灯", "点击", "蓝牙闪灯");
    public static final EasyTraceEvent EVENT_14628 = new EasyTraceEvent(14628, "蓝牙闪灯", "点击", "蓝牙闪灯");
    public static final EasyTraceEvent EVENT_14627 = new EasyTraceEvent(14627, "蓝牙闪灯", "统计", "蓝牙闪灯");

    /**
     * This constant alone uses the app-exit group label; its detail repeats the main group label
     * that 14693 and 14692 use.
     */
    public static final EasyTraceEvent EVENT_14694 = new EasyTraceEvent(14694, "音效退出应用统计", "统计", "蝰蛇音效");
    public static final EasyTraceEvent EVENT_14693 = new EasyTraceEvent(14693, "蝰蛇音效", "统计", "蝰蛇音效");
    public static final EasyTraceEvent EVENT_14692 = new EasyTraceEvent(14692, "蝰蛇音效", "点击", "蝰蛇音效");
    /**
     * 14599 and 14873 are both clicks with identical labels. 14598 is the group's one exposure
     * event and 14874 its statistic.
     */
    public static final EasyTraceEvent EVENT_14599 = new EasyTraceEvent(14599, "安全听歌", "点击", "安全听歌");
    public static final EasyTraceEvent EVENT_14598 = new EasyTraceEvent(14598, "安全听歌", "曝光", "安全听歌");
    public static final EasyTraceEvent EVENT_14874 = new EasyTraceEvent(14874, "安全听歌", "统计", "安全听歌");
    public static final EasyTraceEvent EVENT_14873 = new EasyTraceEvent(14873, "安全听歌", "点击", "安全听歌");
    /**
     * These three share the detail for auto-enabling on wired headset connection. 15074 and 15073
     * are both statistics with the same labels, and 15072 is the click.
     */
    public static final EasyTraceEvent EVENT_15074 = new EasyTraceEvent(15074, "安全听歌", "统计", "连接有线耳机时自动启用");
    public static final EasyTraceEvent EVENT_15073 = new EasyTraceEvent(15073, "安全听歌", "统计", "连接有线耳机时自动启用");
    public static final EasyTraceEvent EVENT_15072 = new EasyTraceEvent(15072, "安全听歌", "点击", "连接有线耳机时自动启用");
    /**
     * Read in ascending id order, 15165, 15166 and 15167 are the search-box entry, the search and
     * the click after a search. They are declared in descending order.
     */
    public static final EasyTraceEvent EVENT_15167 = new EasyTraceEvent(15167, "音效主页", "点击", "搜索后点击");
    public static final EasyTraceEvent EVENT_15166 = new EasyTraceEvent(15166, "音效主页", "点击", "音效主页搜索");
    public static final EasyTraceEvent EVENT_15165 = new EasyTraceEvent(15165, "音效主页", "点击", "进入搜索框");
    public static final EasyTraceEvent EVENT_15163 = new EasyTraceEvent(15163, "音效主页", "点击", "耳机型号广告");
    public static final EasyTraceEvent EVENT_15162 = new EasyTraceEvent(15162, "音效主页", "点击", "官方音效更多页");

    //虚拟环境统计
    public static final EasyTraceEvent EVENT_15501 = new EasyTraceEvent(15501, "蝰蛇音效", "统计", "虚拟环境退出");

    /**
     * The virtual-environment events 15501 to 15504 ascend here, the reverse of most groups above.
     */
    public static final EasyTraceEvent EVENT_15502 = new EasyTraceEvent(15502, "蝰蛇音效", "点击", "虚拟环境睡前音乐");

    public static final EasyTraceEvent EVENT_15503 = new EasyTraceEvent(15503, "蝰蛇音效", "点击", "虚拟环境开关");

    public static final EasyTraceEvent EVENT_15504 = new EasyTraceEvent(15504, "蝰蛇音效", "点击", "虚拟环境");


    /**
     * 15499 and 15517 are both statistics with identical labels, and 15500 is the click between
     * them. Only the later id distinguishes the second statistic.
     */
    public static final EasyTraceEvent EVENT_15499 = new EasyTraceEvent(15499, "蝰蛇音效", "统计", "演唱会音效");

    public static final EasyTraceEvent EVENT_15500 = new EasyTraceEvent(15500, "蝰蛇音效", "点击", "演唱会音效");

    public static final EasyTraceEvent EVENT_15517 = new EasyTraceEvent(15517, "蝰蛇音效", "统计", "演唱会音效");

    /**
     * The party group is contiguous from 15899 to 15910; later ids join it below. Most members
     * share the same group and detail and differ only in action and id; 15906, 15907 and 15910 are
     * identical clicks.
     */
    public static final EasyTraceEvent EVENT_15899 = new EasyTraceEvent(15899, "一键派对", "统计", "一键派对");
    public static final EasyTraceEvent EVENT_15900 = new EasyTraceEvent(15900, "一键派对", "统计", "一键派对");
    public static final EasyTraceEvent EVENT_15901 = new EasyTraceEvent(15901, "一键派对", "点击", "一键派对");
    public static final EasyTraceEvent EVENT_15902 = new EasyTraceEvent(15902, "一键派对", "统计", "一键派对");
    public static final EasyTraceEvent EVENT_15903 = new EasyTraceEvent(15903, "一键派对", "点击", "一键派对");
    public static final EasyTraceEvent EVENT_15904 = new EasyTraceEvent(15904, "一键派对", "曝光", "一键派对");
    public static final EasyTraceEvent EVENT_15905 = new EasyTraceEvent(15905, "一键派对", "统计", "一键派对");
    public static final EasyTraceEvent EVENT_15906 = new EasyTraceEvent(15906, "一键派对", "点击", "一键派对");
    public static final EasyTraceEvent EVENT_15907 = new EasyTraceEvent(15907, "一键派对", "点击", "一键派对");
    /**
     * 15908, 15909 and the later 16045 carry the same song-picking click labels.
     */
    public static final EasyTraceEvent EVENT_15908 = new EasyTraceEvent(15908, "一键派对", "点击", "派对挑歌");
    public static final EasyTraceEvent EVENT_15909 = new EasyTraceEvent(15909, "一键派对", "点击", "派对挑歌");
    public static final EasyTraceEvent EVENT_15910 = new EasyTraceEvent(15910, "一键派对", "点击", "一键派对");

    public static final EasyTraceEvent EVENT_16045 = new EasyTraceEvent(16045, "一键派对", "点击", "派对挑歌");

    public static final EasyTraceEvent EVENT_16167 = new EasyTraceEvent(16167, "一键派对", "点击", "一键派对");

    public static final EasyTraceEvent EVENT_16206 = new EasyTraceEvent(16206, "一键派对", "点击", "一键派对");


    public static final EasyTraceEvent EVENT_16318 = new EasyTraceEvent(16318, "一键派对", "点击", "一键派对");

    public static final EasyTraceEvent EVENT_16319 = new EasyTraceEvent(16319, "一键派对", "点击", "一键派对");
    /**
     * 16282 is declared after 16318 and 16319 although its id is lower.
     */
    public static final EasyTraceEvent EVENT_16282 = new EasyTraceEvent(16282, "一键派对", "统计", "一键派对");


    public static final EasyTraceEvent EVENT_16361 = new EasyTraceEvent(16361, "一键派对", "点击", "一键派对");
    public static final EasyTraceEvent EVENT_16362 = new EasyTraceEvent(16362, "一键派对", "统计", "一键派对");

    /**
     * The headset-effect popup has its exposure at 16652 and its click at 16653, under the same
     * group and detail.
     */
    public static final EasyTraceEvent EVENT_16652 = new EasyTraceEvent(16652, "耳机音效弹窗", "曝光", "耳机音效弹窗");
    public static final EasyTraceEvent EVENT_16653 = new EasyTraceEvent(16653, "耳机音效弹窗", "点击", "耳机音效弹窗");

    /**
     * The volume layer has one exposure and two statistics. 16863 and 16864 carry identical
     * labels, so the id alone tells them apart.
     */
    public static final EasyTraceEvent EVENT_16862 = new EasyTraceEvent(16862, "虚拟环境音效", "曝光", "虚拟环境音效音量调节弹层");
    public static final EasyTraceEvent EVENT_16863 = new EasyTraceEvent(16863, "虚拟环境音效", "统计", "虚拟环境音效音量调节弹层");
    public static final EasyTraceEvent EVENT_16864 = new EasyTraceEvent(16864, "虚拟环境音效", "统计", "虚拟环境音效音量调节弹层");

    // The events of the multi-room party and the virtual surround pages are named by what they
    // count; their ids follow on from those of the app's other events.
    public static final EasyTraceEvent ADD_MUSIC = new EasyTraceEvent(21110, "ADD_MUSIC");
    /**
     * These use the id-and-name constructor, so they carry no group, action or detail labels. Ids
     * rise by one per line from 21110 while names run in alphabetical order. An underscore sorts
     * after letters, which is why the MULTIROOM names come before the MULTI_ROOM names. Inserting
     * a new name alphabetically would break the id sequence.
     */
    public static final EasyTraceEvent ADD_MUSIC_TAB_CLICK = new EasyTraceEvent(21111, "ADD_MUSIC_TAB_CLICK");
    public static final EasyTraceEvent BEDTIME_TAG_CLICK = new EasyTraceEvent(21112, "BEDTIME_TAG_CLICK");
    public static final EasyTraceEvent CLEAR_PLAYLIST = new EasyTraceEvent(21113, "CLEAR_PLAYLIST");
    public static final EasyTraceEvent EFFECT_VOLUME_CHANGED = new EasyTraceEvent(21114, "EFFECT_VOLUME_CHANGED");
    public static final EasyTraceEvent EVENT_PARTY_JOIN = new EasyTraceEvent(21115, "EVENT_PARTY_JOIN");
    public static final EasyTraceEvent EVENT_PARTY_QUIT = new EasyTraceEvent(21116, "EVENT_PARTY_QUIT");
    public static final EasyTraceEvent MULTIROOM_COMMENT_CLICK = new EasyTraceEvent(21117, "MULTIROOM_COMMENT_CLICK");
    public static final EasyTraceEvent MULTIROOM_CREATE_CLICK = new EasyTraceEvent(21118, "MULTIROOM_CREATE_CLICK");
    public static final EasyTraceEvent MULTIROOM_JOIN_CLICK = new EasyTraceEvent(21119, "MULTIROOM_JOIN_CLICK");
    public static final EasyTraceEvent MULTI_ROOM_PLAYLIST_CLICK = new EasyTraceEvent(21120, "MULTI_ROOM_PLAYLIST_CLICK");
    public static final EasyTraceEvent MULTI_ROOM_SEARCH = new EasyTraceEvent(21121, "MULTI_ROOM_SEARCH");
    public static final EasyTraceEvent MULTI_ROOM_SEARCH_ADD_SONG = new EasyTraceEvent(21122, "MULTI_ROOM_SEARCH_ADD_SONG");
    public static final EasyTraceEvent MULTI_ROOM_VIDEO_COMPLETE = new EasyTraceEvent(21123, "MULTI_ROOM_VIDEO_COMPLETE");
    public static final EasyTraceEvent MULTI_ROOM_VIDEO_ENTER = new EasyTraceEvent(21124, "MULTI_ROOM_VIDEO_ENTER");
    public static final EasyTraceEvent MUSIC_VOLUME_CHANGED = new EasyTraceEvent(21125, "MUSIC_VOLUME_CHANGED");
    public static final EasyTraceEvent OPEN_PLAYLIST = new EasyTraceEvent(21126, "OPEN_PLAYLIST");
    public static final EasyTraceEvent SHARE_PARTY = new EasyTraceEvent(21127, "SHARE_PARTY");
    public static final EasyTraceEvent SWITCH_CLICK = new EasyTraceEvent(21128, "SWITCH_CLICK");
    public static final EasyTraceEvent VIPER_ECHO_AUTO_OPEN = new EasyTraceEvent(21129, "VIPER_ECHO_AUTO_OPEN");
    /**
     * 21130 is the highest id in the class, so the next unused id above the whole set is 21131.
     */
    public static final EasyTraceEvent VOLUME_DIALOG_SHOWN = new EasyTraceEvent(21130, "VOLUME_DIALOG_SHOWN");

    /**
     * The constructor is protected, so outside the package only subclasses can create an instance.
     * It must call a superclass constructor and passes id 0 with a null name, neither of which any
     * constant above uses.
     */
    protected EqTraceEvents() {
        super(0, null);
    }
}
