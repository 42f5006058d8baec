/*
 * Carries a game's id, name, icon URL and a result code as a bean that Android can pass through a
 * Parcel. writeToParcel and the Parcel constructor read and write the same four fields in the same
 * order, and CREATOR lets the platform rebuild instances from that data.
 */
package com.zaltatro.android.app.miniapp.main.page.game.gameover.msg;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;

public class InviteGameEntity implements Parcelable , INoProguard {
    private int gameResult;
    private int gameId;
    private String gameName;
    private String gameIconUrl;

    public InviteGameEntity() {
    }

    public int getGameResult() {
        return gameResult;
    }

    public void setGameResult(int gameResult) {
        this.gameResult = gameResult;
    }


    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }


    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGameIconUrl() {
        return gameIconUrl;
    }

    public void setGameIconUrl(String gameIconUrl) {
        this.gameIconUrl = gameIconUrl;
    }

    /**
     * Zero tells the platform the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.gameResult);
        dest.writeInt(this.gameId);
        dest.writeString(this.gameName);
        dest.writeString(this.gameIconUrl);
    }

    /**
     * The read order must match writeToParcel exactly, because Parcel values are positional;
     * swapping gameResult and gameId on only one side would put each value in the other's field.
     */
    protected InviteGameEntity(Parcel in) {
        this.gameResult = in.readInt();
        this.gameId = in.readInt();
        this.gameName = in.readString();
        this.gameIconUrl = in.readString();
    }

    /**
     * Android looks this field up by the name CREATOR to unparcel single objects and arrays of
     * them.
     */
    public static final Creator<InviteGameEntity> CREATOR = new Creator<InviteGameEntity>() {
        @Override
        public InviteGameEntity createFromParcel(Parcel source) {
            return new InviteGameEntity(source);
        }

        @Override
        public InviteGameEntity[] newArray(int size) {
            return new InviteGameEntity[size];
        }
    };
}
