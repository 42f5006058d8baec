package com.zaltatro.android.app.topic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.android.app.topic.entity.CommentEntityWithMusicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a topic page: its header rows (such as the placeholder of an empty first page,
 * specialViewType 3), the weighted posts the server puts on top, then the posts in loaded order.
 * A row shows the post's text.
 */
public class TopicMainAdapter extends BaseAdapter {
    private final Context context;
    private final List<CommentEntityWithMusicInfo> headers = new ArrayList<>();
    private final List<CommentEntityWithMusicInfo> weightList = new ArrayList<>();
    private final List<CommentEntityWithMusicInfo> list = new ArrayList<>();

    public TopicMainAdapter(Context context) {
        this.context = context;
    }

    /** Drops the headers and posts; the weighted posts are replaced with each page. */
    public void clear() {
        headers.clear();
        list.clear();
    }

    public void setWeightList(List<CommentEntityWithMusicInfo> weighted) {
        weightList.clear();
        if (weighted != null) {
            weightList.addAll(weighted);
        }
    }

    public void addHeader(CommentEntityWithMusicInfo header) {
        if (header != null) {
            headers.add(header);
        }
    }

    public void appendList(List<CommentEntityWithMusicInfo> posts) {
        if (posts != null) {
            list.addAll(posts);
        }
    }

    /** Whether the page holds any post (headers aside). */
    public boolean hasItems() {
        return !weightList.isEmpty() || !list.isEmpty();
    }

    public void notifyChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return headers.size() + weightList.size() + list.size();
    }

    @Override
    public CommentEntityWithMusicInfo getItem(int position) {
        if (position < headers.size()) {
            return headers.get(position);
        }
        position -= headers.size();
        if (position < weightList.size()) {
            return weightList.get(position);
        }
        return list.get(position - weightList.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView
                : (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        CommentEntityWithMusicInfo item = getItem(position);
        view.setText(item.specialViewType == 3 ? "" : item.getContentStr());
        return view;
    }
}
