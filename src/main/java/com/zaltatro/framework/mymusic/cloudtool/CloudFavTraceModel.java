package com.zaltatro.framework.mymusic.cloudtool;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;

/**
 * 云列表歌曲收藏来源实体
 */
public class CloudFavTraceModel implements Parcelable {
    private String title;
    private String url;
    private String picUrl;
    private String playlistName;
    private String sourcePage;
    private String albumName;
    private int index;
    private long timestamp;
    private int type;
    private String name;
    private DownloadTraceTypes.EasyTraceSourceType traceType;
    private String artist;
    private String mediaType;
    private String singer;
    /**
     * Stays "其他" until set. create() and the Parcel constructor overwrite it, with null if null
     * was given or written.
     */
    private String category = "其他";
    private int sequence;
    private String tag;
    //这里标记一个是否是sync过来的
    private boolean synced;

    public CloudFavTraceModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later field. traceType and tag are not written, so a rebuilt model has them null.
     */
    protected CloudFavTraceModel(Parcel in) {
        title = in.readString();
        url = in.readString();
        picUrl = in.readString();
        playlistName = in.readString();
        sourcePage = in.readString();
        albumName = in.readString();
        index = in.readInt();
        timestamp = in.readLong();
        type = in.readInt();
        name = in.readString();
        artist = in.readString();
        mediaType = in.readString();
        singer = in.readString();
        category = in.readString();
        sequence = in.readInt();
        // Written as 1 for true and 0 for false; any other value reads as false.
        synced = in.readInt() == 1;
    }

    public static final Creator<CloudFavTraceModel> CREATOR = new Creator<CloudFavTraceModel>() {
        @Override
        public CloudFavTraceModel createFromParcel(Parcel in) {
            return new CloudFavTraceModel(in);
        }

        @Override
        public CloudFavTraceModel[] newArray(int size) {
            return new CloudFavTraceModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(picUrl);
        dest.writeString(playlistName);
        dest.writeString(sourcePage);
        dest.writeString(albumName);
        dest.writeInt(index);
        dest.writeLong(timestamp);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(artist);
        dest.writeString(mediaType);
        dest.writeString(singer);
        dest.writeString(category);
        dest.writeInt(sequence);
        dest.writeInt(synced ? 1 : 0);
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // The names that the delete of a favourited list (CloudPlaylistManager) and its receiver use;
    // the add path (CloudMusicUtil) fills the same fields under the names beside them.

    /** The list's name (artist, as the add path keeps it). */
    public void setListName(String listName) {
        this.artist = listName;
    }

    /**
     * The list that a favourite went to, as the add path names it in singer (我喜欢, 默认收藏, 自建歌单 or
     * 收藏歌单): the success receiver tells a favourite of 我喜欢 by it.
     */
    public String getListName() {
        return singer;
    }

    /** An album's id (albumName, as the add path keeps it). */
    public void setAlbumId(String albumId) {
        this.albumName = albumId;
    }

    /** A list's special id (playlistName, as the add path keeps it). */
    public void setSpecialId(String specialId) {
        this.playlistName = specialId;
    }

    /** A list's global collection id (sourcePage, as the add path keeps it). */
    public void setGlobalId(String globalId) {
        this.sourcePage = globalId;
    }

    /** The list's id on the server. */
    public void setFavoriteCount(String listId) {
        this.listId = listId;
    }

    private String listId;

    /** The list's id on the server, -1 when none (or not a number) was set. */
    public int getListId() {
        try {
            return listId == null ? -1 : Integer.parseInt(listId);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The path in the app that the favourite came from, such as "/收藏/单曲/...". */
    public String getPath() {
        return url;
    }

    /** The cover of the list or album that the favourite came from. */
    public String getCover() {
        return picUrl;
    }

    public String getSourcePage() {
        return sourcePage;
    }

    public void setSourcePage(String sourcePage) {
        this.sourcePage = sourcePage;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public boolean isSynced() {
        return this.synced;
    }

    public String getSinger() {
        // Returns "" when singer is empty or mediaType is "视频", so video entries never report a
        // singer; otherwise returns singer unchanged.
        if(TextUtils.isEmpty(singer) || (!TextUtils.isEmpty(mediaType) && "视频".equals(mediaType))) {
            return "";
        } else {
            return singer;
        }
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Never returns null, unlike getMediaType().
     */
    public String getMediaTypeOrEmpty() {
        if(TextUtils.isEmpty(mediaType)) {
            return "";
        } else {
            return mediaType;
        }
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getPlaylistNameOrEmpty() {
        // Returns playlistName only when mediaType is "歌单", and otherwise "". It can still return
        // null when that type matches and no name was set.
        if(!TextUtils.isEmpty(mediaType) && "歌单".equals(mediaType))  {
            return playlistName;
        } else {
            return "";
        }
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public String getAlbumNameOrEmpty() {
        // Returns albumName only when mediaType is "专辑", and otherwise ""; the field has no other
        // getter.
        if(!TextUtils.isEmpty(mediaType) && "专辑".equals(mediaType))  {
            return albumName;
        } else {
            return "";
        }
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public DownloadTraceTypes.EasyTraceSourceType getTraceType() {
        return traceType;
    }

    public void setTraceType(DownloadTraceTypes.EasyTraceSourceType traceType) {
        this.traceType = traceType;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * The one position fills both index and sequence, so the two start equal.
     */
    /** As create(singer, title, ...), for a song named by its mix id. */
    public static CloudFavTraceModel create(String singer, long mixId, String mediaType, DownloadTraceTypes.EasyTraceSourceType traceType, int position, String categoryName) {
        return create(singer, String.valueOf(mixId), mediaType, traceType, position, categoryName);
    }

    public static CloudFavTraceModel create(String singer, String title, String mediaType, DownloadTraceTypes.EasyTraceSourceType traceType, int position, String categoryName) {
        CloudFavTraceModel model = new CloudFavTraceModel();
        model.setSinger(singer);
        model.setTitle(title);
        model.setMediaType(mediaType);
        model.setTraceType(traceType);
        model.setIndex(position);
        model.setSequence(position);
        model.setCategory(categoryName);
        return model;
    }

    /** The album's id that setAlbumId gave (kept in albumName). */
    public String getAlbumId() {
        return albumName;
    }

    /** The list's special id that setSpecialId gave (kept in playlistName). */
    public String getPlaylistId() {
        return playlistName;
    }

}
