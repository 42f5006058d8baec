package com.zaltatro.segue.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The lyric lines of the segue part page, one row each. Each row is tagged "tag" + position, so
 * that SegueChooseLyricView finds it to colour the rows inside the chosen range
 * (startPosition..endPosition).
 */
public class SegueLyricAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> lines = new ArrayList<>();
    private int startPosition;
    private int endPosition;

    public SegueLyricAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<String> list) {
        lines.clear();
        if (list != null) {
            lines.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    @Override
    public int getCount() {
        return lines.size();
    }

    @Override
    public String getItem(int position) {
        return lines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context != null ? context : parent.getContext())
                    .inflate(R.layout.ktv_segue_lyric_line_item, parent, false);
        }
        row.setTag("tag" + position);
        ((TextView) row.findViewById(R.id.ktv_record_lyric_txt)).setText(lines.get(position));
        ((TextView) row.findViewById(R.id.ktv_record_score)).setText("");
        return row;
    }
}
