package com.zaltatro.android.app.dialog.playlist;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the add-to-playlist list, one per PlaylistFunctionItem by its type: 2 a section
 * heading (the item's tag), 3 the "new playlist" row, 4 a playlist with its song count and a check
 * that shows whether it is picked. The source playlist (when the songs all come from it) shows
 * greyed out. Each row's view carries its item as its tag for MusicSelectRecyclerView's clicks.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.Holder> {

    public static final int TYPE_SECTION = 2;
    public static final int TYPE_NEW_PLAYLIST = 3;
    public static final int TYPE_PLAYLIST = 4;

    private final Context context;
    private final List<PlaylistFunctionItem> items;
    private boolean excludeSource;
    private long sourcePlaylistId = -1;

    public PlaylistAdapter(Context context, List<PlaylistFunctionItem> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<PlaylistFunctionItem>() : items;
    }

    /** The playlist the songs come from; with excludeSource it is shown as one they can't be added to. */
    public void setSourcePlaylist(boolean excludeSource, long sourcePlaylistId) {
        this.excludeSource = excludeSource;
        this.sourcePlaylistId = sourcePlaylistId;
        notifyDataSetChanged();
    }

    public void insertItem(int position, PlaylistFunctionItem item) {
        int at = Math.max(0, Math.min(position, items.size()));
        items.add(at, item);
        notifyItemInserted(at);
    }

    public PlaylistFunctionItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(32, 24, 32, 24);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView name = new TextView(context);
        name.setTextColor(Color.BLACK);
        name.setTextSize(viewType == TYPE_SECTION ? 13 : 15);
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        CheckBox check = null;
        if (viewType == TYPE_PLAYLIST) {
            check = new CheckBox(context);
            check.setClickable(false);
            check.setFocusable(false);
            row.addView(check);
        }
        return new Holder(row, name, check);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        PlaylistFunctionItem item = items.get(position);
        holder.itemView.setTag(item);
        if (item.getType() == TYPE_NEW_PLAYLIST) {
            holder.name.setText(R.string.kg_atp_new_playlist);
            return;
        }
        Playlist playlist = item.getPlaylist();
        if (playlist == null) {
            holder.name.setText(item.getTag());
            return;
        }
        holder.name.setText(playlist.getListName() + "  (" + playlist.getSongCount() + ")");
        boolean isSource = excludeSource && sourcePlaylistId > 0 && playlist.getListId() == sourcePlaylistId;
        holder.itemView.setEnabled(!isSource);
        holder.name.setTextColor(isSource ? Color.GRAY : Color.BLACK);
        if (holder.check != null) {
            holder.check.setEnabled(!isSource);
            holder.check.setChecked(item.isSelected());
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final CheckBox check;

        Holder(View itemView, TextView name, CheckBox check) {
            super(itemView);
            this.name = name;
            this.check = check;
        }
    }
}
