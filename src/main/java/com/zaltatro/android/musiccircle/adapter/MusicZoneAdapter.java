package com.zaltatro.android.musiccircle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.android.musiccircle.bean.MusicZoneBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of a music zone page: one row per {@link MusicZoneBean}, showing who posted it and the
 * song it carries. Rows are found again by their dynamic id when the presenter reports a change.
 */
public class MusicZoneAdapter extends BaseAdapter {

    private final Context context;
    private final List<MusicZoneBean> items = new ArrayList<>();

    public MusicZoneAdapter(Context context) {
        this.context = context;
    }

    /** Replaces the rows; null clears them. */
    public void setData(List<MusicZoneBean> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Appends a further page. */
    public void addData(List<MusicZoneBean> list) {
        if (list != null && !list.isEmpty()) {
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    public List<MusicZoneBean> getDatas() {
        return items;
    }

    /** The row of the given dynamic id, or -1. */
    public int indexOf(long dynamicId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).dynamicID == dynamicId) {
                return i;
            }
        }
        return -1;
    }

    /** Drops the row of the given dynamic id; true when there was one. */
    public boolean remove(long dynamicId) {
        int index = indexOf(dynamicId);
        if (index < 0) {
            return false;
        }
        items.remove(index);
        notifyDataSetChanged();
        return true;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MusicZoneBean getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        MusicZoneBean bean = getItem(position);
        return bean == null ? position : bean.dynamicID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        MusicZoneBean bean = getItem(position);
        TextView title = (TextView) view.findViewById(android.R.id.text1);
        TextView subtitle = (TextView) view.findViewById(android.R.id.text2);
        title.setText(bean == null || bean.dynamicUserName == null ? "" : bean.dynamicUserName);
        String song = "";
        if (bean != null && bean.song != null && bean.song.getDisplayName() != null) {
            song = bean.song.getDisplayName();
        }
        subtitle.setText(song);
        return view;
    }
}
