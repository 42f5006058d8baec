package com.zaltatro.dto.sing.scommon;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A singer of the sing module as the server sends them with opuses, feeds and comments: the sing
 * player id, the app's user id, the name, the avatar and the badges that rows show.
 */
public class PlayerBase implements Parcelable {
    private long playerId;
    private long userId;
    private String nickname;
    private String headImg;
    private String authExplain;
    private int sex;
    private int isStar;
    private int isFx;
    private int vipType;
    private int musicpackType;
    private int yearType;
    /** The honour titles shown beside the name. */
    private List<String> honorAuthInfolist;

    public PlayerBase() {
    }

    protected PlayerBase(Parcel in) {
        playerId = in.readLong();
        userId = in.readLong();
        nickname = in.readString();
        headImg = in.readString();
        authExplain = in.readString();
        sex = in.readInt();
        isStar = in.readInt();
        isFx = in.readInt();
        vipType = in.readInt();
        musicpackType = in.readInt();
        yearType = in.readInt();
        honorAuthInfolist = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(playerId);
        dest.writeLong(userId);
        dest.writeString(nickname);
        dest.writeString(headImg);
        dest.writeString(authExplain);
        dest.writeInt(sex);
        dest.writeInt(isStar);
        dest.writeInt(isFx);
        dest.writeInt(vipType);
        dest.writeInt(musicpackType);
        dest.writeInt(yearType);
        dest.writeStringList(honorAuthInfolist);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PlayerBase> CREATOR = new Creator<PlayerBase>() {
        @Override
        public PlayerBase createFromParcel(Parcel in) {
            return new PlayerBase(in);
        }

        @Override
        public PlayerBase[] newArray(int size) {
            return new PlayerBase[size];
        }
    };

    public long getPlayerId() {
        return playerId;
    }

    public void setPlayerId(long playerId) {
        this.playerId = playerId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getAuthExplain() {
        return authExplain;
    }

    public void setAuthExplain(String authExplain) {
        this.authExplain = authExplain;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getIsStar() {
        return isStar;
    }

    public void setIsStar(int isStar) {
        this.isStar = isStar;
    }

    public int getIsFx() {
        return isFx;
    }

    public void setIsFx(int isFx) {
        this.isFx = isFx;
    }

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public int getMusicpackType() {
        return musicpackType;
    }

    public void setMusicpackType(int musicpackType) {
        this.musicpackType = musicpackType;
    }

    public int getYearType() {
        return yearType;
    }

    public void setYearType(int yearType) {
        this.yearType = yearType;
    }

    public List<String> getHonorAuthInfolist() {
        if (honorAuthInfolist == null) {
            honorAuthInfolist = new ArrayList<String>();
        }
        return honorAuthInfolist;
    }

    public void setHonorAuthInfolist(List<String> honorAuthInfolist) {
        this.honorAuthInfolist = honorAuthInfolist;
    }
}
