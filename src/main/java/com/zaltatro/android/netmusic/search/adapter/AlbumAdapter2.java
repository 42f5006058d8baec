/*
 * Supplies a list with one row per audiobook album, each showing a cover loaded through Glide, the
 * album name and a formatted play count. Rows are inflated once and then reused: the first getView
 * for a slot stores a ViewHolder in the view's tag, and later calls read it back, so child lookups
 * happen only at inflation.
 */
package com.zaltatro.android.netmusic.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.audiobook.entity.AudioBookAlbumBean;
import com.zaltatro.android.audiobook.helper.AudioBookFormatter;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter2 extends BaseAdapter {
    private Context context;
    /**
     * The constructor replaces this empty list with its argument, so the field can still be null;
     * getCount reports zero rows in that case.
     */
    private List<AudioBookAlbumBean> albums = new ArrayList<>();

    public AlbumAdapter2(Context context, List<AudioBookAlbumBean> albums) {
        this.albums = albums;
        this.context = context;
    }

    @Override
    public int getCount() {
        return albums == null ? 0 : albums.size();
    }

    @Override
    public Object getItem(int position) {
        return getAlbumAt(position);
    }

    /**
     * Reads straight from the list, so position must lie within 0 to getCount() - 1.
     */
    public AudioBookAlbumBean getAlbumAt(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AudioBookAlbumBean item = getAlbumAt(position);
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the layout root's own layout params are not applied;
            // the list supplies params when it attaches the row.
            convertView = LayoutInflater.from(context).inflate(R.layout.zw, null);
            holder = new ViewHolder();
            holder.root = convertView.findViewById(R.id.dao);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.gb1);
            holder.nameText = (TextView) convertView.findViewById(R.id.gb2);
            holder.playCountText = (TextView) convertView.findViewById(R.id.gb3);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs on every bind, reused rows included, so Glide swaps the earlier request on this
        // ImageView for the current album's cover.
        com.bumptech.glide.Glide.with(context).load(item.getSizable_cover()).into(holder.coverImage);
        holder.nameText.setText(item.getAlbum_name());
        holder.playCountText.setText(AudioBookFormatter.formatNumber(item.getPlay_count()));
        return convertView;
    }

    /**
     * Holds the child views found at inflation and lives in the row's tag for as long as the row
     * is reused.
     */
    class ViewHolder {
        TextView nameText;
        TextView playCountText;
        ImageView coverImage;
        View root;
    }
}
