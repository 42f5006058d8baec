package com.zaltatro.dto.sing.opus;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.dto.sing.scommon.PlayerBase;

/**
 * The opus a user sings a chorus to, as the chorus page gets it: the opus, its parent opus and
 * chorus partner, the singer, and what the recording needs (opus, vocal and song hashes, pitch).
 */
public class ChorusOpusInfo implements Parcelable {
    private long opusId;
    private long opusParentId;
    private long createTime;
    private String opusName;
    private String opusHash;
    private String vocalOpusHash;
    private int vocalOpusSize;
    private String songHash;
    private int songId;
    private int pitch;
    private PlayerBase player;
    private PlayerBase chorusPlayer;

    public ChorusOpusInfo() {
    }

    protected ChorusOpusInfo(Parcel in) {
        opusId = in.readLong();
        opusParentId = in.readLong();
        createTime = in.readLong();
        opusName = in.readString();
        opusHash = in.readString();
        vocalOpusHash = in.readString();
        vocalOpusSize = in.readInt();
        songHash = in.readString();
        songId = in.readInt();
        pitch = in.readInt();
        player = in.readParcelable(PlayerBase.class.getClassLoader());
        chorusPlayer = in.readParcelable(PlayerBase.class.getClassLoader());
    }

    public static final Creator<ChorusOpusInfo> CREATOR = new Creator<ChorusOpusInfo>() {
        @Override
        public ChorusOpusInfo createFromParcel(Parcel in) {
            return new ChorusOpusInfo(in);
        }

        @Override
        public ChorusOpusInfo[] newArray(int size) {
            return new ChorusOpusInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(opusId);
        dest.writeLong(opusParentId);
        dest.writeLong(createTime);
        dest.writeString(opusName);
        dest.writeString(opusHash);
        dest.writeString(vocalOpusHash);
        dest.writeInt(vocalOpusSize);
        dest.writeString(songHash);
        dest.writeInt(songId);
        dest.writeInt(pitch);
        dest.writeParcelable(player, flags);
        dest.writeParcelable(chorusPlayer, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getOpusId() {
        return opusId;
    }

    public void setOpusId(long opusId) {
        this.opusId = opusId;
    }

    public long getOpusParentId() {
        return opusParentId;
    }

    public void setOpusParentId(long opusParentId) {
        this.opusParentId = opusParentId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getOpusName() {
        return opusName;
    }

    public void setOpusName(String opusName) {
        this.opusName = opusName;
    }

    public String getOpusHash() {
        return opusHash;
    }

    public void setOpusHash(String opusHash) {
        this.opusHash = opusHash;
    }

    public String getVocalOpusHash() {
        return vocalOpusHash;
    }

    public void setVocalOpusHash(String vocalOpusHash) {
        this.vocalOpusHash = vocalOpusHash;
    }

    public int getVocalOpusSize() {
        return vocalOpusSize;
    }

    public void setVocalOpusSize(int vocalOpusSize) {
        this.vocalOpusSize = vocalOpusSize;
    }

    public String getSongHash() {
        return songHash;
    }

    public void setSongHash(String songHash) {
        this.songHash = songHash;
    }

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public int getPitch() {
        return pitch;
    }

    public void setPitch(int pitch) {
        this.pitch = pitch;
    }

    public PlayerBase getPlayer() {
        return player;
    }

    public void setPlayer(PlayerBase player) {
        this.player = player;
    }

    public PlayerBase getChorusPlayer() {
        return chorusPlayer;
    }

    public void setChorusPlayer(PlayerBase chorusPlayer) {
        this.chorusPlayer = chorusPlayer;
    }
}
