package com.zaltatro.framework.share.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable record of where a share or comment action started. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order.
 */
public class ExtendTrace implements Parcelable {
    public static final Creator<ExtendTrace> CREATOR = new Creator() {
        public ExtendTrace parseFromParcel(Parcel parcel) {
            return new ExtendTrace(parcel);
        }

        public ExtendTrace[] newTraceArray(int i) {
            return new ExtendTrace[i];
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            // This is the framework entry point. It delegates to parseFromParcel so the raw
            // Creator still yields ExtendTrace instances.
            return parseFromParcel(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return newTraceArray(i);
        }
    };
    private String content;
    private int count;
    private String extra;
    private String name;
    private int pageType;
    private int shareType;
    private String subtitle;
    /** Where the shared or commented content was opened from (its source path). */
    private String source;
    /** The global id of the list the song was played from. */
    private String globalCollectionId;
    private int scene;
    /** Where in its list the shared item stood. */
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String str) {
        this.content = str;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSubtitle(String str) {
        this.subtitle = str;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int i) {
        this.count = i;
    }

    public ExtendTrace() {
    }

    protected ExtendTrace(Parcel parcel) {
        // Reads in writeToParcel order: shareType, pageType, name, content, subtitle, count, source,
        // globalCollectionId, scene. extra is not part of this layout.
        this.shareType = parcel.readInt();
        this.pageType = parcel.readInt();
        this.name = parcel.readString();
        this.content = parcel.readString();
        this.subtitle = parcel.readString();
        this.count = parcel.readInt();
        this.source = parcel.readString();
        this.globalCollectionId = parcel.readString();
        this.scene = parcel.readInt();
    }

    public void setShareType(int i) {
        this.shareType = i;
    }

    public int getShareType() {
        return this.shareType;
    }

    public String getShareLabel() {
        String str = "";
        // Only shareType 1 and 2 have a label. Any other value, including the default 0, gives an
        // empty string.
        switch (this.shareType) {
            case 1:
                return "分享歌单";
            case 2:
                return "分享歌单歌曲";
            default:
                return str;
        }
    }

    public String getCommentLabel() {
        String str = "";
        switch (this.shareType) {
            case 1:
                return "评论歌单";
            case 2:
                return "评论歌单歌曲";
            default:
                return str;
        }
    }

    public void setPageType(int i) {
        this.pageType = i;
    }

    public String getPageName() {
        // Only pageType 1 to 7 have a page name. Anything else, including an unset 0, gives an
        // empty string.
        switch (this.pageType) {
            case 1:
                return "歌单详情页";
            case 2:
                return "歌曲菜单列表";
            case 3:
                return "歌单列表";
            case 4:
                return "播放页";
            case 5:
                return "歌曲展开菜单";
            case 6:
                return "无版权弹窗";
            case 7:
                return "歌单歌曲列表底部";
            default:
                return "";
        }
    }

    public int getPageType() {
        return this.pageType;
    }

    public void setName(String str) {
        this.name = str;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Any change to this order needs the same change in the Parcel constructor. Otherwise
        // every later field is read from the wrong slot.
        parcel.writeInt(this.shareType);
        parcel.writeInt(this.pageType);
        parcel.writeString(this.name);
        parcel.writeString(this.content);
        parcel.writeString(this.subtitle);
        parcel.writeInt(this.count);
        parcel.writeString(this.source);
        parcel.writeString(this.globalCollectionId);
        parcel.writeInt(this.scene);
    }

    public String getExtra() {
        return this.extra;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /** The page the trace comes from, as pageType (4 the player page). */
    public void setType(int type) {
        setPageType(type);
    }

    public int getType() {
        return getPageType();
    }

    public int getTraceType() {
        return getPageType();
    }

    /** The list page the trace comes from, as pageType (3 the playlists). */
    public void setSourceType(int type) {
        setPageType(type);
    }

    /** Which entry of the page the action was started from, as the page numbers it. */
    private int shareFrom;

    public void setShareFrom(int shareFrom) {
        this.shareFrom = shareFrom;
    }

    public void setFromType(int shareFrom) {
        setShareFrom(shareFrom);
    }

    public int getShareFrom() {
        return shareFrom;
    }

    /** What was shared, as shareType (1 a list, 2 a song of a list). */
    public void setSubType(int subType) {
        setShareType(subType);
    }

    public int getSubType() {
        return getShareType();
    }

    public int getTraceSource() {
        return getShareType();
    }

    public String getGlobalCollectionId() {
        return globalCollectionId;
    }

    public String getCollectionId() {
        return globalCollectionId;
    }

    public void setGlobalCollectionId(String globalCollectionId) {
        this.globalCollectionId = globalCollectionId;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    /** The statistics' svar1: what was shared (the share label). */
    public String getSvar1() {
        return getShareLabel();
    }

    /** The statistics' fo: where the content came from (the source). */
    public String getFo() {
        return source;
    }

    /** The statistics' ft: the page of the trace (the page name). */
    public String getFt() {
        return getPageName();
    }

    /** How the content was published (a comment or a reply), set as it is sent. */
    private String publishType;

    public void setPublishType(String publishType) {
        this.publishType = publishType;
    }

    /** The statistics' svar2: how the content was published. */
    public String getSvar2() {
        return publishType;
    }
}
