/*
 * Bundles an import state, its chat image items and a page id; getPageId reads the id from the
 * held PlaylistImportState.
 */
package com.zaltatro.android.mymusic.playlist.importotherplaylist;

import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.ui.PlaylistImportState;

import java.util.List;

public class ImportPageData {
    public ImportPageData(PlaylistImportState page, List<ChatImageItem> images, long currentPageId) {
        this.page = page;
        this.images = images;
        this.pageId = currentPageId;
    }
    private long pageId;
    private PlaylistImportState page;
    private List<ChatImageItem> images;

    public long getPageId() {
        return page.getId();
    }
}
