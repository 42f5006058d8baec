package com.zaltatro.android.albumsquare.square.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One item of the album square's content lists: an article (a music photo post) or, when type is
 * "topic", a topic card. It travels between screens both as Serializable and as Parcelable.
 */
public class AlbumContentEntity extends AlbumVideoEntity implements Parcelable {
    private static final long serialVersionUID = 1L;

    public String type;
    public int status;
    public String shortdesc;
    public String img;
    public String default_img;
    public int img_num;
    public String cover_ratio;
    public long add_timestamp;
    public int topic_id;
    public String topic_name;
    public int new_topic_id;
    public String new_topic_name;
    public int new_topic_type;
    public int new_topic_use_num;
    public List<String> avatar;

    public AlbumContentEntity() {
    }

    protected AlbumContentEntity(Parcel in) {
        article_id = in.readString();
        video_id = in.readString();
        video_url = in.readString();
        video_bss_bucket = in.readString();
        userid = in.readLong();
        nickname = in.readString();
        header = in.readString();
        cover = in.readString();
        title = in.readString();
        desc = in.readString();
        city = in.readString();
        coordinate = in.readString();
        song_name = in.readString();
        singer_name = in.readString();
        song_hash = in.readString();
        song_id = in.readInt();
        is_like = in.readInt();
        is_follow = in.readInt();
        like_num = in.readInt();
        comment_num = in.readInt();
        share_num = in.readInt();
        m_type = in.readInt();
        vip_type = in.readInt();
        type = in.readString();
        status = in.readInt();
        shortdesc = in.readString();
        img = in.readString();
        default_img = in.readString();
        img_num = in.readInt();
        cover_ratio = in.readString();
        add_timestamp = in.readLong();
        topic_id = in.readInt();
        topic_name = in.readString();
        new_topic_id = in.readInt();
        new_topic_name = in.readString();
        new_topic_type = in.readInt();
        new_topic_use_num = in.readInt();
        avatar = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(article_id);
        dest.writeString(video_id);
        dest.writeString(video_url);
        dest.writeString(video_bss_bucket);
        dest.writeLong(userid);
        dest.writeString(nickname);
        dest.writeString(header);
        dest.writeString(cover);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(city);
        dest.writeString(coordinate);
        dest.writeString(song_name);
        dest.writeString(singer_name);
        dest.writeString(song_hash);
        dest.writeInt(song_id);
        dest.writeInt(is_like);
        dest.writeInt(is_follow);
        dest.writeInt(like_num);
        dest.writeInt(comment_num);
        dest.writeInt(share_num);
        dest.writeInt(m_type);
        dest.writeInt(vip_type);
        dest.writeString(type);
        dest.writeInt(status);
        dest.writeString(shortdesc);
        dest.writeString(img);
        dest.writeString(default_img);
        dest.writeInt(img_num);
        dest.writeString(cover_ratio);
        dest.writeLong(add_timestamp);
        dest.writeInt(topic_id);
        dest.writeString(topic_name);
        dest.writeInt(new_topic_id);
        dest.writeString(new_topic_name);
        dest.writeInt(new_topic_type);
        dest.writeInt(new_topic_use_num);
        dest.writeStringList(avatar);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlbumContentEntity> CREATOR = new Creator<AlbumContentEntity>() {
        @Override
        public AlbumContentEntity createFromParcel(Parcel in) {
            return new AlbumContentEntity(in);
        }

        @Override
        public AlbumContentEntity[] newArray(int size) {
            return new AlbumContentEntity[size];
        }
    };

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public String getShortdesc() {
        return shortdesc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSingerName(String singerName) {
        this.singer_name = singerName;
    }

    public String getImg() {
        return img;
    }

    public String getDefault_img() {
        return default_img;
    }

    public int getImgNum() {
        return img_num;
    }

    public String getCoverRatio() {
        return cover_ratio;
    }

    public void setCoverRatio(String coverRatio) {
        this.cover_ratio = coverRatio;
    }

    public long getAddTimestamp() {
        return add_timestamp;
    }

    public int getTopicId() {
        return topic_id;
    }

    public void setTopicId(int topicId) {
        this.topic_id = topicId;
    }

    public String getTopicName() {
        return topic_name;
    }

    public void setTopicName(String topicName) {
        this.topic_name = topicName;
    }

    public int getNewTopicId() {
        return new_topic_id;
    }

    public String getNewTopicName() {
        return new_topic_name;
    }

    public int getNewTopicType() {
        return new_topic_type;
    }

    public void setNewTopicType(int newTopicType) {
        this.new_topic_type = newTopicType;
    }

    public int getNewTopicUseNum() {
        return new_topic_use_num;
    }

    public List<String> getAvatar() {
        return avatar;
    }
}
