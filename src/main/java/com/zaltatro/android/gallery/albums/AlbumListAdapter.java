/*
 * Binds each album (MediaQuery) into a list row showing its cover, title and item count, and marks
 * one row as the chosen album. A row click stores that row's position in selectedIndex and passes
 * the position and album to the OnAlbumClickListener. getView compares selectedIndex with each
 * position when it draws a row, so the check mark only moves when rows are redrawn. Covers load
 * through Glide from the album's cover path.
 */
package com.zaltatro.android.gallery.albums;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zaltatro.android.app.msgchat.image.ImageUrls;
import com.zaltatro.android.gallery.data.MediaQuery;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinCommonImageView;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;

import java.util.ArrayList;

/**
 * Album适配器
 *
 */
public class AlbumListAdapter extends AbstractKGAdapter<MediaQuery> {

    /**
     * Inflater
     */
    private final LayoutInflater inflater;
    /**
     * Album点击回调
     */
    private OnAlbumClickListener listener;

    /**
     * 当前选择的Album下标
     */
    private int selectedIndex = 0;

    /**
     * 构造器
     *
     * @param context
     * @param data
     * @param listener
     */
    public AlbumListAdapter(Context context, ArrayList<MediaQuery> data, OnAlbumClickListener listener) {
        super(data);
        // The inflater comes from the context passed in, and getView also hands that same context
        // to Glide, so every cover load is bound to it.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MediaQuery album = getItem(position);

        // Rows are recycled, so every visible property below is set on each call, including the
        // check mark that is hidden first and then decided by the selectedIndex test further down.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.kg_multi_images_album_list_item, parent, false);
        }

        ImageView coverView = (ImageView) ViewHolderUtils.get(convertView, R.id.album_item_image);
        TextView nameView = (TextView) ViewHolderUtils.get(convertView, R.id.album_item_name);
        TextView sizeView = (TextView) ViewHolderUtils.get(convertView, R.id.album_item_count);
        SkinCommonImageView selectView = (SkinCommonImageView) ViewHolderUtils.get(convertView, R.id.album_select);
        selectView.setVisibility(View.GONE);


        // Disk caching is off, so each cover is read again from its path, and the placeholder
        // fills a recycled view until the new cover arrives so an earlier album's cover doesn't
        // stay on screen.
        Glide.with(inflater.getContext())
                .load(ImageUrls.fromPath(album.coverPath))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.kg_multi_images_item_default)
                .into(coverView);

        nameView.setText(album.title);
        nameView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        // The count is followed by the "张" suffix, e.g. a count of 12 shows as "12张".
        sizeView.setText(album.count + "张");
        sizeView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));

        // A new listener is set on each bind so it captures this row's position and album rather
        // than the ones the recycled view showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                selectedIndex = position;
                if (listener != null) {
                    listener.onAlbumClick(position, album);
                }
            }

            @Override
            public void onClick(View v) {
                // A tracking failure is swallowed so the click still reaches handleClick.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // ignore
                }
                handleClick(v);
            }
        });

        // selectedIndex starts at 0, so the first album is marked until a click changes it; after
        // a tap on row 2, rows drawn later show the mark only at position 2.
        if (selectedIndex == position) {
            selectView.setVisibility(View.VISIBLE);
            selectView.updateSkin();
        } else {
            selectView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Album的点击回调
     */
    public interface OnAlbumClickListener {

        /**
         * 点击listener
         *
         * @param i
         * @param album
         */
        void onAlbumClick(int i, MediaQuery album);

    }
}
