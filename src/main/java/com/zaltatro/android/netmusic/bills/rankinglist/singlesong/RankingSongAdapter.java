/*
 * Feeds a ranked song list to a recycler view, showing each row's rank number, rank trend, buy
 * count and buy button. A tap on a row's play icon queues its position in pendingPositions and
 * starts an insert animation; the handler then plays the queued songs. A menu button tap builds
 * currentMenu for that song in setCount and shows it in a dialog. Choosing a grid item collapses
 * the row through notifyItemAnimated and then runs handleMenuItem. A skin change raises a counter
 * that each row checks when bound.
 */
package com.zaltatro.android.netmusic.bills.rankinglist.singlesong;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.app.common.comment.helper.CommentMenuHelper;
import com.zaltatro.android.app.player.sv.MvPlayHelper;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.songItem.SongItemCreator;
import com.zaltatro.android.common.widget.songItem.SongItemView;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.mymusic.widget.LocalPlayingItem;
import com.zaltatro.android.netmusic.GoHotCountManager;
import com.zaltatro.android.netmusic.NetMusicMenuHelper;
import com.zaltatro.android.netmusic.bills.songlist.PlayingHighlightAdapter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.musicfees.MusicFeesHelper;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;
import com.zaltatro.framework.musicfees.check.task.FeesCheckTask;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Acts as the item click listener of each SongViewHolder's menu grid, passing grid clicks on to
 * handleItemClick.
 */
public class RankingSongAdapter extends PlayingHighlightAdapter<KGSong> implements android.widget.AdapterView.OnItemClickListener {

    /**
     * Optional; notified once the insert animation has ended and playback of the queued positions
     * has been requested.
     */
    OnFinishedListener callback;
    private SongItemCreator itemCreator;
    /**
     * Source attached to the insert-play and song-menu trace events.
     */
    String sourcePath;
    private String defaultText = "";
    private OnHolderClickListener holderClickListener;
    /**
     * Passed to each row through setPlaylistParams; the constructor turns it off for two activity
     * indexes, and setShowRank can change it.
     */
    private boolean showPosition = true;
    private boolean showDivider = true;
    /** Goes up with each skin change; a row whose item was skinned for an older one is skinned again. */
    private int skinVersion;
    private Playlist playlist = new Playlist();

    public interface OnHolderClickListener {
        void onHolderClick(KGRecyclerView.ViewHolder holder);
    }

    /**
     * Keeps the adapter only through a weak reference, so a pooled holder does not keep the
     * adapter alive; each bind reads the adapter's state again.
     */
    public static class SongViewHolder extends KGRecyclerView.ViewHolder {
        private WeakReference<RankingSongAdapter> adapterRef;
        private SongItemView.SongItemHolder itemHolder;

        private LinearLayout rankPositionLayout;
        private TextView rankPositionView;
        private TextView rankTrendView;
        private View newTagView;

        private LinearLayout rankRightLayout;
        private Button buyButton;
        private TextView buyCountView;

        private Context context;
        /**
         * Skin counter this row was last styled for; it starts at 0 like the adapter's, so a new
         * row is restyled only after updateSkin has run.
         */
        private int skinVersion;

        @Override
        public void refresh(Object data, int position) {
            KGSong info = (KGSong) data;
            bindSong(info, position);
        }

        /**
         * The play icon and menu button share the adapter's listeners, which read the position
         * from the clicked view's tag, so one listener serves every row.
         */
        public SongViewHolder(SongItemView.SongItemHolder songItemHolder, RankingSongAdapter adapter) {
            super(songItemHolder.getRootView());
            adapterRef = new WeakReference<>(adapter);
            itemHolder = songItemHolder;

            itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            itemHolder.menuGrid.setOnItemClickListener(adapterRef.get());
            itemHolder.menuGrid.setVisibility(View.GONE);
            itemHolder.songItem.getInsetPlayIcon().setOnClickListener(adapterRef.get().playClickListener);
            itemHolder.songItem.getToggleMenuBtn().setOnClickListener(adapterRef.get().menuClickListener);

            itemHolder.contentView = itemView.findViewById(R.id.a5k);

            itemHolder.songItem.getDragView().setOnTouchListener(dragTouchListener);
            // Dragging is off, so touches on the drag handle reach only dragTouchListener.
            itemHolder.songItem.setDragEnabled(false);
            itemHolder.songItem.inflateRankViews();

            rankPositionLayout = itemHolder.songItem.getRankPositionLayout();
            rankPositionView = rankPositionLayout.findViewById(com.zaltatro.common.R.id.ranking_position_view);
            rankTrendView = rankPositionLayout.findViewById(com.zaltatro.common.R.id.ranking_position_trend_view);
            newTagView = rankPositionLayout.findViewById(com.zaltatro.common.R.id.ranking_tag_new);
            rankRightLayout = itemHolder.songItem.getRankRightLayout();
            buyButton = rankRightLayout.findViewById(R.id.f8t);
            buyCountView = rankRightLayout.findViewById(com.zaltatro.common.R.id.song_buy_num);

            context = adapter.context;
        }

        public void bindSong(KGSong info, int position) {
            // Applied before the null checks, so even a row with no song gets the current skin's
            // item background.
            itemHolder.menuGrid.setBackgroundResource(SkinManager.getInstance().getItemBackgroundRes());
            if (info == null) {
                return;
            }
            RankingSongAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }
            itemHolder.songItem.setShowDivider(adapter.showDivider);
            // Example: after two updateSkin calls the adapter is at 2; a row at 1 is restyled once
            // and stored as 2, so later binds skip updateSkin.
            if (skinVersion != adapter.skinVersion) {
                skinVersion = adapter.skinVersion;
                itemHolder.songItem.updateSkin();
            }

            if (DebugLog.isDebug) DebugLog.log("dev_music3", info.getSongName() + "  " + info.getExtraInfo());
            itemHolder.contentView.setVisibility(View.VISIBLE);
            itemHolder.songItem.setEditMode(adapterRef.get().isEditMode());
            itemHolder.songItem.setWhichSort(adapterRef.get().whichSort);
            itemHolder.songItem.setAudioSelectedPos(position);
            itemHolder.songItem.setShowSmallMv(false);
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) itemHolder.songItem.getLayoutParams();
            if (adapterRef.get().hasRightMargin) {
                params2.rightMargin = adapterRef.get().context.getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.v8_normal_margin);
            } else {
                params2.rightMargin = 0;
            }
            itemHolder.songItem.setLayoutParams(params2);
            boolean isFree = false;
            // Downloaded songs start at 1 and others at 0; an entry in rankByIdMap for a positive
            // song id replaces that value.
            int empty = info.isDownloaded() ? 1 : 0;
            if (adapterRef.get().rankByIdMap != null && info.getSongId() > 0
                    && adapterRef.get().rankByIdMap.containsKey(info.getSongId())) {
                empty = adapterRef.get().rankByIdMap.get(info.getSongId());
            }
            // An entry in songCheckedMap takes precedence over the song's own checked flag;
            // without an entry, a checked song counts as true.
            if (adapterRef.get().songCheckedMap != null && info.getSongId() > 0
                    && adapterRef.get().songCheckedMap.containsKey(info.getSongId())) {
                isFree = adapterRef.get().songCheckedMap.get(info.getSongId());
            } else if (info.isChecked()) {
                isFree = true;
            }
            itemHolder.songItem.setPlaylistParams(adapterRef.get().isFirstSelected(), adapterRef.get().showPosition, adapterRef.get().playlist, empty, isFree);
            itemHolder.songItem.bind(info, 16);
            itemHolder.songItem.setCanUseNetService(adapterRef.get().canUseNetService);

            // Only the selected row with an open menu resizes its grid; other rows leave the grid
            // layout as it is.
            if (adapterRef.get().selectedPosition == position && adapterRef.get().hasPendingClick) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemHolder.menuGrid.getLayoutParams();
                if (adapterRef.get().batchMode) {
                    NetMusicMenuHelper.updateAccompanimentItem(info.getAccompanimentState() == 1,
                            adapterRef.get().currentMenu);
                    NetMusicMenuHelper.updateMvItem(!TextUtils.isEmpty(info.getMvHash()), adapterRef.get().currentMenu);
                     NetMusicMenuHelper.updateKtvItem(true, adapterRef.get().currentMenu);
                }
                // Up to five items fit one row: 3 items give 3 columns at one itemHeight, while 7
                // items give 5 columns at twice itemHeight.
                if (adapterRef.get().currentMenu.size() > 5) {
                    itemHolder.menuGrid.setNumColumns(5);
                    lp.height = (int) (adapterRef.get().itemHeight * 2);
                } else {
                    itemHolder.menuGrid.setNumColumns(adapterRef.get().currentMenu.size());
                    lp.height = (int) adapterRef.get().itemHeight;
                }
                itemHolder.menuGrid.setLayoutParams(lp);
            }

            if (position <= adapter.getSongCount()) {
                KGSong nextInfo = adapterRef.get().getItem(position + 1);
            }

            itemHolder.contentView.setVisibility(View.GONE);
            itemHolder.songItem.getSingerNameView().setText(info.getSingerName() + "-" + info.getAlbumName());

            // The flag is reused here for VIP type 1, which adds the VIP image after the song name
            // when showVipIcon is on.
            isFree = info.getVipType() == 1;
            if (isFree && adapterRef.get().showVipIcon) {
                // The constructor already decodes the icon; this decode runs only if the field has
                // since become null.
                if (adapterRef.get().vipIcon == null) {
                    adapterRef.get().vipIcon = BitmapFactory.decodeResource(adapterRef.get().context.getResources(),
                            R.drawable.ehf);
                }
                itemHolder.songItem.getSongNameView().append(StringUtils.createImageSpan(adapterRef.get().context, adapterRef.get().vipIcon));
            }
            itemHolder.songItem.getTagIconView().setVisibility(View.GONE);
            // Positions are zero-based, so the first row shows 1.
            rankPositionView.setText(String.valueOf(position + 1));
            itemHolder.songItem.getToggleMenuBtn().setVisibility(View.GONE);
            itemHolder.songItem.getMvIconView().setVisibility(View.GONE);
            buyCountView.setText(adapter.formatBuyCount(info.getBuyCount()));

            // Positions 0 to 2 each get their own background with small white centred text.
            if (position == 0) {
                setRankBackground(com.zaltatro.common.R.drawable.kg_ranking_one_bg);
            } else if (position == 1) {
                setRankBackground(com.zaltatro.common.R.drawable.kg_ranking_two_bg);
            } else if (position == 2) {
                setRankBackground(com.zaltatro.common.R.drawable.kg_ranking_three_bg);
            } else {
                // Rows are recycled, so ranks from the fourth onward must undo the top-three
                // styling: colour, size and background.
                rankPositionView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
                rankPositionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                rankPositionView.setBackground(null);
            }
            bindRankTrend(rankTrendView, newTagView, info);

            // The hidden state is INVISIBLE, so the layout keeps its space; the listener is
            // cleared so a recycled row cannot keep an older row's handler.
            boolean needBuy = MusicFeesHelper.needBuy(info.getPrivilege(), info.getPayType());
            buyButton.setVisibility(needBuy ? View.VISIBLE : View.INVISIBLE);
            buyButton.setOnClickListener(needBuy ? adapter.createPlayClickListener(position) : null);
        }

        /**
         * A smaller rank number is a better place, so a negative difference is a rise. Example:
         * rank 3 after 7 gives -4, shown as "4" in #ff2e2e with the c59 drawable; rank 9 after 5
         * gives 4, shown as "4" in #1da83e with c58.
         */
        private void bindRankTrend(TextView trendView, View newTagView, KGSong song) {
            int newRank = song.getRank();
            int oldRank = song.getLastRank();
            int diff = newRank - oldRank;
            // A positive rank with no previous rank (0) shows the new tag instead of a number;
            // equal ranks show neither view.
            if (diff > 0 && oldRank == 0) {
                newTagView.setVisibility(View.VISIBLE);
                trendView.setVisibility(View.GONE);
            } else if (diff == 0) {
                trendView.setVisibility(View.GONE);
                newTagView.setVisibility(View.GONE);
            } else {
                newTagView.setVisibility(View.GONE);
                trendView.setVisibility(View.VISIBLE);
                if (diff < 0) {
                    // 上升
                    trendView.setTextColor(Color.parseColor("#ff2e2e"));
                    Drawable drawable = context.getResources().getDrawable(R.drawable.c59);
                    drawable.setBounds(0, 0, DisplayUtils.dipToPx(6.0f), DisplayUtils.dipToPx(10.0f));
                    trendView.setCompoundDrawables(drawable, null, null, null);
                    trendView.setCompoundDrawablePadding(DisplayUtils.dipToPx(2.0f));
                    trendView.setText(String.valueOf(Math.abs(diff)));
                } else if (diff > 0) {
                    // 下降
                    trendView.setTextColor(Color.parseColor("#1da83e"));
                    Drawable drawable = context.getResources().getDrawable(R.drawable.c58);
                    drawable.setBounds(0, 0, DisplayUtils.dipToPx(6.0f), DisplayUtils.dipToPx(10.0f));
                    trendView.setCompoundDrawables(drawable, null, null, null);
                    trendView.setCompoundDrawablePadding(DisplayUtils.dipToPx(2.0f));
                    trendView.setText(String.valueOf(Math.abs(diff)));
                }
            }
        }

        /**
         * Styling shared by the top three positions; the caller's else branch restores the plain
         * style.
         */
        private void setRankBackground(int resource) {
            rankPositionView.setBackground(context.getResources().getDrawable(resource));
            rankPositionView.setTextColor(Color.WHITE);
            rankPositionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            rankPositionView.setGravity(Gravity.CENTER);
        }

        /**
         * On ACTION_DOWN with a holder listener set, reports this holder and consumes the touch;
         * otherwise it returns false so the event continues to other handlers.
         */
        private View.OnTouchListener dragTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                try {
                    DataCollector.getInstance().trackTouch(view, motionEvent);
                } catch (Throwable e) {
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (adapterRef.get().holderClickListener != null) {
                        adapterRef.get().holderClickListener.onHolderClick(SongViewHolder.this);
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /**
     * Uses the song id when an item exists at the position, so ids follow songs rather than rows.
     */
    @Override
    public long getItemId(int position) {
        if (getItem(position) != null) {
            return getItem(position).getSongId();
        }
        return super.getItemId(position);
    }

    @Override
    public DelegateFragment getFragment() {
        return fragment;
    }

    /**
     * The parent may make a holder for the playing row; any other holder is a SongViewHolder from
     * itemCreator, keyed by the fragment's hash, so setItemCreator must run before the first
     * holder is made.
     */
    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        KGRecyclerView.ViewHolder viewHolder = super.onMakeViewHolder(parent, viewType);
        if (viewHolder != null && viewHolder instanceof PlayingItemViewHolder) {
            return viewHolder;
        }
        return new SongViewHolder(itemCreator.obtainHolder(fragment.hashCode(), 1), this);
    }

    /**
     * refresh on a SongViewHolder casts the item and runs bindSong.
     */
    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            holder.refresh(getItem(position), position);
        }
    }

    /**
     * Below 100000 the raw count is formatted; up to 100000000 it is divided by 10000, so 250000
     * gives 25.0; above that it is divided by 100000000, so 300000000 gives 3.0.
     */
    private String formatBuyCount(int buyCount) {
        if (buyCount < 100000) {
            return context.getString(com.zaltatro.common.R.string.kg_rank_single_song_buy_count1, buyCount);
        } else if (buyCount >= 100000 && (float) buyCount < 100000000f) {
            return context.getString(com.zaltatro.common.R.string.kg_rank_single_song_buy_count2, buyCount / 10000f);
        } else {
            return context.getString(com.zaltatro.common.R.string.kg_rank_single_song_buy_count3, buyCount / 100000000f);
        }
    }

    /**
     * Ids are in list order, one per song, so index i matches row i.
     */
    @Override
    public long[] getItemIdArray() {
        List<KGSong> datas = getDatas();
        long[] songIds = new long[datas.size()];

        for (int i = 0; i < datas.size(); i++) {
            KGSong song = datas.get(i);
            songIds[i] = song.getSongId();
        }

        return songIds;
    }

    /**
     * Returns a new array, or an empty one when the list is null or empty.
     */
    public KGSong[] getSongs() {
        List<KGSong> dataList = getDatas();
        if (dataList != null && dataList.size() > 0) {
            return dataList.toArray(new KGSong[dataList.size()]);
        }
        return new KGSong[]{};
    }

    public int getSongCount() {
        return getCount();
    }

    /**
     * Locks on the adapter so the clear cannot overlap other code that synchronizes on it.
     */
    @Override
    public void clearData() {
        synchronized (this) {
            getDatas().clear();
        }
    }

    /**
     * Stores context, resources and the menu row height, loads the songs, finds the playing
     * position, builds the more-menu dialog and keeps the menus.
     */
    public RankingSongAdapter(DelegateFragment fragment, List<KGSong> songs,
                              OnHolderClickListener holderClickListener, CommentListCallback itemViewHelper,
                              Menu normalMenu, Menu menu, Menu moreMenu) {
        fragmentHash = fragment.hashCode();
        context = fragment.getActivity();
        resources = context.getResources();
        this.itemViewHelper = itemViewHelper;
        itemHeight = resources.getDimension(R.dimen.ajk);
        this.fragment = new WeakReference<>(fragment).get();

        // A missing key gives -1, which leaves rank numbers shown.
        int index = fragment.getArguments().getInt("activity_index_key", -1);
        if (index == 4 || index == 35) {
            showPosition = false;
        }

        setData(songs);

        // During network play, or with no songs, the playing position is 0; otherwise it is the
        // first song matching the current playback, and stays 0 if none matches.
        if (songs == null || songs.size() <= 0 || PlaybackServiceUtil.isNetPlay()) {
            playingPosition = 0;
        } else {
            int l = songs.size();
            for (int i = 0; i < l; ++i) {
                KGSong song = songs.get(i);

                if (PlaybackServiceUtil.comparePlaySongAndInputSong(song)) {
                    playingPosition = i;
                    break;
                }
            }
        }

        // Dialog item clicks call handleMenuItem directly, without the row animation used for grid
        // clicks.
        moreMenuAdapter = new ListMoreDialog.ListMoreAdapter(
                new ListMoreDialog.MenuItemClickListener() {
                    @Override
                    public void onItemClick3(MenuItem item, View v) {
                        handleMenuItem(item, v);
                    }
                });

        moreDialog = new ListMoreDialog(context, moreMenuAdapter);

        this.holderClickListener = holderClickListener;
        this.itemViewHelper = itemViewHelper;
        this.normalMenu = normalMenu;
        // The more menu is the base; setCount resets currentMenu to it before adjusting items for
        // the chosen song.
        this.baseMenu = moreMenu;
        this.currentMenu = baseMenu;

        vipIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ehf);
    }

    private OnItemButtonListener buttonListener;

    public interface OnItemButtonListener {
        void onButtonClick(View v, int position);
    }

    public void setButtonListener(OnItemButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    /**
     * Despite its name, the listener only forwards the click and the bound position to
     * buttonListener; with none set, the click does nothing beyond tracking.
     */
    private View.OnClickListener createPlayClickListener(final int position) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                if (buttonListener != null) {
                    buttonListener.onButtonClick(view, position);
                }
            }
        };
        return listener;
    }

    /** Whether the rows show their rank number. */
    public void setShowRank(boolean showRank) {
        showPosition = showRank;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    /** The skin changed: each row takes the new skin's colours when it is bound next. */
    public void updateSkin() {
        skinVersion++;
        notifyDataSetChanged();
    }

    public void setItemCreator(SongItemCreator itemCreator) {
        this.itemCreator = itemCreator;
    }

    /**
     * Each song's upload time is passed to MusicCloudManager before the list reaches the parent; a
     * null list goes to the parent directly.
     */
    @Override
    public void setData(List<KGSong> songs) {
        if (songs != null) {
            for (KGSong song : songs) {
                MusicCloudManager.getInstance().setLastUploadTime(song.getUploadTime());
            }
        }
        super.setData(songs);
    }

    private int fragmentHash;
    Context context;
    private Resources resources;
    private int whichSort;
    private float itemHeight;
    private boolean initialized = false;
    private boolean batchMode = false;
    private boolean editMode = false;
    private int playingPosition;
    private int playState = -1;
    private boolean showVipIcon = false;
    private boolean canUseNetService = true;
    private boolean showMenuItem = true;
    private boolean hasRightMargin = false;
    /**
     * Both maps are keyed by song id and override per-song defaults in bindSong; either may be
     * null.
     */
    private HashMap<Long, Integer> rankByIdMap;
    private HashMap<Long, Boolean> songCheckedMap;

    private Bitmap vipIcon;

    private DelegateFragment fragment;

    /**
     * Read together with selectedPosition to decide which row resizes its menu grid and whether a
     * collapse is animated; notifyItemAnimated clears it.
     */
    private boolean hasPendingClick = false;

    /**
     * -1 means no row is selected; setCount sets it only after the menu for the new position is
     * built.
     */
    private int selectedPosition = -1;
    private ListMoreDialog moreDialog;
    private ListMoreDialog.ListMoreAdapter moreMenuAdapter;
    private Menu normalMenu;
    private Menu baseMenu;
    /**
     * The menu shown for the selected song; it starts as the base menu and setCount rebuilds it
     * from there.
     */
    private Menu currentMenu;
    private CommentHelper menuFeesHelper = null;
    private CommentMenuHelper menuStateHelper = null;



        /**
         * Opens the song menu for the position stored in the button's tag, then logs a menu-click
         * trace.
         */
        private View.OnClickListener menuClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                int position = (Integer) v.getTag();
                setCount(position);
                BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.SONG_MENU_CLICK).setSource(sourcePath));
            }
        };

        /**
         * Looks up the item in the dialog adapter and collapses the selected row; the item's
         * action runs only when that animation ends.
         */
        public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
            MenuItem item = moreMenuAdapter.getMenuItem(position);
            notifyItemAnimated(new MenuItemAnimationListener(this, item, view), true);
        }

        /**
         * Two item ids are handled here: the MV item opens video playback and the fee item runs a
         * fee check; any other item goes to itemViewHelper with the selected position.
         */
        final void handleMenuItem(MenuItem item, View view) {

            if (item.getItemId() == R.id.czf) {
                String origin = fragment.getSourcePath();
                BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.MENU_MV_CLICK).setSource(origin));
                BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.MENU_ITEM_CLICK).setSource(origin).setSvar1("歌曲菜单"));

                // Ends up as the last non-empty segment of the source path: "a/b/c" and "/a/b/c/"
                // both give "c", and an empty path leaves "".
                String folderName = "";
                if (!TextUtils.isEmpty(origin)) {
                    StringTokenizer tokenizer = new StringTokenizer(origin, "/");
                    while (tokenizer.hasMoreTokens()) {
                        folderName = tokenizer.nextToken();
                        if (!tokenizer.hasMoreTokens()) {
                            break;
                        }
                    }
                }
                // In batch mode every song in the list is passed, starting at the selected
                // position.
                if (batchMode) {
                    ArrayList<KGSong> songFILES = new ArrayList<KGSong>();
                    for (int i = 0; i < getSongCount(); i++) {
                        songFILES.add(getSongs()[i]);
                    }
                    MvPlayHelper.openMvFromSongListWithName(songFILES, origin, selectedPosition, folderName, 2);
                } else {
                    // Otherwise one MV is built from the selected song and opened at index 0;
                    // failures are logged and the menu action ends.
                    KGSong info = null;
                    try {
                        info = getItem(selectedPosition);
                        if (info != null) {
                            ArrayList<MV> mvs = new ArrayList<MV>();
                            MV mv = new MV(origin);
                            mv.setMvName(info.getDisplayName());
                            mv.setSingerName(info.getSingerName());
                            mv.setMvHash(info.getMvHash());
                            mv.setMusicHash(info.getHash());
                            mvs.add(mv);
                            MvPlayHelper.openMvList(mvs, origin, 0, 2);
                        }
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                }
                return;
            } else if (item.getItemId() == R.id.czp) {
                KGSong song =getItem(selectedPosition);
                new FeesCheckTask<KGSong>(fragment, fragment.getContext().getMusicFeesDelegate(), song).execute();
                return;
            }

            if (itemViewHelper != null) {
                itemViewHelper.onMenuItemClick(item, selectedPosition, view);
            }
        }

        /**
         * Animates only while a menu is open with a valid selection; a null callback passes -1 as
         * the row to animate.
         */
        public void notifyItemAnimated(final AnimationHelper.AnimationCallback callback, boolean collapse) {
            if (hasPendingClick && selectedPosition >= 0) {
                KGRecyclerView menuListView = fragment.getRecyclerViewDelegate().getRecyclerView();
                AnimationHelper.animateItem(-1, callback == null ? -1 : selectedPosition, menuListView,
                        true, collapse, callback);
            }

            // The flag is cleared and the row refreshed even without an animation, so the next
            // bind shows the row without its open menu.
            hasPendingClick = false;
            notifyItemChanged(selectedPosition, false);
        }

        /**
         * The helper is created on first use and then reused.
         */
        private void updateDownloadMenu(boolean isInCurrentPage, String songHash) {
            if (menuFeesHelper == null) {
                menuFeesHelper = new CommentHelper();
            }

            menuFeesHelper.updateMenu(isInCurrentPage, moreMenuAdapter, currentMenu, songHash);
        }

        /**
         * Builds the menu for one song and shows it in the dialog. Download, fee, favourite, MV,
         * KTV and extra items are adjusted in turn, and the selection is stored at the end.
         */
        @Override
        public void setCount(int position) {
            fragment.prepareMoreMenu();
            // Computed before selectedPosition changes, so it is true only when the same row's
            // menu is already open.
            boolean isInCurrentPage = position == selectedPosition && hasPendingClick;
            // Positions outside the list are ignored, so no dialog appears.
            if (position < 0 || position >= getDatas().size()) {
                return;
            }
            if (hasPendingClick) {
                int oldPosition = selectedPosition;
            }
            // With no current menu or an empty one, the call returns before the reset to the base
            // menu, so no dialog is shown.
            if (currentMenu == null || currentMenu.size() < 1) {
                return;
            }
            currentMenu = baseMenu;

            KGSong selectedSong = null;
            KGSong song = getDatas().get(position);
            if (song != null) {
                selectedSong = song;
                currentMenu = KGSystemUtil.setDownloadMenuItemState(FeeInfoFactory.buildFeeSongBean(song), currentMenu, song.isDownloaded());

                if (batchMode) {
                    boolean hasAccompaniment = selectedSong.getAccompanimentState() == 1;
                    NetMusicMenuHelper.updateAccompanimentItem(hasAccompaniment,
                            currentMenu);
                }
            }


            KGSong baseInfo = getItem(position);
            if (baseInfo instanceof KGSong) {
                // Download and promotion items are refreshed here only outside batch mode, and
                // again when playState is 4.
                if (!batchMode) {
                    updateDownloadMenu(isInCurrentPage, song.getHash());
                    GoHotCountManager.showGoHotMenu(isInCurrentPage,
                            moreMenuAdapter,
                            currentMenu, song.getAudioId());
                }
            }

            if (playState == 4) {
                updateDownloadMenu(isInCurrentPage, song.getHash());
                GoHotCountManager.showGoHotMenu(isInCurrentPage, moreMenuAdapter,
                        currentMenu, song.getAudioId());
            }
            // A fee task for the song is started only when no menu is open.
            if (!hasPendingClick) {
                FeesManager.getInstance().createTask(baseInfo).start();
            }
            NetMusicMenuHelper.updateFavItem(FavTagHelper.isFavorite(song.getHash(), song.getAudioId()), currentMenu);

            if (!TextUtils.isEmpty(selectedSong.getMvHash())) {
                NetMusicMenuHelper.updateMvItem(true, currentMenu);
            } else {
                NetMusicMenuHelper.updateMvItem(false, currentMenu);
            }
            NetMusicMenuHelper.updateKtvItem(true, currentMenu);

            // When showMenuItem is off the cz3 item is updated to false; when it is on, it is
            // added only if the menu lacks it.
            if (!showMenuItem) {
                NetMusicMenuHelper.updateCz3Item(false, currentMenu);
            } else {
                // 如果初始化没有则去找
                if (currentMenu.findItem(R.id.cz3) == null) {
                    NetMusicMenuHelper.updateCz3Item(true, currentMenu);
                }
            }

            moreMenuAdapter.setMenu(currentMenu);
            moreMenuAdapter.notifyDataSetChanged();


            updateMoreMenu(song);

            // Stored after the menu is built, so the checks above still saw the previous
            // selection.
            this.selectedPosition = position;
            moreDialog.setTitleText(baseInfo.getDisplayName());
            moreDialog.updatePayTitles(FeeInfoFactory.buildFeeStatisticsEntity(baseInfo),
                    baseInfo.getSingerName(), baseInfo.getDisplayName());
            moreDialog.updatePayButton(FeeInfoFactory.buildFeeStatisticsEntity(baseInfo));
            moreDialog.show();

        }

        //更多菜单
        private void updateMoreMenu(KGSong info) {
            if (moreMenuAdapter == null) {
                return;
            }

            // The helper is created on first use and then reused.
            if (menuStateHelper == null) {
                menuStateHelper = new CommentMenuHelper();
            }

            menuStateHelper.prepareMenuForSong(moreMenuAdapter, currentMenu, info);
        }

        /**
         * Returns every index from 0 to size-1, so a list of 3 gives {0, 1, 2}.
         */
        @Override
        public int[] getSelectedIds() {
            int[] positions = new int[getDatas().size()];
            for (int i = 0; i < getDatas().size(); i++) {
                positions[i] = i;
            }
            return positions;
        }

        /**
         * Rescans the list and caches the first match; with no match it returns the previous
         * cached value, and an empty list gives 0 without changing the cache.
         */
        @Override
        public int getPlayingPosition() {
            if (getDatas() == null || getDatas().size() <= 0) {
                return 0;
            }
            int l = getDatas().size();
            for (int i = 0; i < l; i++) {
                KGSong song = getDatas().get(i);
                if (PlaybackServiceUtil.comparePlaySongAndInputSong(song)) {
                    playingPosition = i;
                    break;
                }
            }
            return playingPosition;
        }

        public void openMenu(int position) {
            setCount(position);
        }


        public void onActionDone(final AnimationHelper.AnimationCallback callback) {
            notifyItemAnimated(callback, false);
        }

        /**
         * True only when playState is 0.
         */
        public boolean isFirstSelected() {
            return playState == 0;
        }

        public interface OnFinishedListener {
            void onFinished();
        }

        /**
         * Filled by ClickAndAnimateListener and emptied by the handler after playback.
         */
        List<Integer> pendingPositions = new ArrayList<>();

        /**
         * Message 1 is the only one handled; it posts the playback work so it runs on a later pass
         * of the handler's queue.
         */
        Handler handler = new SafeHandler() {
            @Override
            public void handleMessage(final Message msg) {
                if (msg.what == 1) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Without a fragment nothing is played, and the queued positions stay
                            // in the list.
                            if (fragment == null) {
                                return;
                            }
                            Initiator initiator = Initiator.create(fragment.getPageKey());
                            for (Integer pendingPosition : pendingPositions) {
                                // Positions no longer in the list are skipped, which covers a list
                                // that shrank after the tap.
                                if (pendingPosition >= 0 && pendingPosition < getDatas().size()) {
                                    KGSong song = getDatas().get(pendingPosition);

                                    PlaybackServiceUtil.playSong(context, song, false, initiator, fragment.getContext().getMusicFeesDelegate());

                                }
                            }

                            // Cleared after the loop, so each queued position is played once per
                            // message.
                            pendingPositions.clear();
                        }
                    });
                }
            }
        };

        public void setBatchMode(boolean batchMode) {
            this.batchMode = batchMode;
        }

        public boolean isEditMode() {
            return editMode;
        }

        public void setEditMode(boolean editMode) {
            this.editMode = editMode;
        }

        /**
         * Created during field initialization with this adapter, and shared by the play icons of
         * every SongViewHolder.
         */
        private View.OnClickListener playClickListener = new ClickAndAnimateListener(this);



        /**
         * Returns this adapter for chaining; the value is used the next time setCount builds a
         * menu.
         */
        public RankingSongAdapter setShowMenuItem(boolean showMenuItem) {
            this.showMenuItem = showMenuItem;
            return this;
        }

        @Override
        public void refreshPlayingHolder() {
            super.refreshPlayingHolder();
        }

        @Override
        protected void onBindItem(KGSong song, int position, LocalPlayingItem view) {
            // A null song counts as needing purchase, so the playing row still shows a buy button
            // with a listener.
            boolean isABuy = song == null || MusicFeesHelper.needBuy(song.getPrivilege(), song.getPayType());
            view.setBuyButtonVisible(isABuy);
            view.setBuyButtonClickListener(isABuy ? createPlayClickListener(position) : null);
        }

    @Override
    public void onItemClick(AdapterView view, View clickedView, int position, long id) {
        // Tracking errors are swallowed so a failure there cannot stop the grid click from being
        // handled.
        try {
            DataCollector.getInstance().trackItemClick(view, clickedView, position, id);
        } catch (Throwable e) {
        }
        handleItemClick(view, clickedView, position, id);
    }

}
