package com.zaltatro.dto.sing.opus;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.dto.sing.scommon.PlayerBase;

/**
 * The base facts of a sung opus as the server sends them in feeds, lists and details: ids, names,
 * the song it was sung to, its kind (type, opusType, snippet, chorus) and the singers.
 */
public class OpusBaseInfo implements Parcelable {
    private long opusId;
    private long opusParentId;
    private String opusName;
    private String opusHash;
    private String opusUrl;
    private long opusTime;
    private int songId;
    private String songHash;
    private String score;
    private int isSnippet;
    private int opusType;
    private int type;
    private int rtype;
    private int status;
    private int activityStatus;
    private int allowChorusType;
    private long createTime;
    private String vocalOpusHash;
    private long vocalOpusSize;
    private int pitch;
    private int lyricId;
    private String rankContent;
    private String descr;
    private PlayerBase player;
    private PlayerBase inviterPlayer;
    private PlayerBase chorusPlayer;

    public OpusBaseInfo() {
    }

    protected OpusBaseInfo(Parcel in) {
        opusId = in.readLong();
        opusParentId = in.readLong();
        opusName = in.readString();
        opusHash = in.readString();
        opusTime = in.readLong();
        songId = in.readInt();
        songHash = in.readString();
        score = in.readString();
        isSnippet = in.readInt();
        opusType = in.readInt();
        type = in.readInt();
        rtype = in.readInt();
        status = in.readInt();
        activityStatus = in.readInt();
        allowChorusType = in.readInt();
        createTime = in.readLong();
        vocalOpusHash = in.readString();
        vocalOpusSize = in.readLong();
        pitch = in.readInt();
        rankContent = in.readString();
        descr = in.readString();
        player = in.readParcelable(PlayerBase.class.getClassLoader());
        inviterPlayer = in.readParcelable(PlayerBase.class.getClassLoader());
        chorusPlayer = in.readParcelable(PlayerBase.class.getClassLoader());
        opusUrl = in.readString();
        lyricId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(opusId);
        dest.writeLong(opusParentId);
        dest.writeString(opusName);
        dest.writeString(opusHash);
        dest.writeLong(opusTime);
        dest.writeInt(songId);
        dest.writeString(songHash);
        dest.writeString(score);
        dest.writeInt(isSnippet);
        dest.writeInt(opusType);
        dest.writeInt(type);
        dest.writeInt(rtype);
        dest.writeInt(status);
        dest.writeInt(activityStatus);
        dest.writeInt(allowChorusType);
        dest.writeLong(createTime);
        dest.writeString(vocalOpusHash);
        dest.writeLong(vocalOpusSize);
        dest.writeInt(pitch);
        dest.writeString(rankContent);
        dest.writeString(descr);
        dest.writeParcelable(player, flags);
        dest.writeParcelable(inviterPlayer, flags);
        dest.writeParcelable(chorusPlayer, flags);
        dest.writeString(opusUrl);
        dest.writeInt(lyricId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OpusBaseInfo> CREATOR = new Creator<OpusBaseInfo>() {
        @Override
        public OpusBaseInfo createFromParcel(Parcel in) {
            return new OpusBaseInfo(in);
        }

        @Override
        public OpusBaseInfo[] newArray(int size) {
            return new OpusBaseInfo[size];
        }
    };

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

    public long getOpusTime() {
        return opusTime;
    }

    public String getOpusUrl() {
        return opusUrl;
    }

    public void setOpusUrl(String opusUrl) {
        this.opusUrl = opusUrl;
    }

    public int getLyricId() {
        return lyricId;
    }

    public void setLyricId(int lyricId) {
        this.lyricId = lyricId;
    }

    public void setOpusTime(long opusTime) {
        this.opusTime = opusTime;
    }

    public int getSongId() {
        return songId;
    }

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public String getSongHash() {
        return songHash;
    }

    public void setSongHash(String songHash) {
        this.songHash = songHash;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public int getIsSnippet() {
        return isSnippet;
    }

    public void setIsSnippet(int isSnippet) {
        this.isSnippet = isSnippet;
    }

    public int getOpusType() {
        return opusType;
    }

    public void setOpusType(int opusType) {
        this.opusType = opusType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRtype() {
        return rtype;
    }

    public void setRtype(int rtype) {
        this.rtype = rtype;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getActivityStatus() {
        return activityStatus;
    }

    public void setActivityStatus(int activityStatus) {
        this.activityStatus = activityStatus;
    }

    public int getAllowChorusType() {
        return allowChorusType;
    }

    public void setAllowChorusType(int allowChorusType) {
        this.allowChorusType = allowChorusType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getVocalOpusHash() {
        return vocalOpusHash;
    }

    public void setVocalOpusHash(String vocalOpusHash) {
        this.vocalOpusHash = vocalOpusHash;
    }

    public long getVocalOpusSize() {
        return vocalOpusSize;
    }

    public void setVocalOpusSize(long vocalOpusSize) {
        this.vocalOpusSize = vocalOpusSize;
    }

    public int getPitch() {
        return pitch;
    }

    public void setPitch(int pitch) {
        this.pitch = pitch;
    }

    public String getRankContent() {
        return rankContent;
    }

    public void setRankContent(String rankContent) {
        this.rankContent = rankContent;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public PlayerBase getPlayer() {
        return player;
    }

    public void setPlayer(PlayerBase player) {
        this.player = player;
    }

    public PlayerBase getInviterPlayer() {
        return inviterPlayer;
    }

    public void setInviterPlayer(PlayerBase inviterPlayer) {
        this.inviterPlayer = inviterPlayer;
    }

    public PlayerBase getChorusPlayer() {
        return chorusPlayer;
    }

    public void setChorusPlayer(PlayerBase chorusPlayer) {
        this.chorusPlayer = chorusPlayer;
    }

    /** The opus id under the name that the sing module's shared opus types use. */
    public long getKtvOpusId() {
        return opusId;
    }
}
