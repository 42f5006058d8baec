package com.zaltatro.ktv.framework.common.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;

import com.zaltatro.ktv.framework.common.sign.SongInfoHelper;

/**
 * A sing-along song as the KTV pages keep it: the song and its singer, its hashes (the plain song,
 * the original accompaniment, the composed version and the suite), its lyric (krc id and the
 * lyric's time adjustment), and the member privileges the song-status answer gave for it.
 */
public class SongInfo implements Parcelable {
    private int id;
    private int songId;
    private String songName;
    private int singerId;
    private String singerName;
    private String hashKey;
    private int playTime;
    private int isAccompany;
    private int hasOriginal;
    private int hasScore;
    private int isFavorite;
    private String singerImg;
    private int fileSize;
    private int krcId;
    private int fromType;
    private String accKey;
    private String composeHash;
    private String accOriginHash;
    private String suitHash;
    private int isHQ;
    private int bitRate;
    private int hasPitch;
    private String albumURL;
    private int scid;
    private int isTranKrc;
    private String songNameWithTag;
    private String featureHash;
    private int isKtv;
    private int accOriginPrivilege;
    private int composePrivilege;
    private String accOriginPriDesc;
    private String composePriDesc;
    private int comOriginPrivilege;
    private int accoOriginPrivilege;
    private int reportTypeValue;
    private int memberPrivilege;
    private int unableNextStep;
    private long adjust;
    private SongInfoMemberExt songInfoMemberExt;
    /** 1 while the song's file is on the device. */
    private int fileExist;

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setSingerId(int singerId) {
        this.singerId = singerId;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getHashKey() {
        return hashKey;
    }

    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public void setIsAccompany(int isAccompany) {
        this.isAccompany = isAccompany;
    }

    public void setHasOriginal(int hasOriginal) {
        this.hasOriginal = hasOriginal;
    }

    public void setHasScore(int hasScore) {
        this.hasScore = hasScore;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setSingerImg(String singerImg) {
        this.singerImg = singerImg;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getKrcId() {
        return krcId;
    }

    public void setKrcId(int krcId) {
        this.krcId = krcId;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public void setAccKey(String accKey) {
        this.accKey = accKey;
    }

    public void setComposeHash(String composeHash) {
        this.composeHash = composeHash;
    }

    public void setAccOriginHash(String accOriginHash) {
        this.accOriginHash = accOriginHash;
    }

    public void setSuitHash(String suitHash) {
        this.suitHash = suitHash;
    }

    public void setIsHQ(int isHQ) {
        this.isHQ = isHQ;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public void setHasPitch(int hasPitch) {
        this.hasPitch = hasPitch;
    }

    public void setAlbumURL(String albumURL) {
        this.albumURL = albumURL;
    }

    public void setScid(int scid) {
        this.scid = scid;
    }

    public void setIsTranKrc(int isTranKrc) {
        this.isTranKrc = isTranKrc;
    }

    public String getSongNameWithTag() {
        return songNameWithTag;
    }

    public void setSongNameWithTag(String songNameWithTag) {
        this.songNameWithTag = songNameWithTag;
    }

    public void setFeatureHash(String featureHash) {
        this.featureHash = featureHash;
    }

    public void setIsKtv(int isKtv) {
        this.isKtv = isKtv;
    }

    public void setAccOriginPrivilege(int accOriginPrivilege) {
        this.accOriginPrivilege = accOriginPrivilege;
    }

    public void setComposePrivilege(int composePrivilege) {
        this.composePrivilege = composePrivilege;
    }

    public void setAccOriginPriDesc(String accOriginPriDesc) {
        this.accOriginPriDesc = accOriginPriDesc;
    }

    public void setComposePriDesc(String composePriDesc) {
        this.composePriDesc = composePriDesc;
    }

    public void setComOriginPrivilege(int comOriginPrivilege) {
        this.comOriginPrivilege = comOriginPrivilege;
    }

    public void setAccoOriginPrivilege(int accoOriginPrivilege) {
        this.accoOriginPrivilege = accoOriginPrivilege;
    }

    public void setReportTypeValue(int reportTypeValue) {
        this.reportTypeValue = reportTypeValue;
    }

    public void setMemberPrivilege(int memberPrivilege) {
        this.memberPrivilege = memberPrivilege;
    }

    public void setUnableNextStep(int unableNextStep) {
        this.unableNextStep = unableNextStep;
    }

    public long getAdjust() {
        return adjust;
    }

    public void setAdjust(long adjust) {
        this.adjust = adjust;
    }

    public void setSongInfoMemberExt(SongInfoMemberExt songInfoMemberExt) {
        this.songInfoMemberExt = songInfoMemberExt;
    }

    /**
     * The hash to sing with: the member extension's hashes first, then the original
     * accompaniment, the composed version, the suite and the plain song hash; lower case, ""
     * when there is none.
     */
    public String getBestHash() {
        return SongInfoHelper.pickMemberHash(songInfoMemberExt, accOriginHash, composeHash, suitHash, hashKey);
    }

    /** The song's record id in the sing service, beside its songId. */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean hasOriginal() {
        return hasOriginal == 1;
    }

    public void setFileExist(int fileExist) {
        this.fileExist = fileExist;
    }

    public int getFileExist() {
        return fileExist;
    }

    /**
     * Whether the user may sing the hash that getBestHash picks: a member's own hash, and the plain
     * song hashes, always; the original accompaniment and the composed version only with their
     * privilege (1).
     */
    public boolean hasBestHashPrivilege() {
        String best = getBestHash();
        if (TextUtils.isEmpty(best) || songInfoMemberExt != null
                && (best.equalsIgnoreCase(nonNull(songInfoMemberExt.getAccOriginHash()))
                || best.equalsIgnoreCase(nonNull(songInfoMemberExt.getComposeHash())))) {
            return true;
        }
        if (best.equalsIgnoreCase(nonNull(accOriginHash))) {
            return accOriginPrivilege == 1;
        }
        if (best.equalsIgnoreCase(nonNull(composeHash))) {
            return composePrivilege == 1;
        }
        return true;
    }

    /** What tells the user why the best hash can't be sung (the privilege's description); "" when it can. */
    public String getBestHashPrivilegeToast() {
        if (hasBestHashPrivilege()) {
            return "";
        }
        String best = getBestHash();
        String desc = best.equalsIgnoreCase(nonNull(accOriginHash)) ? accOriginPriDesc : composePriDesc;
        return desc == null ? "" : desc;
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }

    /** A song travels in a Bundle as its JSON, as the sing service sends it. */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<SongInfo> CREATOR = new Creator<SongInfo>() {
        @Override
        public SongInfo createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), SongInfo.class);
        }

        @Override
        public SongInfo[] newArray(int size) {
            return new SongInfo[size];
        }
    };
}
