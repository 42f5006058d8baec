package com.zaltatro.framework.musicfees.check;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import java.util.Iterator;
import java.util.List;

/**
 * The switch that puts the music fee rules in force for playing, downloading and the fee dialogs.
 * It is on unless the delivered config turns the music fee switch off, so a missing config keeps
 * the fee rules in force.
 */
public class FeeGate {

    /** The delivered switch that puts an ad before a non-VIP fee song; off without config. */
    public static final ConfigKey PLAY_AD_SWITCH = new ConfigKey("music_fee_play_ad_switch");

    public static boolean isEnabled() {
        return ConfigManager.getInstance().getInt(ConfigKeys.MUSIC_FEE_SWITCH, 1) == 1;
    }

    /** The delivered switch that stops the repair of played files' hashes; the repair runs without config. */
    public static final ConfigKey HASH_FIX_OFF = new ConfigKey("music_fee_hash_fix_off");

    public static boolean isHashFixDisabled() {
        return ConfigManager.getInstance().getInt(HASH_FIX_OFF, 0) == 1;
    }

    /**
     * The delivered switch that stops the check of encrypted (kgm) files' forced-download flags;
     * the check runs without config.
     */
    public static final ConfigKey ENCRYPT_CHECK_OFF = new ConfigKey("music_fee_encrypt_check_off");

    public static boolean isEncryptCheckDisabled() {
        return ConfigManager.getInstance().getInt(ENCRYPT_CHECK_OFF, 0) == 1;
    }

    /**
     * The delivered switch for encrypted (kgm, kgma) files: while it is off, the local scan leaves
     * them out; on without config.
     */
    public static final ConfigKey ENCRYPTED_PLAY_SWITCH = new ConfigKey("music_fee_encrypted_play_switch");

    public static boolean isEncryptedPlayEnabled() {
        return ConfigManager.getInstance().getInt(ENCRYPTED_PLAY_SWITCH, 1) == 1;
    }

    /**
     * The delivered switch that makes fee songs' downloads free, so that the buy page offers no
     * coupon download; off without config.
     */
    public static final ConfigKey DOWNLOAD_FREE = new ConfigKey("music_fee_download_free");

    public static boolean isDownloadFree() {
        return ConfigManager.getInstance().getInt(DOWNLOAD_FREE, 0) == 1;
    }

    public static boolean isPlayAdSwitchOn() {
        return ConfigManager.getInstance().getInt(PLAY_AD_SWITCH, 0) == 1;
    }

    /** The delivered switch for the second version of the music package's fees; off without config. */
    public static final ConfigKey MUSIC_PKG_FEE_V2 = new ConfigKey("music_pkg_fee_v2_toggle");

    public static boolean isMusicPkgFeeV2On() {
        return ConfigManager.getInstance().getInt(MUSIC_PKG_FEE_V2, 0) == 1;
    }

    /** The play quality the user set for the current network (Wi-Fi or mobile). */
    public static int getDefaultQuality() {
        SettingPreferences prefs = SettingPreferences.getInstance();
        return NetworkUtils.isWifi(KGCommonApplication.getContext()) ? prefs.getWifiPlayQuality() : prefs.get2GQuality();
    }

    /** A paid high quality: the answer is about the highest or the super level (fee levels 4 and 5). */
    public static boolean isSuperQuality(SongInfo2 info) {
        return info != null && info.getQuality() >= 4;
    }

    /** A song whose file is cached in the paid high quality (type 1 of the cached file types). */
    public static boolean matchesCachedFileType(SongInfo2 info) {
        return isSuperQuality(info);
    }

    /** A fee song's file is fetched as a batch download under the user's VIP; a free one isn't. */
    public static boolean supportsBatch(SongInfo2 info) {
        return info != null && MusicFeeUtils.isFeeSong(info.getPrivilege());
    }

    /** Drops the bought copies (fee type 1 or 2) from the list, so that no replacement deletes them. */
    public static void filter(List<LocalMusic> musics) {
        if (musics == null) {
            return;
        }
        for (Iterator<LocalMusic> it = musics.iterator(); it.hasNext(); ) {
            LocalMusic music = it.next();
            if (music == null || music.getFeeType() == 1 || music.getFeeType() == 2) {
                it.remove();
            }
        }
    }

    /** The signed-in user's music package has run out: music VIP code 5, VipTypeUtils' expired one. */
    public static boolean isMusicPkgExpired() {
        return UserPrefs.getMusicVipType() == 5;
    }

    /** The delivered switch that offers the music package in the downloaded fee songs' dialog; on without config. */
    public static final ConfigKey MUSIC_PKG_OPTION_SWITCH = new ConfigKey("music_pkg_option_switch");

    public static boolean isMusicPkgOptionEnabled() {
        return ConfigManager.getInstance().getInt(MUSIC_PKG_OPTION_SWITCH, 1) == 1;
    }

    /** The delivered switch that stops the high-quality (HC) fee rules; they hold without config. */
    public static final ConfigKey HC_OFF = new ConfigKey("music_fee_hc_off");

    public static boolean isHcDisabled() {
        return ConfigManager.getInstance().getInt(HC_OFF, 0) == 1;
    }

    /** The delivered switch for the implicit price check of songs in the lists; off without config. */
    public static final ConfigKey IMPLICIT_CHECK = new ConfigKey("music_fee_implicit_check");

    public static boolean isImplicitCheckEnabled() {
        return ConfigManager.getInstance().getInt(IMPLICIT_CHECK, 0) == 1;
    }
}
