package com.zaltatro.android.userCenter.newest.entity;

import java.util.List;

/**
 * One playlist of a user's playlist answer (read by Gson, field names as the server sends them):
 * its ids, name, cover, intro, creator, audit state, heat and music library tags.
 */
public class UserMultiPlaylistInfo {
    public String global_collection_id;
    public String list_create_username;
    public int list_create_listid;
    public String name;
    public String pic;
    public String intro;
    public int is_feature;
    public int special_tag;
    public int heat;
    public int audit;
    public int per_count;
    public List<MusicLibTag> musiclib_tags;

    /** A music library tag of the playlist: its name and its place among the tags. */
    public static class MusicLibTag {
        public String name;
        public int index;
    }
}
