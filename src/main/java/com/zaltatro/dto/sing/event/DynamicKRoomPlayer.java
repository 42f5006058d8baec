/*
 * A Parcelable record for one K room entry: id, name, image, song name, online count, city, a live
 * player, a mic number and a show type. Equality and hashing use only kroomId. The static CREATOR
 * rebuilds instances by reading fields in exactly the order writeToParcel writes them.
 */
package com.zaltatro.dto.sing.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.dto.sing.scommon.PlayerBase;

public class DynamicKRoomPlayer implements Parcelable {
    private int kroomId;
    private String kroomName;
    private String kroomImg;
    private String ksongName;
    private int kOnlineCount;
    private String kroomCityName;
    private PlayerBase livePlayer;
    private int micNum;
    private int showType;

    /**
     * The int field is widened to long here, while the setter takes an int, so ids outside int
     * range cannot be stored.
     */
    public long getKroomId() {
        return kroomId;
    }

    public void setKroomId(int kroomId) {
        this.kroomId = kroomId;
    }

    public String getKroomName() {
        return kroomName;
    }

    public void setKroomName(String kroomName) {
        this.kroomName = kroomName;
    }

    public String getKroomImg() {
        return kroomImg;
    }

    public void setKroomImg(String kroomImg) {
        this.kroomImg = kroomImg;
    }

    public String getKsongName() {
        return ksongName;
    }

    public void setKsongName(String ksongName) {
        this.ksongName = ksongName;
    }

    public int getkOnlineCount() {
        return kOnlineCount;
    }

    public void setkOnlineCount(int kOnlineCount) {
        this.kOnlineCount = kOnlineCount;
    }

    public PlayerBase getLivePlayer() {
        return livePlayer;
    }

    public void setLivePlayer(PlayerBase livePlayer) {
        this.livePlayer = livePlayer;
    }

    public String getKroomCityName() {
        return kroomCityName;
    }

    public void setKroomCityName(String kroomCityName) {
        this.kroomCityName = kroomCityName;
    }

    public int getMicNum() {
        return micNum;
    }

    public void setMicNum(int micNum) {
        this.micNum = micNum;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    /**
     * Two instances with the same kroomId are equal even if every other field differs, so sets and
     * list lookups treat them as the same room.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DynamicKRoomPlayer allKRoom = (DynamicKRoomPlayer)o;

        return kroomId == allKRoom.getKroomId();

    }

    @Override
    public int hashCode() {
        // Returning kroomId keeps hashCode consistent with equals; room 42 hashes to 42.
        return kroomId;
    }

    /**********************************	Beginning of method needed by Parcelable	*************************/
    /**
     * Implement the Parcelable interface
     */
    public static final Creator<DynamicKRoomPlayer> CREATOR = new Creator<DynamicKRoomPlayer>() {

        @Override
        public DynamicKRoomPlayer createFromParcel(Parcel source) {
            return readPlayer(source);
        }

        @Override
        public DynamicKRoomPlayer[] newArray(int size) {
            return newPlayerArray(size);
        }
    };


    /**
     * The read order is int, string, string, string, int, string, parcelable, int, int, matching
     * writeToParcel field by field. Adding, removing or reordering a field in one method without
     * the other shifts every later read.
     */
    private static DynamicKRoomPlayer readPlayer(Parcel source) {
        DynamicKRoomPlayer allKRoom = new DynamicKRoomPlayer();
        allKRoom.kroomId = source.readInt();
        allKRoom.kroomName = source.readString();
        allKRoom.kroomImg = source.readString();
        allKRoom.ksongName = source.readString();
        allKRoom.kOnlineCount = source.readInt();
        allKRoom.kroomCityName = source.readString();
        // The PlayerBase class loader lets the framework instantiate the nested parcelable from
        // the class name written beside it. A null livePlayer is written as null and read back as
        // null.
        allKRoom.livePlayer = source.readParcelable(PlayerBase.class.getClassLoader());
        allKRoom.micNum = source.readInt();
        allKRoom.showType = source.readInt();
        return allKRoom;
    }

    private static DynamicKRoomPlayer[] newPlayerArray(int size) {
        return new DynamicKRoomPlayer[size];
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Each field goes into the parcel in a fixed order that readPlayer mirrors, and flags is
     * passed through to the nested PlayerBase.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.kroomId);
        dest.writeString(this.kroomName);
        dest.writeString(this.kroomImg);
        dest.writeString(this.ksongName);
        dest.writeInt(this.kOnlineCount);
        dest.writeString(this.kroomCityName);
        dest.writeParcelable(livePlayer,flags);
        dest.writeInt(this.micNum);
        dest.writeInt(showType);
    }
/**********************************************	
* End of method needed by Parcelable 
*************************/
}
