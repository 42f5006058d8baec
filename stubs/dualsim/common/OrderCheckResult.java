/* Stand-in for the dual-SIM SDK's public API package (dualsim.common), which is not in the first commit: the types through which the host app and the SDK talk. */
package dualsim.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the SDK found out about the SIM's data plan ("king card"): 1 yes, -1 no, 0 unknown. The SDK's
 * service hands it to client processes in a Bundle, so it is Parcelable.
 */
public class OrderCheckResult implements Parcelable {
    public int kingcard;
    public int product;
    public String stateTag;
    public String phoneNum;
    public int operator;
    public String activationUrl;

    public OrderCheckResult() {
    }

    protected OrderCheckResult(Parcel in) {
        kingcard = in.readInt();
        product = in.readInt();
        stateTag = in.readString();
        phoneNum = in.readString();
        operator = in.readInt();
        activationUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(kingcard);
        dest.writeInt(product);
        dest.writeString(stateTag);
        dest.writeString(phoneNum);
        dest.writeInt(operator);
        dest.writeString(activationUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderCheckResult> CREATOR = new Creator<OrderCheckResult>() {
        @Override
        public OrderCheckResult createFromParcel(Parcel in) {
            return new OrderCheckResult(in);
        }

        @Override
        public OrderCheckResult[] newArray(int size) {
            return new OrderCheckResult[size];
        }
    };

    @Override
    public String toString() {
        return "OrderCheckResult{kingcard=" + kingcard + ", product=" + product + ", stateTag=" + stateTag
                + ", phoneNum=" + phoneNum + ", operator=" + operator + ", activationUrl=" + activationUrl + "}";
    }
}
