/*
 * Backs a song list whose rows show title, singer, play count, duration, publish date, fee and
 * download badges, and buttons for MV, more menu, comments, favorite and insert-play. getView
 * recycles rows through SongViewHolder, which looks up its child views once via bindItemViews;
 * bindSongItem and bindSingerStatus then fill them for each position. Rows and handlers read items
 * through getSongAt, which stamps a module id from sourceType. Menu actions flow from showMoreMenu
 * through a ListMoreDialog into handleMenuItem. Favorite taps pass through favHandler into
 * updateFavoriteState, and insert taps queue positions in selectedPositions for playSelectedSongs.
 */
package com.zaltatro.android.app.tabting.recommend.adapter;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.mma.mobile.tracking.util.SharedPreferencedUtil;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.app.common.comment.helper.CommentMenuHelper;
import com.zaltatro.android.app.player.domain.live.entity.AdItem;
import com.zaltatro.android.app.player.sv.MvPlayHelper;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.app.tabting.recommend.NewSongTabFragment;
import com.zaltatro.android.app.tabting.x.TabtingUtils;
import com.zaltatro.android.app.tabting.x.TingTrackUtils;
import com.zaltatro.android.app.tabting.feed.model.TabModel;
import com.zaltatro.android.app.tabting.x.event.song.SongSelectedEvent;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.adapter.BaseSongAdapter;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.android.common.uikit.widget.UikitSongItemLiveStatusLy;
import com.zaltatro.android.common.uikit.widget.UikitSongItemYytStatusLy;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.DownloadStateUtils;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.FavButton;
import com.zaltatro.android.download.DownloadManager2;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.mymusic.DislikeReporter;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.android.netmusic.GoHotCountManager;
import com.zaltatro.android.netmusic.GoHotUtil;
import com.zaltatro.android.netmusic.NetMusicMenuHelper;
import com.zaltatro.android.netmusic.bills.newsongpublish.NewSongPublishHelper;
import com.zaltatro.android.netmusic.discovery.exposure.LiveChecker;
import com.zaltatro.android.netmusic.discovery.flow.util.DateFormatHelper;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.ugc.history.HistoryHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsSkinActivity;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinCommonIconText;
import com.zaltatro.common.statistics.RecommendTrace;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.PersonalRecommendUtil;
import com.zaltatro.common.utils.SongIndexUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.common.widget.PlaylistTagView;
import com.zaltatro.common.widget.SkinBasicAlphaImageView;
import com.zaltatro.common.widget.SkinBasicAlphaStateImageView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.fanxing.livelist.LiveListNavigator;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.database.DuplicateRecordDao;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.musicfees.check.task.FeesCheckTask;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.scan.ScanStateHelper;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Serves as both the row adapter and an item-click listener. onItemClick treats the clicked
 * position as an index into the open more-menu dialog's items, not as a song row.
 */
public class NewSongAdapter extends BaseSongAdapter implements AdapterView.OnItemClickListener {

    public static final String TAG = NewSongAdapter.class.getName();

    /**
     * These are source-type codes compared against sourceType. getSongAt maps 1, 2 and 3 to module
     * ids. playSelectedSongs maps 1, 2, 3, 4, 8, 9 and 10 to play source ids, and handleMenuItem
     * marks songs special in mode 5. They are boxed Short values, so comparing them with the short
     * field unboxes them.
     */
    public static final Short MODE_0 = 0;

    public static final Short MODE_1 = 1;

    public static final Short MODE_2 = 2;

    public static final Short MODE_3 = 3;

    public static final Short MODE_4 = 4;

    public static final Short MODE_5 = 5;

    public static final Short MODE_6 = 6;

    public static final Short MODE_7 = 7;

    public static final Short MODE_8 = 8;

    public static final Short MODE_9 = 9;

    public static final Short MODE_10 = 10;

    /**
     * Holds the fragment's activity, set in the constructor and used for resources, tracing,
     * preferences and dialogs.
     */
    protected Context context;

    /**
     * Holds row positions queued by InsertSongClickListener, in tap order. It is package-visible
     * so that listener can add to it; playSelectedSongs reads and then clears it.
     */
    List<Integer> selectedPositions = new ArrayList<Integer>();

    /**
     * Supplies singer live-room data and handles live clicks. It stays null with the first
     * constructor, and then singerLiveDataMap is null, so no row shows the live status view.
     */
    private LiveChecker newSongHelper;
    /**
     * 相关统计信息
     */
    private TabModel statsParam;
    private String sourceName = "";
    private String sourceId = "";
    /**
     * When true, bindSingerStatus picks the download icon from the playlist permission and
     * download status. hideDownloadStatus sets it false, leaving only the
     * downloaded-and-not-expired check.
     */
    private boolean showDownloadStatus = true;

    /**
     * 歌单源路径
     */
    private String sourcePath;

    /**
     * Never reassigned in this class; bindSingerStatus branches on its permission value (0, 1 or
     * other).
     */
    private Playlist playlist = new Playlist();

    /**
     * One of the MODE_* codes, fixed at construction; it drives module ids, play source ids and
     * the MODE_5 special flag.
     */
    private short sourceType;

    /**
     * 是否使用源路径的最后一段作为模块名称
     */
    private boolean useSourcePathSegment = true;

    /**
     * Used as the module id instead of the last sourcePath segment when useSourcePathSegment is
     * false.
     */
    private String fallbackSource = "";

    /**
     * Measured once from the first row's play-count paint and reused for every later row. It also
     * feeds the fav, more and click-area width calculation in bindItemViews.
     */
    private int itemTextWidth = 0;

    /**
     * Holds the song whose comment page was last opened from a row; set through setCurrentSong.
     */
    private KGSong currentSong = null;

    /**
     * Time of the last accepted date-area tap. liveClickListener compares against it to drop taps
     * within one second.
     */
    private long lastClickTime;

    /**
     * Debounces favorite taps. favClickListener removes any pending instruction 0 before sending a
     * new one, so only the latest requested state reaches updateFavoriteState.
     */
    private final InstructionHandler favHandler;

    Callback callback;

    public NewSongAdapter(DelegateFragment fragment, boolean disableMenu, View.OnClickListener listener,
                          CommentListCallback callback, Menu menu, Menu moreMenu, short sourceType, String sourcePath) {
        // The fragment's activity is cast to AbsSkinActivity for the base adapter, so the fragment
        // must be attached to such an activity when the adapter is built.
        super((AbsSkinActivity) fragment.getActivity(), listener);

        this.commentListCallback = callback;
        this.moreMenu = moreMenu;
        this.context = fragment.getActivity();
        this.fragment = fragment;

        this.sourceType = sourceType;
        this.sourcePath = sourcePath;
        // Instruction 0 carries the requested favorite state in arg1, where 1 means favorite and
        // any other value means not favorite.
        favHandler = new InstructionHandler("NewSongTabAdapter") {
            @Override
            public void handleInstruction(Instruction instruction) {
                if (instruction.what == 0) {
                    NewSongAdapter.this.updateFavoriteState(instruction.arg1 == 1);
                }
            }
        };
    }

    /**
     * This flag is read when a SongViewHolder is created, so changing it later only affects rows
     * inflated afterwards.
     */
    public void setCustomIdentifierEnabled(boolean customIdentifierEnabled) {
        this.customIdentifierEnabled = customIdentifierEnabled;
    }

    /**
     * When false, new rows are made non-clickable and non-long-clickable, leaving taps to the
     * child views.
     */
    private boolean customIdentifierEnabled;

    /**
     * Several click handlers write subtitle and createTime into this object when
     * fragment.isFromXTingMainFragment() is true, so it has to be set before such clicks in that
     * case.
     */
    public void setStatsParam(TabModel statsParam) {
        this.statsParam = statsParam;
    }

    /**
     * The page name passed to TingTrackUtils.trackClick by the click handlers.
     */
    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    public void setSourceInfo(String sourceName, String sourceId) {
        this.sourceName = sourceName;
        this.sourceId = sourceId;
    }

    /**
     * Delegates to the main constructor with disableMenu false, then keeps the live checker used
     * for singer live badges and live-room clicks.
     */
    public NewSongAdapter(DelegateFragment fragment, View.OnClickListener listener,
                          CommentListCallback callback, Menu menu, Menu moreMenu, short sourceType, String sourcePath, LiveChecker newSongHelper) {
        this(fragment, false, listener, callback, menu, moreMenu, sourceType, sourcePath);
        this.newSongHelper = newSongHelper;
    }

    /**
     * Returns null for an index outside 0..size-1 or for a null entry. It changes the stored song
     * itself: MODE_1 sets module id 10007, MODE_2 sets 10009 and MODE_3 sets 10010; other modes
     * leave the song untouched. For example, with sourceType 2, getSongAt(0) returns the first
     * song with its module id now 10009.
     */
    public KGSong getSongAt(int i) {
        if (i >= 0 && i < mDatas.size()) {
            KGSong song = (KGSong) mDatas.get(i);
            if (song == null) {
                return null;
            }
            if (sourceType == MODE_1) {
                song.setModuleId(10007);
            } else if (sourceType == MODE_2) {
                song.setModuleId(10009);
            } else if (sourceType == MODE_3) {
                song.setModuleId(10010);
            }
            return song;
        }
        return null;
    }

    /** The list's songs in order, each as getSongAt gives it: the queue that a tap plays. */
    public KGSong[] getSongsArray() {
        KGSong[] songs = new KGSong[mDatas.size()];
        for (int i = 0; i < songs.length; i++) {
            songs[i] = getSongAt(i);
        }
        return songs;
    }

    @Override
    public Object getItem(int position) {
        // Routes through getSongAt so callers of getItem also get the module-id stamping and the
        // null for out-of-range positions.
        return getSongAt(position);
    }

    protected View inflateItemView() {
        return getLayoutInflater().inflate(getItemLayoutId(), null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SongViewHolder holder;
        if (convertView == null) {
            convertView = inflateItemView();
            holder = new SongViewHolder(convertView, parent, this);
            convertView.setTag(holder);
        } else {
            holder = (SongViewHolder) convertView.getTag();
        }

        bindSongItem(holder, position);
        convertView.setTag(R.id.hys, getSongAt(position).getAudioId());

        return convertView;
    }

    /**
     * Besides storing the song, this posts a SongSelectedEvent on the default EventBus so
     * subscribers learn which row's comments were opened.
     */
    public void setCurrentSong(KGSong aCurPreviewSong) {
        currentSong = aCurPreviewSong;
        EventBus.getDefault().post(new SongSelectedEvent(aCurPreviewSong));
    }

    public KGSong getCurrentSong() {
        return currentSong;
    }

    /**
     * favOperationOk is reset to true at the start of updateFavoriteState and set false only when
     * a removal fails; the DislikeReporter step runs only while it is true.
     */
    private boolean favOperationOk;
    /**
     * Holds the value passed to DislikeReporter: true after an add or a failed removal, false
     * after a successful removal.
     */
    private boolean pendingFavChange;

    /**
     * Created lazily on the first more menu and then reused by updateCommentPanel.
     */
    private CommentHelper commentHelper = null;

    private CommentMenuHelper commentMenuHelper = null;

    /**
     * Used for rows whose song has an image URL, so the cover shows but does not respond to taps.
     */
    private void disableItemClick(SongViewHolder holder) {
        holder.coverImage.setOnClickListener(null);
        holder.coverImage.setClickable(false);
    }

    /**
     * Runs when the insert animation ends. For each queued position it traces a play event,
     * records click statistics, and maps sourceType to playSourceId: MODE_1 gives 1016, MODE_2
     * 1018, MODE_9 1019, MODE_3 1015, MODE_4 or MODE_10 1017, MODE_8 1014, and other modes keep
     * the song's value. It then inserts the song into playback. Positions queued as [4, 1] insert
     * song 4 first, then song 1.
     */
    final void playSelectedSongs() {
        for (Integer position : selectedPositions) {
            KGSong song = getSongAt(position);
            BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.PLAY_SONG).setSource(fragment.getSourcePath()));
            // A null song (for an out-of-range position) returns from the method at once, before
            // the clear at the end, so this position and any later ones stay queued.
            if (song == null) {
                return;
            }
            if (fragment.isFromXTingMainFragment()) {
                statsParam.subtitle = song.getHashValue();
                statsParam.createTime = song.getAudioId();
                TingTrackUtils.trackClick(statsParam, fromPage, "");
            }

            // Passes the songs above this row: for position 3 the sublist holds items 0, 1 and 2.
            com.zaltatro.android.netmusic.bills.newsongpublish.NewSongPlayTracker.getInstance().trackPlay(song, getDatas().subList(0, position));
            String hash = song.getTraceKey();
            PersonalRecommendUtil.reportStatistics(hash, new RecommendTrace.PlayClick(hash, song.getAudioId()));

            if (sourceType == MODE_1) {
                song.playSourceId = 1016;
            } else if (sourceType == MODE_2) {
                song.playSourceId = 1018;
            } else if (sourceType == MODE_9) {
                song.playSourceId = 1019;
            } else if (sourceType == MODE_3) {
                song.playSourceId = 1015;
            } else if (sourceType == MODE_4 || sourceType == MODE_10) {
                song.playSourceId = 1017;
            } else if (sourceType == MODE_8) {
                song.playSourceId = 1014;
            }

            // The initiator ties the insert to the fragment's page key; the fees delegate comes
            // from the fragment's context.
            Initiator initiator = Initiator.create(fragment.getPageKey());
            PlaybackServiceUtil.insertPlay(context, song, false, initiator, fragment.getContext().getMusicFeesDelegate());
        }
        selectedPositions.clear();
    }

    /**
     * 统计对应title（仅在X听听有效）
     */
    private String fromPage = "";

    @Override
    public void notifyDataSetChanged() {
        // Refreshes networkAvailable before calling super, so rows rebound after this change read
        // the current connectivity state.
        networkAvailable = NetworkChecker.isNetworkAvailable();
        super.notifyDataSetChanged();

        // Indexes are recomputed only when sourcePath is not the empty string; a null sourcePath
        // also passes this check.
        if (!"".equals(sourcePath)) {
            updateSongIndexes();
        }
    }

    /**
     * Holds the audio-id sum of the last list saved to DuplicateRecordDao. It is written on the
     * background executor, and volatile makes each run see the previous run's value.
     */
    private volatile long songIndexSum;

    /**
     * Gives each song a 1-based display index through setIndexInList and a 0-based index through
     * SongIndexUtils on the calling thread. It then saves the list in the background, but only
     * when its audio-id sum has changed.
     */
    private void updateSongIndexes() {
        List<KGSong> datas = getDatas();
        if (datas == null) {
            return;
        }
        final int N = datas.size();
        for (int i = 0; i < N; i ++) {
            KGSong song = datas.get(i);
            if (song != null) {
                int indexInDatas = i + 1;
                song.setIndexInList(indexInDatas);

                SongIndexUtils.updateIndex(song, i);
            }
        }

        // The copy keeps the background task working on this list even if the adapter's data
        // changes afterwards.
        final List<KGSong> snapshot = new ArrayList<KGSong>(datas);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The sum is a cheap change test, not an exact one: ids [5, 9] and [9, 5] both sum
                // to 14, so a pure reorder is not saved again.
                long newSum = computeSongIndexSum(snapshot);
                // 列表没有变化时不重复写入
                if (songIndexSum == newSum) {
                    return;
                }
                songIndexSum = newSum;
                for (KGSong song : snapshot) {
                    DuplicateRecordDao.save(song);
                }
            }
        });
    }

    /**
     * Adds up the audio ids as longs. An empty list gives 0, the same as songIndexSum's initial
     * value, so a first empty list triggers no save.
     */
    private long computeSongIndexSum(List<KGSong> songs) {
        long sum = 0;
        for (KGSong song : songs) {
            sum += song.getAudioId();
        }
        return sum;
    }

    /**
     * Holds a row's child views plus the icon budget that bindSingerStatus spends on each bind.
     * refresh calls bindSong, which rebinds the row through the adapter.
     */
    public static class SongViewHolder extends KGRecyclerView.ViewHolder {
        FrameLayout coverContainer;
        View songNameLayout;
        FavButton favButton; // 新歌收藏
        RelativeLayout contentLayout;
        View divider;

        KGCornerImageView coverImage; // 歌曲封面
        ImageView offlineIcon;
        PlaylistTagView tagView;
        SkinCommonIconText durationView;
        SkinCommonIconText playCountView;
        TextView titleView;
        LinearLayout singerContainer;

        View statusIconArea;

        View dateArea;
        TextView dateView;
        UikitSongItemLiveStatusLy liveStatusView;
        UikitSongItemYytStatusLy yytStatusView;

        View moreButton; // 更多按钮
        SkinBasicAlphaImageView mvIcon;
        SkinBasicAlphaStateImageView audioIcon;
        SkinBasicAlphaImageView qualityIcon;

        TextView subtitleView;

        View downloadButton;
        View clickArea;

        View favArea; // 收藏点击区域

        ImageView leftIcon;
        ImageView badgeIcon;
        ImageView localIcon;
        ImageView vipIcon;
        ImageView cloudIcon;
        ImageView tagIcon;

        /**
         * maxVisibleIcons is reset on each bind to 3, or to 2 when a live or yyt status is
         * present; visibleIconCount counts slots used so far in that bind.
         */
        int maxVisibleIcons = 3;
        int visibleIconCount = 0;
        /**
         * The list's parent view group; bindSongItem measures the row against its width and height
         * before fitting the tag.
         */
        ViewGroup parentGroup;
        NewSongAdapter adapter;

        @Override
        public void refresh(Object data, int position) {
            bindSong((KGSong) data, position);
        }

        public SongViewHolder(View convertView, ViewGroup parent, NewSongAdapter adapter) {
            super(convertView);
            this.parentGroup = parent;
            this.adapter = adapter;

            if (adapter.customIdentifierEnabled) {
            } else {
                convertView.setClickable(false);
                convertView.setLongClickable(false);
            }

            // Child views are looked up once per inflated row here; later binds only update them.
            adapter.bindItemViews(this, convertView);
        }

        public void bindSong(KGSong data, int position) {
            // Runs the base refresh first, then fills the row through the adapter for the same
            // position.
            super.refresh(data, position);

            adapter.bindSongItem(this, position);
        }

        public void applySkin() {
            coverContainer.setBackgroundDrawable(SkinManager2.getInstance().getDrawable("skin_list_selector",
                    R.drawable.skin_list_selector));
        }

        /**
         * 是否还有空位显示图标
         */
        private boolean hasVisibleSlot() {
            // Each badge in bindSingerStatus takes a slot only while this is true. For example,
            // with max 2 and a live view shown, the count is 1, so exactly one more badge fits.
            return visibleIconCount < maxVisibleIcons;
        }
    }

    /**
     * Formats the 1-based position placed as the cover image's plain tag; a value of 4 becomes
     * "4".
     */
    private String formatPosition(int indexInList) {
        return String.valueOf(indexInList);
    }

    /**
     * Handles a click on an item of the open more dialog, where position indexes dialog menu
     * items. Nothing happens unless both a comment callback and the dialog adapter exist. The
     * chosen item is handled in the animation callback's onAnimationEnd, with getMenuItemId
     * exposing its id to the animation helper.
     */
    public void showMoreMenuFor(final AdapterView<?> parent,
                                final View view, int position, long id) {
        if (this.commentListCallback != null) {
            ListMoreDialog.ListMoreAdapter dialogData = this.moreDialogData;
            if (dialogData != null) {
                final MenuItem item = dialogData.getMenuItem(position);
                finishInsertAnimation(new AnimationHelper.AnimationCallback() {

                    @Override
                    public int getMenuItemId() {
                        return item.getItemId();
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        handleMenuItem(item, view);
                    }
                }, true);
            }
        }
    }

    /**
     * Dispatches on the menu item id and acts on moreMenuPosition, the row whose menu was opened.
     * czf opens the MV player over the whole list from that row. czp runs a fee check for the
     * row's song, marking it special in MODE_5. czb stores an interest-click flag before
     * forwarding. All other ids go straight to commentListCallback.
     */
    private void handleMenuItem(MenuItem item, View view) {
        if (item.getItemId() == R.id.czf) {
            String source = sourcePath;
            String moduleId = "";
            // moduleId ends as the last "/"-separated segment of sourcePath: for "a/b/c" the loop
            // keeps overwriting it and stops at "c". An empty or null path leaves it empty.
            if (useSourcePathSegment) {
                if (!TextUtils.isEmpty(source)) {
                    for (StringTokenizer st = new StringTokenizer(source, "/"); st.hasMoreTokens(); ) {
                        moduleId = st.nextToken();
                        if (!st.hasMoreTokens()) {
                            break;
                        }
                    }
                }
            } else {
                moduleId = fallbackSource;
            }

            BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.MENU_MV_CLICK).setSource(source));
            BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.MV_PLAY_CLICK).setSvar1("").setSource(source));
            MvPlayHelper.openMvFromSongListKeepingSource(this.getDatas(), source, moreMenuPosition, moduleId, 2);
        } else if (item.getItemId() == R.id.czp) {
            KGSong curTrack = getSongAt(moreMenuPosition);
            if (MODE_5.equals(sourceType))
                curTrack.setSpecialMode(true);
            new FeesCheckTask<KGSong>(fragment, fragment.getContext().getMusicFeesDelegate(), curTrack).execute();
        } else if (item.getItemId() == R.id.czb) {
            // This flag is read back in showMoreMenu to show the interest item as already clicked.
            SharedPreferencedUtil.putLong(context, "interest", "isClick", 1L);
            commentListCallback.onMenuItemClick(item, moreMenuPosition, view);
        } else {
            commentListCallback.onMenuItemClick(item, moreMenuPosition, view);
        }
    }

    private boolean moreMenuShowing = false; // 更多菜单是否出现
    private String moreMenuAlign = "left"; // 更多菜单对齐方式
    private int moreMenuPosition = -1; // 更多菜单对应的位置

    @Override
    public void showMoreMenu(int position) {
        boolean isSame = false; // 记录是否显示同一个更多菜单

        try {
            // isSame is true when the menu is reopened for the same row while flagged showing. It
            // is passed to the comment and go-hot helpers.
            if (position == moreMenuPosition && moreMenuShowing) {
                isSame = true;
            }

            // While a menu is flagged showing, an empty or missing menu stops here before anything
            // is rebuilt.
            if (moreMenuShowing && (this.moreMenu == null || this.moreMenu.size() < 1)) {
                return;
            }

            final KGSong cur_node = getSongAt(position);

            if (cur_node != null) {
                // The download item's state depends on the song's fee info and whether it is a
                // local file; the returned menu replaces the field.
                moreMenu = KGSystemUtil.setDownloadMenuItemState(
                        FeeInfoFactory.buildFeeSongBean(cur_node), moreMenu, cur_node.isLocalFile());
            }

            NetMusicMenuHelper.updateFavItem(FavTagHelper.isFav(cur_node.getHashValue(), cur_node.getAudioId()), moreMenu);

            NetMusicMenuHelper.updateAccompanimentItem(cur_node.getAccompanyFlag() == 1, moreMenu);

            NetMusicMenuHelper.updateMvItem(!TextUtils.isEmpty(cur_node.getMvHash()), moreMenu);

            NetMusicMenuHelper.updateKtvItem(true, moreMenu);

            NetMusicMenuHelper.updateKtvItem(true, moreMenu);

            // Shows the interest item as clicked once handleMenuItem has stored the flag for a czb
            // selection.
            boolean clicked = (int) SharedPreferencedUtil.getLong(context, "interest", "isClick") == 1;
            NetMusicMenuHelper.updateInterestItem(true, moreMenu, clicked);

            // 显示更多菜单的位置索引
            moreMenuPosition = position;
            // Records which row the dialog belongs to; handleMenuItem and the more-menu animation
            // both rely on this position.
            moreMenuAlign = "right";

            String description = cur_node.getSongName();
            // Builds the subtitle suffix: " - album" when an album name exists, replaced by " -
            // remark" when a remark name exists. For singer X, album Y and no remark, the subtitle
            // reads "X - Y".
            String album = TextUtils.isEmpty(cur_node.getAlbumName()) ? "" : " - " + cur_node.getAlbumName();

            if (!TextUtils.isEmpty(cur_node.getRemarkName())) {
                album = " - " + cur_node.getRemarkName();
            }

            // Taps inside the dialog call handleMenuItem directly, without the collapse animation
            // used by showMoreMenuFor.
            moreDialogData = new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener() {
                @Override
                public void onItemClick3(final MenuItem item, final View view) {
                    handleMenuItem(item, view);
                }
            });

            // Must come before the helper calls below, because updateCommentPanel and
            // showCommentPanel return early while moreDialogData lacks its menu context.
            moreDialogData.setMenu(moreMenu);

            updateCommentPanel(isSame, cur_node.getHashValue());
            GoHotCountManager.showGoHotMenu(isSame, moreDialogData, moreMenu, cur_node.getAudioId());

            // The extra comment panel items are prepared only for songs whose accompaniment flag
            // is 1.
            if (cur_node.getAccompanyFlag() == 1) {
                showCommentPanel(cur_node);
            }

            ListMoreDialog dialog = new ListMoreDialog(fragment.getActivity(), moreDialogData);

            dialog.setTitleText(description);
            dialog.setSubTitleText(cur_node.getSingerName() + album);

            dialog.showWithInfo(FeeInfoFactory.buildFeeStatisticsEntity(cur_node), cur_node.getSingerName(), description);
            dialog.setInfo(FeeInfoFactory.buildFeeStatisticsEntity(cur_node));
            dialog.show();
            // Dismissing clears moreDialogData. That makes showMoreMenuFor, updateCommentPanel,
            // showCommentPanel and the rebind refresh in bindSongItem do nothing until the next
            // menu opens.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    moreDialogData = null;
                }
            });

            String hash = cur_node.getTraceKey();
            // Reports a more-menu click for recommendation statistics, keyed by the song's trace
            // key.
            PersonalRecommendUtil.reportStatistics(hash, new RecommendTrace.MoreClick(hash, cur_node.getAudioId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early when no dialog adapter is present; otherwise it lazily creates the comment
     * helper and lets it update the dialog's menu.
     */
    private void updateCommentPanel(final boolean isSame, final String hash) {
        if (moreDialogData == null) {
            return;
        }

        if (commentHelper == null) {
            commentHelper = new CommentHelper();
        }
        commentHelper.updateMenu(isSame, moreDialogData, moreMenu, hash);
    }

    /**
     * When a menu is flagged showing with a valid position, the helper animates that row in the
     * list view, passing anim and the callback through. The flag is then cleared and the list
     * refreshed, which also reruns the network check and index update in notifyDataSetChanged.
     */
    public void finishInsertAnimation(AnimationHelper.AnimationCallback callback, boolean anim) {
        if (moreMenuShowing) {
            int position = moreMenuPosition;
            if (position >= 0) {
                AnimationHelper.animateItem(
                        -1, position, fragment.getListDelegate().getListView(),
                        false, anim, callback
                );
            }
        }
        moreMenuShowing = false;
        notifyDataSetChanged();
    }

    @Override
    public void finishAnimation(AnimationHelper.AnimationCallback callback) {
        // Same collapse with anim false.
        finishInsertAnimation(callback, false);
    }

    public void hideDownloadStatus() {
        showDownloadStatus = false;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Null observers are ignored instead of being passed to the base class.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    /**
     * Set by notifyDataSetChanged. When false, rows whose local icon is not visible are dimmed to
     * 30% alpha in bindSongItem.
     */
    private boolean networkAvailable = true; // LIST是否网络可用

    public interface Callback {

        void onFinished();
    }

    /**
     * Applies a favorite toggle to the currently playing track, not to a row's song. It loads that
     * track by hash and audio id and targets the playlist from getPlaylistByName, or playlist id 1
     * when the user id is 0 or that lookup returns null. It adds only when the track is not yet a
     * favorite and fav is true, and removes only when it is a favorite and fav is false. A state
     * that already matches skips both branches but still reaches the DislikeReporter step.
     */
    private void updateFavoriteState(final boolean fav) {
        favOperationOk = true; // 收藏操作正常
        String hash = PlaybackServiceUtil.getCurrentHashvalue();
        long albumAudioId = PlaybackServiceUtil.getCurrentAudioId();
        KGMusic music = KGMusicDao.getMusic(albumAudioId, hash);
        List<KGMusic> songs = new ArrayList<KGMusic>();
        songs.add(music);
        Playlist list = KGPlayListDao.getPlaylistByName("", 2);
        if (UserPrefs.getUserId() == 0L || list == null) {
            list = KGPlayListDao
                    .getPlaylistById(1L);
        }
        if (DebugLog.enabled) {
            DebugLog.debug("BLUE", "current is fav:"
                    + queryFavState(hash, albumAudioId)[1]);
        }
        try {
            // Index 1 of queryFavState tells whether the target playlist already holds this hash
            // and audio id.
            boolean isFavNow = queryFavState(hash, albumAudioId)[1];
            Initiator initiator = Initiator.create(fragment.getPageKey());
            if (!isFavNow && fav) {
                pendingFavChange = true;
                String tag = TAG + ':' + hash;
                KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
                // Copies the recommend key, jump info, highlight flag, playlist id and extra info
                // from the playing wrapper, so the favorite carries its playback context.
                if (music != null && wrapper != null) {
                    music.setRecommendKey(wrapper.getRecommendKey());
                    if (wrapper.hasMusic()) {
                        music.setJumpInfo(wrapper.getMusic().getJumpInfo());
                        music.setHighlightFlag(wrapper.getMusic().getHighlightFlag());
                    }
                    if (HistoryHelper.hasPlaylistSource(wrapper.getMusic())) {
                        music.setPlaylistId(wrapper.getMusic().getPlaylistId());
                    }
                    String item_hash = wrapper.getRecommendKey();
                    PersonalRecommendUtil.reportStatistics(item_hash, new RecommendTrace.FavAdd(item_hash, wrapper.getAudioId()));
                    music.setExtraInfo(wrapper.getExtraInfo());
                }
                CloudMusicUtil.getInstance().favoriteMusics(
                        initiator, true, songs, list, true, true, null,
                        tag, false, ((AbsBaseActivity) context).getMusicFeesDelegate(), NewSongTabFragment.TAG, ""
                );
            } else if (isFavNow && !fav) {
                // This removal path deletes the playlist entry, removes its download when the list
                // permission is 1, and broadcasts an audio-list update. A failed delete sets
                // pendingFavChange true and favOperationOk false.
                pendingFavChange = false;
                CloudMusicItem kgSong = PlaylistSongDao.getSongItem(
                        list.getListId(), albumAudioId, hash
                );
                if (kgSong != null) {
                    PlayerUtils.fillMusicFromCurrentWrapper(kgSong
                            .getMusic());
                    List<CloudMusicItem> songList = new ArrayList<CloudMusicItem>();
                    songList.add(kgSong);
                    CloudFavTraceModel model = CloudFavTraceModel.create(
                            "", kgSong.getMusic().getTraceName(), "",
                            DownloadTraceTypes.EasyTraceSourceType.Single,
                            1, "");
                    boolean result = CloudMusicUtil
                            .getInstance().deleteMusicsBySongs(
                                    context, initiator, songList,
                                    list.getListId(), false, true,
                                    NewSongTabFragment.TAG, model
                            );

                    if (result) {
                        if (list.getPermission() == 1) {
                            DownloadManager2.getInstance().removeDownload(kgSong.getFileKey(),
                                    kgSong.getMixId(), list.getListId());
                        }

                        Intent intent = new Intent("com.zaltatro.android.update_audio_list");
                        intent.putExtra("fav_raise", NewSongTabFragment.TAG);
                        BroadcastHelper.sendBroadcast(intent);
                    } else {
                        pendingFavChange = true;
                        favOperationOk = false;
                    }
                }
                KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
                if (wrapper != null) {
                    String item_hash = wrapper.getRecommendKey();
                    PersonalRecommendUtil.reportStatistics(item_hash, new RecommendTrace.FavRemove(item_hash, wrapper.getAudioId()));
                }
            }

            // The report runs only after a non-failing operation and when LocalMusicActions sync
            // is enabled. It passes true after an add and false after a successful removal.
            if (favOperationOk && com.zaltatro.android.mymusic.LocalMusicActions.isSyncEnabled()) {
                DislikeReporter.report(pendingFavChange);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns {found, isFav}. Index 0 is false when the track is missing from KGMusicDao, and
     * index 1 then stays false. Index 1 is true when the target playlist (chosen as in
     * updateFavoriteState) counts the song at least once. bindSongItem calls it on the io
     * scheduler because it queries the database.
     */
    private boolean[] queryFavState(String hash, long albumAudioId) {
        boolean[] result = {true, false};
        KGMusic music = KGMusicDao.getMusic(albumAudioId, hash);
        if (music == null) {
            result[0] = false;
            return result;
        }
        Playlist list = KGPlayListDao.getPlaylistByName("", 2);
        if (UserPrefs.getUserId() == 0L || list == null)
            list = KGPlayListDao.getPlaylistById(1L);
        if (list != null) {
            result[1] = PlaylistSongDao.countSong(list.getListId(), albumAudioId, hash) > 0;
        }
        return result;
    }

    /**
     * Looks up each child view once per inflated row and attaches listeners. Those listeners read
     * per-row data from view tags that bindSongItem sets later: the more button reads its position
     * from R.id.cjc, and the click and date areas read the song from their plain tag.
     */
    private void bindItemViews(SongViewHolder holder, View convertView) {
        holder.coverContainer = (FrameLayout) convertView.findViewById(R.id.dal);
        holder.divider = convertView.findViewById(R.id.k04);

        holder.coverImage = (KGCornerImageView) convertView.findViewById(R.id.d0m);

        holder.statusIconArea = convertView.findViewById(R.id.dxg);
        holder.titleView = (TextView) convertView.findViewById(R.id.dn3);
        holder.subtitleView = (TextView) convertView.findViewById(R.id.djh);
        holder.singerContainer = (LinearLayout) convertView.findViewById(R.id.k09);
        holder.liveStatusView = (UikitSongItemLiveStatusLy) convertView.findViewById(R.id.c9t);
        holder.yytStatusView = (UikitSongItemYytStatusLy) convertView.findViewById(R.id.k0c);

        holder.moreButton = convertView.findViewById(R.id.k0k);

        holder.mvIcon = (SkinBasicAlphaImageView) convertView.findViewById(R.id.nn);
        holder.audioIcon = (SkinBasicAlphaStateImageView) convertView.findViewById(com.zaltatro.common.R.id.audio_item_icon);

        holder.localIcon = (ImageView) convertView.findViewById(com.zaltatro.common.R.id.audio_item_local_icon);
        holder.vipIcon = (ImageView) convertView.findViewById(R.id.k0a);
        holder.cloudIcon = (ImageView) convertView.findViewById(com.zaltatro.common.R.id.audio_item_clound_icon);

        holder.moreButton.setOnClickListener(new View.OnClickListener() {

            // Traces the tap, updates statsParam from the tagged position's song when in the main
            // fragment, and opens the more menu for any position above -1.
            public void handleClick(View v) {
                if (fragment.isFromXTingMainFragment()) {
                    TabtingUtils.onUserAction(3f);
                }

                BackgroundServiceUtil.trace(EasyTraceTask.create(KGApplication.getContext(), EasyTraceEvent.TING_ITEM_CLICK, ""));

                final Object tag = v.getTag(R.id.cjc);
                if (tag != null && tag instanceof Integer) {
                    final Integer position = (Integer) tag;
                    if (fragment.isFromXTingMainFragment()) {
                        final KGSong song = getSongAt(position.intValue());
                        if (song != null) {
                            statsParam.subtitle = song.getHashValue();
                            statsParam.createTime = song.getAudioId();
                        }
                        TingTrackUtils.trackClick(statsParam, fromPage, "");
                    }

                    // The first row also stores an isShow flag and refreshes the list before its
                    // menu opens.
                    if (position == 0) {
                        SharedPreferencedUtil.putLong(context, "", "isShow", 1L);
                        notifyDataSetChanged();
                    }
                    if (position > -1) {
                        showMoreMenu(position);
                        BackgroundServiceUtil.trace(
                                new EasyTraceTask(context, EasyTraceEvent.MORE_MENU_SHOW)
                                        .setSource(fragment.getSourcePath())
                        );
                    }
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });

        holder.contentLayout = (RelativeLayout) convertView
                .findViewById(R.id.fd);
        holder.clickArea = convertView.findViewById(R.id.hfv);
        holder.qualityIcon = (SkinBasicAlphaImageView) convertView.findViewById(R.id.vh);
        // Taps on the click area open the row song's comment page through clickListener.
        holder.clickArea.setOnClickListener(clickListener);
        holder.playCountView = (SkinCommonIconText) convertView.findViewById(R.id.vg);
        holder.playCountView.setSkinColorType(SkinColorType.SECONDARY_TEXT);

        // Only the first bound row measures the width; later rows reuse the cached value.
        if (itemTextWidth == 0) {
            itemTextWidth = (int) holder.playCountView.getPaint().measureText("");
        }
        holder.playCountView.setWidth(itemTextWidth);

        holder.dateArea = convertView.findViewById(R.id.k0h);
        holder.dateArea.setOnClickListener(liveClickListener);

        holder.durationView = (SkinCommonIconText) convertView.findViewById(R.id.k0j);
        holder.durationView.setSkinColorType(SkinColorType.SECONDARY_TEXT);

        holder.downloadButton = convertView.findViewById(R.id.k0g);

        // 新歌收藏
        holder.favArea = convertView.findViewById(R.id.k0e);
        holder.favButton = (FavButton) convertView.findViewById(R.id.k0f);
        holder.favButton.setDrawableAlpha(0.6f);
        holder.favArea.setOnClickListener(this.favClickListener);

        holder.dateView = (TextView) convertView.findViewById(R.id.k0d);

        holder.songNameLayout = convertView.findViewById(com.zaltatro.common.R.id.song_name_layout);

        holder.leftIcon = (ImageView) convertView.findViewById(R.id.eoi);
        holder.badgeIcon = (ImageView) convertView.findViewById(R.id.eoj);
        holder.tagIcon = (ImageView) convertView.findViewById(R.id.k0_);
        holder.offlineIcon = (ImageView) convertView.findViewById(R.id.k07);
        holder.tagView = (PlaylistTagView) convertView.findViewById(R.id.k06);

        // The needed width is icon size plus 2 times itemTextWidth plus 2 times the left margin.
        // For icon 20, text 30 and margin 4 px this gives 88 px, which is applied to the fav, more
        // and click areas only when it exceeds the icon layout width.
        int iconContainerWith = context.getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_x_rec_newsong_item_icon_layout_width);
        int favCountContainerWith = context.getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_x_rec_newsong_item_icon_size)
                + itemTextWidth * 2
                + context.getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_x_rec_newsong_item_icon_count_margin_left) * 2;
        if (iconContainerWith < favCountContainerWith) {
            holder.favArea.getLayoutParams().width = favCountContainerWith;
            holder.favArea.requestLayout();
            holder.moreButton.getLayoutParams().width = favCountContainerWith;
            holder.moreButton.requestLayout();
            holder.clickArea.getLayoutParams().width = favCountContainerWith;
            holder.clickArea.requestLayout();
        }
    }

    /**
     * Fills one row. It sets text colors from playback and fee state, then the cover, title, play
     * count, duration, publish date, singer and status badges via bindSingerStatus, the tag badge
     * if it fits, and the top margin and divider height. Listeners are created anew on each bind
     * and positions are written into view tags, so recycled rows act on their current item.
     */
    public void bindSongItem(final SongViewHolder holder, final int position) {
        final KGSong song = getSongAt(position);
        String imgUrl = song.getImageUrl();

        if (!TextUtils.isEmpty(imgUrl)) {
            disableItemClick(holder);
        }

        if (DebugLog.enabled) {
            holder.titleView.setBackgroundColor(song.isMarked() ? Color.parseColor("") : 0x00000000);
        }

        // A fresh insert listener is attached on each bind, and the position stored under R.id.fp
        // is what it queues.
        holder.audioIcon.setOnClickListener(new InsertSongClickListener(this));
        holder.audioIcon.setTag(R.id.fp, position);
        holder.titleView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));

        int primaryTextColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        int secondaryTextColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);

        // The playing row gets headline colors, bold text and a bold divider, and its favorite
        // state is loaded off the main thread.
        boolean isCurPlayer = PlaybackServiceUtil.comparePlaySongAndInputSong(song);

        if (isCurPlayer) { // 正在播放的歌曲高亮加粗
            holder.subtitleView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
            holder.titleView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));
            holder.titleView.getPaint().setFakeBoldText(true);
            holder.subtitleView.getPaint().setFakeBoldText(true);
            holder.divider.setBackgroundColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));

            // 后台查询收藏状态
            rx.Observable.just(song)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<KGSong, boolean[]>() {
                        @Override
                        public boolean[] call(KGSong song) {
                            return queryFavState(song.getHashValue(), song.getAudioId());
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<boolean[]>() {
                        @Override
                        public void call(boolean[] result) {
                            holder.favArea.setClickable(result[0]);
                            holder.favButton.setFav(result[1]);
                        }
                    });
        } else {
            // Charged, restricted songs are dimmed to 30% alpha unless they are local, in the
            // cloud or free. All other non-playing rows use full skin colors without bold.
            if (MusicFeeUtils.isChargeable(song.getChargeInfo()) && MusicFeeUtils.isRestricted(song.getChargeInfo())) {

                boolean isLocal = song.isLocalFile();
                boolean isCloud = song.isCloudFile();
                boolean isFree = song.isFree();
                if (!(isLocal) && !(isCloud) && !(isFree)) { // 非本地非云盘非免费时灰色显示

                    holder.subtitleView.setTextColor(SkinColorUtils.applyAlpha(
                            secondaryTextColor, 0.3F));
                    holder.titleView.setTextColor(SkinColorUtils.applyAlpha(
                            primaryTextColor, 0.3F));

                } else {
                    holder.subtitleView.setTextColor(SkinColorUtils.applyAlpha(
                            secondaryTextColor, 1F));
                    holder.titleView.setTextColor(SkinColorUtils.applyAlpha(
                            primaryTextColor, 1F));
                }
                holder.titleView.getPaint().setFakeBoldText(false);
                holder.subtitleView.getPaint().setFakeBoldText(false);
                holder.divider.setBackgroundColor(context.getResources().getColor(R.color.a44));
            } else {
                holder.subtitleView.setTextColor(secondaryTextColor);
                holder.titleView.setTextColor(primaryTextColor);
                holder.titleView.getPaint().setFakeBoldText(false);
                holder.subtitleView.getPaint().setFakeBoldText(false);
                holder.divider.setBackgroundColor(context.getResources().getColor(R.color.a44));
            }
        }

        // The fav area is visible only on the row that is playing.
        boolean showFav = isCurPlayer;

        holder.favArea.setVisibility(showFav ? View.VISIBLE : View.GONE);

        // This button opens the MV player over the whole list at this row's position, taking the
        // module id from the last sourcePath segment as handleMenuItem does, and reports an MV
        // click.
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {

            public void handleClick(View v) {
                if (v != null) {
                    String source = sourcePath;
                    String moduleId = "";
                    if (useSourcePathSegment) {
                        if (!TextUtils.isEmpty(source)) {
                            for (StringTokenizer st = new StringTokenizer(source, "/"); st.hasMoreTokens(); ) {
                                moduleId = st.nextToken();
                                if (!st.hasMoreTokens()) {
                                    break;
                                }
                            }
                        }
                    } else {
                        moduleId = fallbackSource;
                    }

                    if (fragment.isFromXTingMainFragment()) {
                        TabtingUtils.onUserAction(3f);
                    }
                    BackgroundServiceUtil.trace(
                            new EasyTraceTask(context, EasyTraceEvent.MV_PLAY_CLICK).setSvar1("").setSource(source));
                    MvPlayHelper.openMvFromSongListWithName(getDatas(), source, position, moduleId, 2);

                    String hash = song.getTraceKey();
                    PersonalRecommendUtil.reportStatistics(hash, new RecommendTrace.MvClick(hash, song.getAudioId()));
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });

        // hasNewSongIcon controls the offline icon and, further down, suppresses the text tag.
        boolean isExpired = song.hasNewSongIcon();
        holder.offlineIcon.setVisibility(isExpired ? View.VISIBLE : View.GONE);
        holder.titleView.requestLayout();
        // Edit mode hides the more button and the insert (audio) icon.
        if (isEditMode()) {
            holder.moreButton.setVisibility(View.GONE);
            holder.audioIcon.setVisibility(View.GONE);
        } else {
            holder.moreButton.setVisibility(View.VISIBLE);
            holder.audioIcon.setVisibility(View.VISIBLE);
        }

        // The cover starts hidden and is shown only for songs with an image URL. The value "album"
        // selects the bundled drawable; any other URL loads through Glide with that drawable as
        // placeholder.
        holder.coverImage.setVisibility(View.GONE);

        holder.coverImage.setTag(formatPosition(position + 1));

        if (!TextUtils.isEmpty(imgUrl)) {
            if ("album".equals(imgUrl)) {
                holder.coverImage.setImageResource(R.drawable.f3e);
            } else {
                com.bumptech.glide.Glide.with(context).load(imgUrl).placeholder(R.drawable.f3e).into(holder.coverImage);
            }
            holder.coverImage.setVisibility(View.VISIBLE);
        }

        // The plain tag holds the 1-based position string, while R.id.fp holds the 0-based
        // position.
        holder.coverImage.setTag(R.id.fp, position);

        // 歌曲信息部分
        String description = song.getSongName();
        String album = TextUtils.isEmpty(song.getAlbumName()) ? "" : " - " + song.getAlbumName();

        if (!TextUtils.isEmpty(song.getRemarkName())) {
            album = " - " + song.getRemarkName();
        }

        holder.titleView.setText(description);

        holder.moreButton.setTag(R.id.cjc, position);

        // An open dialog for this row is refreshed whenever the row rebinds.
        if (moreMenuPosition == position && moreMenuShowing
                && moreDialogData != null) {
            moreDialogData.notifyDataSetChanged();
        }

        // clickListener reads the song from this plain tag.
        holder.clickArea.setTag(song);

        // 播放数
        long playCount = song.getPlayCount();
        holder.playCountView.setVisibility(View.VISIBLE);
        // A positive play count shows the formatted count with one icon; zero or less shows empty
        // text with the other icon.
        if (playCount > 0) {
            holder.qualityIcon.setImageResource(R.drawable.f2p);
            holder.playCountView.setText(StringUtils.formatCount(playCount, true));
        } else {
            holder.qualityIcon.setImageResource(R.drawable.f2q);
            holder.playCountView.setText("");
        }
        holder.qualityIcon.updateSkin();
        // liveClickListener reads the song from this tag.
        holder.dateArea.setTag(song);
        long duration = song.getDuration();
        holder.durationView.setVisibility(View.VISIBLE);
        // The duration goes through the same count formatter as the play count.
        holder.durationView.setText(StringUtils.formatCount(duration, true));

        holder.dateView.setText(
                DateFormatHelper.getInstance().format(new Date(song.getPublishTime())));

        bindSingerStatus(song.getSingerName(), album, song, holder);

        // 标签放得下时才显示
        boolean showTag = !isExpired && !TextUtils.isEmpty(song.getTagText());
        boolean canShowTag = false;

        // The row is measured against the parent's size first, so the measured widths below are
        // current. The tag shows only if the status icon area minus the tag width (text plus 30)
        // exceeds the width of the title's first two characters plus "..." plus 10. For example,
        // area 200 and tag text 50 leave 120; a prefix of 40 gives 50, and since 120 > 50 the tag
        // shows.
        if (showTag) {

            if (holder.parentGroup != null) {
                holder.itemView.measure(
                        View.MeasureSpec.makeMeasureSpec(holder.parentGroup.getWidth(), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(holder.parentGroup.getHeight(), View.MeasureSpec.AT_MOST)
                );
            }

            holder.tagView.applyStrokedStyle(song.getTagText(), DisplayUtils.isHighDensity() ? 2 : 1);

            float titleLayoutWidth = holder.statusIconArea.getMeasuredWidth();

            float songnameWidth = holder.titleView.getMeasuredWidth();

            float rectagWidth = holder.tagView.getPaint().measureText(song.getTagText()) + 30.0F;

            float length = holder.titleView.getPaint().measureText(description.length() > 2 ? description.substring(0, 2) + "..." : description) + 10.0F;

            float freeWidth = titleLayoutWidth - rectagWidth;

            // 歌名至少能显示两个字时才显示标签
            if (freeWidth > length) {
                canShowTag = true;
            }

            if (DebugLog.enabled) {

                DebugLog.info("NewSongTabAdapter", "displayName: " + description + ", tag: " +
                        song.getTagText() + ", titlelayoutWidth: " + titleLayoutWidth + ", rectagWidth: " +
                        rectagWidth + ", songnameWidth: " + songnameWidth + ", length: " + length +
                        "" + freeWidth + ", " + canShowTag);
            }
        }

        holder.tagView.setVisibility(canShowTag ? View.VISIBLE : View.GONE);

        // This must run after bindSingerStatus, which sets the local icon's visibility. Offline
        // rows without that icon are dimmed over whatever colors were chosen above.
        if (!networkAvailable && holder.localIcon.getVisibility() != View.VISIBLE) {
            holder.subtitleView.setTextColor(SkinColorUtils.applyAlpha(secondaryTextColor,0.3f));
            holder.titleView.setTextColor(SkinColorUtils.applyAlpha(primaryTextColor,0.3f));
        }

        ViewGroup.MarginLayoutParams layoutParam = (ViewGroup.MarginLayoutParams)
                holder.contentLayout.getLayoutParams();

        int itemHeight = context.getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_x_rec_newsong_item_height);
        int marginTop = context.getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_x_main_discovery_tab_container_padding_bottom);
        int marginBottom = context.getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_x_rec_newsong_item_margin_bottom) ;

        // The first row uses the container's bottom padding as its top margin, and later rows use
        // the item bottom margin. The divider spans item height plus both margins: with height 60,
        // top 8 and bottom 6 that is 74 for row 0 and 72 for the others.
        if (position == 0) {
            layoutParam.topMargin = marginTop;
            holder.divider.getLayoutParams().height = itemHeight + marginTop + marginBottom;
        } else {
            layoutParam.topMargin = marginBottom;
            holder.divider.getLayoutParams().height = itemHeight + marginBottom + marginBottom;
        }

        holder.contentLayout.setLayoutParams(layoutParam);
    }

    /**
     * Scratch values computed in bindSingerStatus before any view changes; the defaults here apply
     * when no branch sets a value.
     */
    private static class DisplayState {
        boolean hasSinger = false;
        boolean showVip = false;
        boolean showLossless = false;
        boolean showTag = false;

        boolean showCloud = false;
        boolean showOffline = false;
        boolean showDownloadIcon = false;
        boolean showStatusIcon = true;
        int statusIconRes = com.zaltatro.common.R.drawable.ico_download_success;
        Animation statusAnimation = null;
    }

    /**
     * Decides the subtitle text, the live or yyt status view, and badges up to the holder's slot
     * budget. Slots go in a fixed order: live or yyt first, then showVip (leftIcon), showLossless
     * (badgeIcon), showTag (tagIcon), showDownloadIcon (localIcon), showCloud (vipIcon) and
     * showOffline (cloudIcon). Each badge takes a slot only while one is free, so later ones drop
     * out first.
     */
    private void bindSingerStatus(String singers, String album, final KGSong song, SongViewHolder holder) {
        String desc = singers + album;
        final DisplayState displayState = new DisplayState();

        // The exclusive fee flag selects the lossless badge; otherwise the advance-pack flag
        // selects the vip badge; otherwise neither shows.
        if (com.zaltatro.framework.musicfees.check.MusicFeeUtils.isExclusiveFlagSet(song.getFeeFlags())) {
            displayState.showLossless = true;
            displayState.showVip = false;
        } else if (com.zaltatro.framework.musicfees.check.MusicFeeUtils.isAdvanceMusicPack(song.getFeeFlags())) {
            displayState.showLossless = false;
            displayState.showVip = true;
        } else {
            displayState.showVip = false;
            displayState.showLossless = false;
        }

        displayState.showTag = song.isShowTagIcon();
        // With download status shown and permission 0, the local icon shows only for downloaded,
        // non-expired songs. Permission 1 always shows it, with the icon picked by download
        // status: 1 gives the rotating downloading icon, 2 the success icon, and any other status
        // the default icon. Without download status, only downloaded, non-expired songs show it.
        if (showDownloadStatus) {
            if (playlist.getPermission() == 0) {
                if (DownloadStateUtils.isDownloaded(song.isLocalFile(), song.isCloudFile())
                        && !MusicFeeUtils.isExpired(song.getFeeType())) {
                    displayState.showStatusIcon = true;
                    displayState.statusIconRes = com.zaltatro.common.R.drawable.ico_download_success;
                    displayState.showDownloadIcon = true;
                } else {
                    displayState.showStatusIcon = true;
                    displayState.showDownloadIcon = false;
                }
            } else if (playlist.getPermission() == 1) {
                displayState.showDownloadIcon = true;
                switch (song.getDownloadStatus()) {
                    case -1:
                        DebugLog.debug("BLUE", "offline opened but status was -1 " + song.getDisplayName());
                        displayState.showStatusIcon = true;
                        displayState.statusIconRes = R.drawable.b80;
                        break;
                    case 0:
                        displayState.showStatusIcon = true;
                        displayState.statusIconRes = R.drawable.b80;
                        break;
                    case 1:
                        displayState.statusIconRes = R.drawable.b81;
                        Animation animation = AnimationUtils.loadAnimation(context, com.zaltatro.common.R.anim.downloading_music_rotate);
                        animation.setInterpolator(new LinearInterpolator());
                        displayState.statusAnimation = animation;
                        break;
                    case 2:
                        displayState.showStatusIcon = true;
                        displayState.statusIconRes = com.zaltatro.common.R.drawable.ico_download_success;
                        break;
                    default:
                        displayState.showStatusIcon = true;
                        displayState.statusIconRes = R.drawable.b80;
                }
            } else if (DebugLog.enabled) {
                DebugLog.debug("BLUE", "playlist.getstatus is " + playlist.getPermission());
            }
        } else if (DownloadStateUtils.isDownloaded(song.isLocalFile(), song.isCloudFile())
                && !MusicFeeUtils.isExpired(song.getFeeType())) {
            displayState.showStatusIcon = true;
            displayState.statusIconRes = com.zaltatro.common.R.drawable.ico_download_success;
            displayState.showDownloadIcon = true;
        }
        // Scan state 3 turns on the offline badge and copies the matching cloud file's name, info,
        // source key and size onto the song.
        int netItemStatus = ScanStateHelper.getScanState(song, 1001);
        displayState.showOffline = netItemStatus == 3;
        if (displayState.showOffline) {
            MusicCloudFile file = MusicCloudManager.getInstance().getCloudFileByServerId(song.getAudioId());
            if (file != null && file.getCloudInfo() != null) {
                song.setCloudFileName(file.getCloudFileName());
                song.setCloudAudio(file.getCloudInfo());
                song.setSourceKey(file.getCloudInfo().getSourceKey());
                song.setCloudFileSize(file.getCloudFileSize());
            }
        }
        SingerInfo[] singerInfos = song.getSingerInfos();
        // Takes the first singer with a positive id and a non-empty name that has live data; with
        // no checker or no singers the lookup is skipped.
        HashMap<Integer, LiveChecker.SingerLiveData> singerLiveDataMap = newSongHelper != null ? newSongHelper.getSingerLiveDataMap() : null;
        LiveChecker.SingerLiveData singerLiveData = null;
        if (CollectionUtils.isNotEmpty(singerInfos) && singerLiveDataMap != null) {
            for (SingerInfo singerInfo : singerInfos) {
                if (singerInfo != null && singerInfo.getSingerId() > 0 &&
                        !TextUtils.isEmpty(singerInfo.getSingerName())) {
                    singerLiveData = singerLiveDataMap.get(singerInfo.getSingerId());
                    if (singerLiveData != null) {
                        break;
                    }
                }
            }
        }

        // hasSinger means a yyt status without live data. Live and yyt therefore never both show.
        displayState.hasSinger = singerLiveData == null &&
                song.getYytStatus() > 0;

        // With either status present the budget is 2, and the status view uses one slot; with
        // neither, 3 slots go to badges.
        holder.maxVisibleIcons = singerLiveData == null && !displayState.hasSinger ? 3 : 2;
        holder.visibleIconCount = 0;
        // A layout transition animates the singer container only while the live view is present;
        // otherwise any transition is removed.
        holder.singerContainer.setLayoutTransition(singerLiveData != null ? new LayoutTransition() : null);
        if (singerLiveData != null) {
            if (DebugLog.enabled) {
                DebugLog.info("NewSongTabAdapter", "checkSingerLiveShowLayout() " + singerLiveData.toString());
            }
            final AdItem adItem = singerLiveData.fxStarLive;
            holder.subtitleView.setText(singers);
            holder.liveStatusView.setVisibility(View.VISIBLE);
            // Live data flagged animate starts the status animation; otherwise the view restarts
            // it.
            if (singerLiveData.animate) {
                holder.liveStatusView.start();
                if (DebugLog.enabled) {
                    DebugLog.info("NewSongTabAdapter", "singers: " + singers + ", singerLiveData.animate: " + singerLiveData.animate);
                }
            } else {
                holder.liveStatusView.restart();
            }

            // The room and user keys, the song info and the album-singer string are captured for
            // the live-room click.
            final String liveKeyA = adItem.roomId;
            final String liveKeyB = adItem.kugouId;
            final LiveChecker.SongMusicInfo musicInfo = new LiveChecker.SongMusicInfo(song.getAudioId(), song.getHashValue(),
                    song.getSongName(), singerInfos, song.getTraceKey());
            final String corner = song.getAlbumId() + "-" + singers;
            final String statParam = song.getHashValue();
            holder.liveStatusView.setOnClickListener(new View.OnClickListener() {
                public void handleClick(View v) {
                    newSongHelper.reportClickEvent(musicInfo, adItem);
                    newSongHelper.openLiveRoom(fragment, liveKeyA, liveKeyB, corner, statParam);
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onClick(v);
                    } catch (Throwable e) {
                    }
                    handleClick(v);
                }
            });

            // The live view takes a slot only if one is free, which is always the case at this
            // point since the count was just reset to 0.
            holder.visibleIconCount = holder.visibleIconCount + (holder.hasVisibleSlot() ? 1 : 0);
        } else {
            // Without live data the subtitle shows singers plus the album or remark suffix, and
            // the live view is stopped and hidden.
            holder.subtitleView.setText(singers + album);
            holder.liveStatusView.stop();
            holder.liveStatusView.setVisibility(View.GONE);
        }

        boolean showYytStatus = displayState.hasSinger && holder.hasVisibleSlot();
        holder.yytStatusView.setVisibility(showYytStatus ? View.VISIBLE : View.GONE);
        holder.visibleIconCount += showYytStatus ? 1 : 0;
        holder.yytStatusView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                GoHotUtil.openGoHotWithTrace(song, EasyTraceKeys.YYT_STATUS_CLICK);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });

        boolean showLeftIcon = displayState.showVip && holder.hasVisibleSlot();
        holder.leftIcon.setVisibility(showLeftIcon ? View.VISIBLE : View.GONE);
        holder.visibleIconCount += showLeftIcon ? 1 : 0;
        boolean showBadge = displayState.showLossless && holder.hasVisibleSlot();
        holder.badgeIcon.setVisibility(showBadge ? View.VISIBLE : View.GONE);
        holder.visibleIconCount += showBadge ? 1 : 0;
        boolean showTag = displayState.showTag && holder.hasVisibleSlot();
        holder.tagIcon.setVisibility(showTag ? View.VISIBLE : View.GONE);
        holder.visibleIconCount += showTag ? 1 : 0;
        boolean showLocal = displayState.showDownloadIcon && holder.hasVisibleSlot();
        // Clears any running rotation before the background changes, so a recycled row does not
        // keep spinning. The rotation starts again whenever status 1 selected it.
        holder.localIcon.clearAnimation();
        holder.localIcon.setBackgroundResource(displayState.statusIconRes);
        holder.localIcon.setVisibility(showLocal ? View.VISIBLE : View.GONE);
        if (displayState.statusAnimation != null) {
            holder.localIcon.startAnimation(displayState.statusAnimation);
        }
        holder.visibleIconCount += showLocal ? 1 : 0;
        boolean showCloud = displayState.showCloud && holder.hasVisibleSlot();
        holder.vipIcon.setVisibility(showCloud ? View.VISIBLE : View.GONE);
        holder.visibleIconCount += showCloud ? 1 : 0;
        boolean showOffline = displayState.showOffline && holder.hasVisibleSlot();
        holder.cloudIcon.setVisibility(showOffline ? View.VISIBLE : View.GONE);
        holder.visibleIconCount += showOffline ? 1 : 0;
    }

    /**
     * Created once and mutated, so its color filter does not change other users of the same
     * drawable resource.
     */
    private Drawable unfavIcon;

    private Drawable getUnfavIcon() {
        if (unfavIcon == null) {
            unfavIcon = context.getResources().getDrawable(com.zaltatro.common.R.drawable.svg_kg_common_ic_unfavor);
            unfavIcon.mutate().setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT), PorterDuff.Mode.SRC_ATOP);
        }
        return unfavIcon;
    }

    /**
     * Reapplies the current skin color to the cached icon, then calls the base
     * notifyDataSetChanged directly, skipping this class's network refresh and index update.
     */
    public void refreshIconColor() {
        getUnfavIcon().setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT), PorterDuff.Mode.SRC_ATOP);
        super.notifyDataSetChanged();
    }

    private CommentListCallback commentListCallback;

    /**
     * Non-null only while a more dialog is open: set in showMoreMenu and cleared on dismiss.
     * Package-visible for access within the adapter package.
     */
    ListMoreDialog.ListMoreAdapter moreDialogData;

    /**
     * Returns early without an open dialog; otherwise it lazily creates the menu helper and adds
     * the song's comment-related items to the dialog.
     */
    private void showCommentPanel(KGSong cur_node) {
        if (moreDialogData == null) {
            return;
        }

        if (commentMenuHelper == null) {
            commentMenuHelper = new CommentMenuHelper();
        }
        commentMenuHelper.prepareMenuForSong(moreDialogData, moreMenu, cur_node);
    }

    private Menu moreMenu;

    public int getItemLayoutId() {
        return R.layout.bm4;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        try {
            DataCollector.getInstance().onItemClick(parent, view, position, id);
        } catch (Throwable e) {
        }
        showMoreMenuFor(parent, view, position, id);
    }

    public final String logTag = "AbsNetSongListFragment." + hashCode();

    DelegateFragment fragment;

    /**
     * Opens the comment page for the song in the view's plain tag, after tracing the tap, updating
     * statsParam in the main fragment and recording the song as currentSong. Views without a song
     * tag only produce the traces.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        public void handleClick(View view) {
            if (fragment.isFromXTingMainFragment()) {
                TabtingUtils.onUserAction(3f);
            }
            BackgroundServiceUtil.trace(EasyTraceTask.create(KGApplication.getContext(), EasyTraceEvent.TING_ITEM_CLICK, ""));
            BackgroundServiceUtil.trace(new StatisticsEvent(view.getContext(), EasyTraceEvent.NEW_SONG_COMMENT_CLICK).setSvar1(""));

            Object obj = view.getTag();
            if (obj != null && obj instanceof KGSong) {
                KGSong song = (KGSong) obj;
                if (fragment.isFromXTingMainFragment()) {
                    statsParam.subtitle = song.getHashValue();
                    statsParam.createTime = song.getAudioId();
                    TingTrackUtils.trackClick(statsParam, fromPage, "");
                }

                String hash = song.getTraceKey();
                PersonalRecommendUtil.reportStatistics(hash, new RecommendTrace.CommentClick(hash, song.getAudioId()));
                setCurrentSong(song);

                fragment.getArguments().putString("key_custom_identifier",
                        customIdentifierEnabled ? "" : "");

                CommentHelper.startCommentPage(fragment, song.getHashValue(), song.getDisplayName(), 3, null, "", song);
            }
        }

        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().onClick(view);
            } catch (Throwable e) {
            }
            handleClick(view);
        }
    };

    /**
     * Opens the music collection for the date-area song. Taps within 1000 ms of the last accepted
     * one are dropped: taps at 0 and 600 ms open once, and a third at 1200 ms opens again. The
     * time is recorded before the tag and availability checks, so a tap that returns early still
     * counts.
     */
    private View.OnClickListener liveClickListener = new View.OnClickListener() {

        public void handleClick(View view) {
            long current = System.currentTimeMillis();

            if (current - lastClickTime < 1000) {
                return;
            }
            lastClickTime = current;

            Object obj = view.getTag();
            if (!(obj instanceof KGSong)) {
                return;
            }

            final KGSong songToPlay = (KGSong) obj;

            String hash = songToPlay.getTraceKey();
            PersonalRecommendUtil.reportStatistics(hash, new RecommendTrace.LiveClick(hash, songToPlay.getAudioId()));

            // Statistics are reported before this check, so an unavailable music store still logs
            // the click.
            if (!MusicStoreUtils.checkAvailable(context)) {
                return;
            }

            if (fragment.isFromXTingMainFragment()) {
                TabtingUtils.onUserAction(3f);
            }

            String singerAlbumUrl = songToPlay.getImageUrl();
            singerAlbumUrl = DisplayUtils.resizeImageUrl(context, singerAlbumUrl, 2, false);
            String displayName = songToPlay.getDisplayName();
            String hashValue = songToPlay.getHashValue();
            String pikey = songToPlay.getSourceKey();
            String albumId = songToPlay.getAlbumId();

            long id = songToPlay.getAudioId();

            if (DebugLog.enabled) {
                DebugLog.warn("", "singerAlbumUrl:" + singerAlbumUrl + "displayName:" + displayName + "hashValue:" + hashValue + "audioId:");
            }

            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "", null, "", hashValue);

            LiveListNavigator.openMusicCollectionWithType(fragment, "", id, displayName, albumId, hashValue, pikey, singerAlbumUrl, 1, 1);
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().onClick(v);
            } catch (Throwable e) {
            }
            handleClick(v);
        }
    };

    /**
     * Toggles the heart at once only when logged in, then sends the requested state through
     * favHandler. Removing pending instruction 0 first collapses rapid taps into the last one.
     */
    private View.OnClickListener favClickListener = new View.OnClickListener() {

        public void handleClick(View view) {
            // The listener sits on the fav area, so the button is found inside the tapped view.
            FavButton favBtn = (FavButton) view.findViewById(R.id.k0f);
            boolean favState = favBtn.isFav();
            final boolean isFav = !favState;

            if (UserPrefs.isLoggedIn()) {
                com.zaltatro.android.app.tabting.layout.AnimationHelper.playAnimation(favBtn);
                favBtn.setFav(isFav);
            }

            if (fragment.isFromXTingMainFragment()) {
                TabtingUtils.onUserAction(3f);
                TingTrackUtils.trackClick(statsParam, fromPage, "");
            }
            BackgroundServiceUtil.trace(EasyTraceTask.create(KGApplication.getContext(), EasyTraceEvent.TING_ITEM_CLICK, ""));

            favHandler.removeInstructions(0);
            Instruction instruction = favHandler.obtainInstruction(0, isFav ? 1 : 0, 0);
            instruction.send();
        }

        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().onClick(view);
            } catch (Throwable e) {
            }
            handleClick(view);
        }
    };

    /**
     * Opens the more menu for the position tagged under R.id.cjc, like the more button's own
     * listener but without the first-row flag.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {

        public void handleClick(View view) {
            if (fragment.isFromXTingMainFragment()) {
                TabtingUtils.onUserAction(3f);
                TingTrackUtils.trackClick(statsParam, fromPage, "");
            }
            BackgroundServiceUtil.trace(EasyTraceTask.create(KGApplication.getContext(), EasyTraceEvent.TING_ITEM_CLICK, ""));

            Object tag = view.getTag(R.id.cjc);
            if (tag != null && tag instanceof Integer) {
                Integer position = (Integer) tag;
                showMoreMenu(position.intValue());
                BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.MORE_MENU_SHOW)
                        .setSource(fragment.getSourcePath()));
            }
        }

        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().onClick(view);
            } catch (Throwable e) {
            }
            handleClick(view);
        }
    };

    /**
     * Always reports selection as disabled for this adapter.
     */
    public boolean isSelectionEnabled() {
        return false;
    }
}
