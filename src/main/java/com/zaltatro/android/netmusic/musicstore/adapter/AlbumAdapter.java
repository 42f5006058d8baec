package com.zaltatro.android.netmusic.musicstore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.netmusic.musicstore.AlbumListEntity.AlbumItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.framework.musicfees.entity.FeeTypeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The rows of the music store's album list: each album's cover, name and singer, with the fee
 * badge of an album that must be bought and is not bought yet.
 */
public class AlbumAdapter extends BaseAdapter {
    private final Context context;
    private final List<AlbumItem> albums = new ArrayList<>();
    /** The albums the user bought while the list showed; their rows lose the fee badge. */
    private final Set<Integer> purchasedIds = new HashSet<>();

    public AlbumAdapter(Context context) {
        this.context = context;
    }

    public void addAll(List<AlbumItem> items) {
        if (items != null) {
            albums.addAll(items);
        }
    }

    /** The albums (by id) were just bought: their rows show no fee badge any more. */
    public void markPurchased(List<Integer> albumIds) {
        if (albumIds != null) {
            purchasedIds.addAll(albumIds);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        albums.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    /** The album at the position; null outside the list (a header row, say). */
    @Override
    public Object getItem(int position) {
        return position >= 0 && position < albums.size() ? albums.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.musicstore_album_list_item, parent, false);
        }
        AlbumItem item = albums.get(position);
        ImageView cover = (ImageView) convertView.findViewById(R.id.musicstore_album_cover);
        ((TextView) convertView.findViewById(R.id.musicstore_album_name)).setText(item.albumName);
        ((TextView) convertView.findViewById(R.id.musicstore_album_singer)).setText(item.singerName);
        if (TextUtils.isEmpty(item.imageUrl)) {
            Glide.with(context).load((String) null).into(cover);
            cover.setImageResource(R.drawable.chp);
        } else {
            Glide.with(context).load(item.imageUrl).into(cover);
        }
        ImageView fee = (ImageView) convertView.findViewById(R.id.musicstore_album_fee);
        if (FeeTypeUtils.hasFeeBadge(item.feeFlag) && !purchasedIds.contains(item.albumId)) {
            fee.setImageResource(R.drawable.e9e);
            fee.setVisibility(View.VISIBLE);
        } else {
            fee.setVisibility(View.GONE);
        }
        return convertView;
    }
}
