package com.zaltatro.framework.lyric;

import android.os.Parcel;
import android.os.Parcelable;

/** The lyric downloader's measurements, handed with its broadcasts. */
public class LyricDownloaderApm {

    /**
     * One lyric load: the song's hash, when it began and ended (elapsed real time, ms), whether it
     * found a lyric, and its error code (0: none). A load from the lyric search page also names the
     * lyric (lyricId, recordId), the error's type and reason, its source, the playing song's hash
     * and its name.
     */
    public static class LyricApm implements Parcelable {
        public String hash;
        public long startTime;
        public long endTime;
        public boolean success;
        public int errorCode;
        public String lyricId;
        public String recordId;
        public String errorType;
        public String errorReason;
        public int source;
        public String playingHash;
        public String songName;

        public LyricApm() {
        }

        protected LyricApm(Parcel in) {
            hash = in.readString();
            startTime = in.readLong();
            endTime = in.readLong();
            success = in.readByte() != 0;
            errorCode = in.readInt();
            lyricId = in.readString();
            recordId = in.readString();
            errorType = in.readString();
            errorReason = in.readString();
            source = in.readInt();
            playingHash = in.readString();
            songName = in.readString();
        }

        /** How long the load took (ms). */
        public long getDuration() {
            return endTime - startTime;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(hash);
            dest.writeLong(startTime);
            dest.writeLong(endTime);
            dest.writeByte((byte) (success ? 1 : 0));
            dest.writeInt(errorCode);
            dest.writeString(lyricId);
            dest.writeString(recordId);
            dest.writeString(errorType);
            dest.writeString(errorReason);
            dest.writeInt(source);
            dest.writeString(playingHash);
            dest.writeString(songName);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<LyricApm> CREATOR = new Creator<LyricApm>() {
            @Override
            public LyricApm createFromParcel(Parcel in) {
                return new LyricApm(in);
            }

            @Override
            public LyricApm[] newArray(int size) {
                return new LyricApm[size];
            }
        };
    }
}
