/*
 * Carries one song or batch of songs through cloud list work: availability, local and favourite
 * flags, hash, names, trace source and display fields. Many setters are aliases that write a
 * shared field under a caller's name, such as setHint into hash or setAutoSync into cached. A
 * value set one way is therefore read back through that field's own getter and overwritten by any
 * other alias of it. copy() and the parcel carry different subsets of the fields, and the Creator
 * reads values in exactly the order writeToParcel writes them.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;

public class CloudMusicModel implements Parcelable {

    /**
     * Returns copy() instead of calling Object.clone. The class therefore needs no Cloneable, and
     * a clone holds the same subset of fields that copy gives, with its references shared.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    private boolean available;
    /**
     * 本地是否有存储
     */
    private boolean local;
    /**
     * 文件hash
     */
    private String hash;
    /**
     * 文件名称
     */
    private String name;

    private boolean favorite;
    private boolean playable;

    private boolean downloaded;

    /**
     * Written by setSource(enum), setTraceType and setSourceType alike. It stays null until set:
     * getSource then reports Single, while getTraceType returns the null as is.
     */
    private DownloadTraceTypes.EasyTraceSourceType source;

    private String sourceId;

    /**
     * Stays 单曲 until setKind or setPlace replaces it.
     */
    private String kind = "单曲";

    /** The playlist that the songs go into is synced to the cloud afterwards. */
    private boolean syncFlag;

    public boolean getSyncFlag() {
        return syncFlag;
    }

    public void setSyncFlag(boolean syncFlag) {
        this.syncFlag = syncFlag;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Defaults to true, so a new model is visible until setVisible(false); both copy and the
     * parcel keep it.
     */
    private boolean visible = true;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String title;

    /**
     * Also written by setPosition.
     */
    private int rank;
    /**
     * Defaults to the empty string, not null. It goes into the parcel but not into copy, so a
     * copy's url is always "".
     */
    private String url = "";

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * hq is also written by setShowProgress and by the six-argument constructor. It is copied but
     * not parcelled, so it reads false after a parcel round trip.
     */
    public boolean isHq() {
        return hq;
    }

    public void setHq(boolean hq) {
        this.hq = hq;
    }

    //    是否hq 高品质
    private boolean hq;
    private boolean owned;

    public boolean isOwned() {
        return owned;
    }

    public void setOwned(boolean owned) {
        this.owned = owned;
    }

    private String lyric;
    public String getLyric() {
        return lyric;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    private int quality;

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    /**
     * Shared with setFavRaise, so whichever of the two runs last wins. It is copied but not
     * parcelled.
     */
    private String albumName = null;


    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getArtistName() {
        return artistName;
    }

    private String artistName;

    private String category = "其他";

    /**
     * Stays -1 until set; it is both copied and parcelled.
     */
    private long timestamp = -1;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Copied by reference and left out of the parcel.
     */
    private ListTypeCode listType;

    /**
     * Builds a new model through its setters. Fields not passed keep a new model's defaults in the
     * copy: url, selectAll, playlistMode, traceAlbumName, temp, cloudResult, showMsg, newPlaylist,
     * cloudFromType and listener. For example, url reads "" and showMsg reads false. Enum and
     * ListTypeCode references are shared, not duplicated.
     */
    public CloudMusicModel copy() {
        CloudMusicModel model = new CloudMusicModel();
        model.setAvailable(this.available);
        model.setLocal(this.local);
        model.setHash(this.hash);
        model.setName(this.name);
        model.setFavorite(this.favorite);
        model.setSource(this.source);
        model.setSourceId(this.sourceId);
        model.setKind(this.kind);
        model.setVisible(this.visible);
        model.setDownloaded(this.downloaded);
        model.setTitle(this.title);
        model.setCategory(this.category);
        model.setRank(this.rank);
        model.setHq(this.hq);
        model.setOwned(this.owned);
        model.setQuality(this.quality);
        model.setArtistName(this.artistName);
        model.setAlbumName(this.albumName);
        model.setPlayable(this.playable);
        model.setTimestamp(getTimestamp());
        model.setListType(listType);
        model.setCached(cached);
        model.setLyric(lyric);
        // setSourceName writes the copy's favSource. The value therefore carries over whichever of
        // its three setters first set it.
        model.setSourceName(this.favSource);
        model.setTraceSourcePath(this.traceSourcePath);
        model.setSyncFlag(this.syncFlag);
        model.setShowBlock(this.showBlock);
        return model;
    }

    public ListTypeCode getListType() {
        return listType;
    }

    public void setListType(ListTypeCode listType) {
        this.listType = listType;
    }

    /** The trace type of the favourite action: the model's source. */
    public DownloadTraceTypes.EasyTraceSourceType getTraceType() {
        return source;
    }

    public void setTraceType(DownloadTraceTypes.EasyTraceSourceType traceType) {
        this.source = traceType;
    }

    /** The "fav_raise" of the action, which the success broadcast reads back as the album name. */
    public void setFavRaise(String favRaise) {
        this.albumName = favRaise;
    }

    /** Whether a progress dialog shows: the last flag of the six-argument constructor. */
    public void setShowProgress(boolean showProgress) {
        this.hq = showProgress;
    }

    /**
     * copy and the parcel carry none of the fields declared here, so a copy or parcelled model
     * holds their defaults.
     */
    private boolean selectAll;
    private boolean playlistMode;
    private String traceAlbumName;
    private boolean temp;
    private int cloudResult;
    private boolean showMsg;
    private boolean newPlaylist;
    private String favSource;
    private String cloudFromType;

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    public boolean isPlaylistMode() {
        return playlistMode;
    }

    public String getTraceAlbumName() {
        return traceAlbumName;
    }

    public void setTraceAlbumName(String traceAlbumName) {
        this.traceAlbumName = traceAlbumName;
    }

    public boolean isTemp() {
        return temp;
    }

    public int getCloudResult() {
        return cloudResult;
    }

    public boolean isShowMsg() {
        return showMsg;
    }

    /** Whether the songs' adding tells the user (a toast) when it is done. */
    public void setShowToast(boolean showToast) {
        // showMsg is read back through isShowMsg.
        this.showMsg = showToast;
    }

    public boolean isNewPlaylist() {
        return newPlaylist;
    }

    /** The songs go into a playlist that is made for them (CloudMusicUtil creates it, even empty). */
    public void setNewPlaylist(boolean newPlaylist) {
        this.newPlaylist = newPlaylist;
    }

    public String getFavSource() {
        return favSource;
    }

    public String getCloudFromType() {
        return cloudFromType;
    }

    /**
     * cached also takes setAutoSync's flag, so isCached returns true for either reason.
     */
    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public boolean isCached() {
        return cached;
    }

    private boolean cached;

    public CloudMusicModel() {
    }

    /**
     * Sets name through setName. Any field not passed keeps its declared default, such as kind 单曲,
     * visible true and timestamp -1.
     */
    public CloudMusicModel(boolean available, boolean local, String hash, String name, boolean favorite) {
        super();
        this.available = available;
        this.local = local;
        this.hash = hash;
        this.setName(name);
        this.favorite = favorite;
    }

    public CloudMusicModel(boolean available, boolean local, String hash, String name, boolean favorite, boolean hq) {
        this(available, local, hash, name, favorite);
        // This is the flag that setShowProgress also writes.
        this.hq = hq;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isPlayable() {
        return playable;
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public DownloadTraceTypes.EasyTraceSourceType getSource() {
        // A null source reads as Single here only; copy, the parcel and getTraceType see the raw
        // value.
        return source == null? DownloadTraceTypes.EasyTraceSourceType.Single : source;
    }

    public void setSource(DownloadTraceTypes.EasyTraceSourceType source) {
        this.source = source;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    // The names that the playlist uploads (CloudPlaylistManager) set these values under.

    /** The text that the toast shows when the songs were added (kept as the hash). */
    public void setHint(String hint) {
        // The hint replaces any file hash already set, and getHash, copy and the parcel then carry
        // it as the hash.
        this.hash = hint;
    }

    /** The songs are favourited into the playlist as well. */
    public void setNeedFavorite(boolean needFavorite) {
        // Shares the favourite flag, so isFavorite reports this request.
        this.favorite = needFavorite;
    }

    public void setSourceType(DownloadTraceTypes.EasyTraceSourceType sourceType) {
        this.source = sourceType;
    }

    /** Where the songs come from, "单曲", "歌单" or "专辑" (kept as the kind). */
    public void setPlace(String place) {
        this.kind = place;
    }

    /** Where in the page the favourite was made, for its trace (kept as the category). */
    public void setCategoryInfos(String categoryInfos) {
        this.category = categoryInfos;
    }

    /** The songs come from a sync of the user's lists, not from the user (kept as cached). */
    public void setAutoSync(boolean autoSync) {
        // Overwrites whatever setCached set, and the other way round.
        this.cached = autoSync;
    }

    public void setSyncSource(String syncSource) {
        // setSyncSource, setSourceName and setSource(String) all write favSource; the last call
        // wins, and getFavSource reads it.
        this.favSource = syncSource;
    }

    /** Where in its list the song was when it was favourited (kept as the rank). */
    public void setPosition(int position) {
        // Overwrites the rank that setRank set.
        this.rank = position;
    }

    /** The name of the module the songs were favourited from (kept as the fav source). */
    public void setSourceName(String sourceName) {
        this.favSource = sourceName;
    }

    /** Where the songs were favourited from, as a page names it (kept as the fav source, as setSourceName). */
    public void setSource(String source) {
        // Which setSource overload runs follows the argument's static type. A bare null argument
        // matches both the String and the enum overload and does not compile without a cast.
        setSourceName(source);
    }

    /** The id of the cloud list the songs come from (kept as the source id). */
    public void setCloudId(String cloudId) {
        this.sourceId = cloudId;
    }

    public void setShowBlock(boolean showBlock) {
        this.showBlock = showBlock;
    }

    public boolean isShowBlock() {
        return showBlock;
    }

    private boolean showBlock;

    public void setListener(com.zaltatro.common.musicfees2.MusicFeesListener listener) {
        this.listener = listener;
    }

    public com.zaltatro.common.musicfees2.MusicFeesListener getListener() {
        return listener;
    }

    /**
     * Left out of copy and the parcel, so the listener stays with this instance only.
     */
    private transient com.zaltatro.common.musicfees2.MusicFeesListener listener;

    public void setTraceSourcePath(String traceSourcePath) {
        this.traceSourcePath = traceSourcePath;
    }

    public String getTraceSourcePath() {
        return traceSourcePath;
    }

    private String traceSourcePath;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 17 values, with booleans as 1 or 0 ints. rank, hq, owned, quality, artistName,
        // albumName, listType, favSource, traceSourcePath, syncFlag, showBlock and the action
        // fields are not written, so the unparcelled model holds their defaults.
        dest.writeInt(available ? 1 : 0);
        dest.writeInt(local ? 1 : 0);
        dest.writeString(hash);
        dest.writeString(name);
        dest.writeInt(favorite ? 1 : 0);
        // The enum goes in as a Serializable. A null is written and read back as null, which
        // getSource then reports as Single.
        dest.writeSerializable(source);
        dest.writeString(sourceId);
        dest.writeString(kind);
        dest.writeInt(visible ? 1 : 0);
        dest.writeInt(downloaded ? 1 : 0);
        dest.writeString(title);
        dest.writeString(category);
        dest.writeInt(playable?1:0);
        dest.writeLong(timestamp);
        dest.writeInt(cached ? 1 : 0);
        dest.writeString(url);
        dest.writeString(lyric);
    }

    public static final Creator<CloudMusicModel> CREATOR = new Creator<CloudMusicModel>() {

        @Override
        public CloudMusicModel createFromParcel(Parcel src) {
            // Starts from the no-argument defaults and overwrites each parcelled field in write
            // order. Reading any value out of order would shift every value after it.
            CloudMusicModel musicModel = new CloudMusicModel();
            musicModel.setAvailable(src.readInt() == 1);
            musicModel.setLocal(src.readInt() == 1);
            musicModel.setHash(src.readString());
            musicModel.setName(src.readString());
            musicModel.setFavorite(src.readInt() == 1);
            musicModel.setSource((DownloadTraceTypes.EasyTraceSourceType) src.readSerializable());
            musicModel.setSourceId(src.readString());
            musicModel.setKind(src.readString());
            musicModel.setVisible(src.readInt() == 1);
            musicModel.setDownloaded(src.readInt() == 1);
            musicModel.setTitle(src.readString());
            musicModel.setCategory(src.readString());
            musicModel.setPlayable(src.readInt() == 1);
            musicModel.setTimestamp(src.readLong());
            musicModel.setCached(src.readInt() == 1);
            musicModel.setUrl(src.readString());
            musicModel.setLyric(src.readString());
            return musicModel;
        }

        @Override
        public CloudMusicModel[] newArray(int size) {
            return new CloudMusicModel[size];
        }
    };
}
