// Stand-in for the push SDK's message (com.zaltatro.sdk.external.base.push), which this build
// can't have: a plain parcelable message (id, title, content and the extra data it carries).
package com.zaltatro.sdk.external.base.push.service;

import android.os.Parcel;
import android.os.Parcelable;

public class KGPushMessage implements Parcelable {

    public String msgId;
    public String title;
    public String content;
    public String extra;

    public KGPushMessage() {
    }

    protected KGPushMessage(Parcel in) {
        msgId = in.readString();
        title = in.readString();
        content = in.readString();
        extra = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "KGPushMessage{" + msgId + ", " + title + "}";
    }

    public static final Creator<KGPushMessage> CREATOR = new Creator<KGPushMessage>() {
        @Override
        public KGPushMessage createFromParcel(Parcel in) {
            return new KGPushMessage(in);
        }

        @Override
        public KGPushMessage[] newArray(int size) {
            return new KGPushMessage[size];
        }
    };
}
