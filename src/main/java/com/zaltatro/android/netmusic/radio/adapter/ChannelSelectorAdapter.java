/*
 * Lists channel selection models as name rows, each with a divider, and marks one position as
 * selected. The selected row shows its divider, is set selected, and gets an accessibility
 * description ending in "已选中" (selected); other rows get "未选中" (not selected). The adapter also
 * remembers the id of the selected model for getSelectedChannelId.
 */
package com.zaltatro.android.netmusic.radio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.netmusic.data.entity.ChannelSelectionModel;

public class ChannelSelectorAdapter extends AbstractKGAdapter<ChannelSelectionModel> {
    private Context context;
    private LayoutInflater inflater;
    private int dividerColor;
    private int selectedPosition = 0;
    /**
     * Holds -10001 until the selected row is bound or setSelectedPosition finds an item at its
     * position.
     */
    private int selectedChannelId = -10001;

    public ChannelSelectorAdapter(Context context) {
        super();
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dividerColor = loadDividerColor();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChannelSelectorViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.c_4, null);
            holder = new ChannelSelectorViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.q2);
            holder.dividerView = convertView.findViewById(R.id.lmx);
            convertView.setTag(holder);
        } else {
            holder = (ChannelSelectorViewHolder) convertView.getTag();
        }
        ChannelSelectionModel channelSelectionModel = getItem(position);
        holder.nameView.setText(channelSelectionModel.getName());
        // The divider color is set on every bind, so a color reloaded by refreshDividerColor
        // reaches recycled rows on their next bind.
        holder.dividerView.setBackgroundColor(dividerColor);
        if (position == selectedPosition) {
            // Binding the selected row also refreshes the stored id, so the id follows data that
            // changed under the same position.
            selectedChannelId = channelSelectionModel.getId();
            holder.nameView.setSelected(true);
            holder.nameView.setContentDescription(holder.nameView.getText() + "已选中");
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.nameView.setSelected(false);
            holder.nameView.setContentDescription(holder.nameView.getText() + "未选中");
            // INVISIBLE rather than GONE keeps the divider's space, so selected and unselected
            // rows have the same height.
            holder.dividerView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
        // The id is updated only when an item exists at that position; otherwise the previous id
        // is kept.
        if (getItem(position) != null) {
            selectedChannelId = getItem(position).getId();
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private int loadDividerColor() {
        return SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
    }

    /**
     * Only reloads the color; rows already on screen change on their next bind.
     */
    public void refreshDividerColor() {
        dividerColor = loadDividerColor();
    }

    public int getSelectedChannelId() {
        return selectedChannelId;
    }

    static class ChannelSelectorViewHolder {
        TextView nameView;
        View dividerView;
    }
}
