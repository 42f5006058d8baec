/*
 * Backs a recycler list of playlist search results. Rows whose list id is -1, -2 or -3 become
 * section titles; every other row shows a playlist with cover, song count and, when a highlight
 * map entry exists, highlighted title and subtitle. Tapping a row's more control stores
 * `selectedPosition`, rebuilds the shared `menu` for that playlist and opens a `ListMoreDialog`;
 * the chosen item goes to the `CommentListCallback` together with `selectedPosition`.
 * `selectedPosition`, `menu` and `moreMenuAdapter` are shared between these steps, and
 * `moreMenuAdapter` is dropped when the dialog closes. `setData` stores the rows and then runs
 * `locateSections` over them.
 */
package com.zaltatro.android.mymusic.playlist.search;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.DownloadStateUtils;
import com.zaltatro.android.common.widget.KGSpanTextView;
import com.zaltatro.android.mymusic.playlist.CloudSyncNotifier;
import com.zaltatro.android.mymusic.playlist.MyCloudPlayListFragment;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.mymusic.widget.PostTextView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.PlaylistTagView;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also serves as the `AdapterView.OnItemClickListener`, so the click position is looked up in the
 * current `moreMenuAdapter` rather than in the playlist data.
 */
public class PlaylistSearchAdapter extends AbstractKGRecyclerAdapter<Playlist> implements AdapterView.OnItemClickListener {
    private Context context;
    private LayoutInflater inflater;
    private ListMoreDialog.ListMoreAdapter moreMenuAdapter;
    private CommentListCallback menuCallback;
    private Menu menu;
    /**
     * -1 means no row is selected; `buildMenu` then leaves the menu empty.
     */
    private int selectedPosition = -1;
    private DelegateFragment fragment;
    private int type;
    private int displayMode;
    /**
     * Keyed by playlist list id; in each list, index 0 replaces the title and index 1 replaces the
     * subtitle when it is non-null.
     */
    protected HashMap<Long, List<SpannableString>> highlightMap = new HashMap<>();
    /**
     * Only ever set to false here, so `resetSelection` runs its animation only if something else
     * sets it to true.
     */
    private boolean menuOpened = false;
    protected boolean mIsFiltered = true;
    /**
     * Converted from 25dp to pixels once per adapter and applied as the right padding of each
     * playlist row's title and subtitle.
     */
    private int rightPadding = DisplayUtils.dip2px(25.0F);
    /**
     * Reads the row position that `bindPlaylist` stores on the more button under tag `R.id.c7x`.
     * Exceptions from the `DataCollector` call are swallowed so the click is still handled.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        public void handleClick(View view) {
            // The cast fails if the clicked view carries no Integer under this tag.
            int position = (Integer) view.getTag(R.id.c7x);
            openMoreMenu(position);
        }

        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().onViewClick(view);
            } catch (Throwable e) {}
            handleClick(view);
        }
    };
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        public void handleClick(View view) {
            int position = (Integer) view.getTag(R.id.c7x);
            // The position comes from a tag set at bind time, so it is checked against the current
            // data, which may have shrunk since.
            if (getDatas() != null && getDatas().size() > position && position >= 0) {
                Playlist playlist = getDatas().get(position);
                // Only offline or private playlists trigger the action: it offers to delete them.
                if (playlist != null && (PlaylistActions.isOfflinePlaylist(playlist) || PlaylistActions.isPrivatePlaylist(playlist))) {
                    // The adapter itself is passed along with the fragment's page key and source
                    // path.
                    PlaylistActions.deletePlaylistWithConfirm(context, playlist, PlaylistSearchAdapter.this,
                            fragment.getPageKey(), fragment.getSourcePath());
                }
            }
        }

        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().onViewClick(view);
            } catch (Throwable e) {}
            handleClick(view);
        }
    };

    /**
     * The `Menu` is created once and reused for every dialog. `buildMenu` runs while
     * `selectedPosition` is still -1, so it only clears the menu and never reads the list, which
     * may be null.
     */
    public PlaylistSearchAdapter(DelegateFragment fragment, ArrayList<Playlist> list, CommentListCallback menuCallback, String pageKey, int type) {
        super(list);
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.type = type;
        this.inflater = fragment.getLayoutInflater(null);
        this.menuCallback = menuCallback;
        this.menu = DisplayUtils.createMenu(context);
        buildMenu();
    }

    public PlaylistSearchAdapter(DelegateFragment fragment, CommentListCallback menuCallback, String pageKey, int type) {
        // The cast to `ArrayList` selects the other constructor, so this one starts with no data.
        this(fragment, (ArrayList<Playlist>) null, menuCallback, pageKey, type);
    }

    /**
     * Menu order: a pin item (only in `MyCloudPlayListFragment`, for an unpinned playlist with a
     * valid user), then `cz4`, then the items from `PlaylistActions`, then `cz3`. For example, a
     * source-0 list named "我喜欢" gets no `cz3`, while a source-1 list gets it whatever its name.
     */
    private void buildMenu() {
        menu.clear();
        // Guards against a selection left over from a longer list.
        if (selectedPosition == -1 || selectedPosition >= mDatas.size()) {
            return;
        }
        Playlist playlist = mDatas.get(selectedPosition);
        if (fragment != null && fragment instanceof MyCloudPlayListFragment && !playlist.isPinned() && UserPrefs.hasValidUser()) {
            menu.add(0, R.id.czr, 0, R.string.c_f).setIcon(R.drawable.ca);
        }

        menu.add(0, R.id.cz4, 0, R.string.c9q).setIcon(R.drawable.bu);
        PlaylistActions.addPlaylistMenuItems(menu, playlist);
        if ((!"我喜欢".equals(playlist.getListName()) && !"默认收藏".equals(playlist.getListName()) && playlist.getSource() == 0)
                || playlist.getSource() == 1) {
            menu.add(0, R.id.cz3, 0, R.string.c9p).setIcon(R.drawable.bt);
        }
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    @Override
    public Playlist getItem(int position) {
        return getPlaylist(position);
    }

    @Override
    public int getItemType(int position) {
        // Section headers use ids -1, -2 and -3 and map to view type 1; all other rows map to type
        // 2. `onMakeViewHolder` inflates a layout for each of these two types.
        Playlist playlist = getPlaylist(position);
        if (playlist.getListId() == -1 ||
                playlist.getListId() == -2
                || playlist.getListId() == -3) {
            return 1;
        }
        return 2;
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = this.inflater.inflate(R.layout.b2x, null);
            return new TitleViewHolder(view);
        } else if (viewType == 2) {
            View view = this.inflater.inflate(R.layout.b2b, null);
            return new PlaylistViewHolder(view);
        }
        // Any other view type yields no holder, and `onBoundViewHolder` skips null holders.
        return null;
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder != null) {
            viewHolder.refresh(getPlaylist(position), position);
        }
    }

    /**
     * Example: with 5 rows, position 7 reads row 4 and position -1 reads row 0, so stale positions
     * still return a row.
     */
    public Playlist getPlaylist(int position) {
        // clamp the position into the data range
        int newpos = position;
        if (position < 0) {
            newpos = 0;
        } else if (position >= getDatas().size()) {
            newpos = getDatas().size() - 1;
        }
        return super.getItem(newpos);
    }

    @Override
    public long getItemId(int position) {
        // Header rows also return negative ids (-1 to -3), so -1 does not uniquely mean that no
        // playlist was found.
        if (getPlaylist(position) != null) {
            return getPlaylist(position).getListId();
        }
        return -1;
    }

    /**
     * Disabled or missing items are ignored. `resetSelection` runs before dispatch but does not
     * clear `selectedPosition`, so the callback still receives the row the menu was opened for.
     */
    public void handleItemClick(AdapterView<?> parent, View view, int arg2, long arg3) {
        MenuItem item = moreMenuAdapter.getMenuItem(arg2);
        if (item == null || !item.isEnabled()) {
            return;
        }
        resetSelection();
        dispatchMenuItem(item, view);
    }

    private void dispatchMenuItem(MenuItem item, View view) {
        if (menuCallback != null) {
            menuCallback.onMenuItemClick(item, selectedPosition, view);
        }
    }

    /**
     * The selection must be set before `buildMenu`, because the menu contents depend on the
     * selected playlist. An adapter still showing a dialog is notified, the open is reported to
     * `CloudSyncNotifier`, and then a new dialog is shown.
     */
    public void openMoreMenu(int position) {
        selectedPosition = position;
        buildMenu();
        if (moreMenuAdapter != null) {
            moreMenuAdapter.notifyDataSetChanged();
        }
        if (getDatas() != null && getDatas().size() > position && position >= 0) {
            Playlist playlist = getDatas().get(position);
            if (playlist != null) {
                CloudSyncNotifier.getInstance().report(playlist.getSource(), playlist.getListName(), 20);
            }
        }
        showMoreDialog();
    }

    /**
     * A new adapter is made on every call. Item clicks in this dialog go straight to
     * `dispatchMenuItem` through `onItemClick3`, so they skip the enabled check and
     * `resetSelection` done in `handleItemClick`.
     */
    private void showMoreDialog() {
        moreMenuAdapter = new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener() {
            @Override
            public void onItemClick3(MenuItem item, View view) {
                dispatchMenuItem(item, view);
            }
        });
        if (moreMenuAdapter != null) {
            moreMenuAdapter.setMenu(menu);
        }
        ListMoreDialog dialog = new ListMoreDialog(context, moreMenuAdapter);

        // Uses the clamping lookup, so an out-of-range selection still yields a row for the title.
        Playlist playlist = getPlaylist(selectedPosition);
        dialog.setTitleText(playlist.getListName());
        String str = null;
        // The suffix text depends on whether off-net mode is active.
        String  str2 = KGCommonApplication.getContext().getString(DownloadStateUtils.isOffNetMode()
                ? com.zaltatro.common.R.string.downcache_offnet_listen
                : com.zaltatro.common.R.string.download_tips);

        // Three subtitles. With 12 of 12 counted, it reads "12首，全部" plus the suffix. With 5 of 12,
        // it is the song-count string for 12, then "，5首", then the suffix. A play count of 0, or
        // one above the song count, shows only the song-count string.
        if (playlist.getPlayCount() == playlist.getSongCount()
                && playlist.getPlayCount() != 0) {
            str = playlist.getPlayCount() + "首，全部" + str2;

            dialog.setSubTitleText(str);
        } else if (playlist.getPlayCount() > 0
                && playlist.getPlayCount() <= playlist.getSongCount()) {
            str = this.context.getResources().getString(
                    com.zaltatro.common.R.string.numofsongs,
                    String.valueOf(playlist.getSongCount()))
                    + "，"
                    + playlist.getPlayCount()
                    + "首"
                    + str2;
            dialog.setSubTitleText(str);
        } else {
            str = this.context.getResources().getString(
                    com.zaltatro.common.R.string.numofsongs, String.valueOf(playlist.getSongCount()));
            dialog.setSubTitleText(str);
        }

        dialog.show();

        // Clearing the adapter on dismiss makes the next `openMoreMenu` skip
        // `notifyDataSetChanged` and build a fresh adapter.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                moreMenuAdapter = null;
            }
        });
    }

    /**
     * The row animation runs only while the menu is flagged open and a fragment exists.
     * `notifyItemChanged` is called with payload false, and `selectedPosition` is kept.
     */
    public void resetSelection() {
        if (menuOpened && selectedPosition >= 0
                && fragment != null) {
            AnimationHelper.updateItemAnimation(-1, selectedPosition, fragment.getRecyclerViewDelegate().getAdapter());
        }

        menuOpened = false;

        notifyItemChanged(selectedPosition, false);
    }

    @Override
    public void setData(List datas) {
        super.setData(datas);
        locateSections();
    }

    /**
     * If the first row is the -1 header, scanning starts at index 1. The second scan starts at 2
     * when leading headers exist, or otherwise at 2 plus the first row's song count; for example,
     * a song count of 3 gives 5.
     */
    protected void locateSections() {
        if (mDatas == null || mDatas.isEmpty()) {
            return;
        }

        int selfPosition = 0;
        int favStart = 0;

        if (mDatas.get(0).getListId() == -1) {
            selfPosition = 1;
            favStart = 2;
            if (!hasLeadingHeaders()) {
                favStart = 1 + 1 + mDatas.get(0).getSongCount();
            }
        }
        for (int i = selfPosition; i < getCount(); i++) {
            Playlist item = mDatas.get(i);
            // A row counts here if it is source 0 and not named "我喜欢" or "默认收藏", or if it is
            // source 1.
            boolean isFavorite =
                    item.getSource() == 0 ?
                            (!"我喜欢".equals(item.getListName()) && !"默认收藏".equals(item.getListName())) :
                            item.getSource() == 1;

            if (isFavorite) {
                break;
            }
        }
        for (int i = favStart; i < getCount(); i++) {
            Playlist item = mDatas.get(i);
            if (item.getSource() == 1) {
                break;
            }
        }
    }

    /**
     * Example: ids [-1, -2, …] or a lone [-1] return true, while [-1, 42] returns false.
     */
    private boolean hasLeadingHeaders() {
        if (mDatas == null || mDatas.isEmpty()) {
            return false;
        }
        if (mDatas.get(0).getListId() == -1) {
            if (mDatas.size() <= 1 || mDatas.get(1).getListId() == -2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the map reference only; rows already bound keep their old text until they are
     * rebound.
     */
    public void setHighlightMap(HashMap<Long, List<SpannableString>> highlightMap) {
        this.highlightMap = highlightMap;
    }

    /**
     * Analytics failures are swallowed so the menu click still reaches `handleItemClick`.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        try {
            DataCollector.getInstance().onItemClick(parent, view, position, id);
        } catch (Throwable e) {}
        handleItemClick(parent, view, position, id);
    }

    /**
     * Layout params -1 and -2 give each title row match-parent width and wrap-content height.
     */
    private class TitleViewHolder extends KGRecyclerView.ViewHolder {
        KGSpanTextView titleText;

        @Override
        public void refresh(Object object, int position) {
            bindTitle((Playlist) object, position);
        }

        public TitleViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
            titleText = (KGSpanTextView) itemView.findViewById(R.id.cuw);
        }

        /**
         * Ids other than -1, -2 and -3 leave the text unchanged, so a recycled title view would
         * keep its previous label.
         */
        public void bindTitle(Playlist item, int positon) {
            titleText.setTag(item.getListId());
            if (item.getListId() == -1) {
                titleText.setText("自建歌单");
            } else if (item.getListId() == -2) {
                titleText.setText("收藏列表");
            } else if (item.getListId() == -3) {
                titleText.setText("多期歌单");
            }
        }
    }

    private class PlaylistViewHolder extends KGRecyclerView.ViewHolder {
        ImageView flagIcon;
        ImageView coverView;
        TextView titleView;
        TextView countView;
        TextView subtitleView;
        ImageView moreButton;
        TextView ownerView;
        ImageView playIcon;
        ImageView badgeIcon;
        View dividerView;
        View contentView;
        ImageView redDotView;
        PlaylistTagView tagView;
        ImageView privateIcon;
        PostTextView postStateView;
        ImageView overlayIcon;
        KGCommonButton actionButton;

        @Override
        public void refresh(Object object, int position) {
            bindPlaylist((Playlist) object, position);
        }

        /**
         * The more button, badge and private icon start hidden; `bindPlaylist` does not show the
         * more button or badge again.
         */
        public PlaylistViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
            this.flagIcon = (ImageView) itemView.findViewById(R.id.cuy);
            this.coverView = (ImageView) itemView.findViewById(R.id.cv_);
            this.titleView = (TextView) itemView.findViewById(R.id.cv3);
            ownerView = (TextView) itemView.findViewById(com.zaltatro.common.R.id.playlist_by_name);
            subtitleView = (TextView) itemView.findViewById(R.id.iu3);
            countView = (TextView) itemView.findViewById(R.id.cv9);
            moreButton = (ImageView) itemView.findViewById(R.id.nn);
            moreButton.setVisibility(View.GONE);
            badgeIcon = (ImageView) itemView.findViewById(R.id.cvb);
            privateIcon = (ImageView) itemView.findViewById(com.zaltatro.common.R.id.iv_private);
            privateIcon.setVisibility(View.GONE);
            postStateView = (PostTextView) itemView.findViewById(com.zaltatro.common.R.id.tv_poststate);
            badgeIcon.setVisibility(View.GONE);
            dividerView = itemView.findViewById(R.id.b8m);
            contentView = itemView.findViewById(R.id.ie4);
            actionButton = (KGCommonButton) itemView.findViewById(R.id.ie5);
            playIcon = (ImageView) itemView.findViewById(R.id.cvc);
            redDotView = (ImageView) itemView.findViewById(com.zaltatro.common.R.id.iv_reddot);

            tagView = (PlaylistTagView) itemView.findViewById(R.id.hs2);
            tagView.applyCompactStyle();
            overlayIcon = (ImageView) itemView.findViewById(R.id.gdg);
        }

        /**
         * Recycled views are reset first (flag animation, flag, red dot, private icon) so state
         * from a previous row does not carry over.
         */
        public void bindPlaylist(Playlist item, int position) {
            this.flagIcon.clearAnimation();
            this.flagIcon.setVisibility(View.GONE);
            PlaylistActions.updatePlaylistTag(this.tagView, item);
            redDotView.setVisibility(View.GONE);
            privateIcon.setVisibility(View.GONE);
            privateIcon.setVisibility(View.GONE);
            PlaylistActions.bindPlaylistTitle(item, titleView);
            // For source 1, the owner's name goes in the subtitle and the count text ends with "
            // by " to lead into it.
            if (item.getSource() == 1) {
                this.subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(item.getUserName());
                countView.setText(fragment.getResources().getString(com.zaltatro.common.R.string.numofsongs, String.valueOf(item.getSongCount())) + "    by ");
            } else {
                this.subtitleView.setVisibility(View.GONE);
                countView.setText(fragment.getResources().getString(com.zaltatro.common.R.string.numofsongs, String.valueOf(item.getSongCount())));
            }
            ownerView.setVisibility(View.GONE);
            // Only the playlist whose name equals string `b1h` is stretched to fit; all others are
            // center-cropped.
            this.coverView.setScaleType(context.getString(R.string.b1h).equals(item.getListName()) ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP);
            this.moreButton.setTag(R.id.c7x, Integer.valueOf(position));
            String imageurl = item.getUrl(76);
            boolean isHigh = DisplayUtils.isHighDensity() && UserPrefs.isNetworkReady();

            // Placeholder choice: `f04` for the `b1h` playlist; otherwise `f07` when it has songs
            // and `f08` when it is empty.
            int sysPlaceHolder = context.getString(R.string.b1h).equals(item.getListName()) ? R.drawable.f04 : (item.getSongCount() > 0 ? R.drawable.f07 : R.drawable.f08);
            // Rows with position 1 load their URL with Glide, but only when the playlist has songs
            // and a URL and is not the `b1h` playlist. On a high-density screen with the network
            // ready, `f0_` is shown while loading. All other rows go through
            // `loadPlaylistIconImpl`, which receives true only when `displayMode` is 2.
            if (item.getPosition() == 1) {
                if (item.getSongCount() > 0 && !TextUtils.isEmpty(imageurl) && !(context.getString(R.string.b1h).equals(item.getListName()))) {
                    if (isHigh) {
                        com.bumptech.glide.Glide.with(fragment.getActivity()).load(imageurl).placeholder(R.drawable.f0_).error(sysPlaceHolder).crossFade().into(coverView);
                    } else {
                        com.bumptech.glide.Glide.with(fragment.getActivity()).load(imageurl).placeholder(sysPlaceHolder).error(sysPlaceHolder).crossFade().into(coverView);
                    }
                } else {
                    this.coverView.setImageResource(sysPlaceHolder);
                }
            } else {
                PlaylistActions.loadPlaylistIconImpl(fragment.getActivity(), item, coverView, overlayIcon, null, displayMode == 2);
            }

            // Both the action button and its parent container are hidden, so no action area
            // appears in search rows.
            View layout = (View) (this.actionButton.getParent());
            layout.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            //高亮显示
            if(highlightMap != null){
                List<SpannableString> spanList = highlightMap.get((long)item.getListId());
                if(spanList != null){
                    this.titleView.setText((spanList.get(0) == null) ? item.getListName() : spanList.get(0));
                    this.subtitleView.setText((spanList.get(1) == null) ? item.getUserName() : spanList.get(1));
                }
            }
            // Only the right padding changes; the other sides keep the layout's values.
            titleView.setPadding(titleView.getPaddingLeft(), titleView.getPaddingTop(), rightPadding, titleView.getPaddingBottom());
            subtitleView.setPadding(subtitleView.getPaddingLeft(), subtitleView.getPaddingTop(), rightPadding, subtitleView.getPaddingBottom());
        }
    }
}
