/*
 * Maps configuration keys to the server endpoint strings the app calls, filling an in-memory table
 * once and answering every lookup from it. Each getUrl call first passes through ensureLoaded,
 * which creates the map and runs populateUrls only while the map is still null; later calls find
 * the map present and go straight to the lookup. populateUrls registers each entry through putUrl,
 * which files the string under the key's key text. The stored values mix full addresses with
 * relative paths, and the class returns them exactly as stored without joining them to any base.
 */
package com.zaltatro.ktv.android.common.constant;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;

import java.util.HashMap;

/**
 * The key constants named in populateUrls are not declared in this class, so they are reached
 * unqualified through the implemented KtvConfigKeys interface.
 */
public class ServerUrlConfig implements KtvConfigKeys {

    /**
     * Lazily built table from a key's key string to its endpoint text. It stays null until the
     * first getUrl call, and once assigned it is never replaced or cleared.
     */
    private static HashMap<String, String> urlCache;

    /**
     * Returns the endpoint registered for the given key and never returns null. A key that was
     * never registered, or one stored with an empty value, yields an empty string. For example, a
     * key whose key text was empty is skipped by putUrl, so get finds no entry and returns null,
     * and isEmpty(null) sends the call to the empty-string branch. A null argument fails when its
     * key field is read.
     */
    public static String getUrl(ConfigKey urlConfig) {
        // Runs on every call so the table is filled before the first read. Because the method is
        // synchronized, a thread that arrives during the first fill waits for it to finish instead
        // of reading a partly filled map.
        ensureLoaded();
        // The lookup uses the key string, not the ConfigKey object, so two distinct ConfigKey
        // instances that carry the same key text resolve to the same entry.
        String url = urlCache.get(urlConfig.key);
        return TextUtils.isEmpty(url) ? "" : url;
    }

    /**
     * Synchronized on the class so that only one thread at a time can test and fill the table; the
     * null check inside the lock keeps the fill to a single run.
     */
    private static synchronized void ensureLoaded() {
        if (urlCache == null) {
            // The map is assigned before populateUrls runs because putUrl writes straight into
            // urlCache and would throw on a null field if the order were reversed. If populateUrls
            // threw partway, the field would stay non-null with only the entries added so far, and
            // no later call would refill it.
            urlCache = new HashMap<String, String>();
            populateUrls();
        }
    }

    /**
     * Files one endpoint under the key's key text. A key whose text is null or empty is skipped,
     * so getUrl later returns the empty string for it. Registering the same key text twice keeps
     * only the later value, because HashMap.put replaces the earlier one.
     */
    private static void putUrl(ConfigKey urlConfig, String path) {
        if (!TextUtils.isEmpty(urlConfig.key)) {
            urlCache.put(urlConfig.key, path);
        }
    }

    /**
     * Fills the table in one pass, with every entry going through putUrl. Order only matters where
     * two entries share a key text, and in that case the last one written wins.
     */
    private static void populateUrls() {
        // A relative path with a leading slash. Like the other relative entries it is stored as is
        // and is returned without any host attached.
        putUrl(pkInviteReplyUrl,"/kings/json/v2/pk_key_node_other_report");
        // The upload entries from here through imageUploadChunk are complete addresses on their
        // own hosts, so they do not depend on the baseUrl entry.
        putUrl(bssAuthorization, "http://bss-upload.example/v2/authorization");
        putUrl(bssUpload,"http://bss-upload.example/upload");
        putUrl(bssMultipartInit,"http://bss-upload-big.example/multipart/initiate");
        putUrl(bssAuthorizationBig,"http://bss-upload-big.example/v2/authorization");
        putUrl(imageUploadStream,"http://image-upload.example/v2/stream_upload");
        putUrl(imageUploadChunk,"http://image-upload.example/v2/stream_upload_chunk");
        // The query string is part of the stored value, and getUrl returns it verbatim together
        // with the path.
        putUrl(ksongGameList,"http://sing.example/sing7/static/staticPub/mobile/KSongGame/views/list.html?sign=051e5eb1");
        putUrl(userTypeAndFollowCount,"http://relation.example/v1/get_val");
        // The two image prefixes are stored exactly as given: this one ends with a slash and the
        // next one does not, so any text appended to them has to account for that difference.
        putUrl(singerImagePrefix,"http://singer-img.example/uploadpic/pass/softhead/");
        putUrl(otherImagePrefix,"http://img.sing.example/v2");


        // The statistics endpoints are stored as bare script paths that begin with a slash.
        putUrl(statsStart, "/postClientData.php");
        putUrl(statsEvent, "/postEvent.php");
        putUrl(statsActivity, "/postActivityLog.php");
        putUrl(umsStatisticsError, "/postErrorLog.php");


        // baseUrl is itself just another entry; nothing in this class combines it with the
        // relative paths that follow.
        putUrl(baseUrl, "http://sing.example/sing7/");
        putUrl(login, "/json/v2/user/login");
        putUrl(updatePlayerInfo, "/json/v2/user/update_playerinfo");
        putUrl(updateAvatar, "/json/v2/user/update_headimg");
        putUrl(initInterestInfo, "/json/v2/cdn/init_interest_info");
        putUrl(playerAuthInfo, "/json/v2/cdn/liveroom/get_player_auth_info");
        putUrl(shareRedirect, "/web/json/v2/opus/shareredirect.do");
        putUrl(lbsGetCityList, "/json/v2/cdn/lbs/get_city_list");
        putUrl(specifySong, "/json/v2/cdn/specify.do");
        putUrl(optimalMatching, "/json/v2/cdn/optimal_matching_accompany.do");
        putUrl(audioNotFoundReport, "/json/v2/song/audionotfound/report.do");
        putUrl(listenToSingConfig, "/json/v2/cdn/listenguide/listen_2_sing_config.do");
        putUrl(microphoneRedPointNum, "/json/v2/listenguide/get_microphone_red_point_num.do");
        putUrl(totalOpusNum, "/json/v2/cdn/listenguide/get_total_opus_num_v02.do");
        putUrl(html5ActivityLink, "/json/v2/cdn/html5_activity_link");
        putUrl(popularThemeListCdn, "/json/v2/cdn/popular_theme_list");
        putUrl(nearbySingNumCdn, "/json/v2/cdn/nearby_sing_num");
        // An absolute address placed among the relative paths; getUrl hands it back unchanged like
        // every other value.
        putUrl(shortUrl, "http://short-link.example/app/");
        putUrl(myOpusNum, "/json/v2/cdn/user_get_my_opusNum");
        putUrl(playerRecommendList, "/json/v2/cdn/index/recommend_list");

        // gift
        putUrl(sendGiftV3, "gift/json/v2/send_gift_v3");

        // relationValue holds the same address as userTypeAndFollowCount. Both keys return
        // identical strings, but they remain separate entries because their key texts are looked
        // up independently.
        putUrl(relationValue, "http://relation.example/v1/get_val");
        // These two entries repeat keys registered above with the same paths, so the second put
        // leaves their lookups unchanged.
        putUrl(myOpusNum, "/json/v2/cdn/user_get_my_opusNum");
        putUrl(playerRecommendList, "/json/v2/cdn/index/recommend_list");

        //pk
        putUrl(competitionTime,"/json/v2/cdn/competition/get_competition_time");
        putUrl(myCompetitionResult,"/json/v2/competition/get_my_competition_result");
        putUrl(mySelectResult,"/json/v2/competition/get_my_select_result");
        putUrl(startPkRemind,"/json/v2/competition/start_pk_remind");
        putUrl(canvassInfo,"/json/v2/competition/get_canvass_info");
        putUrl(canvassToJudge,"/json/v2/cdn/competition/canvass_to_judge");
        // Page addresses such as this rule page are full URLs stored alongside the JSON endpoints,
        // and the table does not distinguish between the two kinds.
        putUrl(gameRuleClass,"http://sing.example/sing7/static/staticPub/mobile/GameRule/views/class.html");
        putUrl(competitionConfig,"/json/v2/cdn/competition/get_competition_config");

        //音频日志上传
        putUrl(fileUpload,"/audioalignmerge/json/v2/clientlog/fileUpload.do");
        // The client log entries share the audioalignmerge prefix and differ only in their final
        // path segment.
        putUrl(uploadPosition,"/audioalignmerge/json/v2/clientlog/uploadPosition.do");


        // Homepage and ranking entries. Paths containing a cdn segment are kept exactly as
        // written, because the table attaches no meaning to any segment.
        putUrl(rankHomepageInfo,"/json/v2/cdn/homePage_info");
        putUrl(rankInit,"/json/v2/app/homepage/init");
        putUrl(rankBannerList,"/json/v2/cdn/homepage/get_banner_list");
        putUrl(compOpusTop10,"/json/v2/cdn/homepage/get_comp_opus_top_10");
        putUrl(nearbyOpusTop4,"/json/v2/lbs/homepage/get_nearby_opus_top_4");
        putUrl(cityWealthTop3,"/json/v2/cdn/lbs/homepage/get_city_wealth_top_3");
        putUrl(nearbyOpusTop10,"/json/v2/lbs/homepage/get_nearby_opus_top_10");
        putUrl(popupAdvert,"/json/v2/cdn/homepage/get_popup_advert");
        putUrl(spreadList,"/json/v2/cdn/homepage/get_spread_list");
        putUrl(freeFlowerBySign,"/json/v2/player/get_free_flower_by_sign");
        putUrl(apmPageKeyList,"/json/v2/cdn/apm/homepage/get_pagekey_list");
        putUrl(cityGiftPlayerListTop3,"/json/v2/cdn/homepage/get_city_gift_player_list_top3");

        putUrl(tabNumByTabType,"/json/v2/homepage/get_tab_num_by_tab_type");
        putUrl(ktvLive,"/json/v2/homepage/get_ktv_live");
        putUrl(homepageSetting,"/json/v2/cdn/homepage/get_homepage_setting");
        putUrl(singleMatchSetting,"/json/v2/cdn/homepage/get_singlematch_setting");
        putUrl(cleanFriendRedpointNum,"/json/v2/cdn/homepage/clean_friend_redpoint_num");
        putUrl(friendRedpointNum,"/json/v2/cdn/homepage/get_friend_redpoint_num");
        putUrl(homepageBannerListV02,"/json/v2/cdn/homepage/get_banner_list_v02");
        putUrl(kNum,"/json/v2/cdn/homepage/get_k_num");
        putUrl(hotOpus,"/json/v2/cdn/homepage/get_hot_opus");

        putUrl(playerSignTask,"/json/v2/player/sign_task");
        putUrl(smrReport,"/json/v2/socialmediarelation/report");

        putUrl(withdrawQuota,"/json/v2/withdraw/quota");
        putUrl(withdrawTaskList,"/json/v2/cdn/withdraw/task_list");
        putUrl(withdrawTaskRecordList,"/json/v2/withdraw/get_task_record_list");
        putUrl(withdrawReportTask,"/json/v2/withdraw/report_task");
        // Three keys point at successive versions of the same friend event list path. Each one is
        // a separate entry, so a caller picks the version by choosing the key.
        putUrl(friendGiftList,"/friendfeed/json/v2/event/module/friend_event_list/V05");
        putUrl(playerEventList,"/friendfeed/json/v2/event/module/friend_event_list/V06");
        putUrl(friendEventList,"/friendfeed/json/v2/event/module/friend_event_list/V07");

        putUrl(commentList,"/json/v2/cdn/opus/comment_list/v03");
        putUrl(commentPraiseAdd,"/json/v2/commentpraise/addpraise");

        // Song search is stored as a complete address on its own host.
        putUrl(accSongSearch,"http://acc-search.example/accsong_search_v2");

        putUrl(judgePrivilegeList,"/json/v2/competition/list_player_judge_privilege");
        putUrl(judgeMissionList,"/json/v2/competition/list_player_judge_mission");
        putUrl(cmtRule,"http://sing.example/sing7/static/staticPub/mobile/cmtRule/views/cmt_rank.html");

        putUrl(myClueCard,"/json/v2/competition/get_my_clue_card");
        putUrl(maskedSingerList,"/json/v2/cdn/competition/get_masked_singer_list");
        putUrl(demandClueCard,"/json/v2/competition/demand_clue_card");
        putUrl(sendClueCard,"/json/v2/competition/send_clue_card");
        putUrl(showOffClueCard,"/json/v2/competition/show_off_clue_card");
        putUrl(receiveClueCard,"/json/v2/competition/receive_clue_card");
        // The mask singer page and its rule page are full addresses, while the JSON endpoints
        // around them remain relative.
        putUrl(maskSinger,"http://sing.example/sing7/static/staticPub/mobile/mask-singer/views/index.html");
        putUrl(shareMaskClueMessage,"/json/v2/share_mask_clue_message");
        putUrl(judgeRank,"/json/v2/cdn/competition/get_judge_rank");
        putUrl(judgeHallOfFame,"/json/v2/cdn/competition/get_judge_Hall_of_Fame");
        putUrl(judgeHallOfFame3,"/json/v2/cdn/competition/get_3_judge_Hall_of_Fame");
        putUrl(videoFileUrl,"/web/json/v2/cdn/common/video_file_url.do");
        putUrl(maskSingerRule,"http://sing.example/sing7/static/staticPub/mobile/mask-singer/views/rule.html");
        putUrl(singleMatchActivityConfig,"/json/v2/cdn/singleMatch/activity_config_info");

        //单人pk
        putUrl(activityPhrase,"/json/v2/cdn/singleMatch/get_activity_phrase");
        // Single match entries. Some carry a cdn segment and the rest do not, and each one is
        // stored under its own key.
        putUrl(activityInfo, "/json/v2/singleMatch/get_activity_info");
        putUrl(activityInfoOrgHome, "/json/v2/cdn/singleMatch/get_activity_info_orghome");
        putUrl(organizationZipByAct, "/json/v2/cdn/singleMatch/get_organization_zip_by_act");
        putUrl(checkParticipantInfo, "/json/v2/singleMatch/check_participant_info");
        putUrl(addPlayerOrg, "/json/v2/singleMatch/add_player_org");
        putUrl(addParticipantInfo, "/json/v2/singleMatch/add_participant_info");
        putUrl(myCompetitionHead, "/json/v2/singleMatch/my_competition_head");
        putUrl(myCompetitionPage, "/json/v2/singleMatch/my_competition_page");
        putUrl(organizationNewest, "/json/v2/cdn/singleMatch/organization_newest");
        putUrl(singleMatchGroupList, "/json/v2/cdn/singleMatch/get_group_list");
        putUrl(organizationParticipantNumRank, "/json/v2/cdn/singleMatch/organization_participant_num_rank");
        putUrl(organizationParticipantRank, "/json/v2/cdn/singleMatch/organization_participant_rank");
        putUrl(organizationFinalist, "/json/v2/cdn/singleMatch/organization_finalist");
        putUrl(singleMatchToJudge, "/json/v2/singleMatch/to_judge");
        putUrl(judgeVote, "/json/v2/singleMatch/judge_vote");
        putUrl(myVoteRecord, "/json/v2/singleMatch/my_vote_record");
        putUrl(singleMatchCanvassInfo, "/json/v2/singleMatch/get_canvass_info");
        putUrl(mainPageMyInfo, "/json/v2/competition/get_competition_mainpage_myinfo");
        putUrl(mainPage, "/json/v2/cdn/competition/get_competition_mainpage");
        putUrl(mainPageBannerList, "/json/v2/cdn/competition/get_mainpage_banner_list");
        putUrl(groupRank, "/json/v2/cdn/singleMatch/get_group_rank");
        putUrl(sendFailOpusPlay, "/json/v2/singleMatch/send/fail_opus_play");

        // The V01 player event list here and the V02 path further down are separate keys with
        // separate paths.
        putUrl(playerEventListV01, "/friendfeed/json/v2/event/module/player_event_list/V01");

        putUrl(ktvEmoji, "/json/v2/cdn/get_ktv_emoji");
        putUrl(friendNearbyInfoV02, "/friendfeed/json/v2/friendfeed/module/get_nearby_info_v02");
        putUrl(delComment,"/json/v2/opus/del_comment");
        putUrl(addComment,"/json/v2/opus/add_comment/v2");
        putUrl(setTopTangFeed, "/json/v2/lbs/module/set_top_tang_feed");
        putUrl(friendCommentListV02, "/json/v2/event/friend_comment_list/V02");
        putUrl(friendGiftListV02, "/json/v2/event/friend_gift_list/V02");
        putUrl(hobbyPlayer, "/json/v2/friend/get_hobby_player");
        putUrl(lbsEventListV02, "/json/v2/cdn/lbs/module/get_lbs_event_list_v02");
        putUrl(privateInfo, "/json/v2/opus/get_privateinfo");
        putUrl(delFavorite,"/json/v2/opus/del_favorite");
        putUrl(addFavorite,"/json/v2/opus/add_favorite");
        putUrl(openPrivateConvert, "/json/v2/opus/open_private_convert");
        putUrl(adsSubmitOpus, "/json/v2/ads/submit_opus");
        putUrl(adsMyStatusV2, "/json/v2/ads/my_status_v2");
        putUrl(adsCommentOpusList, "/json/v2/ads/comment_opus_list");

        putUrl(delOpus, "/json/v2/opus/del_opus");
        putUrl(delForward, "/json/v2/opus/del_forward");
        putUrl(delFeed, "/friendfeed/json/v2/event/module/del_player_feed");
        putUrl(delTalkFeed, "/json/v2/opus/del_talk_feed");
        putUrl(tangDelOpusPrompt, "/json/v2/lbs/module/get_tang_del_opus_prompt");
        putUrl(setEssenceTangFeed, "/json/v2/lbs/module/set_essence_tang_feed");
        putUrl(praiseDel, "/json/v2/opus/praise/del");
        putUrl(praiseV2, "/json/v2/opus/praise/v2");
        // An absolute page address ending in index.html, returned exactly as stored.
        putUrl(distReport, "http://sing.example/sing7/vue/dist/report/index.html");

        putUrl(friendEventListV08,"/friendfeed/json/v2/event/module/friend_event_list/V08");
        putUrl(listOnlyFriend,"/friendfeed/json/v2/event/module/event_list_only_friend");
        putUrl(homepageBannerListV03, "/json/v2/cdn/homepage/get_banner_list_v03");
        putUrl(myOpusCount, "/json/v2/user/get_my_opus_num");
        putUrl(videoReport, "/json/v2/video/report_video");
        putUrl(delVideo, "/json/v2/video/del_video");
        putUrl(videoPraiseStatus, "/json/v2/video/praiseStatus");
        putUrl(videoPraise, "/json/v2/video/praise");
        putUrl(videoPraiseDel, "/json/v2/video/praise/del");
        // More version-suffixed event list paths. V11 and V12 are each registered under a distinct
        // key.
        putUrl(friendEventListV11, "/friendfeed/json/v2/event/module/friend_event_list/V11");
        putUrl(friendEventListV12, "/friendfeed/json/v2/event/module/friend_event_list/V12");
        putUrl(listOnlyFriendV2,"/friendfeed/json/v2/event/module/event_list_only_friend_V2");
        putUrl(friendEventHotListV04, "/friendfeed/json/v2/cdn/event/module/friend_event_hot_list_v04");
        putUrl(playerEventListV02, "/friendfeed/json/v2/event/module/player_event_list/V02");
        putUrl(videoUrl, "/web/json/v2/cdn/common/get_video_url");
        putUrl(delVideoComment, "/json/v2/video/del_comment");
        putUrl(recordListen, "/json/v2/video/recordListen");
        putUrl(videoStatus, "/json/v2/video/status");
        putUrl(kroomStatus, "/json/v2/kroom/module/get_kroom_status");
        putUrl(mainEnterListV2, "/json/v2/cdn/homepage/get_main_enter_list/v02");
        putUrl(friendNearbyInfoV04, "/friendfeed/json/v2/friendfeed/module/get_nearby_info_v04");

        putUrl(encodingStatus, "/json/v2/cdn/homepage/get_encoding_status");
        putUrl(hobbyPlayerV2, "/json/v2/friend/get_hobby_player_v02");
        putUrl(guessLikePopup, "/json/v2/homepage/guess_like_popup");

        // Stored without a leading slash, exactly as written, and getUrl returns it in that form.
        putUrl(kugouHashIntoPnw,"accompany/json/v2/cdn/kugouhashintopnw.do");
        putUrl(focusLiveRedpoint, "/json/v2/liveroom/get_focus_live_redpoint");
        putUrl(kroomMyFocus, "/json/v2/friendfeed/kroom/myfocus");
        putUrl(friendEventListForListen, "friendfeed/json/v2/event/module/friend_event_list_for_listen");
        putUrl(myLastFeedInfo, "/json/v2/user/get_my_last_feed_info");

        putUrl(listenBarConfig, "/json/v2/cdn/listenguide/listen_bar_config");
        putUrl(albumAudio, "/json/v2/cdn/album_audio/audio.do");
        putUrl(opusListForComment, "/json/v2/opus/get_opuslist_for_comment");

        putUrl(playerLevelList, "/kings/json/v2/get_player_level_list");
        putUrl(leadFollowPlayerspaceLeadOpusList, "/opus/json/v2/cdn/lead_follow_playerspace_lead_opus_list");
        putUrl(videoUpgrade, "/json/v2/video/upgrade");
        putUrl(songLimitAct, "/json/v2/cdn/songsafe/get_song_limit_act.do");
        putUrl(kingsFirstHonor, "/kings/json/v2/get_kings_first_honor");

        putUrl(playerLevelConfig, "/gift/json/v2/cdn/get_player_level_config");
        putUrl(giftPlayerLevelInfo, "/gift/json/v2/gift_player_level_info");
        putUrl(playerLevelResourceConfig, "/gift/json/v2/cdn/get_player_level_resource_config");

        putUrl(teachingVideoUrl, "/json/v2/video/get_teaching_video_url");

        // The ktv room entries from here onward use a /ccktv prefix with both v1 and v2 segments,
        // and each key maps to one path.
        putUrl(makeFriends, "/ccktv/v1/ktv_room/room/make_friends");
        //ktv包间分类包间列表
        putUrl(roomList, "/ccktv/v1/ktv_room/room/hall");
        //根据大厅标签获取对应标签下的房间列表
        putUrl(tagRoom, "/ccktv/v1/ktv_room/room/tag_room");
        //推荐列表包间列表
        putUrl(recommendCardRoomList, "/ccktv/v2/ktv_room/room/get_room_list");
        //房间配置
        putUrl(roomConfig, "/ccktv/v1/ktv_room/room/room_config");
        //广场banner列表
        putUrl(kroomBannerList, "/ccktv/v1/ktv_room/banner/list");
        //快速加入包间
        putUrl(quicklyJoin, "/ccktv/v1/ktv_room/room/get_quickly_join_room");
        //房间状态
        putUrl(roomStatus, "/ccktv/v1/ktv_room/room/room_status");
        //获取门票
        putUrl(ticketGet, "/ccktv/v1/ktv_room/ticket/get_ticket");
        //领取门票
        putUrl(ticketGotAmount, "/ccktv/v1/ktv_room/ticket/got_amount");

        //PK组队上报
        putUrl(socialReport,"/kings/json/v2/socialrlreport");
        //获取分页双人对唱曲库列表
        putUrl(pagingDuetMatchSongList,"/song/json/v2/paging_duet_match_song_list.do");
        //获取好友列表
        putUrl(kingsFriendsList,"/kings/json/v2/friends_list");
        //点赞好友
        putUrl(praiseFriend,"/kings/json/v2/praise_friend");
        //领舞推荐列表
        putUrl(leadFollowRecomLeadOpusList,"/opus/json/v2/lead_follow_recom_lead_opus_list");
        //跟唱推荐列表
        putUrl(leadFollowRecomSongList,"/json/v2/lead_follow_recom_song_list.do");
        //领舞二创跟唱歌词片段拉取
        putUrl(leadFollowKrcSegment,"/json/v2/cdn/lead_follow_krcsegment.do");
        //二创领舞/跟唱使用歌曲上报
        putUrl(leadFollowReportUsedSong,"/json/v2/lead_follow_report_used_song.do");
        //拉取领舞二创tab个人空间领舞列表
        putUrl(leadFollowPlayerspaceOpusList,"/json/v2/lead_follow_playerspace_opus_list");
        //最新上墙头像列表
        putUrl(leadFollowHeadImgList,"/opus/json/v2/cdn/lead_follow_lead_opus_follow_headimg_list");
        //最新上墙作品id列表
        putUrl(leadFollowList,"/opus/json/v2/cdn/lead_follow_lead_opus_follow_list");

        //获取歌词token
        putUrl(krcTokenByKrcId,"/sing7/song/json/v2/cdn/get_krc_token_by_krc_id.do");
        //获取歌曲实时状态
        putUrl(songStatusRealtimeV2,"/json/v2/get_song_status_realtime_v2.do");
        // The realtime song status has v2 and v3 paths under distinct keys, so both stay
        // reachable.
        putUrl(songStatusRealtimeV3,"/json/v2/get_song_status_realtime_v3.do");

        //个人中心我的K歌也入口列表
        putUrl(singerEnterList, "/json/v2/cdn/mysing/get_singer_enter_list");
        //校准播放进度offset
        putUrl(playOffset,"/json/v2/cdn/play/offset");

        //批量获取服务器作品状态
        putUrl(opusStatusV2,"/json/v2/opus/getOpusStatus");
        //最新作品列表
        putUrl(opusListV2,"/json/v2/cdn/opus/get_opuslist/v02");
        //我的作品列表
        putUrl(myOpusListV2,"/json/v2/opus/get_my_opuslist/v02");

        //收藏列表
        putUrl(favoriteList,"/json/v2/opus/get_favorite_list");
        // The search recommendation and feedback entries are ordinary relative paths with a
        // leading slash.
        putUrl(searchRecommendOpus,"/json/v2/cdn/opus/search_recommend_opus");
        // The last relative entry. The page registered after it is the only address in the table
        // that uses https.
        putUrl(larkFeedback,"/json/v2/lark/feedback");

        //斗歌
        putUrl(dougeEntrance,"https://sing-service.example/sing7/static/staticPub/mobile/download/douge/v2.html?qdid=18");

    }

}
