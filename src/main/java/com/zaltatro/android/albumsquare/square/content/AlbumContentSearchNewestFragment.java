/*
 * A mode-3 search tab whose source id is the title passed to onTitleChanged, with pull-to-refresh
 * off. It loads on its first resume and again on the next resume after any title change. A title
 * set while the tab is hidden is therefore fetched when the tab shows.
 */
package com.zaltatro.android.albumsquare.square.content;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;

@FragmentId(418486841)
public class AlbumContentSearchNewestFragment extends AlbumContentBaseFragment {

    /**
     * True until the first load on resume.
     */
    private boolean needsLoad = true;
    private String sourceId;
    /**
     * Set by onTitleChanged, and cleared once the next resume has reloaded.
     */
    private boolean titleChanged = false;

    @Override
    String getSourceId() {
        return sourceId;
    }


    @Override
    protected void initViews(View v, Bundle savedInstanceState) {
        super.initViews(v, savedInstanceState);
        refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void onTitleChanged(String title) {
        this.sourceId = title;
        titleChanged = true;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // First resume: it loads because needsLoad is true. After onTitleChanged("y"), the next
        // resume loads with source id "y". Resumes with both flags false skip the load.
        if (needsLoad || titleChanged) {
            showLoading();
            loadData();
            needsLoad = false;
            titleChanged = false;
        }
    }

    @Override
    int getMode() {
        // Mode 3 selects the newest-first search feed in the base page.
        return 3;
    }
}
