package com.zaltatro.android.sharelyric;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.utils.DisplayUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * The lyric lines of the lyric-select page, one row a line with its translation (or
 * transliteration) under it when there is one. A tap ticks or unticks the row; the ticked rows are
 * what the page shares or copies, and the listener hears how many there are.
 */
public class SelectLyricAdapter extends BaseAdapter {

    /** Hears the number of ticked rows whenever a tap changes it. */
    public interface OnSelectionChangeListener {
        void onSelectCountChanged(int selectCount);
    }

    private static final int COLOR_TEXT = Color.WHITE;
    private static final int COLOR_TEXT_DIM = Color.argb(0x99, 0xFF, 0xFF, 0xFF);
    private static final int COLOR_ROW_SELECTED = Color.argb(0x33, 0xFF, 0xFF, 0xFF);

    private final Context context;
    private final OnSelectionChangeListener listener;
    private String[] lyrics = {};
    private String[] translations = {};
    private Set<Integer> selectedRows = new HashSet<>();

    public SelectLyricAdapter(Context context, OnSelectionChangeListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** The lines shown, and the second line of each row (empty for none). */
    public void setLyrics(String[] lines, String[] translatedLines) {
        this.lyrics = lines == null ? new String[0] : lines;
        this.translations = translatedLines == null ? new String[0] : translatedLines;
    }

    public String[] getLyrics() {
        return lyrics;
    }

    /** The ticked rows; the set itself, so a caller may add to it and hand it back. */
    public Set<Integer> getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(Set<Integer> rows) {
        this.selectedRows = rows == null ? new HashSet<Integer>() : rows;
    }

    /** The row that shows the line: each line has one row, so a line's index in range is its row. */
    public int toDisplayRow(int line) {
        if (lyrics.length == 0) {
            return line;
        }
        return Math.max(0, Math.min(line, lyrics.length - 1));
    }

    /** Ticks the row at position, or unticks it when ticked; notify redraws the list at once. */
    public void onItemClicked(int position, View view, boolean notify) {
        if (position < 0 || position >= lyrics.length) {
            return;
        }
        if (!selectedRows.remove(position)) {
            selectedRows.add(position);
        }
        if (view != null) {
            bindSelection(view, position);
        }
        if (notify) {
            notifyDataSetChanged();
        }
        if (listener != null) {
            listener.onSelectCountChanged(selectedRows.size());
        }
    }

    @Override
    public int getCount() {
        return lyrics.length;
    }

    @Override
    public Object getItem(int position) {
        return lyrics[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setGravity(Gravity.CENTER_HORIZONTAL);
            int padding = DisplayUtils.dip2px(context, 8);
            row.setPadding(padding * 2, padding, padding * 2, padding);
            holder = new RowHolder();
            holder.line = new TextView(context);
            holder.line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.line.setGravity(Gravity.CENTER);
            holder.translation = new TextView(context);
            holder.translation.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            holder.translation.setGravity(Gravity.CENTER);
            row.addView(holder.line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row.addView(holder.translation, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        holder.line.setText(lyrics[position]);
        String translation = position < translations.length ? translations[position] : null;
        holder.translation.setText(translation);
        holder.translation.setVisibility(TextUtils.isEmpty(translation) ? View.GONE : View.VISIBLE);
        bindSelection(convertView, position);
        return convertView;
    }

    private void bindSelection(View row, int position) {
        boolean selected = selectedRows.contains(position);
        row.setBackgroundColor(selected ? COLOR_ROW_SELECTED : Color.TRANSPARENT);
        Object tag = row.getTag();
        if (tag instanceof RowHolder) {
            ((RowHolder) tag).line.setTextColor(selected ? COLOR_TEXT : COLOR_TEXT_DIM);
            ((RowHolder) tag).translation.setTextColor(selected ? COLOR_TEXT : COLOR_TEXT_DIM);
        }
    }

    private static class RowHolder {
        TextView line;
        TextView translation;
    }
}
