package com.zaltatro.android.netmusic.ablumstore.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.adapter.BaseListAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.ablumstore.entity.AlbumStoreItem;
import com.zaltatro.android.remix.R;


/**
 * The cells of the purchased books grid: each book's cover, name and, for a published book, how
 * many episodes it has. A tap on a cell goes to the listener with the book.
 */
public class AlbumStoreDataAdapter extends BaseListAdapter<AlbumStoreItem> {

    public interface OnItemClickListener {
        void onItemClick(View v, AlbumStoreItem item);
    }

    private final DelegateFragment fragment;
    private OnItemClickListener listener;
    /** The grid fills a page of its own (not a tab): the cells then show the episode count too. */
    private boolean singleFragment;

    public AlbumStoreDataAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    public void setSingleFragment(boolean singleFragment) {
        this.singleFragment = singleFragment;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_store_book_item, parent, false);
        }
        final AlbumStoreItem item = getItem(position);
        ImageView cover = (ImageView) view.findViewById(R.id.album_store_book_cover);
        TextView name = (TextView) view.findViewById(R.id.album_store_book_name);
        TextView count = (TextView) view.findViewById(R.id.album_store_book_count);
        if (item == null) {
            view.setVisibility(View.INVISIBLE);
            view.setOnClickListener(null);
            return view;
        }
        view.setVisibility(View.VISIBLE);
        name.setText(item.getAlbumName());
        if (singleFragment && item.getAudioCount() > 0) {
            count.setVisibility(View.VISIBLE);
            count.setText(item.getAudioCount() + "集");
        } else {
            count.setVisibility(View.GONE);
        }
        Glide.with(fragment).load(item.getImgUrl()).into(cover);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, item);
                }
            }
        });
        return view;
    }
}
