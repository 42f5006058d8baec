/*
 * Shows program tags in a RecyclerView, each with a name and an icon loaded by Glide. setTags
 * copies the given list into the adapter's own list. Binding stores each tag bean on its row
 * layout and sets the adapter itself as the click listener. A tap reads the bean back, opens that
 * tag's category from the fragment, and reports a PROGRAM_TAG_CLICK event with the tag id.
 */
package com.zaltatro.android.audiobook.rec;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.android.audiobook.helper.CategoryNavigator;
import com.zaltatro.android.audiobook.widget.KGRadioCommonWhiteRelativeLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;
import java.util.List;

public class ProgramTagsAdapter  extends RecyclerView.Adapter implements View.OnClickListener{
    private DelegateFragment fragment;
    /**
     * The adapter's own copy of the tags. It is never replaced, only cleared and refilled, and
     * getItemCount reads its size.
     */
    private List<ProgramTagsModel.TagsBean>tags=new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder here comes from createTagHolder, so the cast to TagViewHolder holds.
        bindTagHolder((TagViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTagHolder(parent,viewType);
    }

    class TagViewHolder extends RecyclerView.ViewHolder{
        public TagViewHolder(View itemView) {
            super(itemView);
            iconView=(SkinBasicTransIconBtn) itemView.findViewById(R.id.gn1);
            nameView=(TextView)itemView.findViewById(R.id.gn2);
            tagLayout=(KGRadioCommonWhiteRelativeLayout)itemView.findViewById(R.id.dao);
        }

        SkinBasicTransIconBtn iconView;
        TextView nameView;
        KGRadioCommonWhiteRelativeLayout tagLayout;
    }
    public ProgramTagsAdapter(DelegateFragment delegateFragment){
        this.fragment=delegateFragment;
    }
    public void setTags(List<ProgramTagsModel.TagsBean>tags){
        prepareData();
        // Passing in this same list instance returns early, because clearing it first would also
        // empty the source before the copy.
        if(this.tags==tags){
            return;
        }
        // A null argument leaves the list empty; no change notification is sent from here.
        this.tags.clear();
        if(tags!=null){
            this.tags.addAll(tags);
        }
    }
    protected void prepareData() {
        DataChecks.check();
    }
    public TagViewHolder createTagHolder(ViewGroup parent,int type){
        View itemView= LayoutInflater.from(fragment.getContext()).inflate(R.layout.a4v,parent,false);
        return new TagViewHolder(itemView);

    }
    public void bindTagHolder(TagViewHolder holder,int position){
        // A null entry returns early, so a recycled row keeps whatever it showed when it was last
        // bound.
        ProgramTagsModel.TagsBean bean=tags.get(position);
        if(bean==null){
            return;
        }
        holder.nameView.setText(bean.getTag_name());
        holder.iconView.setSkinColorType(SkinColorType.COMMON_WIDGET);
        Glide.with(fragment)
                .load(bean.getIcon())
                .into(holder.iconView);
        // onTagClick reads the bean stored here, which ties each click to the tag currently bound
        // in that row.
        holder.tagLayout.setTag(bean);
        holder.tagLayout.setIsCanPress(true);
        holder.tagLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any Throwable from click collection is swallowed, so the navigation still happens.
        try {
            DataCollector.getInstance().collectClick(v);
        } catch (Throwable e) {

        }
        onTagClick(v);
    }

    public void onTagClick(View v){
        ProgramTagsModel.TagsBean bean=(ProgramTagsModel.TagsBean) v.getTag();
        // A view with no bean tag is ignored: nothing opens and no event is sent.
        if(bean!=null){
            CategoryNavigator.openTagCategory(fragment,bean);
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                    EasyTraceKeys.PROGRAM_TAG_CLICK).setIvar1(String.valueOf(bean.getTag_id())));
        }
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }
}
