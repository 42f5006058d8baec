/*
 * Holds one music video's metadata. For each of five quality levels (LE, SD, HD, SQ, RQ) it keeps
 * a hash, a direct URL, fallback URLs, a size and a bitrate, in fields whose names do not follow
 * the level they serve. The per-level lookups (getHashOf, getUrlOf, getSizeOf, getBitrateOf,
 * getHashArrayOf) and the writers setUrlOf and setHashArrayOf are where a level is mapped to its
 * fields. getQualityOf finds the nearest level that has a hash, and getHash, getSize and
 * getBitrate use it to fill an unknown stored quality. makeFile turns one level into a KGFile, and
 * instances travel as Parcels or through Java serialization.
 */
package com.zaltatro.android.common.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.mv.MvHolderFactory;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.player.manager.Media;
import com.zaltatro.common.share.ShareImageProvider;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.netmusic.entity.ItemType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * getItemType always reports 5 for the ItemType contract, and implementing Cloneable is what lets
 * copy() call super.clone without the Object-level refusal.
 */
public class MV extends Media implements ShareImageProvider, ItemType, Serializable, Cloneable {
    private String singer;
    private String singerName;
    private String songName;
    private String fileName;
    private String filePath;
    private int duration;
    private String extraInfo;
    private String album;
    private String publisher;
    private String category;
    private int size;
    private String hash;
    private String thumbnail;
    /**
     * Starts at -1 until setMvId or the parcel sets it; it is an int, so setMvId narrows its long
     * argument to fit.
     */
    private int mvId = -1;
    private int year;
    /**
     * Field-initializer default only: the constructor always overwrites it with its argument, and
     * readFromParcel passes the same literal before replacing it with the parcelled value.
     */
    private String sourceName = "未知来源";
    private String sourceUrl;
    private int width;
    private int height;
    /**
     * UNKNOWN or null here makes getHash, getSize and getBitrate resolve a level through
     * getQualityOf(SD) and store it back, so the field can change on a read.
     */
    private AudioQuality quality = AudioQuality.UNKNOWN;
    public int sourceId = -1;
    private String artistName;
    private String albumName;
    private CharSequence displayArtist;
    private CharSequence displayAlbum;
    private boolean visible;
    private boolean hasThumbnail;
    private boolean playable;
    private boolean pending;
    private long fileSize;
    private Boolean favorite;
    private String genre;
    private String lyricUrl;
    private String videoUrl;
    private String shareUrl;
    /**
     * Public and returned as-is by getPlayUrl; apart from direct field access it is only filled by
     * readFromParcel, and downloadUrl below is handled the same way.
     */
    public String playUrl = null;
    public String downloadUrl = null;
    /**
     * Only stored and returned; none of the quality lookups in this class read it.
     */
    private int defaultQuality = 2;
    private String coverUrl;

    private CharSequence displayTitle;
    private CharSequence displaySubtitle;
    private int rank;

    public int status;

    private long addedTime;
    public int type;

    /**
     * Transient, so Java serialization skips it and readObject must recreate it; the parcel does
     * not carry it either, so a parcelled copy starts at false.
     */
    public transient AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Hashes marked by markCached, keyed in lower case and only ever mapped to true. Access is
     * synchronized on the map itself, and final keeps that lock object fixed. Not transient, so
     * marks survive Java serialization but not parcelling.
     */
    private final Map<String, Boolean> cacheMap = new HashMap<String, Boolean>();
    private boolean checked = false;

    private boolean finished;
    private long timestamp;
    private int channels;
    private long bitrate;

    private long sizeLow;
    private long sizeHigh;

    public boolean selected;
    private boolean downloaded;

    /**
     * Static and mutable, so a change affects the extension of every KGFile that makeFile builds
     * afterwards, for all instances.
     */
    public static String defaultFormat = "mp4";

    private String remark;
    private long updatedTime;
    private boolean isNewVersion;
    private String source;
    private String albumId;
    private String localPath;
    /** The hash of the song this MV belongs to. */
    private String musicHash;
    /** The id of the song (audio) this MV belongs to, as the download records keep it. */
    private long audioId;
    private boolean vertical;

    @Override
    public int getItemType() {
        // Fixed type code; it is the same for every MV regardless of its fields.
        return 5;
    }

    private int frameRate;

    /**
     * Despite its name, this is the starting value getBitrateOf returns for a level none of its
     * cases match, such as UNKNOWN; 0 unless the parcel supplies another.
     */
    private int defaultSize = 0;
    /**
     * Only written to and read from the parcel within this class.
     */
    private int defaultBitrate = -1;

    /**
     * LE level slots: hashSq is its hash, hashHd its direct URL, hashSqArray its fallback URLs,
     * sizeSq and bitrateSq its size and bitrate.
     */
    private String hashSq;
    private String hashHd;
    private String[] hashSqArray;
    private long sizeSq;
    private int bitrateSq;

    /**
     * SD level slots: hashSd is its hash, hashLq its direct URL, hashSdArray its fallback URLs,
     * sizeSd and bitrateSd its size and bitrate.
     */
    private String hashSd;
    private String hashLq;
    private String[] hashSdArray;
    private long sizeSd;
    private int bitrateSd;

    /**
     * HD level slots: hashHdLow is its hash, hashHdHigh its direct URL, hashHdArray its fallback
     * URLs, sizeHd and bitrateHd its size and bitrate.
     */
    private String hashHdLow;
    private String hashHdHigh;
    private String[] hashHdArray;
    private long sizeHd;
    private int bitrateHd;

    /**
     * SQ level slots: urlSq is its hash, urlHd its direct URL, urlSdArray (declared below) its
     * fallback URLs, sizeUrl and bitrateUrl its size and bitrate.
     */
    private String urlSq;
    private String urlHd;
    private String[] urlSdArray;
    private long sizeUrl;
    private int bitrateUrl;

    /**
     * RQ level slots: urlSd is its hash, urlLq its direct URL, urlLqArray its fallback URLs,
     * sizeLq and bitrateLq its size and bitrate.
     */
    private String urlSd;
    private String urlLq;
    private String[] urlLqArray;
    private long sizeLq;
    private int bitrateLq;

    private ArrayList<MvUserEntity> tagList;
    private int listenCount;

    public boolean isGoodsPurchased() {
        // False when no goods info is attached; otherwise MusicFeeUtils alone decides, from the
        // goods id.
        GoodsInfo goodsInfo = this.goodsInfo;
        if (goodsInfo == null) {
            return false;
        }

        if (MusicFeeUtils.isPurchased(goodsInfo.goodsId)) {
            return true;
        }
        return false;
    }

    public void setGoodsInfo(GoodsInfo goodsInfo) {
        this.goodsInfo = goodsInfo;
    }

    /**
     * Carries a single goods id; its parcel form is just that one int, so writeToParcel and the
     * Parcel constructor must change together if fields are added.
     */
    public static class GoodsInfo implements Parcelable, Serializable {
        /**
         * Used by CREATOR; reads back the one int that writeToParcel writes.
         */
        protected GoodsInfo(Parcel in) {
            goodsId = in.readInt();
        }

        public GoodsInfo() {}

        public static final Creator<GoodsInfo> CREATOR = new Creator<GoodsInfo>() {
            @Override
            public GoodsInfo createFromParcel(Parcel in) {
                return new GoodsInfo(in);
            }

            @Override
            public GoodsInfo[] newArray(int size) {
                return new GoodsInfo[size];
            }
        };

        public int goodsId;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(goodsId);
        }
    }

    /**
     * Null unless setGoodsInfo or the parcel supplies one; it is parcelled as a nested Parcelable,
     * so a null value round-trips as null.
     */
    private GoodsInfo goodsInfo;

    @Override
    public String getPlayUrl() {
        return playUrl;
    }

    @Override
    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy(), so it returns null rather than throwing when super.clone fails.
        return copy();
    }

    public MV(String source_name) {
        // The argument replaces the field's default source name; this is the only constructor, so
        // every MV is created with one.
        this.sourceName = source_name;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }


    public CharSequence getDisplayArtist() {
        return this.displayArtist;
    }

    public void setDisplayArtist(CharSequence title) {
        this.displayArtist = title;
    }

    public CharSequence getDisplayAlbum() {
        return this.displayAlbum;
    }

    public void setDisplayAlbum(CharSequence subtitle) {
        this.displayAlbum = subtitle;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isPlayable() {
        return this.playable;
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    public String getHashValue() {
        // The raw MV hash field, not the per-level hash that getHash resolves from the quality.
        return hash;
    }

    public void setHash(String hash) {
        // Null is stored as an empty string, so once this setter has run getHashValue and
        // getMvHash no longer return null.
        this.hash = (hash != null ? hash : "");
    }

    public int getBitrateUrl() {
        return bitrateUrl;
    }

    public void setBitrateUrl(int bitrateUrl) {
        this.bitrateUrl = bitrateUrl;
    }

    public String getHashSq() {
        // Lower-cased on read while the stored value keeps its case; getHashSd, getHashHdLow,
        // getUrlSq and getUrlSd do the same, and these five are the level-hash getters that
        // getHashOf uses.
        return hashSq != null ? hashSq.toLowerCase() : null;
    }

    public void setHashSq(String hashSq) {
        this.hashSq = hashSq;
    }

    public String getHashHd() {
        // Returned with its stored case, unlike getHashSq; this is LE's direct URL slot.
        return hashHd;
    }

    public void setHashHd(String hashHd) {
        this.hashHd = hashHd;
    }

    public String[] getHashSqArray() {
        return hashSqArray;
    }

    public void setHashSqArray(String[] hashSqArray) {
        this.hashSqArray = hashSqArray;
    }

    public long getSizeSq() {
        return sizeSq;
    }

    public void setSizeSq(long sizeSq) {
        this.sizeSq = sizeSq;
    }

    public int getBitrateSq() {
        return bitrateSq;
    }

    public void setBitrateSq(int bitrateSq) {
        this.bitrateSq = bitrateSq;
    }

    public String getHashSd() {
        return hashSd != null ? hashSd.toLowerCase() : null;
    }

    public void setHashSd(String hashSd) {
        this.hashSd = hashSd;
    }

    public String getHashLq() {
        return hashLq;
    }

    public void setHashLq(String hashLq) {
        this.hashLq = hashLq;
    }

    public String[] getHashSdArray() {
        return hashSdArray;
    }

    public void setHashSdArray(String[] hashSdArray) {
        this.hashSdArray = hashSdArray;
    }

    public long getSizeSd() {
        return sizeSd;
    }

    public void setSizeSd(long sizeSd) {
        this.sizeSd = sizeSd;
    }

    public int getBitrateSd() {
        return bitrateSd;
    }

    public void setBitrateSd(int bitrateSd) {
        this.bitrateSd = bitrateSd;
    }

    public String getHashHdLow() {
        return hashHdLow != null ? hashHdLow.toLowerCase() : null;
    }

    public void setHashHdLow(String hashHdLow) {
        this.hashHdLow = hashHdLow;
    }

    public String getHashHdHigh() {
        return hashHdHigh;
    }

    public void setHashHdHigh(String hashHdHigh) {
        this.hashHdHigh = hashHdHigh;
    }

    public String[] getHashHdArray() {
        return hashHdArray;
    }

    public void setHashHdArray(String[] hashHdArray) {
        this.hashHdArray = hashHdArray;
    }

    public long getSizeHd() {
        return sizeHd;
    }

    public void setSizeHd(long sizeHd) {
        this.sizeHd = sizeHd;
    }

    public int getBitrateHd() {
        return bitrateHd;
    }

    public void setBitrateHd(int bitrateHd) {
        this.bitrateHd = bitrateHd;
    }

    public String getUrlSq() {
        return urlSq != null ? urlSq.toLowerCase() : null;
    }

    public void setUrlSq(String urlSq) {
        this.urlSq = urlSq;
    }

    public String getUrlHd() {
        return urlHd;
    }

    public void setUrlHd(String urlHd) {
        this.urlHd = urlHd;
    }

    public String[] getUrlSdArray() {
        return urlSdArray;
    }

    public void setUrlSdArray(String[] urlSdArray) {
        this.urlSdArray = urlSdArray;
    }

    public long getSizeUrl() {
        return sizeUrl;
    }

    public void setSizeUrl(long sizeUrl) {
        this.sizeUrl = sizeUrl;
    }

    public long getSizeLow() {
        return sizeLow;
    }

    public void setSizeLow(long sizeLow) {
        this.sizeLow = sizeLow;
    }

    public long getSizeHigh() {
        return sizeHigh;
    }

    public void setSizeHigh(long sizeHigh) {
        this.sizeHigh = sizeHigh;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String hash) {
        this.albumId = hash;
    }

    public void markCached(String hash) {
        // Null or empty hashes are ignored. Others are stored lower-cased, so marking "AB12" makes
        // isCached("ab12") and isCached("Ab12") both true.
        if (TextUtils.isEmpty(hash)) {
            return;
        }
        synchronized (cacheMap) {
            cacheMap.put(hash.toLowerCase(), true);
        }
    }

    public boolean isCached(String hash) {
        // False for null or empty input and for hashes never marked; the key is lower-cased the
        // same way markCached does it.
        if (TextUtils.isEmpty(hash)) {
            return false;
        }
        synchronized (cacheMap) {
            Boolean b = cacheMap.get(hash.toLowerCase());
            return b != null && b;
        }
    }

    public boolean isLoading() {
        return loading.get();
    }

    public void setLoading(boolean isLoading) {
        // Sets the flag atomically; the previous value that getAndSet returns is discarded.
        loading.getAndSet(isLoading);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Runs during Java deserialization: after the default read, loading would be null because
        // it is transient, so a fresh false flag replaces it.
        in.defaultReadObject();
        loading = new AtomicBoolean(false);
    }

    public Boolean getFavorite() {
        // Boxed, so it can be null as well as true or false; callers that unbox it must check
        // first.
        return favorite;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }


    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getBitrateLq() {
        return bitrateLq;
    }

    public void setBitrateLq(int bitrateLq) {
        this.bitrateLq = bitrateLq;
    }

    public String getUrlSd() {
        return urlSd != null ? urlSd.toLowerCase() : null;
    }

    public void setUrlSd(String urlSd) {
        this.urlSd = urlSd;
    }

    public String getUrlLq() {
        return urlLq;
    }

    public void setUrlLq(String urlLq) {
        this.urlLq = urlLq;
    }

    public String[] getUrlLqArray() {
        return urlLqArray;
    }

    public void setUrlLqArray(String[] urlLqArray) {
        this.urlLqArray = urlLqArray;
    }


    public long getSizeLq() {
        return sizeLq;
    }

    public void setSizeLq(long sizeLq) {
        this.sizeLq = sizeLq;
    }


    public void setListenCount(int listenCount) {
        this.listenCount = listenCount;
    }

    public int getListenCount() {
        return listenCount;
    }

    public int getDefaultQuality() {
        return defaultQuality;
    }

    public void setDefaultQuality(int defaultQuality) {
        this.defaultQuality = defaultQuality;
    }

    public void setTagList(ArrayList<MvUserEntity> tags) {
        this.tagList = tags;
    }

    public ArrayList<MvUserEntity> getTagList() {
        return this.tagList;
    }

    // Looks for the nearest available quality: first downwards from the requested one, then upwards.
    public AudioQuality getQualityOf(AudioQuality quality) {
        // Both switches rely on case fall-through. For SD with only urlSq set, the first switch
        // checks SD, then LE, and breaks; the second checks SD, then HD, then SQ and returns SQ.
        // UNKNOWN hits both defaults and gives UNKNOWN, and a null argument throws
        // NullPointerException at the switch.
        switch (quality) {
            case RQ:
                if (!TextUtils.isEmpty(getUrlSd())) {
                    return AudioQuality.RQ;
                }
            case SQ:
                if (!TextUtils.isEmpty(getUrlSq())) {
                    return AudioQuality.SQ;
                }
            case HD:
                if (!TextUtils.isEmpty(getHashHdLow())) {
                    return AudioQuality.HD;
                }
            case SD:
                if (!TextUtils.isEmpty(getHashSd())) {
                    return AudioQuality.SD;
                }
            case LE:
                if (!TextUtils.isEmpty(getHashSq())) {
                    return AudioQuality.LE;
                }
                break;
            default:
                break;
        }
        // The upward pass starts again at the requested level, so that level's own check runs a
        // second time before moving up.
        switch (quality) {
            case LE:
                if (!TextUtils.isEmpty(getHashSq())) {
                    return AudioQuality.LE;
                }
            case SD:
                if (!TextUtils.isEmpty(getHashSd())) {
                    return AudioQuality.SD;
                }
            case HD:
                if (!TextUtils.isEmpty(getHashHdLow())) {
                    return AudioQuality.HD;
                }
            case SQ:
                if (!TextUtils.isEmpty(getUrlSq())) {
                    return AudioQuality.SQ;
                }
            case RQ:
                if (!TextUtils.isEmpty(getUrlSd())) {
                    return AudioQuality.RQ;
                }
                break;
            default:
                break;
        }
        return AudioQuality.UNKNOWN;

    }

    public String getHashOf(AudioQuality quality) {
        // Reads each level's hash slot through its lower-casing getter. A level with no case, such
        // as UNKNOWN, leaves the result null; an empty slot comes back as stored, not as null.
        String hash = null;
        switch (quality) {
            case RQ:
                hash = getUrlSd();
                break;
            case SQ:
                hash = getUrlSq();
                break;
            case HD:
                hash = getHashHdLow();
                break;
            case SD:
                hash = getHashSd();
                break;
            case LE:
                hash = getHashSq();
                break;
        }
        return hash;
    }

    public String[] getAllHashes() {
        // Walks every integer from LE's value to RQ's through AudioQuality.fromValue and keeps the
        // non-empty hashes in ascending value order. With only the SD and HD hashes set, the
        // result has length 2; with none, it is an empty array, not null.
        List<String> hashes = new ArrayList<String>();
        for (int i=AudioQuality.LE.getValue(); i<=AudioQuality.RQ.getValue(); ++i) {
            AudioQuality quality = AudioQuality.fromValue(i);
            String hash = getHashOf(quality);
            if (!TextUtils.isEmpty(hash)) {
                hashes.add(hash);
            }
        }
        return hashes.toArray(new String[hashes.size()]);
    }

    public String getHash() {
        // The first call with no quality stores the nearest level to SD that has a hash, so later
        // calls and getSize/getBitrate agree. If no level has one, the quality stays UNKNOWN, the
        // lookup runs again on each call, and the result is null.
        if (this.quality == null || this.quality == AudioQuality.UNKNOWN) {
            this.quality = getQualityOf(AudioQuality.SD);
        }
        return getHashOf(this.quality);
    }

    public long getSize() {
        // Same lazy resolution as getHash; when it stays UNKNOWN, the size is 0 because getSizeOf
        // matches no case.
        if (this.quality == null || this.quality == AudioQuality.UNKNOWN) {
            this.quality = getQualityOf(AudioQuality.SD);
        }
        return getSizeOf(this.quality);
    }

    public int getBitrate() {
        // Same lazy resolution; when it stays UNKNOWN, the result is defaultSize, the starting
        // value in getBitrateOf.
        if(this.quality == null || this.quality == AudioQuality.UNKNOWN) {
            this.quality = getQualityOf(AudioQuality.SD);
        }
        return getBitrateOf(this.quality);
    }

    public int getMvId() {
        return mvId;
    }

    /** The MV's id, as the search answers give it. */
    public void setMvId(long mvId) {
        // The narrowing cast keeps only the low 32 bits: 5000000000 is stored as 705032704, and
        // 2147483648 as -2147483648.
        this.mvId = (int) mvId;
    }

    public String getGenre() {
        return genre;
    }

    public String getSinger() {
        return singer;
    }

    public String getSingerName() {
        // This lower-cased form is what makeFile stores in the KGFile and passes to
        // buildDisplayName.
        return singerName != null ? singerName.toLowerCase() : null;
    }

    public String getSongName() {
        return songName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    /** The id of the MV's file in the file manager once one is kept on this device; 0 before. */
    private long fileId;

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    /** The id of the MV's local file (the same file manager id); 0 when it has none. */
    public long getLocalFileId() {
        return fileId;
    }

    /** The key the file manager holds the MV's file under: the lower-cased hash of its quality. */
    public String getFileKey() {
        // getHash may store a resolved quality as a side effect; a null hash yields an empty key
        // instead of failing on toLowerCase.
        String hash = getHash();
        return hash == null ? "" : hash.toLowerCase();
    }

    /** The id of the MV's first singer; 0 when its singers are not known. */
    public long getSingerId() {
        ArrayList<MvUserEntity> singers = getTagList();
        // A null list, an empty list and a null first entry all give 0; only the first entry is
        // ever consulted.
        return singers != null && !singers.isEmpty() && singers.get(0) != null ? singers.get(0).getId() : 0L;
    }

    /** The SD hash that the detail request fills; empty until the detail has been loaded. */
    public String getDownloadInfo() {
        return getHashSd();
    }

    public String getAlbum() {
        return album;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public AudioQuality getQuality() {
        return quality;
    }

    public int getWidth() {
        return width;
    }

    public int getStatus() {
        return status;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getAddedTime() {
        return addedTime;
    }

    public MV copy() {
        try {
            // If super.clone throws CloneNotSupportedException, the catch swallows it and null is
            // returned, so callers of copy and clone have to handle null.
            return (MV) super.clone();
        } catch (CloneNotSupportedException e) {
            //never happens
        }
        return null;
    }


    public CharSequence getDisplayTitle() {
        return displayTitle;
    }

    public CharSequence getDisplaySubtitle() {
        return displaySubtitle;
    }

    public int getRank() {
        return rank;
    }

    public long getBitrateValue() {
        return bitrate;
    }

    public int getChannels() {
        return channels;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getHashOrEmpty(AudioQuality quality) {
        // Uses the same level-to-slot mapping as getHashOf but never returns null: an empty slot,
        // or a level with no case, gives "". No other level is tried.
        switch (quality) {
            case RQ:
                if (!TextUtils.isEmpty(getUrlSd())) {
                    return getUrlSd();
                }
                break;
            case SQ:
                if (!TextUtils.isEmpty(getUrlSq())) {
                    return getUrlSq();
                }
                break;
            case HD:
                if (!TextUtils.isEmpty(getHashHdLow())) {
                    return getHashHdLow();
                }
                break;
            case SD:
                if (!TextUtils.isEmpty(getHashSd())) {
                    return getHashSd();
                }
                break;
            case LE:
                if (!TextUtils.isEmpty(getHashSq())) {
                    return getHashSq();
                }
                break;
        }

        return "";
    }

    public String[] getHashArrayOf(AudioQuality quality) {
        // Fallback URL arrays per level, consulted by getUrlOf when the direct slot is empty; a
        // level with no case gives null.
        switch (quality) {
            case SD:
                return getHashSdArray();
            case LE:
                return getHashSqArray();
            case SQ:
                return getUrlSdArray();
            case HD:
                return getHashHdArray();
            case RQ:
                return getUrlLqArray();
        }
        return null;
    }

    public void setUrlOf(AudioQuality quality, String hash) {
        // Writes the slot that getUrlOf reads first for each level, so setUrlOf(SD, u) sets hashLq
        // and getUrlOf(SD) then returns u. UNKNOWN matches no case and is ignored.
        switch (quality) {
            case SD:
                setHashLq(hash);
                break;
            case LE:
                setHashHd(hash);
                break;
            case SQ:
                setUrlHd(hash);
                break;
            case HD:
                setHashHdHigh(hash);
                break;
            case RQ:
                setUrlLq(hash);
                break;
        }
    }

    public void setHashArrayOf(AudioQuality quality, String[] hashArray) {
        // The counterpart of getHashArrayOf; the array is stored by reference, so later changes to
        // it by the caller show through.
        switch (quality) {
            case SD:
                setHashSdArray(hashArray);
                break;
            case LE:
                setHashSqArray(hashArray);
                break;
            case SQ:
                setUrlSdArray(hashArray);
                break;
            case HD:
                setHashHdArray(hashArray);
                break;
            case RQ:
                setUrlLqArray(hashArray);
                break;
        }
    }

    public int getBitrateOf(AudioQuality quality) {
        // Because it starts from defaultSize, a level with no case, such as UNKNOWN, returns that
        // field's value (0 unless a parcel set it) rather than a bitrate.
        int bitrate = defaultSize;
        switch (quality) {
            case SD:
                bitrate = getBitrateSd();
                break;
            case LE:
                bitrate = getBitrateSq();
                break;
            case SQ:
                bitrate = getBitrateUrl();
                break;
            case HD:
                bitrate = getBitrateHd();
                break;
            case RQ:
                bitrate = getBitrateLq();
                break;
        }
        return bitrate;
    }

    public long getSizeOf(AudioQuality quality) {
        // A level with no case, such as UNKNOWN, gives 0.
        long size = 0;
        switch (quality) {
            case SD:
                size = getSizeSd();
                break;
            case LE:
                size = getSizeSq();
                break;
            case SQ:
                size = getSizeUrl();
                break;
            case HD:
                size = getSizeHd();
                break;
            case RQ:
                size = getSizeLq();
                break;
        }
        return size;
    }

    public String getUrlOf(AudioQuality quality) {
        // The direct slot wins; the array is only scanned when the slot is null or empty. With
        // hashLq empty and hashSdArray {"", "u2"}, getUrlOf(SD) gives "u2". With no usable entry,
        // the slot's own null or empty value is returned.
        String url = null;
        switch (quality) {
            case SD:
                url = getHashLq();
                break;
            case LE:
                url = getHashHd();
                break;
            case SQ:
                url = getUrlHd();
                break;
            case HD:
                url = getHashHdHigh();
                break;
            case RQ:
                url = getUrlLq();
                break;
        }

        // fall back to the first non-empty entry of the quality's array
        if (TextUtils.isEmpty(url)) {
            String[] arry = getHashArrayOf(quality);
            if (arry != null && arry.length > 0) {
                for (String string : arry) {
                    if (!TextUtils.isEmpty(string)) {
                        url = string;
                        break;
                    }
                }
            }
        }
        return url;
    }


    public void setQuality(AudioQuality quality) {
        this.quality = quality;
    }

    public KGFile makeFile(AudioQuality quality, boolean fillAll) {
        // Unlike getQualityOf, there is no fallback: a level whose hash slot is empty yields null
        // rather than a file for another level.
        KGFile file = new KGFile();
        file.setSingerName(getSingerName());

        long size = 0;
        String hash = "";
        AudioQuality targetQuality = null;
        switch (quality) {
            case SD:
                if (!TextUtils.isEmpty(getHashSd())) {
                    hash = getHashSd();
                    targetQuality = AudioQuality.SD;
                    size = getSizeSd();
                }
                break;
            case LE:
                if (!TextUtils.isEmpty(getHashSq())) {
                    hash = getHashSq();
                    targetQuality = AudioQuality.LE;
                    size = getSizeSq();
                }
                break;
            case SQ:
                if (!TextUtils.isEmpty(getUrlSq())) {
                    hash = getUrlSq();
                    targetQuality = AudioQuality.SQ;
                    size = getSizeUrl();
                }
                break;
            case HD:
                if (!TextUtils.isEmpty(getHashHdLow())) {
                    hash = getHashHdLow();
                    targetQuality = AudioQuality.HD;
                    size = getSizeHd();
                }
                break;
            case RQ:
                if (!TextUtils.isEmpty(getUrlSd())) {
                    hash = getUrlSd();
                    targetQuality = AudioQuality.RQ;
                    size = getSizeLq();
                }
                break;
        }

        // Reached when the requested level's hash slot is empty or the level has no case, such as
        // UNKNOWN; no KGFile is returned then.
        if (targetQuality == null) {
            return null;
        }

        file.setQuality(targetQuality.getValue());
        file.setHash(hash);
        file.setSize(size);
        file.setSingerName(getSingerName());
        // The hash is already lower-cased by its getter; the key goes through
        // MvHolderFactory.lowerCase as well.
        file.setHashKey(MvHolderFactory.lowerCase(hash));
        // Built from the raw songName and singer fields together with the lower-cased singer name.
        file.setDisplayName(com.zaltatro.framework.scan.ScanUtil.buildDisplayName(songName, singer, getSingerName()));

        file.setSongName(getSongName());
        file.setAlbumName("");

        file.setBitrate(getBitrateOf(targetQuality));
        // fillAll only chooses between file type codes 10 and 8; nothing else in the file depends
        // on it.
        file.setFileType(fillAll ? 10 : 8);
        file.setSource(getSourceName());
        file.setExtension(defaultFormat);
        // Side effect on this MV: an empty thumbnail is replaced by the file name before the
        // KGFile copies it, so later getThumbnail and getImageUrl calls return the file name too.
        setThumbnail(TextUtils.isEmpty(getThumbnail()) ? getFileName() : getThumbnail());
        file.setThumbnail(getThumbnail());
        if (isNewVersion()) {
            file.setNewVersion(true);
        }
        // The cached flag comes from this MV's own markCached record, looked up with the same
        // lower-cased hash.
        file.setCached(isCached(hash));

        if (DebugLog.isDebug)
            DebugLog.d("tester_MV", "MV-->makeFile,thumbnail=" + getThumbnail());

        return file;
    }


    public void copyFrom(MV another) {
        // Merges another MV in; another must not be null. sizeLow is only taken when this one has
        // none (zero or negative).
        if (this.getSizeLow() <= 0) {
            this.setSizeLow(another.sizeLow);
        }
        // Every per-level hash, URL, size and bitrate slot below is overwritten, even with null or
        // 0, while the fallback URL arrays are left alone. Five of the hashes pass through
        // lower-casing getters, so they arrive here lower-cased.
        this.setHashSq(another.getHashSq());
        this.setSizeSq(another.getSizeSq());
        this.setBitrateSq(another.getBitrateSq());

        this.setHashHd(another.getHashHd());
        this.setHashSd(another.getHashSd());
        this.setSizeSd(another.getSizeSd());
        this.setBitrateSd(another.getBitrateSd());

        this.setHashLq(another.getHashLq());
        this.setHashHdLow(another.getHashHdLow());
        this.setSizeHd(another.getSizeHd());
        this.setBitrateHd(another.getBitrateHd());

        this.setHashHdHigh(another.getHashHdHigh());
        this.setUrlSq(another.getUrlSq());
        this.setSizeUrl(another.getSizeUrl());
        this.setBitrateUrl(another.getBitrateUrl());
        this.setUrlHd(another.getUrlHd());

        this.setUrlSd(another.getUrlSd());
        this.setSizeLq(another.getSizeLq());
        this.setBitrateLq(another.getBitrateLq());
        this.setUrlLq(another.getUrlLq());


        // Text metadata is only filled where this MV's own value is null or empty; the singer is
        // run through StringUtils.normalize again by setSinger.
        if (TextUtils.isEmpty(this.getSinger())) {
            this.setSinger(another.getSinger());
        }

        if (TextUtils.isEmpty(this.getSongName())) {
            this.setSongName(another.getSongName());
        }

        if (TextUtils.isEmpty(this.getAlbum())) {
            this.setAlbum(another.getAlbum());
        }
    }

    public void setDisplayTitle(CharSequence displayTitle) {
        this.displayTitle = displayTitle;
    }

    public void setDisplaySubtitle(CharSequence displaySubtitle) {
        this.displaySubtitle = displaySubtitle;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setBitrateValue(long bitrate) {
        this.bitrate = bitrate;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }


    public void setAddedTime(long addedTime) {
        this.addedTime = addedTime;
    }


    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getLyricUrl() {
        return lyricUrl;
    }

    public void setLyricUrl(String lyricUrl) {
        this.lyricUrl = lyricUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getSource() {
        return source;
    }

    public String getMusicHash() {
        return musicHash;
    }

    public void setMusicHash(String musicHash) {
        this.musicHash = musicHash;
    }

    public long getAudioId() {
        return audioId;
    }

    public void setAudioId(long audioId) {
        this.audioId = audioId;
    }

    /** Whether the video is taller than wide, as its detail answer says. */
    public boolean isVertical() {
        return vertical;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setSinger(String singer) {
        // Every value set through here passes StringUtils.normalize; readFromParcel writes the
        // field directly and does not.
        this.singer = StringUtils.normalize(singer);
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /** The cover picture's address, under the name the related-MV answer gives it. */
    public void setAlbumArtUrl(String albumArtUrl) {
        this.coverUrl = albumArtUrl;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public int getSourceId() {
        return sourceId;
    }

    // The names other screens give these fields: XValue is X, the MV name is kept in genre, the
    // MV's own hash in hash and its picture in thumbnail.

    public void setSourceNameValue(String sourceName) {
        setSourceName(sourceName);
    }

    public String getGenreValue() {
        return genre;
    }

    public void setGenreValue(String genre) {
        this.genre = genre;
    }

    public String getMvName() {
        return genre;
    }

    /** The MV's title as the lists show it: its file name ("singer - song"). */
    public String getMvTitle() {
        return fileName;
    }

    /** The title the lists show ("singer - song"), as the song it belongs to names it: its file name. */
    public void setDisplayName(String displayName) {
        this.fileName = displayName;
    }

    public void setMvName(String mvName) {
        this.genre = mvName;
    }

    public String getHashLqValue() {
        return getHashLq();
    }

    public void setHashLqValue(String hashLq) {
        setHashLq(hashLq);
    }

    public void setBitrateHdValue(int bitrateHd) {
        setBitrateHd(bitrateHd);
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    /** The MV's own hash as it was given, whatever quality is chosen. */
    public String getMvHash() {
        return getHashValue();
    }

    public void setMvHash(String hash) {
        setHash(hash);
    }

    public void setMvHashValue(String hash) {
        setHash(hash);
    }

    public String getImageUrl() {
        // Returns the thumbnail field, so makeFile's file-name fallback shows up here as well.
        return getThumbnail();
    }

    public void setHasThumbnail(boolean hasThumbnail) {
        this.hasThumbnail = hasThumbnail;
    }

    public boolean hasThumbnail() {
        return hasThumbnail;
    }

    public void setNewVersion(boolean newVersion) {
        this.isNewVersion = newVersion;
    }

    public boolean isNewVersion() {
        return this.isNewVersion;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }


    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    /**
     * Whether this is a video a user uploaded rather than an MV. The search loaders keep that
     * flag (from is_short) in downloaded, so both read the same field.
     */
    public boolean isUgc() {
        return downloaded;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    

    public static final Parcelable.Creator<MV> CREATOR = new Parcelable.Creator<MV>() {
        // Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
        // reordering a field on one side without the other shifts every later read, so it gets the
        // wrong values or throws.
        public MV readFromParcel(Parcel parcel) {
            // Fields outside the parcel, such as genre, coverUrl, tagList, fileId, favorite, rank,
            // type, the cache map and the display texts, come back with a fresh MV's defaults.
            MV mv = new MV("未知来源");
            mv.mvId = parcel.readInt();
            mv.singer = parcel.readString();
            mv.singerName = parcel.readString();
            mv.songName = parcel.readString();
            mv.fileName = parcel.readString();
            mv.filePath = parcel.readString();
            mv.album = parcel.readString();
            mv.publisher = parcel.readString();
            mv.duration = parcel.readInt();
            mv.size = parcel.readInt();
            mv.year = parcel.readInt();
            mv.sourceName = parcel.readString();
            mv.defaultBitrate = parcel.readInt();
            mv.defaultSize = parcel.readInt();
            mv.sourceUrl = parcel.readString();
            // The quality travels as its int value and is mapped back through
            // AudioQuality.fromValue.
            mv.quality = AudioQuality.fromValue(parcel.readInt());
            mv.source = parcel.readString();
            mv.status = parcel.readInt();
            mv.sizeLow = parcel.readLong();
            mv.sizeHigh = parcel.readLong();
            mv.hashSq = parcel.readString();
            mv.hashHd = parcel.readString();
            // createStringArray matches writeStringArray, so a null array comes back as null and
            // an empty one as empty.
            mv.hashSqArray = parcel.createStringArray();
            mv.sizeSq = parcel.readLong();
            mv.bitrateSq = parcel.readInt();
            mv.hashSd = parcel.readString();
            mv.hashLq = parcel.readString();
            mv.hashSdArray = parcel.createStringArray();
            mv.sizeSd = parcel.readLong();
            mv.bitrateSd = parcel.readInt();
            mv.hashHdLow = parcel.readString();
            mv.hashHdHigh = parcel.readString();
            mv.hashHdArray = parcel.createStringArray();
            mv.sizeHd = parcel.readLong();
            mv.bitrateHd = parcel.readInt();
            mv.urlSq = parcel.readString();
            mv.urlHd = parcel.readString();
            mv.urlSdArray = parcel.createStringArray();
            mv.sizeUrl = parcel.readLong();
            mv.bitrateUrl = parcel.readInt();
            mv.urlSd = parcel.readString();
            mv.urlLq = parcel.readString();
            mv.urlLqArray = parcel.createStringArray();
            mv.sizeLq = parcel.readLong();
            mv.bitrateLq = parcel.readInt();
            mv.thumbnail = parcel.readString();
            mv.extraInfo = parcel.readString();
            mv.fileSize = parcel.readLong();
            mv.bitrate = parcel.readLong();
            mv.channels = parcel.readInt();
            mv.frameRate = parcel.readInt();
            mv.hash = parcel.readString();
            mv.playUrl = parcel.readString();
            mv.downloadUrl = parcel.readString();
            // The initiator is read as a nested Parcelable with its own class loader and handed to
            // initiatorHolder; a null written by writeParcelable comes back as null.
            Initiator initiator = (Initiator)parcel.readParcelable(Initiator.class.getClassLoader());
            mv.initiatorHolder.setInitiator(initiator);
            mv.albumId = parcel.readString();
            mv.width = parcel.readInt();
            mv.height = parcel.readInt();
            mv.goodsInfo = (GoodsInfo)parcel.readParcelable(GoodsInfo.class.getClassLoader());
            // Booleans travel as one byte each: 1 for true, 0 for false, and any non-zero byte is
            // read as true.
            mv.isNewVersion = parcel.readByte() != (byte)0;
            mv.musicHash = parcel.readString();
            mv.audioId = parcel.readLong();
            mv.vertical = parcel.readByte() != (byte)0;
            return mv;
        }

        public MV[] newArrayOf(int size) {
            return new MV[size];
        }

        @Override
        public MV createFromParcel(Parcel parcel) {
            return this.readFromParcel(parcel);
        }

        @Override
        public MV[] newArray(int size) {
            return this.newArrayOf(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each write pairs with the read at the same position in readFromParcel, with the same
        // width, int or long, for every field.
        parcel.writeInt(this.mvId);
        parcel.writeString(this.singer);
        parcel.writeString(this.singerName);
        parcel.writeString(this.songName);
        parcel.writeString(this.fileName);
        parcel.writeString(this.filePath);
        parcel.writeString(this.album);
        parcel.writeString(this.publisher);
        parcel.writeInt(this.duration);
        parcel.writeInt(this.size);
        parcel.writeInt(this.year);
        parcel.writeString(this.sourceName);
        parcel.writeInt(this.defaultBitrate);
        parcel.writeInt(this.defaultSize);
        parcel.writeString(this.sourceUrl);
        // Requires a non-null quality, since its int value is written. getHash, getSize and
        // getBitrate replace null with a resolved level, but setQuality(null) leaves it null.
        parcel.writeInt(this.quality.getValue());
        parcel.writeString(this.source);
        parcel.writeInt(this.status);
        parcel.writeLong(this.sizeLow);
        parcel.writeLong(this.sizeHigh);
        parcel.writeString(this.hashSq);
        parcel.writeString(this.hashHd);
        parcel.writeStringArray(this.hashSqArray);
        parcel.writeLong(this.sizeSq);
        parcel.writeInt(this.bitrateSq);
        parcel.writeString(this.hashSd);
        parcel.writeString(this.hashLq);
        parcel.writeStringArray(this.hashSdArray);
        parcel.writeLong(this.sizeSd);
        parcel.writeInt(this.bitrateSd);
        parcel.writeString(this.hashHdLow);
        parcel.writeString(this.hashHdHigh);
        parcel.writeStringArray(this.hashHdArray);
        parcel.writeLong(this.sizeHd);
        parcel.writeInt(this.bitrateHd);
        parcel.writeString(this.urlSq);
        parcel.writeString(this.urlHd);
        parcel.writeStringArray(this.urlSdArray);
        parcel.writeLong(this.sizeUrl);
        parcel.writeInt(this.bitrateUrl);
        parcel.writeString(this.urlSd);
        parcel.writeString(this.urlLq);
        parcel.writeStringArray(this.urlLqArray);
        parcel.writeLong(this.sizeLq);
        parcel.writeInt(this.bitrateLq);
        parcel.writeString(this.thumbnail);
        parcel.writeString(this.extraInfo);
        parcel.writeLong(this.fileSize);
        parcel.writeLong(this.bitrate);
        parcel.writeInt(this.channels);
        parcel.writeInt(this.frameRate);
        parcel.writeString(this.hash);
        parcel.writeString(this.playUrl);
        parcel.writeString(this.downloadUrl);
        // writeParcelable writes a null marker for a missing initiator or goods info, and the
        // reader turns that back into null.
        parcel.writeParcelable(this.initiatorHolder.getInitiator(), flags);
        parcel.writeString(this.albumId);
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
        parcel.writeParcelable(this.goodsInfo, flags);
        parcel.writeByte((byte)(this.isNewVersion ? 1 : 0));
        parcel.writeString(this.musicHash);
        parcel.writeLong(this.audioId);
        parcel.writeByte((byte)(this.vertical ? 1 : 0));
    }
}
