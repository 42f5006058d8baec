/*
 * Carries one MV's payment details (id, hash, cover, title, three prices and two membership flags)
 * between Android components as a Parcelable, and out as a JSON string. The Parcel constructor and
 * writeToParcel must keep the same field order, because a parcel is read back by position. toJson
 * nests the three prices under a "price" object and turns both flags into 1 or 0.
 */
package com.zaltatro.framework.musicfees.mvfee.pay;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class MvPayInfoEntity implements Parcelable {

    public int mvId;//mvId
    public String mvHash;//mvHash
    public String mvThumbnail;//mvThumbnail
    public String mvTitle;//mvTitle
    public String description;
    /**
     * The three prices appear unchanged in toJson as price.rgl, price.pkg and price.fx.
     */
    public int rglPrice;//普通用户价
    public int pkgPrice;//会员专享价(音乐包)
    public int fxPrice;//会员专享价(泛心
    public boolean isKugouVip = false;
    public boolean isFanXinVip = false;

    public MvPayInfoEntity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; each boolean travels as an int,
     * and only 1 reads back as true.
     */
    protected MvPayInfoEntity(Parcel in) {
        mvId = in.readInt();
        mvHash = in.readString();
        mvThumbnail = in.readString();
        mvTitle = in.readString();
        rglPrice = in.readInt();
        pkgPrice = in.readInt();
        fxPrice = in.readInt();
        isKugouVip = in.readInt() == 1;
        isFanXinVip = in.readInt() == 1;
    }

    public static final Creator<MvPayInfoEntity> CREATOR = new Creator<MvPayInfoEntity>() {
        @Override
        public MvPayInfoEntity createFromParcel(Parcel in) {
            return new MvPayInfoEntity(in);
        }

        @Override
        public MvPayInfoEntity[] newArray(int size) {
            return new MvPayInfoEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mvId);
        dest.writeString(mvHash);
        dest.writeString(mvThumbnail);
        dest.writeString(mvTitle);
        dest.writeInt(rglPrice);
        dest.writeInt(pkgPrice);
        dest.writeInt(fxPrice);
        dest.writeInt(isKugouVip ? 1 : 0);
        dest.writeInt(isFanXinVip ? 1 : 0);
    }

    /**
     * Produces, for example,
     * {"mvId":5,"mvHash":"…","isKugouVip":1,"isFanXinVip":0,"price":{"rgl":300,"pkg":200,"fx":100}}.
     * Each group sits in its own try block, so an exception in one group still lets the later
     * groups be added. org.json drops a key whose value is null, so a null hash, thumbnail or
     * title is simply absent from the result.
     */
    public String toJson() {
        JSONObject params = new JSONObject();
        try {
            params.put("mvId", mvId);
            params.put("mvHash", mvHash);
            params.put("mvThumbnail", mvThumbnail);
            params.put("mvTitle", mvTitle);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            params.put("isKugouVip", isKugouVip ? 1 : 0);
            params.put("isFanXinVip", isFanXinVip ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject priceInfo = new JSONObject();
        try {
            priceInfo.put("rgl", rglPrice);
            priceInfo.put("pkg", pkgPrice);
            priceInfo.put("fx", fxPrice);
            params.put("price", priceInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }
}
