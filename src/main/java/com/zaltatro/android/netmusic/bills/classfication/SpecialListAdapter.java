package com.zaltatro.android.netmusic.bills.classfication;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.classfication.entity.AlbumSong;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;
import java.util.List;

/** The cells of a category's specials: each special's cover and name. */
class SpecialListAdapter extends BaseAdapter {

    private final DelegateFragment fragment;
    private final List<AlbumSong> items = new ArrayList<AlbumSong>();

    SpecialListAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    public void setData(List<AlbumSong> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AlbumSong getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.classfication_special_item, parent, false);
        AlbumSong item = getItem(position);
        ((TextView) view.findViewById(R.id.classfication_special_name)).setText(item.getSongName());
        ImageView cover = (ImageView) view.findViewById(R.id.classfication_special_cover);
        com.bumptech.glide.Glide.with(fragment).load(item.getCoverUrl()).into(cover);
        return view;
    }
}
