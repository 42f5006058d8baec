/*
 * Lists playlists together with their cloud backup state. Each playlist's list id chooses a row
 * type. Id -1 gives a tips row that shows only the name. Id -8 gives a row counted against local
 * music, and every other id gives a row counted against that playlist's uploads. Types 2 and 3
 * share one item layout, while every other type uses the tips layout. Backup and uploadable counts
 * are read from MusicCloudManager on each bind, so a row changes only when it is rebound.
 */
package com.zaltatro.android.musiccloud.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.widget.MusicCloudUploadCountTextView;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.PlaylistTagView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class PlaylistAdapter extends AbstractKGRecyclerAdapter<Playlist> {
    private DelegateFragment fragment;
    private LayoutInflater inflater;

    public PlaylistAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
        this.inflater = fragment.getLayoutInflater();
    }

    @Override
    public int getItemType(int position) {
        Playlist item = getItem(position);
        if (item.getListId() == -1) {
            return 1;
        }
        if (item.getListId() == -8) {
            return 3;
        }
        return 2;

    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 2 or 3 gets the tips holder.
        if (viewType == 2 || viewType == 3)
            return new PlaylistItemHolder(fragment, inflater.inflate(R.layout.c21, null));
        return new PlaylistTipsHolder(inflater.inflate(R.layout.c26, null));
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        // Null holders are skipped; each holder casts the data to Playlist in its own refresh.
        if (holder != null)
            holder.refresh(getItem(position), position);
    }

    /**
     * Row that shows only the playlist's name as its tips text.
     */
    private class PlaylistTipsHolder extends KGRecyclerView.ViewHolder {
        private TextView tipsText;

        @Override
        public void refresh(Object data, int position) {
            bindTips((Playlist) data, position);
        }

        public PlaylistTipsHolder(View itemView) {
            super(itemView);
            tipsText = (TextView) itemView.findViewById(com.zaltatro.common.R.id.tv_tips);
        }

        public void bindTips(Playlist playlist, int position) {
            super.refresh(playlist, position);
            tipsText.setText(playlist.getListName());
        }
    }

    /**
     * Row that shows a playlist's cover, name, song count, backup label and uploadable badge.
     */
    public class PlaylistItemHolder extends KGRecyclerView.ViewHolder {
        private DelegateFragment fragment;
        private View divider;
        private TextView nameText;
        private ImageView arrowIcon;
        private ImageView coverImage;
        private TextView infoText;
        private ImageView syncIcon;
        private MusicCloudUploadCountTextView uploadCountView;
        private ImageView privateIcon;
        private PlaylistTagView tagView;

        @Override
        public void refresh(Object data, int position) {
            bindPlaylist((Playlist) data, position);
        }

        /**
         * Looks up its views once; the tag view gets the small blue style and the private icon
         * starts out hidden.
         */
        public PlaylistItemHolder(DelegateFragment fragment, View itemView) {
            super(itemView);
            this.fragment = fragment;
            coverImage = (ImageView) itemView.findViewById(R.id.cv_);
            nameText = (TextView) itemView.findViewById(R.id.cv3);
            infoText = (TextView) itemView.findViewById(R.id.cv9);
            tagView = (PlaylistTagView) itemView.findViewById(R.id.hs2);
            tagView.applySmallBlueStyle();
            privateIcon = (ImageView) itemView.findViewById(com.zaltatro.common.R.id.iv_private);
            privateIcon.setVisibility(View.GONE);
            syncIcon = (ImageView) itemView.findViewById(R.id.gdg);
            uploadCountView = (MusicCloudUploadCountTextView) itemView.findViewById(R.id.dzy);
            arrowIcon = (ImageView) itemView.findViewById(R.id.guz);
            divider = itemView.findViewById(R.id.e_1);
        }

        public void bindPlaylist(Playlist playlist, int position) {
            super.refresh(playlist, position);
            PlaylistActions.updatePlaylistTag(tagView, playlist);
            privateIcon.setVisibility(View.GONE);
            PlaylistActions.bindPlaylistTitle(playlist, nameText);
            // Runs after bindPlaylistTitle, so the plain list name replaces any text that call
            // set.
            nameText.setText(playlist.getListName());
            arrowIcon.setVisibility(View.VISIBLE);
            int songNum = playlist.getSongCount();
            // Formats the song count through the numofsongs string resource.
            String numText = fragment.getResources().getString(com.zaltatro.common.R.string.numofsongs, playlist.getSongCount() + "");
            // FIT_XY is used only for the playlist whose name equals the b1h string; every other
            // playlist uses CENTER_CROP.
            coverImage.setScaleType((fragment.getString(R.string.b1h)).equals(playlist.getListName()) ? ImageView.ScaleType.FIT_XY
                    : ImageView.ScaleType.CENTER_CROP);
            // Reads the type again from the adapter by position, so the position must match the
            // bound playlist.
            int itemType = PlaylistAdapter.this.getItemType(position);
            // The default label stays when the backed-up count equals the song count.
            String syncInfo = "全部已备份";
            if (itemType == 3) {
                // For example, with songNum 10 and localsum 7 the label becomes "7" plus the
                // backed-up suffix, while localsum 10 keeps the default. A count of 0 or less
                // shows three spaces.
                int localsum = MusicCloudManager.getInstance().getLocalMusicCount();

                if (localsum > 0) {
                    if (songNum != localsum) {
                        syncInfo = localsum + "首已备份";
                    }
                } else {
                    syncInfo = "   ";
                }
                // Local rows always show the fixed e00 drawable, which also serves as the
                // placeholder, with a crossfade.
                com.bumptech.glide.Glide.with(PlaylistAdapter.this.fragment).load(Integer.valueOf(R.drawable.e00)).placeholder(R.drawable.e00).crossFade().into(coverImage);
                // The badge uses getLocalMusicCountNoCheck, a separate call from the localsum used
                // for the label, and is hidden when that count is 0 or less.
                int localsumNoCheck = MusicCloudManager.getInstance().getLocalMusicCountNoCheck();
                uploadCountView.setVisibility(localsumNoCheck <= 0 ? View.GONE : View.VISIBLE);

                uploadCountView.setCount(localsumNoCheck + "");
            } else {
                // Other rows apply the same label rule to this playlist's upload count.
                int count = MusicCloudManager.getInstance().getUploadCount(playlist.getListId());
                if (count > 0) {
                    if (songNum != count) {
                        syncInfo = count + "首已备份";
                    }
                } else {
                    syncInfo = "   ";
                }
                PlaylistActions.loadPlaylistIconImpl(fragment.getActivity(), playlist, coverImage, syncIcon, null, false);
                // The badge shows how many songs in this playlist can be uploaded.
                int uploadCount = MusicCloudManager.getInstance().getCanUploadCount(playlist.getListId());
                uploadCountView.setVisibility(uploadCount <= 0 ? View.GONE : View.VISIBLE);//有可上传数量才显示
                if (DebugLog.isDebug)
                    DebugLog.debug("dev_mcloud", "adapter name: " + playlist.getListName() + ", mcloudcount:" + uploadCount);
                uploadCountView.setCount(uploadCount + "");
            }
            // Joins the song count and the backup label with three spaces. The divider is hidden
            // for every row.
            infoText.setText(numText + "   " + syncInfo);
            divider.setVisibility(View.GONE);
        }
    }
}
