/*
 * Holds the outcome of an order check as public fields and moves it between processes as a
 * Parcelable. The Parcel constructor and writeToParcel must read and write the same twelve values
 * in the same order; detailInfo and phoneGetResult are not part of the parcel. The error
 * constructors stamp fetchTime with the current clock, and the three-argument one also converts an
 * ErrorInfo into an OrderDetail.
 */
package talvarix.internal;

import android.os.Parcel;
import android.os.Parcelable;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class OrderCheckResult2 implements Parcelable {

    /**
     * Non-static inner class, so each OrderDetail needs an enclosing OrderCheckResult2; toDetail
     * provides one by creating it from an instance method.
     */
    @SdkMark(code = 58)
    public final class OrderDetail {

        public int code;
        public int flag;
        public int freeType;
        public String requestType;
        public int subCode;
        public String requestParam;

    }


    public int errorCode;
    public int subErrCode;
    public boolean isKingCard;
    public int freeType;
    public int requestType = 0;
    public int requestParamType;
    public String requestParamValue;
    public String phoneNum;
    public String imsi;
    public long fetchTime;
    public int networkCode;
    /**
     * The field initializer runs in every constructor, so a fresh DetailInfo is present even after
     * unparcelling, since the parcel does not carry it.
     */
    public DetailInfo detailInfo = new DetailInfo();
    public OrderDetail phoneGetResult;
    public String otherData;
    public static final Creator<OrderCheckResult2> CREATOR;

    /**
     * Leaves fetchTime at 0 and phoneGetResult null, unlike the error constructors.
     */
    public OrderCheckResult2() {}

    public OrderCheckResult2(int errorCode) {
        this.errorCode = errorCode;
        fetchTime = System.currentTimeMillis();
    }

    public OrderCheckResult2(int errorCode, int subErrCode, ErrorInfo errorInfo) {
        this.errorCode = errorCode;
        this.subErrCode = subErrCode;
        phoneGetResult = toDetail(errorInfo);
        fetchTime = System.currentTimeMillis();
    }

    protected OrderCheckResult2(Parcel in) {
        this.errorCode = in.readInt();
        this.subErrCode = in.readInt();
        // isKingCard travels as one byte, and any nonzero value reads back as true, matching the 1
        // or 0 written in writeToParcel.
        this.isKingCard = in.readByte() != 0;
        this.freeType = in.readInt();
        this.requestType = in.readInt();
        this.requestParamType = in.readInt();
        this.requestParamValue = in.readString();
        this.phoneNum = in.readString();
        this.imsi = in.readString();
        this.fetchTime = in.readLong();
        this.networkCode = in.readInt();
        this.otherData = in.readString();
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(errorCode);
        parcel.writeInt(subErrCode);
        parcel.writeByte((byte) (isKingCard ? 1 : 0));
        parcel.writeInt(freeType);
        parcel.writeInt(requestType);
        parcel.writeInt(requestParamType);
        parcel.writeString(requestParamValue);
        parcel.writeString(phoneNum);
        parcel.writeString(imsi);
        parcel.writeLong(fetchTime);
        parcel.writeInt(networkCode);
        parcel.writeString(otherData);
    }

    static {
        SdkLoadIndicator_58.trigger();
        // CREATOR is assigned in the same static block after the load trigger; Android looks up
        // this field to rebuild instances from a Parcel.
        CREATOR = new Creator<OrderCheckResult2>() {

            public OrderCheckResult2 createFromParcel(Parcel parcel) {
                return new OrderCheckResult2(parcel);
            }

            public OrderCheckResult2[] newArray(int i) {
                return new OrderCheckResult2[i];
            }

        };
    }

    /**
     * Copies ErrorInfo into an OrderDetail field by field. A null info yields an all-default
     * detail (zeros and null strings), and a null info.detail keeps only code. Example: an info
     * with errorCode 5 and no detail gives code 5, subCode 0 and requestType null.
     */
    public final OrderDetail toDetail(ErrorInfo info) {
        OrderDetail detail = new OrderDetail();
        if (info != null) {
            detail. code = info.errorCode;
            if(info.detail!=null){
                detail.subCode = info.detail.result;
                detail.flag = info.detail.productIdentity;
                detail. freeType = info.detail.stateTag;
                detail.requestType = info.detail.stateTime;
                detail.requestParam = info.detail.message;
            }
        }

        return detail;
    }

    @Override
    public final String toString() {
        // Lists every field, including detailInfo and phoneGetResult, which concatenation turns
        // into text through their own toString or as "null".
        return "OrderCheckResultEx{" +
                "errorCode=" + this.errorCode +
                ", subErrCode=" + this.subErrCode +
                ", isKingCard=" + this.isKingCard +
                ", freeType=" + this.freeType +
                ", requestType=" + this.requestType +
                ", requestParamType=" + this.requestParamType +
                ", requestParamValue='" + this.requestParamValue + '\'' +
                ", phoneNum='" + this.phoneNum + '\'' +
                ", imsi='" + this.imsi + '\'' +
                ", fetchTime=" + this.fetchTime +
                ", networkCode=" + this.networkCode +
                ", detailInfo=" + this.detailInfo +
                ", phoneGetResult=" + this.phoneGetResult +
                ", otherData='" + this.otherData + '\'' +
                '}';
    }
}
