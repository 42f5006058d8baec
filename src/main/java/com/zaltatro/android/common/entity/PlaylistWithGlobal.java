/*
 * Playlist data whose snake_case public fields take their JSON keys from the field names, except
 * is_feature, which reads "is_featured". transform2Playlist converts this data into a Playlist. It
 * chooses the global id, the collected flag, the origin id and the song count by several rules and
 * keeps only published tags. When the list has parts, it takes the order type from the part count
 * and may switch the id to the first part.
 */
package com.zaltatro.android.common.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import java.util.ArrayList;
import java.util.List;

public class PlaylistWithGlobal implements PtcBaseEntity {
    public static class TagsGlobal implements PtcBaseEntity {
        /**
         * Both ids default to -1, so a tag whose JSON omits them keeps -1 instead of 0.
         */
        public int tag_id = -1;
        public String tag_name;
        public int parent_tag_id = -1;
        public int is_publish;
    }

    public static class MultiGlobal implements PtcBaseEntity {
        public int sort;
        public String global_collection_id;
        public String title;
        public int count;
        public String periodical_date;
    }

    /**
     * Both start at -1; a negative sourceType makes the collected flag fall back to type.
     */
    public int type = -1;
    public int collection_id;
    public String cover;
    public int source;
    public int kq_talent;
    public int ugc_talent_review;
    public int per_num;
    public int percount;
    public int sync;
    public int list_ver;
    public String collection_name;
    public String flexible_cover;
    public String parent_global_collection_id;
    public String list_create_gid;
    public int is_pri;
    public String intro;

    @SerializedName(value = "is_featured")
    public int is_feature;
    public int sourceType = -1;

    public int audio_total;
    public List<TagsGlobal> tags;
    public String tagsStr;
    public String global_collection_id;
    public List<MultiGlobal> plist;
    public String user_name;
    public String user_avatar;
    public long user_id;
    public long create_time;
    public int list_id;

    public int cloudlist_id;

    public int is_publish;
    public int is_edit;
    public int is_per;
    public int is_multi;
    public int musiclib_id;
    public int radio_id;

    public Playlist transform2Playlist(String playlistId) {
        Playlist ret = new Playlist();
        ret.setSpecialId(collection_id);
        // The passed id wins unless GlobalIdUtils treats it as local (null and empty included); in
        // that case the response's global_collection_id replaces it.
        ret.setGlobalId(playlistId);
        if (GlobalIdUtils.isLocalId(playlistId))
            ret.setGlobalId(global_collection_id);
        ret.setShareUrl(parent_global_collection_id);
        ret.setListName(collection_name);
        // Example: sourceType 5 means collected; sourceType -1 with type 3 means collected;
        // sourceType 0 means not collected whatever type holds.
        if (sourceType >= 0) {
            ret.setCollected(sourceType == 5);
        } else {
            ret.setCollected(type == 3);
        }
        ret.setIntro(intro);
        ret.setIconUrl(flexible_cover);
        ret.setSyncFlag(is_publish);
        ret.setFeatured(is_feature == 1);
        ret.setSongSource(list_create_gid);
        ret.setSource(source);
        ret.setObjectId(user_id);
        ret.setOname(user_name);
        ret.setUserAvatar(user_avatar);
        // Collected lists take list_id and other lists take cloudlist_id, for both the favorite
        // count and the origin id below.
        ret.setFavoriteCount(ret.isCollected() ? list_id : cloudlist_id);

        ret.setOriginId(ret.isCollected() ? list_id : cloudlist_id);
        ret.setOrderType(percount);
        // Example: collection_id 88 with cloudlist_id 0 gives origin 88, and so does source 3 with
        // any cloudlist_id.
        if (collection_id > 0 && (cloudlist_id <= 0 || ret.getSource() == 3)) {
            ret.setOriginId(collection_id);
        }
        // A total of zero or below is stored as -1 rather than passed through.
        if (audio_total <= 0) {
            ret.setSongCount(-1);
        } else {
            ret.setSongCount(audio_total);
        }
        if (tags != null && tags.size() > 0) {
            ArrayList<Playlist.GlobalEntry> globalEntries = new ArrayList<Playlist.GlobalEntry>();
            Playlist.GlobalEntry entry;
            for (TagsGlobal tagsGlobal : tags) {
                // Only tags with is_publish 1 are kept; if none qualify, an empty list is still
                // set, while null or empty tags leave the entries untouched.
                if (tagsGlobal.is_publish != 1)
                    continue;
                entry = new Playlist.GlobalEntry();
                entry.setIndex(tagsGlobal.tag_id);
                entry.setName(tagsGlobal.tag_name);
                globalEntries.add(entry);
            }
            ret.setGlobalEntries(globalEntries);
        }
        // A non-empty part list overwrites the order type taken from percount with the number of
        // parts.
        if (plist != null && plist.size() > 0) {
            ret.setGlobalList(plist);
            ret.setOrderType(plist.size());
            // The outer size check ensures plist.get(0) exists, and an empty playlistId never
            // triggers the swap.
            if (!TextUtils.isEmpty(playlistId) && TextUtils.equals(playlistId, parent_global_collection_id)) {
                //如果使用parent_global_collection_id请求的数据，则globalId换成plist首项的id
                ret.setGlobalId(plist.get(0).global_collection_id);
            }
        }
        // ugc_talent_review goes to the privacy setting, and is_pri equal to 1 marks the playlist
        // as pinned.
        ret.setPrivacy(ugc_talent_review);
        ret.setPinned(is_pri == 1);
        return ret;
    }
}
