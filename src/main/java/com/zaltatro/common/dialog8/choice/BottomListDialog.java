/*
 * Bottom list dialog that marks one row as chosen. Each row shows an item's text, plus a visible
 * check button only on the row whose position equals selectedIndex. The constructor passes the
 * inflated list layout to setBodyViews, binds ItemAdapter over the shared items array, reads the
 * title text from titleLayout and then applies disableSkin. setSelectedIndex moves the mark and
 * redraws the rows. setTextGravity only affects rows bound after it is called.
 */
package com.zaltatro.common.dialog8.choice;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.dialog8.BaseFragmentDialog;

/**
 * @description 弹出底部弹出列表选择框
 */
public class BottomListDialog extends BaseFragmentDialog {

    protected BaseAdapter adapter;
    protected ListView listView = null;
    protected CharSequence[] values = null;
    protected CharSequence[] items = null;
    protected int selectedIndex = 0;
    protected View titleLayout;
    protected TextView titleText;
    /**
     * 0 keeps the row layout's own gravity. Any other value is passed to setGravity when a row is
     * bound.
     */
    private int textGravity = 0;

    public BottomListDialog(Context context, CharSequence[] list, CharSequence[] valueList, int defIndex) {
        super(context);
        LayoutInflater inf = getLayoutInflater();
        View customView = inf.inflate(R.layout.comm_bottom_list_dialog_layout, null);
        View[] views = {customView};
        setBodyViews(views);
        listView = (ListView) customView.findViewById(R.id.common_dialog_list);
        items = list;
        values = valueList;
        adapter = createAdapter();
        listView.setAdapter(adapter);
        selectedIndex = defIndex;
        ViewCompat.setOverScrollMode(listView, ViewCompat.OVER_SCROLL_NEVER);
        // titleLayout is assigned only in makeTitleView, so the title view must already exist
        // here.
        titleText = (TextView) titleLayout.findViewById(R.id.common_botton_dialog_titleview);
        // Has to come after titleText is set, because the override below colors titleText.
        disableSkin(R.drawable.base_pop_dialog_backgroung);
    }

    protected BaseAdapter createAdapter() {
        return new ItemAdapter();
    }

    @Override
    protected View makeTitleView() {
        LayoutInflater inf = getLayoutInflater();
        View titleV = inf.inflate(R.layout.comm_bottom_dialog_title_layout, null);
        titleLayout = titleV;
        return titleV;
    }

    public void setTitleText(CharSequence title) {
        titleText.setText(title);
    }

    static class ItemHolder {
        TextView text;
        ImageButton button;
        View divider;
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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
            if (convertView == null) {
                holder = new ItemHolder();
                LayoutInflater inf = getLayoutInflater();
                View v = inf.inflate(R.layout.list_buttom_dialog_item, null);
                holder.text = (TextView) v.findViewById(R.id.item_title);
                holder.button = (ImageButton) v.findViewById(R.id.item_rb);
                holder.divider = v.findViewById(R.id.kg_list_dialog_divider);
                convertView = v;
                v.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            // While headlineTextColor is false, every bound row's text is given the skin primary
            // text color.
            if (!headlineTextColor) {
                holder.text.setTextColor(mContext.getResources().getColor(R.color.skin_primary_text));
            }
            holder.text.setText(items[position]);
            if (textGravity != 0) {
                holder.text.setGravity(textGravity);
            }
            // The row's position is stored on the check button as its tag.
            holder.button.setTag(new Integer(position));

            // Only the row at selectedIndex shows the button. An index outside 0 to items.length -
            // 1 shows it on no row.
            if (selectedIndex == position) {
                holder.button.setVisibility(View.VISIBLE);
                // Both branches copy the row's visible text into its content description, so that
                // text is read out whether or not the row is selected.
                holder.text.setContentDescription(holder.text.getText() + "");
            } else {
                holder.button.setVisibility(View.GONE);
                holder.text.setContentDescription(holder.text.getText() + "");
            }
            // The last row hides its divider. Both branches are needed because recycled rows keep
            // their earlier visibility.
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

    /**
     * Notifying the adapter redraws the visible rows, so the mark moves at once.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        adapter.notifyDataSetChanged();
    }

    public TextView getTitleView() {
        return titleText;
    }

    /**
     * Nothing is redrawn here; the gravity is applied as rows are next bound.
     */
    public void setTextGravity(int gravity) {
        this.textGravity = gravity;
    }

    /** The cancel (negative) button follows the skin, or, with useSkin false, takes the given background. */
    public void setCancelStyle(boolean useSkin, int backgroundRes) {
        // With useSkin true nothing changes here. With useSkin false, the change is also skipped
        // when getNegativeButton returns null.
        if (!useSkin && getNegativeButton() != null) {
            getNegativeButton().setBackgroundResource(backgroundRes);
        }
    }

    @Override
    public void disableSkin(int mResid) {
        super.disableSkin(mResid);
        titleText.setTextColor(mContext.getResources().getColor(R.color.skin_primary_text));
    }

}
