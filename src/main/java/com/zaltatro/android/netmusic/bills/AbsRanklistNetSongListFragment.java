/*
 * Displays a song list that grows one page at a time from a network source, under a collapsing
 * header with a blurred cover image and a title bar that fades as the user scrolls. Subclasses
 * supply the page loader, the request object, the header views and the play hooks. Page loads run
 * on a handler bound to the work looper, which increments pageIndex, calls loadRankPage and posts
 * the result to resultHandler. resultHandler merges the songs into songList, rebuilds the list
 * view's data and switches between the loading, content, empty and error states. Play and share
 * requests go through a second work-looper handler.
 */
package com.zaltatro.android.netmusic.bills;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.uikit.songlist.SongListCallbacks;
import com.zaltatro.android.common.uikit.songlist.SongListMenu;
import com.zaltatro.android.common.uikit.songlist.UIKitSongListView;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.android.common.widget.MarqueeTextView;
import com.zaltatro.android.common.widget.fade.ScrollFadeController;
import com.zaltatro.android.netmusic.bills.rankinglist.ringtone2.BannerLoader;
import com.zaltatro.android.netmusic.handler.FragmentMessageHandler;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.network.NetworkRequest2;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ViewUtils2;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.common.widget.KGSlideHeaderView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.netmusic.bills.entity.AlbumSongsResult;
import com.zaltatro.framework.service.PlayInfoFactory;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.statistics.easytrace.task.MusicTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.GuessStatEvent;
import com.zaltatro.framework.statistics.apm.ApmTracker;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment that pages songs from loadRankPage into songList and lets the KtvScrollableLayout
 * scroll the recycler view returned by getScrollableView together with its header; subclasses must
 * implement the abstract loaders, header factories and play interceptors.
 */
public abstract class AbsRanklistNetSongListFragment extends DelegateFragment
  implements ScrollableHelper.ScrollableContainer
{
  protected KGRecyclerView recyclerView;
  private KtvScrollableLayout scrollableLayout;
  protected MarqueeTextView titleTextView;
  /**
   * Merged bitmap for the slide header; loadSlideBackground reuses it while BitmapUtils reports it
   * available instead of loading the images again.
   */
  protected Bitmap slideBackgroundBitmap;
  protected String imageCacheKey;
  protected String imagePath;
  private int titleBarHeight;

  private int slideHeaderBottomHeight;
  protected int customType;
  private View selectBar;
  protected String title;
  protected String pageTitle;
  protected String listTitle;
  protected DelegateFragment hostFragment;
  private View headerView;
  private View emptyView;
  private View headerContentView;
  private CheckBox selectAllCheckBox;

  private View editBottomBar;

  /**
   * Number of the last page requested; the load handler increments it before each request and
   * decrements it when the request fails or returns nothing, so 0 means nothing has loaded yet.
   */
  protected int pageIndex = 0;

  /**
   * Songs per page, used with pageIndex to decide whether more pages remain (totalCount > pageSize
   * * pageIndex).
   */
  protected int pageSize = 100;

  /**
   * Array handed to interceptPlay and playAllSongs by the play-all path; the menu listener tests
   * it for null and zero length.
   */
  private KGSong[] songs;

  protected ApmTracker statisticsHelper;
  /**
   * Handles message 0 (load the next page) and message 3 (fetch rank info) on the work looper;
   * created in onActivityCreated.
   */
  private LoadHandler loadHandler = null;

  /**
   * Handles play-all (3), share (1) and refresh (4) messages on the work looper.
   */
  private PlaybackHandler playbackHandler;
  /**
   * Receives load outcomes from the work-looper handlers and applies them to the fragment; its
   * codes are 1 page result, 2 failure, 4 refresh list, 5 rank info.
   */
  private ResultHandler resultHandler;
  private final int shareMessage = 1;

  private final int requestFailedMessage = 2;

  private final int playMessage = 3;

  private final int refreshMessage = 4;

  /**
   * Every song loaded so far, in page order; ResultHandler appends to it under a lock on the list
   * itself and clears it when page 1 arrives.
   */
  protected final ArrayList<KGSong> songList = new ArrayList();

  private LinearLayout loadingLayout;

  private LinearLayout headerLayout;
  private Activity activity;
  protected AsyncImageLoader imageLoader;

  /**
   * Position last played from the action-sheet popup, or -1 when none has been played that way.
   */
  protected int selectedIndex = -1;

  private boolean pendingRefresh = false;

  private boolean playModeEnabled = true;
  /**
   * Total songs reported by the server, -1 until the first result with a positive total arrives;
   * it can be capped at 500 in ResultHandler.
   */
  private int totalCount = -1;

  protected UIKitSongListView songListView;
  private List<Integer> pendingIndexes = new ArrayList();

  private NetworkRequest2 requestTask = null;

  /**
   * Rank period string passed to loadRankPage with each page number.
   */
  protected String rankType = "day";

  private boolean isRefreshing = false;

  /**
   * Drives the title bar fade; its scroll range is set in initTitleBar and its fade progress is
   * updated from onScroll.
   */
  private ScrollFadeController titleColorHelper = new ScrollFadeController();
  private int headerHeight;
  private int statusBarHeight;
  private int colorChangeLimit;
  private int scrollOffset = 0;
  /**
   * Index into rankTitles whose title is appended to the source path when customType is 3.
   */
  protected int rankIndex = 0;
  private List<CharSequence> rankTitles;
  /**
   * Set by the retry click so the next page load resets the statistics timer and reports a retry
   * instead of a normal load.
   */
  private boolean retryRequested;
  private boolean skinChanged;
  private KGLoadFailureCommonViewBase loadFailureView;
  /**
   * Reports load success and failure to the failure view; rebuilt by createPageLoader on every
   * retry and cancelled in onDestroyView.
   */
  private LoadInfo pageLoader = null;

  /**
   * True while a page request is in flight; onAutoLoad returns early while it is set, so scrolling
   * cannot start a second page load.
   */
  private boolean isLoading = false;

  /**
   * Guards requestMoreData so a queued or running load is not scheduled twice; ResultHandler
   * clears it once the result or failure is applied.
   */
  private boolean isRequestPending = false;

  /**
   * Makes the first successful result rebuild the list view once before any songs are appended.
   */
  private boolean hasLoadedData = false;
  protected String coverUrl;
  private KGSlideHeaderView slideHeaderView;
  /**
   * Click handler for the edit and play-all menu buttons; each id pair maps to the same action.
   */
  private final View.OnClickListener menuClickListener = new View.OnClickListener() {
    private void handleMenuClick(View view) {
      EasyTraceTask.traceMenuClick(view.getId(), AbsRanklistNetSongListFragment.this.getContext(), AbsRanklistNetSongListFragment.this.getSourcePath());

      switch (view.getId()) {
      case R.id.xn:
      case R.id.xo:
        if (AbsRanklistNetSongListFragment.this.getEditModeDelegate() != null) {
          AbsRanklistNetSongListFragment.this.getEditModeDelegate().onEditClick();
        }
        break;
      case R.id.c3g:
      case R.id.c3h:
        AbsRanklistNetSongListFragment.this.turnToEditMode();
        break;
      case R.id.c3l:
      case R.id.c3m:
        // Play-all is refused with a toast only when the array exists but holds no songs; a null
        // array still goes on to the handler.
        if ((AbsRanklistNetSongListFragment.this.songs != null) && (AbsRanklistNetSongListFragment.this.songs.length == 0)) {
          AbsRanklistNetSongListFragment.this.showToast(R.string.yq);
          return;
        }
        // Dropping any queued play message before sending keeps rapid taps from starting playback
        // more than once.
        AbsRanklistNetSongListFragment.this.playbackHandler.removeMessages(3);
        AbsRanklistNetSongListFragment.this.playbackHandler.sendEmptyMessage(3);
        break;
      default:
        break;
      }
    }

    public void onClick(View view)
    {
      // Click collection is wrapped so a failure in analytics never stops the menu action below
      // from running.
      try {
        DataCollector.getInstance().collectClick(view);
      }
      catch (Throwable ignored) {
      }
      handleMenuClick(view);
    }
  };
  private View countHeaderView;
  /**
   * Enters edit mode when the edit-mode broadcast arrives, taking the page title from the intent's
   * mTitle extra.
   */
  private final BroadcastReceiver editModeReceiver = new BroadcastReceiver() {
    public void onReceive(Context context, Intent intent) {
      if ("com.zaltatro.android.net_music_list_edit_mode_action".equals(intent.getAction())) {
        AbsRanklistNetSongListFragment.this.title = intent.getStringExtra("mTitle");

        AbsRanklistNetSongListFragment.this.turnToEditMode();
      }
    }
  };

  public String getTitle()
  {
    return this.title;
  }

  /**
   * Resets the scroll position of the pull-list delegate's list view, if one is set.
   */
  protected void resetPullList() {
    if (getKGPullListDelegate() != null)
      ViewUtils2.resetScroll(getKGPullListDelegate().getListView());
  }

  /**
   * Rebuilds the list view's data from songList, turning each KGSong into a KGMusic tagged with
   * this page's source path, source type 1018, source id 200603 and, when a singer is present, an
   * MV trace entry.
   */
  protected void updateSongList()
  {
    if (this.songListView != null) {
      ArrayList musicList = new ArrayList();

      String extraTag = getExtraTag();
      String ss = getIdentifier();
      // An empty identifier, or one equal to this fixed string, is stored as an empty remark on
      // each MV entry.
      if ((TextUtils.isEmpty(ss)) || (ss.equals("未知来源"))) {
        ss = "";
      }
      // Each song's source path is rewritten here, so the path reflects the current rankIndex at
      // the moment the list is rebuilt.
      for (KGSong song : this.songList) {
        song.setSourcePath(getSourcePath());
        KGMusic music = song.toKGMusic();
        // The track name takes priority over the display name; when both are empty, the display
        // name from toKGMusic is kept.
        if (!TextUtils.isEmpty(song.getTrackName()))
          music.setDisplayName(song.getTrackName());
        else if (!TextUtils.isEmpty(song.getDisplayName())) {
          music.setDisplayName(song.getDisplayName());
        }
        music.sourceType = 1018;
        if (!TextUtils.isEmpty(extraTag)) {
          music.setExtraTag(extraTag);
        }
        music.getTraceInfo().setSourceName(song.getSourceName());
        music.getTraceInfo().setSourceId(200603);
        // Songs with no singer name get no MV trace entry and keep the singer name that toKGMusic
        // produced.
        if (!TextUtils.isEmpty(song.getSingerName())) {
          MV mv = new MV(getSourcePath());
          mv.setGenre(song.getGenre());
          mv.setSongName(song.getSongName());
          mv.setSingerName(song.getSingerName());
          mv.setSourceNameValue(song.getSourceName());
          mv.setRemark(ss);
          music.getTraceInfo().setMv(mv);
          music.setSingerName(song.getSingerName());
        }
        musicList.add(music);
      }
      this.songListView.setData(musicList);
    }
  }

  /**
   * Schedules the next page load 50 ms later on the load handler unless all songs are loaded or a
   * load is already pending; for example, with totalCount 230 and 230 songs loaded, nothing is
   * sent.
   */
  protected void requestMoreData() {
    if ((this.totalCount != this.songList.size()) && (!this.isRequestPending)) {
      this.isRequestPending = true;
      // Removing any queued load message first means only one load message is waiting at a time.
      this.loadHandler.removeMessages(0);
      this.loadHandler.sendEmptyMessageDelayed(0, 50L);
    }
  }

  /**
   * Clears isLoading and hides the loading footer created by createTopView.
   */
  protected void hideLoadingView() {
    if (DebugLog.isDebug)
      DebugLog.logInfo("LDMSS去除了腿部");
    this.isLoading = false;
    if (this.headerView != null)
      this.headerView.setVisibility(View.GONE);
  }

  /**
   * Called on a failed or empty-status load: shows the error state and reports the load as
   * unsuccessful.
   */
  protected void onRequestEnd()
  {
    showError();
    reportStatistics(false);
  }

  /**
   * Reports the load result with the subclass's statistics position, then clears the retry flag so
   * the next report counts as a normal load.
   */
  protected void reportStatistics(boolean canPlay) {
    if ((this.statisticsHelper != null) && (this.statisticsHelper.isEnabled())) {
      int position = getStatisticsPosition();
      this.statisticsHelper.setSuccess(canPlay);

      this.statisticsHelper.setPosition(position);
      this.statisticsHelper.report();

      this.statisticsHelper.setRetrying(false);
    }
  }

  protected void showContentState() {
    showContent();
  }

  protected void showEmptyState() {
    showEmpty();
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.b, container, false);
  }

  /**
   * Setup order matters: the delegates must exist before initViews and the title calls use
   * getTitleDelegate, and both handlers must exist before any view callback can request data.
   */
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    // Throws if the fragment was created without arguments; customType 3 turns on the per-rank
    // source path and the five-page limit.
    this.customType = getArguments().getInt("custom_type");

    initFragmentDelegates();

    // The three titles are indexed by rankIndex in getSourcePath.
    this.rankTitles = new ArrayList();
    this.rankTitles.add(getContext().getString(com.zaltatro.common.R.string.kg_rank_today));
    this.rankTitles.add(getContext().getString(com.zaltatro.common.R.string.kg_rank_month));
    this.rankTitles.add(getContext().getString(com.zaltatro.common.R.string.kg_rank_total));

    this.playbackHandler = new PlaybackHandler(getWorkLooper());
    this.loadHandler = new LoadHandler(getWorkLooper());
    this.resultHandler = new ResultHandler(this);

    this.activity = getActivity();

    // Also resets pageIndex to 0 and pageSize to 100.
    registerEditModeReceiver();

    initViews(getView());
    getTitleDelegate().setDividerVisible(false);

    showLoading();

    initTitleBar();

    updateTitleSkin();
    updateTitleAlpha(false);
  }

  /**
   * Makes the title bar transparent and sets the fade range to the color-change limit minus the
   * status bar height, so the bar is fully faded in once the list has scrolled by that distance.
   */
  private void initTitleBar() {
    getTitleDelegate().setTransparentMode();

    this.statusBarHeight = ScrollFadeController.getStatusBarHeight();
    this.colorChangeLimit = getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.new_special_title_change_color_limit);

    this.headerHeight = DisplayUtils.dipToPx(getContext(), 195.0F);
    this.titleColorHelper.setScrollRange(this.colorChangeLimit - this.statusBarHeight);

    this.titleColorHelper.setBackgroundView(getTitleDelegate().getBarBackground());
    this.titleColorHelper.setContentView(getTitleDelegate().getTitleContentView());
  }

  /**
   * White (-1) is used over the header image; otherwise the skin's primary title color is applied
   * to the back icon, title text and menu icons alike.
   */
  private void applyTitleTheme(boolean useWhite) {
    if (getTitleDelegate() == null) {
      return;
    }
    int color = useWhite ? -1 : SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR);
    getTitleDelegate().setBackIconColor(color);
    getTitleDelegate().setTitleTextColor(color);
    getTitleDelegate().setMenuIconColor(color);
  }

  /**
   * Only skins that are neither solid nor custom get the skin's title background image; the other
   * two kinds fall back to the default bar background.
   */
  private void updateTitleSkin() {
    if (getTitleDelegate() == null) {
      return;
    }
    if (!SkinUtils.isSolidSkin() && !SkinUtils.isCustomSkin()) {
      getTitleDelegate().setSkinBackgroundEnabled(true);
      getTitleDelegate().setTitleBarBackground(SkinManager2.getInstance().getTitleBackground());
    } else {
      getTitleDelegate().setSkinBackgroundEnabled(false);
      getTitleDelegate().resetTitleBarBackground();
    }
  }

  private void registerEditModeReceiver() {
    IntentFilter intentfilter = new IntentFilter();
    intentfilter.addAction("com.zaltatro.android.net_music_list_edit_mode_action");
    BroadcastHelper.registerReceiver(this.editModeReceiver, intentfilter);
    this.pageIndex = 0;
    this.pageSize = 100;
  }

  /**
   * The play-mode delegate is enabled only when playModeEnabled is true, and it must be enabled
   * before initDelegates runs.
   */
  private void initFragmentDelegates() {
    if (this.playModeEnabled) {
      enablePlayModeDelegate();
    }
    enableTitleDelegate();
    initDelegates();
  }

  protected String getExtraTag() {
    return "";
  }

  protected abstract AlbumSongsResult loadRankPage(int page, String type)
    throws Exception;

  /**
   * Plays the tapped song once the play-note animation ends, then records it as selected and
   * rebuilds the list.
   */
  protected void showSongPopup(final int index, View view)
  {
    ActionSheetHelper.animateToPlayNote(getContext(), view, new ActionSheetHelper.ActionSheetCallback() {
      public void onAnimationEnd() {
        AbsRanklistNetSongListFragment.this.playSong(index, false, true);
        AbsRanklistNetSongListFragment.this.selectedIndex = index;

        AbsRanklistNetSongListFragment.this.refreshSongs();
      }
    });
  }

  /**
   * For customType 3 the current rank title is appended; for example, with rankIndex 1 the path
   * becomes the parent path plus "/" plus the second of the three rank titles.
   */
  public String getSourcePath()
  {
    String sourcePath = super.getSourcePath();
    if (this.customType == 3) {
      sourcePath = sourcePath + "/" + this.rankTitles.get(this.rankIndex);
    }
    if (DebugLog.isDebug) {
      DebugLog.logDebug("zhpu_best_path", "path : " + sourcePath);
    }
    return sourcePath;
  }

  private void refreshSongs() {
    updateSongList();
  }

  /**
   * Snapshot of songList, so later appends do not change the array being played.
   */
  private KGSong[] toSongArray() {
    return (KGSong[])this.songList.toArray(new KGSong[0]);
  }

  /**
   * Lets a subclass take over the play-all action; returning true skips the default playAllSongs
   * call.
   */
  protected abstract boolean interceptPlay(KGSong[] songs);

  protected abstract boolean interceptPlayAt(KGSong[] songs, int index);

  /**
   * Plays the whole loaded list starting at index; isFromDetail marks that song as clicked, and
   * isLongPressed is passed on to the playback service.
   */
  private void playSong(int index, boolean isFromDetail, boolean isLongPressed) {
    KGSong[] songArray = toSongArray();
    if ((isFromDetail) && (songArray.length > index) && 
      (songArray[index] != null)) {
      songArray[index].setClicked(true);
    }

    // Every song is converted and tagged with source type 1018 and the extra tag, so the queue
    // carries the same tags that updateSongList applies.
    KGMusic[] musicArray = new KGMusic[songArray.length];
    String extraTag = getExtraTag();
    for (int i = 0; i < songArray.length; i++) {
      musicArray[i] = songArray[i].toKGMusic();
      musicArray[i].sourceType = 1018;
      if (!TextUtils.isEmpty(extraTag)) {
        musicArray[i].setExtraTag(extraTag);
      }
    }
    // An empty list plays nothing; otherwise the chosen song is traced first, before the subclass
    // can intercept the play.
    if (songArray.length > 0) {
      KGSong[] songOne = new KGSong[1];
      songOne[0] = songArray[index];
      MusicTraceTask.trace(PlayInfoFactory.create(songOne[0].getHash(), "", songOne[0].getFileName()));

      // Returning true from the subclass ends here, after the trace but before playAll.
      if (interceptPlayAt(songArray, index)) {
        return;
      }
      Initiator initiator = Initiator.create(getPageKey());

      PlaybackServiceUtil.playAll(this.activity, musicArray, index, -3L, initiator, getContext().getMusicFeesDelegate(), isLongPressed);
    }
  }

  /**
   * Looks up the views, wires the list callbacks and scroll listener, builds the slide header and
   * footers, and starts loading the header background, leaving the screen in the loading state.
   */
  private void initViews(View view)
  {
    this.scrollableLayout = ((KtvScrollableLayout)view.findViewById(R.id.eiw));
    // Collapse distance is the 195 dp header minus the title bar, plus the status bar on API 19
    // and above; for example, 585 px - (144 + 72) = 369 px.
    int maxY = DisplayUtils.dipToPx(this.activity, 195.0F) - (int)(DisplayUtils.getSdkVersion() >= 19 ? getContext().getResources().getDimension(R.dimen.oh) + DisplayUtils.getStatusBarHeight() : getContext().getResources().getDimension(R.dimen.oh));

    this.scrollableLayout.setMaxY(maxY, true);

    this.songListView = ((UIKitSongListView)view.findViewById(R.id.eix));
    this.songListView.setFragment(this);
    this.songListView.setMenu(SongListMenu.create()
      .addMenuItem(R.id.czj)
      .addMenuItem(R.id.cz4)
      .addMenuItem(R.id.cz2)
      .addMenuItem(R.id.czf)
      .addMenuItem(R.id.cyx)
      .addMenuItem(R.id.cyz)
      .addMenuItem(R.id.czr)
      .addMenuItem(R.id.czv)
      .addMenuItem(R.id.cz8)
      .addMenuItem(R.id.cza)
      .addMenuItem(R.id.cyu)
      .addMenuItem(R.id.czp)
      .getMenu());
    // When the list's edit mode ends, the select bar is shown again, the edit bottom bar is hidden
    // and select-all is unchecked.
    this.songListView.handleEvent(new SongListCallbacks.StateListener()
    {
      public void onStart() {
      }

      public void onEnd() {
        if (AbsRanklistNetSongListFragment.this.selectBar != null) {
          AbsRanklistNetSongListFragment.this.selectBar.setVisibility(View.VISIBLE);
        }
        if (AbsRanklistNetSongListFragment.this.editBottomBar != null) {
          AbsRanklistNetSongListFragment.this.editBottomBar.setVisibility(View.GONE);
        }
        if (AbsRanklistNetSongListFragment.this.selectAllCheckBox != null)
          AbsRanklistNetSongListFragment.this.selectAllCheckBox.setChecked(false);
      }
    });
    this.songListView.handleEvent(new SongListCallbacks.LoadListener()
    {
      public void onPreLoad() {
      }

      public void onLastItemReached() {
      }

      // Fired by the list when it nears its end; loads another page while the server total exceeds
      // the pages fetched so far, otherwise shows the song-count footer.
      public void onAutoLoad() {
        if (AbsRanklistNetSongListFragment.this.isLoading) {
          return;
        }

        // With totalCount 230 and pageSize 100: at pageIndex 2, 230 > 200 so a third page is
        // requested; at pageIndex 3, 230 > 300 is false and the count footer appears.
        if (AbsRanklistNetSongListFragment.this.totalCount > AbsRanklistNetSongListFragment.this.pageSize * AbsRanklistNetSongListFragment.this.pageIndex) {
          if (AbsRanklistNetSongListFragment.this.headerView != null) {
            AbsRanklistNetSongListFragment.this.headerView.setVisibility(View.VISIBLE);
          }
          AbsRanklistNetSongListFragment.this.requestMoreData(); } else { View view;
          if ((view = AbsRanklistNetSongListFragment.this.getCountHeaderView()) != null)
            view.setVisibility(View.VISIBLE);
        }
      }
    });
    this.songListView.handleEvent(new SongListCallbacks.RangeActionListener()
    {
      // Scrolls the outer layout by extra and returns in result[1] the distance actually moved,
      // which is less than extra once the layout reaches its collapse limit.
      public void onRangeAction(int type, int extra, int[] result) {
        int preY = AbsRanklistNetSongListFragment.this.scrollableLayout.getCurY();

        AbsRanklistNetSongListFragment.this.scrollableLayout.scrollTo(0, preY + extra);
        int curY = AbsRanklistNetSongListFragment.this.scrollableLayout.getCurY();
        result[1] = (curY - preY);
      }
    });
    this.recyclerView = ((KGRecyclerView)view.findViewById(android.R.id.list));

    // The outer layout scrolls together with the recycler view returned by getScrollableView.
    this.scrollableLayout.getHelper().setCurrentScrollableContainer(this);

    this.titleBarHeight = getContext().getResources().getDimensionPixelSize(R.dimen.oh);
    removeViewFromSkinEngine(findViewById(R.id.yz));

    // On API 19 and above the status bar height is added, matching the collapse distance computed
    // above.
    if (DisplayUtils.getSdkVersion() >= 19) {
      this.titleBarHeight = (getContext().getResources().getDimensionPixelSize(R.dimen.oh) + DisplayUtils.getStatusBarHeight());
    }
    this.slideHeaderBottomHeight = getContext().getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.bills_detail_slideheader_bottombar_content_height);

    this.loadingLayout = ((LinearLayout)view.findViewById(R.id.c6p));
    this.headerLayout = ((LinearLayout)view.findViewById(R.id.c4o));
    // Places the header layout where the 195 dp header ends, less the header bar height and, on
    // API 19 and above, the status bar.
    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)this.headerLayout.getLayoutParams();
    float titleHeight = getResources().getDimension(com.zaltatro.common.R.dimen.common_bar_header_bg_height);
    params.topMargin = ((int)(DisplayUtils.dipToPx(this.activity, 195.0F) - titleHeight));
    if (DisplayUtils.getSdkVersion() >= 19) {
      params.topMargin -= DisplayUtils.getStatusBarHeight();
    }
    this.headerLayout.setLayoutParams(params);

    this.loadFailureView = ((KGLoadFailureCommonViewBase)view.findViewById(R.id.d5n));
    this.emptyView = view.findViewById(com.zaltatro.common.R.id.common_empty);
    this.loadFailureView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        try {
          DataCollector.getInstance().collectClick(v);
        }
        catch (Throwable ignored) {
        }
        onRetryClick(v);
      }

      // Retry goes through to loading only when a network is available and the app is online;
      // otherwise it shows a tip and keeps the error state.
      public void onRetryClick(View v) {
        // A fresh page loader is built for each retry attempt.
        AbsRanklistNetSongListFragment.this.createPageLoader();
        if (!DisplayUtils.isNetworkAvailable(AbsRanklistNetSongListFragment.this.getApplicationContext())) {
          AbsRanklistNetSongListFragment.this.showToast(R.string.b2p);
          AbsRanklistNetSongListFragment.this.showError();
          return;
        }
        if (!EnvManager.isOnline()) {
          DisplayUtils.showOfflineTip(AbsRanklistNetSongListFragment.this.getContext());
          AbsRanklistNetSongListFragment.this.showError();
          return;
        }
        // The flag makes the next load-handler pass reset statistics timing and record a retry.
        AbsRanklistNetSongListFragment.this.retryRequested = true;
        if (AbsRanklistNetSongListFragment.this.statisticsHelper != null) {
          AbsRanklistNetSongListFragment.this.statisticsHelper.setRetrying(true);
        }

        AbsRanklistNetSongListFragment.this.onBeforeRequest();
        AbsRanklistNetSongListFragment.this.showLoading();
        AbsRanklistNetSongListFragment.this.requestMoreData();
      }
    });
    // Must run before showLoading below, which calls the page loader.
    createPageLoader();
    this.titleTextView = ((MarqueeTextView)findViewById(R.id.bde));
    this.slideHeaderView = new KGSlideHeaderView(getContext());
    this.headerContentView = createHeaderView();
    // The slide header and the subclass header are stacked in one frame and added as the layout's
    // first child, so they scroll above the list.
    FrameLayout frameLayout = new FrameLayout(getContext());
    frameLayout.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
    frameLayout.addView(this.slideHeaderView, 0);
    frameLayout.addView(this.headerContentView, 1);
    this.scrollableLayout.addView(frameLayout, 0);

    // Both views are footers of the song list: the loading view from createTopView and then the
    // count view.
    this.headerView = createTopView();
    this.songListView.addFooterView(this.headerView);

    this.songListView.addFooterView(getCountHeaderView());

    showHeaderView();

    // Sizes the slide header from the screen width and the subclass header content.
    this.slideHeaderView.setDefaultSlideHeaderViewHeight(DisplayUtils.getScreenWidth(), this.headerContentView);

    this.imageLoader = new AsyncImageLoader(this.activity);
    loadSlideBackground();

    showLoading();

    // Drives the title bar fade from the collapse progress; currentY 60 of maxY 120 gives 0.5,
    // which is not below 0.5, so the title switches to skin colors at half fade.
    this.scrollableLayout.setOnScrollListener(new KtvScrollableLayout.OnScrollListener()
    {
      public void onScroll(int currentY, int maxY, int unused) {
        float alpha = (float) currentY / maxY;

        // At or below zero the title is white and clear; at or above one it uses skin colors and
        // is fully faded in.
        if ((alpha > 0.0F) && (alpha < 1.0F)) {
          AbsRanklistNetSongListFragment.this.applyTitleTheme(alpha < 0.5F);
          AbsRanklistNetSongListFragment.this.titleColorHelper.setFadeProgress(alpha);
        } else if (alpha >= 1.0F) {
          AbsRanklistNetSongListFragment.this.applyTitleTheme(false);
          AbsRanklistNetSongListFragment.this.titleColorHelper.setFadeProgress(1.0F);
        } else {
          AbsRanklistNetSongListFragment.this.applyTitleTheme(true);
          AbsRanklistNetSongListFragment.this.titleColorHelper.setFadeProgress(0.0F);
        }

        // Passes the current scroll offset on to the song list.
        if (AbsRanklistNetSongListFragment.this.songListView != null)
          AbsRanklistNetSongListFragment.this.songListView.onDataRangeChanged(0, currentY);
      }

      public void onAction(MotionEvent event, int currentY, int maxY, int extra)
      {
      }
    });
  }

  public View getScrollableView() {
    return this.recyclerView;
  }

  /**
   * true shows the fully faded-in title with skin colors; false shows the clear title with white
   * icons and text.
   */
  private void updateTitleAlpha(boolean animated) {
    if (animated) {
      applyTitleTheme(false);
      this.titleColorHelper.setFadeProgress(1.0F);
    } else {
      applyTitleTheme(true);
      this.titleColorHelper.setFadeProgress(0.0F);
    }
  }

  /**
   * Inflates the count view once and refreshes its label from the current songList size each time;
   * with no songs, the label is left as it was.
   */
  private View getCountHeaderView() {
    if (this.countHeaderView == null) {
      this.countHeaderView = getContext().getLayoutInflater().inflate(R.layout.c8r, null);
    }
    if (this.songList.size() > 0) {
      ((TextView)this.countHeaderView.findViewById(R.id.c4a)).setText("共有" + this.songList.size() + "首歌曲");
    }
    return this.countHeaderView;
  }

  /**
   * Requires the count view and the loading footer to exist, so it runs only after both are
   * created in initViews.
   */
  protected void showHeaderView() {
    this.countHeaderView.setVisibility(View.GONE);
    this.headerView.setVisibility(View.VISIBLE);
  }

  /**
   * Links a new loader to the failure view so it can show or hide the failure state.
   */
  private void createPageLoader() {
    this.pageLoader = LoadReporter.newBuilder()
      .setFailureView(this.loadFailureView).build();
  }

  /**
   * Hides the list, the empty view and both header views so only the loading layout shows.
   */
  protected void showLoading()
  {
    this.pageLoader.notifyContentShown();
    this.loadingLayout.setVisibility(View.VISIBLE);
    this.emptyView.setVisibility(View.GONE);
    this.headerLayout.setVisibility(View.GONE);
    this.headerView.setVisibility(View.GONE);
    this.songListView.setVisibility(View.GONE);
  }

  /**
   * Marks the load successful and shows the list; the loading footer's visibility is left
   * unchanged.
   */
  private void showContent() {
    this.pageLoader.notifyContentShown();
    this.pageLoader.succeed();
    this.loadingLayout.setVisibility(View.GONE);
    this.emptyView.setVisibility(View.GONE);
    this.headerLayout.setVisibility(View.GONE);
    this.songListView.setVisibility(View.VISIBLE);
  }

  private void showEmpty() {
    this.pageLoader.notifyContentShown();
    this.pageLoader.succeed();
    this.loadingLayout.setVisibility(View.GONE);
    this.emptyView.setVisibility(View.VISIBLE);
    this.headerLayout.setVisibility(View.GONE);
    // INVISIBLE rather than GONE keeps the list's space in the layout while the empty view is
    // shown.
    this.songListView.setVisibility(View.INVISIBLE);
  }

  /**
   * The page loader shows the failure view; every other content view is hidden.
   */
  private void showError() {
    this.pageLoader.showLoadFailedLegacy();
    this.loadingLayout.setVisibility(View.GONE);
    this.emptyView.setVisibility(View.GONE);
    this.headerLayout.setVisibility(View.GONE);
    this.songListView.setVisibility(View.GONE);
  }

  /**
   * Shows the list with the header layout, without marking the page loader successful.
   */
  protected void showListContent() {
    this.pageLoader.notifyContentShown();
    this.loadingLayout.setVisibility(View.GONE);
    this.emptyView.setVisibility(View.GONE);
    this.headerLayout.setVisibility(View.VISIBLE);
    this.songListView.setVisibility(View.VISIBLE);

    this.headerView.setVisibility(View.GONE);
  }

  public void turnToEditMode() {
    this.songListView.setEditMode(1);
  }

  /**
   * Stops both work handlers, drops queued results and unregisters the edit-mode receiver before
   * the view is destroyed, so no queued message reaches a destroyed view.
   */
  public void onDestroyView()
  {
    cancleHandler(this.loadHandler);
    cancleHandler(this.playbackHandler);
    clearPendingMessages();
    BroadcastHelper.unregisterReceiver(this.editModeReceiver);

    if (this.pageLoader != null) {
      this.pageLoader.cancel();
    }
    super.onDestroyView();
  }

  public void clearPendingMessages()
  {
    if (this.resultHandler != null)
      this.resultHandler.removeCallbacksAndMessages(null);
  }

  /**
   * Uses the cached merged bitmap when it is available; otherwise, when coverUrl is set, loads the
   * image and shows a default drawable until it arrives.
   */
  protected void loadSlideBackground()
  {
    try
    {
      if (BitmapUtils.isAvailable(this.slideBackgroundBitmap)) {
        this.slideHeaderView.setSlideHeaderBackground(this.slideBackgroundBitmap);
        return;
      }

      // Without a cover URL nothing is loaded and the current header background is kept.
      if (TextUtils.isEmpty(this.coverUrl))
        return;
      String etag = DisplayUtils.getImageUrl(getContext(), this.imagePath);

      // Cache file name derived from imagePath under the bill classification directory.
      this.imageCacheKey = (StoragePaths.netBillClassficationDir + StringUtils.toCacheName(this.imagePath));
      Bitmap bgBitmap = this.imageLoader.loadImage(etag, this.imageCacheKey, new AsyncImageLoader.ImageLoadCallback()
      {
        public void imageLoaded(Bitmap bitmap, String imagePath) {
          if ((bitmap != null) && (!TextUtils.isEmpty(imagePath))) {
            AbsRanklistNetSongListFragment.this.applyBlurBackground(bitmap);
          }
        }

      });
      // A null return means the image is loading asynchronously; the callback applies it when
      // ready.
      if (bgBitmap == null)
        this.slideHeaderView.setSlideHeaderBackground(R.drawable.bzx);
      else
        applyBlurBackground(bgBitmap);
    }
    catch (Exception e)
    {
      DebugLog.printException(e);
    }
  }

  /**
   * Loads the cover image and merges it with originalBitmap into slideBackgroundBitmap, either
   * right away from the cache or later from the callback.
   */
  private void applyBlurBackground(final Bitmap originalBitmap)
  {
    String blurUrl = this.coverUrl;
    if (!TextUtils.isEmpty(this.coverUrl)) {
      // Removes the size segment, so ".../{size}/a.jpg" becomes ".../a.jpg".
      blurUrl = this.coverUrl.replace("/{size}/", "/");
    }

    // Cache key is built from the unmodified coverUrl, not from the stripped URL.
    String blurCacheKey = StoragePaths.netBillClassficationDir + StringUtils.toCacheName(this.coverUrl);
    Bitmap blurredBitmap = this.imageLoader.loadImage(blurUrl, blurCacheKey, new AsyncImageLoader.ImageLoadCallback()
    {
      public void imageLoaded(Bitmap bitmap, String imagePath) {
        if ((bitmap != null) && (!TextUtils.isEmpty(imagePath)))
          try {
            AbsRanklistNetSongListFragment.this.slideBackgroundBitmap = BitmapUtils.mergeBitmaps(bitmap, originalBitmap);
            AbsRanklistNetSongListFragment.this.slideHeaderView.setSlideHeaderBackground(AbsRanklistNetSongListFragment.this.slideBackgroundBitmap);
          } catch (OutOfMemoryError e) {
            DebugLog.printException(e);
          }
      }
    });
    if (blurredBitmap != null) {
      this.slideBackgroundBitmap = BitmapUtils.mergeBitmaps(blurredBitmap, originalBitmap);
      this.slideHeaderView.setSlideHeaderBackground(this.slideBackgroundBitmap);
    }
  }

  /**
   * Resets the header to the default drawable and releases the image loader; onFragmentRestart
   * loads the background again.
   */
  public void onFragmentStop()
  {
    super.onFragmentStop();
    this.slideHeaderView.setSlideHeaderBackground(R.drawable.bzx);
    this.imageLoader.release();
  }

  public void onFragmentPause()
  {
    super.onFragmentPause();
  }

  public void onFragmentRestart()
  {
    super.onFragmentRestart();
    loadSlideBackground();
  }

  /**
   * Any screen change leaves edit mode.
   */
  public void onScreenStateChanged(int newScreen)
  {
    super.onScreenStateChanged(newScreen);

    if (this.songListView != null)
      this.songListView.setEditMode(0);
  }

  /**
   * Reapplies the title skin and restores the bar alpha and icon colors from the saved fade state;
   * for example, progress 0.4 gives alpha 102, and scrollY 30 with range 100 gives 60 < 100, so
   * the icons stay white.
   */
  protected void onSkinAllChanged()
  {
    super.onSkinAllChanged();
    updateTitleSkin();
    getTitleDelegate().setTitleBarAlpha((int)(this.titleColorHelper.getFadeProgress() * 255.0F));
    applyTitleTheme(this.titleColorHelper.getScrollY() * 2 < this.titleColorHelper.getScrollRange());
    if (this.skinChanged);
  }

  protected abstract NetworkRequest2 createDataRequest();

  protected abstract BannerLoader.BannerInfo fetchRankInfo()
    throws Exception;

  protected abstract void onRankInfoReady(BannerLoader.BannerInfo rankInfo);

  /**
   * Hook called with each non-empty page just before it is added to songList, while the list lock
   * is held.
   */
  protected void onSongsAppended(List<KGSong> songs)
  {
  }

  protected int getStatisticsPosition()
  {
    return 0;
  }

  protected void onBeforeRequest()
  {
  }

  protected abstract View createHeaderView();

  protected abstract View createTopView();

  /**
   * Runs page loads and rank-info fetches off the result handler and sends each outcome to
   * resultHandler only while the fragment is alive.
   */
  class LoadHandler extends SafeHandler
  {
    public LoadHandler(Looper looper)
    {
      super(looper);
    }

    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
      case 0:
        // A retry restarts timing and is recorded with retry type 5; a normal load is recorded
        // with load type 3.
        if ((AbsRanklistNetSongListFragment.this.statisticsHelper != null) && (AbsRanklistNetSongListFragment.this.statisticsHelper.isEnabled())) {
          if (AbsRanklistNetSongListFragment.this.retryRequested) {
            AbsRanklistNetSongListFragment.this.retryRequested = false;
            AbsRanklistNetSongListFragment.this.statisticsHelper.reset();
            AbsRanklistNetSongListFragment.this.statisticsHelper.restartTiming();
            AbsRanklistNetSongListFragment.this.statisticsHelper.startRequest();
            AbsRanklistNetSongListFragment.this.statisticsHelper.setRetryType(5);
          } else {
            AbsRanklistNetSongListFragment.this.statisticsHelper.startRequest();
            AbsRanklistNetSongListFragment.this.statisticsHelper.setLoadType(3);
          }
        }

        AlbumSongsResult result;
        try {
          // pageIndex is incremented before the request so loadRankPage receives the page number
          // being fetched; both failure paths below undo it.
          AbsRanklistNetSongListFragment.this.isLoading = true;
          AbsRanklistNetSongListFragment.this.pageIndex += 1;
          // For customType 3, pages past 5 are not requested.
          if ((AbsRanklistNetSongListFragment.this.customType == 3) && (AbsRanklistNetSongListFragment.this.pageIndex > 5)) {
            return;
          }

          result = AbsRanklistNetSongListFragment.this.loadRankPage(AbsRanklistNetSongListFragment.this.pageIndex, AbsRanklistNetSongListFragment.this.rankType);

          AbsRanklistNetSongListFragment.this.requestTask = AbsRanklistNetSongListFragment.this.createDataRequest();
        }
        catch (Exception e) {
          // On an exception the page number is restored so the same page is requested next time.
          AbsRanklistNetSongListFragment.this.isLoading = false;
          AbsRanklistNetSongListFragment.this.pageIndex -= 1;
          if ((AbsRanklistNetSongListFragment.this.resultHandler != null) && (AbsRanklistNetSongListFragment.this.isAlive())) {
            AbsRanklistNetSongListFragment.this.resultHandler.sendEmptyMessage(2);
            if ((AbsRanklistNetSongListFragment.this.statisticsHelper != null) && (AbsRanklistNetSongListFragment.this.statisticsHelper.isEnabled())) {
              AbsRanklistNetSongListFragment.this.statisticsHelper.markException();
              AbsRanklistNetSongListFragment.this.statisticsHelper.setRequestResult(false, false);
              AbsRanklistNetSongListFragment.this.statisticsHelper.endRequest();
            }
          }
          return;
        }
        // A status of 0 counts as a failed load: the page number is undone and a failure message
        // is sent.
        if ((result != null) && (result.hasStatus()) && (result.getStatus() == 0)) {
          AbsRanklistNetSongListFragment.this.isLoading = false;
          if (DebugLog.isDebug) {
            DebugLog.logInfo("LDMSS崩溃了");
          }
          AbsRanklistNetSongListFragment.this.pageIndex -= 1;
          if ((AbsRanklistNetSongListFragment.this.statisticsHelper != null) && (AbsRanklistNetSongListFragment.this.statisticsHelper.isEnabled())) {
            AbsRanklistNetSongListFragment.this.statisticsHelper.setRequestResult(true, false);
            AbsRanklistNetSongListFragment.this.statisticsHelper.endRequest();
          }

          if ((AbsRanklistNetSongListFragment.this.resultHandler != null) && (AbsRanklistNetSongListFragment.this.isAlive())) {
            AbsRanklistNetSongListFragment.this.resultHandler.sendEmptyMessage(2);
          }
          return;
        }

        // The request counts as having data only when the result holds at least one song.
        if ((AbsRanklistNetSongListFragment.this.statisticsHelper != null) && (AbsRanklistNetSongListFragment.this.statisticsHelper.isEnabled())) {
          AbsRanklistNetSongListFragment.this.statisticsHelper.setRequestResult(true, (result != null) && (result.getSongs() != null) && (result.getSongs().size() > 0));

          AbsRanklistNetSongListFragment.this.statisticsHelper.endRequest();
        }

        // Waits for the fragment's first start before posting, so the result is not applied
        // earlier.
        AbsRanklistNetSongListFragment.this.waitForFragmentFirstStart();
        if ((AbsRanklistNetSongListFragment.this.resultHandler != null) && (AbsRanklistNetSongListFragment.this.isAlive())) {
          Message msgResult = new Message();
          msgResult.obj = result;
          msgResult.what = 1;
          AbsRanklistNetSongListFragment.this.resultHandler.sendMessage(msgResult);
        }
        break;
      // Fetches rank info and passes it to onRankInfoReady through result message 5; a failure is
      // only logged.
      case 3:
        try {
          BannerLoader.BannerInfo rankInfo = AbsRanklistNetSongListFragment.this.fetchRankInfo();
          AbsRanklistNetSongListFragment.this.waitForFragmentFirstStart();
          if ((AbsRanklistNetSongListFragment.this.resultHandler != null) && (AbsRanklistNetSongListFragment.this.isAlive())) {
            Message msgResult = new Message();
            msgResult.obj = rankInfo;
            msgResult.what = 5;
            AbsRanklistNetSongListFragment.this.resultHandler.sendMessage(msgResult); } 
        }
        catch (Exception e) {
          DebugLog.printException(e);
        }
        break;
      }
    }
  }

  /**
   * Applies load outcomes to the fragment; it is static and receives the fragment as an argument.
   */
  private static class ResultHandler extends FragmentMessageHandler<AbsRanklistNetSongListFragment>
  {
    public ResultHandler(AbsRanklistNetSongListFragment owner)
    {
      super(owner);
    }

    protected void handleFragmentMessage(AbsRanklistNetSongListFragment fragment, Message msg) {
      switch (msg.what)
      {
      case 1:
        AlbumSongsResult result = (AlbumSongsResult)msg.obj;
        if (result != null) {
          // A result that is not marked successful only hides the loading footer; pageIndex and
          // the pending flag stay as they are.
          if (!result.isSuccess()) {
            fragment.hideLoadingView();
            return;
          }
          // A zero or negative total leaves the previous totalCount in place.
          if (result.getTotal() > 0) {
            fragment.totalCount = result.getTotal();
          }
          // Results without a status field cap the total at 500, so a reported 800 becomes 500 and
          // paging stops after five pages of 100.
          if ((!result.hasStatus()) && (fragment.totalCount > 500)) {
            fragment.totalCount = 500;
          }
          if (!TextUtils.isEmpty(result.getListTitle())) {
            fragment.listTitle = result.getListTitle();
          }

          if (DebugLog.isDebug) {
            DebugLog.logInfo("LDMSS获取了数据");
          }

          if (!fragment.hasLoadedData) {
            fragment.hasLoadedData = true;
            fragment.updateSongList();
          }

          ArrayList<KGSong> songs = result.getSongs();

          if ((fragment.statisticsHelper != null) && (fragment.statisticsHelper.isEnabled()))
            fragment.reportStatistics((songs != null) && (songs.size() > 0));
          fragment.hideLoadingView();

          // Page 1 replaces the list, so a reload after a reset does not keep stale songs; later
          // pages append.
          if ((songs != null) && (songs.size() > 0)) {
            synchronized (fragment.songList) {
              if (fragment.pageIndex == 1) {
                fragment.songList.clear();
              }
              fragment.onSongsAppended(songs);
              fragment.songList.addAll(songs);
            }
            fragment.updateSongList();
            fragment.isRequestPending = false;
            fragment.showContentState();
          } else if (((songs != null) && (songs.size() == 0)) && (fragment.pageIndex == 1)) {
            System.out.println("handleMessage ---> 条件2");
            fragment.isRequestPending = false;
            fragment.showEmptyState();

            fragment.pageIndex -= 1;
          } else {
            System.out.println("handleMessage ---> 条件3");

            // A null list or an empty later page ends paging: the count footer is shown and the
            // loaded songs stay on screen.
            View footer = fragment.getCountHeaderView();
            if (footer != null) {
              footer.setVisibility(View.VISIBLE);
            }
            fragment.updateSongList();
            fragment.isRequestPending = false;
            fragment.showContentState();
          }

          fragment.resetPullList();
        } else {
          // A null result undoes the page number, shows the error state and records a stat event.
          fragment.pageIndex -= 1;
          fragment.isRequestPending = false;
          fragment.onRequestEnd();
          StatisticsManager.onEvent(new GuessStatEvent(fragment.getContext(), 2));
        }
        break;
      // Sent by the load handler when a request throws or returns status 0.
      case 2:
        fragment.isRequestPending = false;
        fragment.onRequestEnd();
        break;
      // Rebuilds the list view from songList.
      case 4:
        fragment.updateSongList();
        break;
      case 5:
        fragment.onRankInfoReady((BannerLoader.BannerInfo)msg.obj);
        break;
      }
    }
  }

  /**
   * Runs play-all and share on the work looper; the refresh message is forwarded to resultHandler
   * only while the fragment is alive.
   */
  private class PlaybackHandler extends SafeHandler
  {
    public PlaybackHandler(Looper looper)
    {
      super(looper);
    }

    public void handleMessage(Message msg) {
      switch (msg.what)
      {
      // Plays the songs array from position 0 unless the subclass intercepts it.
      case 3:
        if (!AbsRanklistNetSongListFragment.this.interceptPlay(AbsRanklistNetSongListFragment.this.songs)) {
          Initiator initiator = Initiator.create(AbsRanklistNetSongListFragment.this.getPageKey());
          PlaybackServiceUtil.playAllSongs(AbsRanklistNetSongListFragment.this.getApplicationContext(), AbsRanklistNetSongListFragment.this.songs, 0, -3L, initiator, AbsRanklistNetSongListFragment.this.getContext().getMusicFeesDelegate());
        }

        break;
      // msg.obj must be a KGSong; its title, hash, album, name and cover are passed to the share
      // call.
      case 1:
        KGSong kgSong = (KGSong)msg.obj;
        ShareUtils.shareSinger(AbsRanklistNetSongListFragment.this.getActivity(), kgSong.getShareTitle(), kgSong.getHash(), kgSong.getAlbumName(), kgSong.getSongName(), kgSong.getCoverUrl());
        break;
      case 4:
        if ((AbsRanklistNetSongListFragment.this.resultHandler != null) && (AbsRanklistNetSongListFragment.this.isAlive()))
          AbsRanklistNetSongListFragment.this.resultHandler.sendEmptyMessage(4);
        break;
      }
    }
  }
}
