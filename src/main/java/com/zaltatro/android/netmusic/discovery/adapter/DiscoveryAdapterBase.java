package com.zaltatro.android.netmusic.discovery.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.android.mv.MvCategoryData;
import com.zaltatro.android.netmusic.discovery.category.DiscoveryCategory;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The lists of the category pages: rows of type 1 are a group's title, rows of type 2 a line of up
 * to four tags (or one entry). The row holders sit in their views' tags.
 */
public abstract class DiscoveryAdapterBase extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    /** The name of the "all" category, which the lists show first. */
    protected String defaultCategory;
    protected DiscoveryCategory.OnCategoryClickListener listener;

    public DiscoveryAdapterBase(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.defaultCategory = context.getString(com.zaltatro.common.R.string.kg_mv_all_category);
    }

    public void setOnItemClickListener(DiscoveryCategory.OnCategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /** The background of the picked tag. */
    protected Drawable createSelectedBackground() {
        return new ColorDrawable(context.getResources().getColor(R.color.mv_cat_selected_bg));
    }

    /** One row: its type and the tags (or the group, as a tag) it shows. */
    public static class DiscoveryItem {
        public int type;
        public List<MvCategoryData.CategoryTag> content = new ArrayList<>();

        public DiscoveryItem(int type, MvCategoryData.CategoryTag tag) {
            this.type = type;
            content.add(tag);
        }

        public DiscoveryItem(int type, MvCategoryData.MvCategory category) {
            this.type = type;
            MvCategoryData.CategoryTag tag = new MvCategoryData.CategoryTag();
            tag.id = category.id;
            tag.name = category.name;
            content.add(tag);
        }

        public DiscoveryItem(int type, List<MvCategoryData.CategoryTag> tags) {
            this.type = type;
            content.addAll(tags);
        }
    }

    /** A group's title row. */
    public static class SpecialHeaderHolder {
        public final TextView title;

        public SpecialHeaderHolder(View view) {
            title = (TextView) view.findViewById(R.id.mv_cat_title);
            view.setTag(this);
        }
    }

    /** A single entry row. */
    public static class SpecialTitleHolder {
        public final TextView title;

        public SpecialTitleHolder(View view) {
            title = (TextView) view.findViewById(R.id.mv_cat_title);
            view.setTag(this);
        }
    }

    /** A line of tag cells, each a text and a divider. */
    public static class SpecialCategoryHolder {
        public final View[] cells;

        public SpecialCategoryHolder(View view) {
            ViewGroup row = (ViewGroup) view;
            cells = new View[row.getChildCount()];
            for (int i = 0; i < cells.length; i++) {
                cells[i] = row.getChildAt(i);
            }
            view.setTag(this);
        }

        public TextView titleOf(View cell) {
            return (TextView) cell.findViewById(R.id.mv_cat_cell_text);
        }

        public View dividerOf(View cell) {
            return cell.findViewById(R.id.mv_cat_cell_line);
        }

        /** Empties the cells of a reused row: no text, no tag, no click, shown again. */
        public void clear() {
            for (View cell : cells) {
                cell.setVisibility(View.VISIBLE);
                TextView title = titleOf(cell);
                title.setText("");
                title.setTag(null);
                title.setOnClickListener(null);
            }
        }
    }
}
