package com.zaltatro.android.app.eq.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A shared (viper) sound effect of a user's or singer's list: its name and title, its pictures and
 * its kind. It travels to the effect's comment page as its own info (a Parcelable).
 */
public class ViperItem extends EqItem implements Parcelable {
    private int id;
    private String name;
    private String title;
    private String imageUrl;
    private String coverUrl;
    /** The page a banner item opens. */
    private String webUrl;

    public ViperItem() {
    }

    protected ViperItem(Parcel in) {
        itemId = in.readInt();
        eqId = in.readInt();
        state = in.readInt();
        actionState = in.readInt();
        id = in.readInt();
        name = in.readString();
        title = in.readString();
        imageUrl = in.readString();
        coverUrl = in.readString();
        type = in.readInt();
    }

    public static final Creator<ViperItem> CREATOR = new Creator<ViperItem>() {
        @Override
        public ViperItem createFromParcel(Parcel in) {
            return new ViperItem(in);
        }

        @Override
        public ViperItem[] newArray(int size) {
            return new ViperItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemId);
        dest.writeInt(eqId);
        dest.writeInt(state);
        dest.writeInt(actionState);
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeString(coverUrl);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The effect's info that its comment page reads. */
    public ViperItem getViperInfo() {
        return this;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
}
