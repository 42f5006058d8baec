/*
 * Builds a blacklisted song list from a discovery special item, stamped with the current time. It
 * is serialized with its name under "listName" and the time in whole seconds.
 */
package com.zaltatro.android.recommend.black;

import com.zaltatro.android.netmusic.discovery.CategorySpecialResult;

import org.json.JSONException;
import org.json.JSONObject;

public class BlackSongListEntry extends BlackItem {
    private String listName;
    private String key;

    public static BlackSongListEntry fromSongList(CategorySpecialResult.SpecialItem songList) {
        // A null song list yields null rather than an empty entry.
        if (songList == null) {
            return null;
        }
        BlackSongListEntry entry = new BlackSongListEntry();
        entry.time = System.currentTimeMillis();
        entry.key = songList.key;
        entry.listName = songList.specialName;
        return entry;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("listName", listName);
            obj.put("t", time / 1000);
        } catch (JSONException e) {}
        return obj.toString();
    }

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public String getCategory() {
        return "songlist";
    }
}
