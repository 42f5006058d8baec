package com.zaltatro.android.mymusic.localmusic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.android.common.entity.LocalMusic;

import java.util.ArrayList;
import java.util.List;

/** A list of local songs, one row each with the song's display name. */
public class LocalMusicListAdapter extends BaseAdapter {
    private final Context context;
    private final List<LocalMusic> items = new ArrayList<>();

    public LocalMusicListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<LocalMusic> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    private boolean encryptMode;

    /** Whether the list leaves out the songs that can't play (encrypted files), which the encrypt-song bar counts instead. */
    public boolean isEncryptMode() {
        return encryptMode;
    }

    public void setEncryptMode(boolean encryptMode) {
        this.encryptMode = encryptMode;
    }

    /** How many songs the list holds. */
    public int getDataCount() {
        return items.size();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public LocalMusic getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getDisplayName());
        return view;
    }
}
