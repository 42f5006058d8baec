/*
 * A mode-2 search tab whose source id is the title passed to onTitleChanged, with pull-to-refresh
 * off. It loads on its first resume. A new title then asks for data at once instead of waiting for
 * the next resume, as the hot and newest tabs do.
 */
package com.zaltatro.android.albumsquare.square.content;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;

@FragmentId(744185888)
public class AlbumContentSearchMultipleFragment extends AlbumContentBaseFragment {

    /**
     * True until the first resume has loaded.
     */
    private boolean needsLoad = true;
    private String sourceId;

    @Override
    String getSourceId() {
        return sourceId;
    }

    @Override
    public void onTitleChanged(String title) {
        this.sourceId = title;
        // Requests data right away with the current pageIndex and 0, even while the tab is hidden.
        requestPageData(pageIndex,0);
    }

    @Override
    protected void initViews(View v, Bundle savedInstanceState) {
        super.initViews(v, savedInstanceState);
        refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Only the first resume loads. Later title changes are handled in onTitleChanged.
        if (needsLoad) {
            showLoading();
            loadData();
            needsLoad = false;
        }
    }

    @Override
    int getMode() {
        return 2;
    }
}
