package com.zaltatro.android.netmusic.discovery.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.zaltatro.android.netmusic.search.protocol.ItemInfo;
import com.zaltatro.android.ugc.selectsinger.entity.SingerItem;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.netmusic.entity.PlaylistDetail;
import com.zaltatro.framework.netmusic.entity.SearchItemData;

import java.util.ArrayList;
import java.util.List;

/** The singers that the search finds for the text typed, offered as a video's singer tags. */
class TagSuggestAdapter extends BaseAdapter implements Filterable {

    private final Context context;
    private List<SingerItem> singers = new ArrayList<SingerItem>();
    private String keyword = "";

    TagSuggestAdapter(Context context) {
        this.context = context;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword == null ? "" : keyword;
    }

    public SingerItem getSinger(int position) {
        return singers.get(position);
    }

    @Override
    public int getCount() {
        return singers.size();
    }

    @Override
    public Object getItem(int position) {
        return singers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView
                : (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        view.setText(singers.get(position).getName());
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                List<SingerItem> found = new ArrayList<SingerItem>();
                if (text != null && text.toString().trim().length() > 0) {
                    try {
                        PlaylistDetail detail = ItemInfo.search(text.toString().trim(), 1, true);
                        List<SearchItemData> items = detail == null ? null : detail.getItems();
                        for (int i = 0; items != null && i < items.size(); i++) {
                            SearchItemData item = items.get(i);
                            if (item.getSingerId() > 0 && item.getName() != null && item.getName().length() > 0) {
                                found.add(new SingerItem(item.getSingerId(), item.getName()));
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.logError(e);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                // An answer for text that is no longer typed is dropped.
                if (text != null && text.toString().equals(keyword)) {
                    singers = (List<SingerItem>) results.values;
                    notifyDataSetChanged();
                }
            }
        };
    }
}
