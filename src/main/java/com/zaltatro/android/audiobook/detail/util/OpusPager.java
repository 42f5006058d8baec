package com.zaltatro.android.audiobook.detail.util;

import com.zaltatro.android.audiobook.entity.AlbumPlayInfo;
import com.zaltatro.android.audiobook.entity.KGLongAudio;
import com.zaltatro.android.audiobook.entity.OpusPageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Page arithmetic for the long-audio lists that load a fixed number of entries per page.
 */
public final class OpusPager {

    private OpusPager() {
    }

    /**
     * How many pages totalCount entries take at pageSize per page: 45 entries at 20 give 3, and
     * 0 entries (or a page size of 0 or less) give 0.
     */
    public static int pageCount(int totalCount, int pageSize) {
        if (totalCount <= 0 || pageSize <= 0) {
            return 0;
        }
        return (totalCount + pageSize - 1) / pageSize;
    }

    /** The same as {@link #pageCount}. */
    public static int countPages(int totalCount, int pageSize) {
        return pageCount(totalCount, pageSize);
    }

    /** An audio hash as the lists compare it: lower case, "" for none. */
    public static String normalizeHash(String hash) {
        return hash == null ? "" : hash.trim().toLowerCase();
    }

    /** The number of the last page, the same as {@link #pageCount}. */
    public static int computeMaxPage(int totalCount, int pageSize) {
        return pageCount(totalCount, pageSize);
    }

    /** Page size used when the album does not tell its own. */
    public static final int DEFAULT_PAGE_SIZE = 20;

    /**
     * The pages of the album's chapter list (its listen list), numbered from 1, at the album's page
     * size or {@link #DEFAULT_PAGE_SIZE}. sortOrder 1 lists them last page first. An album without
     * chapters, or none, gives an empty list.
     */
    public static List<OpusPageInfo> buildPages(AlbumPlayInfo albumInfo, int sortOrder) {
        List<OpusPageInfo> pages = new ArrayList<>();
        if (albumInfo == null) {
            return pages;
        }
        List<KGLongAudio> chapters = albumInfo.getListenList();
        int total = chapters == null ? 0 : chapters.size();
        int size = albumInfo.pageSize > 0 ? albumInfo.pageSize : DEFAULT_PAGE_SIZE;
        int count = pageCount(total, size);
        for (int i = 1; i <= count; i++) {
            pages.add(new OpusPageInfo(sortOrder == 1 ? count - i + 1 : i));
        }
        return pages;
    }

    /**
     * The pages of a radio's works at pageSize per page, numbered from 1; direction 1 lists them
     * last page first. A radio without works, or none, gives an empty list.
     */
    public static List<OpusPageInfo> toPageInfos(com.zaltatro.android.aiRead.detailpage.AIRadioDetail radio,
                                                 int direction, int pageSize) {
        List<OpusPageInfo> pages = new ArrayList<>();
        int count = radio == null ? 0 : pageCount(radio.getProductionCount(), pageSize);
        for (int i = 1; i <= count; i++) {
            pages.add(new OpusPageInfo(direction == 1 ? count - i + 1 : i));
        }
        return pages;
    }

    /**
     * Marks the chapters as the album's: its id and name, and its cover on the chapters that have
     * no picture of their own. Null lists or albums are left alone.
     */
    public static void attachSongs(List<KGLongAudio> chapters, AlbumPlayInfo albumInfo) {
        if (chapters == null || albumInfo == null) {
            return;
        }
        for (KGLongAudio chapter : chapters) {
            if (chapter == null) {
                continue;
            }
            chapter.setAlbumId(albumInfo.getAlbumId());
            chapter.setAlbumName(albumInfo.getAlbumName());
            if (android.text.TextUtils.isEmpty(chapter.getImageUrl())) {
                chapter.setImageUrl(albumInfo.getAlbumCover());
            }
        }
    }
}
