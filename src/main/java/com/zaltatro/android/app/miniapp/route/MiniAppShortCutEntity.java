/*
 * Holds a mini-app shortcut's display strings (name, icon, desc, route, company, proc) and game
 * settings as a Parcelable. Every field except appVersion makes the Parcel round trip, so an
 * instance rebuilt through CREATOR always has appVersion 0 until setAppVersion is called. A field
 * added later must be written and read at the same position in both parcel methods.
 */
package com.zaltatro.android.app.miniapp.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;

public class MiniAppShortCutEntity implements Parcelable, INoProguard {

    private String name;
    private String icon;
    private String desc;
    private String route;
    private String company;
    private String proc;
    private int gameId;
    private int players;//玩家数
    private int appVersion;//不写入 Parcel
    private boolean muteVoice;

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public int getPlayers() {
        return players;
    }

    public void setPlayers(int players) {
        this.players = players;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getProc() {
        return proc;
    }

    public void setProc(String proc) {
        this.proc = proc;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public boolean isMuteVoice() {
        return muteVoice;
    }

    public void setMuteVoice(boolean muteVoice) {
        this.muteVoice = muteVoice;
    }

    /**
     * Leaves every string null, the ints 0 and muteVoice false.
     */
    public MiniAppShortCutEntity() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is the six strings name, icon, desc, route, company, proc, then gameId, players,
        // and muteVoice as byte 1 or 0.
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.desc);
        dest.writeString(this.route);
        dest.writeString(this.company);
        dest.writeString(this.proc);
        dest.writeInt(this.gameId);
        dest.writeInt(this.players);
        dest.writeByte(this.muteVoice ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in writeToParcel's order; appVersion is not read, so it stays at its default 0.
     */
    protected MiniAppShortCutEntity(Parcel in) {
        this.name = in.readString();
        this.icon = in.readString();
        this.desc = in.readString();
        this.route = in.readString();
        this.company = in.readString();
        this.proc = in.readString();
        this.gameId = in.readInt();
        this.players = in.readInt();
        this.muteVoice = in.readByte() != 0;
    }

    /**
     * Used by Android to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<MiniAppShortCutEntity> CREATOR = new Parcelable.Creator<MiniAppShortCutEntity>() {
        @Override
        public MiniAppShortCutEntity createFromParcel(Parcel source) {
            return new MiniAppShortCutEntity(source);
        }

        @Override
        public MiniAppShortCutEntity[] newArray(int size) {
            return new MiniAppShortCutEntity[size];
        }
    };
}
