package com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.android.netmusic.discovery.flow.zone.moments.entity.QualityItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.entity.AudioQuality;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of the qualities an MV can be played in. Each row shows the quality's name and carries
 * its QualityItem as its tag; the selected quality's row is drawn in the highlight colour, with a
 * check mark when icons are on and a "current" line below when subtitles are on.
 */
public class MomentsQualityAdapter extends BaseAdapter {

    private final List<QualityItem> items = new ArrayList<QualityItem>();
    private AudioQuality selectedQuality;
    private int highlightColor = Color.YELLOW;
    private boolean showIcon = true;
    private boolean showSubtitle = true;

    public void setData(List<QualityItem> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
    }

    public void setSelectedQuality(AudioQuality quality) {
        selectedQuality = quality;
    }

    public void setHighlightColor(int color) {
        highlightColor = color;
    }

    public void setShowIcon(boolean show) {
        showIcon = show;
    }

    public void setShowSubtitle(boolean show) {
        showSubtitle = show;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public QualityItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : newRow(parent);
        QualityItem item = items.get(position);
        boolean selected = item.quality == selectedQuality;
        String name = item.quality.getDisplayName();
        row.setText(selected && showSubtitle
                ? name + "\n" + parent.getContext().getString(R.string.mv_quality_current) : name);
        row.setTextColor(selected ? highlightColor : Color.WHITE);
        row.setCompoundDrawablesWithIntrinsicBounds(selected && showIcon
                ? android.R.drawable.checkbox_on_background : 0, 0, 0, 0);
        row.setTag(item);
        return row;
    }

    private static TextView newRow(ViewGroup parent) {
        TextView row = new TextView(parent.getContext());
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER);
        row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }
}
