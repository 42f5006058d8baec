/*
 * Response wrapper for a user's playlists, holding status, error code and a data block, which
 * transform2ListPlaylist turns into Playlist objects.
 */
package com.zaltatro.android.userCenter.newest.entity;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import java.util.ArrayList;
import java.util.List;

public class UserMultiPlaylistResult implements PtcBaseEntity {

    public int status;
    public int error_code;
    public PlaylistData data;

    /**
     *
     * @param removeNotPass 是否去除未通过审核的歌单
     */
    public List<Playlist> transform2ListPlaylist(boolean removeNotPass) {
        // Returns null when data, its list, or the list's entries are missing. Otherwise it
        // returns a new list, which can still be empty if the filter drops every entry.
        if (data != null && data.playlists != null && data.playlists.size() != 0) {
            List<Playlist> list = new ArrayList<>();
            for (UserMultiPlaylistInfo info : data.playlists) {
                Playlist playlist = new Playlist();
                playlist.setGlobalId(info.global_collection_id);
                playlist.setOname(info.list_create_username);
                playlist.setOriginId(info.list_create_listid);
                playlist.setListName(info.name);
                playlist.setIconUrl(info.pic);
                playlist.setIntro(info.intro);
                playlist.setFeatured(info.is_feature == 1);
                playlist.setSpecial_tag(info.special_tag);
                playlist.setPosition(info.heat);
                playlist.setSyncStatus(info.audit);
                playlist.setLastIndex(info.audit);
                // Every converted playlist is marked as collected, and the audit value is written
                // to both sync status and last index.
                playlist.setCollected(true);
                playlist.setOrderType(info.per_count);
                // Only an audit value of 1 counts as passed. For example, with removeNotPass set
                // to true, entries with audit 0 or 2 are skipped after being built; with false,
                // all entries are kept.
                if (removeNotPass && !(info.audit == 1)) {
                    continue;
                }
                // Tags become global entries, with name and index, only when tags are present;
                // otherwise global entries are left unset rather than set to an empty list.
                if (info.musiclib_tags != null && info.musiclib_tags.size() > 0) {
                    ArrayList<Playlist.GlobalEntry> globalEntries = new ArrayList<>();
                    for (UserMultiPlaylistInfo.MusicLibTag musicLibTag : info.musiclib_tags) {
                        Playlist.GlobalEntry entry = new Playlist.GlobalEntry();
                        entry.setName(musicLibTag.name);
                        entry.setIndex(musicLibTag.index);
                        globalEntries.add(entry);
                    }
                    playlist.setGlobalEntries(globalEntries);
                }
                list.add(playlist);
            }
            return list;
        } else {
            return null;
        }
    }

    public class PlaylistData {
        public List<UserMultiPlaylistInfo> playlists;
    }
}
