package com.zaltatro.android.mymusic.playlist.entity;

/**
 * Holds a playlist id and name that are fixed at construction, since there are no setters.
 */
public class PlaylistInfo {
    private long id;
    private String name;

    public PlaylistInfo(long id, String name) {
        this.id = id;
        this.name = name;

    }

    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }

    /**
     * The entries of a JSON array of strings (as the service sends a review's reasons) one to a
     * line; text that is no such array comes back as it is.
     */
    public static String joinJsonStrings(String json) {
        try {
            org.json.JSONArray array = new org.json.JSONArray(json);
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < array.length(); i++) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(array.optString(i));
            }
            return text.toString();
        } catch (Exception e) {
            return json;
        }
    }

}
