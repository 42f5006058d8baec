/*
 * Shows one playlist row with a selection toggle. bindItem fills the tag, title, song count and
 * cover through the PlaylistActions helpers and stores the item as the slide layout's tag. The
 * click listener reads that tag to flip the selection and keeps the flip only if
 * MusicCloudManager's isAllowedByPolicy accepts the new state.
 */
package com.zaltatro.android.musiccloud.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.widget.KGSlideMenuSkinLayout;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.PlaylistCloudItem;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.widget.PlaylistTagView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class PlaylistViewHolder extends KGRecyclerView.ViewHolder {
    /**
     * Uses the same tentative toggle as the folder rows: the item is flipped and checked against
     * isAllowedByPolicy. If refused, it is restored and a toast asks for at least one self-created
     * playlist.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {}
            PlaylistCloudItem item = (PlaylistCloudItem) slideLayout.getTag();
            boolean isChecked = item.isSelected();
            item.setSelected(!isChecked);
            if (MusicCloudManager.getInstance().isAllowedByPolicy(item)) {
                slideLayout.setChecked(item.isSelected());
                slideLayout.updateSkin();
            } else {
                item.setSelected(isChecked);
                fragment.showToast("至少要选择一个自建歌单");
            }
        }
    };
    private DelegateFragment fragment;
    private View divider;
    private TextView countView;
    private TextView nameView;
    private PlaylistTagView tagView;
    private ImageView coverView;
    private ImageView privateIcon;
    private KGSlideMenuSkinLayout slideLayout;
    private ImageView syncIcon;
    public PlaylistViewHolder(DelegateFragment fragment, View view) {
        super(view);
        this.fragment = fragment;
        // The row's background is cleared and the divider hidden once here; the private icon is
        // hidden here and again on every bind.
        view.setBackground(null);
        coverView = (ImageView)view.findViewById(R.id.cv_);
        nameView = (TextView)view.findViewById(R.id.cv3);
        countView = (TextView)view.findViewById(R.id.cv9);
        tagView = (PlaylistTagView)view.findViewById(R.id.hs2);
        tagView.applySmallBlueStyle();
        privateIcon = (ImageView)view.findViewById(com.zaltatro.common.R.id.iv_private);
        privateIcon.setVisibility(View.GONE);
        syncIcon = (ImageView)view.findViewById(R.id.gdg);
        slideLayout = (KGSlideMenuSkinLayout)view.findViewById(R.id.drz);
        slideLayout.setOnClickListener(clickListener);
        divider = view.findViewById(R.id.e_1);
        divider.setVisibility(View.GONE);
    }
    @Override
    public void refresh(Object item, int position) {
        bindItem((PlaylistCloudItem) item, position);
    }

    public void bindItem(PlaylistCloudItem item, int position) {
        super.refresh(item, position);
        Playlist playlist = item.getPlaylist();
        PlaylistActions.updatePlaylistTag(tagView, playlist);
        privateIcon.setVisibility(View.GONE);
        PlaylistActions.bindPlaylistTitle(playlist, nameView);
        // Because this setText runs after bindPlaylistTitle, the plain list name is the final
        // title text.
        nameView.setText(playlist.getListName());
        // The song count is passed as a string argument to the numofsongs format resource.
        countView.setText(fragment.getResources().getString(com.zaltatro.common.R.string.numofsongs, new Object[]{String.valueOf(playlist.getSongCount())}));
        // Fill-to-bounds scaling is used only for the playlist whose name equals the b1h string;
        // every other cover is centre-cropped.
        coverView.setScaleType(fragment.getString(R.string.b1h).equals(playlist.getListName()) ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP);
        PlaylistActions.loadPlaylistIconImpl(fragment.getActivity(), playlist, coverView, syncIcon, null, false);
        slideLayout.setChecked(item.isSelected());
        slideLayout.setSpecialPagePaletteEnable(true);
        slideLayout.setVisibility(View.VISIBLE);
        slideLayout.updateSkin();
        // The item is stored last, so the click listener always toggles the most recently bound
        // playlist.
        slideLayout.setTag(item);
    }
}
