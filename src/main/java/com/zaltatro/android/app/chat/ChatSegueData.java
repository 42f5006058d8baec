package com.zaltatro.android.app.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;
import com.zaltatro.ktv.android.protocol.segue.SegueProtocol;

/**
 * A chat message that invites the other side to a sung relay (msgtype 276): type 0 carries the
 * lead part (segue_info), type 1 a follow-up part (fo_info); sent as its JSON, handed between
 * pages as a Parcelable.
 */
public class ChatSegueData implements Parcelable, PtcBaseEntity {
    public int msgtype;
    public String title;
    public String alert;
    public String nickname;
    /** 1 from a party room, 0 from a chat. */
    public int source;
    public int type;
    public SegueProtocol.SegueInfo segue_info;
    public SegueProtocol.FollowSegueInfo fo_info;

    public ChatSegueData() {
    }

    /** Read in the order writeToParcel writes; the two parts travel as their JSON. */
    protected ChatSegueData(Parcel in) {
        msgtype = in.readInt();
        title = in.readString();
        alert = in.readString();
        nickname = in.readString();
        source = in.readInt();
        type = in.readInt();
        Gson gson = new Gson();
        String segue = in.readString();
        segue_info = segue == null ? null : gson.fromJson(segue, SegueProtocol.SegueInfo.class);
        String follow = in.readString();
        fo_info = follow == null ? null : gson.fromJson(follow, SegueProtocol.FollowSegueInfo.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(msgtype);
        dest.writeString(title);
        dest.writeString(alert);
        dest.writeString(nickname);
        dest.writeInt(source);
        dest.writeInt(type);
        Gson gson = new Gson();
        dest.writeString(segue_info == null ? null : gson.toJson(segue_info));
        dest.writeString(fo_info == null ? null : gson.toJson(fo_info));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ChatSegueData> CREATOR = new Parcelable.Creator<ChatSegueData>() {
        @Override
        public ChatSegueData createFromParcel(Parcel in) {
            return new ChatSegueData(in);
        }

        @Override
        public ChatSegueData[] newArray(int size) {
            return new ChatSegueData[size];
        }
    };
}
