/*
 * Holds one reading record (text content, a time value, status, voice, speed, pitch, record id and
 * title) and carries it across process or component boundaries through an Android Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in the same order and with the
 * same types, because a Parcel is read back by position. CREATOR is the entry point Android uses
 * to rebuild an instance.
 */
package com.zaltatro.framework.database.audiobook;

import android.os.Parcel;
import android.os.Parcelable;

public class AIReadRecordBean implements Parcelable {

    private String content;
    private long dataTime;
    private int status;
    private String voice;
    private int speed;
    private int pitch;
    private int recordId;
    private String title;

    /**
     * Until the setters run, the strings stay null and the numbers stay zero.
     */
    public AIReadRecordBean() {
    }

    public String getTitle () {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRecordId () {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public long getDataTime() {
        return dataTime;
    }

    public void setDataTime(long dataTime) {
        this.dataTime = dataTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getPitch() {
        return pitch;
    }

    public void setPitch(int pitch) {
        this.pitch = pitch;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is content, dataTime, status, voice, speed, pitch, recordId, title; adding
     * or moving a field means changing the constructor below in the same way.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeLong(dataTime);
        dest.writeInt(status);
        dest.writeString(voice);
        dest.writeInt(speed);
        dest.writeInt(pitch);
        dest.writeInt(recordId);
        dest.writeString(title);
    }

    public static final Parcelable.Creator<AIReadRecordBean> CREATOR
            = new Parcelable.Creator<AIReadRecordBean>() {
        public AIReadRecordBean createFromParcel(Parcel in) {
            return new AIReadRecordBean(in);
        }

        public AIReadRecordBean[] newArray(int size) {
            return new AIReadRecordBean[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes; any mismatch would assign values to the
     * wrong fields or misread their types.
     */
    protected AIReadRecordBean(Parcel in) {
        this.content = in.readString();
        this.dataTime = in.readLong();
        this.status = in.readInt();
        this.voice = in.readString();
        this.speed = in.readInt();
        this.pitch = in.readInt();
        this.recordId = in.readInt();
        this.title = in.readString();
    }

    @Override
    public String toString() {
        // The output labels voice, speed, pitch and recordId as per, spd, pit and id.
        return "AIReadRecordBean{" +
                "content='" + content + '\'' +
                ", dataTime=" + dataTime +
                ", status=" + status +
                ", per='" + voice + '\'' +
                ", spd=" + speed +
                ", pit=" + pitch +
                ", id=" + recordId +
                ", title='" + title + '\'' +
                '}';
    }

}
