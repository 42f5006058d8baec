package com.zaltatro.fanxing.config;

import com.zaltatro.common.config.ConfigKey;

/** The config keys of the live-service part. */
public class FanxingKeys {
    /** Where the live-service statistics post device information. */
    public static final ConfigKey deviceUrlKey = new ConfigKey("fanxing.ums_device_url");
    /** Where the live-service statistics post events. */
    public static final ConfigKey eventUrlKey = new ConfigKey("fanxing.ums_event_url");
    /** How many hours an OPPO push registration is kept before it is made again. */
    public static final ConfigKey OPPO_PUSH_PRELOAD_HOURS = new ConfigKey("fanxing.oppo_push_preload_hours");
    public static final ConfigKey Bg = new ConfigKey("fanxing.Bg");
    public static final ConfigKey CLASSIFY_ROOM_LIST = new ConfigKey("fanxing.CLASSIFY_ROOM_LIST");
    public static final ConfigKey CLASSIFY_TAB = new ConfigKey("fanxing.CLASSIFY_TAB");
    public static final ConfigKey CLASSIFY_TAB_SAVE = new ConfigKey("fanxing.CLASSIFY_TAB_SAVE");
    public static final ConfigKey CATEGORY_LIST = new ConfigKey("fanxing.CATEGORY_LIST");
    public static final ConfigKey SHORT_VIDEO_DETAIL = new ConfigKey("fanxing.SHORT_VIDEO_DETAIL");
    public static final ConfigKey CONFIG_URL = new ConfigKey("fanxing.CONFIG_URL");
    public static final ConfigKey FOLLOW_LIVE_POPUP = new ConfigKey("fanxing.FOLLOW_LIVE_POPUP");
    public static final ConfigKey FOLLOW_STAR_LIST = new ConfigKey("fanxing.FOLLOW_STAR_LIST");
    public static final ConfigKey FOLLOW_STAR_RECOMMEND_URL = new ConfigKey("fanxing.FOLLOW_STAR_RECOMMEND_URL");
    public static final ConfigKey GAME_HERO_LIST = new ConfigKey("fanxing.GAME_HERO_LIST");
    public static final ConfigKey GROUP_LIVE_LIST = new ConfigKey("fanxing.GROUP_LIVE_LIST");
    public static final ConfigKey GROUP_ROOM_LIST_GUEST = new ConfigKey("fanxing.GROUP_ROOM_LIST_GUEST");
    public static final ConfigKey GROUP_ROOM_LIST_LOGIN = new ConfigKey("fanxing.GROUP_ROOM_LIST_LOGIN");
    public static final ConfigKey GUIDE_DOWNLOAD_INFO = new ConfigKey("fanxing.GUIDE_DOWNLOAD_INFO");
    public static final ConfigKey HOT_CITY_LIST = new ConfigKey("fanxing.HOT_CITY_LIST");
    public static final ConfigKey INIT_TO_FOLLOW_SWITCH = new ConfigKey("fanxing.INIT_TO_FOLLOW_SWITCH");
    public static final ConfigKey KAN_MARKETING_ENTRANCE = new ConfigKey("fanxing.KAN_MARKETING_ENTRANCE");
    public static final ConfigKey KAN_STOP_SERVER = new ConfigKey("fanxing.KAN_STOP_SERVER");
    public static final ConfigKey KEY_KEEP_RECOMMEND = new ConfigKey("fanxing.KEY_KEEP_RECOMMEND");
    public static final ConfigKey KEY_SHOW_RECOMMEND_ALL = new ConfigKey("fanxing.KEY_SHOW_RECOMMEND_ALL");
    public static final ConfigKey KEY_SHOW_RECOMMEND_FANS = new ConfigKey("fanxing.KEY_SHOW_RECOMMEND_FANS");
    public static final ConfigKey LIKE_LABEL_LIST = new ConfigKey("fanxing.LIKE_LABEL_LIST");
    public static final ConfigKey LIKE_LABEL_SAVE = new ConfigKey("fanxing.LIKE_LABEL_SAVE");
    public static final ConfigKey LIVE_INDEX_LIST = new ConfigKey("fanxing.LIVE_INDEX_LIST");
    public static final ConfigKey LIVE_INDEX_LIST_GET = new ConfigKey("fanxing.LIVE_INDEX_LIST_GET");
    public static final ConfigKey LIVE_INDEX_LIST_HIDE_PK = new ConfigKey("fanxing.LIVE_INDEX_LIST_HIDE_PK");
    public static final ConfigKey LIVE_LIST_BY_AREA = new ConfigKey("fanxing.LIVE_LIST_BY_AREA");
    public static final ConfigKey LIVE_LIST_BY_CITY = new ConfigKey("fanxing.LIVE_LIST_BY_CITY");
    public static final ConfigKey STAR_SUBSCRIBE = new ConfigKey("fanxing.STAR_SUBSCRIBE");
    public static final ConfigKey NEARBY_ROOM_LIST = new ConfigKey("fanxing.NEARBY_ROOM_LIST");
    public static final ConfigKey NEARBY_ROOM_LIST_CONFIG = new ConfigKey("fanxing.NEARBY_ROOM_LIST_CONFIG");
    public static final ConfigKey PLAYER_LIVE_PRELOAD = new ConfigKey("fanxing.PLAYER_LIVE_PRELOAD");
    public static final ConfigKey RED_PACKET_NEW_NUM = new ConfigKey("fanxing.RED_PACKET_NEW_NUM");
    public static final ConfigKey RED_PACKET_SQUARE_LIST = new ConfigKey("fanxing.RED_PACKET_SQUARE_LIST");
    public static final ConfigKey ROOM_LIST_KEY_PREFIX = new ConfigKey("fanxing.ROOM_LIST_KEY_PREFIX");
    public static final ConfigKey ROOM_SONG_NAMES = new ConfigKey("fanxing.ROOM_SONG_NAMES");
    public static final ConfigKey ROOM_STATUS = new ConfigKey("fanxing.ROOM_STATUS");
    public static final ConfigKey SERVER_TIME = new ConfigKey("fanxing.SERVER_TIME");
    public static final ConfigKey STAR_PANDENT_KEY = new ConfigKey("fanxing.STAR_PANDENT_KEY");
    public static final ConfigKey STAR_RADIO_KEY = new ConfigKey("fanxing.STAR_RADIO_KEY");
    public static final ConfigKey baseUrl = new ConfigKey("fanxing.baseUrl");
    public static final ConfigKey baseUrlKey = new ConfigKey("fanxing.baseUrlKey");
    public static final ConfigKey followStatus = new ConfigKey("fanxing.followStatus");
    public static final ConfigKey nativeKey = new ConfigKey("fanxing.nativeKey");
    public static final ConfigKey officialChoiceUrl = new ConfigKey("fanxing.officialChoiceUrl");
    public static final ConfigKey publicKey = new ConfigKey("fanxing.publicKey");
    public static final ConfigKey returnKey = new ConfigKey("fanxing.returnKey");
    public static final ConfigKey starOnlineStatusEnabled = new ConfigKey("fanxing.starOnlineStatusEnabled");
    public static final ConfigKey starOnlineStatusUrl = new ConfigKey("fanxing.starOnlineStatusUrl");
    public static final ConfigKey staticKey = new ConfigKey("fanxing.staticKey");
    public static final ConfigKey switchKey = new ConfigKey("fanxing.switchKey");
    public static final ConfigKey tingRoomSongsUrl = new ConfigKey("fanxing.tingRoomSongsUrl");
    /** Whether the player's live bubble stays hidden while a song card shows in the top pop. */
    public static final ConfigKey zhiboPopHideKey = new ConfigKey("fanxing.zhiboPopHideKey");
}
