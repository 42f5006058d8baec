/*
 * Declares a shared catalogue of ConfigKey constants, each wrapping one dotted string name, so
 * other code can pass a named field to configuration lookups instead of repeating the raw text.
 * Most strings follow the shape "ktv.<area>.url.<endpoint>". Others use "switch", "ticket",
 * "player" or other middle segments, and a few sit under a "show." root. Because the fields live
 * in an interface that extends ConfigKeys, any class implementing KtvConfigKeys sees these names
 * and the inherited ones without qualification. Every field is final and is set once, in
 * declaration order, when the interface is first initialized.
 */
package com.zaltatro.ktv.android.common.constant;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;

/**
 * Extending ConfigKeys merges its members into this type, and a field here with the same simple
 * name as one in ConfigKeys hides that one for references made through KtvConfigKeys. ConfigKey
 * objects are not compile-time constants, so other classes read these fields at run time rather
 * than inlining them, and editing a string here reaches them without recompiling them. Touching
 * any field runs the interface initializer, which constructs every key below, and an exception
 * from one constructor fails initialization of the whole interface.
 */
public interface KtvConfigKeys extends ConfigKeys {
    /**
     * The public, static and final modifiers are implicit for interface fields, so removing them
     * changes nothing. The Java field name and the string are independent, so renaming one never
     * renames the other.
     */
    public static final ConfigKey popviewDeniedPage = new ConfigKey("ktv.common.popview.denied_page");
    /**
     * This key sits under the "kings" area, as do playerLevelList, kingsFirstHonor, socialReport,
     * kingsFriendsList and praiseFriend further down. The field names do not carry the area, so
     * searching by string prefix is the way to find them together.
     */
    public static final ConfigKey pkInviteReplyUrl = new ConfigKey("ktv.kings.url.pk_invite_reply");
    /**
     * None of the bss keys has a "url" segment. bssAuthorization and bssAuthorizationBig differ
     * only by the "_big" suffix, so picking the wrong field still compiles and silently selects
     * the other entry.
     */
    public static final ConfigKey bssAuthorization = new ConfigKey("ktv.common.bss.authorization");
    public static final ConfigKey bssUpload = new ConfigKey("ktv.common.bss.upload");
    /**
     * multipart_init is a separate entry from bssUpload. Nothing in this interface ties the bss
     * keys together beyond their shared "ktv.common.bss" stem.
     */
    public static final ConfigKey bssMultipartInit = new ConfigKey("ktv.common.bss.multipart_init");
    public static final ConfigKey bssAuthorizationBig = new ConfigKey("ktv.common.bss.authorization_big");
    /**
     * imageUploadStream and imageUploadChunk differ only in the last segment, "uploadstream"
     * against "uploadchunk". fileUpload and uploadPosition further down sit under "ktv.common.url"
     * instead, so upload keys are spread over two areas.
     */
    public static final ConfigKey imageUploadStream = new ConfigKey("ktv.image.url.uploadstream");
    public static final ConfigKey imageUploadChunk = new ConfigKey("ktv.image.url.uploadchunk");
    public static final ConfigKey ksongGameList = new ConfigKey("ktv.static.url.ksonggame_list");
    /**
     * This string puts "url" straight after the "ktv" root and spells the endpoint with dots, so a
     * filter on the usual "ktv.<area>.url." shape does not match it.
     */
    public static final ConfigKey userTypeAndFollowCount = new ConfigKey("ktv.url.get.user.type.and.follow.count");
    public static final ConfigKey singerImagePrefix = new ConfigKey("ktv.image.url.singerpre");
    public static final ConfigKey otherImagePrefix = new ConfigKey("ktv.image.url.otherpre");
    /**
     * statsStart, statsEvent, statsActivity and the later apmPageKeyList share the "ktv.stats.url"
     * stem. umsStatisticsError uses a separate "ums" area with no "url" segment.
     */
    public static final ConfigKey statsStart = new ConfigKey("ktv.stats.url.start");
    public static final ConfigKey statsEvent = new ConfigKey("ktv.stats.url.event");
    public static final ConfigKey statsActivity = new ConfigKey("ktv.stats.url.activity");
    public static final ConfigKey umsStatisticsError = new ConfigKey("ktv.ums.statistics.error");
    /**
     * baseUrl and clearCacheTag both live under "ktv.common". The first has "url" as a middle
     * segment and the second has none.
     */
    public static final ConfigKey baseUrl = new ConfigKey("ktv.common.url.base");
    public static final ConfigKey clearCacheTag = new ConfigKey("ktv.common.clear_cache_tag");
    /**
     * Strings with a "switch" segment, such as this one, apiCancelCallback, enableShareGift and
     * svgaSwitch, differ from address keys only in that text. Every ConfigKey here is built the
     * same way from a single string, so how the value is read is left to the caller.
     */
    public static final ConfigKey pluginLoadCollectLog = new ConfigKey("ktv.common.switch.plugin_load_collect_log");
    public static final ConfigKey updatePlayerInfo = new ConfigKey("ktv.user.url.updateplayerinfov2");
    /**
     * The version lives in the string, not the field name: login names "loginv2", and
     * updatePlayerInfo and updateAvatar name their own "v2" forms. Moving to another suffix means
     * editing only the string, and field references stay the same.
     */
    public static final ConfigKey login = new ConfigKey("ktv.user.url.loginv2");
    public static final ConfigKey initInterestInfo = new ConfigKey("ktv.user.url.init_interest_info");
    /**
     * videoFileUrl ("ktv.common.url.video_file_url") and videoFile ("ktv.common.url.video_file")
     * are two distinct keys, one suffix apart. Keep them apart when editing either string.
     */
    public static final ConfigKey videoFileUrl = new ConfigKey("ktv.common.url.video_file_url");
    public static final ConfigKey updateAvatar = new ConfigKey("ktv.user.url.updateavatarv2");
    public static final ConfigKey shareRedirect = new ConfigKey("ktv.opus.url.shareredirect");
    public static final ConfigKey lbsGetCityList = new ConfigKey("ktv.rank.url.lbs_get_city_list");
    /**
     * specifySong names "specifyv2" while its field has no version. optimalMatching, on the next
     * line, belongs to the accompany area, not the song area.
     */
    public static final ConfigKey specifySong = new ConfigKey("ktv.song.url.specifyv2");
    public static final ConfigKey optimalMatching = new ConfigKey("ktv.accompany.url.optimal_matching");
    public static final ConfigKey audioNotFoundReport = new ConfigKey("ktv.song.url.audionotfound_report");
    /**
     * This is the only key here whose string ends in ".do". Split on dots, its last segment is
     * "do", not "listen_2_sing_config".
     */
    public static final ConfigKey listenToSingConfig = new ConfigKey("ktv.listenguide.url.listen_2_sing_config.do");
    public static final ConfigKey microphoneRedPointNum = new ConfigKey("ktv.listenguide.url.get_microphone_red_point_num");
    public static final ConfigKey totalOpusNum = new ConfigKey("ktv.listenguide.url.get_total_opus_num");
    /**
     * html5ActivityLink has neither a "url" nor a "switch" segment. Its string is just
     * "ktv.html5.activity.link".
     */
    public static final ConfigKey html5ActivityLink = new ConfigKey("ktv.html5.activity.link");
    public static final ConfigKey popularThemeListCdn = new ConfigKey("ktv.song.url.popular_theme_list_cdn");
    public static final ConfigKey nearbySingNumCdn = new ConfigKey("ktv.song.url.nearby_sing_num_cdn");
    public static final ConfigKey rankHomepageInfo = new ConfigKey("ktv.rank.url.homepage_info");
    public static final ConfigKey playerAuthInfo = new ConfigKey("ktv.liveroom.url.get_player_auth_info");
    /**
     * shortUrl is the only key under "ktv.app", and relationValue is the only one under
     * "ktv.relation".
     */
    public static final ConfigKey shortUrl = new ConfigKey("ktv.app.url.shorturl");
    public static final ConfigKey relationValue = new ConfigKey("ktv.relation.url.get_val");
    /**
     * myOpusNum ("get_my_opusnum") and myOpusCount ("get_my_opus_num") differ only by an
     * underscore. They are separate keys that are easy to swap by mistake.
     */
    public static final ConfigKey myOpusNum = new ConfigKey("ktv.opus8.url.get_my_opusnum");
    public static final ConfigKey playerRecommendList = new ConfigKey("ktv.player.url.recommend_list");
    public static final ConfigKey sendGiftV3 = new ConfigKey("ktv.gift.url.send_gift_v3");
    public static final ConfigKey myCompetitionResult = new ConfigKey("ktv.competition.url.get_my_competition_result");
    public static final ConfigKey competitionTime = new ConfigKey("ktv.competition.url.get_competition_time");
    public static final ConfigKey mySelectResult = new ConfigKey("ktv.competition.url.get_my_select_result");
    public static final ConfigKey startPkRemind = new ConfigKey("ktv.competition.url.start_pk_remind");
    /**
     * canvassInfo uses the competition area. singleMatchCanvassInfo, further down, is
     * "ktv.singlematch.url.get_canvass_info": the last segment matches but the full strings
     * differ.
     */
    public static final ConfigKey canvassInfo = new ConfigKey("ktv.competition.url.get_canvass_info");
    public static final ConfigKey canvassToJudge = new ConfigKey("ktv.competition.url.canvass_to_judge");
    public static final ConfigKey gameRuleClass = new ConfigKey("ktv.static.url.game_rule_class");
    public static final ConfigKey competitionConfig = new ConfigKey("ktv.competition.url.get_competition_config");
    public static final ConfigKey fileUpload = new ConfigKey("ktv.common.url.fileupload");
    public static final ConfigKey uploadPosition = new ConfigKey("ktv.common.url.uploadposition");
    public static final ConfigKey rankInit = new ConfigKey("ktv.rank.url.init");
    /**
     * Several keys end in "get_banner_list": this rank one, kroomBannerList, and the homepage v02
     * and v03 variants. mainPageBannerList uses "get_mainpage_banner_list". Only the area segment
     * tells the first group apart.
     */
    public static final ConfigKey rankBannerList = new ConfigKey("ktv.rank.url.get_banner_list");
    /**
     * The top-N figures are part of each string. compOpusTop10, nearbyOpusTop4 and nearbyOpusTop10
     * are three distinct keys. cityWealthTop3 and cityGiftPlayerListTop3 differ in area ("rank"
     * against "homepage") and in spelling ("top_3" against "top3").
     */
    public static final ConfigKey compOpusTop10 = new ConfigKey("ktv.rank.url.get_comp_opus_top_10");
    public static final ConfigKey nearbyOpusTop4 = new ConfigKey("ktv.rank.url.get_nearby_opus_top_4");
    public static final ConfigKey cityWealthTop3 = new ConfigKey("ktv.rank.url.get_city_wealth_top_3");
    public static final ConfigKey cityGiftPlayerListTop3 = new ConfigKey("ktv.homepage.url.get_city_gift_player_list_top3");
    public static final ConfigKey tabNumByTabType = new ConfigKey("ktv.homepage.url.get_tab_num_by_tab_type");
    public static final ConfigKey ktvLive = new ConfigKey("ktv.homepage.url.get_ktv_live");
    public static final ConfigKey homepageSetting = new ConfigKey("ktv.homepage.url.get_homepage_setting");
    public static final ConfigKey cleanFriendRedpointNum = new ConfigKey("ktv.homepage.url.clean_friend_redpoint_num");
    public static final ConfigKey friendRedpointNum = new ConfigKey("ktv.homepage.url.get_friend_redpoint_num");
    public static final ConfigKey homepageBannerListV02 = new ConfigKey("ktv.homepage.url.get_banner_list_v02");
    public static final ConfigKey kNum = new ConfigKey("ktv.homepage.url.get_k_num");
    public static final ConfigKey hotOpus = new ConfigKey("ktv.homepage.url.get_hot_opus");
    /**
     * playerSignTask and freeFlowerBySign have a "player" segment where other rank keys have
     * "url".
     */
    public static final ConfigKey playerSignTask = new ConfigKey("ktv.rank.player.sign_task");
    public static final ConfigKey popupAdvert = new ConfigKey("ktv.homepage.url.get_popup_advert");
    public static final ConfigKey freeFlowerBySign = new ConfigKey("ktv.rank.player.get_free_flower_by_sign");
    public static final ConfigKey smrReport = new ConfigKey("ktv.common.smr.report");
    public static final ConfigKey nearbyOpusTop10 = new ConfigKey("ktv.rank.url.get_nearby_opus_top_10");
    public static final ConfigKey spreadList = new ConfigKey("ktv.activity.url.homepage_get_spread_list");
    public static final ConfigKey apmPageKeyList = new ConfigKey("ktv.stats.url.apm_get_pagekey_list");
    /**
     * The four withdraw keys share "ktv.recharge.url.withdraw". withdrawTaskList and
     * withdrawTaskRecordList differ by the "get_" and "record" parts of their strings.
     */
    public static final ConfigKey withdrawQuota = new ConfigKey("ktv.recharge.url.withdraw_quota");
    public static final ConfigKey withdrawTaskList = new ConfigKey("ktv.recharge.url.withdraw_task_list");
    public static final ConfigKey withdrawTaskRecordList = new ConfigKey("ktv.recharge.url.withdraw_get_task_record_list");
    public static final ConfigKey withdrawReportTask = new ConfigKey("ktv.recharge.url.withdraw_report_task");
    /**
     * Some field names leave out the version their string carries: friendGiftList is v05,
     * playerEventList v06, friendEventList v07 and commentList v03. Later fields such as
     * friendEventListV08 and playerEventListV01 spell theirs out. For example, playerEventList
     * resolves to "player_event_listv06" and playerEventListV01 to "player_event_listv01", so the
     * unsuffixed field is not the earliest version.
     */
    public static final ConfigKey friendGiftList = new ConfigKey("ktv.event.url.friend_gift_listv05");
    public static final ConfigKey playerEventList = new ConfigKey("ktv.event.url.player_event_listv06");
    public static final ConfigKey friendEventList = new ConfigKey("ktv.event.url.friend_event_listv07");
    public static final ConfigKey commentList = new ConfigKey("ktv.opus.url.comment_listv03");
    public static final ConfigKey commentPraiseAdd = new ConfigKey("ktv.opus.url.commentpraise_addpraise");
    public static final ConfigKey accSongSearch = new ConfigKey("ktv.accompany.url.accsong_search_v3");
    /**
     * hqVisibleBitrateSize and searchVersionSwitch have no "url" or "switch" segment. Each goes
     * straight from "ktv.song" to its name.
     */
    public static final ConfigKey hqVisibleBitrateSize = new ConfigKey("ktv.song.hq_visiable_bitrate_size");
    public static final ConfigKey searchVersionSwitch = new ConfigKey("ktv.song.search_version_switch");
    /**
     * The area text in these two strings is taken exactly as written, and it is not the
     * "competition" text used by the neighbouring clue card and judge keys. A search on the
     * competition prefix does not find them.
     */
    public static final ConfigKey judgePrivilegeList = new ConfigKey("ktv.competiton.url.post_list_player_judge_privilege");
    public static final ConfigKey judgeMissionList = new ConfigKey("ktv.competiton.url.post_list_player_judge_mission");
    public static final ConfigKey cmtRule = new ConfigKey("ktv.static.url.cmtrule");
    public static final ConfigKey myClueCard = new ConfigKey("ktv.competition.url.get_my_clue_card");
    public static final ConfigKey maskedSingerList = new ConfigKey("ktv.competition.url.get_masked_singer_list");
    public static final ConfigKey demandClueCard = new ConfigKey("ktv.competition.url.demand_clue_card");
    public static final ConfigKey sendClueCard = new ConfigKey("ktv.competition.url.send_clue_card");
    public static final ConfigKey showOffClueCard = new ConfigKey("ktv.competition.url.show_off_clue_card");
    public static final ConfigKey receiveClueCard = new ConfigKey("ktv.competition.url.receive_clue_card");
    public static final ConfigKey maskSinger = new ConfigKey("ktv.static.url.mask_singer");
    public static final ConfigKey shareMaskClueMessage = new ConfigKey("ktv.chat.url.share_mask_clue_message");
    public static final ConfigKey judgeRank = new ConfigKey("ktv.competition.url.get_judge_rank");
    public static final ConfigKey judgeHallOfFame = new ConfigKey("ktv.competition.url.get_judge_hall_of_fame");
    /**
     * judgeHallOfFame and judgeHallOfFame3 are separate keys. The 3 sits inside the string, as
     * "get_3_judge_hall_of_fame", not at its end.
     */
    public static final ConfigKey judgeHallOfFame3 = new ConfigKey("ktv.competition.url.get_3_judge_hall_of_fame");
    public static final ConfigKey videoFile = new ConfigKey("ktv.common.url.video_file");
    public static final ConfigKey maskSingerRule = new ConfigKey("ktv.static.url.mask_singer_rule");
    /**
     * The singlematch keys from here to sendFailOpusPlay share the "ktv.singlematch.url" stem.
     * Competition keys such as mainPageMyInfo and mainPage are placed among them, and the Java
     * names do not show which area each belongs to.
     */
    public static final ConfigKey singleMatchActivityConfig = new ConfigKey("ktv.singlematch.url.activity_config_info");
    public static final ConfigKey activityPhrase = new ConfigKey("ktv.singlematch.url.get_activity_phrase");
    public static final ConfigKey activityInfo = new ConfigKey("ktv.singlematch.url.get_activity_info");
    public static final ConfigKey activityInfoOrgHome = new ConfigKey("ktv.singlematch.url.get_activity_info_orghome");
    public static final ConfigKey organizationZipByAct = new ConfigKey("ktv.singlematch.url.get_organization_zip_by_act");
    public static final ConfigKey checkParticipantInfo = new ConfigKey("ktv.singlematch.url.check_participant_info");
    public static final ConfigKey addPlayerOrg = new ConfigKey("ktv.singlematch.url.add_player_org");
    public static final ConfigKey addParticipantInfo = new ConfigKey("ktv.singlematch.url.add_participant_info");
    public static final ConfigKey myCompetitionHead = new ConfigKey("ktv.singlematch.url.my_competition_head");
    public static final ConfigKey myCompetitionPage = new ConfigKey("ktv.singlematch.url.my_competition_page");
    public static final ConfigKey organizationNewest = new ConfigKey("ktv.singlematch.url.organization_newest");
    public static final ConfigKey singleMatchGroupList = new ConfigKey("ktv.singlematch.url.get_group_list");
    public static final ConfigKey organizationParticipantNumRank = new ConfigKey("ktv.singlematch.url.organization_participant_num_rank");
    public static final ConfigKey organizationParticipantRank = new ConfigKey("ktv.singlematch.url.organization_participant_rank");
    public static final ConfigKey organizationFinalist = new ConfigKey("ktv.singlematch.url.organization_finalist");
    public static final ConfigKey singleMatchToJudge = new ConfigKey("ktv.singlematch.url.to_judge");
    public static final ConfigKey myVoteRecord = new ConfigKey("ktv.singlematch.url.my_vote_record");
    public static final ConfigKey judgeVote = new ConfigKey("ktv.singlematch.url.judge_vote");
    public static final ConfigKey singleMatchCanvassInfo = new ConfigKey("ktv.singlematch.url.get_canvass_info");
    public static final ConfigKey mainPageMyInfo = new ConfigKey("ktv.competition.url.get_competition_mainpage_myinfo");
    public static final ConfigKey mainPage = new ConfigKey("ktv.competition.url.get_competition_mainpage");
    public static final ConfigKey mainPageBannerList = new ConfigKey("ktv.competition.url.get_mainpage_banner_list");
    public static final ConfigKey groupRank = new ConfigKey("ktv.singlematch.url.get_group_rank");
    public static final ConfigKey sendFailOpusPlay = new ConfigKey("ktv.singlematch.url.send_fail_opus_play");
    /**
     * singleMatchSetting resolves under the homepage area, not singlematch, even though its field
     * name starts with singleMatch.
     */
    public static final ConfigKey singleMatchSetting = new ConfigKey("ktv.homepage.url.get_singlematch_setting");
    public static final ConfigKey searchQualitySwitch = new ConfigKey("ktv.song.search_quality_switch");
    public static final ConfigKey playerEventListV01 = new ConfigKey("ktv.event.url.player_event_listv01");
    public static final ConfigKey gaodeIdIsTownCode = new ConfigKey("ktv.neighbor.tang_gaode_id_is_towncode");
    public static final ConfigKey exclusiveExpressionSwitch = new ConfigKey("ktv.common.exclusive_expression_switch");
    public static final ConfigKey ktvEmoji = new ConfigKey("ktv.common.url.get_ktv_emoji");
    public static final ConfigKey neighborNearbyInfo = new ConfigKey("ktv.neighbor.url.get_nearby_info");
    public static final ConfigKey friendNearbyInfoV02 = new ConfigKey("ktv.friend.url.get_nearby_info_v02");
    /**
     * kroomStatus ("get_kroom_status") and roomStatus ("room_status") further down are both under
     * "ktv.kroom.url" but are distinct keys.
     */
    public static final ConfigKey kroomStatus = new ConfigKey("ktv.kroom.url.get_kroom_status");
    /**
     * Here "switch" ends the last segment rather than standing as a segment of its own as in the
     * "ktv.common.switch" keys. The same holds for exclusiveExpressionSwitch and mainBannerSwitch.
     */
    public static final ConfigKey changTabReddotSwitch = new ConfigKey("ktv.common.chang_tab_reddot_switch");
    public static final ConfigKey changFocusReddotSwitch = new ConfigKey("ktv.common.chang_focus_reddot_switch");
    public static final ConfigKey apiCancelCallback = new ConfigKey("ktv.common.switch.api_cancel_callback");
    public static final ConfigKey delComment = new ConfigKey("ktv.opus.url.delcomment");
    public static final ConfigKey addComment = new ConfigKey("ktv.opus.url.addcomment_v2");
    public static final ConfigKey setTopTangFeed = new ConfigKey("ktv.neighbor.url.set_top_tang_feed");
    public static final ConfigKey mainBannerSwitch = new ConfigKey("ktv.common.main_banner_switch");
    public static final ConfigKey friendCommentListV02 = new ConfigKey("ktv.friend.url.comment_list_v02");
    public static final ConfigKey friendGiftListV02 = new ConfigKey("ktv.friend.url.gift_list_v02");
    public static final ConfigKey hobbyPlayer = new ConfigKey("ktv.friend.url.get_hobby_player");
    public static final ConfigKey lbsEventListV02 = new ConfigKey("ktv.neighbor.url.get_lbs_event_list_v02");
    public static final ConfigKey privateInfo = new ConfigKey("ktv.opus.url.privateinfov2");
    public static final ConfigKey delFavorite = new ConfigKey("ktv.opus8.url.del_favorite");
    public static final ConfigKey addFavorite = new ConfigKey("ktv.opus8.url.add_favorite");
    public static final ConfigKey openPrivateConvert = new ConfigKey("ktv.opus.url.open_private_convert");
    /**
     * The three ads keys start with "show." rather than "ktv.", so they sit outside the root every
     * other key in this interface shares.
     */
    public static final ConfigKey adsSubmitOpus = new ConfigKey("show.common.ads.submit_opus");
    public static final ConfigKey adsMyStatusV2 = new ConfigKey("show.common.ads.my_status_v2");
    public static final ConfigKey adsCommentOpusList = new ConfigKey("show.common.ads.comment_opus_list");
    public static final ConfigKey delOpus = new ConfigKey("ktv.opus.url.delopusv2");
    public static final ConfigKey delForward = new ConfigKey("ktv.opus.url.del_forward");
    public static final ConfigKey delFeed = new ConfigKey("ktv.opus.url.del_feed");
    public static final ConfigKey delTalkFeed = new ConfigKey("ktv.opus.url.del_talk_feed");
    public static final ConfigKey tangDelOpusPrompt = new ConfigKey("ktv.neighbor.url.get_tang_del_opus_prompt");
    public static final ConfigKey setEssenceTangFeed = new ConfigKey("ktv.neighbor.url.set_essence_tang_feed");
    /**
     * praiseDel uses a dot in "praise.del", while praiseV2 and videoPraiseDel use underscores. A
     * prefix match on "praise_" therefore misses it.
     */
    public static final ConfigKey praiseDel = new ConfigKey("ktv.opus.url.praise.del");
    public static final ConfigKey praiseV2 = new ConfigKey("ktv.opus.url.praise_v2");
    public static final ConfigKey distReport = new ConfigKey("ktv.static.url.dist_report");
    public static final ConfigKey friendEventListV08 = new ConfigKey("ktv.event.url.friend_event_listv08");
    public static final ConfigKey listOnlyFriend = new ConfigKey("ktv.event.url.list_only_friend");
    public static final ConfigKey homepageBannerListV03 = new ConfigKey("ktv.homepage.url.get_banner_list_v03");
    /**
     * This is the underscored twin of myOpusNum. Both stay declared, so callers choose between
     * them only by which field they reference.
     */
    public static final ConfigKey myOpusCount = new ConfigKey("ktv.opus8.url.get_my_opus_num");
    public static final ConfigKey videoReport = new ConfigKey("ktv.video.url.report");
    public static final ConfigKey delVideo = new ConfigKey("ktv.video.url.del_video");
    public static final ConfigKey videoPraiseStatus = new ConfigKey("ktv.video.url.praise_status");
    public static final ConfigKey videoPraise = new ConfigKey("ktv.video.url.praise");
    public static final ConfigKey videoPraiseDel = new ConfigKey("ktv.video.url.praise_del");
    public static final ConfigKey friendEventListV12 = new ConfigKey("ktv.event.url.friend_event_listv12");
    public static final ConfigKey friendEventListV11 = new ConfigKey("ktv.event.url.friend_event_listv11");
    public static final ConfigKey listOnlyFriendV2 = new ConfigKey("ktv.event.url.list_only_friend_v2");
    public static final ConfigKey friendEventHotListV04 = new ConfigKey("ktv.event.url.friend_event_hot_list_v04");
    public static final ConfigKey playerEventListV02 = new ConfigKey("ktv.event.url.player_event_listv02");
    /**
     * videoUrl sits under "ktv.common.video" with no "url" segment. It is distinct from
     * videoFileUrl and teachingVideoUrl despite the similar field names.
     */
    public static final ConfigKey videoUrl =  new ConfigKey("ktv.common.video.get_url");
    public static final ConfigKey delVideoComment = new ConfigKey("ktv.video.url.del_comment");
    /**
     * recordListen lives under the rank area with a "video" segment, not under "ktv.video.url"
     * like the video keys around it.
     */
    public static final ConfigKey recordListen = new ConfigKey("ktv.rank.video.record_listen");
    public static final ConfigKey videoStatus = new ConfigKey("ktv.video.url.status");
    public static final ConfigKey enableShareGift = new ConfigKey("ktv.common.switch.enable_share_gift");
    public static final ConfigKey mainEnterListV2 = new ConfigKey("ktv.homepage.url.get_main_enter_list_v2");
    public static final ConfigKey microphoneNum = new ConfigKey("ktv.common.switch.mcrophone_num");
    public static final ConfigKey recordMv = new ConfigKey("ktv.common.switch.record_mv");
    public static final ConfigKey recordBluetooth = new ConfigKey("ktv.common.switch.record_bluetooth");
    /**
     * friendNearbyInfoV04 coexists with the earlier V02, as hobbyPlayerV2 does with hobbyPlayer.
     * neighborNearbyInfo is a further nearby key under the neighbor area.
     */
    public static final ConfigKey friendNearbyInfoV04 = new ConfigKey("ktv.friend.url.get_nearby_info_v04");
    public static final ConfigKey encodingStatus = new ConfigKey("ktv.homepage.url.get_encoding_status");
    public static final ConfigKey hobbyPlayerV2 = new ConfigKey("ktv.friend.url.get_hobby_player_v2");
    public static final ConfigKey kroomRecommendSwitch = new ConfigKey("ktv.kroom.switch.recommend");
    public static final ConfigKey kroomShareSwitch = new ConfigKey("ktv.kroom.switch.share");
    public static final ConfigKey guessLikePopup = new ConfigKey("ktv.homepage.url.guess_like_popup");
    public static final ConfigKey kugouHashIntoPnw = new ConfigKey("ktv.accompany.url.kugouhashintopnw");
    public static final ConfigKey focusLiveRedpoint = new ConfigKey("ktv.liveroom.url.get_focus_live_redpoint");
    /**
     * kroomMyFocus resolves under "ktv.homepage.kroom", not the kroom area, and has no "url"
     * segment.
     */
    public static final ConfigKey kroomMyFocus = new ConfigKey("ktv.homepage.kroom.myfocus");
    public static final ConfigKey friendEventListForListen = new ConfigKey("ktv.event.url.friend_event_list_for_listen");
    public static final ConfigKey myLastFeedInfo = new ConfigKey("ktv.user.url.get_my_last_feed_info");
    public static final ConfigKey recordOpusBitrate = new ConfigKey("ktv.common.record_opus_bitrate");
    public static final ConfigKey listenBarConfig = new ConfigKey("ktv.listenguide.url.listen_bar_config");
    /**
     * albumAudio's string runs through "song", "album_audio" and "audio", with no "url" segment.
     */
    public static final ConfigKey albumAudio = new ConfigKey("ktv.song.album_audio.audio");
    public static final ConfigKey uploadOpusCheckReplace = new ConfigKey("ktv.common.switch.upload_opus_check_replace");
    public static final ConfigKey svgaSwitch = new ConfigKey("ktv.common.switch.svga");
    public static final ConfigKey opusListForComment = new ConfigKey("ktv.opus.url.get_opuslist_for_comment");
    public static final ConfigKey playerLevelList = new ConfigKey("ktv.kings.url.get_player_level_list");
    public static final ConfigKey videoUpgrade = new ConfigKey("ktv.video.url.upgrade");
    public static final ConfigKey songLimitAct = new ConfigKey("ktv.song.url.get_song_limit_act");
    public static final ConfigKey leadFollowPlayerspaceLeadOpusList = new ConfigKey("ktv.opus.url.lead_follow_playerspace_lead_opus_list");
    public static final ConfigKey kingsFirstHonor = new ConfigKey("ktv.kings.url.get_kings_first_honor");
    public static final ConfigKey playerLevelConfig = new ConfigKey("ktv.gift.url.get_player_level_config");
    public static final ConfigKey giftPlayerLevelInfo = new ConfigKey("ktv.gift.url.gift_player_level_info");
    public static final ConfigKey playerLevelResourceConfig = new ConfigKey("ktv.gift.url.get_player_level_resource_config");
    public static final ConfigKey makeFriends = new ConfigKey("ktv.kroom.url.make_friends");
    public static final ConfigKey roomList = new ConfigKey("ktv.kroom.url.get_room_list");
    public static final ConfigKey recommendCardRoomList = new ConfigKey("ktv.kroom.url.get_recommend_card_room_list");
    public static final ConfigKey tagRoom = new ConfigKey("ktv.kroom.url.tag_room");
    public static final ConfigKey roomConfig = new ConfigKey("ktv.kroom.url.room_config");
    public static final ConfigKey quicklyJoin = new ConfigKey("ktv.kroom.url.quickly_join");
    public static final ConfigKey kroomBannerList = new ConfigKey("ktv.kroom.url.get_banner_list");
    /**
     * ticketGet and ticketGotAmount have "ticket" where the other kroom keys have "url".
     */
    public static final ConfigKey ticketGet = new ConfigKey("ktv.kroom.ticket.get_ticket");
    public static final ConfigKey roomStatus = new ConfigKey("ktv.kroom.url.room_status");
    public static final ConfigKey ticketGotAmount = new ConfigKey("ktv.kroom.ticket.got_amount");
    public static final ConfigKey teachingVideoUrl = new ConfigKey("ktv.video.url.get_teaching_video_url");
    public static final ConfigKey mainH5AppSwitch = new ConfigKey("ktv.common.switch.main_h5_app");
    public static final ConfigKey socialReport = new ConfigKey("ktv.kings.url.socialrlreport");
    public static final ConfigKey pagingDuetMatchSongList = new ConfigKey("ktv.song.url.paging_duet_match_song_list");
    public static final ConfigKey kingsFriendsList = new ConfigKey("ktv.kings.url.friends_list");
    public static final ConfigKey praiseFriend = new ConfigKey("ktv.kings.url.praise_friend");
    public static final ConfigKey huweiForceCloseEarback = new ConfigKey("ktv.common.switch.huwei_force_close_earback");
    public static final ConfigKey leadFollowRecomLeadOpusList = new ConfigKey("ktv.opus.url.lead_follow_recom_lead_opus_list");
    public static final ConfigKey myOpusListV2 = new ConfigKey("ktv.opus8.url.get_my_opuslist_v2");
    public static final ConfigKey opusListV2 = new ConfigKey("ktv.opus8.url.get_opuslist_v2");
    public static final ConfigKey favoriteList = new ConfigKey("ktv.opus8.url.get_favorite_list");
    public static final ConfigKey searchRecommendOpus = new ConfigKey("ktv.opus.url.search_recommend_opus");
    public static final ConfigKey homepageShowLiveTab = new ConfigKey("ktv.common.switch.homepage_show_live_tab");
    public static final ConfigKey leadFollowRecomSongList = new ConfigKey("ktv.song.url.lead_follow_recom_song_list");
    public static final ConfigKey leadFollowKrcSegment = new ConfigKey("ktv.song.url.lead_follow_krcsegment");
    public static final ConfigKey leadFollowReportUsedSong = new ConfigKey("ktv.song.url.lead_follow_report_used_song");
    public static final ConfigKey leadFollowPlayerspaceOpusList = new ConfigKey("ktv.opus.url.lead_follow_playerspace_opus_list");
    public static final ConfigKey leadFollowHeadImgList = new ConfigKey("ktv.opus.url.lead_follow_lead_opus_follow_headimg_list");
    public static final ConfigKey leadFollowList = new ConfigKey("ktv.opus.url.lead_follow_lead_opus_follow_list");
    public static final ConfigKey krcTokenByKrcId = new ConfigKey("ktv.song.url.get_krc_token_by_krc_id");
    /**
     * songStatusRealtimeV2 and songStatusRealtimeV3 are both declared, and neither replaces the
     * other here. Moving a caller between them is just a change of field.
     */
    public static final ConfigKey songStatusRealtimeV2 = new ConfigKey("ktv.song.url.get_song_status_realtime_v2");
    public static final ConfigKey songStatusRealtimeV3 = new ConfigKey("ktv.song.url.get_song_status_realtime_v3");
    /**
     * singerEnterList uses "mysing" as its middle segment under the homepage area.
     */
    public static final ConfigKey singerEnterList = new ConfigKey("ktv.homepage.mysing.get_singer_enter_list");
    public static final ConfigKey playOffset = new ConfigKey("ktv.common.play.offset");
    public static final ConfigKey opusStatusV2 = new ConfigKey("ktv.opus.url.opusstatusv2");
    public static final ConfigKey larkFeedback = new ConfigKey("ktv.lark.url.feedback");
    /**
     * A new key can go anywhere in the list, and its position only sets its place in the
     * initialization order. The compiler rejects a repeated field name but not a repeated string,
     * so a new string has to be checked against the existing keys by hand.
     */
    public static final ConfigKey dougeEntrance = new ConfigKey("ktv.static.url.douge_entrance");

}
