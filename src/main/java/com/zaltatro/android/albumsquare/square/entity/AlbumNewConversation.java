package com.zaltatro.android.albumsquare.square.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A topic ("conversation") of the album square. type 0 is a topic the user typed, 2 one chosen
 * from the server's list (it has an id).
 */
public class AlbumNewConversation implements Parcelable {

    private int id;
    private String name;
    private String desc;
    private String img;
    private String default_img;
    private int type;
    private int is_follow;
    private int use_num;
    private int scan_num;

    public AlbumNewConversation() {
    }

    protected AlbumNewConversation(Parcel in) {
        id = in.readInt();
        name = in.readString();
        desc = in.readString();
        img = in.readString();
        default_img = in.readString();
        type = in.readInt();
        is_follow = in.readInt();
        use_num = in.readInt();
        scan_num = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeString(img);
        dest.writeString(default_img);
        dest.writeInt(type);
        dest.writeInt(is_follow);
        dest.writeInt(use_num);
        dest.writeInt(scan_num);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlbumNewConversation> CREATOR = new Creator<AlbumNewConversation>() {
        @Override
        public AlbumNewConversation createFromParcel(Parcel in) {
            return new AlbumNewConversation(in);
        }

        @Override
        public AlbumNewConversation[] newArray(int size) {
            return new AlbumNewConversation[size];
        }
    };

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

    public String getDesc() {
        return desc;
    }

    public String getImg() {
        return img;
    }

    public String getDefault_img() {
        return default_img;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public int getUse_num() {
        return use_num;
    }

    public int getScan_num() {
        return scan_num;
    }
}
