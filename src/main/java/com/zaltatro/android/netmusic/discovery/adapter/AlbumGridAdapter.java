package com.zaltatro.android.netmusic.discovery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;

/**
 * The albums of a tag, one grid cell each (KGGridListView): the album's cover and
 * name. A tap on the cell opens the album, its play button plays it; both go to the
 * {@link OnItemListener}.
 */
public class AlbumGridAdapter extends AbstractKGAdapter<SingerAlbum> {

    /** Hears the taps on a cell. */
    public interface OnItemListener {
        void onPlayClick(View view, SingerAlbum item);

        void onItemClick(SingerAlbum item);
    }

    private final DelegateFragment fragment;
    private final OnItemListener listener;

    public AlbumGridAdapter(DelegateFragment fragment, OnItemListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rank_grid_item, parent, false);
        }
        final SingerAlbum item = getItem(position);
        ImageView cover = (ImageView) convertView.findViewById(R.id.rank_grid_item_icon);
        TextView title = (TextView) convertView.findViewById(R.id.rank_grid_item_title);
        View play = convertView.findViewById(R.id.rank_grid_item_play);
        title.setText(item.getAlbumName());
        try {
            com.bumptech.glide.Glide.with(fragment).load(DisplayUtils.getSizedImageUrl(parent.getContext(), item.getImgUrl(), 2, false))
                    .placeholder(com.zaltatro.common.R.drawable.kg_playlist_default_item_icon).into(cover);
        } catch (OutOfMemoryError e) {
            DebugLog.e(e);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlayClick(v, item);
                }
            }
        });
        return convertView;
    }
}
