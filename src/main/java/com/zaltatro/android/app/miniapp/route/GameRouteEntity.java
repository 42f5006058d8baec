/*
 * Carries the settings for launching a game route: ids, player, mute flag, app version, invite
 * mode, a random string and two user infos. It crosses components as a Parcelable. writeToParcel
 * and the protected Parcel constructor must use the same field order, and CREATOR connects that
 * constructor to Android's unparcelling.
 */
package com.zaltatro.android.app.miniapp.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.GameResultEntity;
import com.zaltatro.common.utils.DebugLog;

public class GameRouteEntity implements Parcelable, INoProguard {

    private int gameId;//游戏标识
    private int player;
    private boolean muteVoice;//是否静音
    private int appVersion;
    private int inviteMode;//邀请模式，默认 1
    private String randomString;
    private GameResultEntity.UserInfo invitedUserInfo;//被邀请人信息
    private GameResultEntity.UserInfo acceptUserInfo;//接受邀请者

    /**
     * Defaults are inviteMode 1, gameId 0 and appVersion 28; player, muteVoice, randomString and
     * acceptUserInfo keep the Java defaults 0, false, null and null.
     */
    public GameRouteEntity() {
        inviteMode = 1;
        gameId = 0;
        invitedUserInfo = null;
        appVersion = 28;
    }

    /**
     * Leaves randomString and acceptUserInfo null, and does not apply the no-arg defaults.
     */
    public GameRouteEntity(int _gameId, int _player, int _appVersion, boolean _muteVoice, int _inviteMode, GameResultEntity.UserInfo _invitedUserInfo) {
        gameId = _gameId;
        player = _player;
        muteVoice = _muteVoice;
        appVersion = _appVersion;
        inviteMode = _inviteMode;
        invitedUserInfo = _invitedUserInfo;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public String getRandomString() {
        return randomString;
    }

    public void setRandomString(String randomString) {
        this.randomString = randomString;
    }

    public GameResultEntity.UserInfo getAcceptUserInfo() {
        return acceptUserInfo;
    }

    public void setAcceptUserInfo(GameResultEntity.UserInfo acceptUserInfo) {
        this.acceptUserInfo = acceptUserInfo;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getPlayer() {
        return player;
    }

    public void setPlayer(int player) {
        this.player = player;
    }

    public boolean isMuteVoice() {
        return muteVoice;
    }

    public void setMuteVoice(boolean muteVoice) {
        this.muteVoice = muteVoice;
    }

    public int getInviteMode() {
        return inviteMode;
    }

    public void setInviteMode(int inviteMode) {
        this.inviteMode = inviteMode;
    }

    public GameResultEntity.UserInfo getInvitedUserInfo() {
        return invitedUserInfo;
    }

    public void setInvitedUserInfo(GameResultEntity.UserInfo invitedUserInfo) {
        this.invitedUserInfo = invitedUserInfo;
    }

    @Override
    public String toString() {
        // The user infos print through their own toString.
        return "GameRouteEntity{" +
                "gameId=" + gameId +
                ", player=" + player +
                ", muteVoice=" + muteVoice +
                ", appVersion=" + appVersion +
                ", inviteMode=" + inviteMode +
                ", randomString='" + randomString + '\'' +
                ", invitedUserInfo=" + invitedUserInfo +
                ", acceptUserInfo=" + acceptUserInfo +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is gameId, player, appVersion, muteVoice, inviteMode, randomString,
        // invitedUserInfo, acceptUserInfo; a Parcel has no field names, so the constructor below
        // must read in exactly this order.
        dest.writeInt(this.gameId);
        dest.writeInt(this.player);
        dest.writeInt(this.appVersion);
        // The boolean is stored as byte 1 or 0 and read back as non-zero.
        dest.writeByte(this.muteVoice ? (byte) 1 : (byte) 0);
        dest.writeInt(this.inviteMode);
        dest.writeString(this.randomString);
        dest.writeParcelable(this.invitedUserInfo, flags);
        dest.writeParcelable(this.acceptUserInfo, flags);
    }

    /**
     * Mirrors writeToParcel's order field for field.
     */
    protected GameRouteEntity(Parcel in) {
        this.gameId = in.readInt();
        this.player = in.readInt();
        this.appVersion = in.readInt();
        this.muteVoice = in.readByte() != 0;
        this.inviteMode = in.readInt();
        this.randomString = in.readString();
        // If either user info fails to read, both become null and the error is logged, while the
        // primitives and string already read keep their values; the class loader lets Parcel
        // locate UserInfo's creator.
        try {
            this.invitedUserInfo = in.readParcelable(GameResultEntity.UserInfo.class.getClassLoader());
            this.acceptUserInfo = in.readParcelable(GameResultEntity.UserInfo.class.getClassLoader());
        } catch (Exception e) {
            DebugLog.c(e);
            this.invitedUserInfo = null;
            this.acceptUserInfo = null;
        }
    }

    /**
     * Used by Android to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<GameRouteEntity> CREATOR = new Parcelable.Creator<GameRouteEntity>() {
        @Override
        public GameRouteEntity createFromParcel(Parcel source) {
            return new GameRouteEntity(source);
        }

        @Override
        public GameRouteEntity[] newArray(int size) {
            return new GameRouteEntity[size];
        }
    };
}
