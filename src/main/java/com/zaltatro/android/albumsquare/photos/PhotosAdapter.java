/*
 * Backs the photo grid with a list it shares with the activity. It adds one trailing count tile
 * while there are fewer than maxCount photos. View type 1 is a PhotoItemViewHolder bound to the
 * photo at that position. View type 2 is a CountViewHolder showing size/maxCount. Both get the
 * same PhotoItemListener.
 */
package com.zaltatro.android.albumsquare.photos;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.albumsquare.AlbumSquarePhoto;
import com.zaltatro.android.remix.R;

import java.util.List;

/**
 * 编辑影集照片 Adapter
 * @Title: PhotosAdapter.java
 * @Package com.zaltatro.android.albumsquare.photos
 */
public class PhotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<AlbumSquarePhoto> photos;
    private PhotoItemListener listener;
    private int maxCount;

    public PhotosAdapter(List<AlbumSquarePhoto> photos, PhotoItemListener listener, int maxCount) {
        this.photos = photos;
        this.listener = listener;
        this.maxCount = maxCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int delegateType) {
        if (delegateType == 2) {
            return new CountViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.yv, viewGroup, false), listener);
        } else if (delegateType == 1) {
            return new PhotoItemViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.yw, viewGroup, false), listener);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof PhotoItemViewHolder) {
            ((PhotoItemViewHolder)holder).bind(photos.get(i), i);
        } else if (holder instanceof CountViewHolder) {
            ((CountViewHolder)holder).bindCount(photos.size(), maxCount);
        }
    }


    @Override
    public int getItemCount() {
        // With maxCount 9 and 4 photos there are 5 items, the fifth being the count tile. With 9
        // photos there are 9 items and no tile for adding more.
        if (photos.size() < maxCount)
        return photos.size() + 1;
        else
        return photos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position photos.size() is the count tile, and that position exists only when
        // getItemCount added it.
        if (position == photos.size()) {
            return 2;
        }
        return 1;
    }
}
