/*
 * Flattens MvCategoryData into a list of rows and renders them. The first row always holds a
 * single default-category cell. Then each category adds a header row (type 1), followed by rows of
 * up to four sub-category cells (type 2). getView highlights the cell whose name equals
 * selectedCategory. A tap on a cell finds that cell's parent category, reports it to the inherited
 * listener and redraws the list. items is null until setData runs, so setData must come before the
 * list asks for getCount or any views.
 */
package com.zaltatro.android.mv.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.mv.MvCategoryData;
import com.zaltatro.android.netmusic.discovery.adapter.DiscoveryAdapterBase;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * MV分类Adapter
 */
public class MvCategoryAdapter extends DiscoveryAdapterBase {
    /**
     * Selection is matched by cell name, not by id.
     */
    private String selectedCategory = "";
    private MvCategoryData categoryData;
    private List<DiscoveryItem> items;

    public MvCategoryAdapter(Context context) {
        super(context);
        // Starts on the base class's default category, so the default cell renders as selected
        // until another name is set.
        selectedCategory = this.defaultCategory;
    }

    public void setData(MvCategoryData data) {
        this.categoryData = data;
        // Replaces the whole row list on every call, built from the new data.
        items = buildItems(data);
    }

    /**
     * Does not redraw by itself; the new highlight appears the next time rows are bound.
     */
    public void setSelectedCategory(String category) {
        this.selectedCategory = category;
    }

    @Override
    public int getItemViewType(int position) {
        // Types are 1 for headers and 2 for cell rows, as assigned in buildItems.
        return items.get(position).type;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            // 大类标题
            SpecialHeaderHolder holder = (convertView != null && (convertView.getTag() instanceof SpecialHeaderHolder)) ? (SpecialHeaderHolder) convertView.getTag() : null;
            if (holder == null) {
                convertView = inflater.inflate(R.layout.ati, null);
                holder = new SpecialHeaderHolder(convertView);
            }

            DiscoveryItem item = items.get(position);
            // A header row is built from exactly one category; any other count is only logged, and
            // the view keeps whatever it last showed.
            if (item.content.size() == 1) {
                holder.title.setText(item.content.get(0).name);
                // The title's tag holds the category id.
                holder.title.setTag(item.content.get(0).id);
            } else {
                DebugLog.d("BLUE", "DiscoverySpecialCategory header item wrong count: " + item.content.size());
            }
        } else if (viewType == 2) {
            SpecialCategoryHolder holder = (convertView != null && (convertView.getTag() instanceof SpecialCategoryHolder)) ? (SpecialCategoryHolder) convertView.getTag() : null;
            // 复用的holder先清空
            if (holder != null) {
                // A reused cell row is cleared before it is refilled, so nothing from its previous
                // row shows through.
                holder.clear();
            }
            if (holder == null) {
                convertView = inflater.inflate(R.layout.ath, null);
                holder = new SpecialCategoryHolder(convertView);
            }
            final SpecialCategoryHolder holderTemp = holder;
            DiscoveryItem item = items.get(position);
            // Walks every cell of the layout; cells past the row's content take the empty branch
            // below.
            for (int i = 0; i < holderTemp.cells.length; i++) {
                final int index = i;
                if (item.content.size() > index) {
                    TextView titleView = holderTemp.titleOf(holderTemp.cells[i]);
                    if(DebugLog.DEBUG){
                       DebugLog.print("woca","打印:"+item.content.get(i).name);
                    }
                    titleView.setText(item.content.get(i).name);
                    //使用tag存储每个cell的标签值
                    titleView.setTag(item.content.get(i));
                    titleView.setOnClickListener(itemClickListener);
                    // A match gets a zero-padding divider, a selected background and the theme
                    // text color; every other cell is reset to the gray style, which matters for
                    // recycled views.
                    if (TextUtils.equals(item.content.get(i).name, selectedCategory)) {
                        //选中样式
                        holderTemp.dividerOf(holderTemp.cells[i]).setPadding(0, 0, 0, 0);
                        holderTemp.dividerOf(holderTemp.cells[i]).setBackgroundColor(context.getResources().getColor(R.color.a63));
                        titleView.setBackgroundDrawable(createSelectedBackground());
                        titleView.setTextColor(SkinManager.getThemeColor(context));
                    } else {
                        //非选中样式
                        holderTemp.dividerOf(holderTemp.cells[i]).setBackgroundColor(context.getResources().getColor(com.zaltatro.common.R.color.kg_mv_category_item_line));
                        titleView.setBackgroundColor(context.getResources().getColor(R.color.a63));
                        titleView.setTextColor(context.getResources().getColor(com.zaltatro.common.R.color.kg_discovery_special_category_gray));
                    }
                } else {
                    // Row 0 is the default row with one entry, so its spare cells are hidden; a
                    // short row elsewhere keeps its spare cells, blank but with a divider color.
                    if(position == 0){
                        holderTemp.cells[i].setVisibility(View.GONE);
                    }else{
                        //画分割线并清空内容
                        holderTemp.dividerOf(holderTemp.cells[i]).setBackgroundColor(context.getResources().getColor(com.zaltatro.common.R.color.kg_mv_category_item_line));
                        holderTemp.titleOf(holderTemp.cells[i]).setText("");
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * One listener is shared by every cell; the CategoryTag on the tapped view identifies which
     * cell it was.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Any failure in click tracking is swallowed, so the click itself is still
                // handled.
                DataCollector.getInstance().trackClick( v );
            } catch (Throwable e) { ;
            }
            handleItemClick(v);
        }

        private void handleItemClick(View v) {
            // Only views tagged with a CategoryTag react; header titles carry an id tag and are
            // ignored.
            Object item = v.getTag();
            if (item instanceof MvCategoryData.CategoryTag) {
                MvCategoryData.CategoryTag categoryTag = (MvCategoryData.CategoryTag) item;
                // 根据子分类名称查找对应的父分类ID和名称
                int parentId = 0;
                String parentName = "";
                if (categoryData != null) {
                    for (MvCategoryData.MvCategory category : categoryData.categories) {
                        if (category.items != null) {
                            for (MvCategoryData.MvCategory.CategoryGroupItem subItem : category.items) {
                                if (TextUtils.equals(subItem.name, categoryTag.name)) {
                                    parentId = category.id;
                                    parentName = category.name;
                                    break;
                                }
                            }
                            if (parentId > 0) break;
                        }
                    }
                }
                // notifyDataSetChanged redraws the rows, but the highlight follows
                // selectedCategory, which this handler does not change itself.
                if (listener != null && categoryTag != null) {
                    listener.onCategoryClick(categoryTag, parentId, parentName);
                    notifyDataSetChanged();
                }
            }
        }

    };

    public List<DiscoveryItem> buildItems(MvCategoryData categoryData) {
        List<DiscoveryItem> items = new ArrayList<>();
        // The default row is always first, even with no data. Its tag is made like the other
        // cells', with a group size of 1 and index 0.
        MvCategoryData.MvCategory.CategoryGroupItem item = new MvCategoryData.MvCategory.CategoryGroupItem(defaultCategory, null);
        item.toTag(1, 0);
        items.add(new DiscoveryItem(2, item));
        // Null data, or data without categories, yields only the default row.
        if (categoryData == null || categoryData.categories == null) {
            return items;
        }

        for (int i = 0; i < categoryData.categories.size(); i++) {
            MvCategoryData.MvCategory category = categoryData.categories.get(i);
            // 大类标题
            items.add(new DiscoveryItem(1, category));
            if (category.items == null) {
                continue;
            }
            // 每4个子分类为一行
            int column = 4;
            // Chunks each category's items into rows of four. For example, 10 items give rows
            // holding indices 0-3, 4-7 and 8-9, so the last row has two cells. Each tag gets the
            // group size and its own index.
            for (int j = 0; j < category.items.size(); j += column) {
                List<MvCategoryData.CategoryTag> cellTags = new ArrayList<>();
                cellTags.add(category.items.get(j).toTag(category.items.size(), j));
                if (j + 1 < category.items.size()) {
                    cellTags.add(category.items.get(j + 1).toTag(category.items.size(), j + 1));
                }
                if (j + 2 < category.items.size()) {
                    cellTags.add(category.items.get(j + 2).toTag(category.items.size(), j + 2));
                }
                if (j + 3 < category.items.size()) {
                    cellTags.add(category.items.get(j + 3).toTag(category.items.size(), j + 3));
                }
                items.add(new DiscoveryItem(2, cellTags));
            }
        }

        return items;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes whenever rows are rebuilt.
        return position;
    }
}
