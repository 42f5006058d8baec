/*
 * Carries the settings for one lyrics video between Android components as a Parcelable: a song, a
 * name, a duration, a cover URL, a video path and text lines. Callers build instances through
 * Builder, whose build copies each field into a new object. CREATOR rebuilds an instance from a
 * parcel.
 */
package com.zaltatro.android.app.lyrics_video;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.framework.share.entity.ShareSong;

import java.util.ArrayList;

public class LyricsVideoConfig implements Parcelable {
    private ShareSong song;
    private String name;
    private long duration;
    private String coverUrl;
    private String videoPath;
    private ArrayList<String> lines;

    public ShareSong getSong() {
        return song;
    }

    public String getName() {
        return name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Returns the held list itself, so a caller's changes show up in this config.
     */
    public ArrayList<String> getLines() {
        return lines;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly: song, name,
        // coverUrl, videoPath, duration, lines. Swapping two writes would shift every later read.
        dest.writeParcelable(song, flags);
        dest.writeString(name);
        dest.writeString(coverUrl);
        dest.writeString(videoPath);
        dest.writeLong(duration);
        dest.writeStringList(lines);
    }

    public LyricsVideoConfig() {
    }

    protected LyricsVideoConfig(Parcel in) {
        // ShareSong's class loader lets the nested Parcelable be found when another component
        // unpacks the parcel. A null lines list written by writeStringList comes back as null.
        song = in.readParcelable(ShareSong.class.getClassLoader());
        name = in.readString();
        coverUrl = in.readString();
        videoPath = in.readString();
        duration = in.readLong();
        lines = in.createStringArrayList();
    }

    public static final Creator<LyricsVideoConfig> CREATOR = new Creator<LyricsVideoConfig>() {
        public LyricsVideoConfig createFromParcel(Parcel in) {
            return new LyricsVideoConfig(in);
        }

        public LyricsVideoConfig[] newArray(int size) {
            return new LyricsVideoConfig[size];
        }
    };

    public static final class Builder {
        private ShareSong song;
        private String name;
        private long duration;
        private String coverUrl;
        private String videoPath;
        private ArrayList<String> lines;

        /**
         * Private, so builders come only from newBuilder.
         */
        private Builder() {

        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setSong(ShareSong song) {
            this.song = song;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
            return this;
        }

        public Builder setVideoPath(String videoPath) {
            this.videoPath = videoPath;
            return this;
        }

        public Builder setLines(ArrayList<String> lines) {
            this.lines = lines;
            return this;
        }

        /**
         * Each call returns a new config. The lines reference is copied, not its elements, so the
         * builder and every config it built share one list.
         */
        public LyricsVideoConfig build() {
            LyricsVideoConfig result = new LyricsVideoConfig();
            result.coverUrl = coverUrl;
            result.lines = lines;
            result.name = name;
            result.videoPath = videoPath;
            result.song = song;
            result.duration = duration;
            return result;
        }
    }
}
