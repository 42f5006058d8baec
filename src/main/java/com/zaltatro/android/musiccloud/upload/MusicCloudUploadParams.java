/*
 * Carries the context of one upload request: where it was started, how songs were selected, the
 * trace tag, the songs offered and an optional playlist. The four factories differ only in taking
 * one song or a list and in setting the playlist; each puts the songs into a new ArrayList, so
 * later changes to a caller's list do not reach it.
 */
package com.zaltatro.android.musiccloud.upload;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.Playlist;

import java.util.ArrayList;
import java.util.List;

public class MusicCloudUploadParams {
    public int sourceType;
    public int selectMode;
    public int fromType;
    public String traceTag;
    public List<KGMusic> musicList;
    public Playlist playlist;
    /**
     * When true, reportMusicTrace sends nothing, and MusicCloudDataManager.createItem copies it
     * into the item's selected flag.
     */
    public boolean localOnly;
    /**
     * Cleared to make reportMusicTrace skip tracing.
     */
    public boolean traceEnabled = true;
    /** Whether the upload flow shows its own result dialog; a caller that reports the result itself clears it. */
    public boolean showResultDialog = true;

    /**
     * Prefers the playlist's global id, falls back to its numeric special id as text, and gives an
     * empty string without a playlist; createItem stores the result as the item's file hash.
     */
    public String getPlaylistKey() {
        if (playlist != null) {
            if (!TextUtils.isEmpty(playlist.getGlobalId())) {
                return playlist.getGlobalId();
            }
            return String.valueOf(playlist.getSpecialId());
        }
        return "";
    }

    public static MusicCloudUploadParams createSingle(
            int fromType, int sourceType, int selectMode, KGMusic music, String traceTag) {
        MusicCloudUploadParams params = new MusicCloudUploadParams();
        params.fromType = fromType;
        params.sourceType = sourceType;
        params.selectMode = selectMode;
        params.traceTag = traceTag;
        params.musicList = new ArrayList();
        params.musicList.add(music);
        return params;
    }

    public static MusicCloudUploadParams createFromLocal(
            int fromType, int sourceType, int selectMode, List<LocalMusic> music, String traceTag) {
        MusicCloudUploadParams params = new MusicCloudUploadParams();
        params.fromType = fromType;
        params.sourceType = sourceType;
        params.selectMode = selectMode;
        params.traceTag = traceTag;
        params.musicList = new ArrayList();
        params.musicList.addAll(music);
        return params;
    }

    public static MusicCloudUploadParams createFromPlaylist(
            int fromType, int sourceType, int selectMode, List<? extends KGMusic> music, String traceTag, Playlist playlist) {
        MusicCloudUploadParams params = new MusicCloudUploadParams();
        params.fromType = fromType;
        params.sourceType = sourceType;
        params.selectMode = selectMode;
        params.traceTag = traceTag;
        params.musicList = new ArrayList();
        params.musicList.addAll(music);
        params.playlist = playlist;
        return params;
    }

    public static MusicCloudUploadParams createSingleFromPlaylist(
            int fromType, int sourceType, int selectMode, KGMusic music, String traceTag, Playlist playlist) {
        MusicCloudUploadParams params = new MusicCloudUploadParams();
        params.fromType = fromType;
        params.sourceType = sourceType;
        params.selectMode = selectMode;
        params.traceTag = traceTag;
        params.musicList = new ArrayList();
        params.musicList.add(music);
        params.playlist = playlist;
        return params;
    }
}
