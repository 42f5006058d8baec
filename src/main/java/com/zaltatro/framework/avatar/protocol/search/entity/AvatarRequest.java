package com.zaltatro.framework.avatar.protocol.search.entity;

import org.json.JSONObject;

/** A singer avatar search by song: the song's fields (hash, file name) and the picture size wanted (0: the service's own). */
public class AvatarRequest {
    public JSONObject params;
    public int size;
}
