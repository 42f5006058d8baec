/*
 * Shows a flat list of tags as clickable rows, each with a name and an arrow whose visibility and
 * rotation depend on the tag id. Entries with ids -2 and -1 toggle the expanded flag, report it to
 * the ExpandListener and send a statistics event. Any other id opens the category for selectedTag
 * with that id and posts a RecordHolder on the default EventBus. setTags copies the incoming list,
 * and tagList holds the copy.
 */
package com.zaltatro.android.audiobook.categoryRec.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.audiobook.categoryRec.event.RecordHolder;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.android.audiobook.helper.CategoryNavigator;
import com.zaltatro.android.audiobook.rec.ExpandListener;
import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TagsAdapter extends RecyclerView.Adapter<TagsAdapter.TagViewHolder> {
    /**
     * Read by bindTag for the arrow rotation of the -2 and -1 rows. Changing it does not rebind
     * rows, so the arrow updates on the next bind.
     */
    private boolean expanded;

    public boolean isExpanded() {
        return expanded;
    }

    class TagViewHolder extends KGBookRecRecyclerView.BookRecViewHolder implements View.OnClickListener {
        View itemRoot;

        private View tagContainer;

        private TextView tagName;

        private View arrow;

        public TagViewHolder(View itemView) {
            super(itemView);
            this.itemRoot = itemView;
            tagContainer = itemView.findViewById(R.id.goy);
            tagName = (TextView) itemView.findViewById(R.id.goz);
            arrow = itemView.findViewById(R.id.gp0);
        }

        @Override
        public void bind(Object item, int position) {
            bindTag((ProgramPartitionsContentBean.ProgramTagsBean) item, position);
        }

        public void bindTag(ProgramPartitionsContentBean.ProgramTagsBean programTagsBean, int position) {
            super.bind(programTagsBean, position);
            tagName.setText(programTagsBean.getTag_name());
            // The bean is stored as the view tag so onTagClicked can read it back from the clicked
            // view.
            tagContainer.setTag(programTagsBean);
            tagContainer.setOnClickListener(this);
            // -2 and -1 are the expand and collapse entries
            if (-2 != programTagsBean.getTag_id() && -1 != programTagsBean.getTag_id()) {
                // Among ordinary ids, only 0 shows an unrotated arrow; every other id hides it.
                if (programTagsBean.getTag_id() == 0) {
                    arrow.setVisibility(View.VISIBLE);
                    arrow.setRotation(0);
                } else {
                    arrow.setVisibility(View.GONE);
                }
            } else {
                arrow.setVisibility(View.VISIBLE);
                // The toggle rows point the arrow to -90 degrees when expanded and to 90 when
                // collapsed.
                arrow.setRotation(expanded ? -90 : 90);
            }
        }

        @Override
        public void onClick(View v) {
            // Tracking failures are swallowed so that a problem in DataCollector never stops the
            // click from being handled.
            try{
                DataCollector.getInstance().trackClick(v);
            }catch (Throwable ignore){}
            onTagClicked(v);
        }

        public void onTagClicked(View v) {
            Object tag = v.getTag();
            if (tag instanceof ProgramPartitionsContentBean.ProgramTagsBean) {
                ProgramPartitionsContentBean.ProgramTagsBean ptags = (ProgramPartitionsContentBean.ProgramTagsBean) tag;
                if (ptags == null) {
                    return;
                }
                if (-2 == ptags.getTag_id()) {
                    // Only the flag and listener change here, and no navigation happens; the
                    // listener decides how the list reacts.
                    setExpanded(true);
                    StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.TAGS_EXPAND));
                    return;
                } else if (-1 == ptags.getTag_id()) {
                    setExpanded(false);
                    StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.TAGS_COLLAPSE));
                    return;
                } else {
                    onTagSelected(ptags.getTag_id());
                }
            }
        }
    }

    private List<ProgramPartitionsContentBean.ProgramTagsBean> tagList = new ArrayList<>();

    ExpandListener listener;

    private DelegateFragment fragment;

    /**
     * Required for navigation: onTagSelected does nothing until a selected tag and the fragment
     * are both set.
     */
    private ProgramTagsModel.TagsBean selectedTag;

    public TagsAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    public void setSelectedTag(ProgramTagsModel.TagsBean selectedTag) {
        this.selectedTag = selectedTag;
    }

    public void setTags(List<ProgramPartitionsContentBean.ProgramTagsBean> data) {
        // logExposure runs on every call, even when the list is unchanged.
        logExposure();
        // Passing tagList itself returns early; otherwise clear() would empty it before addAll
        // copied it. setTags does not notify the RecyclerView, so callers must refresh it.
        if (tagList == data) {
            return;
        }
        tagList.clear();
        // null simply leaves the list empty.
        if (data != null)
            tagList.addAll(data);
    }

    protected void logExposure() {
        DataChecks.verify();
    }

    public void setListener(ExpandListener listener) {
        this.listener = listener;
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTagHolder(parent, viewType);
    }

    public TagViewHolder createTagHolder(ViewGroup parent, int viewType) {
        return new TagViewHolder(LayoutInflater.from(fragment.getContext()).inflate(R.layout.a5n, parent, false));
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        bindTagHolder(holder, position);
    }

    public void bindTagHolder(TagViewHolder holder, int position) {
        ProgramPartitionsContentBean.ProgramTagsBean programTagsBean = tagList.get(position);
        if (holder != null) {
            holder.bindTag(programTagsBean, position);
        }
    }

    @Override
    public int getItemCount() {
        return tagList.size();
    }

    /**
     * The listener is optional; with none set, only the field changes.
     */
    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
        if (listener != null) {
            listener.onExpandChanged(expanded);
        }
    }

    private void onTagSelected(int tagId) {
        // tagId is passed both to openAudioBookCategory and as the RecordHolder position, and the
        // fragment is attached as its payload.
        if (selectedTag != null && fragment != null) {
            CategoryNavigator.applyCustomIdentifier(fragment, "三级分类");
            CategoryNavigator.openAudioBookCategory(fragment, selectedTag, tagId);
            RecordHolder recordHolder = new RecordHolder(2, selectedTag);
            recordHolder.setPayload(fragment).setPosition(tagId);
            EventBus.getDefault().post(recordHolder);
        }
    }
}
