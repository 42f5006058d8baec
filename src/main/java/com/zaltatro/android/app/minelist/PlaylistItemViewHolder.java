/*
 * Binds one playlist row: cover, name, song count and download text, tag, privacy icon, menu
 * button and, for the liked list, a recommend button. The constructor looks up all views once;
 * bind then fills them for each Playlist. bind loads the cover with Glide for the item whose
 * position is 1, and through PlaylistActions.loadPlaylistIconCached with the shared drawableCache
 * otherwise. Two inner listeners handle clicks: favIconClickListener reports trace events, posts
 * PlaylistPageEvent(2) and opens the favorite middle page, and playlistClickListener offers
 * deletion for offline or private playlists. setItemClickListener should run before bind, because
 * bind hands itemClickListener to PlaylistActions.bindPlaylistClick.
 */
package com.zaltatro.android.app.minelist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.personalfm.middlepage.PersonalFmMiddlePage;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.DownloadStateUtils;
import com.zaltatro.android.common.widget.BtnToggleMenu;
import com.zaltatro.android.mymusic.playlist.NavigationMyCloudPlayListFragment;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.mymusic.playlist.event.PlaylistPageEvent;
import com.zaltatro.android.mymusic.widget.PostTextView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.PlaylistTagView;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PlaylistItemViewHolder extends KGRecyclerView.ViewHolder {
    private DelegateFragment fragment;
    private ImageView coverImage;
    private TextView nameText;
    private TextView infoText;
    private BtnToggleMenu menuButton;
    private View actionRow;
    private KGCommonButton recommendButton;
    private ImageView redDot;
    private PlaylistTagView tagView;
    private Playlist playlist;
    private Context context;
    private TextView byNameText;
    private ImageView privateIcon;
    private PostTextView postStateView;
    private View.OnClickListener itemClickListener;
    /**
     * Adapter supplied by the caller and passed on to PlaylistActions.deletePlaylistWithConfirm.
     */
    private RecyclerView.Adapter viewPool;
    /**
     * Supplied by the caller and handed to loadPlaylistIconCached on each bind for a row not at
     * position 1.
     */
    private HashMap<String, Drawable> drawableCache;
    private KGImageView coverView;

    /**
     * Attached to both the recommend button and its parent view, so a tap on either one does the
     * same thing.
     */
    private View.OnClickListener favIconClickListener = new View.OnClickListener() {
        private void onFavIconClick(View v) {
            EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.GUESS_YOU_LIKE_PLAYLIST_ICON);
            task.setFt("猜你喜欢歌单icon");
            StatisticsReporter.onEvent(task);
            EventBus.getDefault().post(new PlaylistPageEvent(2));
            BackgroundServiceUtil.trace(EasyTraceEvent.CLICK_GUESS_YOU_LIKE_ICON, "收藏页面");
            openFavoritePage();
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            onFavIconClick(v);
        }
    };

    private View.OnClickListener playlistClickListener = new View.OnClickListener() {
        // Does nothing unless a playlist is bound and it is offline or private; in that case
        // PlaylistActions confirms and deletes it, using the fragment's page key and source path.
        private void onPlaylistClick(View v) {
            if (playlist == null) {
                return;
            }
            if (PlaylistActions.isOfflinePlaylist(playlist)
                    || PlaylistActions.isPrivatePlaylist(playlist)) {
                PlaylistActions.deletePlaylistWithConfirm(context, playlist, viewPool,
                        fragment.getPageKey(), fragment.getSourcePath());
            }
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().trackClick(v);
            } catch (Throwable e) {
            }
            onPlaylistClick(v);
        }
    };

    /**
     * Every view comes from parent. menuButton and tagView are styled here, and privateIcon starts
     * hidden. context is read from the fragment once here and reused in every bind.
     */
    public PlaylistItemViewHolder(View parent,
            DelegateFragment fragment,
            RecyclerView.Adapter viewPool,
            HashMap<String, Drawable> drawableCache) {
        super(parent);
        this.fragment = fragment;
        this.coverImage = (ImageView) parent.findViewById(R.id.cv_);
        this.nameText = (TextView) parent.findViewById(R.id.cv3);
        this.infoText = (TextView) parent.findViewById(R.id.cv9);
        this.menuButton = (BtnToggleMenu) parent.findViewById(R.id.nn);
        this.menuButton.setColorAlpha(0.5f);
        this.menuButton.setPressAlpha(0.3f);
        this.actionRow = parent.findViewById(R.id.ie4);
        this.recommendButton = (KGCommonButton) parent.findViewById(R.id.ie5);
        this.redDot = (ImageView) parent.findViewById(com.zaltatro.common.R.id.iv_reddot);
        this.tagView = (PlaylistTagView) parent.findViewById(R.id.hs2);
        this.byNameText = (TextView) parent.findViewById(com.zaltatro.common.R.id.playlist_by_name);
        this.tagView.applySmallBlueStyle();
        this.context = fragment.getContext();
        this.privateIcon = (ImageView) parent.findViewById(com.zaltatro.common.R.id.iv_private);
        this.privateIcon.setVisibility(View.GONE);
        this.postStateView = (PostTextView) parent.findViewById(com.zaltatro.common.R.id.tv_poststate);
        this.coverView = (KGImageView) parent.findViewById(R.id.ie1);
        this.viewPool = viewPool;
        this.drawableCache = drawableCache;
    }

    /**
     * Sets the listener directly on menuButton and also keeps it, because bind later passes the
     * same listener to bindPlaylistClick.
     */
    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
        this.menuButton.setOnClickListener(listener);
    }

    public void bind(Playlist item, int position) {
        this.playlist = item;
        this.redDot.setVisibility(View.GONE);
        // The suffix string depends on offline-listen mode: downcache_offnet_listen when that mode
        // is on, download_tips otherwise.
        int offlineStringId = DownloadStateUtils.isOfflineListenMode() ? com.zaltatro.common.R.string.downcache_offnet_listen
                : com.zaltatro.common.R.string.download_tips;
        String pre = KGCommonApplication.getContext().getString(offlineStringId);
        // getType is compared with getSongCount and printed as a song count. If they are equal and
        // non-zero, for example 12 and 12, the text is "12首，全部" plus the suffix. If getType is
        // between 1 and the song count, for example 5 of 12, the text is the numofsongs text for
        // 12, then "，5首" and the suffix. Otherwise, including 0, only the numofsongs text shows.
        if (item.getType() == item.getSongCount() && item.getType() != 0) {
            this.infoText.setText(item.getType() + "首，全部" + pre);
        } else if (item.getType() > 0 && item.getType() <= item.getSongCount()) {
            this.infoText.setText(
                    this.context.getResources().getString(com.zaltatro.common.R.string.numofsongs, String.valueOf(item.getSongCount()))
                            + "，" + item.getType() + "首" + pre );
        } else {
            this.infoText.setText(
                    this.context.getResources().getString(com.zaltatro.common.R.string.numofsongs, String.valueOf(item.getSongCount())));
        }

        // The liked list is recognized only by its exact name; this choice drives the default
        // cover and the recommend button.
        boolean isFav = "我喜欢".equals(item.getListName());
        boolean isRecent = "默认收藏".equals(item.getListName());

        // Stores the adapter position on the menu button under tag c7x.
        menuButton.setTag(R.id.c7x, position);
        String imageUrl = item.getUrl(76);
        // The default cover is the liked-list icon for the liked list, f07 for a non-empty list
        // and f08 for an empty one. The loading placeholder is f0_ when
        // DisplayUtils.useDefaultCover is true, and the same default otherwise.
        int defImageRes = isFav ? com.zaltatro.common.R.drawable.kg_ucenter_my_fav_list_default_icon_small
                : item.getSongCount() > 0 ? R.drawable.f07 : R.drawable.f08;
        int loadingImageRes = DisplayUtils.useDefaultCover() ? R.drawable.f0_ : defImageRes;
        
        // For position 1, coverView is hidden and Glide loads into coverImage. It loads the remote
        // URL when the list has songs, the URL is non-empty and the list is not the liked list;
        // otherwise it loads the default drawable. A load error falls back to the default. Other
        // positions use the cached loader, which receives both image views.
        if (item.getPosition() == 1) {
            coverView.setVisibility(View.GONE);
            (item.getSongCount() > 0 && !TextUtils.isEmpty(imageUrl) && !isFav
                    ? Glide.with(fragment.getActivity()).load(imageUrl)
                    : Glide.with(fragment).load(Integer.valueOf(defImageRes)))
                    .placeholder(loadingImageRes)
                    .error(defImageRes)
                    .crossFade()
                    .into(coverImage);
        } else {
            PlaylistActions.loadPlaylistIconCached(this.fragment.getActivity(), item,
                    coverImage, coverView, drawableCache);
        }
        
        // Hidden on every bind; nothing in this holder shows it again.
        actionRow.setVisibility(View.GONE);
        PlaylistActions.bindPlaylistTitle(item, this.nameText);
        PlaylistActions.bindPlaylistClick(item, menuButton, itemClickListener, playlistClickListener);
        PlaylistActions.bindPlaylistStatusText(context, postStateView, item);
        // Runs after the infoText branch above and receives the same view, together with the
        // deleted flag.
        PlaylistActions.bindPlaylistSongCount(context, item, this.infoText, item.isDeleted());
        PlaylistActions.bindPlaylistVisibility(item, byNameText);
        PlaylistActions.updatePlaylistTag(tagView, item);
        PlaylistActions.bindPlaylistOwnerIcon(item, privateIcon);
        
        // The recommend button shows only for a non-empty liked list whose list type is 0. The
        // parent's visibility and click listener follow the button, and the playlist is stored as
        // the button's tag.
        if (isFav && item.getSongCount() > 0 && item.getListType() == 0) {
            this.recommendButton.setVisibility(View.VISIBLE);
            ((View) this.recommendButton.getParent()).setVisibility(View.VISIBLE);
            this.recommendButton.setTag(item);
            this.recommendButton.setOnClickListener(favIconClickListener);
            ((View) this.recommendButton.getParent()).setOnClickListener(favIconClickListener);
            
            // When the host is a NavigationMyCloudPlayListFragment, the button is stored in its
            // static cachedView as a WeakReference, which does not keep the view from being
            // garbage collected.
            if (fragment instanceof NavigationMyCloudPlayListFragment) {
                NavigationMyCloudPlayListFragment.cachedView =
                        new WeakReference<>(recommendButton);
            }
        } else {
            ((View) this.recommendButton.getParent()).setVisibility(View.GONE);
            this.recommendButton.setVisibility(View.GONE);
        }
        
        // The menu is hidden for list ids up to 3 that have no songs. For example, id 2 with 0
        // songs hides it, while id 2 with 4 songs or id 5 with 0 songs shows it.
        if (item.getListId() <= 3 && item.getSongCount() <= 0) {
            this.menuButton.setVisibility(View.GONE);
        } else {
            this.menuButton.setVisibility(View.VISIBLE);
        }
    }

    private void openFavoritePage() {
        PersonalFmMiddlePage.start(this.fragment, "收藏", false,
                "猜你喜欢 为你推荐");
    }

    /**
     * Adapter entry point; data must be a Playlist, or the cast throws.
     */
    @Override
    public void refresh(Object data, int position) {
        bind((Playlist) data, position);
    }
}
