/*
 * VIP-category tag page built on CategoryBaseSubFragment. It plugs in a CategoryPagePresenter as
 * the controller and takes the tag's sub-tags for the filters from the loaded data. A tapped item
 * opens the album detail with this page's source path and sends a click event whose path also
 * names the album. Its category id is 1.
 */
package com.zaltatro.android.audiobook.category;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.audiobook.category.filter.panel.TagFilterHelper;
import com.zaltatro.android.audiobook.contract.CategoryContract;
import com.zaltatro.android.audiobook.contract.TagFilterContracts;
import com.zaltatro.android.audiobook.entity.AudioVipTagsEntity;
import com.zaltatro.android.audiobook.entity.CmmBookAlbum;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.List;

@FragmentId(id = 164381642)
public class CategoryVipSubFragment extends CategoryBaseSubFragment<AudioVipTagsEntity> implements TagFilterContracts.CategoryDelegate {
    /**
     * Created in onCreate after the base class has read the arguments and built the filter state,
     * so getController returns null until then.
     */
    private TagFilterContracts.TagFilterDelegate presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter = new CategoryPagePresenter(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupItemClick();
    }

    private void setupItemClick() {
        recyclerView.setOnItemClickListener(new KGRecyclerView.OnItemClickListener() {
            public void handleItemClick(KGRecyclerView parent, View view, int position, long itemId) {
                CmmBookAlbum cmmBookAlbum = adapter.getItem(position);
                AudioBookNavigator.openAlbumDetailWithReplaceSource(CategoryVipSubFragment.this, cmmBookAlbum.getAlbum_id(), getSourcePath());
                // The event path is the source path plus "/" and the album name, so path "A/B/X"
                // and album "N" give "A/B/X/N"; the album id goes in as text.
                StatisticsReporter.onEvent(new StatisticsEvent(
                        KGCommonApplication.getContext(), EasyTraceKeys.VIP_CATEGORY_ALBUM_CLICK).setFo(getSourcePath() + "/" +
                        cmmBookAlbum.getAlbum_name()).setIvar1("" + cmmBookAlbum.getAlbum_id()));
            }

            @Override
            public void onItemClick(KGRecyclerView parent, View view, int position, long itemId) {
                // Click reporting is wrapped so that a failure there cannot block navigation.
                try {
                    DataCollector.getInstance().onItemClick(parent, view, position, itemId);
                } catch (Throwable e) {
                }
                handleItemClick(parent, view, position, itemId);
            }
        });
    }

    @Override
    public CategoryContract.TagFilterCallback getController() {
        return presenter;
    }

    @Override
    protected List<ProgramPartitionsContentBean.ProgramTagsBean> getTagList() {
        // Sub-tags of this page's tag, looked up in data.getData().
        return TagFilterHelper.findSubTags(data.getData(), getTagId());
    }

    @Override
    public int getCategoryId() {
        return 1;
    }
}
