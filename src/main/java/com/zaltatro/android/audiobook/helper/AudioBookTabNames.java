package com.zaltatro.android.audiobook.helper;

/**
 * 电台页 section 标题/按钮文案集中常量。
 */
public class AudioBookTabNames {

    /**
     * These fields are not final. An assignment anywhere changes the text for every later read,
     * and the trailing comments only repeat the values.
     */
    public static  String dailyRecommend = "每日推荐"; //每日推荐
    public static  String radioRanking = "电台排名"; //电台排名
    public static  String allCategories = "全部分类"; //全部分类
    public static  String recentListen = "最近收听"; //最近收听
    public static  String vipSelection = "会员精选"; //会员精选

    public static  String aiReadAlong = "让智能AI帮你读"; //让智能AI帮你读
    public static  String aiRadio = "AI电台"; //AI电台
    public static  String aiReadWorks = "AI朗读作品"; //AI朗读作品

    public static  String subscribedRadio = "订阅的电台"; //订阅的电台
    public static  String favoriteWorks = "收藏的作品"; //收藏的作品
    public static  String moreRadio = "更多电台"; //更多电台

    public static  String deleteRadio = "删除电台"; //删除电台
    public static  String createRadio = "创建电台"; //创建电台
    public static  String cancelSubscribeRadio = "取消订阅电台"; //取消订阅电台
}
