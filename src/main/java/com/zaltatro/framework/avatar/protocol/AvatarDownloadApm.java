package com.zaltatro.framework.avatar.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/** The singer-avatar downloader's measurements, handed with its "avatar changed" broadcast. */
public class AvatarDownloadApm {

    /**
     * One avatar download: the song's hash, the avatar's path, whether it succeeded, and when it
     * began and ended (elapsed real time, ms).
     */
    public static class AvatarApm implements Parcelable {
        public String hash;
        public String avatarPath;
        public boolean success;
        public long startTime;
        public long endTime;

        public AvatarApm() {
        }

        protected AvatarApm(Parcel in) {
            hash = in.readString();
            avatarPath = in.readString();
            success = in.readByte() != 0;
            startTime = in.readLong();
            endTime = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(hash);
            dest.writeString(avatarPath);
            dest.writeByte((byte) (success ? 1 : 0));
            dest.writeLong(startTime);
            dest.writeLong(endTime);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<AvatarApm> CREATOR = new Creator<AvatarApm>() {
            @Override
            public AvatarApm createFromParcel(Parcel in) {
                return new AvatarApm(in);
            }

            @Override
            public AvatarApm[] newArray(int size) {
                return new AvatarApm[size];
            }
        };
    }
}
