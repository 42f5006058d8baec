package com.zaltatro.android.musiczone;

import android.os.Bundle;

/**
 * What is shared to the music zone (a playlist is type 2): the share id, the shared object and who
 * shares it. build() hands them on as the arguments of the music zone's share page.
 */
public class MusicZoneShareParams {
    public int type;
    public String shareId;
    public String listName;
    public long userId;
    public int flag;
    public long objectId;
    public int originId;
    public int source;
    public String url;

    /** The last part of a share id, telling what kind of object is shared. */
    public static String getTypeSuffix(int type) {
        return String.valueOf(type);
    }

    public Bundle build() {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("share_id", shareId);
        args.putString("list_name", listName);
        args.putLong("user_id", userId);
        args.putInt("flag", flag);
        args.putLong("object_id", objectId);
        args.putInt("origin_id", originId);
        args.putInt("source", source);
        args.putString("url", url);
        return args;
    }
}
