/*
 * Singer blacklist entry. It parses a server list entry whose key is a numeric singer id and whose
 * value is JSON with name "n" and time "t" in seconds. It stores the time in milliseconds and
 * converts it back to seconds when serialising for edit requests.
 */
package com.zaltatro.android.recommend.black;

import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SingerItem extends BlackItem {
    int singerId;
    String name;

    public static SingerItem fromEntry(BlackListProtocol.ListEntry e) {
        SingerItem item = new SingerItem();
        try {
            // A non-numeric or null key such as "12a" throws NumberFormatException, and the entry
            // is rejected.
            item.setSingerId(Integer.valueOf(e.key));
        } catch (NumberFormatException ex) {
            DebugLog.e(ex);

            return null;
        }

        try {
            JSONObject json = new JSONObject(e.value);
            item.setName(json.optString("n"));
            // Server seconds become milliseconds. For example, t 1600 gives 1600000.
            item.setTime(json.optLong("t") * 1000);
            // An entry with an empty name, or a time of 0 or less, is rejected.
            if (TextUtils.isEmpty(item.name) || item.time <= 0) {
                return null;
            }
        } catch (JSONException ex) {
            DebugLog.e(ex);

            return null;
        }

        return item;
    }

    @Override
    public String getKey() {
        return "" + singerId;
    }

    @Override
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("n", name);
            // Integer division drops the leftover milliseconds. For example, 1600999 is sent as
            // 1600.
            json.put("t", this.time / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * The local type is SOURCE_SINGER (2), while getType reports 4, the value toSourceCode gives
     * for singers.
     */
    public SingerItem() {
        this.setType(BlackItem.SOURCE_SINGER);
    }

    public int getSingerId() {
        return singerId;
    }

    public void setSingerId(int singerId) {
        this.singerId = singerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getType() {
        // editItem and editItems send this value as the body's "source".
        return 4;//歌手
    }

    @Override
    public String getCategory() {
        // Yields "singer", which serves as both the request label and the response field prefix.
        return typeName(BlackItem.SOURCE_SINGER);
    }


}
