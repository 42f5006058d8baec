/*
 * Backs a RecyclerView that shows one row per program tag, keeping its own copy of the list passed
 * to setTags. Each row's layout carries its tag bean and shares the adapter as click listener. A
 * click opens a category for the selected tag plus the clicked sub-tag, and reports the sub-tag id
 * as a statistics event. Clicks do nothing until setSelectedTag has been given a non-null tag.
 */
package com.zaltatro.android.audiobook.rec;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.widget.SkinPressCornerRelativeLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;
import java.util.List;

public class RecTagAdapter extends RecyclerView.Adapter<RecTagAdapter.TagHolder> implements View.OnClickListener {
    private DelegateFragment fragment;
    /**
     * The adapter's own list; setTags copies into it rather than keeping the caller's list.
     */
    private List<ProgramPartitionsContentBean.ProgramTagsBean> tags = new ArrayList<>();
    /**
     * Stays null until setSelectedTag is called, and onTagClick ignores clicks while it is null.
     */
    private ProgramTagsModel.TagsBean selectedTag;

    public RecTagAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    public void setTags(List<ProgramPartitionsContentBean.ProgramTagsBean> tagList) {
        clearTagPicks();
        // The identity check stops the clear below from emptying the caller's own list when the
        // same instance is passed again. The main-thread check runs either way. The adapter is not
        // notified of changes here.
        if (this.tags == tagList) return;

        this.tags.clear();
        // A null list leaves the adapter empty.
        if (tagList != null) {
            this.tags.addAll(tagList);
        }
    }

    public void setSelectedTag(ProgramTagsModel.TagsBean selectedTag) {
        this.selectedTag = selectedTag;
    }

    protected void clearTagPicks() {
        // Only runs DataChecks.check; being protected, a subclass can add work that runs on every
        // setTags call.
        DataChecks.check();
    }

    @Override
    public TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTagHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(TagHolder holder, int position) {
        bindTag(holder, position);
    }

    public TagHolder createTagHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
        return new TagHolder(LayoutInflater.from(fragment.getContext())
                .inflate(R.layout.a4k, parent, false));
    }

    public void bindTag(TagHolder holder, int position) {
        ProgramPartitionsContentBean.ProgramTagsBean tag = tags.get(position);
        // A null entry returns before binding, so a reused holder keeps the text, tag and listener
        // it had before.
        if (tag == null) return;
        holder.nameView.setText(tag.getTag_name());
        // The bean is stored on the view so onTagClick can read it back from the clicked view.
        holder.itemLayout.setTag(tag);
        holder.itemLayout.setOnClickListener(this);
    }

    public void onTagClick(View view) {
        ProgramPartitionsContentBean.ProgramTagsBean tag = (ProgramPartitionsContentBean.ProgramTagsBean) view.getTag();
        // Both the clicked sub-tag and the selected tag are needed to navigate; the event is
        // reported only when navigation happens.
        if (tag != null && selectedTag != null) {
            AudioBookNavigator.openCategoryWithSubTag(fragment, selectedTag, tag);
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.REC_TAG_CLICK)
                    .setIvar1(String.valueOf(tag.getTag_id())));
        }
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public void onClick(View v) {
        // Any failure in click tracking is swallowed, so the tag click below still runs.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
        }
        onTagClick(v);
    }

    /**
     * Looks up the name text and the clickable layout once per holder, so binding does not search
     * the view tree again.
     */
    class TagHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        SkinPressCornerRelativeLayout itemLayout;

        public TagHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.glo);
            itemLayout = (SkinPressCornerRelativeLayout) view.findViewById(R.id.dao);
        }
    }

}
