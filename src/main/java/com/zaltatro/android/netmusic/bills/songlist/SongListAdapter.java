/*
 * Binds rows of KGSong for song-list pages, and a short mode code given to the constructor picks
 * the row layout, the play-source stamping and several visibility rules. getView inflates or
 * reuses a row and fills a ViewHolder once. On every call it then rebinds the colours, icons, fee
 * and download marks, the favourite state, the cover or index badge, and the inline menu grid for
 * that row's song. Click listeners held in fields read the row position from view tags and route
 * to showSongMenu, handleMenuItem or playSelectedSongs. selectedIndex, menuExpanded and menuAlign
 * are state those handlers set and getView reads on the next notifyDataSetChanged. Favourite taps
 * go through FavoriteClickListener into addToFavorite, which adds the song to a favourites
 * playlist in the database or removes it.
 */
package com.zaltatro.android.netmusic.bills.songlist;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.app.common.comment.helper.CommentMenuHelper;
import com.zaltatro.android.app.player.sv.MvPlayHelper;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.adapter.BaseSongAdapter;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.ExtraInfo;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.DownloadStateUtils;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.FavImageView;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.android.download.DownloadManager2;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.mymusic.widget.LocalPlayingItem;
import com.zaltatro.android.netmusic.GoHotCountManager;
import com.zaltatro.android.netmusic.NetMusicMenuHelper;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.bills.rankinglist.musicRecommend.FansListFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.ui.SingerDetailSongFragment;
import com.zaltatro.android.netmusic.bills.singer.view.DiscoverySingerLevelImageView;
import com.zaltatro.android.netmusic.bills.widget.SimpleMenuItem;
import com.zaltatro.android.netmusic.discovery.adapter.SongItemHolder;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.event.CountersignEvent;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsSkinActivity;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.config.mv.MvConfig;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DensityUtil;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.PlaylistTagView;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedDrawable;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.musicfees.check.MusicFeeUtils;
import com.zaltatro.framework.musicfees.entity.MusicFeeParams;
import com.zaltatro.framework.musicfees.check.task.FeesCheckTask;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.scan.ScanStateHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SongListAdapter extends BaseSongAdapter implements AdapterView.OnItemClickListener {
    /**
     * Mode codes, passed as the constructor's last argument and compared through shortValue().
     * Code 13 has no constant here, but createItemView still gives it a layout of its own.
     */
    public static final Short MODE_DEFAULT = 0;
    public static final Short MODE_RANK = 1;
    public static final Short MODE_HOT = 2;
    public static final Short MODE_SINGER = 3;
    public static final Short MODE_ALBUM = 4;
    public static final Short MODE_FAV = 5;
    public static final Short MODE_SEARCH = 6;
    public static final Short MODE_OTHER = 7;
    public static final Short MODE_PLAYLIST = 8;
    public static final Short MODE_RECOMMEND = 9;
    public static final Short MODE_BATCH = 10;
    public static final Short MODE_LOCAL = 11;
    public static final Short MODE_HISTORY = 12;
    public static final Short MODE_PLAYLIST_TAG = 14;
    private AdapterListener adapterListener;
    DataChangeListener dataChangeListener;
    /**
     * Scratch width in pixels for the trailing views visible on the row being bound. It is reset
     * to 0 and summed again on each getView, then used as the title's right padding.
     */
    private int extraPadding;
    /**
     * Rounded placeholder cover, built lazily the first time a row with a cover URL is bound and
     * reused for every later row.
     */
    private RoundedDrawable defaultCover;
    /**
     * Set by onLongClickItem so that the next czf item in handleMenuItem opens from
     * playingPosition instead of selectedIndex. handleMenuItem clears it as soon as it reads it.
     */
    private boolean menuFromLongPress;
    private boolean dividersHidden;
    ClickInterceptor interceptor;
    /**
     * Menu grid of the most recently inflated row. Each new inflation overwrites it, so the
     * level-tap handler and showSongMenu set the column count on whichever grid was inflated last.
     */
    private GridView gridView;
    private boolean showDeleteButton = false;
    private boolean showPriceVisible;
    private boolean loadingDisabled = false;
    private boolean singerMode = false;
    /**
     * The favourite button shows on every row when favEnabled is set. With only showFavToggle set,
     * it shows on the row of the song now playing.
     */
    private boolean favEnabled = false;
    private boolean showFavToggle = false;
    /**
     * Set once by setFavListener. getView then uses favFilter and favListener instead of the
     * database lookup and addToFavorite.
     */
    private boolean favListenerSet = false;
    private boolean levelClickable = true;
    /**
     * Set by setSourceInfo. getView compares sourceId with a song's source id and sourceName with
     * the song's hash.
     */
    private String sourceName = "";
    private String sourceId = "";
    /**
     * Fallback name for the lyricist or composer subtitle when a song carries creator flags but
     * lacks that name itself.
     */
    private String lyricist = "";
    private boolean showSourceOnly = false;
    private boolean showStatus = true;
    /**
     * Its permission picks how download status is drawn. It starts as an empty Playlist, and
     * setPlaylist keeps it non-null.
     */
    private Playlist playlist = new Playlist();
    private boolean showIndex = false;
    private boolean useSourceFolder = true;
    /** The most rows the list shows; 0 shows them all. */
    private int itemLimit = 0;
    private boolean qualityIconHidden = false;
    private boolean longClickDisabled = false;
    /** Left padding of each row's content, in pixels. */
    private int itemMarginLeft = 0;
    /**
     * Row positions queued by taps on the audio icon. playSelectedSongs plays them in tap order
     * and then empties the list.
     */
    List<Integer> selectedPositions = new ArrayList<>();
    private boolean showTimeLimit = false;
    private String sourceFolderName = "";
    /**
     * Milliseconds FavoriteClickListener waits before its delayed task runs on the favourite
     * button.
     */
    int animDelay = 600;
    public boolean showFansInfo = false;
    private boolean hideLikeCount = false;
    private boolean hideOtherCount = false;
    private boolean useAltTitle = false;
    /**
     * Position of the last row the base adapter returned as a LocalPlayingItem, or -1.
     * handleMenuItem uses it for long-press MV opening, and onPlayStopped resets it.
     */
    private int playingPosition = -1;
    /**
     * Refreshed on every notifyDataSetChanged. While it is false, rows with no visible local icon
     * are drawn at 30% alpha.
     */
    private boolean networkAvailable = true;
    /** Whether rows check music-cloud songs for a copy on this device; subclasses may switch it off. */
    protected boolean musicCloudLocalCheck = true;
    /**
     * State of the inline menu. selectedIndex is the row whose menu is open or was last chosen,
     * and menuExpanded says whether getView shows that row's grid. With menuAlign "left", getView
     * lays out menuItems; any other value makes it refresh and lay out batchMenuItems.
     */
    private boolean menuExpanded = false;
    private String menuAlign = "left";
    private int selectedIndex = -1;
    /**
     * Tap on a row's more container. It stores the row from tag cjc as selectedIndex and runs a
     * synthetic czf item through handleMenuItem. That item hands the whole list to MvPlayHelper,
     * starting at this row.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            try {
                DataCollector.getInstance().collectClick(v);
            } catch (Throwable th) {
            }
            Object tag = v.getTag(R.id.cjc);
            // Only an Integer tag counts. getView sets this tag on the container on every bind.
            if (tag != null && (tag instanceof Integer)) {
                String sourcePath = SongListAdapter.this.fragment.getSourcePath();
                BackgroundServiceUtil.trace(new EasyTraceTask(SongListAdapter.this.context, EasyTraceEvent.SONG_LIST_MV_ENTRY).setSource(sourcePath).setSvar1("\u6b4c\u66f2\u5217\u8868"));
                Integer num = (Integer) tag;
                SimpleMenuItem item = new SimpleMenuItem();
                item.setItemId(R.id.czf);
                // selectedIndex must be set before handleMenuItem, because the czf branch reads it
                // as the start position.
                SongListAdapter.this.selectedIndex = num.intValue();
                SongListAdapter.this.handleMenuItem(item, null);
            }
        }
    };
    /**
     * Put on the toggle button instead of toggleClickListener when showDeleteButton is true at
     * inflation. It passes any Integer tag on to showSongMenu, negative ones included.
     */
    private View.OnClickListener deleteModeClickListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            try {
                DataCollector.getInstance().collectClick(v);
            } catch (Throwable th) {
            }
            Object tag = v.getTag(R.id.cjc);
            if (tag != null && (tag instanceof Integer)) {
                Integer num = (Integer) tag;
                SongListAdapter.this.showSongMenu(num.intValue());
                BackgroundServiceUtil.trace(new EasyTraceTask(SongListAdapter.this.context, EasyTraceEvent.CLICK_SONG_MENU).setSource(SongListAdapter.this.fragment.getSourcePath()));
            }
        }
    };
    private View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            try {
                DataCollector.getInstance().collectClick(v);
            } catch (Throwable th) {
            }
            Object tag = v.getTag(R.id.cjc);
            if (tag != null && (tag instanceof Integer)) {
                Integer num = (Integer) tag;
                // Negative positions are dropped here, so only real rows open the song menu.
                if (num.intValue() > -1) {
                    SongListAdapter.this.showSongMenu(num.intValue());
                    BackgroundServiceUtil.trace(new EasyTraceTask(SongListAdapter.this.context, EasyTraceEvent.CLICK_SONG_MENU).setSource(SongListAdapter.this.fragment.getSourcePath()));
                }
            }
        }
    };
    /**
     * Tap on the level image, which toggles the inline menu using the menuItems set. A second tap
     * on the open row closes it, and a tap on another row opens it there. For example, with row 3
     * open, tapping row 3 closes it and tapping row 5 opens row 5. Nothing happens when menuItems
     * is null or empty.
     */
    private View.OnClickListener levelClickListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            try {
                DataCollector.getInstance().collectClick(v);
            } catch (Throwable th) {
            }
            if (SongListAdapter.this.menuItems != null && SongListAdapter.this.menuItems.size() >= 1) {
                SongListAdapter.this.moreMenuAdapter.setMenu(SongListAdapter.this.menuItems);
                // All items go on one grid line, because the column count equals the item count.
                SongListAdapter.this.gridView.setNumColumns(SongListAdapter.this.menuItems.size());
                // Tag fp holds the row position, set on every bind. This listener is attached only
                // at inflation, so it must read the tag rather than capture a position.
                int intValue = ((Integer) v.getTag(R.id.fp)).intValue();
                if (SongListAdapter.this.selectedIndex == intValue) {
                    SongListAdapter songListAdapter = SongListAdapter.this;
                    songListAdapter.menuExpanded = !songListAdapter.menuExpanded;
                } else {
                    SongListAdapter.this.menuExpanded = true;
                }
                SongListAdapter.this.selectedIndex = intValue;
                // "left" tells getView to keep menuItems in the grid rather than batchMenuItems.
                SongListAdapter.this.menuAlign = "left";
                SongListAdapter.this.notifyDataSetChanged();
            }
        }
    };
    /**
     * Created lazily, by updateFavoriteState and showCommentSection respectively.
     */
    private CommentHelper commentManager = null;
    private SongFavoriteListener favListener = null;
    private SongPredicate favFilter = null;
    private CommentMenuHelper commentHelper = null;
    /**
     * Shared by the more dialog and the row grids. Every item click on it goes to handleMenuItem
     * with the clicked view.
     */
    private ListMoreDialog.ListMoreAdapter moreMenuAdapter = new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener() {
        @Override
        public void onItemClick3(MenuItem menuItem, View view) {
            SongListAdapter.this.handleMenuItem(menuItem, view);
        }
    });
    private ListMoreDialog moreDialog;
    /**
     * Receives every menu item other than czf and czp, with selectedIndex as the position.
     */
    private CommentListCallback menuCallback;
    /**
     * menuItems feeds the level-tap grid. batchMenuItems feeds the more dialog and the
     * right-aligned grid, and showSongMenu rewrites it for each song.
     */
    private Menu menuItems;
    private Menu batchMenuItems;
    protected Context context;
    private DelegateFragment fragment;
    private short mode;
    /**
     * Height in pixels of one grid line. The right-aligned grid is two lines tall when it holds
     * more than five items.
     */
    private float menuItemHeight;
    private int cornerRadius;

    /**
     * Decides whether a song shows as a favourite once setFavListener is used, replacing the
     * database lookup in getView.
     */
    public interface SongPredicate {
        boolean accept(KGSong kGSong);
    }

    /**
     * Receives favourite taps instead of addToFavorite once setFavListener is used.
     */
    public interface SongFavoriteListener {
        void onFavoriteClick(KGSong kGSong);
    }

    /**
     * Given a row position when its audio icon is tapped. Returning true skips the queueing, the
     * animation and the play.
     */
    public interface ClickInterceptor {
        boolean intercept(int i);
    }

    /**
     * Called after the queued songs have been handed to the player.
     */
    public interface DataChangeListener {
        void onDataChanged();
    }

    @Override
    public Object getItem(int position) {
        return getSongAt(position);
    }

    /**
     * The activity comes from the fragment, so the fragment must already be attached, and its
     * activity must be an AbsSkinActivity. z shows the index badge and z2 shows buy-count text in
     * layouts that have it. The same callback serves as menuCallback and as the base adapter's
     * itemMenuCallback.
     */
    public SongListAdapter(DelegateFragment fragment, boolean z, boolean z2, View.OnClickListener clickListener, CommentListCallback commentListCallback, Menu menu, Menu menu2, short s) {
        super((AbsSkinActivity) fragment.getActivity(), clickListener);
        this.moreDialog = new ListMoreDialog(fragment.getActivity(), this.moreMenuAdapter);
        this.menuCallback = commentListCallback;
        this.menuItems = menu;
        this.batchMenuItems = menu2;
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.showIndex = z;
        this.showPriceVisible = z2;
        this.mode = s;
        this.menuItemHeight = this.context.getResources().getDimension(R.dimen.ajk);
        this.cornerRadius = DisplayUtils.getDimensionPixelSize(this.context, R.dimen.aat);
        this.itemMenuCallback = commentListCallback;
    }

    public void setSongListener(AdapterListener adapterListener2) {
        this.adapterListener = adapterListener2;
    }

    @Override
    public DelegateFragment getFragment() {
        return this.fragment;
    }

    public SongListAdapter(DelegateFragment fragment, boolean z, View.OnClickListener clickListener, CommentListCallback commentListCallback, Menu menu, Menu menu2) {
        // Default mode with no price text.
        this(fragment, z, false, clickListener, commentListCallback, menu, menu2, MODE_DEFAULT.shortValue());
    }

    public SongListAdapter(DelegateFragment fragment, boolean z, View.OnClickListener clickListener, CommentListCallback commentListCallback, Menu menu, Menu menu2, short s) {
        // Given mode with no price text.
        this(fragment, z, false, clickListener, commentListCallback, menu, menu2, s);
    }

    /**
     * Returns null for any position outside the base list, so callers can probe past the end
     * without an exception. In rank, hot and singer modes it stamps the song's source code on
     * every read. For example, in MODE_HOT position 2 yields song 2 with sourceFrom 10009, and
     * getSongs and getView see the same stamp.
     */
    public KGSong getSongAt(int position) {
        if (position < 0 || position >= this.mDatas.size()) {
            return null;
        }
        if (this.mode == MODE_RANK.shortValue()) {
            ((KGSong) this.mDatas.get(position)).setSourceFrom(10007);
        } else if (this.mode == MODE_HOT.shortValue()) {
            ((KGSong) this.mDatas.get(position)).setSourceFrom(10009);
        } else if (this.mode == MODE_SINGER.shortValue()) {
            ((KGSong) this.mDatas.get(position)).setSourceFrom(10010);
        }
        return (KGSong) this.mDatas.get(position);
    }

    /** Every song of the list, in list order, as getSongAt gives them. */
    public KGSong[] getSongs() {
        // The array is sized from the full list, not from getCount, so an item limit does not
        // shorten it.
        KGSong[] songs = new KGSong[this.mDatas.size()];
        for (int i = 0; i < songs.length; i++) {
            songs[i] = getSongAt(i);
        }
        return songs;
    }

    public void setCornerRadius(int i) {
        this.cornerRadius = i;
    }

    /**
     * Below 10000 the count goes into the first format as an integer. From 10000 up it is divided
     * by 10000 as a float for the second format, so 25000 becomes 2.5 and 9999 stays 9999.
     */
    private String formatBuyCount(int i) {
        if (i < 10000) {
            return this.context.getString(com.zaltatro.common.R.string.kg_rank_buy_count1, Integer.valueOf(i));
        }
        return this.context.getString(com.zaltatro.common.R.string.kg_rank_buy_count2, Float.valueOf(((float) i) / 10000.0f));
    }

    public void hideDividers() {
        this.dividersHidden = true;
    }

    /**
     * Picks the row layout by mode in this order: code 13, the playlist modes, singer, then album,
     * search and batch. After that, useSourceFolder chooses between two default layouts. Rows are
     * inflated with no parent, so the root layout params from the XML are not applied.
     */
    protected View createItemView() {
        short s = this.mode;
        if (s == 13) {
            return getLayoutInflater().inflate(R.layout.c4l, (ViewGroup) null);
        }
        if (s == MODE_PLAYLIST.shortValue() || this.mode == MODE_PLAYLIST_TAG.shortValue()) {
            return getLayoutInflater().inflate(R.layout.c4d, (ViewGroup) null);
        }
        if (this.mode == MODE_SINGER.shortValue()) {
            return getLayoutInflater().inflate(R.layout.c4j, (ViewGroup) null);
        }
        if (this.mode == MODE_ALBUM.shortValue() || this.mode == MODE_SEARCH.shortValue() || this.mode == MODE_BATCH.shortValue()) {
            return getLayoutInflater().inflate(R.layout.c4c, (ViewGroup) null);
        }
        if (this.useSourceFolder) {
            return getLayoutInflater().inflate(R.layout.c4e, (ViewGroup) null);
        }
        return getLayoutInflater().inflate(R.layout.c4k, (ViewGroup) null);
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        String coverUrl;
        // The base adapter may return a LocalPlayingItem for this row. It is returned unchanged,
        // and its position is remembered for long-press MV opening.
        View view2 = super.getView(i, view, viewGroup);
        // songAt is used below without a null check, so i must lie inside the list.
        final KGSong songAt = getSongAt(i);
        if (view2 != null && (view2 instanceof LocalPlayingItem)) {
            this.playingPosition = i;
            return view2;
        }
        coverUrl = songAt.getCoverUrl();
        // A new row inflates the mode's layout and looks up every child once. A reused row takes
        // its holder back from the view's tag.
        if (view2 == null) {
            final View createItemView = createItemView();
            view2 = createItemView;
            viewHolder = new ViewHolder();
            viewHolder.itemView = createItemView;
            viewHolder.contentView = createItemView.findViewById(R.id.fd);
            viewHolder.rowContainer = createItemView.findViewById(R.id.dji);
            viewHolder.playingIcon = (ImageView) createItemView.findViewById(R.id.aw3);
            viewHolder.levelImage = (DiscoverySingerLevelImageView) createItemView.findViewById(R.id.d0m);
            // The level image gets a tap handler only when levelClickable is set at inflation and
            // the current activity index is not 35. Rows inflated earlier keep whatever they got.
            if (EnvManager.getCurrentActivityIndex() != 35 && this.levelClickable) {
                viewHolder.levelImage.setOnClickListener(this.levelClickListener);
            }
            viewHolder.contentRoot = (RelativeLayout) createItemView.findViewById(com.zaltatro.common.R.id.rl_content);
            viewHolder.titleText = (TextView) createItemView.findViewById(R.id.dn3);
            viewHolder.subtitleText = (TextView) createItemView.findViewById(R.id.djh);
            viewHolder.toggleButton = (ImageView) createItemView.findViewById(R.id.nn);
            viewHolder.favIcon = (ImageView) createItemView.findViewById(R.id.fh);
            viewHolder.moreContainer = createItemView.findViewById(R.id.fi);
            viewHolder.feeTag = (ImageView) createItemView.findViewById(R.id.cfb);
            viewHolder.hqIcon = (ImageView) createItemView.findViewById(R.id.fj);
            viewHolder.audioIcon = (ImageView) createItemView.findViewById(com.zaltatro.common.R.id.audio_item_icon);
            viewHolder.localIcon = (ImageView) createItemView.findViewById(com.zaltatro.common.R.id.audio_item_local_icon);
            viewHolder.vipIcon = (ImageView) createItemView.findViewById(R.id.k0a);
            viewHolder.cloudIcon = (ImageView) createItemView.findViewById(com.zaltatro.common.R.id.audio_item_clound_icon);
            viewHolder.newBadge = (ImageView) createItemView.findViewById(R.id.fn);
            viewHolder.trialIcon = (ImageView) createItemView.findViewById(R.id.eoi);
            viewHolder.feeIcon = (ImageView) createItemView.findViewById(R.id.eoj);
            viewHolder.singerTag = (TextView) createItemView.findViewById(R.id.lba);
            viewHolder.fansTag = (TextView) createItemView.findViewById(R.id.lbf);
            viewHolder.coverMask = createItemView.findViewById(R.id.a5k);
            viewHolder.favButton = (FavImageView) createItemView.findViewById(com.zaltatro.common.R.id.btn_fav);
            viewHolder.favButton.setHiddenAnimation(true);
            viewHolder.favButton.setHiddenInterval(true);
            // The listener is chosen once per inflated row, so changing showDeleteButton later
            // affects only rows inflated afterwards.
            if (this.showDeleteButton) {
                viewHolder.toggleButton.setOnClickListener(this.deleteModeClickListener);
            } else {
                viewHolder.toggleButton.setOnClickListener(this.toggleClickListener);
            }
            if (viewHolder.toggleButton instanceof SongItemToggleBtn) {
                ((SongItemToggleBtn) viewHolder.toggleButton).setColorAlpha(0.6f);
                ((SongItemToggleBtn) viewHolder.toggleButton).setPressAlpha(0.3f);
            }
            viewHolder.moreContainer.setOnClickListener(this.playClickListener);
            viewHolder.menuGrid = (GridView) createItemView.findViewById(R.id.fq);
            viewHolder.selectBox = (CheckBox) createItemView.findViewById(R.id.qa);
            viewHolder.fansText = (TextView) createItemView.findViewById(R.id.dly);
            viewHolder.fansContainer = createItemView.findViewById(R.id.fo);
            viewHolder.contentLayout = (RelativeLayout) createItemView.findViewById(R.id.fd);
            // Only the playlist layouts have these two views. In other modes they stay null, and
            // later code reads them only in playlist modes.
            if (this.mode == MODE_PLAYLIST.shortValue() || this.mode == MODE_PLAYLIST_TAG.shortValue()) {
                viewHolder.leftIconContainer = createItemView.findViewById(com.zaltatro.common.R.id.left_icon_container);
                viewHolder.playlistTag = (PlaylistTagView) createItemView.findViewById(R.id.lbd);
            }
            // Price text exists only in the layout inflated when useSourceFolder is false. The
            // later price binding checks the same flag.
            if (!this.useSourceFolder) {
                viewHolder.priceText = (TextView) createItemView.findViewById(R.id.dls);
                if (this.showPriceVisible) {
                    // A larger minimum height leaves room for the price line.
                    viewHolder.contentLayout.setMinimumHeight((int) this.context.getResources().getDimension(R.dimen.em));
                    viewHolder.priceText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.priceText.setVisibility(View.GONE);
                }
            }
            // The shared gridView field is repointed to this new row's grid.
            this.gridView = viewHolder.menuGrid;
            // The cover sizing is chosen only at inflation, from the first song bound. A reused
            // row keeps that sizing for later songs.
            if (!TextUtils.isEmpty(coverUrl)) {
                if (this.mode == MODE_PLAYLIST.shortValue() || this.mode == MODE_PLAYLIST_TAG.shortValue()) {
                    bindLargeCover(viewHolder);
                } else {
                    bindSmallCover(viewHolder);
                }
            }
            this.gridView.setOnItemClickListener(this);
            // On album detail pages the audio icon is centred in its parent. Rule 13 is
            // RelativeLayout.CENTER_IN_PARENT and gravity 17 is Gravity.CENTER.
            if (this.fragment instanceof AlbumDetailFragment) {
                ViewGroup.LayoutParams layoutParams = viewHolder.audioIcon.getLayoutParams();
                if (layoutParams instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) layoutParams).addRule(13);
                }
                ViewUtils.setGravity(viewHolder.audioIcon, 17);
            }
            createItemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view2.getTag();
        }
        // Both helpers act only on singer or album detail pages and leave other rows untouched.
        bindSongCountTag(viewHolder, songAt);
        bindFeeTag(viewHolder, songAt);
        // A new listener is set on every bind. It reads the row from tag fp at tap time, so it
        // always acts on the position bound last.
        viewHolder.audioIcon.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().collectClick(view);
                } catch (Throwable th) {
                }
                if (view != null) {
                    Integer num = (Integer) view.getTag(R.id.fp);
                    // An interceptor returning true for the position cancels the tap entirely.
                    if (SongListAdapter.this.interceptor == null || !SongListAdapter.this.interceptor.intercept(num.intValue())) {
                        SongListAdapter.this.selectedPositions.add(num);
                        // The position is queued before the animation and played when it ends.
                        // Positions tapped before one animation ends are all played by that first
                        // end, and later ends find an empty queue.
                        ActionSheetHelper.animateInsertSong(SongListAdapter.this.context, view, new ActionSheetHelper.ActionSheetCallback() {
                            @Override
                            public void onAnimationEnd() {
                                SongListAdapter.this.playSelectedSongs();
                                if (SongListAdapter.this.dataChangeListener != null) {
                                    SongListAdapter.this.dataChangeListener.onDataChanged();
                                }
                            }
                        });
                    }
                }
            }
        });
        // The favourite button carries the song and its position under fixed integer keys on every
        // bind.
        viewHolder.favButton.setTag(1342177279, songAt);
        viewHolder.favButton.setTag(1342177280, Integer.valueOf(i));
        viewHolder.moreContainer.setTag(R.id.cjc, Integer.valueOf(i));
        viewHolder.audioIcon.setTag(R.id.fp, Integer.valueOf(i));
        this.gridView.setBackgroundResource(SkinManager.getInstance().getListBackgroundResId());
        viewHolder.levelImage.setTextStyle(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT), 10);
        viewHolder.titleText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        if (!this.useSourceFolder) {
            viewHolder.priceText.setText(formatBuyCount(songAt.getBuyCount()));
        }
        int primaryColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        int secondaryColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        // Whether this row holds the song now playing. It drives the highlight colours, the
        // favourite toggle and, in playlist modes, the MV entry.
        boolean comparePlaySongAndInputSong = PlaybackServiceUtil.comparePlaySongAndInputSong(songAt);
        // Cleared on every bind because rows are reused. Only a playing row in playlist,
        // playlist-tag or singer mode sets a background again.
        viewHolder.contentLayout.setBackgroundColor(0);
        // Colour priority works as follows. The playing song gets the headline colour. Otherwise,
        // menu modes and songs that need no purchase get the normal colours. Songs that must be
        // bought use full alpha when downloaded, local or cached, and 30% alpha otherwise.
        if (comparePlaySongAndInputSong) {
            viewHolder.subtitleText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
            viewHolder.titleText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
            if (this.mode == MODE_PLAYLIST_TAG.shortValue() || this.mode == MODE_PLAYLIST.shortValue() || this.mode == MODE_SINGER.shortValue()) {
                viewHolder.contentLayout.setBackgroundColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
            }
        } else if (isMenuMode() || !com.zaltatro.framework.musicfees.MusicFeeUtils.isFeeType(songAt.getFeeType()) || !com.zaltatro.framework.musicfees.MusicFeeUtils.isNeedBuy(songAt.getFeeType())) {
            viewHolder.subtitleText.setTextColor(secondaryColor);
            viewHolder.titleText.setTextColor(primaryColor);
        } else {
            boolean downloaded = songAt.hasDownloaded();
            boolean localFile = songAt.hasLocalFile();
            boolean cached = songAt.hasCache();
            if (downloaded || localFile || cached) {
                viewHolder.subtitleText.setTextColor(SkinColorUtils.applyAlpha(secondaryColor, 1.0f));
                viewHolder.titleText.setTextColor(SkinColorUtils.applyAlpha(primaryColor, 1.0f));
            } else {
                viewHolder.subtitleText.setTextColor(SkinColorUtils.applyAlpha(secondaryColor, 0.3f));
                viewHolder.titleText.setTextColor(SkinColorUtils.applyAlpha(primaryColor, 0.3f));
            }
        }
        // 8 and 0 are View.GONE and View.VISIBLE.
        viewHolder.coverMask.setVisibility(this.dividersHidden ? 8 : 0);
        // The MV icon used in singer mode. It opens the whole list in the MV player starting at
        // row i, with a folder name taken from the source path.
        viewHolder.favIcon.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().collectClick(view);
                } catch (Throwable th) {
                }
                String str = "";
                if (view != null) {
                    String sourcePath = SongListAdapter.this.fragment.getSourcePath();
                    // The folder name is the last slash-separated segment of the source path.
                    // Empty segments are skipped, so "/a//b/" gives "b". When useSourceFolder is
                    // off, sourceFolderName is used instead.
                    if (SongListAdapter.this.useSourceFolder) {
                        if (!TextUtils.isEmpty(sourcePath)) {
                            StringTokenizer stringTokenizer = new StringTokenizer(sourcePath, "/");
                            while (stringTokenizer.hasMoreTokens()) {
                                str = stringTokenizer.nextToken();
                                if (!stringTokenizer.hasMoreTokens()) {
                                    break;
                                }
                            }
                        }
                    } else {
                        str = SongListAdapter.this.sourceFolderName;
                    }
                    BackgroundServiceUtil.trace(new EasyTraceTask(SongListAdapter.this.context, EasyTraceEvent.CLICK_MV).setSource(sourcePath));
                    BackgroundServiceUtil.trace(new EasyTraceTask(SongListAdapter.this.context, EasyTraceEvent.SONG_LIST_MV_ENTRY).setSource(sourcePath).setSvar1("\u6b4c\u66f2\u5217\u8868"));
                    MvPlayHelper.openMvFromSongListWithName(SongListAdapter.this.getDatas(), sourcePath, i, str, 2);
                }
            }
        });
        // Otherwise the button is hidden and its listener removed, so a reused row cannot act for
        // its old song.
        if (this.favEnabled || (this.showFavToggle && comparePlaySongAndInputSong)) {
            viewHolder.favButton.setVisibility(View.VISIBLE);
            // With setFavListener used, the predicate sets the state synchronously and taps go to
            // the listener.
            if (this.favListenerSet) {
                viewHolder.favButton.setNotFavDrawableAlpha(0.65f);
                viewHolder.favButton.setHasFav(this.favFilter.accept(songAt));
                viewHolder.favButton.setClickListener(new FavoriteCallbackClickListener(songAt));
            } else {
                // The song id in the plain tag lets the asynchronous result below check that the
                // button still shows this song. Rows can be reused while the lookup runs.
                viewHolder.favButton.setTag(Long.valueOf(songAt.getSongId()));
                final ViewHolder viewHolder2 = viewHolder;
                // FavTagHelper.isFavorite runs on an io thread, and the answer is applied on the
                // main thread only when the id still matches. A row rebound from song 7 to song 9
                // therefore drops the answer for song 7.
                Observable.just(songAt).subscribeOn(Schedulers.io()).map(new Func1<KGSong, Pair<Long, Boolean>>() {
                    @Override // rx.functions.Func1
                    public Pair<Long, Boolean> call(KGSong kGSong) {
                        return new Pair<>(Long.valueOf(kGSong.getSongId()), Boolean.valueOf(FavTagHelper.isFavorite(kGSong.toKGMusic())));
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe((Action1) new Action1<Pair<Long, Boolean>>() {
                    @Override // rx.functions.Action1
                    public void call(Pair<Long, Boolean> pair) {
                        if (pair.first.equals(viewHolder2.favButton.getTag())) {
                            viewHolder2.favButton.setHasFav(pair.second.booleanValue());
                            viewHolder2.favButton.setAlpha(pair.second.booleanValue() ? 1.0f : 0.65f);
                        }
                    }
                });
                // A fresh listener per bind captures this holder and song for the delayed task and
                // addToFavorite.
                viewHolder.favButton.setClickListener(new FavoriteClickListener(this, viewHolder, songAt));
            }
        } else {
            viewHolder.favButton.setVisibility(View.GONE);
            viewHolder.favButton.setClickListener(null);
        }
        // Edit mode hides the toggle, trailing icons, quality mark, favourite button, trial and
        // fee icons. It shows a fee tag unless the song is free: one drawable when purchase is
        // needed, another for other paid songs. The right padding leaves room for the position
        // icon.
        if (isEditMode()) {
            viewHolder.toggleButton.setVisibility(View.GONE);
            if (viewHolder.contentRoot != null) {
                viewHolder.contentRoot.setPadding(this.itemMarginLeft, 0, this.context.getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.position_icon_margin_left), 0);
            }
            setTrailingVisible(viewHolder, false);
            if (viewHolder.hqIcon != null) {
                viewHolder.hqIcon.setVisibility(View.GONE);
            }
            if (com.zaltatro.framework.musicfees.MusicFeeUtils.isFree(FeeInfoFactory.buildFeeSongBean(songAt))) {
                viewHolder.feeTag.setVisibility(View.GONE);
            } else {
                if (com.zaltatro.framework.musicfees.MusicFeeUtils.isNeedBuy(FeeInfoFactory.buildFeeSongBean(songAt))) {
                    viewHolder.feeTag.setImageResource(R.drawable.e9e);
                } else {
                    viewHolder.feeTag.setImageResource(R.drawable.djv);
                }
                viewHolder.feeTag.setBackground(null);
                viewHolder.feeTag.setVisibility(View.VISIBLE);
            }
            viewHolder.favButton.setVisibility(View.GONE);
            viewHolder.trialIcon.setVisibility(View.GONE);
            viewHolder.feeIcon.setVisibility(View.GONE);
        } else {
            // Outside edit mode the row is indented only on the left.
            if (viewHolder.contentRoot != null) {
                viewHolder.contentRoot.setPadding(this.itemMarginLeft, 0, 0, 0);
            }
            viewHolder.toggleButton.setVisibility(View.VISIBLE);
            viewHolder.feeTag.setVisibility(View.GONE);
            // The MV entry shows only when the song has an MV hash and MvConfig enables MV.
            if (TextUtils.isEmpty(songAt.getMvHash()) || !MvConfig.isMvEnabled()) {
                setTrailingVisible(viewHolder, false);
            } else {
                setTrailingVisible(viewHolder, true);
            }
            // Some layouts have no quality icon. Where it exists, it shows for hqFlag 1 unless
            // hideQualityIcon was called.
            if (this.useSourceFolder && viewHolder.hqIcon != null) {
                if (songAt.getHqFlag() == 1 && !this.qualityIconHidden) {
                    viewHolder.hqIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.hqIcon.setVisibility(View.GONE);
                }
            }
            // Trial and fee icons are hidden in MODE_OTHER, which is what isFavMode tests. When
            // the fee icon shows it hides the trial icon, so at most one of the two appears.
            if (isFavMode() || !MusicFeeUtils.isFlagOne(songAt.getPrivilege())) {
                viewHolder.trialIcon.setVisibility(View.GONE);
            } else {
                viewHolder.trialIcon.setVisibility(View.VISIBLE);
            }
            if (isFavMode() || !MusicFeeUtils.isExclusiveFlagSet(songAt.getFeeFlags())) {
                viewHolder.feeIcon.setVisibility(View.GONE);
            } else {
                viewHolder.feeIcon.setVisibility(View.VISIBLE);
                viewHolder.trialIcon.setVisibility(View.GONE);
            }
        }
        // Width of the visible trailing views, used below as the title's right padding so the text
        // stops before them. For example, a quality icon plus a fee tag gives dip2px(29) twice. A
        // singer tag adds its text width plus 11dp, and the more container counts 25dp only in
        // playlist modes.
        boolean z = viewHolder.hqIcon != null && viewHolder.hqIcon.getVisibility() == 0;
        boolean z2 = viewHolder.moreContainer != null && viewHolder.moreContainer.getVisibility() == 0;
        boolean z3 = viewHolder.feeTag != null && viewHolder.feeTag.getVisibility() == 0;
        boolean z4 = viewHolder.trialIcon != null && viewHolder.trialIcon.getVisibility() == 0;
        boolean z5 = viewHolder.feeIcon != null && viewHolder.feeIcon.getVisibility() == 0;
        boolean z6 = viewHolder.singerTag != null && viewHolder.singerTag.getVisibility() == 0;
        boolean z7 = viewHolder.fansTag != null && viewHolder.fansTag.getVisibility() == 0;
        this.extraPadding = 0;
        if (z) {
            this.extraPadding += DisplayUtil.dip2px(this.context, 29.0f);
        }
        if (z2 && (this.mode == MODE_PLAYLIST.shortValue() || this.mode == MODE_PLAYLIST_TAG.shortValue())) {
            this.extraPadding += DisplayUtil.dip2px(this.context, 25.0f);
        }
        if (z3) {
            this.extraPadding += DisplayUtil.dip2px(this.context, 29.0f);
        }
        if (z4) {
            this.extraPadding += DisplayUtil.dip2px(this.context, 29.0f);
        }
        if (z5) {
            this.extraPadding += DisplayUtil.dip2px(this.context, 29.0f);
        }
        if (z6) {
            this.extraPadding += measureTextWidth(viewHolder.singerTag) + DisplayUtil.dip2px(this.context, 11.0f);
        }
        if (z7) {
            this.extraPadding += measureTextWidth(viewHolder.fansTag) + DisplayUtil.dip2px(this.context, 11.0f);
        }
        // These modes leave the title's padding as the layout set it, and the extra width is not
        // applied.
        if (!(this.mode == MODE_PLAYLIST.shortValue() || this.mode == MODE_PLAYLIST_TAG.shortValue() || this.mode == MODE_ALBUM.shortValue() || this.mode == MODE_BATCH.shortValue() || this.mode == MODE_SEARCH.shortValue() || this.mode == MODE_SINGER.shortValue())) {
            viewHolder.titleText.setPadding(0, 0, this.extraPadding, 0);
        }
        viewHolder.playingIcon.setVisibility(View.INVISIBLE);
        // With the index shown, rows 0 to 2 get fixed circle colours with white 10dp text, and
        // later rows get no circle and 12dp primary-colour text. The plain tag holds the one-based
        // number either way, as an Integer when shown and as a String when hidden.
        if (this.showIndex) {
            if (i != 0) {
                if (i != 1) {
                    if (i != 2) {
                        viewHolder.levelImage.setCirclePaint(0);
                        viewHolder.levelImage.setTextStyle(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT), DensityUtil.dip2px(this.fragment.getContext(), 12));
                    } else {
                        viewHolder.levelImage.setCirclePaint(-20992);
                        viewHolder.levelImage.setTextStyle(-1, DensityUtil.dip2px(this.fragment.getContext(), 10));
                    }
                } else {
                    viewHolder.levelImage.setCirclePaint(-36352);
                    viewHolder.levelImage.setTextStyle(-1, DensityUtil.dip2px(this.fragment.getContext(), 10));
                }
            } else {
                viewHolder.levelImage.setCirclePaint(-1572864);
                viewHolder.levelImage.setTextStyle(-1, DensityUtil.dip2px(this.fragment.getContext(), 10));
            }
            viewHolder.levelImage.setTag(Integer.valueOf(i + 1));
            viewHolder.levelImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.levelImage.setVisibility(View.GONE);
            viewHolder.levelImage.setTag(formatNumber(i + 1));
        }
        // With a cover URL, the level image shows the cover instead and is made visible even when
        // the index is off. The literal "album" uses the default cover without loading anything.
        if (!TextUtils.isEmpty(coverUrl)) {
            viewHolder.levelImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The placeholder is decoded once and kept for all rows, at 20dp square with the
            // adapter's corner radius.
            if (this.defaultCover == null) {
                this.defaultCover = new RoundedDrawable(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.enc));
                this.defaultCover.setCornerRadius(this.cornerRadius);
                this.defaultCover.setOval(false);
                int size = DisplayUtil.dip2px(this.context, 20.0f);
                this.defaultCover.setBounds(0, 0, size, size);
                this.defaultCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            if ("album".equals(coverUrl)) {
                viewHolder.levelImage.setImageDrawable(this.defaultCover);
            } else {
                final ViewHolder viewHolder3 = viewHolder;
                // onResourceReady returns true, so Glide does not set the bitmap itself. The
                // listener sets a rounded 20dp drawable, or the default cover for a null bitmap.
                // onException returns false and leaves error handling to Glide.
                Glide.with(this.context).load(coverUrl).asBitmap().placeholder(this.defaultCover).listener(new RequestListener<String, Bitmap>() {
                    @Override // com.bumptech.glide.request.RequestListener
                    public boolean onResourceReady(Bitmap bitmap, String str, Target<Bitmap> target, boolean z, boolean z2) {
                        if (bitmap != null) {
                            RoundedDrawable roundedDrawable = new RoundedDrawable(bitmap);
                            roundedDrawable.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            int size = DisplayUtil.dip2px(SongListAdapter.this.context, 20.0f);
                            roundedDrawable.setBounds(0, 0, size, size);
                            roundedDrawable.setCornerRadius(SongListAdapter.this.cornerRadius);
                            roundedDrawable.setOval(false);
                            viewHolder3.levelImage.setImageDrawable(roundedDrawable);
                        } else {
                            viewHolder3.levelImage.setImageDrawable(SongListAdapter.this.defaultCover);
                        }
                        return true;
                    }

                    @Override // com.bumptech.glide.request.RequestListener
                    public boolean onException(Exception exc, String str, Target<Bitmap> target, boolean z) {
                        return false;
                    }
                }).into(viewHolder.levelImage);
            }
            viewHolder.levelImage.setVisibility(View.VISIBLE);
        }
        // Keyed tag fp carries the row position for the level-tap handler. It does not clash with
        // the plain tag set above.
        viewHolder.levelImage.setTag(R.id.fp, Integer.valueOf(i));
        final String songName = songAt.getSongName();
        viewHolder.titleText.setText(songName);
        // The default subtitle is singer then album, or singer then suffix when there is no album,
        // or the singer alone. Non-zero creator flags with bit 1 clear then replace it: bits 2 and
        // 4 together give a combined label, bit 2 a lyricist label and bit 4 a composer label.
        String subtitle;
        if (this.useAltTitle) {
            subtitle = SongItemHolder.buildTitle(songAt);
        } else {
            subtitle = songAt.getSingerName();
            if (!TextUtils.isEmpty(songAt.getAlbumName())) {
                subtitle = subtitle + " - " + songAt.getAlbumName();
            } else if (!TextUtils.isEmpty(songAt.getSuffix())) {
                subtitle = subtitle + " - " + songAt.getSuffix();
            }
            // For example, flags 3 have bit 1 set and keep the singer subtitle. Flags 6 with
            // lyricist "A" and an empty composer fall back to the lyricist field, say "B", and
            // give the combined label with "A/B". Two equal names collapse to one.
            if (songAt.getCreatorFlags() > 0 && (songAt.getCreatorFlags() & 1) != 1) {
                if ((songAt.getCreatorFlags() & 6) == 6) {
                    if (!TextUtils.isEmpty(songAt.getLyricist()) || !TextUtils.isEmpty(songAt.getComposer()) || !TextUtils.isEmpty(this.lyricist)) {
                        String lyricistName = TextUtils.isEmpty(songAt.getLyricist()) ? this.lyricist : songAt.getLyricist();
                        String composerName = TextUtils.isEmpty(songAt.getComposer()) ? this.lyricist : songAt.getComposer();
                        if (lyricistName.equals(composerName)) {
                            subtitle = "\u4f5c\u8bcd/\u66f2\uff1a" + lyricistName;
                        } else {
                            subtitle = "\u4f5c\u8bcd/\u66f2\uff1a" + lyricistName + "/" + composerName;
                        }
                    }
                } else if ((songAt.getCreatorFlags() & 2) == 2) {
                    if (!TextUtils.isEmpty(songAt.getLyricist())) {
                        subtitle = "\u4f5c\u8bcd\uff1a" + songAt.getLyricist();
                    } else if (!TextUtils.isEmpty(this.lyricist)) {
                        subtitle = "\u4f5c\u8bcd\uff1a" + this.lyricist;
                    }
                } else if ((songAt.getCreatorFlags() & 4) == 4) {
                    if (!TextUtils.isEmpty(songAt.getComposer())) {
                        subtitle = "\u4f5c\u66f2\uff1a" + songAt.getComposer();
                    } else if (!TextUtils.isEmpty(this.lyricist)) {
                        subtitle = "\u4f5c\u66f2\uff1a" + this.lyricist;
                    }
                }
            }
        }
        viewHolder.subtitleText.setText(subtitle);
        // The new badge shows only for newFlag -1 and only when neither hide flag is set.
        if (this.hideLikeCount || this.hideOtherCount) {
            viewHolder.newBadge.setVisibility(View.GONE);
        } else if (songAt.getNewFlag() == -1) {
            viewHolder.newBadge.setVisibility(View.VISIBLE);
        } else {
            viewHolder.newBadge.setVisibility(View.GONE);
        }
        viewHolder.toggleButton.setTag(R.id.cjc, Integer.valueOf(i));
        viewHolder.titleText.setText(songName);
        if (!this.showTimeLimit || songAt.getTimeLimitType() != 1 || songAt.getExpireTime() == 0 || songAt.getExpireTime() >= System.currentTimeMillis() / 1000) {
            viewHolder.fansText.setVisibility(View.GONE);
        } else {
            viewHolder.fansText.setVisibility(View.GONE);
        }
        // The fans line mixes label and value colours from the skin into HTML. A tap opens
        // FansListFragment with the song's hash.
        if (this.showFansInfo) {
            viewHolder.fansContainer.setVisibility(View.VISIBLE);
            viewHolder.fansText.setVisibility(View.VISIBLE);
            int labelColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
            int valueColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
            viewHolder.fansText.setText(Html.fromHtml("<font color=" + labelColor + ">\u8def\u4eba\u7968</font><font color=" + valueColor + ">" + songAt.getPasserbyTicketCount() + "</font><font color=" + labelColor + ">\u5f20  \u94c1\u7c89\u7968</font><font color=" + valueColor + ">" + songAt.getFanTicketCount() + "</font><font color=" + labelColor + ">\u5f20</font>"));
            viewHolder.fansContainer.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    try {
                        DataCollector.getInstance().collectClick(view);
                    } catch (Throwable th) {
                    }
                    Bundle bundle = new Bundle();
                    // Row i is read again at tap time. If the list has shrunk since the bind, this
                    // gives null and nothing opens.
                    if (SongListAdapter.this.getSongAt(i) != null) {
                        bundle.putString("song_hash", SongListAdapter.this.getSongAt(i).getHashValue());
                        SongListAdapter.this.fragment.startFragment(FansListFragment.class, bundle);
                    }
                }
            });
        } else {
            // Only some layouts have the fans container.
            if (viewHolder.fansContainer != null) {
                viewHolder.fansContainer.setVisibility(View.GONE);
                viewHolder.fansContainer.setOnClickListener(null);
            }
            viewHolder.fansText.setVisibility(View.GONE);
        }
        if (this.sourceId.equals(songAt.getSourceId()) && this.sourceName.equals(songAt.getHashValue())) {
            viewHolder.playingIcon.setVisibility(View.INVISIBLE);
        }
        if (comparePlaySongAndInputSong) {
            viewHolder.playingIcon.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.playingIcon.setVisibility(View.INVISIBLE);
        }
        // Only the selected row shows a grid, and only while menuExpanded is set. The right
        // alignment refreshes batchMenuItems for this song and uses up to 5 columns, so 7 items
        // give 5 columns at two line heights. While AnimationHelper animates this row, visibility
        // is left to the animation.
        if (this.selectedIndex == i && this.menuExpanded) {
            if (this.menuAlign.equals("left")) {
                viewHolder.menuGrid.setNumColumns(this.menuItems.size());
            } else {
                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) viewHolder.menuGrid.getLayoutParams();
                NetMusicMenuHelper.updateAccompanimentItem(songAt.getAccompanimentFlag() == 1, this.batchMenuItems);
                NetMusicMenuHelper.updateMvItem(!TextUtils.isEmpty(songAt.getMvHash()), this.batchMenuItems);
                NetMusicMenuHelper.updateKtvItem(true, this.batchMenuItems);
                NetMusicMenuHelper.updateFavItem(FavTagHelper.isFavoriteHash(songAt.getHashValue(), songAt.getMixId()), this.batchMenuItems);
                if (this.batchMenuItems.size() > 5) {
                    viewHolder.menuGrid.setNumColumns(5);
                    layoutParams2.height = (int) (this.menuItemHeight * 2.0f);
                } else {
                    viewHolder.menuGrid.setNumColumns(this.batchMenuItems.size());
                    layoutParams2.height = (int) this.menuItemHeight;
                }
                viewHolder.menuGrid.setLayoutParams(layoutParams2);
            }
            ListMoreDialog.ListMoreAdapter listMoreAdapter = this.moreMenuAdapter;
            if (listMoreAdapter != null) {
                listMoreAdapter.notifyDataSetChanged();
            }
            if (!AnimationHelper.isItemAnimating(i)) {
                viewHolder.menuGrid.setVisibility(View.VISIBLE);
            }
        } else if (!AnimationHelper.isItemAnimating(i)) {
            viewHolder.menuGrid.setVisibility(View.GONE);
        }
        // In edit mode the audio icon gives way to a checkbox. Its checked state comes from
        // EnvManager's edit selection for row i, and it is tagged with the position.
        if (isEditMode()) {
            viewHolder.audioIcon.setVisibility(View.GONE);
            ((View) viewHolder.selectBox.getParent()).setVisibility(View.VISIBLE);
            viewHolder.selectBox.setChecked(EnvManager.isEditItemSelected(i));
            viewHolder.selectBox.setTag(Integer.valueOf(i));
        } else {
            viewHolder.audioIcon.setVisibility(View.VISIBLE);
            ((View) viewHolder.selectBox.getParent()).setVisibility(View.GONE);
        }
        // Hidden first on every bind. Each status branch below may show it again.
        viewHolder.localIcon.setVisibility(View.GONE);
        // With permission 0, a downloaded or local song shows the success mark unless its fee type
        // blocks downloads outside menu modes. With permission 1, the offline status picks the
        // mark: 1 spins a rotating icon, 2 shows success, and any other value shows the idle
        // drawable. Any other permission only logs, and the icon stays hidden.
        if (this.showStatus) {
            if (this.playlist.getPermission() == 0) {
                if (DownloadStateUtils.isDownloaded(songAt.hasDownloaded(), songAt.hasLocalFile()) && (!com.zaltatro.framework.musicfees.MusicFeeUtils.isDownloadBlocked(songAt.getFeeType()) || isMenuMode())) {
                    viewHolder.localIcon.clearAnimation();
                    viewHolder.localIcon.setBackgroundResource(com.zaltatro.common.R.drawable.ico_download_success);
                    viewHolder.localIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.localIcon.clearAnimation();
                    viewHolder.localIcon.setVisibility(View.GONE);
                }
            } else if (this.playlist.getPermission() == 1) {
                viewHolder.localIcon.setVisibility(View.VISIBLE);
                int offlineStatus = songAt.getOfflineStatus();
                if (offlineStatus == -1) {
                    DebugLog.d("BLUE", "offline opened but status was -1 " + songAt.getFileName());
                    viewHolder.localIcon.clearAnimation();
                    viewHolder.localIcon.setBackgroundResource(R.drawable.b80);
                } else if (offlineStatus != 0) {
                    if (offlineStatus == 1) {
                        viewHolder.localIcon.setBackgroundResource(R.drawable.b81);
                        Animation loadAnimation = AnimationUtils.loadAnimation(this.context, com.zaltatro.common.R.anim.downloading_music_rotate);
                        loadAnimation.setInterpolator(new LinearInterpolator());
                        viewHolder.localIcon.startAnimation(loadAnimation);
                    } else if (offlineStatus != 2) {
                        viewHolder.localIcon.clearAnimation();
                        viewHolder.localIcon.setBackgroundResource(R.drawable.b80);
                    } else {
                        viewHolder.localIcon.clearAnimation();
                        viewHolder.localIcon.setBackgroundResource(com.zaltatro.common.R.drawable.ico_download_success);
                    }
                } else {
                    viewHolder.localIcon.clearAnimation();
                    viewHolder.localIcon.setBackgroundResource(R.drawable.b80);
                }
            } else if (DebugLog.isDebugEnabled) {
                DebugLog.d("BLUE", "playlist.getstatus is " + this.playlist.getPermission());
            }
        } else if (DownloadStateUtils.isDownloaded(songAt.hasDownloaded(), songAt.hasLocalFile()) && (!com.zaltatro.framework.musicfees.MusicFeeUtils.isDownloadBlocked(songAt.getFeeType()) || isMenuMode())) {
            viewHolder.localIcon.clearAnimation();
            viewHolder.localIcon.setBackgroundResource(com.zaltatro.common.R.drawable.ico_download_success);
            viewHolder.localIcon.setVisibility(View.VISIBLE);
        }
        // The cloud icon shows for scan state 3. In that case the cloud file's key, info, hash and
        // size found by mix id are copied into this song object, so later actions on it carry
        // them.
        int scanState = ScanStateHelper.getScanState(songAt, 1001);
        viewHolder.cloudIcon.setVisibility(scanState == 3 ? 0 : 8);
        if (scanState == 3) {
            MusicCloudFile cloudFileByServerId = MusicCloudManager.getInstance().getCloudFileByServerId(songAt.getMixId());
            if (!(cloudFileByServerId == null || cloudFileByServerId.getCloudInfo() == null)) {
                songAt.setCloudFileKey(cloudFileByServerId.getFileKey());
                songAt.setCloudAudio(cloudFileByServerId.getCloudInfo());
                songAt.setCloudAudioHash(cloudFileByServerId.getCloudInfo().getHash());
                songAt.setCloudFileSize(cloudFileByServerId.getSize());
            }
        }
        // With no network, a row with no visible local mark is faded to 30%, overriding any colour
        // set above.
        if (!this.networkAvailable && viewHolder.localIcon.getVisibility() != 0) {
            viewHolder.subtitleText.setTextColor(SkinColorUtils.applyAlpha(secondaryColor, 0.3f));
            viewHolder.titleText.setTextColor(SkinColorUtils.applyAlpha(primaryColor, 0.3f));
        }
        // The row view carries the song's mix id under a fixed integer key.
        view2.setTag(1879048191, Long.valueOf(songAt.getMixId()));
        // In playlist modes outside edit mode, view lbe shows when the song's extra info asks for
        // a badge and hides otherwise. The playing icon is hidden in both cases.
        if (!isEditMode() && (this.mode == MODE_PLAYLIST.shortValue() || this.mode == MODE_PLAYLIST_TAG.shortValue()) && songAt.getExtraInfo() != null && songAt.getExtraInfo().showBadge) {
            view2.findViewById(R.id.lbe).setVisibility(View.VISIBLE);
            viewHolder.playingIcon.setVisibility(View.GONE);
        } else if (this.mode == MODE_PLAYLIST.shortValue() || this.mode == MODE_PLAYLIST_TAG.shortValue()) {
            view2.findViewById(R.id.lbe).setVisibility(View.GONE);
            viewHolder.playingIcon.setVisibility(View.GONE);
        }
        // In playlist modes the tag view shows the extra info's tag text and hides for empty or
        // missing text. Outside edit mode the MV entry shows only on the playing song when it has
        // an MV and MV is enabled.
        if (isEditMode() && (this.mode == MODE_PLAYLIST.shortValue() || this.mode == MODE_PLAYLIST_TAG.shortValue())) {
            viewHolder.leftIconContainer.setVisibility(View.VISIBLE);
            PlaylistTagView playlistTagView = viewHolder.playlistTag;
            ExtraInfo extraInfo = songAt.getExtraInfo();
            String tagText;
            if (extraInfo != null) {
                tagText = extraInfo.tagText;
            } else {
                tagText = "";
            }
            if (!TextUtils.isEmpty(tagText)) {
                playlistTagView.setStrokedText(tagText);
                playlistTagView.setVisibility(View.VISIBLE);
            } else {
                playlistTagView.setVisibility(View.GONE);
            }
        } else if (this.mode == MODE_PLAYLIST.shortValue() || this.mode == MODE_PLAYLIST_TAG.shortValue()) {
            if (!TextUtils.isEmpty(songAt.getMvHash()) && MvConfig.isMvEnabled() && comparePlaySongAndInputSong) {
                setTrailingVisible(viewHolder, true);
            } else {
                setTrailingVisible(viewHolder, false);
            }
            PlaylistTagView playlistTagView2 = viewHolder.playlistTag;
            ExtraInfo extraInfo2 = songAt.getExtraInfo();
            String tagText2;
            if (extraInfo2 != null) {
                tagText2 = extraInfo2.tagText;
            } else {
                tagText2 = "";
            }
            if (!TextUtils.isEmpty(tagText2)) {
                playlistTagView2.setStrokedText(tagText2);
                playlistTagView2.setVisibility(View.VISIBLE);
            } else {
                playlistTagView2.setVisibility(View.GONE);
            }
        }
        // The row is measured at most as wide as the parent. If the title then gets less than 3dp,
        // the playlist tag is hidden so the title keeps its room. Integer.MIN_VALUE is
        // MeasureSpec.AT_MOST.
        if ((this.mode == MODE_PLAYLIST.shortValue() || this.mode == MODE_PLAYLIST_TAG.shortValue()) && viewHolder.playlistTag != null && viewHolder.playlistTag.getVisibility() == 0) {
            view2.measure(View.MeasureSpec.makeMeasureSpec(viewGroup.getWidth(), Integer.MIN_VALUE), View.MeasureSpec.makeMeasureSpec(viewGroup.getWidth(), Integer.MIN_VALUE));
            if (viewHolder.titleText.getMeasuredWidth() < DisplayUtil.dip2px(this.context, 3.0f) && viewHolder.playlistTag != null) {
                viewHolder.playlistTag.setVisibility(View.GONE);
            }
        }
        return view2;
    }

    /**
     * Returns 0 for a null view, a null paint or empty text. Otherwise it returns the paint's
     * width of the text, truncated to an int.
     */
    private int measureTextWidth(TextView textView) {
        if (textView == null || textView.getPaint() == null || TextUtils.isEmpty(textView.getText())) {
            return 0;
        }
        return (int) textView.getPaint().measureText(textView.getText().toString());
    }

    /**
     * On singer or album detail pages, the singer tag shows for songs with a version name and a
     * positive version id that are not playing.
     */
    private void bindSongCountTag(ViewHolder viewHolder, KGSong kGSong) {
        if ((this.fragment instanceof SingerDetailSongFragment || this.fragment instanceof AlbumDetailFragment) && viewHolder.singerTag != null) {
            if (!StringUtils.isEmpty(kGSong.getVersionName()) && kGSong.getVersionId() > 0 && !PlaybackServiceUtil.comparePlaySongAndInputSong(kGSong)) {
                viewHolder.singerTag.setVisibility(View.VISIBLE);
            } else {
                viewHolder.singerTag.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On singer detail pages only, the fans tag shows for stuck songs outside edit mode.
     */
    private void bindFeeTag(ViewHolder viewHolder, KGSong kGSong) {
        if (!(this.fragment instanceof SingerDetailSongFragment) || viewHolder.fansTag == null) {
            return;
        }
        if (!kGSong.isStick() || isEditMode()) {
            viewHolder.fansTag.setVisibility(View.GONE);
        } else {
            viewHolder.fansTag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In singer mode the favourite icon carries the MV entry and the more container is hidden.
     * Otherwise the roles swap, so at most one of the two shows.
     */
    private void setTrailingVisible(ViewHolder viewHolder, boolean z) {
        if (this.singerMode) {
            viewHolder.favIcon.setVisibility(z ? 0 : 8);
            viewHolder.moreContainer.setVisibility(View.GONE);
            return;
        }
        viewHolder.favIcon.setVisibility(View.GONE);
        viewHolder.moreContainer.setVisibility(z ? 0 : 8);
    }

    /**
     * True only for MODE_OTHER. Trial and fee icons and the fee dialog branch use it.
     */
    private boolean isFavMode() {
        return this.mode == MODE_OTHER.shortValue();
    }

    /**
     * Search, other and fav modes skip the faded colours for paid songs and the download-blocked
     * check.
     */
    private boolean isMenuMode() {
        return this.mode == MODE_SEARCH.shortValue() || this.mode == MODE_OTHER.shortValue() || this.mode == MODE_FAV.shortValue();
    }

    /**
     * Toggles the song in the favourites playlist. The song's database row is found, or inserted,
     * by mix id and hash. The playlist is the one found by the fixed name with type 2, or list id
     * 1 when the user id is 0 or that lookup fails. An absent song is added through playMusicList,
     * and a present one is deleted from the list.
     */
    void addToFavorite(KGSong kGSong, ScaleAnimatorImageView scaleAnimatorImageView) {
        if (kGSong != null) {
            KGMusic music = kGSong.toKGMusic();
            String hash = kGSong.getHashValue();
            long mixId = kGSong.getMixId();
            KGMusic storedMusic = KGMusicDao.getMusic(mixId, hash);
            if (storedMusic == null) {
                // With nothing to insert, it returns before touching the database.
                if (music == null) {
                    return;
                }
                KGMusicDao.insertMusic(kGSong.toKGMusic());
                storedMusic = KGMusicDao.getMusic(mixId, hash);
            }
            if (storedMusic != null) {
                storedMusic.setFavType(4);
                storedMusic.setSourceTag(kGSong.getSourceTag());
                ArrayList arrayList = new ArrayList();
                arrayList.add(storedMusic);
                Playlist favPlaylist = KGPlayListDao.getPlaylistByName("\u6211\u559c\u6b22", 2);
                if (UserPrefs.getUserId() == 0 || favPlaylist == null) {
                    favPlaylist = KGPlayListDao.getPlaylistById(1);
                }
                // True when the song is already in the favourites list, which means this tap
                // removes it.
                boolean z = PlaylistSongDao.countSong(favPlaylist.getListId(), mixId, hash) > 0;
                if (!z) {
                    CloudMusicUtil.filterCloudMusics(new CloudMusicModel(), (List<KGMusic>) arrayList);
                    // An empty list after cloud filtering, or a failed limit check, stops the add.
                    // The button is reset, and FavTagHelper is told of the change when the list's
                    // name equals string c0p.
                    if (arrayList.isEmpty() || !CloudMusicUtil.getInstance().checkCloudLimit(KGCommonApplication.getContext(), favPlaylist, arrayList)) {
                        if (favPlaylist.getListName().equals(KGCommonApplication.getContext().getString(R.string.c0p))) {
                            FavTagHelper.getInstance().notifyFavChanged(false, FavTagHelper.buildFavList(arrayList));
                        }
                        scaleAnimatorImageView.setHasFav(false);
                        return;
                    }
                }
                // Posted for both adding and removing, carrying whether the song was already
                // there.
                EventBus.getDefault().post(new CountersignEvent(z));
                Initiator initiator = Initiator.create(this.fragment.getPageKey());
                if (!z) {
                    String string = KGCommonApplication.getContext().getString(com.zaltatro.common.R.string.add_favourite);
                    CloudMusicModel cloudMusicModel = new CloudMusicModel(true, true, string, "personal_fm", false, true);
                    if (this.showFavToggle) {
                        cloudMusicModel.setSourceName("\u6b4c\u66f2\u5217\u8868");
                    }
                    // The fragment's activity must be an AbsBaseActivity, whose fees delegate is
                    // passed on.
                    CloudMusicUtil.getInstance().playMusicList(initiator, true, arrayList, favPlaylist, cloudMusicModel, ((AbsBaseActivity) this.fragment.getActivity()).getMusicFeesDelegate());
                } else {
                    CloudMusicItem favSong = PlaylistSongDao.getSongItem(favPlaylist.getListId(), mixId, hash);
                    if (favSong != null) {
                        PlayerUtils.fillMusicFrom(favSong.getKGMusic(), kGSong.toKGMusic());
                        ArrayList arrayList2 = new ArrayList();
                        arrayList2.add(favSong);
                        // Only a successful delete removes an offline download (for permission 1),
                        // broadcasts the audio-list update, resets the button and shows the toast.
                        if (CloudMusicUtil.getInstance().deleteMusicsBySongs(this.context, initiator, arrayList2, favPlaylist.getListId(), false, CloudFavTraceModel.create("\u6211\u559c\u6b22", kGSong.getSourceTag(), "\u5355\u66f2", DownloadTraceTypes.EasyTraceSourceType.Single, 1, "\u6b4c\u66f2\u5217\u8868"))) {
                            if (favPlaylist.getPermission() == 1) {
                                DownloadManager2.getInstance().removeDownload(favSong.getSongHash(), favSong.getSongMixId(), favPlaylist.getListId());
                            }
                            BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.update_audio_list"));
                            if (scaleAnimatorImageView.getTag().equals(kGSong.getHashValue())) {
                                scaleAnimatorImageView.setHasFav(false);
                            }
                            this.fragment.showToast(com.zaltatro.common.R.string.delete_favourite);
                        }
                    }
                }
                // With showFavToggle set the list is not redrawn here.
                if (!this.showFavToggle) {
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Sets a 50dp square cover with 9dp top and bottom and 10dp right margins, turns off clicks on
     * the level image and centres the audio icon. The parents must be a LinearLayout and a
     * RelativeLayout, because the params are cast to those types.
     */
    private void bindSmallCover(ViewHolder viewHolder) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.levelImage.getLayoutParams();
        layoutParams.width = DisplayUtils.dip2px(KGApplication.getContext(), 50.0f);
        layoutParams.height = layoutParams.width;
        layoutParams.setMargins(0, DisplayUtils.dip2px(KGApplication.getContext(), 9.0f), DisplayUtils.dip2px(KGApplication.getContext(), 10.0f), DisplayUtils.dip2px(KGApplication.getContext(), 9.0f));
        viewHolder.levelImage.setLayoutParams(layoutParams);
        viewHolder.levelImage.setOnClickListener(null);
        viewHolder.levelImage.setClickable(false);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) viewHolder.audioIcon.getLayoutParams();
        layoutParams2.addRule(13);
        viewHolder.audioIcon.setLayoutParams(layoutParams2);
    }

    /**
     * Same as bindSmallCover, but with a 35dp cover and only a 10dp right margin, for playlist
     * layouts.
     */
    private void bindLargeCover(ViewHolder viewHolder) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.levelImage.getLayoutParams();
        layoutParams.width = DisplayUtils.dip2px(KGApplication.getContext(), 35.0f);
        layoutParams.height = layoutParams.width;
        layoutParams.setMargins(0, 0, DisplayUtils.dip2px(KGApplication.getContext(), 10.0f), 0);
        viewHolder.levelImage.setLayoutParams(layoutParams);
        viewHolder.levelImage.setOnClickListener(null);
        viewHolder.levelImage.setClickable(false);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) viewHolder.audioIcon.getLayoutParams();
        layoutParams2.addRule(13);
        viewHolder.audioIcon.setLayoutParams(layoutParams2);
    }

    /**
     * Plays each queued position in order through insertPlay, after stamping playSource by mode.
     * Default, fav, search, other and local modes leave playSource unchanged. With no fragment,
     * for example after release, nothing runs and the queue is kept.
     */
    final void playSelectedSongs() {
        if (this.fragment != null) {
            Initiator initiator = Initiator.create(this.fragment.getPageKey());
            for (Integer num : this.selectedPositions) {
                KGSong songAt = getSongAt(num.intValue());
                // The daily style traces the insert by source type 5. Other lists trace it by the
                // page's source path.
                if (this.showSourceOnly) {
                    BackgroundServiceUtil.trace(new EasyTraceTask(this.context, EasyTraceEvent.INSERT_PLAY).setSourceType(5));
                } else {
                    BackgroundServiceUtil.trace(new EasyTraceTask(this.context, EasyTraceEvent.INSERT_PLAY).setSource(this.fragment.getSourcePath()));
                }
                if (this.mode == MODE_RANK.shortValue()) {
                    songAt.playSource = 1016;
                } else if (this.mode == MODE_HOT.shortValue()) {
                    songAt.playSource = 1018;
                } else if (this.mode == MODE_RECOMMEND.shortValue()) {
                    songAt.playSource = 1019;
                } else if (this.mode == MODE_SINGER.shortValue()) {
                    songAt.playSource = 1015;
                } else if (this.mode == MODE_ALBUM.shortValue() || this.mode == MODE_BATCH.shortValue()) {
                    songAt.playSource = 1017;
                } else if (this.mode == MODE_PLAYLIST.shortValue() || this.mode == MODE_PLAYLIST_TAG.shortValue()) {
                    songAt.playSource = 1014;
                }
                PlaybackServiceUtil.insertPlay(this.context, songAt, false, initiator, this.fragment.getContext().getMusicFeesDelegate());
            }
            this.selectedPositions.clear();
        }
    }

    public void setHideLikeCount(boolean z) {
        this.hideLikeCount = z;
    }

    public void setHideOtherCount(boolean z) {
        this.hideOtherCount = z;
    }

    public void setUseAltTitle(boolean z) {
        this.useAltTitle = z;
    }

    @Override
    public void notifyDataSetChanged() {
        // Read before the base redraw so every getView in that pass sees the current network
        // state.
        this.networkAvailable = NetworkChecker.isNetworkAvailable();
        super.notifyDataSetChanged();
    }

    private String formatNumber(int i) {
        // Plain decimal text, so row 12 gets "12".
        return String.valueOf(i);
    }

    /**
     * Child views looked up once per inflated row and kept as the row's tag. Views absent from the
     * mode's layout stay null, so code that reads them checks for null or runs only in modes whose
     * layout has them.
     */
    public class ViewHolder {
        public View contentView;
        ImageView cloudIcon;
        public TextView countView;
        ImageView feeIcon;
        ImageView feeTag;
        public ImageView arrowIcon;
        ImageView audioIcon;
        public TextView subtitleText;
        public View rankView;
        GridView menuGrid;
        ImageView localIcon;
        CheckBox selectBox;
        ImageView vipIcon;
        public ImageView playingIcon;
        ImageView toggleButton;
        ImageView hqIcon;
        ImageView favIcon;
        public TextView durationView;
        TextView fansText;
        View fansContainer;
        PlaylistTagView playlistTag;
        View leftIconContainer;
        public View placeholderView;
        DiscoverySingerLevelImageView levelImage;
        RelativeLayout contentRoot;
        RelativeLayout contentLayout;
        public View rowContainer;
        TextView priceText;
        FavImageView favButton;
        TextView singerTag;
        TextView fansTag;
        public View moreContainer;
        ImageView newBadge;
        ImageView trialIcon;
        public TextView subtitleView;
        public View coverMask;
        public View itemView;
        public TextView titleText;
    }

    @Override
    public void showSongMenu(int i) {
        boolean z = false;
        try {
            // z is true when this row's inline menu is already open. It is handed on to the
            // favourite-state and hot-menu helpers.
            if (i == this.selectedIndex && this.menuExpanded) {
                z = true;
            }
            if (this.menuExpanded) {
                int i2 = this.selectedIndex;
            }
            if (this.batchMenuItems != null && this.batchMenuItems.size() >= 1 && this.moreMenuAdapter != null) {
                KGSong songAt = getSongAt(i);
                if (songAt != null) {
                    // The download item's state follows the song's fee info and whether it is
                    // downloaded.
                    this.batchMenuItems = KGSystemUtil.setDownloadMenuItemState(FeeInfoFactory.buildFeeSongBean(songAt), this.batchMenuItems, songAt.hasDownloaded());
                }
                NetMusicMenuHelper.updateFavItem(FavTagHelper.isFavoriteHash(songAt.getHashValue(), songAt.getMixId()), this.batchMenuItems);
                NetMusicMenuHelper.updateAccompanimentItem(songAt.getAccompanimentFlag() == 1, this.batchMenuItems);
                NetMusicMenuHelper.updateMvItem(!TextUtils.isEmpty(songAt.getMvHash()), this.batchMenuItems);
                NetMusicMenuHelper.updateKtvItem(true, this.batchMenuItems);
                // Playlist mode enables the interest and cz3 items, while playlist-tag mode
                // disables cz3.
                if (this.mode == MODE_PLAYLIST.shortValue()) {
                    NetMusicMenuHelper.updateInterestItem(true, this.batchMenuItems, false);
                    NetMusicMenuHelper.updateCz3Item(true, this.batchMenuItems);
                }
                if (this.mode == MODE_PLAYLIST_TAG.shortValue()) {
                    NetMusicMenuHelper.updateCz3Item(false, this.batchMenuItems);
                }
                // On a singer detail page in rank mode, the stick item follows the song's lock and
                // stick state. Result 1 or 2 sends a trace with one of two labels and the singer
                // id.
                if (this.mode == MODE_RANK.shortValue() && (this.fragment instanceof SingerDetailSongFragment)) {
                    int updateStickItem = NetMusicMenuHelper.updateStickItem(((SingerDetailSongFragment) this.fragment).isSongLocked(songAt), this.batchMenuItems, songAt.isStick());
                    if (updateStickItem == 1 || updateStickItem == 2) {
                        long singerId = ((SingerDetailSongFragment) this.fragment).getSingerId();
                        StatisticsReporter.onEvent(new EasyTraceTask(EasyTraceKeys.SINGER_SONG_STICK).setSvar1(updateStickItem == 1 ? "\u7f6e\u9876" : "\u53d6\u6d88\u7f6e\u9876").setSvar2(String.valueOf(singerId)));
                    }
                }
                if (this.fragment instanceof AlbumDetailFragment) {
                    // On album pages, privilege level 3 turns off fading and limits the enabled
                    // items to cza.
                    if (songAt.getPrivilegeLevel() == 3) {
                        this.moreMenuAdapter.setFadeDisabled(true);
                        ArrayList arrayList = new ArrayList();
                        arrayList.add(Integer.valueOf(R.id.cza));
                        this.moreMenuAdapter.setEnabledIds(arrayList);
                    } else {
                        this.moreMenuAdapter.setFadeDisabled(false);
                    }
                }
                this.moreMenuAdapter.setMenu(this.batchMenuItems);
                GridView gridView2 = this.gridView;
                if (gridView2 != null) {
                    gridView2.setNumColumns(this.batchMenuItems.size());
                }
                this.selectedIndex = i;
                this.menuAlign = "right";
                updateFavoriteState(z, songAt.getHashValue());
                GoHotCountManager.showGoHotMenu(z, this.moreMenuAdapter, this.batchMenuItems, songAt.getMixId());
                if (songAt.getAccompanimentFlag() == 1) {
                    showCommentSection(songAt);
                }
                String songName = songAt.getSongName();
                String extraName = songAt.getExtraName();
                String str = "";
                if (!TextUtils.isEmpty(extraName)) {
                    str = " - " + extraName;
                }
                // The subtitle suffix is the album name when present, else the extra name, else
                // empty.
                String suffix = !TextUtils.isEmpty(songAt.getAlbumName()) ? " - " + songAt.getAlbumName() : str;
                this.moreDialog.setTitle(songName);
                this.moreDialog.setSubTitleText(songAt.getSingerName() + suffix);
                // MODE_OTHER shows the dialog as free. Other modes pass fee info and params, and
                // singer and album detail pages mark the params fromDetailPage.
                if (this.mode != MODE_OTHER.shortValue()) {
                    this.moreDialog.setFeeInfo(FeeInfoFactory.buildFeeStatisticsEntity(songAt), songAt.getSingerName(), songName);
                    MusicFeeParams buildFeeStatisticsEntity = FeeInfoFactory.buildFeeStatisticsEntity(songAt);
                    if (buildFeeStatisticsEntity != null && (this.fragment instanceof SingerDetailSongFragment || this.fragment instanceof AlbumDetailFragment)) {
                        buildFeeStatisticsEntity.fromDetailPage = true;
                    }
                    this.moreDialog.setFeeParams(buildFeeStatisticsEntity);
                } else {
                    this.moreDialog.setFreeFeeInfo(true, songAt.getSingerName(), songName);
                }
                this.moreDialog.show();
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    private void updateFavoriteState(boolean z, String str) {
        // Created on first use and reused for every menu afterwards.
        if (this.commentManager == null) {
            this.commentManager = new CommentHelper();
        }
        this.commentManager.updateMenuState(z, this.moreMenuAdapter, this.batchMenuItems, str);
    }

    /**
     * If a menu is open at a real row, it starts AnimationHelper's menu animation for that row on
     * the fragment's list view with the callback. The state is always closed and redrawn, so the
     * fragment must not be released while a menu is open.
     */
    public void clearSelection(AnimationHelper.AnimationCallback animationCallback, boolean z) {
        if (this.menuExpanded) {
            int i = this.selectedIndex;
            if (i >= 0) {
                AnimationHelper.startMenuAnimation(-1, i, this.fragment.getListDelegate().getListView(), false, z, animationCallback);
            }
        }
        this.menuExpanded = false;
        notifyDataSetChanged();
    }

    public void setSourceInfo(String str, String str2) {
        this.sourceName = str;
        this.sourceId = str2;
    }

    @Override
    public void onSelectionEnd(AnimationHelper.AnimationCallback animationCallback) {
        // The flag passed as false is the one showItemMenu sets to true.
        clearSelection(animationCallback, false);
    }

    public void setPlaylist(int i) {
        // An unknown id falls back to an empty Playlist, so getView never reads a null playlist.
        this.playlist = KGPlayListDao.getPlaylistById((long) i);
        if (this.playlist == null) {
            this.playlist = new Playlist();
        }
    }

    public void disableDownloadStatus() {
        this.showStatus = false;
    }

    public void disableLoading() {
        this.loadingDisabled = true;
    }

    public void setShowTimeLimit(boolean z) {
        this.showTimeLimit = z;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        // A null observer is ignored instead of being passed to the base adapter.
        if (dataSetObserver != null) {
            super.unregisterDataSetObserver(dataSetObserver);
        }
    }

    @Override
    public boolean onLongClickItem() {
        if (this.longClickDisabled) {
            return false;
        }
        SimpleMenuItem item = new SimpleMenuItem();
        item.setItemId(R.id.czf);
        this.menuFromLongPress = true;
        handleMenuItem(item, null);
        return true;
    }

    /**
     * A tap on a grid item closes the open inline menu with animation and handles the item when
     * the animation ends. The item and view are captured before the menu state resets. Nothing
     * happens without a menu callback.
     */
    public void showItemMenu(AdapterView<?> adapterView, View view, int i, long j) {
        if (this.menuCallback != null && this.moreMenuAdapter != null) {
            final MenuItem menuItem = this.moreMenuAdapter.getMenuItem(i);
            final View view2 = view;
            AnimationHelper.AnimationCallback callback = new AnimationHelper.AnimationCallback() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    SongListAdapter.this.handleMenuItem(menuItem, view2);
                }

                @Override
                public int getMenuItemId() {
                    return menuItem.getItemId();
                }
            };
            clearSelection(callback, true);
        }
    }

    /**
     * czf opens the MV player for the whole list, naming the folder as the favourite icon handler
     * does. The menu-entry trace is sent only when a view came with the item. czp runs a fees
     * check for the selected song, marked as from favourites in MODE_FAV. Every other item goes to
     * menuCallback with selectedIndex.
     */
    private void handleMenuItem(MenuItem menuItem, View view) {
        String str;
        if (menuItem.getItemId() == R.id.czf) {
            String sourcePath = this.fragment.getSourcePath();
            String str2 = "";
            if (this.useSourceFolder) {
                if (!TextUtils.isEmpty(sourcePath)) {
                    StringTokenizer stringTokenizer = new StringTokenizer(sourcePath, "/");
                    while (stringTokenizer.hasMoreTokens()) {
                        str2 = stringTokenizer.nextToken();
                        if (!stringTokenizer.hasMoreTokens()) {
                            break;
                        }
                    }
                }
                str = str2;
            } else {
                str = this.sourceFolderName;
            }
            BackgroundServiceUtil.trace(new EasyTraceTask(this.context, EasyTraceEvent.CLICK_MV).setSource(sourcePath));
            if (view != null) {
                BackgroundServiceUtil.trace(new EasyTraceTask(this.context, EasyTraceEvent.SONG_LIST_MV_ENTRY).setSource(sourcePath).setSvar1("\u6b4c\u66f2\u83dc\u5355"));
            }
            // The start row is selectedIndex, or playingPosition once for a long press, after
            // which the flag is cleared.
            int i = this.selectedIndex;
            if (this.menuFromLongPress) {
                i = this.playingPosition;
                this.menuFromLongPress = false;
            }
            MvPlayHelper.openMvFromSongListKeepingSource(getDatas(), sourcePath, i, str, 2);
        } else if (menuItem.getItemId() == R.id.czp) {
            KGSong songAt = getSongAt(this.selectedIndex);
            if (MODE_FAV.shortValue() == this.mode) {
                songAt.setFromFav(true);
            }
            new FeesCheckTask<>(this.fragment, this.fragment.getContext().getMusicFeesDelegate(), songAt).execute();
        } else {
            this.menuCallback.onMenuItemClick(menuItem, this.selectedIndex, view);
        }
    }

    /**
     * Opens the song menu for row i.
     */
    public void toggleSong(int i) {
        if (this.showDeleteButton) {
            showSongMenu(i);
        } else {
            showSongMenu(i);
        }
    }

    public void setDataChangeListener(DataChangeListener dataChangeListener) {
        this.dataChangeListener = dataChangeListener;
    }

    public void setInterceptor(ClickInterceptor clickInterceptor) {
        this.interceptor = clickInterceptor;
    }

    public void setSingerMode(boolean z) {
        this.singerMode = z;
    }

    public void setFavEnabled(boolean z) {
        this.favEnabled = z;
    }

    public void setShowFavToggle(boolean z) {
        this.showFavToggle = z;
    }

    public void setFavListener(SongFavoriteListener onFavoriteClickListener, SongPredicate favoriteChecker) {
        // Both arguments must be usable once this is called: getView calls the predicate and a tap
        // calls the listener.
        this.favListenerSet = true;
        this.favListener = onFavoriteClickListener;
        this.favFilter = favoriteChecker;
    }

    /** Whether each row shows its place in the list. */
    public void setShowIndex(boolean showIndex) {
        this.showIndex = showIndex;
    }

    /** Shows at most limit rows of the list (all of them for 0). */
    public void setItemLimit(int limit) {
        this.itemLimit = limit;
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        return this.itemLimit > 0 && count > this.itemLimit ? this.itemLimit : count;
    }

    /** The rows show no high-quality icon. */
    public void hideQualityIcon() {
        this.qualityIconHidden = true;
    }

    /** A long press on a row does nothing. */
    public void disableLongClick() {
        this.longClickDisabled = true;
    }

    /** Indents each row's content by px pixels from the left. */
    public void setItemMarginLeft(int px) {
        this.itemMarginLeft = px;
    }

    public void setAnimDelay(int i) {
        this.animDelay = i;
    }

    public interface AdapterListener {
    }

    /**
     * Detaches the last grid's adapter and listener and drops the fragment. After this,
     * playSelectedSongs does nothing.
     */
    public void release() {
        GridView gridView2 = this.gridView;
        if (gridView2 != null) {
            gridView2.setAdapter(null);
            this.gridView.setOnItemClickListener(null);
        }
        this.fragment = null;
        this.adapterListener = null;
    }

    /**
     * Lets CommentMenuHelper prepare the dialog's items for songs flagged as having accompaniment.
     * The helper is created on first use.
     */
    private void showCommentSection(KGSong kGSong) {
        if (this.moreMenuAdapter != null) {
            if (this.commentHelper == null) {
                this.commentHelper = new CommentMenuHelper();
            }
            this.commentHelper.prepareMenuForSong(this.moreMenuAdapter, this.batchMenuItems, kGSong);
        }
    }

    /**
     * Forwards a favourite tap to favListener with the song bound when the listener was made.
     * getView creates one per bind.
     */
    class FavoriteCallbackClickListener implements View.OnClickListener {
        final KGSong val$song;

        FavoriteCallbackClickListener(KGSong kGSong) {
            this.val$song = kGSong;
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            try {
                DataCollector.getInstance().collectClick(view);
            } catch (Throwable th) {
            }
            SongListAdapter.this.favListener.onFavoriteClick(this.val$song);
        }
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long j) {
        try {
            DataCollector.getInstance().collectItemClick(adapterView, view, i, j);
        } catch (Throwable th) {
        }
        showItemMenu(adapterView, view, i, j);
    }

    /** The list starts with no row's inline menu open and no song queued for play. */
    public void init() {
        this.menuExpanded = false;
        this.selectedIndex = -1;
        this.menuAlign = "left";
        this.selectedPositions.clear();
    }

    /** The daily list's style: songs inserted for play from it are traced by the list's source type (5), not the page path. */
    public void enableDailyStyle() {
        this.showSourceOnly = true;
    }

    /** Whether a tap on a row's level image opens the row's inline menu; read when rows are inflated. */
    public void setShowMenu(boolean show) {
        this.levelClickable = show;
    }

    /** The song with the hash stopped playing: the list's playing mark goes. */
    public void onPlayStopped(String hash, String extName) {
        // Clears the playing mark only when the hash matches the remembered one or none is
        // remembered. A null hash clears nothing, but the list is still redrawn.
        if (hash != null && (this.playingHash == null || TextUtils.equals(this.playingHash, hash))) {
            this.playingHash = null;
            this.playingPosition = -1;
        }
        notifyDataSetChanged();
    }

    /** The list's songs: every row of this adapter holds a KGSong. */
    @SuppressWarnings("unchecked")
    @Override
    public ArrayList<KGSong> getDatas() {
        // Unchecked cast of the base list, valid because every row holds a KGSong.
        return (ArrayList<KGSong>) super.getDatas();
    }
}
