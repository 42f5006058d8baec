package com.zaltatro.android.netmusic.bills.special.superior.entity;

/**
 * A mutable description of a playlist that the song list request reads. It holds the user id, the
 * type, the global collection id, the special id, the title, the description and the cover, plus
 * some request context. Some fields have non-zero defaults: the global collection id is an empty
 * string, the list type is "playlist", mode and sort order are 1, and listId is -1.
 */
public class SpecialPlaylistInfo {

    /**
     * On the post-guide song list path, a value of zero or less with no global collection id
     * triggers a failure stat.
     */
    private long userId;
    /**
     * Sent as the "type" query value on the post-guide song list path.
     */
    private int type;
    // globalCollectionId
    private String globalCollectionId = "";
    private String listType = "playlist";

    private int mode = 1;
    // 歌单id
    private int listId = -1;

    private int sortOrder = 1;

    private String title;// 歌单标题
    private String description;
    private String coverUrl;
    /**
     * When it is positive, the song list request sends it as specialid instead of the listId
     * argument.
     */
    private long specialId;


    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns an empty string rather than null unless a setter stores null. Callers test it with
     * TextUtils.isEmpty.
     */
    public String getGlobalCollectionId() {
        return globalCollectionId;
    }

    public void setGlobalCollectionId(String globalCollectionId) {
        this.globalCollectionId = globalCollectionId;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getSpecialId() {
        return specialId;
    }

    public void setSpecialId(long specialId) {
        this.specialId = specialId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /** The tag the asking page marks its requests with. */
    private String requestTag;
    /** The version of the list the asking page holds. */
    private long version;
    /** Where the request was made from. */
    private String sourcePath;

    public String getRequestTag() {
        return requestTag;
    }

    public void setRequestTag(String requestTag) {
        this.requestTag = requestTag;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

}
