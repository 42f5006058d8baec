/*
 * Represents a blacklisted song as a key plus a name and a time. It converts to and from a compact
 * server JSON, where the name sits under "n" and the time under "t" in seconds, while the object
 * itself keeps the time in milliseconds.
 */
package com.zaltatro.android.recommend.black;

import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class BlackSongEntry extends BlackItem {
    String key;
    String name;

    public BlackSongEntry() {
        setType(1);
    }


    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String toJson() {
        // Dividing by 1000 truncates, so a time of 1999 ms is written as 1.
        JSONObject obj = new JSONObject();
        try {
            obj.put("n", name);
            obj.put("t", time / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public static BlackSongEntry fromProtocol(BlackListProtocol.ListEntry entry) {
        BlackSongEntry item = new BlackSongEntry();
        item.setKey(entry.key);
        try {
            JSONObject obj = new JSONObject(entry.value);
            item.setName(obj.optString("n"));

            // the server stores the time in seconds
            item.setTime(obj.optLong("t") * 1000);
            // Entries with an empty name, a time of zero or less, or an unparsable value are
            // dropped. Callers get null instead of a half-filled item.
            if (!TextUtils.isEmpty(item.name) && item.time > 0) {
                return item;
            }
        } catch (JSONException e) {
            DebugLog.e(e);
        }
        return null;
    }

    public void setKey(String key) {
        this.key = key;
    }


    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public String getCategory() {
        return "song";
    }
}
