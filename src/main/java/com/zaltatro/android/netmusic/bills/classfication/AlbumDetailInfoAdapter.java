/*
 * Feeds a list with five fixed rows of album details. The constructor fills the labels for rows
 * 0–3 from string resources, setValues fills the text for all five rows, and getView binds each
 * row into one recycled layout. Rows 0–3 show a label beside its value. Row 4 uses a second view
 * type that hides both and shows only its value in the remark view. Until setValues runs, every
 * value is null.
 */
package com.zaltatro.android.netmusic.bills.classfication;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.common.R;

final class AlbumDetailInfoAdapter extends BaseAdapter {

    private Context context;
    /**
     * Both arrays have five slots, one per row; keys[4] stays null because the row-4 branch of
     * getView never reads a label.
     */
    private String[] values = new String[5];
    private String[] keys = new String[5];

    public AlbumDetailInfoAdapter(Context context) {
        this.context = context;
        keys[0] = context.getString(R.string.album_detail_info_keys_name);
        keys[1] = context.getString(R.string.album_detail_info_keys_language);
        keys[2] = context.getString(R.string.album_detail_info_keys_publish_date);
        keys[3] = context.getString(R.string.album_detail_info_keys_type);
    }

    /**
     * Values are stored by row index: name 0, lang 1, pubTime 2, type 3, rel 4.
     */
    public void setValues(String name, String lang, String company, String pubTime, String type, String rel) {
        values[0] = name;
        values[1] = lang;
        values[2] = pubTime;
        values[3] = type;
        values[4] = rel;
    }

    @Override
    public int getCount() {
        // Always 5, since values is a fixed-size array, so five rows are drawn even before
        // setValues has run.
        return values.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            // A recycled view may come from either view type, so both branches below reset the
            // visibility of all three text views.
            convertView = LayoutInflater.from(context).inflate(com.zaltatro.android.remix.R.layout.bb, null);
        }

        TextView name = (TextView) convertView.findViewById(com.zaltatro.android.remix.R.id.e0l);
        TextView desc = (TextView) convertView.findViewById(com.zaltatro.android.remix.R.id.e0n);
        TextView remark = (TextView) convertView.findViewById(com.zaltatro.android.remix.R.id.e03);


        if (getItemViewType(position) == 0) {
            name.setVisibility(View.VISIBLE);
            desc.setVisibility(View.VISIBLE);
            remark.setVisibility(View.GONE);
            name.setText(keys[position]);
            desc.setText(values[position]);
        } else {
            name.setVisibility(View.GONE);
            desc.setVisibility(View.GONE);
            remark.setVisibility(View.VISIBLE);
            remark.setText(values[position]);
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 4, the rel value, gets type 1 and positions 0–3 get type 0, which matches
        // getViewTypeCount returning 2.
        return (position == 4) ? 1 : 0;
    }
}
