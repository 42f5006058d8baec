/*
 * Central list of the string ids sent as stats event names. Every value is fx_ followed by words
 * from the field name, but word splitting and case vary. For example, clickMyFollow is
 * fx_click_myfollow and clickArtLive keeps an uppercase L, so search by the value string, not by a
 * derived one. The fields are public static but not final. That means they are not compile-time
 * constants, cannot be switch case labels, and an assignment anywhere changes what all later
 * callers send.
 */
package com.zaltatro.fanxing.stat;

public class EventNames {
    /**
     * The artslive row names run from first to sixth but are declared out of order across the
     * class.
     */
    public static String clickArtsliveSecondRow = "fx_click_artslive_second_row";
    /**
     * 展示的tab标签点击
     */
    public static String clickShowClassify = "fx_click_show_classify";
    /**
     * "演唱会"直播卡片点击
     */
    public static String clickSingingLivehall = "fx_click_singing_livehall";
    /**
     * 演唱会顶部tab标签点击
     */
    public static String clickSingingClassify = "fx_click_singing_classify";
    /**
     * 直播间点播按钮点击
     */
    public static String clickLiveroomVod = "fx_click_liveroom_vod";
    /**
     * 直播间主播头像点击
     */
    public static String clickLiveroomStar = "fx_click_liveroom_star";
    /**
     * 直播间礼物按钮点击
     */
    public static String clickLiveroomGift = "fx_click_liveroom_gift";
    /**
     * 直播间进入按钮点击
     */
    public static String clickStarliveEnterroom = "fx_click_starlive_enterroom";
    /**
     * 开播大图点击
     */
    public static String clickStarlivePlaypic = "fx_click_starlive_playpic";

    /**
     * 直播间视频加载时间
     */
    public static String roomVideoLoadTime = "fx_room_video_load_time";
    /**
     * This shares the fx_click_liveroom_more prefix with clickLiveroomMore below and adds a
     * _portrait suffix, so the two are separate events.
     */
    public static String clickLiveroomMorePortrait = "fx_click_liveroom_more_portrait";

    /**
     * 直播间分享Tab点击
     */
    public static String clickLiveroomMore = "fx_click_liveroom_more";
    /**
     * 直播间>分享Tab>邀请好友点击
     */
    public static String clickLiveroomMoreInviteFriends = "fx_click_liveroom_more_invitefriends";
    /**
     * 直播间>分享Tab>相册点击
     */
    public static String clickLiveroomMorePhotoAlbum = "fx_click_liveroom_more_photoalbum";
    /**
     * This belongs to the fx_click_liveroom_more_ group with the share-tab entries around it.
     */
    public static String clickLiveroomMoreGiftDynamic = "fx_click_liveroom_more_giftdynamic";
    /**
     * 直播间>分享Tab>桌面进入点击
     */
    public static String clickLiveroomMoreDesktopEnter = "fx_click_liveroom_more_desktopenter";
    /**
     * 直播间>分享Tab>直播通知点击
     */
    public static String clickLiveroomMoreLiveNotify = "fx_click_liveroom_more_livenotify";

    /**
     * 直播间分享Tab>音频模式点击
     */
    public static String clickLiveroomMoreAudioModel = "fx_click_liveroom_more_audiomodel";
    /**
     * 直播间关注按钮点击
     */
    public static String liveroomFollow = "fx_liveroom_follow";
    /**
     * 明星见面会预约
     */
    public static String starInterviewSubscribe = "fx_star_interview_subscribe";
    /**
     * 邀请好友，直播间分享tab>邀请好友
     */
    public static String liveroomInviteFriends = "fx_liveroom_invitefriends";
    /**
     * This and the line below share the fx_star_interview_ prefix with starInterviewSubscribe.
     * They are distinct from liveroomInviteFriends, whose value has no star_interview part.
     */
    public static String starInterviewInviteFriends = "fx_star_interview_invitefriends";
    public static String starInterviewVideo = "fx_star_interview_video";
    /**
     * 活跃用户数据打点
     */
    public static String active = "fx_active";
    /**
     * 用户登录数据打点
     */
    public static String login = "fx_login";
    /**
     * 直播间歌单tab
     */
    public static String liveroomSongsheetTab = "fx_liveroom_songsheet_tab";
    public static String clickBanner = "fx_click_banner";
    public static String clickInterview = "fx_click_interview";
    /**
     * openLogin (fx_open_login) is a separate event from login (fx_login) above.
     */
    public static String openLogin = "fx_open_login";

    /**
     * This is the third artslive row name. The first sits a few lines below, after clickFxHome.
     */
    public static String clickArtsliveThirdRow = "fx_click_artslive_third_row";

    /**
     * 点击繁星tab页面打开
     */
    public static String clickFxHome = "fx_click_fx_home";
    /**
     * This starts the fx_click_classify_ group. Each value differs only by its last part, for
     * example clickClassifyNewStar gives fx_click_classify_new_star.
     */
    public static String clickArtsliveFirstRow = "fx_click_artslive_first_row";
    public static String clickClassifyNew = "fx_click_classify_new";
    public static String clickClassifyBoy = "fx_click_classify_boy";
    public static String clickClassifyPop = "fx_click_classify_pop";
    public static String clickClassifyShow = "fx_click_classify_show";
    public static String clickClassifySinging = "fx_click_classify_singing";
    public static String clickClassifyNewStar = "fx_click_classify_new_star";

    public static String clickClassifyRedStar = "fx_click_classify_red_star";
    /**
     * 分类大咖点击
     */
    public static String clickClassifyHugeStar = "fx_click_classify_huge_star";
    public static String clickClassifySuperStar = "fx_click_classify_super_star";
    public static String clickClassifyRecommend = "fx_click_classify_recommend";
    /**
     * The rank names share fx_click_rank_ and differ only by suffix.
     */
    public static String clickRankStar = "fx_click_rank_star";
    public static String clickRankRich = "fx_click_rank_rich";
    public static String clickRankPopularity = "fx_click_rank_popularity";
    public static String clickRankLive = "fx_click_rank_live";

    /**
     * The fourth, fifth and sixth row names complete the artslive set started at the top of the
     * class.
     */
    public static String clickArtsliveFourthRow = "fx_click_artslive_fourth_row";
    /**
     * dau sends fx_dau, which is separate from active (fx_active) above.
     */
    public static String dau = "fx_dau";

    public static String clickArtsliveFifthRow = "fx_click_artslive_fifth_row";
    public static String clickArtsliveSixthRow = "fx_click_artslive_sixth_row";
    /**
     * 开播icon点击
     */
    public static String clickArtLive = "fx_click_artLive";
    /**
     * 试看直播间内，支付确认页的统计
     */
    public static String kgliveTicketPayConfirmShow = "fx_kglive_ticket_pay_confirm_show";
    /**
     * 支付成功后的观看时长
     */
    public static String kglivePaySuccessWatchDur = "fx_kglive_pay_success_watch_dur";

    /**
     * 展示新人全免直播间横幅
     */
    public static String kgliveTicketForNewUserShow = "fx_kglive_ticket_for_new_user_show";

    /**
     * 我的关注
     */
    public static String clickMyFollow = "fx_click_myfollow";

    /**
     * 展示新人全免直播间tips
     */
    public static String kgliveLimitedBannerTipsShow = "fx_kglive_limited_banner_tips_show";

    /**
     * 全部
     */
    public static String clickAllShow = "fx_click_all_show";
    /**
     * 推荐
     */
    public static String clickRecommendShow = "fx_click_recommend_show";

    /**
     * 展示新人全免直播间封面
     */
    public static String kgliveLimitedCoverShow = "fx_kglive_limited_cover_show";
    /**
     * 新秀
     */
    public static String clickNewShow = "fx_click_new_show";
    /**
     * 热门
     */
    public static String clickPopShow = "fx_click_pop_show";
    /**
     * 繁星
     */
    public static String clickFanxingShow = "fx_click_fanxing_show";
    /**
     * 点击Bar的统计
     */
    public static String kgliveLimitedBannerTipsClick = "fx_kglive_limited_banner_tips_click";
    /**
     * 新人全免封面点击
     */
    public static String kgliveLimitedCoverClick = "fx_kglive_limited_cover_click";
    /**
     * ktv高手
     */
    public static String clickKtvMasterShow = "fx_click_ktv_master_show";
    /**
     * 进入繁星直播直播间
     */
    public static String clickLiveRoom = "fx_click_live_room";
    /**
     * 繁星启动耗时
     */
    public static String fanxingMainTime = "fx_fanxing_main_time";
    /**
     * 顶部导航
     */
    public static String navigationShow = "fx_navigation_show";
    /**
     * This shares the fx_click_tab_ prefix with clickTabRank below.
     */
    public static String clickTabClassify = "fx_click_tab_classify";
    /**
     * 顶部排行
     */
    public static String clickTabRank = "fx_click_tab_rank";
    /**
     * 推荐
     */
    public static String clickRecommendLivehall = "fx_click_recommend_livehall";

    /**
     * This is the show counterpart of kgliveLimitedWatchOtherClick below. The two differ only by
     * the _show and _click suffix.
     */
    public static String kgliveLimitedWatchOtherShow = "fx_kglive_limited_watch_other_show";
    /**
     * 点击看别的直播间
     */
    public static String kgliveLimitedWatchOtherClick = "fx_kglive_limited_watch_other_click";

    /**
     * Recommend, new, pop, show and singing each have one fx_click_..._livehall and one
     * fx_click_..._classify value. The show and singing pairs are declared near the top.
     */
    public static String clickRecommendClassify = "fx_click_recommend_classify";
    /**
     * 新秀
     */
    public static String clickNewLivehall = "fx_click_new_livehall";
    public static String clickNewClassify = "fx_click_new_classify";
    /**
     * The pop pair follows the same pattern as recommend and new.
     */
    public static String clickPopLivehall = "fx_click_pop_livehall";
    public static String clickPopClassify = "fx_click_pop_classify";
    /**
     * 展示
     */
    public static String clickShowLivehall = "fx_click_show_livehall";

}
