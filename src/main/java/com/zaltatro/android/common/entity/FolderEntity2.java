package com.zaltatro.android.common.entity;

/** A folder of local songs, or a list shown like one, with its display names and counts. */
public class FolderEntity2 implements java.io.Serializable {


    String filePath;
    int weight;
    int nameType;
    String title;
    String pinyinName;
    String name;
    String folderPath;
    String folderName;
    String displayPath;
    String artistPinyin;
    int tagFlags;
    int songCount;
    String path;
    long listId;
    String imageUrl;
    long folderId;
    String extra;
    int episodeCount;
    long duration;
    String creatorName;
    String coverUrl;
    long count;
    String cloudPinyin;
    int cloudNameType;
    int artistNameType;
    long albumId;

    public String getFilePath() {
        return filePath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setEpisodeCount(int episodeCount) {
        this.episodeCount = episodeCount;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getNameType() {
        return nameType;
    }

    public String getTitle() {
        return title;
    }

    public String getPinyinName() {
        return pinyinName;
    }

    public String getName() {
        return name;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getDisplayPath() {
        return displayPath;
    }

    public String getArtistPinyin() {
        return artistPinyin;
    }

    public int getTagFlags() {
        return tagFlags;
    }

    public int getSongCount() {
        return songCount;
    }

    public String getPath() {
        return path;
    }

    public long getListId() {
        return listId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getFolderId() {
        return folderId;
    }

    public String getExtra() {
        return extra;
    }

    public int getEpisodeCount() {
        return episodeCount;
    }

    public long getDuration() {
        return duration;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public long getCount() {
        return count;
    }

    public String getCloudPinyin() {
        return cloudPinyin;
    }

    public int getCloudNameType() {
        return cloudNameType;
    }

    public int getArtistNameType() {
        return artistNameType;
    }

    public long getAlbumId() {
        return albumId;
    }
}
