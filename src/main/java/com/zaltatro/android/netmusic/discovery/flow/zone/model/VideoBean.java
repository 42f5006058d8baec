package com.zaltatro.android.netmusic.discovery.flow.zone.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.entity.AudioQuality;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A video of a feed: a user's upload (with its review and upload state) or an MV, with what the
 * players and lists show of it. It travels between pages in a Bundle, so it is Parcelable.
 */
public class VideoBean extends BaseFlowBean implements Parcelable {

    public long videoId;
    public long mvId;
    public long ugcId;
    public String hash;
    public String videoHash;
    public String mvHash;
    public String title;
    public String videoName;
    public String videoTitle;
    public String displayName;
    public String author;
    public String authorName;
    public String singerName;
    public String description;
    public String cover;
    public String pic;
    public String fileName;
    public String videoPath;
    public String videoKey;
    public String uniqKey;
    /** Where the video comes from, as the play reports send it (not parcelled). */
    public String sourceType;
    public int width;
    public int height;
    public int viewWidth;
    public int viewHeight;
    /** In seconds. */
    public long duration;
    public long videoDuration;
    public long playCount;
    public long count;
    public int commentId;
    public int quality;
    public int posInList;
    /** Where the position of a playback that was left off stands, in ms. */
    public long resumePosition;
    public long playPosition;
    /** True for a video that the server holds; false for a local upload. */
    public boolean isNetBean;
    /** 0 waiting, 1 in review, 2 passed, 3 refused (see refuseReason). */
    public int check_status;
    public String refuseReason;
    /** A local upload's state: 1 uploaded, 2 publishing, 3 failed, 4 transcoding. */
    public int uploadStatus;
    public UploadTaskModel uploadTask;

    /** The publisher's profile, for a row that shows the user beside the video (not parcelled). */
    public int level;
    public String city;
    public String signature;
    public int vipType;
    public int passType;
    public int fansCount;
    public int followCount;
    public int listenCount;

    /** A time mark in the video (ms) the list row carries; playTime is where the player starts (both parcelled). */
    public long timestamp;
    public long playTime;

    /** What the moments player works out for the video: its file, the chosen quality and url. */
    public String fileHash;
    public String extension;
    public String currentHash;
    public AudioQuality currentQuality;
    public String playUrl;
    public long currentPosition;
    public int videoWidth;
    public int videoHeight;
    /** A recommended MV, played through the recommendation proxy. */
    public boolean personalizedRecommendMv;
    /** The MV that toMV built (or that the page handed in), so loaded details stay with it. */
    public MV innerMv;
    /** What the page that opened the video hands along with it (a comment, say). */
    public Object extParcelable;

    public VideoBean() {
    }

    /** The video's MV, built once and then kept (its details load into it). */
    public MV toMV(String sourcePath) {
        if (innerMv == null) {
            innerMv = toMv(sourcePath);
        }
        return innerMv;
    }

    /** The video as the MV player and the downloader take it. */
    public MV toMv(String sourcePath) {
        MV mv = new MV(sourcePath);
        mv.setHash(mvHash != null && mvHash.length() > 0 ? mvHash : (hash != null ? hash : videoHash));
        mv.setSongName(videoName != null ? videoName : title);
        mv.setSingerName(authorName != null ? authorName : (singerName != null ? singerName : author));
        mv.setCoverUrl(coverUrl != null ? coverUrl : cover);
        mv.setDuration((int) duration);
        mv.setWidth(width);
        mv.setHeight(height);
        mv.setSourceName(sourcePath);
        return mv;
    }

    /** The list that the player plays: this video alone. */
    public ArrayList<MV> getPlayData(String sourcePath) {
        ArrayList<MV> list = new ArrayList<>();
        list.add(toMv(sourcePath));
        return list;
    }

    /** The duration as m:ss. */
    public String getDurationText() {
        long seconds = Math.max(0L, duration);
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** The source path of the zone detail page opened from this video. */
    public String buildZoneSource(String sourcePath) {
        String name = getTypeName();
        return name == null || name.length() == 0 ? sourcePath : sourcePath + "/" + name;
    }

    protected VideoBean(Parcel in) {
        type = in.readInt();
        flowId = in.readLong();
        userId = in.readLong();
        nickname = in.readString();
        videoId = in.readLong();
        mvId = in.readLong();
        ugcId = in.readLong();
        hash = in.readString();
        mvHash = in.readString();
        title = in.readString();
        videoName = in.readString();
        coverUrl = in.readString();
        width = in.readInt();
        height = in.readInt();
        duration = in.readLong();
        playCount = in.readLong();
        isNetBean = in.readInt() != 0;
        check_status = in.readInt();
        timestamp = in.readLong();
        playTime = in.readLong();
    }

    /** Whether this names a video that can be opened: an MV or upload id, or a hash. */
    public boolean isValid() {
        return mvId > 0 || videoId > 0 || ugcId > 0 || !android.text.TextUtils.isEmpty(hash)
                || !android.text.TextUtils.isEmpty(mvHash) || !android.text.TextUtils.isEmpty(videoHash);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeLong(flowId);
        dest.writeLong(userId);
        dest.writeString(nickname);
        dest.writeLong(videoId);
        dest.writeLong(mvId);
        dest.writeLong(ugcId);
        dest.writeString(hash);
        dest.writeString(mvHash);
        dest.writeString(title);
        dest.writeString(videoName);
        dest.writeString(coverUrl);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(duration);
        dest.writeLong(playCount);
        dest.writeInt(isNetBean ? 1 : 0);
        dest.writeInt(check_status);
        dest.writeLong(timestamp);
        dest.writeLong(playTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel in) {
            return new VideoBean(in);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };
}
