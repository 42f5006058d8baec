/*
 * Serializable settings for cloud sync: upload, download, Wi-Fi-only and sync toggles, plus sets
 * of song paths and playlist ids picked for caching. canUpload, canDownload and canSync combine
 * the toggles with MusicCloudHelper.isMusicCloudAvailable(). updateSongCache and
 * updatePlaylistCache apply a selection item's state to the matching set. The count getters report
 * zero while their toggle is off, but leave the set itself intact.
 */
package com.zaltatro.android.musiccloud.bean;

import com.zaltatro.android.musiccloud.MusicCloudHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.Serializable;
import java.util.HashSet;

public class CloudSyncSettings implements Serializable {
    private boolean uploadAllowed;
    private boolean downloadAllowed;
    private boolean wifiOnly;
    private boolean syncEnabled;
    private HashSet<String> cachedSongKeys = new HashSet();
    private HashSet<Integer> cachedPlaylistIds = new HashSet();

    public CloudSyncSettings() {
    }

    public boolean canUpload() {
        return this.uploadAllowed && MusicCloudHelper.isMusicCloudAvailable();
    }

    public boolean canDownload() {
        return this.downloadAllowed && MusicCloudHelper.isMusicCloudAvailable();
    }

    public void setDownloadAllowed(boolean allowed) {
        this.downloadAllowed = allowed;
    }

    public void setUploadAllowed(boolean allowed) {
        this.uploadAllowed = allowed;
    }

    public boolean isWifiOnly() {
        return this.wifiOnly;
    }

    public void setWifiOnly(boolean only) {
        this.wifiOnly = only;
    }

    public void setSyncEnabled(boolean enabled) {
        this.syncEnabled = enabled;
    }

    /**
     * Adds the item's song path when the item is selected and removes it otherwise. It returns
     * false only when a removal is refused; adding a path already present still returns true.
     * Example: with {a, b}, deselecting a leaves {b} and returns true, and deselecting b then
     * returns false with {b} unchanged.
     */
    public boolean updateSongCache(SongCloudItem item) {
        if (!item.isSelected()) {
            // the last remaining key cannot be removed
            if (this.cachedSongKeys.size() == 1) {
                return false;
            }

            this.cachedSongKeys.remove(item.getSong().getPath());
        } else {
            this.cachedSongKeys.add(item.getSong().getPath());
        }

        return true;
    }

    public int getCachedSongCount() {
        return this.downloadAllowed ? this.cachedSongKeys.size() : 0;
    }

    /**
     * Returns the live set, so changes made through it alter these settings directly.
     */
    public HashSet<Integer> getCachedPlaylistIds() {
        return this.cachedPlaylistIds;
    }

    public HashSet<String> getCachedSongKeys() {
        return this.cachedSongKeys;
    }

    /**
     * Works like updateSongCache but is keyed by the playlist's list id, with the same refusal
     * when exactly one id remains.
     */
    public boolean updatePlaylistCache(PlaylistCloudItem item) {
        if (!item.isSelected()) {
            // the last remaining id cannot be removed
            if (this.cachedPlaylistIds.size() == 1) {
                return false;
            }

            this.cachedPlaylistIds.remove(item.getPlaylist().getListId());
        } else {
            this.cachedPlaylistIds.add(item.getPlaylist().getListId());
        }

        return true;
    }

    public boolean isSongCached(String songKey) {
        boolean allowed = this.downloadAllowed && (this.wifiOnly || DisplayUtils.isWifiConnected(KGCommonApplication.getContext()));
        if (allowed && this.cachedSongKeys.contains(songKey)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isPlaylistCached(int listId) {
        boolean allowed = this.uploadAllowed && (this.wifiOnly || DisplayUtils.isWifiConnected(KGCommonApplication.getContext()));
        if (allowed && this.cachedPlaylistIds.contains(listId)) {
            return true;
        } else {
            return false;
        }
    }

    public int getCachedPlaylistCount() {
        return this.uploadAllowed ? this.cachedPlaylistIds.size() : 0;
    }

    public boolean canSync() {
        return (this.uploadAllowed || this.downloadAllowed) && MusicCloudHelper.isMusicCloudAvailable();
    }
}
