/*
 * One photo tile in the edit grid. It loads the photo's current path with Glide and shows the
 * first-photo label only at position 0. Taps on the tile, the crop button and the delete button go
 * to PhotoItemListener. All three views share this holder as their click listener: onClick reports
 * to DataCollector, then onItemClick picks the action by view id. It passes getAdapterPosition, so
 * the index matches the list after moves.
 */
package com.zaltatro.android.albumsquare.photos;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.albumsquare.AlbumSquarePhoto;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

public class PhotoItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView photo;
    private TextView indexText;
    private TextView cropButton;
    private ImageView deleteButton;
    private PhotoItemListener listener;


    public PhotoItemViewHolder(View itemView, PhotoItemListener listener) {
        super(itemView);
        this.photo = itemView.findViewById(R.id.g_n);
        this.indexText = itemView.findViewById(R.id.g_p);
        this.deleteButton = itemView.findViewById(R.id.g_o);
        this.cropButton = itemView.findViewById(R.id.g_q);
        this.listener = listener;

        deleteButton.setOnClickListener(this);
        cropButton.setOnClickListener(this);
        itemView.setOnClickListener(this);
    }

    public void bind(AlbumSquarePhoto photo, int index) {
        // getPath() is loaded, so a cropped photo shows its cropped file rather than the picked
        // image.
        Glide.with(itemView.getContext()).load(photo.getPath()).into(this.photo);
        setIndexVisible(index);
    }

    public void setIndexVisible(int index) {
        // INVISIBLE rather than GONE keeps the label's space, so every tile has the same layout
        // whichever photo is first.
        indexText.setVisibility(index == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    public void onItemClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.g_m:
                if (listener != null) {
                    listener.onPhotoClick(getAdapterPosition());
                }
                break;
            case R.id.g_q:
                if (listener != null) {
                    listener.onPhotoCrop(getAdapterPosition());
                }
                break;
            case R.id.g_o:
                if (listener != null) {
                    listener.onPhotoDelete(getAdapterPosition());
                }
                break;
        }
    }

    @Override
    public void onClick(View view){
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable e) {
        }
        onItemClick(view);
    }
}
