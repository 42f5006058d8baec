/*
 * Gathers the per-path fetch results of one playlist import under a numeric id: results arrive
 * through putSongBatch keyed by their path, and the path list set by setPaths decides when the
 * import counts as fully loaded and in which order getSongs returns songs. It also holds the
 * target Playlist and a finished flag that callers set.
 */
package com.zaltatro.android.mymusic.playlist.importotherplaylist.ui;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.protocol.ImportFetcher;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaylistImportState {
    private long id;
    /**
     * A later result for the same path replaces the earlier one.
     */
    private Map<String, ImportFetcher.ImportFetchResult> songMap;
    private Playlist playlist;
    private List<KGMusic> songs;
    private List<String> paths;
    private boolean finished;


    public PlaylistImportState(long id) {
        this.id = id;
        songMap = new HashMap<>();
        songs = new ArrayList<>();
        paths = new ArrayList<>();
    }

    public long getId() {
        return id;
    }

    public void setPlaylist(Playlist value) {
        this.playlist = value;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void putSongBatch(ImportFetcher.ImportFetchResult result) {
        songMap.put(result.getPath(), result);
    }

    /**
     * True when every path has a result; an empty path list gives true at once.
     */
    public boolean isAllLoaded() {
        for (String s : paths) {
            if (!songMap.containsKey(s)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Rebuilds the result in path order on each call, skipping paths with no result or no songs;
     * the internal list is cleared and refilled, so a list returned earlier changes too.
     */
    public List<KGMusic> getSongs() {
        List<KGMusic> list = new ArrayList<>();
        songs.clear();
        for (String p : paths) {
            ImportFetcher.ImportFetchResult r = songMap.get(p);
            if (r != null) {
                List<KGMusic> l = r.getSongs();
                if (l != null && l.size() > 0) {
                    if (DebugLog.isDebug)
                        DebugLog.log("zhpu_import", "get path \uff1a" + p + ", list:" + l.size());
                    list.addAll(l);
                }
            }
        }
        songs.addAll(list);
        return songs;
    }

    /**
     * Stores the given list itself, so later changes by the caller affect isAllLoaded and
     * getSongs.
     */
    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    public void onPathAdded(String path) {

    }

    public void onPathChanged(String path) {

    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
