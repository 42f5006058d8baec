/*
 * One page of cloud songs, stored together with a filter result, an upload-parameters header and a
 * total count supplied by the caller.
 */
package com.zaltatro.android.musiccloud.bean;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.musiccloud.collection.CloudSyncChecker;
import com.zaltatro.android.musiccloud.upload.MusicCloudUploadParams;

import java.util.ArrayList;
import java.util.List;

public class CloudSongPage {

    private List<KGMusic> songs;
    private CloudSyncChecker.CheckResult filter;
    private int totalCount = 0;

    private MusicCloudUploadParams header;

    public MusicCloudUploadParams getHeader() {
        return header;
    }

    public CloudSongPage(int totalCount, List<KGMusicForUI> list, CloudSyncChecker.CheckResult filter, MusicCloudUploadParams header) {
        super();
        this.filter = filter;
        // Copies the given list into a new list sized to fit, so later changes to the caller's
        // list do not reach this page; a null list throws here. The KGMusicForUI entries are
        // stored as KGMusic, and totalCount is kept as given, independent of the number of songs.
        songs = new ArrayList<>(list.size());
        songs.addAll(list);
        this.totalCount = totalCount;
        this.header = header;
    }

    public List<KGMusic> getSongs() {
        return songs;
    }

    public CloudSyncChecker.CheckResult getFilter() {
        return filter;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
