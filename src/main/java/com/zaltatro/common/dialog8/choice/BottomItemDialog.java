/*
 * Shows a list of text items in a bottom dialog, one row per entry of items, with its title area
 * inflated but hidden. The constructor inflates the list layout and wraps it in a body container
 * through addBodyView. It then binds ItemAdapter, which reads the shared items array on every
 * call. values and selectedIndex are stored, but ItemAdapter reads neither. Callers attach a click
 * listener with setOnItemClickListener and can call initViews to redraw the rows after changing
 * items.
 */
package com.zaltatro.common.dialog8.choice;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.dialog8.BaseFragmentDialog;

/**
 * @description 弹出底部弹出列表选择框
 */
public class BottomItemDialog extends BaseFragmentDialog {

    /**
     * Built by createAdapter in the constructor, so a subclass can supply its own adapter by
     * overriding that method.
     */
    protected BaseAdapter adapter;
    protected ListView listView = null;
    protected CharSequence[] values = null;
    protected CharSequence[] items = null;
    protected int selectedIndex = 0;
    protected View titleLayout;
    protected TextView titleText;

    public BottomItemDialog(Context context, CharSequence[] list, CharSequence[] valueList, int defIndex) {
        super(context);
        LayoutInflater inf = getLayoutInflater();
        View customView = inf.inflate(R.layout.comm_bottom_list_dialog_layout, null);
        addBodyView(customView);
        listView = (ListView) customView.findViewById(R.id.common_dialog_list);
        items = list;
        values = valueList;
        // createAdapter runs after items and values are assigned, so an overriding adapter can
        // already read them.
        adapter = createAdapter();
        listView.setAdapter(adapter);
        selectedIndex = defIndex;
        ViewCompat.setOverScrollMode(listView, ViewCompat.OVER_SCROLL_NEVER);
        // titleLayout is assigned only in makeTitleView, so the title view must already have been
        // built when this line runs.
        titleText = (TextView) titleLayout.findViewById(R.id.common_botton_dialog_titleview);
    }

    /**
     * A null view is ignored. Otherwise the view is placed in the bodyContainer of the view from
     * inflateBodyContainer, and that view's bold bottom divider is hidden. The wrapper is then
     * added to the body full-width and content-high, and after that onBodyViewAdded runs.
     */
    public void addBodyView(View customView) {
        if (null == customView) {
            return;
        }

        View v = inflateBodyContainer();
        ViewGroup bodyContainer = (ViewGroup) v.findViewById(R.id.bodyContainer);
        v.findViewById(R.id.kg_dialog_bottom_divider_bold).setVisibility(View.GONE);
        bodyContainer.addView(customView);
        // getBodyView must return a LinearLayout here, or the cast throws.
        LinearLayout body = (LinearLayout) getBodyView();
        body.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        onBodyViewAdded();
    }

    /** Lays the list out from the current items, once the caller has set them and the listener. */
    public void initViews() {
        adapter.notifyDataSetChanged();
    }

    protected BaseAdapter createAdapter() {
        return new ItemAdapter();
    }

    @Override
    protected View makeTitleView() {
        LayoutInflater inf = getLayoutInflater();
        View titleV = inf.inflate(R.layout.comm_bottom_dialog_title_layout, null);
        titleLayout = titleV;
        // The title starts hidden, and nothing in this class makes it visible again.
        titleLayout.setVisibility(View.GONE);
        return titleV;
    }

    static class ItemHolder {
        TextView text;
        View divider;
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // items must not be null when the list asks for its count. An empty array gives a list
            // with no rows.
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            // Rows are recycled. A row is inflated and its views cached in an ItemHolder tag only
            // when the list hands over no convertView to reuse.
            if (convertView == null) {
                holder = new ItemHolder();
                LayoutInflater inf = getLayoutInflater();
                View v = inf.inflate(R.layout.list_buttom_ai_dialog_item, null);
                holder.text = (TextView) v.findViewById(R.id.item_title);
                holder.divider = v.findViewById(R.id.kg_list_dialog_divider);
                convertView = v;
                v.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            holder.text.setText(items[position]);
            // Only the last row hides its divider: with 3 items, positions 0 and 1 show it and
            // position 2 hides it. Both branches set the visibility because a recycled row keeps
            // whatever state it had before.
            if (position == items.length - 1)
                holder.divider.setVisibility(View.GONE);
            else
                holder.divider.setVisibility(View.VISIBLE);
            return convertView;
        }

    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        listView.setOnItemClickListener(l);
    }

}
