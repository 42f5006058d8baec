/*
 * Shows category tags as rows, with two special entries that toggle an expanded state. setTags
 * copies the given list, and each row stores its bean on a click view. The arrow appears only for
 * tag ids "0" and "-1", rotated according to the adapter's expanded flag at bind time. Clicking
 * "0" expands and "-1" collapses; each toggle is passed to the ExpandListener and reported as a
 * statistics event, while any other tag opens its category. Rows show a new expanded value only
 * when they are bound again.
 */
package com.zaltatro.android.audiobook.rec;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.android.audiobook.helper.CategoryNavigator;
import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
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

public class TagRecAdapter  extends RecyclerView.Adapter{
    private DelegateFragment fragment;
    private List<ProgramTagsModel.TagsBean> headerTags=new ArrayList<>();
    private List<ProgramTagsModel.TagsBean> footerTags=new ArrayList<>();
    private List<ProgramTagsModel.TagsBean>tags=new ArrayList<>();
    /**
     * Read when rows bind to choose the arrow rotation; it changes only through setExpanded after
     * a click.
     */
    boolean expanded=false;
    /**
     * Optional; setExpanded skips the notification while it is null.
     */
    ExpandListener expandListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTagHolder((TagRecViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTagHolder(parent,viewType);
    }

    class TagRecViewHolder extends KGBookRecRecyclerView.BookRecViewHolder implements View.OnClickListener{
        View rootView;
        private View clickView;
        private TextView nameView;
        private View arrowView;
        public TagRecViewHolder(View itemView) {
            super(itemView);
            rootView=itemView;
            clickView=itemView.findViewById(R.id.goy);
            nameView=(TextView)itemView.findViewById(R.id.goz);
            arrowView=itemView.findViewById(R.id.gp0);
        }
        @Override
        public void bind(Object object,int position){
            bindTag((ProgramTagsModel.TagsBean)object,position);
        }
        public void bindTag(ProgramTagsModel.TagsBean bean,int pos){
            super.bind(bean,pos);
            nameView.setText(bean.getTag_name());
            clickView.setTag(bean);
            clickView.setOnClickListener(this);
            // Ids are compared as strings, ignoring case. Only "0" and "-1" get the arrow, rotated
            // to -90 degrees when expanded and to 90 degrees when collapsed.
            if("0".equalsIgnoreCase(bean.getTag_id())||"-1".equalsIgnoreCase(bean.getTag_id())){
                arrowView.setVisibility(View.VISIBLE);
                arrowView.setRotation(expanded?-90:90);
            }else{
                // GONE is needed for recycled rows that showed an arrow earlier.
                arrowView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().collectClick(v);
            } catch (Throwable e) {

            }
            onTagClick(v);
        }
        
        public void onTagClick(View view){
            Object object=view.getTag();
            // The instanceof test also rejects a null tag.
            if(!(object instanceof ProgramTagsModel.TagsBean)){
                return;
            }
            ProgramTagsModel.TagsBean bean=(ProgramTagsModel.TagsBean) object;
            if(bean==null){
                return;
            }
            // The custom identifier is applied on every click, including expand and collapse,
            // before the branch below.
            CategoryNavigator.applyCustomIdentifier(fragment, "热门分类");
            if("0".equalsIgnoreCase(bean.getTag_id())){
                setExpanded(true);
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                        EasyTraceKeys.HOT_CATEGORY_EXPAND));        
            }else if("-1".equalsIgnoreCase(bean.getTag_id())){
                // Collapse mirrors expand: the flag is set and the listener is told, but no rows
                // are rebound here.
                setExpanded(false);
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                        EasyTraceKeys.HOT_CATEGORY_COLLAPSE));
            }else{
                // Any other tag opens its category and reports the tag name as svar1 and the id as
                // ivar1.
                CategoryNavigator.openTagCategory(fragment,bean);
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                        EasyTraceKeys.CATEGORY_TAG_CLICK).setSvar1(bean.getTag_name()).setIvar1(String.valueOf(bean.getTag_id())));
            }
        }
        
    }
    public TagRecAdapter(DelegateFragment fragment){
        this.fragment=fragment;
    }
    public boolean isExpanded(){
        return expanded;
    }
    /**
     * Only row clicks change the flag, and the listener receives the new value on every call, even
     * when the value has not changed.
     */
    private void setExpanded(boolean expanded){
        this.expanded=expanded;
        if(expandListener!=null){
            expandListener.onExpandChanged(expanded);
        }
    }
    public void setTags(List<ProgramTagsModel.TagsBean>tags){
        prepareData();
        // Returning early for the same list instance avoids clearing it before the copy, which
        // would empty it.
        if(this.tags==tags){
            return;
        }
        this.tags.clear();
        if(tags!=null){
            this.tags.addAll(tags);
        }
    }
    protected void prepareData() {
        DataChecks.check();
    }
    public TagRecViewHolder createTagHolder(ViewGroup parent,int type){
        View itemView=
                LayoutInflater.from(fragment.getContext()).inflate(R.layout.a60,parent,false);
        return new TagRecViewHolder(itemView);

    }
    public void bindTagHolder(TagRecViewHolder holder,int position){
        // Positions map directly onto the tags list; getItemCount counts no extra header or footer
        // rows.
        ProgramTagsModel.TagsBean bean=tags.get(position);
        if(holder!=null){
            holder.bindTag(bean,position);
        }
    }

    public void setExpandListener(ExpandListener listener){
        this.expandListener=listener;
    }
    @Override
    public int getItemCount() {
        return tags.size();
    }
}
