package com.zaltatro.android.netmusic.discovery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.CategorySpecialResult;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;

/**
 * The playlists (specials) of a tag, one grid cell each (KGGridListView): the playlist's cover and
 * name. A tap on the cell opens the playlist, its play button plays it; both go to the
 * {@link OnItemListener}.
 */
public class SpecialGridAdapter extends AbstractKGAdapter<CategorySpecialResult.SpecialItem> {

    /** Hears the taps on a cell. */
    public interface OnItemListener {
        void onPlayClick(View view, CategorySpecialResult.SpecialItem item);

        void onItemClick(CategorySpecialResult.SpecialItem item);
    }

    private final DelegateFragment fragment;
    private final OnItemListener listener;

    public SpecialGridAdapter(DelegateFragment fragment, OnItemListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rank_grid_item, parent, false);
        }
        final CategorySpecialResult.SpecialItem item = getItem(position);
        ImageView cover = (ImageView) convertView.findViewById(R.id.rank_grid_item_icon);
        TextView title = (TextView) convertView.findViewById(R.id.rank_grid_item_title);
        View play = convertView.findViewById(R.id.rank_grid_item_play);
        title.setText(item.name);
        try {
            com.bumptech.glide.Glide.with(fragment).load(DisplayUtils.getSizedImageUrl(parent.getContext(), item.imageUrl, 2, false))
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
