package com.zaltatro.common.player.manager;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Who started an action on songs (play, download, favourite): the page key of the screen, the
 * page path that led there and the source name, handed on with the songs for statistics.
 */
public class Initiator implements Parcelable {

    public static final Creator<Initiator> CREATOR = new Creator<Initiator>() {
        @Override
        public Initiator createFromParcel(Parcel in) {
            Initiator initiator = new Initiator(in.readLong());
            initiator.path = in.readString();
            initiator.source = in.readString();
            initiator.sourceTag = in.readString();
            initiator.pageUrl = in.readString();
            initiator.page = in.readString();
            return initiator;
        }

        @Override
        public Initiator[] newArray(int size) {
            return new Initiator[size];
        }
    };

    private long pageKey;
    private String path;
    private String source;
    private String sourceTag;
    private String page;
    public String pageUrl;

    public Initiator(long pageKey) {
        this.pageKey = pageKey;
    }

    public static Initiator create(long pageKey) {
        return new Initiator(pageKey);
    }

    public static Initiator create(long pageKey, String path) {
        return new Initiator(pageKey).setPath(path);
    }

    public static Initiator of(long pageKey) {
        return create(pageKey);
    }

    public static Initiator from(long pageKey) {
        return create(pageKey);
    }

    public static Initiator fromPageKey(long pageKey) {
        return create(pageKey);
    }

    public static Initiator fromPage(long pageKey) {
        return create(pageKey);
    }

    public static Initiator fromFlag(long flag) {
        return create(flag);
    }

    public static Initiator a(long pageKey) {
        return create(pageKey);
    }

    public long getPageKey() {
        return pageKey;
    }

    public Initiator setPageId(long pageKey) {
        this.pageKey = pageKey;
        return this;
    }

    public String getPage() {
        return page;
    }

    /** A page id given as text (e.g. "89") names the page within the screen; the page key stays. */
    public Initiator setPageId(String pageId) {
        return setPage(pageId);
    }

    /** The page (tab or list) within the screen. */
    public Initiator setPage(String page) {
        this.page = page;
        return this;
    }

    public String getPath() {
        return path;
    }

    public Initiator setPath(String path) {
        this.path = path;
        return this;
    }

    public Initiator setPagePath(String path) {
        return setPath(path);
    }

    public Initiator withPagePath(String path) {
        return setPath(path);
    }

    public Initiator withPath(String path) {
        return setPath(path);
    }

    /** Adds one more step to the page path, joined with "/". */
    public Initiator appendPath(String step) {
        if (TextUtils.isEmpty(path)) {
            path = step;
        } else if (!TextUtils.isEmpty(step)) {
            path = path + "/" + step;
        }
        return this;
    }

    public Initiator append(String step) {
        return appendPath(step);
    }

    public String getSource() {
        return source;
    }

    public Initiator setSource(String source) {
        this.source = source;
        return this;
    }

    public Initiator withSource(String source) {
        return setSource(source);
    }

    public Initiator setSourcePath(String sourcePath) {
        return setSource(sourcePath);
    }

    public Initiator withSourcePath(String sourcePath) {
        return setSource(sourcePath);
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public Initiator setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
        return this;
    }

    public Initiator copyFrom(Initiator other) {
        if (other != null) {
            pageKey = other.pageKey;
            path = other.path;
            source = other.source;
            sourceTag = other.sourceTag;
            pageUrl = other.pageUrl;
            page = other.page;
        }
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(pageKey);
        dest.writeString(path);
        dest.writeString(source);
        dest.writeString(sourceTag);
        dest.writeString(pageUrl);
        dest.writeString(page);
    }
}
