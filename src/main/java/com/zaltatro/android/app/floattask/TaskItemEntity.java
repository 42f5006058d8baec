/*
 * Holds one floating task's display data and state, and lets it travel in a Parcel. writeToParcel
 * and the Parcel constructor handle the nine fields in the same fixed order, which is what lets a
 * parcel written by one be read back by the other.
 */
package com.zaltatro.android.app.floattask;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;

public class TaskItemEntity implements Parcelable, INoProguard {

    private int taskType;
    private int taskState;
    private String label;
    private String iconPath;
    private String desc;
    private int iconRecId;
    private String id;
    private int playStatus;
    private boolean isGame;

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public int getTaskState() {
        return taskState;
    }

    public void setTaskState(int taskState) {
        this.taskState = taskState;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    /**
     * The icon accessors read and write the iconRecId field despite their different name.
     */
    public int getIconId() {
        return iconRecId;
    }

    public void setIconId(int iconId) {
        this.iconRecId = iconId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }

    public boolean isGame() {
        return isGame;
    }

    public void setGame(boolean game) {
        isGame = game;
    }

    /**
     * Field order here must match the Parcel constructor exactly; a new field has to be written
     * and read at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.taskType);
        dest.writeInt(this.taskState);
        dest.writeString(this.label);
        dest.writeString(this.iconPath);
        dest.writeString(this.desc);
        dest.writeInt(this.iconRecId);
        dest.writeString(this.id);
        dest.writeInt(this.playStatus);
        // The boolean travels as one byte, 1 for true and 0 for false.
        dest.writeByte(this.isGame ? (byte) 1 : (byte) 0);
    }

    public TaskItemEntity() {
    }

    /**
     * Reads in write order; protected, so other classes create instances from a parcel through
     * CREATOR.
     */
    protected TaskItemEntity(Parcel in) {
        this.taskType = in.readInt();
        this.taskState = in.readInt();
        this.label = in.readString();
        this.iconPath = in.readString();
        this.desc = in.readString();
        this.iconRecId = in.readInt();
        this.id = in.readString();
        this.playStatus = in.readInt();
        // Any nonzero byte reads back as true.
        this.isGame = in.readByte() != 0;
    }

    /**
     * Required by the Parcelable contract; newArray returns an array of nulls of the given size.
     */
    public static final Creator<TaskItemEntity> CREATOR = new Creator<TaskItemEntity>() {
        @Override
        public TaskItemEntity createFromParcel(Parcel source) {
            return new TaskItemEntity(source);
        }

        @Override
        public TaskItemEntity[] newArray(int size) {
            return new TaskItemEntity[size];
        }
    };

    /**
     * The text covers type, state, label, icon path, icon id and description only.
     */
    @Override
    public String toString() {
        return "TaskItemEntity{" +
                "taskType=" + taskType +
                ", taskState=" + taskState +
                ", label='" + label + '\'' +
                ", iconPath='" + iconPath + '\'' +
                ", iconRecId=" + iconRecId +
                ", desc='" + desc + '\'' +
                '}';
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
