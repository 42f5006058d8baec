package com.zaltatro.android.netmusic.search.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The keyword list under the search box: the words the suggest request returned for what is
 * typed, with the typed keyword picked out in each.
 */
public class SearchSuggestAdapter extends BaseAdapter {
    private static final int KEYWORD_COLOR = Color.parseColor("#2CA2F9");

    private final LayoutInflater inflater;
    private String[] data = new String[0];
    private String keyword = "";
    /** True while the list shows suggestions for typed text, false in the history-word mode. */
    private boolean searchMode;
    /** No header row is drawn while this is false. */
    private boolean headerShown;

    public SearchSuggestAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public void setHeaderShown(boolean headerShown) {
        this.headerShown = headerShown;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword == null ? "" : keyword;
    }

    public void setData(String[] data) {
        this.data = data == null ? new String[0] : data;
    }

    /** The shown words joined with commas, reported with a click on one of them. */
    public String getSvar3() {
        return TextUtils.join(",", data);
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < data.length ? data[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        String text = data[position] == null ? "" : data[position];
        SpannableString shown = new SpannableString(text);
        if (searchMode && !TextUtils.isEmpty(keyword)) {
            int start = text.toLowerCase().indexOf(keyword.toLowerCase());
            if (start >= 0) {
                shown.setSpan(new ForegroundColorSpan(KEYWORD_COLOR), start, start + keyword.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        view.setText(shown);
        return view;
    }
}
