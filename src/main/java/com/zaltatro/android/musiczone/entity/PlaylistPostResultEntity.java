package com.zaltatro.android.musiczone.entity;

/**
 * The server's answer to posting (publishing or editing) a playlist; the field names follow the
 * JSON keys. The post went through when status is 1 and data.info.code is 1.
 */
public class PlaylistPostResultEntity {
    /** 1 on success, 0 on failure. */
    public int status;
    /** Why the post failed, e.g. 30216 for a playlist name that is already taken. */
    public int error_code;
    public Data data;

    public static class Data {
        /** The account's playlist list version before this post. */
        public int pre_total_ver;
        /** The account's playlist list version after this post. */
        public int total_ver;
        public Info info;

        /** The posted playlist as the server now holds it. */
        public static class Info {
            /** 1 when the post was accepted. */
            public int code;
            /** Review state: 1 passed, 2 rejected, anything else under review. */
            public int status;
            public int pub_type;
            public String global_collection_id;
            public String name;
            public String intro;
            public String pic;
            /** The playlist's tags, joined into one string. */
            public String tags;
        }
    }
}
