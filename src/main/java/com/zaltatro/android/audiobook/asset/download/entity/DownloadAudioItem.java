package com.zaltatro.android.audiobook.asset.download.entity;

import com.zaltatro.android.common.entity.FolderEntity2;

/**
 * One row of the downloaded-programs page: the folder of a downloaded book (its title, cover,
 * episode count and length), and the album group it belongs to, which the page's exposure reports
 * name.
 */
public class DownloadAudioItem {

    /** The album group of downloaded programs: its album id and name. */
    public static class Group {
        private final long id;
        private final String name;

        public Group(long id, String name) {
            this.id = id;
            this.name = name;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public FolderEntity2 folder;
    public Group group;

    public DownloadAudioItem(FolderEntity2 folder, Group group) {
        this.folder = folder;
        this.group = group;
    }
}
