/*
 * Flattens a ProgramTagsModel into a list of two row kinds for a ListView: a header row for each
 * tag that shows the tag and up to its first six sub-tags, followed by grid rows that hold the
 * remaining sub-tags four at a time. setData builds the flat list once through buildItems, and
 * getView picks the layout from each item's type. Tag objects are stored on the clickable views
 * under the R.id.h7f key and as the plain view tag, and the click listeners read them back to open
 * a category and report a click event. Both row kinds use holders that are attached to the
 * inflated view and fully rebound when the view is reused.
 */
package com.zaltatro.android.audiobook.programtag;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.CategoryNavigator;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.widget.SkinTagRelativeLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.skinpro.widget.SkinCommonWhiteRelativeLayout;
import com.zaltatro.common.skinpro.widget.SkinCommonWhiteText;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.util.ArrayList;
import java.util.List;

public class ProgramTagsAdapter extends BaseAdapter {
    private ProgramTagsModel tagsModel;
    private LayoutInflater inflater;
    /**
     * Flattened rows built by setData; null until setData is first called, which the count, type,
     * item and clear methods treat as an empty list.
     */
    private List<TagListItem> items;
    private Context context;
    private DelegateFragment fragment;
    /**
     * Set on each header row's root view; the view carries the parent TagsBean under R.id.h7f,
     * which opens that tag's category and reports a click event with the tag's name, its id and
     * the fragment's source path.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        public void handleTagClick(View view) {
            Object obj = view.getTag(R.id.h7f);
            if (obj instanceof ProgramTagsModel.TagsBean) {
                ProgramTagsModel.TagsBean bean = (ProgramTagsModel.TagsBean) obj;
                CategoryNavigator.openTagCategory(fragment, bean);
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.PROGRAM_TAG_CLICK).setSvar1(bean.getTag_name()).setFo(fragment.getSourcePath()).setIvar1(String.valueOf(bean.getTag_id())));
            }
        }

        @Override
        public void onClick(View view) {
            // 数据收集
            try {
                // Collection failures of any kind are swallowed so the click still reaches the
                // navigation step.
                DataCollector.getInstance().collect(view);
            } catch (Throwable throwable) {
            }
            handleTagClick(view);
        }

    };

    /**
     * Attached to the slots of grid rows; it and childClickListener both route to handleClick, so
     * they differ only in which row kind they are set on.
     */
    private View.OnClickListener sonClickListener = new View.OnClickListener() {
        public void handleSonClick(View view) {
            handleClick(view);
        }

        @Override
        public void onClick(View view) {
            // 数据收集
            try {
                DataCollector.getInstance().collect(view);
            } catch (Throwable th) {
            }
            handleSonClick(view);
        }
    };

    /**
     * Attached to the six sub-tag slots of header rows.
     */
    private View.OnClickListener childClickListener = new View.OnClickListener() {
        public void handleChildClick(View view) {
            handleClick(view);
        }

        @Override
        public void onClick(View view) {
            // 数据收集
            try {
                DataCollector.getInstance().collect(view);
            } catch (Throwable th) {
            }
            handleChildClick(view);
        }

    };

    /**
     * The inflater and context are taken from the fragment once here and reused for every row
     * inflation and image load.
     */
    public ProgramTagsAdapter(DelegateFragment fragment2) {
        this.fragment = fragment2;
        this.inflater = fragment2.getLayoutInflater();
        this.context = fragment2.getContext();
    }

    /**
     * Replaces all rows at once; a null or unsuccessful model yields an empty list rather than
     * null. The list only redraws after the adapter is notified of the change.
     */
    public void setData(ProgramTagsModel programPartitionsModel) {
        this.tagsModel = programPartitionsModel;
        this.items = buildItems(this.tagsModel);
    }

    // Each tag gets a header row; sons beyond the first six are split into extra rows of four
    public List<TagListItem> buildItems(ProgramTagsModel model) {
        // Always returns a non-null list, empty when the model is null or reports no success.
        List<TagListItem> list = new ArrayList<>();
        if (model == null || !model.isSuccess()) {
            return list;
        }
        List<ProgramTagsModel.TagsBean> tagList = model.getTags();
        // Example: a tag with 13 sons gives a header (type 0, index -1) showing sons 0 to 5, then
        // a grid row [6,7,8,9] with index 0 and a grid row [10,11,12] with index 1; a tag with six
        // or fewer sons gives only its header.
        for (ProgramTagsModel.TagsBean tagsBean : tagList) {
            // Counts the grid rows of the current tag and restarts at 0 for every tag.
            int i = 0;
            list.add(new TagListItem(0, tagsBean, -1));
            if (CollectionUtils.isNotEmpty(tagsBean.getSon()) && tagsBean.getSon().size() > 6) {
                int subIndex = 6;
                // Each pass takes the son at subIndex plus up to three that follow it, so only the
                // last row of a tag can hold fewer than four entries.
                while (subIndex < tagsBean.getSon().size()) {
                    ArrayList arrayList = new ArrayList();
                    arrayList.add(tagsBean.getSon().get(subIndex));
                    int subIndex2 = subIndex + 1;
                    if (subIndex2 < tagsBean.getSon().size()) {
                        arrayList.add(tagsBean.getSon().get(subIndex2));
                    }
                    int subIndex3 = subIndex2 + 1;
                    if (subIndex3 < tagsBean.getSon().size()) {
                        arrayList.add(tagsBean.getSon().get(subIndex3));
                    }
                    int subIndex4 = subIndex3 + 1;
                    if (subIndex4 < tagsBean.getSon().size()) {
                        arrayList.add(tagsBean.getSon().get(subIndex4));
                    }
                    int i2 = i + 1;
                    // The row stores i before it is advanced, so the indexes within one tag run 0,
                    // 1, 2 and so on.
                    list.add(new TagListItem(1, tagsBean, arrayList, i));
                    subIndex += 4;
                    i = i2;
                }
            }
        }
        return list;
    }

    @Override
    public int getItemViewType(int position) {
        // Before setData this returns type 0; getCount is then 0, so no row is requested.
        if (this.items == null) {
            return 0;
        }
        return this.items.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two type values buildItems produces, 0 for headers and 1 for grid rows, so
        // ListView keeps a separate pool of recycled views for each kind.
        return 2;
    }

    @Override
    public int getCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        if (this.items == null) {
            return null;
        }
        return this.items.get(position);
    }

    /**
     * Empties the existing list in place instead of dropping it, so items stays non-null and
     * getCount returns 0.
     */
    public void clearItems() {
        if (this.items != null) {
            this.items.clear();
        }
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a different row after setData changes the list.
        return (long) position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        int itemViewType = getItemViewType(i);
        if (itemViewType == 0) {
            return getTagRowView(i, view, viewGroup);
        }
        // buildItems produces only types 0 and 1; for any other type getView returns null.
        if (itemViewType != 1) {
            return null;
        }
        return getTagGridView(i, view, viewGroup);
    }

    public View getTagRowView(int i, View view, ViewGroup viewGroup) {
        TagRowHolder tagRowHolder;
        // getItemViewType keeps the two kinds apart, so a recycled view here is always a header
        // layout and the cast to TagRowHolder holds.
        if (view == null) {
            view = this.inflater.inflate(R.layout.b4s, null);
            // The holder constructor stores itself as the view's tag, which the reuse branch reads
            // back.
            tagRowHolder = new TagRowHolder(view);
        } else {
            tagRowHolder = (TagRowHolder) view.getTag();
        }
        TagListItem tagListItem = this.items.get(i);
        ProgramTagsModel.TagsBean tagsBean = tagListItem.tag;
        tagRowHolder.rootView.setVisibility(View.VISIBLE);
        // The parent tag goes under R.id.h7f, the key tagClickListener reads.
        tagRowHolder.rootView.setTag(R.id.h7f, tagsBean);
        tagRowHolder.rootView.setOnClickListener(tagClickListener);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tagRowHolder.rootView.getLayoutParams();
        // Only the first row of the list gets no top margin; every later header is spaced 10dp
        // from the row above it. The cast assumes the root view sits inside a LinearLayout.
        if (i == 0) {
            layoutParams.setMargins(0, 0, 0, 0);
        } else {
            layoutParams.setMargins(0, DisplayUtil.dipToPx(fragment.getContext(), 10.0f), 0, 0);
        }
        tagRowHolder.rootView.setLayoutParams(layoutParams);
        Glide.with(this.context).load(tagsBean.getIcon()).into(tagRowHolder.iconButton);
        String tag_name = tagsBean.getTag_name();
        tagRowHolder.titleView.setNormalColor(SkinColorType.PRIMARY_TEXT);
        tagRowHolder.iconButton.setSkinColorType(SkinColorType.BASIC_WIDGET);
        tagRowHolder.titleView.setText(tag_name);
        // Sons past the sixth are not shown here; buildItems places them in grid rows below this
        // header.
        int size = CollectionUtils.isNotEmpty(tagsBean.getSon()) ? tagsBean.getSon().size() : 0;
        // All six slots are rewritten on every bind because views are recycled; a slot left
        // untouched would keep the text, tags and listener of an earlier tag.
        for (int index = 0; index < 6; index++) {
            if (index < size) {
                ProgramPartitionsContentBean.ProgramTagsBean programTagsBean = tagsBean.getSon().get(index);
                String tag_name2 = programTagsBean.getTag_name();
                tagRowHolder.tagTexts[index].setText(tag_name2);
                tagRowHolder.tagTexts[index].setTag(programTagsBean);
                tagRowHolder.tagContainers[index].setIsCanPress(true);
                // The container carries the son as its plain tag and the parent under R.id.h7f;
                // handleClick needs both to open the sub-tag category.
                tagRowHolder.tagContainers[index].setTag(programTagsBean);
                tagRowHolder.tagContainers[index].setTag(R.id.h7f, tagsBean);
                tagRowHolder.tagContainers[index].setOnClickListener(childClickListener);
                tagRowHolder.tagLayouts[index].setEdgeVisibility(true, true, true, true);
                tagRowHolder.tagLayouts[index].setBackgroundTranslucent(false);
                tagRowHolder.tagLayouts[index].setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            } else {
                // An empty slot drops both tags and its listener, so it cannot be pressed, shows
                // no text and is hidden from accessibility services.
                tagRowHolder.tagContainers[index].setTag(null);
                tagRowHolder.tagContainers[index].setTag(R.id.h7f, null);
                tagRowHolder.tagContainers[index].setIsCanPress(false);
                tagRowHolder.tagContainers[index].setOnClickListener(null);
                tagRowHolder.tagTexts[index].setTag(null);
                tagRowHolder.tagTexts[index].setText("");
                tagRowHolder.tagIcons[index].setVisibility(View.GONE);
                tagRowHolder.tagLayouts[index].setEdgeVisibility(false, false, false, false);
                tagRowHolder.tagLayouts[index].setBackgroundTranslucent(true);
                // IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS exists only from API 19; older
                // platforms get 2, the value Android defines as IMPORTANT_FOR_ACCESSIBILITY_NO.
                if (Build.VERSION.SDK_INT >= 19) {
                    tagRowHolder.tagLayouts[index].setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                } else {
                    tagRowHolder.tagLayouts[index].setImportantForAccessibility(2);
                }

            }
        }
        return view;
    }

    /**
     * Binds one grid row whose slot k shows the item's children entry k.
     */
    public View getTagGridView(int i, View view, ViewGroup viewGroup) {
        TagGridHolder viewHolder;
        TextView titleTv;
        ImageView tagIcon, iconRight;
        SkinBasicTransIconBtn iconButton;
        SkinCommonWhiteRelativeLayout container;
        int index;
        if (view == null) {
            view = this.inflater.inflate(R.layout.b3w, null);
            viewHolder = new TagGridHolder(view);
            view.setTag(viewHolder);

        } else {
            viewHolder = (TagGridHolder) view.getTag();
        }
        TagListItem listItem = items.get(i);
        // Each slot is first reset to an empty, non-clickable state and then filled only if a son
        // exists for it, so a recycled row keeps no tags from an earlier item.
        for (index = 0; index < viewHolder.layouts.length; index++) {
            titleTv = viewHolder.findTitleView(viewHolder.layouts[index]);
            tagIcon = viewHolder.findTagIcon(viewHolder.layouts[index]);
            iconButton = viewHolder.findIconButton(viewHolder.layouts[index]);
            container = viewHolder.findContainer(viewHolder.layouts[index]);
            iconRight = viewHolder.findIconView(viewHolder.layouts[index]);
            iconButton.setVisibility(View.GONE);
            container.setTag(null);
            container.setTag(R.id.h7f, null);
            if (Build.VERSION.SDK_INT >= 19) {
                viewHolder.layouts[index].setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            } else {
                viewHolder.layouts[index].setImportantForAccessibility(2);
            }
            // children holds one to four entries from buildItems; slots past its size become
            // blank, translucent placeholders. Example: the row [10,11,12] fills slots 0 to 2 and
            // blanks slot 3.
            if (listItem.children.size() > index) {
                ProgramPartitionsContentBean.ProgramTagsBean programTagsBean = listItem.children.get(index);
                if (programTagsBean != null) {
                    viewHolder.layouts[index].setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    container.setIsCanPress(true);
                    // Only the first slot shows its first edge, as the TagGridHolder constructor
                    // also sets; it is set again here because a recycled slot may have been
                    // blanked.
                    if(index == 0){
                        viewHolder.layouts[index].setEdgeVisibility(true, false, true, true);
                    }else{
                        viewHolder.layouts[index].setEdgeVisibility(false, false, true, true);
                    }

                    iconButton.setVisibility(View.GONE);
                    viewHolder.layouts[index].setBackgroundTranslucent(false);
                    // Same tag layout as the header slots, so handleClick can serve both row
                    // kinds.
                    container.setTag(R.id.h7f, listItem.tag);
                    container.setTag(programTagsBean);
                    container.setVisibility(View.VISIBLE);
                    container.setOnClickListener(sonClickListener);
                    titleTv.setText(programTagsBean.getTag_name());
                }
            } else {
                viewHolder.layouts[index].setEdgeVisibility(false, false,false, false);
                viewHolder.layouts[index].setBackgroundTranslucent(true);
                titleTv.setText("");
                tagIcon.setVisibility(View.GONE);
                iconRight.setVisibility(View.GONE);
                container.setIsCanPress(false);
            }
        }

        return view;
    }

    /**
     * Does nothing unless the view carries a parent TagsBean under R.id.h7f, so slots whose tags
     * were cleared ignore clicks. Navigation also needs the son as the plain tag, while the click
     * event always reports the parent tag's name and id, not the son's.
     */
    private void handleClick(View view) {
        Object tag = view.getTag();
        Object tag2 = view.getTag(R.id.h7f);
        if (tag2 instanceof ProgramTagsModel.TagsBean) {
            ProgramTagsModel.TagsBean tagsBean = (ProgramTagsModel.TagsBean) tag2;
            if (tag instanceof ProgramPartitionsContentBean.ProgramTagsBean) {
                AudioBookNavigator.openCategoryWithSubTag(this.fragment, tagsBean, (ProgramPartitionsContentBean.ProgramTagsBean) tag);
            }
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.PROGRAM_TAG_CLICK).setSvar1(tagsBean.getTag_name()).setFo(this.fragment.getSourcePath()).setIvar1(String.valueOf(tagsBean.getTag_id())));
        }
    }

    /**
     * One flattened row: type 0 is a header with no children and index -1; type 1 is a grid row
     * with its sons in children and an index counting grid rows within the same tag from 0.
     */
    public static class TagListItem {
        public List<ProgramPartitionsContentBean.ProgramTagsBean> children;
        public int index;
        public ProgramTagsModel.TagsBean tag;
        public int type;

        public TagListItem(int type2, ProgramTagsModel.TagsBean tagsBean, int i) {
            this.type = type2;
            this.index = i;
            this.tag = tagsBean;
        }

        public TagListItem(int type2, ProgramTagsModel.TagsBean tagsBean,
                           List<ProgramPartitionsContentBean.ProgramTagsBean> list, int i) {
            this.type = type2;
            this.index = i;
            this.tag = tagsBean;
            this.children = list;
        }
    }

    /**
     * Holds the four slot layouts of a grid row and stores itself as the view's tag; the find
     * methods look up a slot's child views by id on every call instead of caching them.
     */
    protected class TagGridHolder {
        public SkinTagRelativeLayout firstLayout;
        public SkinTagRelativeLayout fourthLayout;
        public SkinTagRelativeLayout secondLayout;
        public SkinTagRelativeLayout thirdLayout;
        public SkinTagRelativeLayout[] layouts;

        public TagGridHolder(View view) {
            this.firstLayout = (SkinTagRelativeLayout) view.findViewById(R.id.ax4);
            this.firstLayout.setEdgeVisibility(true, false, true, true);
            this.secondLayout = (SkinTagRelativeLayout) view.findViewById(R.id.ax5);
            this.secondLayout.setEdgeVisibility(false, false, true, true);
            this.thirdLayout = (SkinTagRelativeLayout) view.findViewById(R.id.ax6);
            this.thirdLayout.setEdgeVisibility(false, false, true, true);
            this.fourthLayout = (SkinTagRelativeLayout) view.findViewById(R.id.ax7);
            this.fourthLayout.setEdgeVisibility(false, false, true, true);
            this.layouts = new SkinTagRelativeLayout[]{this.firstLayout, this.secondLayout, this.thirdLayout, this.fourthLayout};
            view.setTag(this);
        }

        /**
         * Each lookup searches only within the given slot, so the same id resolves to a different
         * view in each of the four slots.
         */
        public TextView findTitleView(View parentView) {
            return (TextView) parentView.findViewById(R.id.dtq);
        }

        public ImageView findIconView(View parentView) {
            return (ImageView) parentView.findViewById(R.id.jga);
        }

        public ImageView findTagIcon(View parentView) {
            return (ImageView) parentView.findViewById(R.id.au3);
        }

        public SkinBasicTransIconBtn findIconButton(View parentView) {
            return (SkinBasicTransIconBtn) parentView.findViewById(R.id.jg_);
        }

        public SkinCommonWhiteRelativeLayout findContainer(View parentView) {
            return (SkinCommonWhiteRelativeLayout) parentView.findViewById(R.id.jg9);
        }

    }

    /**
     * Caches the header's root, icon and title, and for slots 0 to 5 the text, icon, container and
     * layout, in the order the getTagRowView loop indexes them.
     */
    private static class TagRowHolder {
        private View rootView;
        private SkinBasicTransIconBtn iconButton;
        private SkinCommonWhiteText titleView;
        private TextView[] tagTexts;
        private ImageView[] tagIcons;
        private SkinCommonWhiteRelativeLayout[] tagContainers;
        public SkinTagRelativeLayout[] tagLayouts;

        public TagRowHolder(View view) {
            // Stored as the view tag first so getTagRowView can read it back when the view is
            // recycled.
            view.setTag(this);
            this.iconButton =  view.findViewById(R.id.axd);
            this.titleView =  view.findViewById(R.id.axe);
            // The root is found by R.id.h7f, the same id that serves as the tag key for TagsBean
            // objects.
            this.rootView = view.findViewById(R.id.h7f);
            this.tagTexts = new TextView[6];
            this.tagIcons = new ImageView[6];
            this.tagLayouts = new SkinTagRelativeLayout[6];
            this.tagContainers = new SkinCommonWhiteRelativeLayout[6];
            SkinTagRelativeLayout tagLayout = view.findViewById(R.id.ax4);
            tagLayout.setEdgeVisibility(false, true, true, true);
            bindTagLayout(tagLayout, 0);
            tagLayout = (SkinTagRelativeLayout) view.findViewById(R.id.ax5);
            tagLayout.setEdgeVisibility(false, true, true, true);
            bindTagLayout(tagLayout, 1);
            tagLayout = (SkinTagRelativeLayout) view.findViewById(R.id.ax6);
            tagLayout.setEdgeVisibility(false, true, true, true);
            bindTagLayout(tagLayout, 2);
            tagLayout =  view.findViewById(R.id.ax7);
            tagLayout.setEdgeVisibility(false, false, true, true);
            bindTagLayout(tagLayout, 3);
            tagLayout = (SkinTagRelativeLayout) view.findViewById(R.id.ax8);
            tagLayout.setEdgeVisibility(false, false, true, true);
            bindTagLayout(tagLayout, 4);
            tagLayout =  view.findViewById(R.id.ax9);
            tagLayout.setEdgeVisibility(false, false, true, true);
            bindTagLayout(tagLayout, 5);
        }

        /**
         * Fills the four parallel arrays at one index from a single slot layout, so index k in
         * every array refers to the same slot.
         */
        private void bindTagLayout(SkinTagRelativeLayout tagLayout, int index) {
            this.tagTexts[index] = (TextView) tagLayout.findViewById(R.id.dtq);
            this.tagIcons[index] = (ImageView) tagLayout.findViewById(R.id.au3);
            this.tagContainers[index] = (SkinCommonWhiteRelativeLayout) tagLayout.findViewById(R.id.jg9);
            this.tagLayouts[index] = tagLayout;
        }

    }
}
