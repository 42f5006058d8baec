package com.zaltatro.android.netmusic.search.protocol;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.mv.protocol.MvSearchProtocol;
import com.zaltatro.android.mv.protocol.MvSearchResult;
import com.zaltatro.framework.netmusic.entity.MvPage;

import java.util.ArrayList;

/**
 * One page of the MV search for some words, as the search pages show it: the MV search
 * (MvSearchProtocol) asked for the page, each MV marked with the page's source path. The search
 * knows no tag filters, so a page asked with a filter other than the first tab comes back with
 * its filter turned off.
 */
public class MvRequestFactory {

    /**
     * Blocks. The page is never null: a failed request gives a page that is not successful;
     * nothing found gives a successful, empty page with ERROR_NO_DATA.
     */
    public static MvPage create(String keyword, int page, String sourcePath, int filterIndex, String filterName) {
        MvPage mvPage = new MvPage();
        MvSearchResult result = new MvSearchProtocol().search(page, keyword);
        mvPage.setTimestamp(System.currentTimeMillis());
        if (result == null) {
            mvPage.setStatus(0);
            return mvPage;
        }
        mvPage.setStatus(1);
        mvPage.setTotal(result.getTotal());
        ArrayList<MV> mvs = new ArrayList<MV>();
        for (MV mv : result.getList()) {
            if (mv != null) {
                mv.setSource(sourcePath);
                mvs.add(mv);
            }
        }
        mvPage.setMvs(mvs);
        if (mvs.isEmpty()) {
            mvPage.setErrorCode(MvPage.ERROR_NO_DATA);
        }
        mvPage.setFilterDisabled(filterIndex != 0);
        return mvPage;
    }
}
