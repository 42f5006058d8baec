/*
 * Dialog that lists text options in a ListView and can show one of them in a chosen color. The
 * createTitleView and createBodyViews hooks fill headerView, listView and adapter, and the
 * constructor dereferences headerView and listView right after super(context), so those hooks must
 * already have run by then. setOptions stores the array and attaches the adapter, which reads
 * options directly. setSelectedOption only stores the index and color that getView checks for each
 * row.
 */
package com.zaltatro.android.albumsquare.square.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.BaseFragmentDialog;

public class OptionListDialog extends BaseFragmentDialog {

    View headerView;
    View contentView;
    ListView listView;

    /**
     * selectedIndex starts at 0, but with selectedColor 0 no row is highlighted.
     */
    int selectedIndex;
    int selectedColor;

    TextView titleView;
    OptionAdapter adapter;

    private CharSequence[] options = null;

    public OptionListDialog(Context context) {
        super(context);
        titleView = (TextView) headerView.findViewById(R.id.we);
        ViewCompat.setOverScrollMode(listView,
                ViewCompat.OVER_SCROLL_NEVER);
    }

    public void setOptions(CharSequence[] options) {
        this.options = options;
        // Setting the adapter makes the list rebuild its rows from the new array. Before this call
        // options is null, so the adapter must not be attached earlier.
        listView.setAdapter(adapter);
    }

    @Override
    protected View createTitleView() {
        headerView = this.getLayoutInflater().inflate(R.layout.ga, null);
        return headerView;
    }

    @Override
    protected View[] createBodyViews() {
        contentView = getLayoutInflater().inflate(com.zaltatro.common.R.layout.album_square_pic_bottom_dialog,null);
        listView = (ListView) contentView.findViewById(R.id.x5);
        adapter = new OptionAdapter();
        return new View[]{contentView};
    }

    /** skinned false: the dialog takes the given background instead of the skin's. */
    public void setDialogIcon(boolean skinned, int backgroundRes) {
        if (!skinned) {
            disableSkin(backgroundRes);
        }
    }

    public void setOnItemClickListener (
            AdapterView.OnItemClickListener listener){
        listView.setOnItemClickListener(listener);
    }

    /**
     * This only stores the values, which affect rows shown afterwards, so call it before
     * setOptions. Color 0 leaves every row black.
     */
    public void setSelectedOption (int index,int color) {
        selectedIndex = index;
        selectedColor = color;
    }

    private class OptionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null options array makes this throw.
            return options.length;
        }

        @Override
        public Object getItem(int i) {
            return options[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the tag, so the label lookup runs only when a
            // row is first inflated.
            if (view == null) {
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(com.zaltatro.common.R.layout.album_square_dialog_option_row, null);
                holder.label = (TextView) view.findViewById(R.id.ym);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The color is set in both branches because a recycled row may still carry the
            // highlight from another position. Example: with index 2 and red, row 2 is red and
            // every other row is black.
            if (i == selectedIndex && selectedColor != 0)
                holder.label.setTextColor(selectedColor);
            else
                holder.label.setTextColor(Color.BLACK);
            holder.label.setText(options[i]);
            return view;
        }
    }

    static class ViewHolder {
        TextView label;
    }
}
