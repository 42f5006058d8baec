package com.zaltatro.framework.setting.comment;

import com.zaltatro.common.player.base.PlayQueue;
import com.zaltatro.common.preferences.BasePreference;
import com.zaltatro.common.preferences.provider.PreferenceBundle;

/**
 * The player's saved state between runs: the play mode, the queue position and seek position, the
 * kind of queue (net play, music type, card, source), the sound-effect mode, the special radio
 * channel, and the daily play counter. PlayerManager writes most of it in one bundle when it saves
 * the queue and reads it back when it restores the queue.
 */
public class PlayModeSetting extends BasePreference {
    static final String KEY_QUEUE = "queue";
    static final String KEY_PLAY_MODE = "playmode";
    static final String KEY_CUR_POS = "curpos";
    static final String KEY_SEEK_POS = "seekpos";
    static final String KEY_NET_PLAY = "isnetplay";
    static final String KEY_MUSIC_TYPE = "musictype";
    static final String KEY_CARD_ID = "cardid";
    static final String KEY_SOURCE = "source";
    static final String KEY_USER_KEY = "userkey";
    static final String KEY_EFFECT_MODE = "effectmode";
    static final String KEY_SPECIAL_RADIO = "special_radio_channel";
    static final String KEY_PLAY_COUNT = "playcount";
    static final String KEY_LAST_RUN_DATE = "lastrundate";
    static final String KEY_GUESS_YOU_LIKE_USER = "guessyoulikeuserid";

    private static volatile PlayModeSetting instance;

    private PlayModeSetting(String name) {
        super(name);
    }

    public static PlayModeSetting getInstance() {
        if (instance == null) {
            synchronized (PlayModeSetting.class) {
                if (instance == null) {
                    instance = new PlayModeSetting("play_mode_setting");
                }
            }
        }
        return instance;
    }

    public int getPlayMode() {
        return readInt(KEY_PLAY_MODE, PlayQueue.DEFAULT_MODE);
    }

    public void setPlayMode(int mode) {
        writeInt(KEY_PLAY_MODE, mode);
    }

    public void resetPlayMode() {
        setPlayMode(PlayQueue.DEFAULT_MODE);
    }

    /** 1 when the saved mode is the given one, else 0 (the play-mode statistics count each mode). */
    public int getLoopModeValue() {
        return getPlayMode() == PlayQueue.MODE_REPEAT_ALL ? 1 : 0;
    }

    public int getSingleModeValue() {
        return getPlayMode() == PlayQueue.MODE_REPEAT_ONE ? 1 : 0;
    }

    public int getRandomModeValue() {
        return getPlayMode() == PlayQueue.MODE_RANDOM ? 1 : 0;
    }

    public boolean contains(String key) {
        return containsKey(key);
    }

    public void remove(String key) {
        removeKey(key);
    }

    public void apply(PreferenceBundle bundle) {
        writeAll(bundle);
    }

    public void save(PreferenceBundle bundle) {
        writeAll(bundle);
    }

    /** Forgets the saved queue and its positions, as when special radio takes the player over. */
    public void reset() {
        removeKey(KEY_QUEUE);
        removeKey(KEY_CUR_POS);
        removeKey(KEY_SEEK_POS);
        removeKey(KEY_CARD_ID);
        removeKey(KEY_SOURCE);
        resetPlayMode();
    }

    public void setUserKey(String userKey) {
        writeString(KEY_USER_KEY, userKey);
    }

    /** The queue saved by versions that kept it here, before QueuePrefs held it. */
    public String getQueue() {
        return readString(KEY_QUEUE, "");
    }

    public int getCurPos() {
        return readInt(KEY_CUR_POS, 0);
    }

    public long getSeekPos() {
        return readLong(KEY_SEEK_POS, 0L);
    }

    public long getLastPlayPosition() {
        return getSeekPos();
    }

    public boolean getNetPlay(boolean defaultValue) {
        return readBoolean(KEY_NET_PLAY, defaultValue);
    }

    public int getMusicType(int defaultValue) {
        return readInt(KEY_MUSIC_TYPE, defaultValue);
    }

    public int getCardId(int defaultValue) {
        return readInt(KEY_CARD_ID, defaultValue);
    }

    public String getPlaySource() {
        return readString(KEY_SOURCE, "");
    }

    public String getCurrentSourcePath() {
        return getPlaySource();
    }

    public void saveEffectMode(int effectMode) {
        writeInt(KEY_EFFECT_MODE, effectMode);
    }

    public int getEffectMode() {
        return readInt(KEY_EFFECT_MODE, 0);
    }

    public String getChannelJson() {
        return readString(KEY_SPECIAL_RADIO, "");
    }

    public void clearSpecialRadioFlag() {
        removeKey(KEY_SPECIAL_RADIO);
    }

    /** Forgets the saved queue: its songs, the position in it and what kind of queue it was. */
    public void clearQueueInfo() {
        removeKey(KEY_QUEUE);
        removeKey(KEY_CUR_POS);
        removeKey(KEY_NET_PLAY);
        removeKey(KEY_MUSIC_TYPE);
        removeKey(KEY_CARD_ID);
        removeKey(KEY_SOURCE);
    }

    /** Forgets how far into the current song playback had got. */
    public void clearPlayProgress() {
        removeKey(KEY_SEEK_POS);
    }

    public int getPlayCount() {
        return readInt(KEY_PLAY_COUNT, 0);
    }

    public void setPlayCount(int count) {
        writeInt(KEY_PLAY_COUNT, count);
    }

    public long getLastRunDate() {
        return readLong(KEY_LAST_RUN_DATE, 0L);
    }

    public void setLastRunDate(long time) {
        writeLong(KEY_LAST_RUN_DATE, time);
    }

    /** The user for whom the personal FM ("guess you like") was started; its songs are picked for that user. */
    public long getGuessYouLikeUserId() {
        return readLong(KEY_GUESS_YOU_LIKE_USER, 0L);
    }

    public void setGuessYouLikeUserId(long userId) {
        writeLong(KEY_GUESS_YOU_LIKE_USER, userId);
    }
}
