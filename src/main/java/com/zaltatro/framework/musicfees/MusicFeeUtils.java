package com.zaltatro.framework.musicfees;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.fanxing.util.ClickThrottle;
import com.zaltatro.framework.musicfees.bean.FeeSongBean;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import org.json.JSONObject;

/**
 * Judges a song's fee state for the screens: whether it is free, a VIP song, one that must be
 * bought, or one without rights. It reads the right code that the song lists deliver with each song
 * (its privilege, or the fee or charge type copied from it); its low four bits are the right at
 * standard quality, the higher nibbles those of the better qualities.
 * A song without fee info (code 0, or no bean at all) is free. Nothing here grants a right: a song
 * that must be bought stays so until the server delivers a new code for it.
 */
public class MusicFeeUtils {
    /** No fee: anyone may play and download it. */
    public static final int FEE_FREE = 0;
    /** Played and downloaded with a music VIP. */
    public static final int FEE_VIP = 1;
    /** Must be bought, as a single song or with its album. */
    public static final int FEE_BUY = 2;
    /** No rights on it: it can't be played. */
    public static final int FEE_BLOCKED = 3;

    /** The right at standard quality. */
    public static int feeCode(int privilege) {
        return privilege & 15;
    }

    /** Whether the discovery page shows the new-song delivery tile: on unless the server's config turns it off. */
    public static boolean shouldShowNewSongDelivery() {
        return ConfigManager.getInstance().getInt(new ConfigKey("listen.switch.new_song_delivery"), 1) == 1;
    }

    public static boolean isFree(int privilege) {
        return feeCode(privilege) == FEE_FREE;
    }

    /** A VIP song or one that must be bought. */
    public static boolean isFeeSong(int privilege) {
        int code = feeCode(privilege);
        return code == FEE_VIP || code == FEE_BUY;
    }

    /** Whether no quality of the song is without rights: none of the right code's nibbles is FEE_BLOCKED. */
    public static boolean isCopyrightFree(int privilege) {
        for (int bits = privilege; bits != 0; bits >>>= 4) {
            if (feeCode(bits) == FEE_BLOCKED) {
                return false;
            }
        }
        return true;
    }

    /** Whether a click comes within half a second of the last one let through: such a click is dropped. */
    public static boolean isClickBlocked() {
        return ClickThrottle.isRapidTap(500);
    }

    /** Whether paid content is on: the configured fee mode is not 0 (no fee). */
    public static boolean isFeeEnabled() {
        return com.zaltatro.framework.musicfees.check.MusicFeesChecker.getFeeMode() != 0;
    }

    /** The same guard under the name the follow and share actions use. */
    public static boolean isRestricted() {
        return isClickBlocked();
    }

    /**
     * Whether the goods (an MV's or album's single purchase) are bought. Purchases are made and
     * kept by the billing service, which is not part of the app: without its answer the goods
     * count as unpaid.
     */
    public static boolean isPurchased(int goodsId) {
        return false;
    }

    public static boolean isVipSong(int privilege) {
        return feeCode(privilege) == FEE_VIP;
    }

    public static boolean isVipOnly(int privilege) {
        return isVipSong(privilege);
    }

    public static boolean isNeedBuy(int privilege) {
        return feeCode(privilege) == FEE_BUY;
    }

    public static boolean needBuy(int privilege) {
        return isNeedBuy(privilege);
    }

    public static boolean isBlocked(int privilege) {
        return feeCode(privilege) == FEE_BLOCKED;
    }

    public static boolean isFree(FeeSongBean bean) {
        return bean == null || isFree(bean.privilege);
    }

    public static boolean isFeeSong(FeeSongBean bean) {
        return bean != null && isFeeSong(bean.privilege);
    }

    public static boolean isVipSong(FeeSongBean bean) {
        return bean != null && isVipSong(bean.privilege);
    }

    public static boolean isVipOnly(FeeSongBean bean) {
        return bean != null && isVipOnly(bean.privilege);
    }

    public static boolean isNeedBuy(FeeSongBean bean) {
        return bean != null && isNeedBuy(bean.privilege);
    }

    // The same judgements under the names other screens call them by.

    public static boolean isFreeSong(FeeSongBean bean) {
        return isFree(bean);
    }

    public static boolean isFreeDownload(FeeSongBean bean) {
        return isFree(bean);
    }

    /** The same judgement for a download task, from its song's fee fields (a task without its song counts as free). */
    public static boolean isFreeDownload(com.zaltatro.android.common.entity.DownloadTask task) {
        return isFreeDownload(com.zaltatro.framework.musicfees.check.FeeInfoFactory.buildFeeSongBean(
                task == null ? null : task.getKgMusic()));
    }

    /** The user may download the task's song now: its right code lets it play (free, or VIP with the VIP on). */
    public static boolean hasDownloadPermission(com.zaltatro.android.common.entity.DownloadTask task) {
        return task != null && task.getKgMusic() != null && isPlayable(task.getKgMusic().getPrivilege());
    }

    /** A download task of a song bought with its album (as isSpecialSong): its quality is owned with the album. */
    public static boolean isSpecialTask(com.zaltatro.android.common.entity.DownloadTask task) {
        return task != null && task.getKgMusic() != null && isBuyable(task.getKgMusic().getPrivilege())
                && task.getKgMusic().getAlbumId() > 0;
    }

    /** A download task of the MV type (download type 1), which has no audio quality to own. */
    public static boolean isSpecialTaskType(com.zaltatro.android.common.entity.DownloadTask task) {
        return task != null && task.getDownloadType() == 1;
    }

    public static boolean isChargeable(FeeSongBean bean) {
        return isFeeSong(bean);
    }

    public static boolean isVipFee(FeeSongBean bean) {
        return isVipSong(bean);
    }

    public static boolean isChargeSong(int privilege) {
        return isFeeSong(privilege);
    }

    public static boolean isPaidPrivilege(int privilege) {
        return isFeeSong(privilege);
    }

    public static boolean isFeeType(int chargeFlag) {
        return isFeeSong(chargeFlag);
    }

    public static boolean isBuyable(int privilege) {
        return isNeedBuy(privilege);
    }

    /** No rights to download it (nor to play it). */
    public static boolean isDownloadBlocked(int privilege) {
        return isBlocked(privilege);
    }

    /** Neither to be bought nor without rights; a VIP song still asks for the VIP on playing. */
    public static boolean canPlay(FeeSongBean bean) {
        return bean == null || !(isNeedBuy(bean.privilege) || isBlocked(bean.privilege));
    }

    /**
     * Whether the user may play the song now: a free one, or a VIP song while the music VIP is
     * active. A song to be bought stays unpaid (see isPurchased), one without rights is blocked.
     */
    public static boolean hasPlayPrivilege(SongInfo2 song) {
        return song == null || isPlayable(song.getPrivilege());
    }

    /**
     * Whether a queued song may be played: a free fee type, a VIP one with the VIP on, or (when
     * checkCache) a song whose file the device holds as free by its hash.
     */
    public static boolean isPlayable(String hash, long mixId, String songName, int feeType, boolean checkCache) {
        return feeType == FEE_FREE || (feeType == FEE_VIP && UserPrefs.isMusicVipActive())
                || (checkCache && hash != null && com.zaltatro.framework.database.KGMusicDao.getIsFreeByMusicHash(hash));
    }

    /** The same rule for a right code that a song list delivered: free, or VIP with the VIP on. */
    public static boolean isPlayable(int privilege) {
        return isFree(privilege) || (isVipSong(privilege) && UserPrefs.isMusicVipActive());
    }

    /**
     * An answer about a whole audio book sold as one: an album without a program of its own and
     * without a music song's mix id.
     */
    public static boolean isBook(SongInfo2 song) {
        return song != null && song.getProgramId() <= 0 && song.getMixId() <= 0 && song.getAlbumId() > 0;
    }

    /**
     * For a song (or book) sold by purchase: the server answers it as open to this user, which
     * only a purchase makes it.
     */
    public static boolean isBought(SongInfo2 song) {
        return song != null && isFree(song.getPrivilege());
    }

    /** An answer about a program (an audio book's chapter), not about a music song. */
    public static boolean isNonMusicFee(SongInfo2 song) {
        return song != null && song.getProgramId() > 0;
    }

    /**
     * A free song that the server answers with another file than the one asked about, so the
     * local copy is to be converted (transcoded) to it.
     */
    public static boolean isFreeTranscode(SongInfo2 song) {
        return isFree(song) && !TextUtils.isEmpty(song.getFileHash())
                && !song.getFileHash().equalsIgnoreCase(song.getHash());
    }

    /** Whether the fee info that a fee task resolved lets its song go on. */
    public static boolean isAllowed(SongInfo2 song) {
        return hasPlayPrivilege(song);
    }

    public static boolean isFree(SongInfo2 song) {
        return song != null && isFree(song.getPrivilege());
    }

    /** A VIP song or one to be bought, by the server's answer. */
    public static boolean isFeeSong(SongInfo2 song) {
        return song != null && isFeeSong(song.getPrivilege());
    }

    /** The server marks the song free for a limited time (trans_param limited_free 1). */
    public static boolean isLimitedFreeSong(SongInfo2 song) {
        return song != null && song.getTransParam() != null && isFlagOne(song.getTransParam().getLimitedFree());
    }

    public static boolean isLimitedSong(SongInfo2 song) {
        return isLimitedFreeSong(song);
    }

    /** The download is to be paid: the server marks the song to be bought. */
    public static boolean isPaidDownload(SongInfo2 song) {
        return isBuyable(song);
    }

    /** The song is sold for coins: it has a coin price. */
    public static boolean isCoinPurchase(SongInfo2 song) {
        return song != null && song.isCoinSupported();
    }

    /** The server marks the song (or MV) to be bought. */
    public static boolean isBuyable(SongInfo2 song) {
        return song != null && isNeedBuy(song.getPrivilege());
    }

    /** The user's setting that keeps downloads to Wi-Fi. */
    public static boolean isWifiOnlyMode() {
        return com.zaltatro.common.prefs.PreferenceManager2.getInstance().isWifiOnlyMode();
    }

    /** A song to be bought with its album: it is not sold by itself and belongs to an album. */
    public static boolean isSpecialSong(SongInfo2 song) {
        return isBuyable(song) && !com.zaltatro.framework.musicfees.task.PurchaseUtils.isSingleBuy(song)
                && song.getAlbumId() > 0;
    }

    /**
     * Whether the download task of the file has its song's answer in a fee check's results: the
     * song's hash by file id (hashByFileId), the answers by hash.
     */
    public static boolean isTaskInGroup(long fileId, java.util.Map<String, SongInfo2> answersByHash,
                                        java.util.Map<Long, String> hashByFileId) {
        if (answersByHash == null || hashByFileId == null) {
            return false;
        }
        String hash = hashByFileId.get(fileId);
        return hash != null && answersByHash.containsKey(hash);
    }

    /** What to tell the user when a fee check failed: the server's message, else that the network is busy. */
    public static String getFeeMessage(String serverMessage) {
        return TextUtils.isEmpty(serverMessage) ? "网络繁忙，请稍后重试" : serverMessage;
    }

    /** A VIP song: only a paid user may have it without buying. */
    public static boolean needsPaidUser(SongInfo2 song) {
        return song != null && isVipSong(song.getPrivilege());
    }

    /** A VIP song, by the server's answer. */
    public static boolean isVipSong(SongInfo2 song) {
        return needsPaidUser(song);
    }

    /** A song's fee type that asks for payment: any but the free type 0. */
    public static boolean needsPay(int feeType) {
        return feeType != FEE_FREE;
    }

    /** Flag 4 of a song's fee type: the right it was paid with has run out. */
    public static boolean isExpired(int feeType) {
        return (feeType & 4) != 0;
    }

    /** The fee server's cost type of a song that its rights holder hasn't claimed yet. */
    public static final int COST_TYPE_UNCLAIMED = 1;

    /** Whether the fee server gave the song a cost type at all (0: none), so a claim entry may show. */
    public static boolean canShowClaim(int costType) {
        return costType > 0;
    }

    /** Whether the song's rights holder may still claim it. */
    public static boolean isClaimable(int costType) {
        return costType == COST_TYPE_UNCLAIMED;
    }

    /** Whether the music VIP of the signed-in user is active. */
    public static boolean isVipUser() {
        return UserPrefs.isMusicVipActive();
    }

    /** Play the whole song. */
    public static final int PLAY_MODE_NORMAL = 0;
    /** Play what the rights allow, the server's trial clip included. */
    public static final int PLAY_MODE_SMART = 1;

    /** The mode that songs are played in; the app sets no other mode than the normal one. */
    public static int getPlayMode() {
        return PLAY_MODE_NORMAL;
    }

    /** The whole song may be played now (see hasPlayPrivilege). */
    public static boolean canPlayNormal(SongInfo2 song) {
        return hasPlayPrivilege(song);
    }

    /** The whole song, or else the trial clip that the server allows, may be played. */
    public static boolean canPlaySmart(SongInfo2 song) {
        return hasPlayPrivilege(song) || (song != null && song.isTrialAllowed());
    }

    /** A VIP song or one to be bought that the user may not play now, by the server's answer. */
    public static boolean isRestricted(SongInfo2 song) {
        return isFeeSong(song) && !hasPlayPrivilege(song);
    }

    /**
     * The song's audio is on the device: a local copy of the song (by its hash or song id) whose
     * file is still there.
     */
    public static boolean isSongCached(String hash, long songId, String displayName) {
        return LocalMusicChecker.existInLocal(songId, 0, hash, true, false);
    }

    /** A song to be bought, by the server's answer. */
    public static boolean isPaySong(SongInfo2 song) {
        return isBuyable(song);
    }

    public static boolean isFlagOne(int value) {
        return value == 1;
    }

    /** The song lists set display 1 on a song that young mode shows greyed out. */
    public static boolean isGray(MusicTransParamEnenty transParam) {
        return transParam != null && isFlagOne(transParam.getDisplay());
    }

    /**
     * The fee level of a quality, the scale the fee server and the quality steps use: 1 low,
     * 2 standard, 4 highest, 5 super (3 is unused); 0 for none.
     */
    public static int toLevel(QualityLevel quality) {
        switch (quality == null ? QualityLevel.QUALITY_NONE : quality) {
            case QUALITY_LOW:
                return 1;
            case QUALITY_STANDARD:
                return 2;
            case QUALITY_HIGHEST:
                return 4;
            case QUALITY_SUPER:
                return 5;
            default:
                return 0;
        }
    }

    /** The quality of a fee level; the unused level 3 is read as standard. */
    public static QualityLevel fromLevel(int level) {
        switch (level) {
            case 1:
                return QualityLevel.QUALITY_LOW;
            case 2:
            case 3:
                return QualityLevel.QUALITY_STANDARD;
            case 4:
                return QualityLevel.QUALITY_HIGHEST;
            case 5:
                return QualityLevel.QUALITY_SUPER;
            default:
                return QualityLevel.QUALITY_NONE;
        }
    }

    /** The fee server's quality type of a stored quality level (QualityLevel's value). */
    public static int toQualityType(int qualityLevel) {
        return toLevel(QualityLevel.fromValue(qualityLevel));
    }

    /** The fee query item that asks about the wrapper's song. */
    public static FeeResult buildFeeRequest(KGMusicWrapper wrapper) {
        FeeResult item = new FeeResult();
        item.setHash(wrapper.getHashValue());
        item.setName(wrapper.getDisplayName());
        item.setMixId(wrapper.getMixId());
        item.setAudioId(wrapper.getAudioId());
        if (wrapper.getAlbumId() > 0) {
            item.setAlbumId(wrapper.getAlbumId());
        }
        return item;
    }

    /** The query item for the song an answer is about (to price or buy it). */
    public static FeeResult toFeeResult(SongInfo2 song) {
        FeeResult item = new FeeResult();
        if (song == null) {
            return item;
        }
        item.setHash(song.getHash());
        item.setName(song.getName());
        item.setMixId(song.getMixId());
        if (song.getAlbumId() > 0) {
            item.setAlbumId(song.getAlbumId());
        }
        return item;
    }

    /** The fee query item that asks about a stored song. */
    public static FeeResult toFeeParam(com.zaltatro.android.common.entity.KGMusic music) {
        FeeResult item = new FeeResult();
        item.setHash(music.getHashValue());
        item.setName(music.getDisplayName());
        item.setMixId(music.getMixId());
        item.setAudioId(music.getAudioId());
        return item;
    }

    /** The fee query item that asks about a song of a list. */
    public static FeeResult buildFeeRequest(KGSong song) {
        FeeResult item = new FeeResult();
        item.setHash(song.getHashValue());
        item.setName(song.getDisplayName());
        item.setMixId(song.getMixId());
        try {
            long albumId = TextUtils.isEmpty(song.getAlbumId()) ? 0 : Long.parseLong(song.getAlbumId());
            if (albumId > 0) {
                item.setAlbumId(albumId);
            }
        } catch (NumberFormatException e) {
            // no album id to send
        }
        return item;
    }

    /** The special tag in a song's fee JSON (trans_param.special_tag); 0 when there is none. */
    public static int getSpecialTag(String feeInfo) {
        if (TextUtils.isEmpty(feeInfo)) {
            return 0;
        }
        try {
            JSONObject transParam = new JSONObject(feeInfo).optJSONObject("trans_param");
            return transParam == null ? 0 : transParam.optInt("special_tag", 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The right code in a song's fee info text: its "privilege" field, or the text itself when the
     * list delivered the bare code. No fee info, or text that holds no code, reads as 0 (free).
     */
    public static int privilegeOf(String feeInfo) {
        if (TextUtils.isEmpty(feeInfo)) {
            return FEE_FREE;
        }
        String text = feeInfo.trim();
        try {
            if (text.startsWith("{")) {
                return new JSONObject(text).optInt("privilege", FEE_FREE);
            }
            return Integer.parseInt(text);
        } catch (Exception e) {
            return FEE_FREE;
        }
    }

    /** A VIP song or one that must be bought, by its fee info text. */
    public static boolean isFeeSong(String feeInfo) {
        return isFeeSong(privilegeOf(feeInfo));
    }

    /** A song that must be bought, by its fee info text. */
    public static boolean isNeedBuy(String feeInfo) {
        return isNeedBuy(privilegeOf(feeInfo));
    }

    /** Whether the user may play the song now, by its fee info text (see isPlayable(int)). */
    public static boolean isPlayable(String feeInfo) {
        return isPlayable(privilegeOf(feeInfo));
    }

    public static boolean isChargeSong(String feeInfo) {
        return isFeeSong(feeInfo);
    }

    /** A song that asks for payment, by its fee info text (see isChargeable(FeeSongBean)). */
    public static boolean isChargeable(String feeInfo) {
        return isFeeSong(feeInfo);
    }

    /** A fee song the user may only audition (its trial clip plays), by its fee info text: a restricted one. */
    public static boolean isAuditionFee(String feeInfo) {
        return isRestricted(feeInfo);
    }

    /** A VIP song or one to be bought that the user may not play now, by its fee info text. */
    public static boolean isRestricted(String feeInfo) {
        return isFeeSong(feeInfo) && !isPlayable(feeInfo);
    }

    /** The song lists mark the song free for a limited time (trans_param limited_free 1). */
    public static boolean isLimitFree(MusicTransParamEnenty transParam) {
        return transParam != null && isFlagOne(transParam.getLimitedFree());
    }

    /** A song of the given fee type that must be bought. */
    public static boolean isPay(int feeType) {
        return isNeedBuy(feeType);
    }

    /**
     * Fills a list song with what the fee server answered about it (its files, names, ids and
     * the right it holds now) and returns it. The album id of the list it is shown in is kept
     * when the answer names none.
     */
    public static KGSong convertToSong(SongInfo2 info, String source, int albumId, KGSong song) {
        if (info == null) {
            return song;
        }
        song.setHash(info.getHash());
        song.setHashValue(info.getHash());
        song.setHqHash(info.getHash320());
        song.setSqHash(info.getHashSq());
        song.setDisplayName(info.getDisplayName());
        song.setSongName(info.getSongName());
        song.setSingerName(info.getSingerName());
        song.setMixId(info.getMixId());
        song.setAlbumId(info.getAlbumId() > 0 ? info.getAlbumId() : albumId);
        song.setDuration(info.getDuration());
        song.setBitrate(info.getBitrate());
        song.setPrivilege(info.getPrivilege());
        return song;
    }

    /** A new list song from the fee server's answer (see convertToSong). */
    public static KGSong toKGSong(SongInfo2 info, String source, int albumId) {
        return convertToSong(info, source, albumId, new KGSong(source));
    }

    /**
     * The list songs of the fee server's answers (see toKGSong), from the page of the source;
     * kubi 1: the answers are of songs bought with Kubi, and each song keeps its Kubi price as its
     * Kubi value.
     */
    public static java.util.ArrayList<KGSong> toSongs(java.util.List<SongInfo2> infos, String source, int kubi) {
        java.util.ArrayList<KGSong> songs = new java.util.ArrayList<KGSong>();
        if (infos == null) {
            return songs;
        }
        for (SongInfo2 info : infos) {
            if (info == null) {
                continue;
            }
            KGSong song = toKGSong(info, source, 0);
            if (kubi == 1) {
                song.setKubiValue(info.getCoinPrice());
            }
            songs.add(song);
        }
        return songs;
    }

    /**
     * The query items of the songs that an answer is about (see toFeeResult), empty without one;
     * forDownload: each item asks about downloading the song.
     */
    public static java.util.List<FeeResult> toFeeResults(com.zaltatro.common.musicfees2.fee.entity.FeeResponse response, boolean forDownload) {
        java.util.List<FeeResult> items = new java.util.ArrayList<FeeResult>();
        if (response == null || response.getList() == null) {
            return items;
        }
        for (SongInfo2 info : response.getList()) {
            if (info == null) {
                continue;
            }
            FeeResult item = toFeeResult(info);
            if (forDownload) {
                item.setBehavior("download");
            }
            items.add(item);
        }
        return items;
    }

    /** A download tap within half a second of the last one let through is dropped (as isClickBlocked). */
    public static boolean isDownloadBlocked() {
        return isClickBlocked();
    }

    /** The fee holds now for a song of this fee info text: the user has no right to play it (see isPlayable(int)). */
    public static boolean isFeeAvailable(String feeInfo) {
        return !isPlayable(feeInfo);
    }

    /** A song that shows no fee mark: a free one (or one without fee info). */
    public static boolean isFeeHidden(FeeSongBean bean) {
        return isFree(bean);
    }

    /** A fee song that the user may not play now: it shows the lock mark. */
    public static boolean isFeeLocked(FeeSongBean bean) {
        return bean != null && !isPlayable(bean.privilege);
    }

    /** A free song by the right code kept as the song's fee id. */
    public static boolean isFreeTrack(long feeCode) {
        return isFree((int) feeCode);
    }

    /** A song to be bought by the right code kept as the song's fee id. */
    public static boolean isPaidTrack(long feeCode) {
        return isNeedBuy((int) feeCode);
    }

    /** The fee query item of a shared song: its hash, name, mix id and (when numeric) album id. */
    public static FeeResult toFeeResult(com.zaltatro.framework.share.entity.ShareSong song) {
        FeeResult item = new FeeResult();
        if (song == null) {
            return item;
        }
        item.setHash(song.hashValue);
        item.setName(song.trackName);
        item.setMixId(song.mixId);
        long albumId = com.zaltatro.common.utils.StringUtils.parseLong(song.albumId, 0L);
        if (albumId > 0) {
            item.setAlbumId(albumId);
        }
        return item;
    }

    /** An album that must be bought: its songs play only their trial part until it is. */
    public static boolean isTrial(int albumPrivilege) {
        return feeCode(albumPrivilege) == FEE_BUY;
    }
}
