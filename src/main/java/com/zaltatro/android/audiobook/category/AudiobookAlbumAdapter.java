/*
 * Adapts a list of CmmBookAlbum items to AlbumViewHolder rows inflated from one layout. The type
 * given at construction, 0 by default, is stored and handed to every holder created, so all rows
 * of one adapter use the same display mode.
 */
package com.zaltatro.android.audiobook.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.audiobook.entity.CmmBookAlbum;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class AudiobookAlbumAdapter extends AbstractKGRecyclerAdapter<CmmBookAlbum> {
    
    private Context context;
    private LayoutInflater inflater;
    private int viewType;
    
    public AudiobookAlbumAdapter(Context context){
        this(context, 0);
    }
    
    public AudiobookAlbumAdapter(Context context, int type) {
        this.context = context;
        this.viewType = type;
        this.inflater = LayoutInflater.from(context);
    }
    
    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView attaches the row itself. The parent still
        // supplies the layout params.
        AlbumViewHolder holder = new AlbumViewHolder(inflater.inflate(R.layout.a5h, parent, false), parent);
        // Set right after construction and before any bind, since bindAlbum reads it.
        holder.setViewType(this.viewType);
        return holder;
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            holder.refresh(this.getItem(position), position);
        }
    }

}
