/*
 * Holds one game entry for the mini-game list and lets it pass between Android components as a
 * Parcelable. Most of its values are fixed at construction; a played flag and an activity-hint
 * flag can change afterwards. The Parcel constructor and writeToParcel must read and write the
 * same fields in the same order. equals and hashCode cover the same twelve fields, so an item that
 * goes through a Parcel and back compares equal to the original.
 */
package com.zaltatro.android.app.minigame.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;

import java.util.Arrays;

public class AppItem implements Parcelable, INoProguard {
    public final int appClassify;
    public final int hotNum;//热度
    public final int gameId;
    public final int players;//在玩人数
    public final int appVersion;
    public final String route;
    public final String iconUrl;
    public final String bannerIconUrl;
    public final String label;
    public final String desc;
    public final String company;
    /**
     * Besides rankActivityHintShow, this is the only field that can change after construction. It
     * is parceled as one byte and counts in equals and hashCode, so changing it while the item
     * sits in a hash-based collection changes its hash.
     */
    private boolean isPlayed = false;
    /**
     * 排行榜活动标记
     */
    public boolean rankActivityHintShow = false;

    /**
     * @param appClassify 游戏分类
     * @param hotNum      热度
     * @param gameId      游戏id
     * @param players     在玩人数
     * @param route       页面路由
     * @param iconUrl     图标
     * @param label       游戏名称
     * @param company     开发公司
     */
    public AppItem(int appClassify, int hotNum, int gameId, int players, String route, String iconUrl,
                   String label, String desc, String company, int appVersion) {
        // Delegates with a null bannerIconUrl, which fills the slot just after iconUrl in the full
        // constructor. Keep both argument lists aligned when adding parameters.
        this(appClassify, hotNum, gameId, players, route, iconUrl, null, label, desc, company, appVersion);
    }

    public AppItem(int appClassify, int hotNum, int gameId, int players, String route, String iconUrl,
                   String bannerIconUrl, String label, String desc, String company, int appVersion) {
        this.appClassify = appClassify;
        this.appVersion = appVersion;
        this.hotNum = hotNum;
        this.gameId = gameId;
        this.players = players;
        this.route = route;
        this.iconUrl = iconUrl;
        this.bannerIconUrl = bannerIconUrl;
        this.label = label;
        this.desc = desc;
        this.company = company;
    }

    public boolean isPlayed() {
        return isPlayed;
    }

    public void setPlayed(boolean played) {
        isPlayed = played;
    }

    /**
     * Rebuilds items through the protected Parcel constructor; newArray only allocates a
     * null-filled array of the given size.
     */
    public static final Creator<AppItem> CREATOR = new Creator<AppItem>() {
        @Override
        public AppItem createFromParcel(Parcel in) {
            return new AppItem(in);
        }

        @Override
        public AppItem[] newArray(int size) {
            return new AppItem[size];
        }
    };

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;

        AppItem appItem = (AppItem) other;

        // The primitive fields are compared first, as a cheap early exit before the string
        // comparisons.
        if ((appClassify != appItem.appClassify) || (hotNum != appItem.hotNum)
                || (appVersion != appItem.appVersion) || (gameId != appItem.gameId)
                || (isPlayed != appItem.isPlayed)
                || (players != appItem.players))
            return false;

        // Strings go through the null-safe static helper below, so two null routes count as equal.
        if (!equals(route, appItem.route)) return false;
        if (!equals(iconUrl, appItem.iconUrl)) return false;
        if (!equals(bannerIconUrl, appItem.bannerIconUrl)) return false;
        if (!equals(label, appItem.label)) return false;
        if (!equals(desc, appItem.desc)) return false;
        return equals(company, appItem.company);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode boxes the primitives and gives null elements hash 0, so null strings are
        // handled. The element order differs from equals, but the set of fields is the same, which
        // keeps equal items hashing alike.
        return Arrays.hashCode(new Object[]{appClassify, appVersion,
                hotNum, isPlayed, players, gameId, route, iconUrl, bannerIconUrl, label, desc, company});
    }

    /**
     * Null-safe equality: true when both are the same reference, including both null, and false
     * when only obj1 is null. Otherwise it delegates to obj1.equals.
     */
    public static boolean equals(Object obj1, Object obj2) {
        return (obj1 == obj2) || (obj1 != null && obj1.equals(obj2));
    }

    @Override
    public String toString() {
        return "AppItem{" +
                "appClassify=" + appClassify +
                ", hotNum=" + hotNum +
                ", gameId=" + gameId +
                ", players=" + players +
                ", appVersion=" + appVersion +
                ", route='" + route + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", bannerIconUrl='" + bannerIconUrl + '\'' +
                ", label='" + label + '\'' +
                ", desc='" + desc + '\'' +
                ", company='" + company + '\'' +
                ", isPlayed=" + isPlayed +
                ", rankActivityHintShow=" + rankActivityHintShow +
                '}';
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: five ints, six strings, then a
     * byte where any non-zero value means played. rankActivityHintShow is not read, so a restored
     * copy has it at its false default.
     */
    protected AppItem(Parcel in) {
        this.appClassify = in.readInt();
        this.appVersion = in.readInt();
        this.hotNum = in.readInt();
        this.gameId = in.readInt();
        this.players = in.readInt();
        this.route = in.readString();
        this.iconUrl = in.readString();
        this.bannerIconUrl = in.readString();
        this.label = in.readString();
        this.desc = in.readString();
        this.company = in.readString();
        this.isPlayed = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flags are ignored. isPlayed goes out last as byte 1 or 0, matching the single readByte in
     * the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.appClassify);
        dest.writeInt(this.appVersion);
        dest.writeInt(this.hotNum);
        dest.writeInt(this.gameId);
        dest.writeInt(this.players);
        dest.writeString(this.route);
        dest.writeString(this.iconUrl);
        dest.writeString(this.bannerIconUrl);
        dest.writeString(this.label);
        dest.writeString(this.desc);
        dest.writeString(this.company);
        dest.writeByte(this.isPlayed ? (byte) 1 : (byte) 0);
    }
}
