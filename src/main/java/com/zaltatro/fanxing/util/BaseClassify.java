/*
 * Holds only shared integer ids and string keys for live channels and categories, which subclasses
 * inherit together with the PtcBaseEntity contract. These are compile-time constants, so their
 * values are copied into calling classes when those are compiled, and changing one means
 * rebuilding every class that uses it.
 */
package com.zaltatro.fanxing.util;

import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

/**
 * desc: 直播类型
 */
public abstract class BaseClassify implements PtcBaseEntity {

    /**
     * The CID values 3001 to 3003 form one consecutive block, and none of them overlaps any other
     * int here.
     */
    public static final int CID_FOLLOW = 3001; //关注id
    public static final int CID_RECOMMEND = 3002; // 推荐id
    public static final int CID_CONFERENCE = 3003; // 歌友会id

    /**
     * Negative values keep these two manually opened channel ids apart from every positive id in
     * this class.
     */
    public static final int LIVE_TYPE_ID_RECOMMEND = -200; //推荐频道id (手动跳转)
    public static final int LIVE_TYPE_ID_FOCUS = -201; //关注频道id

    /**
     * 20 and 21 appear again below as CLASSIFY_TYPE_ID_GODDESS and CLASSIFY_TYPE_ID_MANGOD, so
     * either pair of names matches the same id.
     */
    public static final int LIVE_TYPE_ID_GODDESS = 20; //女神(全民直播)
    public static final int LIVE_TYPE_ID_MENGOD = 21; //男神(全民直播)

    public static final int LIVE_TYPE_ID_HOUR_RANK = 22; //一小时冲榜(全民直播)

    public static final int LIVE_TYPE_ID_DANCE = 24; //跳舞
    public static final int LIVE_TYPE_ID_PLAY = 38; //玩
    public static final int LIVE_TYPE_ID_PLAY_ALL = 3008; //for 关注，推荐可能感兴趣的
    /**
     * 7038 is 7000 plus LIVE_TYPE_ID_PLAY (38), the same offset that LIVE_TYPE_ID_EMOTION_SELF
     * (7032) has from LIVE_TYPE_ID_EMOTION (32).
     */
    public static final int LIVE_TYPE_ID_PLAY_ALL_SELF = 7038; //游戏全部
    public static final int LIVE_TYPE_ID_GAMELIVE = 1012; //游戏二级分类入口（类目ID）

    public static final int LIVE_TYPE_ID_SINGER = 8; //歌手(全民直播)

    //移动id
    public static final int LIVE_TYPE_ID_NOVA = 3;

    public static final int LIVE_TYPE_ID_GOODVOICE = 1; //一级分类好声音

    public static final String LIVE_TYPE_KEY_GOODVOICE = "goodVoice";//好声音
    public static final String LIVE_TYPE_KEY_NOVA = "nova"; //移动

    ///女生频道
    public static final int LIVE_TYPE_ID_EMOTION = 32;

    ///自定义表情，用户自定义的，没有后台ｃｌａｓｓｉｆｙ字段界定
    public static final int LIVE_TYPE_ID_EMOTION_SELF = 7032;
    /**
     * 虚拟直播(全民直播)
     */
    public static final int LIVE_TYPE_VIRTUAL_STAR = 30;

    /**
     * 院校直播分类
     */
    public static final int LIVE_TYPE_ID_COLLEGE_AUTHORITY = 29;

    public static final int LIVE_TYPE_ID_FEATURE = 28; //竞演分类入口（类目ID） 竞演id
    public static final int LIVE_TYPE_ID_RECOMMEND_FEATURE = 1010;//竞演推荐频道id (手动跳转)

    public static final String LIVE_TYPE_KEY_RECOMMEND = "recommend"; //推荐
    public static final String LIVE_TYPE_KEY_HOUR_RANK = "hourHank"; //一小时冲榜
    public static final String LIVE_TYPE_KEY_FOCUS = "focus"; //关注
    public static final String LIVE_TYPE_KEY_NEARBY = "nearby";
    public static final String LIVE_TYPE_KEY_GENERAL = "general";
    public static final String LIVE_TYPE_KEY_SINGER = "singer";
    public static final String LIVE_TYPE_KEY_MOBILEPHONE = "mobilePhone";
    public static final String LIVE_TYPE_KEY_FEATURE = "feature"; //竞演入口KEY值
    public static final String LIVE_TYPE_KEY_CITYWIDE = "cityWide"; //乐迷
    public static final String LIVE_TYPE_KEY_LIVE_VOICE = "voiceLive"; //语音直播
    /**
     * These two keys carry the same label but different strings, so a check for one does not match
     * the other.
     */
    public static final String LIVE_TYPE_KEY_SINGER_GOODVOICE = "featureRecommend"; //竞演推荐
    public static final String LIVE_TYPE_KEY_SINGER_GOODVOICE2 = "singer_goodVoice";//竞演推荐

    /**
     * The values 1001 to 1009 and 2001 are distinct from every other int here, while the small ids
     * 20 and 21 repeat LIVE_TYPE_ID values.
     */
    public static final int CLASSIFY_TYPE_ID_NOVA = 1001;//移动直播ID
    public static final int CLASSIFY_TYPE_ID_NEARBY = 1002;//附近直播
    public static final int CLASSIFY_TYPE_ID_CITYWIDE = 1003; //乐迷-城市部直播
    public static final int CLASSIFY_TYPE_ID_GOODVOICE = 1006; //好声音
    public static final int CLASSIFY_TYPE_ID_SINGER_GOODVOICE = 1007; //歌手 好声音
    public static final int CLASSFY_TYPE_ID_GOODLOOKING = 1009;//秀场ID
    public static final int CLASSIFY_TYPE_ID_GODDESS = 20; //女神ID
    public static final int CLASSIFY_TYPE_ID_MANGOD = 21; //男神ID
    public static final int CLASSIFY_TYPE_ID_DJ = 26; //dj
    public static final int CLASSIFY_TYPE_ID_INSTRUMENT = 25; //乐器
    public static final int CLASSIFY_TYPE_ID_FEATURE = 2001; //竞演ID

    public static final String LIVE_TYPE_KEY_RED_PACKET_SQUARE = "redpacket_square"; //红包广场
}
