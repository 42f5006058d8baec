/*
 * Carries six splash fields plus a string-keyed extras map between components as a Parcelable. It
 * can also export the extras as a JSON array of KEY/VALUE objects, or merge such an array back in.
 * The parcel constructor reads fields in exactly the order writeToParcel writes them, so both must
 * change together.
 */
package com.zaltatro.android.splash.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashExtraData implements Parcelable {
    public int type = 0;
    public int state = 0;
    public long time = 0;
    public String url = null;
    public String title = null;
    public String desc = null;
    /**
     * getExtras returns this live map, so caller changes reach both the parcel and the JSON
     * output.
     */
    private Map<String, Object> extras = new HashMap<>();

    public SplashExtraData() {}

    public SplashExtraData(int type) {
        this.type = type;
    }

    protected SplashExtraData(Parcel in) {
        type = in.readInt();
        state = in.readInt();
        time = in.readLong();
        url = in.readString();
        title = in.readString();
        desc = in.readString();
        // readMap fills the map already created by the field initializer, using this class's
        // loader for nested values.
        in.readMap(extras, getClass().getClassLoader());
    }

    public static final Creator<SplashExtraData> CREATOR = new Creator<SplashExtraData>() {
        @Override
        public SplashExtraData createFromParcel(Parcel in) {
            return new SplashExtraData(in);
        }

        @Override
        public SplashExtraData[] newArray(int size) {
            return new SplashExtraData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(state);
        dest.writeLong(time);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeMap(extras);
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public JSONArray toJsonArray() {
        JSONArray jsonArray = new JSONArray();
        for (String key : extras.keySet()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("KEY", key);
                jsonObject.put("VALUE", extras.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }

        return jsonArray;
    }

    /**
     * Merges into the existing extras without clearing them; a repeated key keeps the last value,
     * and a null array does nothing.
     */
    public void fromJsonArray(JSONArray jsonArray) {
        if (jsonArray == null) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            String key = jsonObject.optString("KEY");
            Object o = jsonObject.opt("VALUE");
            extras.put(key, o);
        }
    }
}
