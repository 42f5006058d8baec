package com.zaltatro.fanxing.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

/**
 * A short video of the live module: what the lists show of it and what the player needs to play
 * it. The lists hand it to the player in a Bundle, so it is Parcelable; the fields carry the
 * server's JSON names.
 */
public class OpusInfo implements Parcelable, PtcBaseEntity, Cloneable {

    public String id;
    public String title;
    public String img;
    public String gif;
    public String gif_cover;
    /** The picture the list that opened the video showed for it; null when that list set none. */
    public String list_cover;
    public String link;
    public String b_link;
    public String logo;
    public String nick_name;
    public String song;
    public String song_cover;
    public String hash;
    public String duration;
    public String view_id;
    public String video_from;
    public String audio_id;
    public String user_audio_id;
    public String topic_title;
    public String mhPack;
    public long topic_id;
    public long user_id;
    public long kugou_id;
    /** The live room of the singer, 0 when none. */
    public long room_id;
    public int likes;
    public int views;
    public int status;
    public int star_status;

    public OpusInfo() {
    }

    protected OpusInfo(Parcel in) {
        id = in.readString();
        title = in.readString();
        img = in.readString();
        gif = in.readString();
        gif_cover = in.readString();
        list_cover = in.readString();
        link = in.readString();
        b_link = in.readString();
        logo = in.readString();
        nick_name = in.readString();
        song = in.readString();
        song_cover = in.readString();
        hash = in.readString();
        duration = in.readString();
        view_id = in.readString();
        video_from = in.readString();
        audio_id = in.readString();
        user_audio_id = in.readString();
        topic_title = in.readString();
        mhPack = in.readString();
        topic_id = in.readLong();
        user_id = in.readLong();
        kugou_id = in.readLong();
        room_id = in.readLong();
        likes = in.readInt();
        views = in.readInt();
        status = in.readInt();
        star_status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(img);
        dest.writeString(gif);
        dest.writeString(gif_cover);
        dest.writeString(list_cover);
        dest.writeString(link);
        dest.writeString(b_link);
        dest.writeString(logo);
        dest.writeString(nick_name);
        dest.writeString(song);
        dest.writeString(song_cover);
        dest.writeString(hash);
        dest.writeString(duration);
        dest.writeString(view_id);
        dest.writeString(video_from);
        dest.writeString(audio_id);
        dest.writeString(user_audio_id);
        dest.writeString(topic_title);
        dest.writeString(mhPack);
        dest.writeLong(topic_id);
        dest.writeLong(user_id);
        dest.writeLong(kugou_id);
        dest.writeLong(room_id);
        dest.writeInt(likes);
        dest.writeInt(views);
        dest.writeInt(status);
        dest.writeInt(star_status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OpusInfo> CREATOR = new Creator<OpusInfo>() {
        @Override
        public OpusInfo createFromParcel(Parcel in) {
            return new OpusInfo(in);
        }

        @Override
        public OpusInfo[] newArray(int size) {
            return new OpusInfo[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The star's avatar. */
    public String getLogo() {
        return logo;
    }

    public String getSong() {
        return song;
    }

    public String getDuration() {
        return duration;
    }

    /** The address the player streams: the main link, else the backup link. */
    public String getPlayUrl() {
        return TextUtils.isEmpty(link) ? b_link : link;
    }

    /** The picture shown before the video plays: its first frame, else its animated cover. */
    public String getPlayCover() {
        return TextUtils.isEmpty(img) ? gif : img;
    }

    public String getHash() {
        return hash;
    }

    /** The picture of a list row: the one its list set, else the animated cover, else the first frame. */
    public String getListCover() {
        if (!TextUtils.isEmpty(list_cover)) {
            return list_cover;
        }
        return TextUtils.isEmpty(gif_cover) ? img : gif_cover;
    }

    public void setListCover(String listCover) {
        this.list_cover = listCover;
    }

    /** Where the video was recommended from, as a number; 0 when the server sent none. */
    public int getVideoFromInt() {
        try {
            return TextUtils.isEmpty(video_from) ? 0 : Integer.parseInt(video_from.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public OpusInfo clone() {
        try {
            return (OpusInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
