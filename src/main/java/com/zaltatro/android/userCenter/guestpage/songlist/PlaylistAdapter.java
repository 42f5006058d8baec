/*
 * Shows a user's playlists as RecyclerView rows, with a cover, a tag badge, status text, a play
 * count and an optional overflow menu. setPlaylists copies the input into allPlaylists, and
 * rebuildList drops repeated global ids, counts recommended against other entries and has
 * PlaylistActions.filterPlaylistByType fill displayList for the current sort mode. Rows bind from
 * displayList, and getItemCount caps them at 10 when limited is set. A row click goes through
 * onClick and onItemClick to the PlaylistActionListener, and PlaylistStatsCallback reports it
 * three seconds later. Menu choices open a ListMoreDialog and go to the same listener, and
 * isGuestMode hides owner-only views and menus throughout.
 */
package com.zaltatro.android.userCenter.guestpage.songlist;

import com.zaltatro.framework.database.KGPlayListDao;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.mymusic.widget.PostTextView;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.userCenter.guesthead.BaseGuestHeadDelegate;
import com.zaltatro.android.userCenter.util.SkinDrawableFactory;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.PlaylistTagView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own click listener for every row, so onClick is the single entry point for row taps.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {


    /**
     * A value of -1 or any other non-positive value leaves the header at its layout size; it is
     * read only when a holder is constructed, so it must be set before rows are created.
     */
    private int itemSize = -1;
    private LayoutInflater inflater;
    private DelegateFragment fragment;
    /**
     * Rows actually bound, rebuilt from allPlaylists on each rebuildList; getItem and getSubList
     * index into it.
     */
    private ArrayList<Playlist> displayList;
    private ArrayList<Playlist> allPlaylists;

    private Context context;
    /**
     * Both counts are taken after duplicate removal but before the sort-mode filter, so they can
     * include playlists that displayList leaves out.
     */
    private int specialCount;
    private int normalCount;
    private boolean limited;
    boolean isGuestMode;
    /**
     * Initial sort mode used by setPlaylists until rebuildList is called with another value.
     */
    private int sortMode = 3;
    private PlaylistActionListener actionListener;
    /**
     * Replaced on each showMoreMenu and set back to null when that dialog is dismissed.
     */
    private ListMoreDialog.ListMoreAdapter moreMenuDialog;

    /**
     * Read by PlaylistStatsCallback to choose which click event to report; while null, no click
     * statistic is sent.
     */
    BaseGuestHeadDelegate guestHead;


    /**
     * Receives every user action from rows and from the overflow menu; each call is skipped while
     * no listener is set.
     */
    public interface PlaylistActionListener {
        void onItemClicked(DelegateFragment fragment, Playlist playlist);

        void onFeedbackRequested(Playlist playlist);

        void onAddSongRequested(Playlist playlist);

        void onDeleteRequested(Playlist playlist);
    }

    /**
     * fragment.getActivity() must be non-null here, because the inflater and the shared Menu are
     * built from that context once.
     */
    public PlaylistAdapter(DelegateFragment fragment, boolean isGuestMode) {
        this.fragment = fragment;
        this.isGuestMode = isGuestMode;
        context = fragment.getActivity();
        inflater = LayoutInflater.from(context);
        this.displayList = new ArrayList<>();
        this.allPlaylists = new ArrayList<>();
        menu = DisplayUtils.createMenu(context);
    }

    public void setGuestHead(BaseGuestHeadDelegate guestHead) {
        this.guestHead = guestHead;
    }

    public void setLimited(boolean limited) {
        this.limited = limited;
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }

    /**
     * A null argument is ignored and keeps the previous list; otherwise the elements are copied,
     * so later changes to the caller's list do not reach the adapter until the next call.
     */
    public void setPlaylists(ArrayList<Playlist> playlistArrayList) {
        if (playlistArrayList == null) {
            return;
        }

        allPlaylists.clear();
        allPlaylists.addAll(playlistArrayList);
        rebuildList(sortMode);
    }

    /**
     * Resets both counters and displayList, then walks allPlaylists in order and ends with a full
     * notifyDataSetChanged.
     */
    public void rebuildList(int sortMode) {
        this.sortMode = sortMode;
        specialCount = 0;
        normalCount = 0;
        displayList.clear();
        Set<String> idSet = new HashSet<>();
        for (Playlist playlist : allPlaylists) {
            // Only non-empty ids are checked for repeats. For ids A, A, empty, empty, the second A
            // is skipped and both empty-id playlists are kept.
            String globalId = playlist.getGlobalId();
            // 全局ID相同的不显示
            if (!TextUtils.isEmpty(globalId) && idSet.contains(globalId)) {
                continue;
            }
            idSet.add(globalId);
            if (playlist.isRecommended()) {
                ++specialCount;
            } else {
                ++normalCount;
            }
            // Whether and how the playlist lands in displayList is left to filterPlaylistByType
            // for this sort mode.
            PlaylistActions.filterPlaylistByType(sortMode, displayList, playlist);
        }
        notifyDataSetChanged();
    }

    public int getSortMode() {
        return sortMode;
    }

    public int getSpecialCount() {
        return specialCount;
    }

    public int getNormalCount() {
        return normalCount;
    }

    /**
     * Acts only when the clicked view carries a Playlist tag, which bind sets on contentView, and
     * a listener is set. Without a listener, no statistic is scheduled either.
     */
    public void onItemClick(View view) {
        if (view.getTag() instanceof Playlist && actionListener != null) {
            Playlist item = (Playlist) view.getTag();
            // The delayed Observable emits the value 1 after 3000 ms into PlaylistStatsCallback,
            // which reads the adapter's guestHead at that later moment.
            actionListener.onItemClicked(fragment, item);
            // the click statistics are sent three seconds later
            rx.Observable.just(Integer.valueOf(1)).delaySubscription(3000L, TimeUnit.MILLISECONDS).subscribe(new PlaylistStatsCallback(this, item));
        }
    }

    /**
     * Returns null when start is greater than end or start is at or past the end of the list, and
     * clamps end to the size. With 5 items, (2, 8) gives items 2 to 4 and (5, 6) gives null. The
     * result is a copy, ignores the limited cap, and stays unchanged by later rebuilds.
     */
    public List<Playlist> getSubList(int start, int end) {
        if (start > end) {
            return null;
        }

        if (start >= displayList.size()) {
            return null;
        }

        if (end >= displayList.size()) {
            end = displayList.size();
        }

        return new ArrayList<>(displayList.subList(start, end));
    }

    private void showMoreMenu(final Playlist item) {
        moreMenuDialog = new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener() {

            // Maps each chosen menu id to one listener callback; ids not matched do nothing.
            @Override
            public void onItemClick3(MenuItem menuItem, View view) {
                if (menuItem.getItemId() == R.id.cz7) {
                    if (actionListener != null) {
                        actionListener.onFeedbackRequested(item);
                    }
                } else if (menuItem.getItemId() == R.id.cz3) {
                    if (actionListener != null) {
                        actionListener.onDeleteRequested(item);
                    }
                } else if (menuItem.getItemId() == com.zaltatro.common.R.id.pop_rightmenu_addsong) {
                    if (actionListener != null) {
                        actionListener.onAddSongRequested(item);
                    }
                }
            }
        });
        // The Menu is shared across calls, so it is cleared first to drop the previous playlist's
        // entries.
        menu.clear();
        // Branches are checked in order. A self-created playlist of type 1 gets add-songs,
        // feedback and delete. Other self-created playlists, except type 2, get delete only. Types
        // 1, 2 and 6 that reach the third branch, including self-created type 2, get feedback and
        // delete. Everything else gets delete only.
        if (item.isSelfCreated() && item.getListType() == 1) {
            menu.add(0, com.zaltatro.common.R.id.pop_rightmenu_addsong, 0, com.zaltatro.common.R.string.pop_rightmenu_addsong_multi).setIcon(com.zaltatro.common.R.drawable.svg_kg_common_ic_add_song);
            menu.add(0, R.id.cz7, 0, R.string.c9v).setIcon(R.drawable.svg_skin_kg_navigation_feedback);
            menu.add(0, R.id.cz3, 0, R.string.c9p).setIcon(R.drawable.bt);
        } else if (item.isSelfCreated() && item.getListType() != 1 && item.getListType() != 2) {
            menu.add(0, R.id.cz3, 0, R.string.c9p).setIcon(R.drawable.bt);
        } else if (item.getListType() == 1 || item.getListType() == 2 || item.getListType() == 6) {
            menu.add(0, R.id.cz7, 0, R.string.c9v).setIcon(R.drawable.svg_skin_kg_navigation_feedback);
            menu.add(0, R.id.cz3, 0, R.string.c9p).setIcon(R.drawable.bt);
        } else {
            menu.add(0, R.id.cz3, 0, R.string.c9p).setIcon(R.drawable.bt);
        }
        moreMenuDialog.setMenu(menu);
        moreMenuDialog.notifyDataSetChanged();
        ListMoreDialog dialog = new ListMoreDialog(context, moreMenuDialog);
        dialog.setTitleText(item.getListName());
        // Subtitle formats the playlist's song count into a string resource.
        dialog.setSubTitleText(context.getResources().getString(com.zaltatro.common.R.string.numofsongs, String.valueOf(item.getSongCount())));
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                moreMenuDialog = null;
            }
        });
    }
    private Menu menu;

    /**
     * Indexes displayList directly, so a position outside it throws from ArrayList.get.
     */
    public Playlist getItem(int position) {
        return displayList.get(position);
    }


    /**
     * Every row uses one layout and one holder type. Setting the adapter as the root's listener
     * only triggers onItemClick when that view's tag is a Playlist.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.azi, parent, false);
        PlaylistViewHolder viewHolder = new PlaylistViewHolder(v);
        v.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only PlaylistViewHolder instances.
        Playlist item = getItem(position);
        ((PlaylistViewHolder) holder).bind(item, position);
    }

    @Override
    public int getItemCount() {
        // With limited set, 25 playlists yield 10 rows, while 7 yield 7.
        int itemCount = displayList.size();
        if (limited && itemCount >= 10) {
            itemCount = 10;
        }
        return itemCount;
    }

    private class PlaylistViewHolder extends RecyclerView.ViewHolder {

        private View headerView;
        public View contentView;
        public ImageView coverImage;
        public ImageView favImage;
        public PlaylistTagView tagView;
        public TextView descText;
        public TextView joinedText;
        TextView playCountText;
        public ImageView privateIcon;
        View durationLayout;
        PostTextView postStateView;
        public SkinBasicTransIconBtn menuButton;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            // Every view is looked up once here and reused on each bind of this holder.
            contentView = itemView.findViewById(R.id.cv1);
            //找view
            headerView = itemView.findViewById(com.zaltatro.common.R.id.rl_header);
            coverImage = (ImageView) itemView.findViewById(R.id.cv_);
            favImage = (ImageView) itemView.findViewById(com.zaltatro.common.R.id.playlist_fav_default_flag_image);
            tagView = (PlaylistTagView) itemView.findViewById(com.zaltatro.common.R.id.playlist_good_tag);
            joinedText = (TextView) itemView.findViewById(com.zaltatro.common.R.id.playlist_joined);
            playCountText = (TextView) itemView.findViewById(com.zaltatro.common.R.id.play_count);
            privateIcon = (ImageView) itemView.findViewById(com.zaltatro.common.R.id.iv_private);
            durationLayout = itemView.findViewById(R.id.ikt);
            descText = (TextView) itemView.findViewById(R.id.cv3);
            postStateView = (PostTextView) itemView.findViewById(com.zaltatro.common.R.id.tv_poststate);
            menuButton = (SkinBasicTransIconBtn) itemView.findViewById(com.zaltatro.common.R.id.playlist_menu);

            //设置项目视图的大小
            if (itemSize > 0) {
                // Makes the header a square of itemSize pixels; this assumes the header's parent
                // is a RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerView.getLayoutParams();
                params.width = itemSize;
                params.height = itemSize;
                headerView.setLayoutParams(params);
            }
        }

        /**
         * Rebinds every view state on each call, because recycled holders still carry the previous
         * playlist's visibility, listeners and tag.
         */
        @SuppressLint("")
        public void bind(Playlist item, int position) {
            //为item设置tag
            contentView.setTag(item);

            // contentView gets the adapter as its listener too, so a tap on the content area
            // reaches onItemClick through the tag set just above.
            contentView.setOnClickListener(PlaylistAdapter.this);

            //判断是否为特殊歌单
            boolean show_icon = item.isSelfCreated() || item.getSourceType() == 5;
            // The blue badge is a candidate only for self-created playlists or source type 5. It
            // is dropped when the status level is 1 or less and the row is in guest mode or not
            // shared, and dropped again when isPlaylistVisible is true. Otherwise featured shows
            // gold, recommended shows album, and other playlists show no tag.
            if (show_icon) {
                if (item.getStatusLevel() <= 1 && (isGuestMode || !item.isShared())) {
                    show_icon = false;
                }
            }
            if (show_icon) {
                if (isPlaylistVisible(item)) {
                    show_icon = false;
                }
            }
            if (show_icon) {
                tagView.setVisibility(View.VISIBLE);
                tagView.applyShortBlueStyle();
            } else if (item.isFeatured()) {
                tagView.setVisibility(View.VISIBLE);
                tagView.applyShortGoldStyle();
            } else if (item.isRecommended()) {
                tagView.setVisibility(View.VISIBLE);
                tagView.applyShortAlbumStyle();
            } else {
                tagView.setVisibility(View.GONE);
            }

            contentView.setVisibility(View.VISIBLE);

            // Hidden first and shown again below only for the cases that qualify, so a recycled
            // row never keeps a stale menu button.
            menuButton.setVisibility(View.GONE);
            if (!isGuestMode) {
                // Self-created playlists with post state 1 use the Impl binding with its flag set
                // and a one-line description. Other playlists get a one-line description when the
                // status view ends up visible, and two lines otherwise.
                if (item.isSelfCreated() && item.getPostState() == 1) {
                    PlaylistActions.bindPlaylistStatusTextImpl(context, postStateView, item, true);
                    descText.setMaxLines(1);
                } else {
                    PlaylistActions.bindPlaylistStatusText(context, postStateView, item);
                    descText.setMaxLines(PlayerUtils.isVisible(postStateView) ? 1 : 2);
                }
                PlaylistActions.bindPlaylistOwnerIcon(item, privateIcon);
            } else {
                descText.setMaxLines(2);
                postStateView.setVisibility(View.GONE);
                privateIcon.setVisibility(View.GONE);
            }

            PlaylistActions.bindDescText(item, descText);

            // The listener is replaced on every bind and captures this row's item, so the menu
            // always opens for the current playlist. Failures of data collection are swallowed so
            // the menu still opens.
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().collect(v);
                    } catch (Throwable e) {
                    }
                    showMoreMenu(item);
                }
            });

            // Outside guest mode, every list type of 0 or above shows the menu button; only type 2
            // also makes the status text open the audit fail reason. In guest mode the button
            // stays hidden.
            if (!isGuestMode && (item.getListType() == 1 || item.getListType() == 6)) {
                menuButton.setVisibility(View.VISIBLE);
            } else if (!isGuestMode && item.getListType() == 2) {
                menuButton.setVisibility(View.VISIBLE);
                postStateView.setClickable(true);
                postStateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().collect(v);
                        } catch (Throwable e) {
                        }
                        // With no fail reason, the tap does nothing and no dialog opens.
                        if (TextUtils.isEmpty(item.getAuditFailReason())) {
                            return;
                        }
                        //描述弹窗
                        MessageDialog dialog = new MessageDialog(context);
                        dialog.setTitle("");
                        dialog.setMessage(item.getAuditFailReason());
                        dialog.setButtonMode(1);
                        dialog.setPositiveHint("");
                        dialog.show();
                    }
                });
            } else if (!isGuestMode && item.getListType() > -1) {
                menuButton.setVisibility(View.VISIBLE);
            }

            // A play count of zero hides the whole count layout rather than showing 0.
            if (item.getPlayCount() != 0) {
                PlayerUtils.showViews(new View[]{durationLayout});
                playCountText.setText(SkinDrawableFactory.formatPlayCount(item.getPlayCount()));
            } else {
                PlayerUtils.hideViews(new View[]{durationLayout});
            }

            // Both flags share the name and create-type test, so a playlist that passes it is both
            // special and daily. The special branches are checked first, so their drawables win.
            boolean isSpecialDefault = ("".equals(item.getListName()) && item.getCreateType() == 0) || KGPlayListDao.isMyFavorite(item);
            boolean isDaily = ("".equals(item.getListName()) && item.getCreateType() == 0) || KGPlayListDao.isDefaultFavorite(item);
            int coverDefaultId;
            // Picks the error fallback: one drawable when the list has songs or a fixed or
            // built-in cover, another when it has neither. The grid placeholder is set next, and
            // special or daily playlists override both.
            if (item.getSongCount() > 0 || PlaylistActions.hasFixedCover(item) ||  PlaylistActions.hasBuiltInCover(item)) {
                coverDefaultId = R.drawable.f07;
            } else {
                coverDefaultId = R.drawable.es9;
            }
            int gridDefaultId = R.drawable.f0a;
            if (isSpecialDefault) {
                coverDefaultId = R.drawable.ero;
                gridDefaultId = R.drawable.ero;
            } else if (isDaily) {
                coverDefaultId = R.drawable.es9;
                gridDefaultId = R.drawable.es9;
            }
            //默认封面的处理方法
            Drawable defaultDrawable;
            // Holds the drawable stored by an earlier successful load for a special default
            // playlist, if any, for use as its placeholder.
            if (drawableCache == null) {
                defaultDrawable = null;
            } else {
                defaultDrawable = drawableCache.get("");
            }
            // In guest mode the flag image is hidden up front; the later branches never show it
            // again, since the fav request runs only outside guest mode.
            if (isGuestMode) {
                favImage.setVisibility(View.GONE);
            }
            // The 240-size cover URL decides between the network path and the local-drawable path.
            boolean hasCover = !TextUtils.isEmpty(item.getUrl(240));
            if (hasCover) {
                String coverUrl = item.getUrl(240);
                coverImage.setTag(coverUrl);

                String url;
                if (PlaylistActions.hasFixedCover(item) || PlaylistActions.hasBuiltInCover(item)) {
                    //默认封面不需要加载网络图片
                    url = "";
                } else {
                    url = coverUrl;
                }

                try {
                    // A cached drawable is used as placeholder only for special default playlists,
                    // so the last loaded cover shows while the new request runs. Otherwise the
                    // grid drawable fills in.
                    if (defaultDrawable != null && isSpecialDefault) {
                        com.bumptech.glide.Glide.with(fragment).load(url)
                                .placeholder(defaultDrawable)
                                .error(coverDefaultId)
                                .into(coverImage);
                    } else {
                        com.bumptech.glide.Glide.with(fragment).load(url)
                                .placeholder(gridDefaultId)
                                .error(coverDefaultId)
                                .into(coverImage);
                    }

                    // Non-flagged playlists hide the flag image. Flagged ones set the daily or
                    // special icon, show it at once when a URL exists and the network is up and
                    // ready, and also show it when the second request below succeeds.
                    if (!(isDaily || isSpecialDefault)) {
                        favImage.setVisibility(View.GONE);
                    } else {
                        favImage.setImageResource(isDaily ? R.drawable.es_ :R.drawable.esa);
                        if (!TextUtils.isEmpty(url) && DisplayUtils.isNetworkAvailable() && UserPrefs.isNetworkReady()) {
                            favImage.setVisibility(View.VISIBLE);
                        }
                        final boolean tempIsSpecialDefault = isSpecialDefault;
                        if (!isGuestMode) {
                            // A second request for the same URL: on success it shows the flag and,
                            // for special default playlists, stores the drawable in drawableCache;
                            // on failure it clears the cache and hides the flag.
                            Glide.with(fragment).load(url)
                                    .into(new SimpleTarget() {
                                        @Override
                                        public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                                            onDrawableReady((GlideDrawable) resource, glideAnimation);
                                        }

                                        public void onDrawableReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                            if (favImage != null) {
                                                favImage.setVisibility(View.VISIBLE);
                                            }
                                            if (tempIsSpecialDefault) {
                                                drawableCache.put("", glideDrawable);
                                            }
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            super.onLoadFailed(e, errorDrawable);
                                            if (tempIsSpecialDefault) {
                                                drawableCache.clear();
                                            }
                                            if (favImage != null) {
                                                favImage.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                        }
                    }
                } catch (OutOfMemoryError e) {
                    // If decoding runs out of memory, the error fallback is set directly so the
                    // row still gets a cover.
                    DebugLog.e(e);
                    coverImage.setImageResource(coverDefaultId);
                }
            } else {
                // With no cover URL, a special default playlist clears the cache so later rows do
                // not pick up a stale placeholder.
                if (isSpecialDefault) {
                    drawableCache.clear();
                }

                try {
                    favImage.setVisibility(View.GONE);
                    // Without a URL, special and daily playlists use their own drawable as both
                    // placeholder and error image. Other playlists use the with-songs drawable or
                    // the empty-list drawable, depending on whether the song count is above zero.
                    if (isSpecialDefault || isDaily) {
                        if (isSpecialDefault) {
                            coverDefaultId = R.drawable.ero;
                        } else {
                            coverDefaultId = R.drawable.es9;
                        }
                        com.bumptech.glide.Glide.with(fragment).load("")
                                .placeholder(coverDefaultId)
                                .error(coverDefaultId)
                                .crossFade().into(coverImage);
                        favImage.setVisibility(View.GONE);
                    } else {
                        if (item.getSongCount() > 0) {
                            coverDefaultId = R.drawable.f07;
                        } else {
                            coverDefaultId = com.zaltatro.common.R.drawable.playlist_normal_icon_without_song_small;
                        }
                        com.bumptech.glide.Glide.with(fragment).load("")
                                .placeholder(coverDefaultId)
                                .error(coverDefaultId)
                                .crossFade()
                                .into(coverImage);
                    }
                } catch (OutOfMemoryError e) {
                    DebugLog.e(e);
                    coverImage.setImageResource(coverDefaultId);
                }
            }

            // The joined label appears only for join states 1 and 2.
            if (item.getJoinState() != 1 && item.getJoinState() != 2) {
                joinedText.setVisibility(View.GONE);
            } else {
                joinedText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A null playlist counts as not visible. In guest mode, true needs a non-zero visibility flag
     * with visibility 1, open state 1, or list type 6. Outside guest mode, true needs a non-zero
     * flag or any list type above -1.
     */
    private boolean isPlaylistVisible(Playlist playlist) {
        if (playlist == null) {
            return false;
        }
        boolean visible1 = false;
        boolean visible2 = false;
        if (isGuestMode) {
            if ((playlist.getVisibilityFlag() != 0 && playlist.getVisibility() == 1)
                    || playlist.getOpenState() == 1 || playlist.getListType() == 6) {
                visible1 = true;
            }
        } else {
            if (playlist.getVisibilityFlag() != 0 || playlist.getListType() > -1) {
                visible2 = true;
            }
        }
        return visible1 || visible2;
    }

    public void setActionListener(PlaylistActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Shared by all holders of this adapter and only written under one constant key, so it holds
     * at most one drawable.
     */
    private HashMap<String, Drawable> drawableCache = new HashMap<>();

    @Override
    public long getItemId(int position) {
        // Ids equal the row position, so they name a slot rather than a particular playlist.
        return position;
    }

    @Override
    public void onClick(View v) {
        // Errors from data collection are swallowed so the click always reaches onItemClick.
        try {
            com.zaltatro.common.datacollect.DataCollector.getInstance().collect(v);
        } catch (Throwable e) {
        }
        onItemClick(v);
    }
}
