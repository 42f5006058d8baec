package com.zaltatro.android.mymusic.localmusic.backupRecovery.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The server's list of the devices that backed up their local song lists for the user, so that a
 * list can be recovered on another one. Status 1 is success.
 */
public class DeviceInforsResult {

    private int status;
    private ArrayList<DeviceSubEntity> devices = new ArrayList<>();

    /** One device with a backup; it travels to the recovery pages in their arguments. */
    public static class DeviceSubEntity implements Parcelable {

        public static final Creator<DeviceSubEntity> CREATOR = new Creator<DeviceSubEntity>() {
            @Override
            public DeviceSubEntity createFromParcel(Parcel in) {
                DeviceSubEntity entity = new DeviceSubEntity();
                entity.deviceId = in.readString();
                entity.deviceType = in.readInt();
                entity.deviceName = in.readString();
                entity.songCount = in.readInt();
                entity.updateTime = in.readLong();
                entity.mid = in.readString();
                entity.state = in.readInt();
                return entity;
            }

            @Override
            public DeviceSubEntity[] newArray(int size) {
                return new DeviceSubEntity[size];
            }
        };

        /** The device's id (its mid). */
        public String deviceId;
        /** The kind of device (phone, PC ...), shown after its name. */
        public int deviceType;
        public String deviceName;
        /** How many songs its backup holds. */
        public int songCount;
        /** When the backup was last updated, in milliseconds; 0 when unknown. */
        public long updateTime;
        /** The device's machine id as the server knows it. */
        public String mid;
        /** 1 or 2: a device that backed up since the user last looked; others: known before. */
        public int state;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(deviceId);
            dest.writeInt(deviceType);
            dest.writeString(deviceName);
            dest.writeInt(songCount);
            dest.writeLong(updateTime);
            dest.writeString(mid);
            dest.writeInt(state);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ArrayList<DeviceSubEntity> getDevices() {
        return devices;
    }

    public ArrayList<DeviceSubEntity> getDeviceList() {
        return devices;
    }

    public void setDevices(ArrayList<DeviceSubEntity> devices) {
        this.devices = devices == null ? new ArrayList<DeviceSubEntity>() : devices;
    }
}
