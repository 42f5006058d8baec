package com.zaltatro.common.musicfees2.fee.entity;

import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;

import java.util.List;

/**
 * The fee server's answer for one song, album or program: its right code (privilege), pay type and
 * status, its prices in fen, its files and the texts the fee dialogs show. Related infos are the
 * other qualities or albums of the same item; sub items are the albums a bundle holds.
 */
public class SongInfo2 {
    private String hash;
    private String fileHash;
    private String hash320;
    private String hashSq;
    private String name;
    private String songName;
    private String displayName;
    private String title;
    private String singerName;
    private String artist;
    private String albumName;
    private String label;
    private long mixId;
    private long mixSongId;
    private int songId;
    private long fileId;
    private int albumId;
    private String albumIdString;
    private long programId;
    private int mvId;
    private String mvHash;
    private String goodId;
    private String url;
    private int privilege;
    private int albumPrivilege;
    private int payType;
    private int status;
    private int buyType;
    private int singleBuy;
    private int checkCode;
    private String packageInfo;
    private int price;
    private int coinPrice;
    private int discountLimit;
    private int sortOrder;
    private int quality;
    private int bitrate;
    private int duration;
    private int errorCode;
    private int errorType;
    private String errorReason;
    private boolean trialAllowed;
    private boolean interceptAllowed;
    private String album;
    private MusicTransParamEnenty transParam;
    private PriceInfo priceInfo;
    private AlbumInfo albumInfo;
    private FeeTip feeTip;
    private FeeIntercept feeIntercept;
    private TrackInfo trackInfo;
    private TrialInfo trialInfo;
    private AudioInfo audioInfo;
    private List<SongInfo2> relatedInfos;
    private List<SongInfo2> subItems;

    /** Prices in fen: the plain one, the music VIP one and the one with the live-show VIP. */
    public static class PriceInfo {
        public int price;
        public int vipPrice;
        public int fxVipPrice;
    }

    public static class AlbumInfo {
        private String imgUrl;

        public String getImgUrl() {
            return imgUrl;
        }
    }

    /** The fee dialog's text: the primary one, else the fallback. */
    public static class FeeTip {
        private String primaryText;
        private String fallbackText;

        public String getPrimaryText() {
            return primaryText;
        }

        public String getFallbackText() {
            return fallbackText;
        }
    }

    /** A page that the server asks to show before the fee dialog. */
    public static class FeeIntercept {
        private String jumpUrl;

        public String getJumpUrl() {
            return jumpUrl;
        }
    }

    /** The part of the song that may be listened to on trial: its start and end, in ms. */
    public static class TrialInfo {
        private long startTime;
        private long endTime;

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }
    }

    public static class TrackInfo {
        private long timeLength;

        public long getTimeLength() {
            return timeLength;
        }
    }

    public static class AudioInfo {
        private long duration;

        public long getDuration() {
            return duration;
        }
    }

    public TrialInfo getTrialInfo() {
        return trialInfo;
    }

    public String getHash() {
        return hash;
    }

    public String getFileHash() {
        return fileHash;
    }

    public String getHash320() {
        return hash320;
    }

    public String getHashSq() {
        return hashSq;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSongName() {
        return songName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getTitle() {
        return title;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getLabel() {
        return label;
    }

    public long getMixId() {
        return mixId;
    }

    public long getMixSongId() {
        return mixSongId;
    }

    public int getSongId() {
        return songId;
    }

    public long getFileId() {
        return fileId;
    }

    public int getAlbumId() {
        return albumId;
    }

    public String getAlbumIdString() {
        return albumIdString;
    }

    public long getProgramId() {
        return programId;
    }

    public int getMvId() {
        return mvId;
    }

    public String getMvHash() {
        return mvHash;
    }

    public String getGoodId() {
        return goodId;
    }

    public String getUrl() {
        return url;
    }

    public int getPrivilege() {
        return privilege;
    }

    /** The right code of the album that the song belongs to, read like getPrivilege(). */
    /** The fee flag a list keeps for the item: its right code (privilege). */
    public int getFeeFlag() {
        return privilege;
    }

    public int getAlbumPrivilege() {
        return albumPrivilege;
    }

    public int getPayType() {
        return payType;
    }

    public int getStatus() {
        return status;
    }

    public int getBuyType() {
        return buyType;
    }

    public int getSingleBuy() {
        return singleBuy;
    }

    public int getCheckCode() {
        return checkCode;
    }

    public String getPackageInfo() {
        return packageInfo;
    }

    public int getPrice() {
        return price;
    }

    public int getCoinPrice() {
        return coinPrice;
    }

    /** Whether the song may be paid with coins: it has a coin price. */
    public boolean isCoinSupported() {
        return coinPrice > 0;
    }

    /** Whether the coin purchase is limited (a discount with a limit). */
    public boolean isCoinLimited() {
        return discountLimit > 0;
    }

    public int getDiscountLimit() {
        return discountLimit;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getErrorType() {
        return errorType;
    }

    public String getErrorReason() {
        return errorReason;
    }

    public boolean isTrialAllowed() {
        return trialAllowed;
    }

    public boolean isInterceptAllowed() {
        return interceptAllowed;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public MusicTransParamEnenty getTransParam() {
        return transParam;
    }

    public PriceInfo getPriceInfo() {
        return priceInfo;
    }

    public AlbumInfo getAlbumInfo() {
        return albumInfo;
    }

    public FeeTip getFeeTip() {
        return feeTip;
    }

    public FeeIntercept getFeeIntercept() {
        return feeIntercept;
    }

    public TrackInfo getTrackInfo() {
        return trackInfo;
    }

    public AudioInfo getAudioInfo() {
        return audioInfo;
    }

    public List<SongInfo2> getRelatedInfos() {
        return relatedInfos;
    }

    public List<SongInfo2> getSubItems() {
        return subItems;
    }
}
