package com.zaltatro.framework.musicfees.check;


import android.text.TextUtils;
import com.zaltatro.android.common.entity.KGSong;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.badge.TimeUtil;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.bean.FeeSongBean;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigKeys;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigManager;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import org.json.JSONObject;

/**
 * Static helpers that read fee fields from song JSON, local prefs and remote fee config. Every
 * method that takes an entity treats null as "flag not set".
 */
public class MusicFeeUtils {

    public interface SpecialTagHolder {
        int getSpecial_tag();

        void setSpecial_tag(int specialTag);
    }

    public interface TransParamCallback {
        MusicTransParamEnenty getTransParam();

        void onTransParamParsed(MusicTransParamEnenty musicTransParamEnenty);
    }

    /**
     * Does nothing when either argument is null. A missing trans_param writes tag 0 into the
     * holder, which replaces any earlier tag.
     */
    public static void applySpecialTag(JSONObject jSONObject, SpecialTagHolder specialTagHolder) {
        if (jSONObject == null || specialTagHolder == null) {
            return;
        }
        specialTagHolder.setSpecial_tag(getSpecialTag(jSONObject));
    }

    public static void applyTransParam(JSONObject jSONObject, TransParamCallback transParamCallback) {
        if (jSONObject == null || transParamCallback == null) {
            return;
        }
        transParamCallback.onTransParamParsed(parseTransParam(jSONObject));
    }

    /**
     * Always returns a non-null string, so callers can use it without a null check.
     */
    public static String getMusicFeeConfigText() {
        String value = FeeConfigManager.getInstance().getValue(FeeConfigKeys.VIP_TEXT_DOWNLOAD_COUPON_BATCH_NUMBER);
        return TextUtils.isEmpty(value) ? "" : value;
    }

    /** Copies the fee fields of a song list's JSON item into the song: its special tag. */
    public static void parseFeeInfo(JSONObject jSONObject, KGSong song) {
        if (jSONObject == null || song == null) {
            return;
        }
        song.setSpecialTag(getSpecialTag(jSONObject));
    }

    /**
     * Copies the fee fields of a song's JSON into the song: its trans_param (kept when the JSON has
     * none), its pay type and its old-copyright flag.
     */
    public static void applyFeeInfo(JSONObject jSONObject, com.zaltatro.android.common.entity.KGMusic song) {
        if (jSONObject == null || song == null) {
            return;
        }
        MusicTransParamEnenty transParam = parseTransParam(jSONObject);
        if (transParam != null) {
            song.setTransParam(transParam);
        }
        song.setPayType(jSONObject.optInt("pay_type", 0));
        song.setOldCpy(jSONObject.optInt("old_cpy", 0));
    }

    /** Whether a song playing as a listen part tells its segment to the web pages (setting fee.segment_play, off unless delivered). */
    public static boolean isSegmentPlayEnabled() {
        return ConfigManager.getInstance().getBoolean(new com.zaltatro.common.config.ConfigKey("fee.segment_play"), false);
    }

    // The song-right judgements of com.zaltatro.framework.musicfees.MusicFeeUtils, for the screens
    // that call them through this class.

    public static boolean canPlay(FeeSongBean bean) {
        return com.zaltatro.framework.musicfees.MusicFeeUtils.canPlay(bean);
    }

    public static boolean isVipOnly(FeeSongBean bean) {
        return com.zaltatro.framework.musicfees.MusicFeeUtils.isVipOnly(bean);
    }

    public static boolean isFeeSong(FeeSongBean bean) {
        return com.zaltatro.framework.musicfees.MusicFeeUtils.isFeeSong(bean);
    }

    /** A song that must be bought. */
    public static boolean isNeedPurchase(FeeSongBean bean) {
        return com.zaltatro.framework.musicfees.MusicFeeUtils.isNeedBuy(bean);
    }

    /** A free song by its charge type (the right code its list delivered). */
    /** Whether the fee server answered that the song of the hash must be paid for (buy type 2). */
    public static boolean isFeeTrack(String hash) {
        return com.zaltatro.framework.musicfees.task.PurchaseUtils.isPaidType(
                com.zaltatro.framework.musicfees.feesmgr.FeesQueryManager.getAnswer(hash));
    }

    public static boolean isFree(int chargeType) {
        return com.zaltatro.framework.musicfees.MusicFeeUtils.isFree(chargeType);
    }

    /**
     * The argument must be non-null. A missing trans_param object and a missing special_tag field
     * both give 0.
     */
    public static int getSpecialTag(JSONObject jSONObject) {
        JSONObject optJSONObject = jSONObject.optJSONObject("trans_param");
        if (optJSONObject == null) {
            return 0;
        }
        return optJSONObject.optInt("special_tag", 0);
    }

    /**
     * Tests a single bit, so other bits do not matter. Example: flags 5 has bit 1 and bit 4 set.
     */
    public static boolean hasFlagBit1(int flags) {
        return (flags & 1) > 0;
    }

    public static boolean hasFlagBit4(int flags) {
        return (flags & 4) > 0;
    }

    /**
     * True once at least one day has passed since the stored fee-prompt time, as
     * TimeUtil.daysBetween counts it.
     */
    public static boolean hasPromptedToday() {
        return TimeUtil.daysBetween(PreferenceManager2.getInstance().getFeePromptTime(), System.currentTimeMillis()) > 0;
    }

    /**
     * A valid user needs either a token or a key. Both are read from PreferenceManager2, not from
     * the user object.
     */
    public static boolean hasUserCredentials() {
        if (!UserPrefs.hasValidUser()) {
            return false;
        }
        if (!TextUtils.isEmpty(PreferenceManager2.getInstance().getUserToken())) {
            return true;
        }
        return !TextUtils.isEmpty(PreferenceManager2.getInstance().getUserKey());
    }

    public static boolean isFlagOne(int value) {
        return 1 == value;
    }

    public static boolean isAdvanceMusicPack(MusicTransParamEnenty musicTransParamEnenty) {
        return musicTransParamEnenty != null && 1 == musicTransParamEnenty.getMusicpackAdvance();
    }

    public static boolean isDisplayFlagSet(MusicTransParamEnenty musicTransParamEnenty) {
        return musicTransParamEnenty != null && isFlagOne(musicTransParamEnenty.getDisplay());
    }

    public static boolean isExclusiveFlagSet(MusicTransParamEnenty musicTransParamEnenty) {
        return musicTransParamEnenty != null && isFlagOne(musicTransParamEnenty.getExclusive());
    }

    public static boolean isFeeConfigEnabled() {
        return 1 == ConfigManager.getInstance().getInt(ConfigKeys.MUSIC_FEE_SWITCH);
    }

    /**
     * When pay_block_tpl is absent it defaults to 1, so an object without that field counts as
     * enabled.
     */
    private static boolean isPayBlockTplEnabled(JSONObject jSONObject) {
        return jSONObject != null && jSONObject.optInt("pay_block_tpl", 1) == 1;
    }

    /**
     * The outer object must be non-null. Returns null only when trans_param is missing. Missing
     * flag fields default to 0, but display_rate and exclusive default to -1, so an absent
     * exclusive never counts as set.
     */
    public static MusicTransParamEnenty parseTransParam(JSONObject jSONObject) {
        JSONObject optJSONObject = jSONObject.optJSONObject("trans_param");
        if (optJSONObject == null) {
            return null;
        }
        MusicTransParamEnenty musicTransParamEnenty = new MusicTransParamEnenty();
        musicTransParamEnenty.setMusicpackAdvance(optJSONObject.optInt("musicpack_advance", 0));
        musicTransParamEnenty.setAllQualityFree(optJSONObject.optInt("all_quality_free", 0));
        musicTransParamEnenty.setLimitedFree(optJSONObject.optInt("limited_free", 0));
        musicTransParamEnenty.setDisplay(optJSONObject.optInt("display", 0));
        musicTransParamEnenty.setDisplayRate(optJSONObject.optInt("display_rate", -1));
        musicTransParamEnenty.setExclusive(optJSONObject.optInt("exclusive", -1));
        // The trans type is only set here. It stays at the entity's default unless pay_block_tpl
        // is 1 and hash_offset is present. The fee-type keys are read from the outer object, not
        // from trans_param.
        if (isPayBlockTplEnabled(optJSONObject) && optJSONObject.has("hash_offset")) {
            // The fee type is read from the first of these keys that the outer object has
            String str = "";
            if (jSONObject.has("rp_type")) {
                str = jSONObject.optString("rp_type", "");
            } else if (jSONObject.has("musicFeeType")) {
                str = jSONObject.optString("musicFeeType", "");
            } else if (jSONObject.has("type")) {
                str = jSONObject.optString("type", "");
            } else if (jSONObject.has("medistype")) {
                str = jSONObject.optString("medistype", "");
            }
            // Type 1 when checkFeeType accepts the string (an empty string included), otherwise 2.
            if (MusicFeesChecker2.checkFeeType(str)) {
                musicTransParamEnenty.setTransType(1);
            } else {
                musicTransParamEnenty.setTransType(2);
            }
        }
        return musicTransParamEnenty;
    }

    /**
     * Replaces any existing trans_param with an object that holds only special_tag, so the other
     * trans fields in the JSON are dropped.
     */
    public static void writeSpecialTag(JSONObject jSONObject, SpecialTagHolder specialTagHolder) {
        if (specialTagHolder == null || jSONObject == null) {
            return;
        }
        try {
            JSONObject transParam = new JSONObject();
            transParam.put("special_tag", specialTagHolder.getSpecial_tag());
            jSONObject.put("trans_param", transParam);
        } catch (Exception ignored) {
        }
    }

    // Samples users by the tens digit of the user id
    private static boolean isOneDayRepeatSampled() {
        int intValue = FeeConfigManager.getInstance().getIntValue(FeeConfigKeys.ONEDAY_REPEATEDLY_SHOW);
        long userBucket = (UserPrefs.getValidUserId() % 100) / 10;
        if (DebugLog.isDebug) {
            DebugLog.debug("MusicPkgFeeUtilsV3", "isOpenSv: oneDayRepeatedlyShowSample=" + intValue + " userID=" + userBucket);
        }
        return userBucket >= intValue;
    }

    // Samples users by the last digit of the user id
    private static boolean isSvEntrySampled() {
        int intValue = FeeConfigManager.getInstance().getIntValue(FeeConfigKeys.OPEN_FEE_STRENGTHEN);
        long validUserId = UserPrefs.getValidUserId() % 10;
        if (DebugLog.isDebug) {
            DebugLog.debug("MusicPkgFeeUtilsV3", "isOpenSv: svEntrySample=" + intValue + " userID=" + validUserId);
        }
        return validUserId >= intValue;
    }

    public static boolean isPlayFeeSettingOn() {
        return SettingPreferences.getInstance().isStrenFeev3CheckShowBlueBar();
    }

    /**
     * A VIP may play anything except trans type 1. Anyone may play when the trans type is neither
     * 1 nor 2 and the song is not an advance pack. A null entity is therefore always playable.
     */
    public static boolean isPlayableWithoutBuy(MusicTransParamEnenty musicTransParamEnenty) {
        return (UserPrefs.isMusicVipActive() && !isTransTypeOne(musicTransParamEnenty)) || (!isTransTypeOneOrTwo(musicTransParamEnenty) && !isAdvanceMusicPack(musicTransParamEnenty));
    }

    /**
     * Users outside the entry sample never see it. Sampled users outside the repeat bucket see it
     * every time. The rest see it only after at least a day since the last SV show time.
     */
    public static boolean isSvShowAllowed() {
        boolean daysBetween;
        if (!isSvEntrySampled()) {
            return false;
        }
        if (!isOneDayRepeatSampled()) {
            return true;
        }
        if (TimeUtil.daysBetween(PreferenceManager2.getInstance().getSvShowTime(), System.currentTimeMillis()) > 0) {
            daysBetween = true;
        } else {
            daysBetween = false;
        }
        return daysBetween;
    }

    public static boolean isTransFlagSet(MusicTransParamEnenty musicTransParamEnenty) {
        return musicTransParamEnenty != null && musicTransParamEnenty.isTransFlag();
    }

    public static boolean isTransTypeFour(MusicTransParamEnenty musicTransParamEnenty) {
        return musicTransParamEnenty != null && 4 == musicTransParamEnenty.getMode();
    }

    public static boolean isTransTypeOne(MusicTransParamEnenty musicTransParamEnenty) {
        return musicTransParamEnenty != null && 1 == musicTransParamEnenty.getTransType();
    }

    public static boolean isTransTypeOneOrTwo(MusicTransParamEnenty musicTransParamEnenty) {
        return musicTransParamEnenty != null && (isTransTypeTwo(musicTransParamEnenty) || isTransTypeOne(musicTransParamEnenty));
    }

    public static boolean isTransTypeTwo(MusicTransParamEnenty musicTransParamEnenty) {
        return musicTransParamEnenty != null && 2 == musicTransParamEnenty.getTransType();
    }

    // Checks on a list item's special tag value (special_tag): bit 1 marks the item with the
    // badge, any other bit gives it a label of its own; the lists show one of the two.

    /** Whether the special tag asks for the badge (bit 1). */
    public static boolean isPayBlockTplEnabled(int specialTag) {
        return hasFlagBit1(specialTag);
    }

    /** Whether a list (special) carries the VIP badge: the badge bit of its special tag. */
    public static boolean isVipSpecial(int specialTag) {
        return isPayBlockTplEnabled(specialTag);
    }

    public static boolean isPayBlockTplEnabled(String specialTag) {
        return isPayBlockTplEnabled(tagValue(specialTag));
    }

    /** Whether the special tag carries a label besides the badge bit. */
    public static boolean parseTransParam(int specialTag) {
        return (specialTag & ~1) != 0;
    }

    public static boolean parseTransParam(String specialTag) {
        return parseTransParam(tagValue(specialTag));
    }

    public static boolean isTransTypeOne(int specialTag) {
        return isPayBlockTplEnabled(specialTag);
    }

    public static boolean isTransTypeTwo(int specialTag) {
        return parseTransParam(specialTag);
    }

    /** Whether the item carries any special tag at all. */
    public static boolean isSpecialTag(int specialTag) {
        return specialTag != 0;
    }

    /** A tag delivered as text; text that holds no number is no tag. */
    private static int tagValue(String specialTag) {
        if (specialTag == null) {
            return 0;
        }
        try {
            return Integer.parseInt(specialTag.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The delivered switch under which even a song flagged free goes through the fee rules; off without config. */
    private static final com.zaltatro.common.config.ConfigKey STRICT_MODE =
            new com.zaltatro.common.config.ConfigKey("music_fee_strict_mode");

    public static boolean isStrictMode() {
        return ConfigManager.getInstance().getInt(STRICT_MODE, 0) == 1;
    }

    /**
     * Whether the wrapper's song may not play at all: its right code says blocked (no rights) and
     * the song can't be played without buying it either (playableWithoutBuy false).
     */
    public static boolean checkBlocked(com.zaltatro.framework.service.entity.KGMusicWrapper wrapper, boolean playableWithoutBuy) {
        if (wrapper == null || wrapper.getKGMusic() == null || playableWithoutBuy) {
            return false;
        }
        return com.zaltatro.framework.musicfees.MusicFeeUtils.isBlocked(wrapper.getKGMusic().getPrivilege());
    }
}
