/*
 * Binds a playlist row through a PlaylistHelper the holder creates once and reuses on every bind.
 * The item's visible flag enables the helper and chooses between showing its content on the row
 * view, then updating it, or hiding it.
 */
package com.zaltatro.android.app.minelist;

import android.view.View;

import com.zaltatro.android.app.minelist.entity.PlaylistItem;
import com.zaltatro.android.mymusic.playlist.PlaylistHelper;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class PlaylistViewHolder extends KGRecyclerView.ViewHolder {

    private View contentView;
    private PlaylistHelper playlistHelper;

    @Override
    public void refresh(Object item, int position) {
        bindData((PlaylistItem) item, position);
    }

    public void bindData(PlaylistItem item, int position) {
        // item.info is read before the visibility check, so it must be non-null even for hidden
        // items.
        int defaultCount = item.info.getCount();
        int defaultListId = item.info.getListId();
        int defaultOrderId = item.info.getOrderId();
        playlistHelper.setEnabled(item.visible);
        if (item.visible) {
            playlistHelper.show(this.contentView, defaultCount, defaultListId, defaultOrderId);
            // show takes list id before order id, while update takes order id before list id.
            playlistHelper.update(defaultCount, defaultOrderId, defaultListId);
        } else {
            playlistHelper.hide();
        }
    }

    public PlaylistViewHolder(View view) {
        super(view);
        this.contentView = view;
        this.playlistHelper = new PlaylistHelper();
    }
}
