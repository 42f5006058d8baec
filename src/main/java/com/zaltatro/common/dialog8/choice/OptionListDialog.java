/*
 * Dialog that lists text options under a title, and builds its views in base-class hooks rather
 * than in its own constructor. makeTitleView and makeBodyViews inflate the title and list layouts
 * and create the OptionAdapter. The constructor then looks up the title text view and turns off
 * over-scroll on the list. setItems stores the array and only then attaches the adapter, so no
 * rows appear until it has been called.
 */
package com.zaltatro.common.dialog8.choice;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

public class OptionListDialog extends BaseFragmentDialog {

    View titleLayout;
    TextView titleText;
    ListView listView;
    View bodyLayout;
    private CharSequence[] items = null;
    OptionAdapter optionAdapter;

    public OptionListDialog(Context context) {
        super(context);
        // titleLayout and listView are set only by the two hook methods below, which must have run
        // by this point.
        titleText = (TextView) titleLayout.findViewById(R.id.common_botton_dialog_titleview);
        ViewCompat.setOverScrollMode(listView, ViewCompat.OVER_SCROLL_NEVER);
    }

    public void setItems(CharSequence[] items) {
        this.items = items;
        // The list receives the adapter only here, once items is set, because getCount reads
        // items.length. Passing null makes the count throw as soon as the list asks for it.
        listView.setAdapter(optionAdapter);
    }

    @Override
    protected View makeTitleView() {
        LayoutInflater inf = getLayoutInflater();
        View titleV = inf.inflate(R.layout.comm_bottom_dialog_title, null);
        titleLayout = titleV;
        return titleV;
    }

    @Override
    protected View[] makeBodyViews() {
        LayoutInflater inf = getLayoutInflater();
        bodyLayout = inf.inflate(R.layout.comm_bottom_list_dialog_layout, null);
        listView = (ListView) bodyLayout.findViewById(R.id.common_dialog_list);
        // Created here but not attached to the list until setItems is called.
        optionAdapter = new OptionAdapter();
        return new View[] { bodyLayout };
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        listView.setOnItemClickListener(l);
    }

    public void setTitleText(CharSequence title) {
        titleText.setText(title);
    }

    public void setTitleRes(int resTitle) {
        // The resource id is resolved to text through the dialog context's resources.
        titleText.setText(getContext().getResources().getText(resTitle));
    }

    static class OptionHolder {
        TextView label;
    }

    private class OptionAdapter extends BaseAdapter {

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
            OptionHolder holder;
            if (convertView == null) {
                holder = new OptionHolder();
                LayoutInflater inf = getLayoutInflater();
                convertView = inf.inflate(R.layout.common_dialog_option_row, null);
                holder.label = (TextView) convertView.findViewById(R.id.common_optionhint);
                // The skin text color is set only when a row is first inflated. Recycled rows keep
                // the color they were given then.
                holder.label.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
                convertView.setTag(holder);
            } else {
                holder = (OptionHolder) convertView.getTag();
            }
            holder.label.setText(items[position]);
            return convertView;
        }

    }

}
