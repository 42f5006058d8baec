package com.zaltatro.android.netmusic.discovery.network;

import static org.junit.Assert.assertEquals;

import com.zaltatro.android.netmusic.discovery.CategorySpecialResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pages of a category's playlists, read as the category list loads more while has_next is 1. */
@RunWith(RobolectricTestRunner.class)
public class MvCategoryFetcherTest {

    /** A server that leaves has_next out sends 65 playlists in pages of 30: the list kept asking for pages past the end. */
    @Test
    public void pagesWithoutHasNextEndAfterTheLastPlaylist() {
        int[] sizes = {30, 30, 5, 0, 0, 0, 0, 0};
        int page = 0;
        CategorySpecialResult result;
        do {
            result = new CategorySpecialResult();
            MvCategoryFetcher.CategoryResultParser.parse(body(65, sizes[page]), result, ++page, null);
        } while (result.has_next == 1 && page < sizes.length);

        assertEquals(4, page);
    }

    private static String body(int total, int count) {
        StringBuilder info = new StringBuilder();
        for (int i = 0; i < count; i++) {
            info.append(i == 0 ? "" : ",").append("{\"specialid\":").append(i + 1).append(",\"specialname\":\"歌单\"}");
        }
        return "{\"status\":1,\"data\":{\"total\":" + total + ",\"info\":[" + info + "]}}";
    }
}
