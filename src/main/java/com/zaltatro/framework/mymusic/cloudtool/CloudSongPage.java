/*
 * Holds one page of a paged cloud song query: page number, page size and ids fixed at
 * construction, with the loaded songs attached later through setSongs.
 */
package com.zaltatro.framework.mymusic.cloudtool;

import com.zaltatro.framework.database.entity.FileFavKey;

import java.util.ArrayList;
import java.util.List;

public class CloudSongPage {

    private List<Integer> ids;

    private int pageSize;

    private int page;

    private ArrayList<FileFavKey> songs;

    public CloudSongPage(int page, int pageSize, List<Integer> ids) {
        // Keeps the caller's list itself, not a copy, so the caller's later changes show through
        // getIds.
        this.ids = ids;
        this.pageSize = pageSize;
        this.page = page;
    }

    public List<Integer> getIds() {
        return ids;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPage() {
        return page;
    }

    public void setSongs(ArrayList<FileFavKey> songs) {
        this.songs = songs;
    }
}
