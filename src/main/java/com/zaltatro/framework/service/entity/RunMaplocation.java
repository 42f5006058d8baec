/*
 * Holds one location fix (time, coordinates, accuracy, result type, error code and satellite
 * count) and carries it between processes as a Parcelable, as RunLocationListener does in
 * onLocationChanged. writeToParcel and CREATOR.createFromParcel must handle the fields in the same
 * order, because a Parcel stores values by position with no names.
 */
package com.zaltatro.framework.service.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class RunMaplocation implements Parcelable{
    /**
     * 当前定位的时间
     */
    private long time;
    /**
     * 当前定位的纬度
     */
    private double latitude;
    /**
     * 当前定位的经度
     */
    private double longitude;
    /**
     * 当前定位的精度
     */
    private float accuracy;
    
    
    /**
     * 定位结果的类型
     */
    private int locationType;
    
    /**
     * 错误响应码
     */
    private int errorCode;
    
    private int satellites;

    @Override
    public int describeContents() {
        
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is latitude, longitude, errorCode, locationType, satellites, accuracy, and
        // createFromParcel reads exactly this sequence; adding or moving a field means changing
        // both methods together, or every later value is read into the wrong field.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(errorCode);
        dest.writeInt(locationType);
        dest.writeInt(satellites);
        dest.writeFloat(accuracy);
    }
    
    public static final Parcelable.Creator<RunMaplocation> CREATOR = new Creator(){

        @Override
        public RunMaplocation createFromParcel(Parcel source) {
            RunMaplocation location = new RunMaplocation();
            location.latitude = source.readDouble();
            location.longitude = source.readDouble();
            location.errorCode = source.readInt();
            location.locationType = source.readInt();
            location.satellites = source.readInt();
            location.accuracy = source.readFloat();
            return location;
        }
        @Override
        public RunMaplocation[] newArray(int size) {
            return new RunMaplocation[size];
        }
        
    };
    
    public long getTime() {
        return time;
    }
    public void setTime(long time) {
        this.time = time;
    }
    public double getLatitude() {
        return latitude;
    }
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    public double getLongitude() {
        return longitude;
    }
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
    public float getAccuracy() {
        return accuracy;
    }
    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }
    public int getErrorCode() {
        return errorCode;
    }
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
    public int getLocationType() {
        return locationType;
    }
    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }
    public int getSatellites() {
        return satellites;
    }
    public void setSatellites(int satellites) {
        this.satellites = satellites;
    }
    @Override
    public String toString() {
        // Values are joined with no separator except the '#' after errorCode, e.g.
        // latitude=1.5longitude=2.0errorCode=0#locationType=1satellites=4; time and accuracy are
        // not printed.
        StringBuffer buffer = new StringBuffer();
        buffer.append("latitude=" + latitude);
        buffer.append("longitude=" + longitude);
        buffer.append("errorCode=" + errorCode + "#");
        buffer.append("locationType=" + locationType);
        buffer.append("satellites=" + satellites);
        return buffer.toString();
    }
}
