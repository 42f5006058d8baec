/*
 * Backs a RecyclerView of category tags for a category-editing screen. The list is one sequence:
 * the user's own tags come first and the recommended tags follow, and getItem maps each adapter
 * position into one of those two lists. Each item's type field picks a row layout: a section
 * header, a tag, a tab strip or a bottom spacer. An editMode flag (0 normal, 1 edit) changes how
 * tags are drawn and what taps and long presses do. Adding, removing and drag start update the two
 * lists in place and send fine-grained notifications; setData only replaces the data, so the
 * caller must refresh the view after it.
 */
package com.zaltatro.android.netmusic.discovery.adapter;

import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.zaltatro.android.app.drivemode.view.AlphaClickRelativeLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.adapter.model.CategoryItem;
import com.zaltatro.android.netmusic.discovery.special.SpecialListItem;
import com.zaltatro.android.netmusic.discovery.special.widget.SpecialParentCategorySwipeTabView;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.skin.SwipeTabViewScrollContainer;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAlphaCommonRoundedTextView;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.List;

public class CategoryEditAdapter extends RecyclerView.Adapter implements SpecialListItem {

    /**
     * Number of tags per visual line; bindSpace divides the tag count by it to get the line count.
     */
    public static final int ROWS = 4;
    private DelegateFragment fragment;
    private EditModeListener modeListener;
    private TagActionListener actionListener;
    private TabSelectListener tabListener;
    private android.support.v7.widget.helper.ItemTouchHelper dragCallback;
    /**
     * Always shown first; positions 0 to myTags.size()-1 map here, and the recommended tags are
     * offset by this size.
     */
    private List<CategoryItem> myTags = new ArrayList();
    private List<CategoryItem> recommendTags = new ArrayList();
    private List<CategoryItem> tabItems = new ArrayList(); //顶部tab对应的分类
    /**
     * Holds only the non-empty names from tabItems, so an index here matches tabItems only when no
     * tab name is empty.
     */
    private List<String> tabNames = new ArrayList();
    private int editMode = 0; //0正常模式 1编辑模式
    /**
     * The three sizes below are measured once in the constructor and used by bindSpace and
     * findCurrentTab.
     */
    private int screenHeight;
    private int tabHeight;
    private int topOffset;

    public void setModeListener(EditModeListener listener) {
        modeListener = listener;
    }

    public void setActionListener(TagActionListener listener) {
        actionListener = listener;
    }

    public void setTabListener(TabSelectListener listener) {
        tabListener = listener;
    }

    /**
     * Rebinds every row, because each tag's icon and dimming depend on the mode. The listener then
     * gets the button label that matches the new mode.
     */
    public void setEditMode(int editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
        if (modeListener != null) { //编辑按钮文字
            modeListener.setButtonText(this.editMode == 1 ? "完成" : "编辑");
        }
    }

    public int getEditMode() {
        return this.editMode;
    }

    public List<CategoryItem> getMyTags() {
        return myTags;
    }

    /**
     * If any list is null, nothing changes. Each incoming own tag is marked added, and each
     * recommended tag equal to one of them is marked added too, so it shows as already taken. The
     * old contents are cleared and the new ones copied into this adapter's own lists. No notify
     * call is made here.
     */
    public void setData(List<CategoryItem> myTags, List<CategoryItem> recommendTags, List<CategoryItem> tabItems) {
        if (myTags == null || recommendTags == null || tabItems == null)
            return;
        for (CategoryItem tag : myTags) {
            tag.added = true;
        }
        for (CategoryItem tag : recommendTags) {
            if (myTags.contains(tag)) //我的标签和可添加标签，包含相同的
                tag.added = true;
        }
        this.myTags.clear();
        this.myTags.addAll(myTags);
        this.recommendTags.clear();
        this.recommendTags.addAll(recommendTags);
        this.tabItems.clear();
        this.tabNames.clear();
        this.tabItems.addAll(tabItems);
        for (int i = 0; i < tabItems.size(); i++) {
            if (!TextUtils.isEmpty(tabItems.get(i).name)) {
                tabNames.add(tabItems.get(i).name);
            }
        }
    }

    /**
     * The argument is used as an index into tabItems, not as an item id. The method finds that
     * tab's entry among the recommended tags by id and returns its adapter position, offset by
     * myTags.size(); it returns 0 when there is no match.
     */
    public int getTabPosition(int id) {
        CategoryItem item = tabItems.get(id);
        for (int i = 0; i < recommendTags.size(); i++) {
            if (item.id == recommendTags.get(i).id) {
                return myTags.size() + i;
            }
        }
        return 0;
    }

    /**
     * Picks the tab to highlight for the row at adapter position id. Rows in the own-tags section,
     * and positions out of range, give 0. Otherwise the tab is matched by the row's parentName, or
     * by its own name when parentName is empty; if nothing matches, index stays 0.
     */
    public int findCurrentTab(int id, RecyclerView recyclerView) {
        if (id < 0 || id >= getItemCount() || id < myTags.size())
            return 0;
        CategoryItem category = getItem(id);
        boolean tab;
        int index = 0;
        for (int i = 0; i < tabNames.size(); i++) {
            tab = TextUtils.isEmpty(category.parentName) ?
                    TextUtils.equals(category.name, tabNames.get(i)) :
                    TextUtils.equals(category.parentName, tabNames.get(i));
            if (tab) {
                index = i;
                break;
            }
        }

        // The last tab has no next tab to look ahead to, so it is returned as is.
        if (index < 0 || index >= tabItems.size() - 1)
            return index;
        int position = index + 1; //下一个tab的位置
        CategoryItem nextItem = tabItems.get(position);
        int nextPosition = myTags.size() + recommendTags.indexOf(nextItem);
        // A null view means the next tab's row is not laid out (off screen), so the current tab
        // stands.
        View view = recyclerView.getLayoutManager().findViewByPosition(nextPosition);
        if (view == null)
            return index;
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // Threshold is the bottom of the top bar and tab strip plus 27dp. Once the next section's
        // header scrolls up to that line or past it, the next tab counts as current.
        int check = topOffset + tabHeight + DisplayUtils.dp(10) + DisplayUtils.dp(17);
        if (rect.top <= check) {
            return position;
        }
        return index;
    }

    /**
     * Returns null for positions out of range. Callers such as getItemViewType and the bind
     * methods use the result without a null check, so they rely on valid positions.
     */
    public CategoryItem getItem(int position) {
        if (position < 0 || position >= getItemCount())
            return null;
        if (position < myTags.size()) {
            return myTags.get(position);
        } else {
            return recommendTags.get(position - myTags.size());
        }
    }

    /**
     * The fragment must already have a Context, since it is used at once to measure the screen and
     * read dimensions.
     */
    public CategoryEditAdapter(DelegateFragment fragment, android.support.v7.widget.helper.ItemTouchHelper dragCallback) {
        this.fragment = fragment;
        this.dragCallback = dragCallback;
        AppUtils.checkNotNull(fragment);
        AppUtils.checkNotNull(dragCallback);
        screenHeight = DisplayUtils.getScreenHeight(fragment.getContext());
        tabHeight = fragment.getContext().getResources().getDimensionPixelSize(R.dimen.a67);
        topOffset = fragment.getContext().getResources().getDimensionPixelSize(R.dimen.oh);
        // On API 19 and above the status bar height is added to topOffset, so the offset is
        // measured from the top of the screen.
        if (DisplayUtils.getSdkVersion() >= 19)
            topOffset += DisplayUtils.getStatusBarHeight(); //加上状态栏高度
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView hintText;
        SkinAlphaCommonRoundedTextView editButton;

        HeaderViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.gma);
            hintText = (TextView) itemView.findViewById(R.id.h5r);
            editButton = (SkinAlphaCommonRoundedTextView) itemView.findViewById(R.id.h5s);
            // Toggles the edit mode. Entering edit mode is reported as a statistics event with
            // svar1 "2". Leaving it also calls onModeChanged, with the new mode 0.
            editButton.setOnClickListener(new View.OnClickListener() {
                public void handleEditClick(View v) {
                    if (editMode == 0) {
                        setEditMode(1);
                        StatisticsReporter.report(new EasyTraceTask(fragment.getContext(), EasyTraceKeys.CATEGORY_EDIT)
                                .setSvar1("2")); //2我的标签上的编辑按钮点击
                    } else if (editMode == 1) {
                        setEditMode(0);
                        if (modeListener != null)
                            modeListener.onModeChanged(editMode);
                    }
                }
                @Override
                public void onClick(View v) {
                    // Any Throwable from click recording is swallowed, so the edit toggle still
                    // runs.
                    try {
                        DataCollector.getInstance().recordClick(v);
                    } catch (Throwable e) {
                    }
                    handleEditClick(v);
                }
            });
        }
    }

    class TagViewHolder extends RecyclerView.ViewHolder {
        AlphaClickRelativeLayout itemLayout;
        TextView nameText;
        ImageView iconView;

        TagViewHolder(View itemView) {
            super(itemView);
            itemLayout = (AlphaClickRelativeLayout) itemView;
            nameText = (TextView) itemView.findViewById(R.id.h5k);
            iconView = (ImageView) itemView.findViewById(R.id.h5l);
        }
    }

    class SpaceViewHolder extends RecyclerView.ViewHolder {
        Space spacer;

        public SpaceViewHolder(View itemView) {
            super(itemView);
            spacer = (Space) itemView.findViewById(R.id.h5h);
        }
    }

    class TabViewHolder extends RecyclerView.ViewHolder {

        SwipeTabViewScrollContainer scrollContainer;
        SpecialParentCategorySwipeTabView tabView;

        public TabViewHolder(View itemView) {
            super(itemView);
            scrollContainer = (SwipeTabViewScrollContainer) itemView.findViewById(R.id.gn8);
            scrollContainer.setCanDrawLeftShadow(false);
            scrollContainer.setCanDrawRightShadow(false);
            tabView = (SpecialParentCategorySwipeTabView) itemView.findViewById(R.id.dt6);
            tabView.setTabViewScrollContainer(scrollContainer);
            // Tab taps are passed on to tabListener only if one is set at the time of the tap.
            tabView.setOnTabSelectedListener(new SwipeTabView.OnTabSelectedListener() {
                @Override
                public void onTabSelected(int index) {
                    if (tabListener != null)
                        tabListener.onTabSelected(index);
                }
            });
            // The tab strip receives the adapter's tabNames list when the holder is created.
            tabView.setTabArray(tabNames);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type outside 0 to 3 leaves this null.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            viewHolder = new HeaderViewHolder(inflater.inflate(R.layout.adx, parent, false));
        } else if (viewType == 1) {
            viewHolder = new TagViewHolder(inflater.inflate(R.layout.adu, parent, false));
        } else if (viewType == 2) {
            viewHolder = new TabViewHolder(inflater.inflate(R.layout.adw, parent, false));
        } else if (viewType == 3) {
            viewHolder = new SpaceViewHolder(inflater.inflate(R.layout.ads, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from the data, and the instanceof checks skip binding when
        // a recycled holder's class does not match.
        int type = getItemViewType(position);
        if (type == 0) {
            if (holder instanceof HeaderViewHolder)
                bindHeader((HeaderViewHolder) holder, position);
        } else if (type == 1) {
            if (holder instanceof TagViewHolder)
                bindTag((TagViewHolder) holder, position);
        } else if (type == 2) {
            if (holder instanceof TabViewHolder)
                bindTabs((TabViewHolder) holder, position);
        } else if (type == 3) {
            if (holder instanceof SpaceViewHolder)
                bindSpace((SpaceViewHolder) holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 0为标题，1为标签，2为顶部tab，3为填充区域
        CategoryItem item = getItem(position);
        // Type 0 items are headers, except the one whose name equals the first tab name: that
        // position is drawn as the tab strip. Type 3 is the spacer, and every other type is drawn
        // as a tag.
        if (item.type == 3)
            return 3;
        if (item.type == 0)
            return tabNames.size() > 0 && TextUtils.equals(tabNames.get(0), item.name) ? 2 : 0;
        else
            return 1;
    }

    @Override
    public int getItemCount() {
        return myTags.size() + recommendTags.size();
    }

    private void bindHeader(HeaderViewHolder holder, int position) {
        CategoryItem item = getItem(position);
        if (item.type != 0)
            return;
        holder.titleText.setText(item.name);
        // Only the header with this exact name shows the hint and the edit button; their text
        // follows editMode. Every other header hides both.
        if (TextUtils.equals(item.name, "我的分类")) {
            holder.hintText.setVisibility(View.VISIBLE);
            holder.editButton.setVisibility(View.VISIBLE);
            if (editMode == 0) {
                holder.hintText.setText("长按编辑");
                holder.editButton.setText("编辑");
            } else if (editMode == 1) {
                holder.hintText.setText("拖动可排序");
                holder.editButton.setText("完成");
            }
        } else {
            holder.hintText.setVisibility(View.GONE);
            holder.editButton.setVisibility(View.GONE);
        }
    }

    private void bindTag(final TagViewHolder holder, int position) {
        CategoryItem item = getItem(position);
        if (item.type == 0 || item.type == 3)
            return;

        //标签背景色
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(DisplayUtils.dp(4));
        gd.setColor(SkinManager2.getInstance().getColor(SkinColorType.LABEL));
        holder.itemView.setBackground(gd);

        // Alpha, icon visibility and the touch effect are reset first because holders are
        // recycled. Each branch below then sets only the parts it changes.
        holder.nameText.setText(item.name);
        holder.nameText.setAlpha(1);
        holder.iconView.setVisibility(View.INVISIBLE);
        holder.itemLayout.setEnableTrans(true);
        if (editMode == 1) { //编辑模式，显示icon
            if (item.mine) { //我的标签
                // In edit mode, own tags of type 2 are dimmed to 0.3 and get no icon and no touch
                // effect. Other own tags show the fgx icon.
                if (item.type == 2) {
                    holder.nameText.setAlpha(0.3f);
                    holder.itemLayout.setEnableTrans(false);
                } else {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView.setImageResource(R.drawable.fgx);
                    holder.iconView.setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance()
                            .getColor(SkinColorType.BASIC_WIDGET)));
                    holder.iconView.setAlpha(0.5f);
                }
            } else { //推荐标签
                holder.iconView.setVisibility(View.VISIBLE);
                // Recommended tags that are already added show the fgy icon in the common widget
                // color, with no touch effect. Tags not yet added show fgw at half alpha.
                if (item.added) { //已添加
                    holder.iconView.setImageResource(R.drawable.fgy);
                    holder.iconView.setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance()
                            .getColor(SkinColorType.COMMON_WIDGET)));
                    holder.iconView.setAlpha(1f);
                    holder.itemLayout.setEnableTrans(false);
                } else {
                    holder.iconView.setImageResource(R.drawable.fgw);
                    holder.iconView.setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance()
                            .getColor(SkinColorType.BASIC_WIDGET)));
                    holder.iconView.setAlpha(0.5f);
                }
            }
        } else if (editMode == 0) {
            // In normal mode only recommended tags that are already added get an icon; own tags
            // show none.
            if (item.added && !item.mine) { //已添加的推荐标签
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(R.drawable.fgy);
                holder.iconView.setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance()
                        .getColor(SkinColorType.COMMON_WIDGET)));
                holder.iconView.setAlpha(1f);
                holder.itemLayout.setEnableTrans(false);
            }
        }

        // The item and the holder are stored on the view, so the listeners read them at event time
        // and not from values captured when the row was bound.
        holder.itemView.setTag(item);
        holder.itemView.setTag(R.id.e9h, holder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                onTagClick(v);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().recordClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean handleLongClick(View v) {
                CategoryItem item = (CategoryItem) v.getTag();
                TagViewHolder holder = (TagViewHolder) v.getTag(R.id.e9h);
                // In normal mode a long press drags any tag and switches to edit mode. In edit
                // mode only own tags of type 1 can be dragged. The press is always consumed by
                // returning true.
                if (editMode == 0 || editMode == 1 && item.type == 1 && item.mine) {
                    dragCallback.startDrag(holder);
                    if (editMode != 1) { //进入编辑模式
                        setEditMode(1);
                        // The statistics event records the tag as "id:name", with svar1 "1", and
                        // only when the press started edit mode.
                        StringBuffer buffer = new StringBuffer().append(item.id).append(":").append(item.name);
                        StatisticsReporter.report(new EasyTraceTask(fragment.getContext(), EasyTraceKeys.CATEGORY_EDIT)
                                .setSvar1("1") //1标签长按
                                .setAbsSvar3(buffer.toString()));
                    }
                }
                return true;
            }

            @Override
            public boolean onLongClick(View v) {
                try {
                    DataCollector.getInstance().recordLongClick(v);
                } catch (Throwable e) {
                }
                return handleLongClick(v);
            }
        });

    }

    private void bindTabs(TabViewHolder holder, int position) {
        holder.tabView.setCurrentItem(0);
    }

    private void bindSpace(SpaceViewHolder holder, int position) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.spacer.getLayoutParams();
        // Space left below the top bar and tab strip.
        int tagView = screenHeight - topOffset - tabHeight; //可用空间
        int length = -1;
        // Throws if tabItems is empty. The loop counts the type 1 and type 2 recommended items
        // that come after the entry whose id matches the last tab; length stays -1 if that entry
        // is absent.
        CategoryItem overall = tabItems.get(tabItems.size() - 1);
        //统计最后一个tab之后的标签数量
        for (int i = 0; i < recommendTags.size(); i++) {
            CategoryItem item = recommendTags.get(i);
            if (item.id == overall.id) {
                length = 0;
            } else if (length >= 0) {
                if (item.type == 2 || item.type == 1) {
                    length++;
                }
            }
        }

        // Example: 9 tags give ceil(9/4) = 3 lines, so the height is the space left minus 3*35dp,
        // 3*10dp and 60dp. A length of -1 gives ceil(-0.25), which is 0 lines.
        int lines = (int) Math.ceil(length * 1d / ROWS); //行数
        params.height = tagView - DisplayUtils.dp(35) * lines - lines * DisplayUtils.dp(10) - DisplayUtils.dp(60);
        holder.spacer.setLayoutParams(params);
    }

    private void onTagClick(View view) {
        CategoryItem item = (CategoryItem) view.getTag();
        // In edit mode only type 1 tags react, and a recommended tag that is already added is
        // ignored. Any accepted tap also turns off the long-press guide preference.
        if (editMode == 1) { //编辑模式
            if (item.type == 1) {
                if (!item.added || item.mine) { //已经添加的推荐标签不可再加
                    if (AudioEffectPreferences.getInstance().isDiscoverySpecialCategoryLongpressGuideShow()) { //关闭长按引导
                        AudioEffectPreferences.getInstance().setDiscoverySpecialCategoryLongpressGuideShow(false);
                    }
                    if (item.added) {
                        removeTag(item);
                    } else {
                        // Passing true shows a toast when the limit blocks the add.
                        if (!checkTagLimit(true)) //添加时校验数量上限
                            return;
                        addTag(item);
                        // The tapped recommended row is not rebound, so its look is switched to
                        // the added state here, directly on its holder.
                        if (!item.mine) {
                            TagViewHolder holder = (TagViewHolder) view.getTag(R.id.e9h);
                            holder.itemLayout.setEnableTrans(false);
                            holder.itemLayout.setAlpha(1f);
                            holder.iconView.setAlpha(1f);
                            holder.iconView.setImageResource(R.drawable.fgy);
                            holder.iconView.setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance()
                                    .getColor(SkinColorType.COMMON_WIDGET)));
                        }
                    }
                }
            }
        } else if (editMode == 0) { //正常模式
            // In normal mode, own tags of type 2 are reported through onTagClick; every other tag
            // goes to onTagRemove.
            if (item.mine && item.type == 2) {
                if (actionListener != null)
                    actionListener.onTagClick(item.name, item.id);
            } else {
                if (actionListener != null)
                    actionListener.onTagRemove(item.name, item.id);
            }
        }
    }

    private void removeTag(CategoryItem item) {
        // Refuses once the list would drop to six or fewer. Example: with 8 entries the removal
        // goes ahead; with 7 a toast is shown and nothing changes.
        if (myTags.size() - 1 <= 6) {
            fragment.showToast("不能再删除了哦");
            return;
        }
        //更新recommendTags
        int i = 0, position;
        // Every equal recommended entry is unmarked and refreshed. Its position is computed from
        // the current myTags size, before the removal is notified, which matches the order the
        // notifications are sent.
        for (CategoryItem temp : recommendTags) {
            if (item.equals(temp)) {
                temp.added = false;
                position = myTags.size() + i;
                notifyItemChanged(position);
            }
            i++;
        }
        //更新myTags
        i = 0;
        // Only the first equal own entry is removed; the break also avoids changing the list while
        // iterating over it.
        for (CategoryItem temp : myTags) {
            if (item.equals(temp)) {
                myTags.remove(i);
                notifyItemRemoved(i);
                break;
            }
            i++;
        }
    }

    /**
     * The added flag is set on every equal recommended entry without a notify call; onTagClick
     * updates the tapped row itself.
     */
    private void addTag(CategoryItem item) {
        //更新recommendTags
        for (CategoryItem temp : recommendTags) {
            if (item.equals(temp))
                temp.added = true;
        }
        //更新myTags
        item = new CategoryItem(item.id, item.name, 1);
        item.added = true;
        item.mine = true;
        item.parentName = "我的分类";
        myTags.add(item);
        notifyItemInserted(myTags.size() - 1);
    }

    private boolean checkTagLimit(boolean toast) {
        // Adding is allowed while there are fewer than 41 own entries, so the list tops out at 41;
        // a null list also blocks it.
        boolean ret = myTags != null && myTags.size() < 41;
        if (!ret && toast)
            ToastUtils.showToast(KGCommonApplication.getContext(), "自定义标签超过上限");
        return ret;
    }

    /**
     * For SpecialListItem this reports the size of the own-tags list, a page size of 2, and
     * isLoaded as always true.
     */
    @Override
    public int getPageIndex() {
        return myTags.size();
    }

    @Override
    public int getPageSize() {
        return 2;
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    /**
     * setButtonText is called on every setEditMode call; onModeChanged is called only when the
     * header button leaves edit mode.
     */
    public interface EditModeListener {
        void onModeChanged(int mode);

        void setButtonText(String text);
    }

    /**
     * Both callbacks receive the tapped tag's name and id, and fire only in normal mode.
     */
    public interface TagActionListener {
        void onTagClick(String name, int id);

        void onTagRemove(String name, int id);
    }

    public interface TabSelectListener {
        void onTabSelected(int position);
    }

}
