/*
 * Shows tag groups as rows, one for each RelativeTagGroup in the adapter's own copy of the list.
 * The row at selectedPosition is drawn selected and has its divider shown. Neither
 * setSelectedPosition nor setItems redraws, so callers call refresh afterwards.
 */
package com.zaltatro.android.netmusic.discovery.relativelist.adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.android.netmusic.discovery.relativelist.entity.MasterListItem;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.RelativeTagGroup;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.tag.RelativeTagInfo;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

import java.util.ArrayList;

public class TagSelectAdapter extends BaseAdapter {
    private int selectedPosition = 0;
    private ArrayList<MasterListItem> items = new ArrayList<>();

    @Override
    public Object getItem(int position) {
        return getTagInfo(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selected) {
        this.selectedPosition = selected;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public RelativeTagInfo getTagInfo(int i) {
        // Every item must be a RelativeTagGroup, or this cast throws ClassCastException.
        RelativeTagGroup group = (RelativeTagGroup) items.get(i);
        return group.getTagInfo();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bbq, parent, false);
            holder.textView = convertView.findViewById(R.id.jcp);
            holder.divider = convertView.findViewById(R.id.jcq);
            convertView.setTag(R.id.jco, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.jco);
        }
        RelativeTagInfo tagInfo = getTagInfo(position);
        // Concatenating with "" always gives a String, so a null tag text becomes the four
        // characters null and is shown at 12sp.
        String text = "" + tagInfo.getText();
        boolean isSelected = selectedPosition == position;
        // The text view carries its position and the row carries its RelativeTagInfo as untyped
        // tags, while the holder sits under the R.id.jco key.
        holder.textView.setTag(position);
        // Text of 4 or more characters is drawn at 12sp and shorter text at 13sp; a 3-character
        // tag gets 13sp.
        holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, text.length() >= 4 ? 12 : 13);
        holder.textView.setSelected(isSelected);
        // The skin manager is asked for the divider colour on every bind, so a refresh after a
        // skin change repaints it.
        holder.divider.setBackgroundColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        holder.divider.setVisibility(isSelected ? View.VISIBLE : View.GONE);

        holder.textView.setText(text);
        convertView.setTag(tagInfo);
        return convertView;
    }

    class ViewHolder {
        TextView textView;
        View divider;
    }

    /**
     * 刷新
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public ArrayList<MasterListItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<MasterListItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public int indexOfItem(MasterListItem item) {
        // Matches with equals and returns -1 when the item is not in the list.
        return items.indexOf(item);
    }
}
