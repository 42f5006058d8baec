/*
 * Holds one downstream push message (its source module, body and unique send number) and makes it
 * Parcelable so it can travel in Intents. The parcel constructor reads the three strings in the
 * same order that writeToParcel writes them.
 */
package com.zaltatro.common.push.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PushMessage implements Parcelable {
    // 消息来源
    private String module;
    // 消息体
    private String messageObject;
    // 下行消息的唯一标记符
    private String sendNumber;

    /**
     * Android needs this static field to unparcel the type; each instance is rebuilt through the
     * private parcel constructor.
     */
    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {

        @Override
        public PushMessage createFromParcel(Parcel source) {
            return new PushMessage(source);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };

    /**
     * Leaves module null, so toString prints module='null' for messages built this way.
     */
    public PushMessage(String messageObject, String sendNumber) {
        this.messageObject = messageObject;
        this.sendNumber = sendNumber;
    }

    public PushMessage(String module, String messageObject, String sendNumber) {
        this.module = module;
        this.messageObject = messageObject;
        this.sendNumber = sendNumber;
    }

    public String getSendNumber() {
        return sendNumber;
    }

    @Override
    public String toString() {
        return "PushMessage{" +
                "module='" + module + '\'' +
                ", messageObject='" + messageObject + '\'' +
                ", sendNumber='" + sendNumber + '\'' +
                '}';
    }

    /**
     * Reads module, then body, then send number, which is the exact order writeToParcel uses;
     * swapping either side would silently mix the values up.
     */
    private PushMessage(Parcel in) {
        this.module = in.readString();
        this.messageObject = in.readString();
        this.sendNumber = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(this.module);
        dest.writeString(this.messageObject);
        dest.writeString(this.sendNumber);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

}
