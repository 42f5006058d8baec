package com.zaltatro.dto.sing.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sung video that a feed entry carries: its id and how many comments it has. The video
 * container gets a list of them in its arguments.
 */
public class VideoInfo implements Parcelable {
    private long videoId;
    private int commentNum;

    public VideoInfo() {
    }

    protected VideoInfo(Parcel in) {
        videoId = in.readLong();
        commentNum = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(videoId);
        dest.writeInt(commentNum);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    public long getVideoId() {
        return videoId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }
}
