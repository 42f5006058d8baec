package com.zaltatro.android.setting.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGLinearLayoutManager;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;

/**
 * Picks how long the cache is kept: one row a choice, a tap going to the listener with the row's
 * position. With the select icon on, the choice stored now carries the icon.
 */
public class ExpireDaysDialog extends Dialog {
    private final OptionAdapter adapter = new OptionAdapter();
    private int[] days = new int[0];
    private boolean showSelectIcon;
    private int selectIconRes;

    public ExpireDaysDialog(Activity activity, KGRecyclerView.OnItemClickListener listener) {
        super(activity);
        KGRecyclerView list = new KGRecyclerView(activity);
        list.setLayoutManager(new KGLinearLayoutManager(activity, 1, false));
        list.setOnItemClickListener(listener);
        list.setAdapter(adapter);
        setContentView(list);
    }

    /** The choices' names and the day counts they stand for, in the same order. */
    public void setData(String[] names, int[] days) {
        this.days = days == null ? new int[0] : days;
        ArrayList<String> items = new ArrayList<>();
        if (names != null) {
            for (String name : names) {
                items.add(name);
            }
        }
        adapter.setData(items);
    }

    public void setSelectIcon(boolean show, int iconRes) {
        this.showSelectIcon = show;
        this.selectIconRes = iconRes;
        adapter.notifyDataSetChanged();
    }

    private class OptionAdapter extends AbstractKGRecyclerAdapter<String> {
        @Override
        public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
            return new KGRecyclerView.ViewHolder<String>(CacheListAdapter.createRow(getContext())) {
                @Override
                public void refresh(String data, int position) {
                    TextView row = (TextView) itemView;
                    row.setText(data);
                    boolean current = position < days.length
                            && days[position] == PreferenceManager2.getInstance().getCacheExpireDays();
                    row.setTextColor(current ? CacheListAdapter.SELECTED_COLOR : CacheListAdapter.NORMAL_COLOR);
                    row.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            showSelectIcon && current ? selectIconRes : 0, 0);
                }
            };
        }
    }
}
