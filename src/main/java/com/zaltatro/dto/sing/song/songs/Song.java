/*
 * Song is a plain data holder for one song entry that can be passed between Android components as
 * a Parcelable. Most accessors store and return their field unchanged. A few derive values
 * instead: the name with tag falls back to the plain name, the hash key is lower-cased, and the
 * compose and best hashes are picked by SongInfoHelper from several hash fields. Song(Parcel) and
 * writeToParcel must walk the same fields in the same order. CREATOR is the only route back from a
 * Parcel.
 */
package com.zaltatro.dto.sing.song.songs;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.dto.sing.song.newsongs.SingerTypeInfo;
import com.zaltatro.ktv.framework.common.sign.SongInfoHelper;

import java.util.List;

/**
 * 歌曲信息
 */
public class Song implements Parcelable {

    private String songName;
    private int songId;
    private int singerId;
    private String singerName;
    private int playTime;
    private String hashKey;
    /**
     * These is/has fields are plain ints rather than booleans, and the class never interprets
     * them; it only stores them and parcels them as given.
     */
    private int isAccompany;
    private int isFavorite;
    private int hasScore;
    private int hasOriginal;
    private String singerImg;
    private int krcId;
    private int fileSize;
    private int fromType;
    private String accKey;
    private String suitHash;
    private String composeHash;
    private int bitRate;
    private int isHQ;
    private String albumURL;
    private int scid;
    private int isTranKrc;

    private String songNameWithTag;
    private int uploadCount;
    private String accOriginHash;
    private int soaringValue; // 上升指数
    private int hasPitch;
    private int isKtv;
    private String featureHash;

    /**
     * This field and the others through singerLikeList are not handled by writeToParcel or
     * Song(Parcel), and neither is highHash further down. A Song rebuilt through CREATOR therefore
     * has them null, zero or false.
     */
    private String recommendContext; // 推荐上下文
    private int recommendType; // 推荐类型

    private boolean hasLikeSinger = false;
    private List<SingerTypeInfo> singerLikeList;

    /**
     * Reads values positionally, because a Parcel carries no field names. Each read must line up
     * with the matching write in writeToParcel. Adding, removing or reordering an entry on only
     * one side shifts every later value into the wrong field.
     */
    private Song(Parcel in) {
        songName = in.readString();
        songId = in.readInt();
        singerId = in.readInt();
        singerName = in.readString();
        playTime = in.readInt();
        hashKey = in.readString();
        isAccompany = in.readInt();
        isFavorite = in.readInt();
        hasScore = in.readInt();
        hasOriginal = in.readInt();
        singerImg = in.readString();
        krcId = in.readInt();
        fileSize = in.readInt();
        fromType = in.readInt();
        accKey = in.readString();
        suitHash = in.readString();
        composeHash = in.readString();
        bitRate = in.readInt();
        isHQ = in.readInt();
        albumURL = in.readString();
        scid = in.readInt();
        isTranKrc = in.readInt();
        // From here on the order no longer follows the field declarations (uploadCount and
        // soaringValue come before accOriginHash), but it matches writeToParcel line for line, and
        // that match is what counts.
        uploadCount = in.readInt();
        soaringValue = in.readInt();
        accOriginHash = in.readString();
        songNameWithTag = in.readString();
        featureHash = in.readString();
        hasPitch = in.readInt();
        isKtv = in.readInt();
    }

    /**
     * Leaves every String null, every int 0 and hasLikeSinger false until the setters fill them.
     */
    public Song() {

    }

    public String getFeatureHash() {
        // Maps a null field to an empty string, so callers never get null here; an empty stored
        // value also comes back as empty.
        return featureHash == null ? "" : featureHash;
    }

    public void setFeatureHash(String featureHash) {
        this.featureHash = featureHash;
    }

    public int getIsKtv() {
        return isKtv;
    }

    public void setIsKtv(int isKtv) {
        this.isKtv = isKtv;
    }

    public String getAccOriginHash() {
        return accOriginHash == null ? "" : accOriginHash;
    }

    public void setAccOriginHash(String accOriginHash) {
        this.accOriginHash = accOriginHash;
    }

    public int getUploadCount() {
        return uploadCount;
    }

    public void setUploadCount(int uploadCount) {
        this.uploadCount = uploadCount;
    }

    public String getSongNameWithTag() {
        // Treats both null and empty as missing. For example, a stored tag of "" with songName
        // "Hello" returns "Hello". The result can still be null when both fields are null.
        if (TextUtils.isEmpty(songNameWithTag)) {
            return songName;
        }
        return songNameWithTag;
    }

    public void setSongNameWithTag(String songNameWithTag) {
        this.songNameWithTag = songNameWithTag;
    }

    public int getScid() {
        return scid;
    }

    public void setScid(int scid) {
        this.scid = scid;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public int getIsHQ() {
        return isHQ;
    }

    public void setIsHQ(int isHQ) {
        this.isHQ = isHQ;
    }

    public int getHasPitch() {
        return hasPitch;
    }

    public void setHasPitch(int hasPitch) {
        this.hasPitch = hasPitch;
    }

    public int getIsTranKrc() {
        return isTranKrc;
    }

    public void setIsTranKrc(int isTranKrc) {
        this.isTranKrc = isTranKrc;
    }

    public String getBestHash() {
        // Hands SongInfoHelper the raw fields in the order accOriginHash, composeHash, suitHash,
        // hashKey. It reads the fields directly, so hashKey is not lower-cased and composeHash is
        // not pre-combined as its getters would do.
        return SongInfoHelper.pickHash(accOriginHash, composeHash, suitHash, hashKey);
    }

    /**
     * @return the songName
     */
    public String getSongName() {
        return songName;
    }

    /**
     * @param songName the songName to set
     */
    public void setSongName(String songName) {
        this.songName = songName;
    }

    /**
     * @return the songId
     */
    public int getSongId() {
        return songId;
    }

    /**
     * @param songId the songId to set
     */
    public void setSongId(int songId) {
        this.songId = songId;
    }

    /**
     * @return the singerId
     */
    public int getSingerId() {
        return singerId;
    }

    /**
     * @param singerId the singerId to set
     */
    public void setSingerId(int singerId) {
        this.singerId = singerId;
    }

    /**
     * @return the singerName
     */
    public String getSingerName() {
        return singerName;
    }

    /**
     * @param singerName the singerName to set
     */
    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    /**
     * @return the playTime
     */
    public int getPlayTime() {
        return playTime;
    }

    /**
     * @param playTime the playTime to set
     */
    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    /**
     * @return the hashKey
     */
    public String getHashKey() {
        // Null or empty becomes "", and anything else is lower-cased with the default locale. The
        // stored field keeps its original casing, which is what writeToParcel sends.
        return TextUtils.isEmpty(hashKey) ? "" : hashKey.toLowerCase();
    }

    /**
     * @param hashKey the hashKey to set
     */
    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }

    /**
     * @return the isAccompany
     */
    public int getIsAccompany() {
        return isAccompany;
    }

    /**
     * @param isAccompany the isAccompany to set
     */
    public void setIsAccompany(int isAccompany) {
        this.isAccompany = isAccompany;
    }

    /**
     * @return the isFavorite
     */
    public int getIsFavorite() {
        return isFavorite;
    }

    /**
     * @param isFavorite the isFavorite to set
     */
    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    /**
     * @return the hasScore
     */
    public int getHasScore() {
        return hasScore;
    }

    /**
     * @param hasScore the hasScore to set
     */
    public void setHasScore(int hasScore) {
        this.hasScore = hasScore;
    }

    /**
     * @return the hasOriginal
     */
    public int getHasOriginal() {
        return hasOriginal;
    }

    /**
     * @param hasOriginal the hasOriginal to set
     */
    public void setHasOriginal(int hasOriginal) {
        this.hasOriginal = hasOriginal;
    }

    /**
     * @return the singerImg
     */
    public String getSingerImg() {
        return singerImg;
    }

    /**
     * @param singerImg the singerImg to set
     */
    public void setSingerImg(String singerImg) {
        this.singerImg = singerImg;
    }

    /**
     * @return the krcId
     */
    public int getKrcId() {
        return krcId;
    }

    /**
     * @param krcId the krcId to set
     */
    public void setKrcId(int krcId) {
        this.krcId = krcId;
    }

    /**
     * @return the fileSize
     */
    public int getFileSize() {
        return fileSize;
    }

    /**
     * @param fileSize the fileSize to set
     */
    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * @return the fromType
     */
    public int getFromType() {
        return fromType;
    }

    /**
     * @param fromType the fromType to set
     */
    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    /**
     * @return the accKey
     */
    public String getAccKey() {
        return accKey;
    }

    /**
     * @param accKey the accKey to set
     */
    public void setAccKey(String accKey) {
        this.accKey = accKey;
    }

    /**
     * @return the suitHash
     */
    public String getSuitHash() {
        return suitHash;
    }

    /**
     * @param suitHash the suitHash to set
     */
    public void setSuitHash(String suitHash) {
        this.suitHash = suitHash;
    }

    /**
     * @return the composeHash
     */
    public String getComposeHash() {
        // Does not simply echo setComposeHash. It returns what SongInfoHelper.pickFirstHash
        // chooses from accOriginHash and composeHash, while writeToParcel still writes the raw
        // composeHash field.
        return SongInfoHelper.pickFirstHash(accOriginHash, composeHash);
    }

    /**
     * @param composeHash the composeHash to set
     */
    public void setComposeHash(String composeHash) {
        this.composeHash = composeHash;
    }

    /**
     * @return the albumURL
     */
    public String getAlbumURL() {
        return albumURL;
    }

    /**
     * @param albumURL the albumURL to set
     */
    public void setAlbumURL(String albumURL) {
        this.albumURL = albumURL;
    }

    public int getSoaringValue() {
        return soaringValue;
    }

    public void setSoaringValue(int soaringValue) {
        this.soaringValue = soaringValue;
    }

    /**
     * Parcelable requires this static CREATOR. createFromParcel hands the Parcel to the private
     * constructor. newArray returns an array of the requested size whose slots are all null.
     */
    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    public String getHighHash() {
        return highHash;
    }

    public void setHighHash(String highHash) {
        this.highHash = highHash;
    }

    private String highHash;

    public String getRecommendContext() {
        return recommendContext;
    }

    public void setRecommendContext(String recommendContext) {
        this.recommendContext = recommendContext;
    }

    public int getRecommendType() {
        return recommendType;
    }

    public void setRecommendType(int recommendType) {
        this.recommendType = recommendType;
    }

    public boolean isHasLikeSinger() {
        return hasLikeSinger;
    }

    public void setHasLikeSinger(boolean hasLikeSinger) {
        this.hasLikeSinger = hasLikeSinger;
    }

    /**
     * Returns the stored list reference itself, so changes made by the caller are seen by this
     * Song.
     */
    public List<SingerTypeInfo> getSingerLikeList() {
        return singerLikeList;
    }

    public void setSingerLikeList(List<SingerTypeInfo> singerLikeList) {
        this.singerLikeList = singerLikeList;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the flattened form holds no special objects such as file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(songName);
        parcel.writeInt(songId);
        parcel.writeInt(singerId);
        parcel.writeString(singerName);
        parcel.writeInt(playTime);
        parcel.writeString(hashKey);
        parcel.writeInt(isAccompany);
        parcel.writeInt(isFavorite);
        parcel.writeInt(hasScore);
        parcel.writeInt(hasOriginal);
        parcel.writeString(singerImg);
        parcel.writeInt(krcId);
        parcel.writeInt(fileSize);
        parcel.writeInt(fromType);
        parcel.writeString(accKey);
        parcel.writeString(suitHash);
        parcel.writeString(composeHash);
        parcel.writeInt(bitRate);
        parcel.writeInt(isHQ);
        parcel.writeString(albumURL);
        parcel.writeInt(scid);
        parcel.writeInt(isTranKrc);
        parcel.writeInt(uploadCount);
        parcel.writeInt(soaringValue);
        parcel.writeString(accOriginHash);
        parcel.writeString(songNameWithTag);
        parcel.writeString(featureHash);
        parcel.writeInt(hasPitch);
        parcel.writeInt(isKtv);
    }
}
