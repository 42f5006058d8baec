/*
 * Holds the fixed set of FeeConfigKey constants that callers pass to FeeConfigManager's getters.
 * Each one wraps the exact name of a field inside the "data" object of the fee config JSON,
 * whether that JSON comes from the cache file, the bundled default resource or the network.
 * FeeConfigManager stores every parsed field under a new FeeConfigKey built from its JSON name. A
 * constant here therefore finds its entry only if FeeConfigKey's equals and hashCode agree on the
 * same string. A name missing from the loaded data reads back as an empty string, as 0 from
 * getIntValue, or as the caller's default from getBooleanValue.
 */
package com.zaltatro.framework.musicfees.feeconfig;

/**
 * 全局配置表的key，由服务器端动态下发
 */
public class FeeConfigKeys {
    /**
     * These first five strings carry no platform prefix. When matching against server data, search
     * for the quoted string, not the constant name.
     */
    public static final FeeConfigKey OPEN_FEE_STRENGTHEN = new FeeConfigKey("open_fee_strengthen");
    public static final FeeConfigKey ONEDAY_REPEATEDLY_SHOW = new FeeConfigKey("oneday_repeatedly_show");
    public static final FeeConfigKey CACHE_EXPIRED_CHECK = new FeeConfigKey("cache_expired_check");
    /**
     * FeeConfigManager.reportCheckData checks only whether this name exists in the loaded map, not
     * its value, and reports "success" or "fail" on that basis. If the server data drops this
     * field, every sampled report says "fail" even when loading worked.
     */
    public static final FeeConfigKey CACHE_EXPIRED_GRAY = new FeeConfigKey("cache_expired_gray");
    /**
     * If this is read with getIntValue, a value like "50" gives 50, while "50%" or "" gives 0. A
     * bad server value then reads the same as a missing one.
     */
    public static final FeeConfigKey OPEN_TASK_SYS_SAMPLE_NUM = new FeeConfigKey("open_task_sys_sample_num");
    /**
     * From here on most strings begin with "multiplatform_", which the constant names leave out.
     * The JSON name must be used unchanged because parseConfig keys the map by it.
     */
    public static final FeeConfigKey SHORTVIDEO_COUNT_NEED_PLAY_NON_AD_VIDEO = new FeeConfigKey("multiplatform_shortvideo_count_need_play_non_ad_video");
    /**
     * The lookup matches the spelling inside the string. If it is corrected here and the server
     * does not change too, the getters return the empty or default value.
     */
    public static final FeeConfigKey VIP_URL_DENPANT_DEFAULT = new FeeConfigKey("multiplatform_vip_url_denpant_default");
    /**
     * These four strings start with "android_" rather than "multiplatform_". The prefix is part of
     * the name that must match.
     */
    public static final FeeConfigKey VIP_TEXT_PART_VIP_SONG_NORMAL_USER = new FeeConfigKey("android_vip_text_part_vip_song_normal_user");
    public static final FeeConfigKey VIP_TEXT_PART_VIP_SONG_HISTORY_VIP_USER = new FeeConfigKey("android_vip_text_part_vip_song_history_vip_user");
    public static final FeeConfigKey VIP_TEXT_ALL_VIP_SONG_NORMAL_USER = new FeeConfigKey("android_vip_text_all_vip_song_normal_user");
    public static final FeeConfigKey VIP_TEXT_ALL_VIP_SONG_HISTORY_VIP_USER = new FeeConfigKey("android_vip_text_all_vip_song_history_vip_user");
    public static final FeeConfigKey SHORTVIDEO_COUNT_UP_ANIM_DAY_INTERVAL = new FeeConfigKey("multiplatform_shortvideo_count_up_anim_day_interval");
    /**
     * These two strings contain camel-case parts ("advanceBatchPlay", "dailyShow"). parseConfig
     * copies JSON names without changing case, so the text must stay exactly as the server spells
     * it.
     */
    public static final FeeConfigKey VIP_SAMPLING_ADVANCE_BATCH_PLAY_TIPVIEW_SHOW = new FeeConfigKey("multiplatform_vip_sampling_advanceBatchPlay_tipview_show");
    public static final FeeConfigKey VIP_COUNT_ADVANCE_BATCH_PLAY_TIPVIEW_DAILY_SHOW = new FeeConfigKey("multiplatform_vip_count_advanceBatchPlay_tipview_dailyShow");
    public static final FeeConfigKey SHORTVIDEO_COUNT_UP_ANIM_PLAY_INTERVAL = new FeeConfigKey("multiplatform_shortvideo_count_up_anim_play_interval");
    /**
     * These two strings start with "kg_" and are matched as written, prefix included.
     */
    public static final FeeConfigKey MUSIC_LISTEN_COUPON_BATCH_NUMBER = new FeeConfigKey("kg_music_listen_coupon_batch_number");
    public static final FeeConfigKey RADIO_COUPON_REGION_ENTER_TAGS = new FeeConfigKey("kg_radio_coupon_region_enter_tags");
    /**
     * If these *_CONFIG_NUM keys are read with getIntValueOrDefault, "2" becomes 2. "2.0", " 2" or
     * a missing key return the given default, because Integer.parseInt accepts only a plain signed
     * integer.
     */
    public static final FeeConfigKey VIP_VALUE_STREN_DIALOG_V2_CONFIG_NUM = new FeeConfigKey("multiplatform_vip_value_strendialog_v2_config_num");
    public static final FeeConfigKey VIP_VALUE_LISTEN_PANEL_BTN_CONFIG_NUM = new FeeConfigKey("multiplatform_vip_value_listen_panel_btn_config_num");
    public static final FeeConfigKey VIP_VALUE_MORE_DIALOG_BTN_CONFIG_NUM = new FeeConfigKey("multiplatform_vip_value_more_dialog_btn_config_num");
    public static final FeeConfigKey VIP_VALUE_VIPSONG_COLLECTION_PAGE_BTN_CONFIG_NUM = new FeeConfigKey("multiplatform_vip_value_vipsong_collection_page_btn_config_num");
    public static final FeeConfigKey VIP_VALUE_ALBUM_FRAGMENT_BTN_CONFIG_NUM = new FeeConfigKey("multiplatform_vip_value_album_fragment_btn_config_num");
    public static final FeeConfigKey VIP_VALUE_DOWNLOAD_BTN_CONFIG_NUM = new FeeConfigKey("multiplatform_vip_value_download_btn_config_num");
    public static final FeeConfigKey VIP_VALUE_QUEUE_LIST_BTN_CONFIG_NUM = new FeeConfigKey("multiplatform_vip_value_queue_list_btn_config_num");
    public static final FeeConfigKey VIP_VALUE_SPECIAL_RADIO_QUEUE_LIST_BTN_CONFIG_NUM = new FeeConfigKey("multiplatform_vip_value_specialradio_queue_list_btn_config_num");
    public static final FeeConfigKey VIP_VALUE_ORDER_DIALOG_AUTO_BUY_TEXT_CONFIG_NUM = new FeeConfigKey("multiplatform_vip_value_order_dialog_auto_buy_text_config_num");
    public static final FeeConfigKey VIP_VALUE_ORDER_DIALOG_BUY_ONE_TEXT_CONFIG_NUM = new FeeConfigKey("multiplatform_vip_value_order_dialog_buy_one_text_config_num");
    public static final FeeConfigKey VIP_VALUE_ORDER_DIALOG_BUY_THREE_TEXT_CONFIG_NUM = new FeeConfigKey("multiplatform_vip_value_order_dialog_buy_three_text_config_num");
    public static final FeeConfigKey VIP_VALUE_ORDER_DIALOG_BUY_ONE_YEAR_TEXT_CONFIG_NUM = new FeeConfigKey("multiplatform_vip_value_order_dialog_buy_one_year_text_config_num");
    public static final FeeConfigKey VIP_TEXT_VIP_LINK = new FeeConfigKey("multiplatform_vip_text_vip_link");
    /**
     * If this is read with getBooleanValue, "true" in any case or "1" gives true, and any other
     * non-empty text such as "0" or "yes" gives false. The caller's default applies only when the
     * field is missing or empty.
     */
    public static final FeeConfigKey VIP_SWITCH_FEE_CONFIG_UPDATE_FREQUENTLY = new FeeConfigKey("multiplatform_vip_switch_fee_config_update_frequently");
    public static final FeeConfigKey VIP_TEXT_DOWNLOAD_COUPON_BATCH_NUMBER = new FeeConfigKey("multiplatform_vip_text_download_coupon_batch_number");
    public static final FeeConfigKey AD_SAMPLING_TOUCH_CANNOT_CANCEL = new FeeConfigKey("multiplatform_ad_sampling_touch_cannot_cancel");
    public static final FeeConfigKey AD_SAMPLING_SHOW_LISTEN_PART_BTN = new FeeConfigKey("multiplatform_ad_sampling_show_listen_part_btn");
    public static final FeeConfigKey AD_SAMPLING_SHOW_PLAY_AD_BTN = new FeeConfigKey("multiplatform_ad_sampling_show_play_ad_btn");
    /**
     * A value too large for an int, such as "3000000000", makes getIntValueOrDefault fall back to
     * the default, because Integer.parseInt throws on overflow.
     */
    public static final FeeConfigKey AD_VALUE_PLAY_AD_VIDEO_MAX_TIMES = new FeeConfigKey("multiplatform_ad_value_play_ad_video_max_times");
    public static final FeeConfigKey AD_TEXT_PLAY_AD_VIDEO_BTN = new FeeConfigKey("multiplatform_ad_text_play_ad_video_btn");
    public static final FeeConfigKey SHORTVIDEO_SWITCH_FIRST_PAGE_ALLOW_SORT = new FeeConfigKey("multiplatform_shortvideo_switch_first_page_allow_sort");
    /**
     * The entries from here to the bestseller keys share the "multiplatform_audioad_" prefix,
     * which the constant names shorten to AUDIOAD_.
     */
    public static final FeeConfigKey AUDIOAD_SWITCH_DATA_SOURCE = new FeeConfigKey("multiplatform_audioad_switch_data_source");
    public static final FeeConfigKey AUDIOAD_SWITCH_ALLOW_AUDIO_ADS = new FeeConfigKey("multiplatform_audioad_switch_allow_audio_ads");
    public static final FeeConfigKey AUDIOAD_SWITCH_SHOWS_ADS_RECYCLE = new FeeConfigKey("multiplatform_audioad_switch_shows_ads_recycle");
    public static final FeeConfigKey AUDIOAD_SWITCH_AUTO_OPEN_PLAYPAGE_V2 = new FeeConfigKey("multiplatform_audioad_switch_auto_open_playpage_v2");
    public static final FeeConfigKey AUDIOAD_SWITCH_SOURCE_CONFIG = new FeeConfigKey("multiplatform_audioad_switch_source_config");
    /**
     * If the server sends a JSON array or object for a field like this one, parseConfig stores it
     * through getString as its JSON text. Callers get that text back and must parse it themselves.
     */
    public static final FeeConfigKey AUDIOAD_LONGAUDIO_BLACKLIST_CONFIG = new FeeConfigKey("multiplatform_audioad_longaudio_blacklist_config");
    public static final FeeConfigKey AUDIOAD_COUNT_JUMP_VALID_TIME = new FeeConfigKey("multiplatform_audioad_count_jump_valid_time");
    public static final FeeConfigKey AUDIOAD_COUNT_FIRST_AD_PERIOD = new FeeConfigKey("multiplatform_audioad_count_first_ad_period");
    public static final FeeConfigKey AUDIOAD_COUNT_OTHER_AD_PERIOD = new FeeConfigKey("multiplatform_audioad_count_other_ad_period");
    public static final FeeConfigKey AUDIOAD_COUNT_MEMORY_AD_PERIOD = new FeeConfigKey("multiplatform_audioad_count_memory_ad_period");
    public static final FeeConfigKey AUDIOAD_COUNT_REQUEST_AD_PERIOD = new FeeConfigKey("multiplatform_audioad_count_request_ad_period");
    public static final FeeConfigKey AUDIOAD_COUNT_DAILY_MAX_SHOW = new FeeConfigKey("multiplatform_audioad_count_daily_max_show");
    public static final FeeConfigKey AUDIOAD_SWITCH_PLAY_LOCALSONG_VALID = new FeeConfigKey("multiplatform_audioad_switch_play_localsong_valid");
    public static final FeeConfigKey AUDIOAD_SWITCH_PLAY_VIPSONG_AFTER_SHOW_AD = new FeeConfigKey("multiplatform_audioad_switch_play_vipsong_after_show_ad");
    /**
     * As with the auto-open key above, the "_v2" suffix is part of the server name. A server field
     * without it does not match.
     */
    public static final FeeConfigKey AUDIOAD_SWITCH_CLEARING_TIME_V2 = new FeeConfigKey("multiplatform_audioad_switch_clearing_time_v2");
    public static final FeeConfigKey AUDIOAD_SWITCH_PLAY_LOCALSONG_AFTER_SHOW_AD = new FeeConfigKey("multiplatform_audioad_switch_play_localsong_after_show_ad");
    public static final FeeConfigKey AUDIOAD_COUNT_ICON_KEEP_ALIVE_TIME = new FeeConfigKey("multiplatform_audioad_count_icon_keep_alive_time");
    public static final FeeConfigKey AUDIOAD_URL_TME_POSCONFIG = new FeeConfigKey("multiplatform_audioad_url_tme_posconfig");
    public static final FeeConfigKey AUDIOAD_URL_TME_GLOBALCONFIG = new FeeConfigKey("multiplatform_audioad_url_tme_globalconfig");
    public static final FeeConfigKey AUDIOAD_LOCKSCREEN_ICON_JUMP_TYPE = new FeeConfigKey("multiplatform_audioad_lockscreen_icon_jump_type");
    public static final FeeConfigKey AUDIOAD_SWITCH_RESET_PLAY_VIDEO = new FeeConfigKey("multiplatform_audioad_switch_reset_play_video");
    public static final FeeConfigKey VIP_SWITCH_RED_PACKAGE_NO_BORDER = new FeeConfigKey("multiplatform_vip_switch_red_package_no_border");
    public static final FeeConfigKey VIP_URL_RED_PACKAGE_H5 = new FeeConfigKey("multiplatform_vip_url_red_package_h5");
    /**
     * The rank strings read "rank_num_bestseller_..._rankid" and "..._maxsize", while the constant
     * names drop "num" and add underscores. Search by the quoted text.
     */
    public static final FeeConfigKey RANK_BESTSELLER_TODAY_RANK_ID = new FeeConfigKey("multiplatform_rank_num_bestseller_today_rankid");
    public static final FeeConfigKey RANK_BESTSELLER_MONTH_RANK_ID = new FeeConfigKey("multiplatform_rank_num_bestseller_month_rankid");
    public static final FeeConfigKey RANK_BESTSELLER_YEAR_RANK_ID = new FeeConfigKey("multiplatform_rank_num_bestseller_year_rankid");
    public static final FeeConfigKey RANK_BESTSELLER_TOTAL_RANK_ID = new FeeConfigKey("multiplatform_rank_num_bestseller_total_rankid");
    public static final FeeConfigKey RANK_BESTSELLER_TODAY_MAX_SIZE = new FeeConfigKey("multiplatform_rank_num_bestseller_today_maxsize");
    public static final FeeConfigKey RANK_BESTSELLER_MONTH_MAX_SIZE = new FeeConfigKey("multiplatform_rank_num_bestseller_month_maxsize");
    public static final FeeConfigKey RANK_BESTSELLER_YEAR_MAX_SIZE = new FeeConfigKey("multiplatform_rank_num_bestseller_year_maxsize");
    public static final FeeConfigKey RANK_BESTSELLER_TOTAL_MAX_SIZE = new FeeConfigKey("multiplatform_rank_num_bestseller_total_maxsize");
    public static final FeeConfigKey AUDIOAD_SWITCH_FORBID_RADIO_CONFIG = new FeeConfigKey("multiplatform_audioad_switch_forbid_radio_config");
    public static final FeeConfigKey VIP_TEXT_DOWNLOAD_DIALOG_SINGLE_BUY_TIPS = new FeeConfigKey("multiplatform_vip_text_download_dialog_single_buy_tips");
    public static final FeeConfigKey VIP_SAMPLING_DOWNLOAD_DIALOG_SINGLE_BUY = new FeeConfigKey("multiplatform_vip_sampling_download_dialog_single_buy");
    /**
     * The QUATO spelling in these three strings is what the server name must contain for the
     * lookup to succeed.
     */
    public static final FeeConfigKey SVIP_TEXT_LIMIT_QUATO_DIALOG = new FeeConfigKey("multiplatform_svip_text_limit_quato_dialog");
    public static final FeeConfigKey MUSICPKG_TEXT_LIMIT_QUATO_DIALOG = new FeeConfigKey("multiplatform_musicpkg_text_limit_quato_dialog");
    public static final FeeConfigKey MOREDIALOG_TEXT_LIMIT_QUATO_DIALOG = new FeeConfigKey("multiplatform_moredialog_text_limit_quato_dialog");
    public static final FeeConfigKey SINGLEBUY_SWITCH_CONFIG_NUM = new FeeConfigKey("multiplatform_singlebuy_switch_config_num");
    public static final FeeConfigKey TASK_TEXT_ENTRY_CONTENT = new FeeConfigKey("multiplatform_task_text_entry_content");
    public static final FeeConfigKey VIP_TEXT_NAVIGATION_LINK_CONFIG_NUM = new FeeConfigKey("multiplatform_vip_text_navigation_link_config_num");
    public static final FeeConfigKey LIST_MORE_ALBUM_ID_WHITE_LIST = new FeeConfigKey("multiplatform_list_more_album_id_white_list");
    public static final FeeConfigKey PLAY_MORE_ALBUM_ID_WHITE_LIST = new FeeConfigKey("multiplatform_play_more_album_id_white_list");
    /**
     * The last four strings carry no platform prefix, like the first five.
     */
    public static final FeeConfigKey TOP_BAR_DAILY_SHOW_LIMIT = new FeeConfigKey("top_bar_daily_show_limit");
    public static final FeeConfigKey USER_ID_SAMPLE = new FeeConfigKey("user_id_sample");
    public static final FeeConfigKey SINGLE_BUY_SONG_LIST = new FeeConfigKey("single_buy_song_list");
    public static final FeeConfigKey SINGLE_BUY_CONFIG_LIST = new FeeConfigKey("single_buy_config_list");
}
