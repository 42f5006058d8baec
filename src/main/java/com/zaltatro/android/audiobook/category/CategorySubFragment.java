/*
 * General category tag page built on CategoryBaseSubFragment. It uses a CategoryListPresenter as
 * the controller and takes sub-tags for the filters from the loaded data's tag list. A tapped item
 * opens the album's detail page and then collapses the tag filter panel. When there is no network
 * at view creation, the failure view is shown right away, and since getCategoryId is not
 * overridden its category id stays 0.
 */
package com.zaltatro.android.audiobook.category;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.audiobook.category.filter.panel.TagFilterHelper;
import com.zaltatro.android.audiobook.contract.CategoryContract;
import com.zaltatro.android.audiobook.entity.CmmBookAlbum;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsResult;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.List;

@FragmentId(id = 431101825)
public class CategorySubFragment extends CategoryBaseSubFragment<ProgramPartitionsResult> implements
        CategoryContract.CategoryView {

    /**
     * Created in onCreate after the base class has read the arguments and built the filter state.
     */
    private CategoryContract.TagFilterCallback presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new CategoryListPresenter(this);
    }


    @Override
    public String getSourcePath() {
        return ((DelegateFragment) getParentFragment()).getSourcePath() + "/" + getIdentifier();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupItemClick();
        // Offline, the failure view is shown at once instead of waiting for a lazy load.
        if (!MusicStoreUtils.isNetworkAvailable(getContext())) {
            onResume2();
        }
    }

    private void setupItemClick() {
        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            public void handleItemClick(KGRecyclerView parent, View view, int position, long itemId) {
                CmmBookAlbum cmmBookAlbum = adapter.getItem(position);
                AudioBookNavigator.openCmmAlbumDetail(CategorySubFragment.this, cmmBookAlbum);
                // Closes the tag filter panel if it is open, so it is collapsed when the user
                // comes back.
                clearFilterSelection();
            }

            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long itemId) {
                try {
                    // Click reporting is wrapped so that a failure there cannot block navigation.
                    DataCollector.getInstance().onItemClick(parent, view, position, itemId);
                } catch (Throwable e) {
                }
                handleItemClick(parent, view, position, itemId);
            }
        });
    }

    @Override
    protected List<ProgramPartitionsContentBean.ProgramTagsBean> getTagList() {
        // Sub-tags of this page's tag, looked up in data.getTags().
        return TagFilterHelper.findSubTags(data.getTags(), getTagId());
    }

    @Override
    public CategoryContract.TagFilterCallback getController() {
        return presenter;
    }
}
