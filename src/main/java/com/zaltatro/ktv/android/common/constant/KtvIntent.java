package com.zaltatro.ktv.android.common.constant;

/**
 * Keys of the arguments that the KTV pages hand each other in a Bundle, and of the KTV settings
 * that they keep in the preferences. A page reads a value under the same key that the opener put
 * it, so the start time and song id each have one key under both names.
 */
public final class KtvIntent {

    public static final String KEY_SOURCE = "source";
    public static final String KEY_START_MODE = "start_mode";
    public static final String KEY_OPUS_ID = "opus_id";
    /** 0 for a solo, 1 for a chorus. */
    public static final String KEY_CHORUS = "chorus";
    public static final String IS_ONLY_FRIEND = "is_only_friend";
    public static final String KEY_START_TIME = "start_time";
    public static final String EXTRA_START_TIME = KEY_START_TIME;
    public static final String KEY_SONG_INFO = "song_info";
    public static final String KEY_FROM_SEGUE = "from_segue";
    public static final String KEY_SONG_ID = "song_id";
    public static final String SONG_ID = KEY_SONG_ID;
    public static final String KEY_RECORD_TYPE = "record_type";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_EARBACK_ENABLED = "ktv_earback_enabled";
    public static final String KEY_EARBACK_VOLUME = "ktv_earback_volume";
    public static final String OPUS_BASE_INFO = "opus_base_info";
    public static final String OPUS_STATUS = "opus_status";
    public static final String OPUS_DESCR = "opus_descr";
    public static final String MSG_ID = "msg_id";

    private KtvIntent() {
    }
}
