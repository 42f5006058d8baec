/*
 * Carries one playback request's settings (a listener, class id, holder name, auto-play flag and a
 * set of marks) across process boundaries as a Parcelable. Setters return the same instance so
 * calls can be chained before the config is handed to CommonPlayerManager, which reads the fields
 * directly from the same package.
 */
package com.zaltatro.framework.service.player.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class CommonPlayerConfig implements Parcelable {
    IDataSourceListener callback;
    /**
     * -1 means no class was chosen; when the manager builds a file from a URL, it uses class 6 for
     * any value at or below -1.
     */
    int classId = -1;
    String fileHolderName;
    /**
     * Defaults to true, so a config built with the no-arg constructor starts playback once the
     * player is prepared.
     */
    boolean autoPlay = true;
    /**
     * Marks that the play-control member matches against; a null array matches nothing.
     */
    String[] playMarks;

    public static final Creator<CommonPlayerConfig> CREATOR = new Creator<CommonPlayerConfig>() {
        @Override
        public CommonPlayerConfig createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public CommonPlayerConfig[] newArray(int size) {
            return newConfigArray(size);
        }

        public CommonPlayerConfig[] newConfigArray(int size) {
            return new CommonPlayerConfig[size];
        }

        public CommonPlayerConfig readFromParcel(Parcel in) {
            return new CommonPlayerConfig(in);
        }
    };

    public CommonPlayerConfig() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: callback binder, holder name,
     * class id, marks, then auto-play as 0 or 1. Changing one side without the other shifts every
     * later field.
     */
    private CommonPlayerConfig(Parcel in) {
        // The listener travels as a binder and is wrapped back into an IDataSourceListener proxy
        // on the receiving side.
        this.callback = IDataSourceListener.Stub.asInterface(in.readStrongBinder());
        this.fileHolderName = in.readString();
        this.classId = in.readInt();
        this.playMarks = in.createStringArray();
        this.autoPlay = in.readInt() != 0;
    }

    public void writeToParcel(Parcel out, int flag) {
        out.writeStrongInterface(this.callback);
        out.writeString(this.fileHolderName);
        out.writeInt(this.classId);
        out.writeStringArray(this.playMarks);
        out.writeInt(this.autoPlay ? 1 : 0);
    }

    public int describeContents() {
        return 0;
    }

    public CommonPlayerConfig setCallback(IDataSourceListener commonPlayerCallback) {
        this.callback = commonPlayerCallback;
        return this;
    }

    public IDataSourceListener getCallback() {
        return callback;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public CommonPlayerConfig setPlayMarks(String... playWithMarks) {
        this.playMarks = playWithMarks;
        return this;
    }

    public CommonPlayerConfig setClassId(int fileClassID) {
        this.classId = fileClassID;
        return this;
    }

    public CommonPlayerConfig setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public String toString() {
        return "CommonPlayerConfig{commonPlayerCallback=" + this.callback + ", fileClassID='" + this.classId + '\'' + ", fileHolderName='" + this.fileHolderName + '\'' + ", playWithMarks=" + Arrays.toString(this.playMarks) + '}';
    }
}
