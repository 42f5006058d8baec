/*
 * Pairs a playlist with the ListTypeCode used for it, in a holder whose two fields are set only in
 * the constructor; neither value is checked for null.
 */
package com.zaltatro.framework.mymusic;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.framework.mymusic.cloudtool.ListTypeCode;

public class PlaylistCloudPair {
    private Playlist playlist;
    private ListTypeCode cloudTool;

    public PlaylistCloudPair(Playlist list, ListTypeCode tool) {
        this.playlist = list;
        this.cloudTool = tool;
    }

    public Playlist getPlaylist() {
        return this.playlist;
    }

    public ListTypeCode getCloudTool() {
        return this.cloudTool;
    }
}
