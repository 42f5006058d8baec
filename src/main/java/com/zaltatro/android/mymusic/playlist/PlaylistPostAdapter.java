package com.zaltatro.android.mymusic.playlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.List;

/**
 * The playlists of the post page: a row each with its name and song count. The page adds an item
 * with no name and the largest favourite count for "new playlist"; it shows as such. With no
 * playlists a single row says that the list is empty or that it failed to load.
 */
public class PlaylistPostAdapter extends AbstractKGRecyclerAdapter<Playlist> {

    private static final int TYPE_PLAYLIST = 0;
    private static final int TYPE_STATE = 1;

    private final PlaylistPostFragment fragment;
    private boolean loadFailed;
    private boolean emptyState;
    private int textColor;

    public PlaylistPostAdapter(PlaylistPostFragment fragment) {
        this.fragment = fragment;
        refreshSkin();
    }

    public void setPlaylists(List<Playlist> playlists) {
        emptyState = false;
        loadFailed = false;
        setData(playlists);
    }

    public void setLoadFailed(boolean loadFailed) {
        this.loadFailed = loadFailed;
    }

    public void setEmptyState(boolean emptyState) {
        this.emptyState = emptyState;
    }

    /** Takes the text colour of the current skin for the rows made or bound from now on. */
    public void refreshSkin() {
        textColor = SkinManager2.getInstance().getColorValue(SkinColorType.PRIMARY_TEXT);
    }

    private boolean showsState() {
        return getDatas().isEmpty() && (loadFailed || emptyState);
    }

    @Override
    public int getCount() {
        return showsState() ? 1 : super.getCount();
    }

    @Override
    public int getItemType(int position) {
        return showsState() ? TYPE_STATE : TYPE_PLAYLIST;
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_post_item, parent, false);
        return new KGRecyclerView.ViewHolder(view);
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        TextView nameView = (TextView) holder.itemView.findViewById(R.id.playlist_post_name);
        TextView countView = (TextView) holder.itemView.findViewById(R.id.playlist_post_count);
        nameView.setTextColor(textColor);
        if (showsState()) {
            int stateText = loadFailed ? R.string.mymusic_post_load_failed : R.string.mymusic_post_empty;
            nameView.setText(stateText);
            countView.setText("");
            return;
        }
        Playlist playlist = getItem(position);
        if (playlist == null) {
            return;
        }
        if (playlist.getFavoriteCount() == Integer.MAX_VALUE && playlist.getListName().length() == 0) {
            nameView.setText(R.string.mymusic_post_new_playlist);
            countView.setText("");
        } else {
            nameView.setText(playlist.getListName());
            countView.setText(fragment.getString(R.string.mymusic_post_song_count, playlist.getSongCount()));
        }
    }
}
