package com.zaltatro.android.setting.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the clear-cache page: each kind of cache with its size and a mark when it is picked.
 * A row carries its CacheItem as its tag, and a tap on it goes to the page's listener.
 */
public class CacheListAdapter extends AbstractKGRecyclerAdapter<CacheItem> {
    static final int SELECTED_COLOR = 0xFF08AAEA;
    static final int NORMAL_COLOR = Color.GRAY;

    private final Context context;
    private final View.OnClickListener itemClickListener;

    public CacheListAdapter(Context context, View.OnClickListener itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    public void setItems(List<CacheItem> items) {
        setData(items);
    }

    public ArrayList<CacheItem> getItems() {
        return getDatas();
    }

    /** Picks every row, "all" included. */
    public void selectAll() {
        for (CacheItem item : mDatas) {
            item.setSelected(true);
        }
    }

    /** Clears every row, "all" included. */
    public void unselectAll() {
        for (CacheItem item : mDatas) {
            item.setSelected(false);
        }
    }

    /** Clears only the "all" row (type 0), leaving the single kinds as they are. */
    public void unselectAllOption() {
        for (CacheItem item : mDatas) {
            if (item.getType() == 0) {
                item.setSelected(false);
            }
        }
    }

    /** True when every kind other than "all" is picked. */
    public boolean isAllChildSelected() {
        for (CacheItem item : mDatas) {
            if (item.getType() != 0 && !item.isSelected()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(createRow(context));
    }

    static TextView createRow(Context context) {
        TextView row = new TextView(context);
        int padding = DisplayUtils.dip2px(15.0f);
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    static void bindRow(TextView row, CacheItem item) {
        row.setText((item.isSelected() ? "\u2611 " : "\u2610 ") + item.getName() + "  "
                + StringUtils.formatSize(item.getSize()));
        row.setTextColor(item.isSelected() ? SELECTED_COLOR : NORMAL_COLOR);
        row.setTag(item);
    }

    private class RowHolder extends KGRecyclerView.ViewHolder<CacheItem> {
        RowHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void refresh(CacheItem data, int position) {
            bindRow((TextView) itemView, data);
            itemView.setOnClickListener(itemClickListener);
        }
    }
}
