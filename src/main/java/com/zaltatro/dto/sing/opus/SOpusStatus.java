package com.zaltatro.dto.sing.opus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The state of a relay-singing (segue) opus that the follow-singing page starts from: the song's
 * cover (album address), hash and singer, the segment the lead sang, and the lead's own recording
 * (vocal opus hash and address). Any field may be null.
 */
public class SOpusStatus implements Parcelable {
    private String albumURL;
    private String singerName;
    private String leadFollowSegmentInfo;
    private String songHash;
    private String vocalOpusHash;
    private String vocalOpusUrl;

    public SOpusStatus() {
    }

    protected SOpusStatus(Parcel in) {
        albumURL = in.readString();
        singerName = in.readString();
        leadFollowSegmentInfo = in.readString();
        songHash = in.readString();
        vocalOpusHash = in.readString();
        vocalOpusUrl = in.readString();
    }

    public String getAlbumURL() {
        return albumURL;
    }

    public void setAlbumURL(String albumURL) {
        this.albumURL = albumURL;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getLeadFollowSegmentInfo() {
        return leadFollowSegmentInfo;
    }

    public void setLeadFollowSegmentInfo(String leadFollowSegmentInfo) {
        this.leadFollowSegmentInfo = leadFollowSegmentInfo;
    }

    public String getSongHash() {
        return songHash;
    }

    public void setSongHash(String songHash) {
        this.songHash = songHash;
    }

    public String getVocalOpusHash() {
        return vocalOpusHash;
    }

    public void setVocalOpusHash(String vocalOpusHash) {
        this.vocalOpusHash = vocalOpusHash;
    }

    public String getVocalOpusUrl() {
        return vocalOpusUrl;
    }

    public void setVocalOpusUrl(String vocalOpusUrl) {
        this.vocalOpusUrl = vocalOpusUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(albumURL);
        dest.writeString(singerName);
        dest.writeString(leadFollowSegmentInfo);
        dest.writeString(songHash);
        dest.writeString(vocalOpusHash);
        dest.writeString(vocalOpusUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SOpusStatus> CREATOR = new Creator<SOpusStatus>() {
        @Override
        public SOpusStatus createFromParcel(Parcel in) {
            return new SOpusStatus(in);
        }

        @Override
        public SOpusStatus[] newArray(int size) {
            return new SOpusStatus[size];
        }
    };
}
