package com.zaltatro.android.albumsquare.square.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.albumsquare.square.content.inter.IDraftContentEntity;
import com.zaltatro.android.albumsquare.square.util.AlbumDraftHelper;

import java.io.File;
import java.util.List;

/**
 * A music photo post being written: text, song, topic, place, the pictures and, once uploaded,
 * their file names. It is what a draft stores (as JSON) and what the publish request sends.
 */
public class AlbumContentPicTextEntity implements Parcelable, IDraftContentEntity {
    private String albumContentId;
    private String articleId;
    private String title;
    private String desc;
    private String content;
    private String address;
    private String addressTag;
    private String city;
    private String coordinate;
    private String poiId;
    private String coverFileName;
    private String coverDownloadUrl;
    private String coverRatio;
    private String singerName;
    private String songCover;
    private String songHash;
    private String songId;
    private String songName;
    private String topic;
    private int topicId;
    private boolean syncToMusichub;
    private long createTime;
    private List<AlbumImageEntry> imageEntries;
    private List<String> imgList;

    public AlbumContentPicTextEntity() {
    }

    protected AlbumContentPicTextEntity(Parcel in) {
        albumContentId = in.readString();
        articleId = in.readString();
        title = in.readString();
        desc = in.readString();
        content = in.readString();
        address = in.readString();
        addressTag = in.readString();
        city = in.readString();
        coordinate = in.readString();
        poiId = in.readString();
        coverFileName = in.readString();
        coverDownloadUrl = in.readString();
        coverRatio = in.readString();
        singerName = in.readString();
        songCover = in.readString();
        songHash = in.readString();
        songId = in.readString();
        songName = in.readString();
        topic = in.readString();
        topicId = in.readInt();
        syncToMusichub = in.readInt() == 1;
        createTime = in.readLong();
        imageEntries = in.createTypedArrayList(AlbumImageEntry.CREATOR);
        imgList = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(albumContentId);
        dest.writeString(articleId);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(content);
        dest.writeString(address);
        dest.writeString(addressTag);
        dest.writeString(city);
        dest.writeString(coordinate);
        dest.writeString(poiId);
        dest.writeString(coverFileName);
        dest.writeString(coverDownloadUrl);
        dest.writeString(coverRatio);
        dest.writeString(singerName);
        dest.writeString(songCover);
        dest.writeString(songHash);
        dest.writeString(songId);
        dest.writeString(songName);
        dest.writeString(topic);
        dest.writeInt(topicId);
        dest.writeInt(syncToMusichub ? 1 : 0);
        dest.writeLong(createTime);
        dest.writeTypedList(imageEntries);
        dest.writeStringList(imgList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlbumContentPicTextEntity> CREATOR = new Creator<AlbumContentPicTextEntity>() {
        @Override
        public AlbumContentPicTextEntity createFromParcel(Parcel in) {
            return new AlbumContentPicTextEntity(in);
        }

        @Override
        public AlbumContentPicTextEntity[] newArray(int size) {
            return new AlbumContentPicTextEntity[size];
        }
    };

    /** The draft folder of this post: the user's drafts folder, then the content id. */
    @Override
    public String getRootFolder() {
        File draftDir = AlbumDraftHelper.getDraftDir();
        return draftDir == null ? null : new File(draftDir, String.valueOf(albumContentId)).getAbsolutePath();
    }

    public List<AlbumImageEntry> getImageEntries() {
        return imageEntries;
    }

    public void setImageEntries(List<AlbumImageEntry> imageEntries) {
        this.imageEntries = imageEntries;
    }

    public List<String> getImgList() {
        return imgList;
    }

    public void setImgList(List<String> imgList) {
        this.imgList = imgList;
    }

    @Override
    public String getAlbumContentId() {
        return albumContentId;
    }

    public void setAlbumContentId(String albumContentId) {
        this.albumContentId = albumContentId;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressTag() {
        return addressTag;
    }

    public void setAddressTag(String addressTag) {
        this.addressTag = addressTag;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public String getCoverFileName() {
        return coverFileName;
    }

    public void setCoverFileName(String coverFileName) {
        this.coverFileName = coverFileName;
    }

    public String getCoverDownloadUrl() {
        return coverDownloadUrl;
    }

    public void setCoverDownloadUrl(String coverDownloadUrl) {
        this.coverDownloadUrl = coverDownloadUrl;
    }

    public String getCoverRatio() {
        return coverRatio;
    }

    public void setCoverRatio(String coverRatio) {
        this.coverRatio = coverRatio;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getSongCover() {
        return songCover;
    }

    public void setSongCover(String songCover) {
        this.songCover = songCover;
    }

    public String getSongHash() {
        return songHash;
    }

    public void setSongHash(String songHash) {
        this.songHash = songHash;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public boolean isSyncToMusichub() {
        return syncToMusichub;
    }

    public void setSyncToMusichub(boolean syncToMusichub) {
        this.syncToMusichub = syncToMusichub;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
