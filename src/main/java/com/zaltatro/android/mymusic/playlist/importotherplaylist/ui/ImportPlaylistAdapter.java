/*
 * Adapter for the list of playlists offered for import, with two row kinds. A playlist whose list
 * id is -1 gets a bare layout whose holder only tags its cover with the id. Every other playlist
 * gets a full playlist row. The constructor hides most of that row's widgets, and bindPlaylist
 * fills in the title, tags, song count, owner, cover and status on each bind. Every position
 * lookup goes through getPlaylistAt, which clamps the index into the data range. The inner holders
 * read the adapter's context and fragment fields.
 */
package com.zaltatro.android.mymusic.playlist.importotherplaylist.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.mymusic.widget.PostTextView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.PlaylistTagView;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ImportPlaylistAdapter extends AbstractKGRecyclerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private DelegateFragment fragment;
    private View.OnClickListener clickListener;
    /**
     * Row type for entries whose list id is -1; it must differ from playlistItemType so
     * getItemType and onMakeViewHolder pick distinct layouts.
     */
    private final int newItemType = 1;
    private final int playlistItemType = 2;

    /**
     * The fragment must already be attached: its activity becomes the context that bindPlaylist
     * uses to read the cover-scale string, and its inflater builds every row.
     */
    public ImportPlaylistAdapter(DelegateFragment fragment, ArrayList<Playlist> datas, View.OnClickListener clickListener) {
        super(datas);
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.clickListener = clickListener;
        inflater = fragment.getLayoutInflater(null);
    }

    /**
     * The position passes through getPlaylistAt, so an out-of-range position is clamped instead of
     * throwing.
     */
    @Override
    public int getItemType(int position) {
        // 歌单id为-1的条目使用单独的布局
        return getPlaylistAt(position).getListId() == -1
                ? newItemType
                : playlistItemType;
    }

    /**
     * Rows are inflated with no parent, so each holder sets its own MATCH_PARENT by WRAP_CONTENT
     * layout params; a view type other than the two known ones yields a null holder.
     */
    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        KGRecyclerView.ViewHolder holder = null;
        if (viewType == newItemType) {
            View newView = inflater.inflate(R.layout.a80, null);
            holder = new NewPlaylistViewHolder(newView);
        } else if (viewType == playlistItemType) {
            View view = inflater.inflate(R.layout.b2b, null);
            holder = new PlaylistViewHolder(view);
        }

        return holder;
    }

    /**
     * A null holder, which comes from an unknown view type, is skipped; otherwise the clamped
     * playlist and its position go to the holder's refresh, which casts it back to Playlist.
     */
    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            holder.refresh(getPlaylistAt(position), position);
        }
    }

    /**
     * Clamps the position into the data range before reading: with five items, -2 reads index 0
     * and 7 reads index 4.
     */
    public Playlist getPlaylistAt(int position) {
        if(position < 0){
            position = 0;
        }
        else if(position >= getDatas().size()){
            position = getDatas().size() - 1;
        }

        return (Playlist) super.getItem(position);
    }

    /**
     * Routes every item lookup through the clamping in getPlaylistAt.
     */
    @Override
    public Object getItem(int position) {
        return getPlaylistAt(position);
    }

    /**
     * Uses the list id as the stable id, so the new-playlist entry reports -1, the same value
     * returned when no playlist is found.
     */
    @Override
    public long getItemId(int position) {
        return  getPlaylistAt(position) != null ? getPlaylistAt(position).getListId() : -1;
    }

    @Override
    public void setData(List datas) {
        super.setData(datas);
    }

    /**
     * Holder for an ordinary playlist row; the constructor hides the widgets the import list does
     * not use, and bindPlaylist sets the rest each time the row is reused.
     */
    private class PlaylistViewHolder extends KGRecyclerView.ViewHolder {

        ImageView checkIcon;

        /**
         * 歌单封面
         */
        ImageView coverImage;

        /**
         * 歌单名称
         */
        TextView titleView;

        /**
         * 歌单作者
         */
        TextView ownerNameView;

        /**
         * "by"文字
         */
        TextView byNameView;

        /**
         * 歌曲数量
         */
        TextView songCountView;

        SongItemToggleBtn toggleButton;

        ImageView badgeIcon;
        /**
         * 歌单私有图标
         */
        ImageView privateIcon;

        /**
         * 歌单的发布状态
         */
        PostTextView postStateView;

        View actionRow;

        View extraRow;

        KGCommonButton actionButton;

        ImageView extraIcon;

        /**
         * 红点icon
         */
        ImageView redDotIcon;

        /**
         * tag显示区域
         */
        PlaylistTagView tagView;

        ImageView secondaryImage;

        @Override
        public void refresh(Object object, int position) {
            bindPlaylist((Playlist)object, position);
        }

        public PlaylistViewHolder(View view) {
            super(view);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            checkIcon = (ImageView) view.findViewById(R.id.cuy);
            coverImage = (ImageView) view.findViewById(R.id.cv_);
            titleView = (TextView) view.findViewById(R.id.cv3);
            ownerNameView = (TextView) view.findViewById(R.id.iu3);
            byNameView = (TextView) view.findViewById(com.zaltatro.common.R.id.playlist_by_name);
            byNameView.setVisibility(View.GONE);
            songCountView = (TextView) view.findViewById(R.id.cv9);
            toggleButton = (SongItemToggleBtn) view.findViewById(R.id.nn);
            badgeIcon = (ImageView) view.findViewById(R.id.cvb);

            privateIcon = (ImageView) view.findViewById(com.zaltatro.common.R.id.iv_private);
            privateIcon.setVisibility(View.GONE);

            postStateView = (PostTextView) view.findViewById(com.zaltatro.common.R.id.tv_poststate);
            postStateView.setVisibility(View.GONE);
            badgeIcon.setVisibility(View.GONE);

            actionRow = view.findViewById(R.id.b8m);

            extraRow = view.findViewById(R.id.ie4);
            extraRow.setVisibility(View.GONE);

            actionButton = (KGCommonButton) view.findViewById(R.id.ie5);
            actionButton.setVisibility(View.GONE);

            extraIcon = (ImageView) view.findViewById(R.id.cvc);
            extraIcon.setVisibility(View.GONE);

            redDotIcon = (ImageView) view.findViewById(com.zaltatro.common.R.id.iv_reddot);
            redDotIcon.setVisibility(View.GONE);

            tagView = (PlaylistTagView) view.findViewById(R.id.hs2);
            tagView.applySmallBlueStyle();

            secondaryImage = (ImageView) view.findViewById(R.id.gdg);

        }

        /**
         * The check icon, toggle button and red dot are hidden again on every bind, not only at
         * construction, so a recycled row never shows them.
         */
        public void bindPlaylist(Playlist item, int position) {
            checkIcon.setVisibility(View.GONE);
            toggleButton.setVisibility(View.GONE);


            PlaylistActions.updatePlaylistTag(tagView, item);
            redDotIcon.setVisibility(View.GONE);
            PlaylistActions.bindPlaylistTitle(item, titleView);
            // List type 1 shows the owner name and ends the song-count text with spaces and "by "
            // so the owner reads after it; other types hide the owner view, which a recycled row
            // may have left visible.
            if (item.getListType() == 1) {
                ownerNameView.setVisibility(View.VISIBLE);
                ownerNameView.setText(item.getOname());
                songCountView.setText(
                        fragment.getResources().getString(com.zaltatro.common.R.string.numofsongs, String.valueOf(item.getSongCount())) + "    " + "by ");
            } else {
                ownerNameView.setVisibility(View.GONE);
                songCountView.setText(
                        fragment.getResources().getString(com.zaltatro.common.R.string.numofsongs, String.valueOf(item.getSongCount())));
            }

            // Both branches set a scale type because a recycled cover view keeps the previous
            // row's setting; only a playlist whose name equals the b1h string is stretched with
            // FIT_XY.
            if (context.getString(R.string.b1h).equals(item.getListName())) {
                coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // The row position is stored on the toggle button under the c7x tag key.
            toggleButton.setTag(R.id.c7x, position);
            PlaylistActions.loadPlaylistIcon(fragment.getActivity(), item, coverImage, secondaryImage);
            PlaylistActions.bindPlaylistStatusText(context, postStateView, item);
            PlaylistActions.bindPlaylistOwnerIcon(item, privateIcon);
        }
    }

    /**
     * Holder for the id -1 entry; it binds nothing visible and only tags its cover view with the
     * list id, which getItemType guarantees is -1.
     */
    private class NewPlaylistViewHolder extends KGRecyclerView.ViewHolder {
        ImageView coverImage;

        @Override
        public void refresh(Object object, int position) {
            bindPlaylist((Playlist)object, position);
        }

        public NewPlaylistViewHolder(View view) {
            super(view);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            coverImage = (ImageView) view.findViewById(R.id.cv_);
        }

        public void bindPlaylist(Playlist item, int position) {
            coverImage.setTag(item.getListId());
        }
    }
}
