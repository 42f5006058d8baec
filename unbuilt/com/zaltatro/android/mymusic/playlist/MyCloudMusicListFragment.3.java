package com.zaltatro.android.mymusic.playlist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.LocationDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.MenuHelper;
import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.android.musiccloud.MusicCloudBackupManager;
import com.zaltatro.android.musiccloud.upload.MusicCloudUploadParams;
import com.zaltatro.android.mymusic.playlist.cloudremove.CloudDeleteContract;
import com.zaltatro.android.mymusic.playlist.cloudremove.CloudDeletePresenter;
import com.zaltatro.android.mymusic.playlist.contract.PlaylistSongHelper;
import com.zaltatro.android.mymusic.playlist.contract.SongItemCallback;
import com.zaltatro.android.mymusic.playlist.data.manager.PlaylistDataManager;
import com.zaltatro.android.mymusic.playlist.data.source.PlaylistSource;
import com.zaltatro.android.netmusic.bills.special.collect.model.SpecialCollectUserModel;
import com.zaltatro.android.netmusic.bills.special.collect.view.SpecialCollectUserView;
import com.zaltatro.android.netmusic.bills.special.superior.dialog.ImageSaver;
import com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialHeaderBitmapLoader;
import com.zaltatro.android.netmusic.bills.localplaying.CloudMusicSyncController;
import com.zaltatro.common.base.page.PageInfoAnnotation;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.broadcast.BroadcastUtil;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.common.widget.LetterListViewNew;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.fanxing.staronline.entity.StartStatusEntity;
import com.zaltatro.fanxing.staronline.presenter.SpecialUserLivePresenter;
import com.zaltatro.framework.common.utils.stacktrace.StackTraceHandler;
import com.zaltatro.framework.statistics.trace.StatisticsHelper;

import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Playlist page showing a header plus the song list, with drag reordering, edit-mode upload to the
 * music cloud and broadcast-driven refreshes.
 */
@PageInfoAnnotation(id = 969347165)
@FragmentConfig(value = 6)
public class MyCloudMusicListFragment extends DelegateFragment implements View.OnClickListener,
    LocationDelegate.LocationCallback, TitleDelegate.TitleBarCallback,
    PlaylistSource.Callback, CloudDeleteContract.View,
    SongItemCallback.Listener, PlaylistPageView, PlaylistEditHost, SpecialCollectUserView,
    SpecialHeaderBitmapLoader.HeaderBitmapListener, LetterListViewNew.OnLetterChangeListener
{
  /** Decoded header cover bitmaps, keyed by playlist id. */
  private static Map<Integer, Pair<Bitmap, SpecialHeaderBitmapLoader.HeaderBitmaps>> bitmapCache = new WeakHashMap<>();
  String playlistName;
  private Context appContext;
  private ImageView coverImageView;
  private View headerContainer;
  private AsyncImageLoader imageLoader;
  private int selectedIndex;
  Playlist playlist;
  public TextView headerTitleText;
  private int headerHeight;
  private View emptyView;
  private View headerTopView;
  private View headerSubView;
  private TextView headerInfoText;
  private Button searchButton;
  protected ImageSaver imageSaver;
  private Bundle args;
  public View headerTitleLayout;
  private CloudMusicSyncController syncController;
  public TextView headerSubtitleText;
  private Button addSongsButton;
  private Button recyclerButton;
  private ArrayList<SpecialCollectUserModel> collectUsers;
  private FragmentHandler fragmentHandler;
  private StartStatusEntity liveStatus;
  private PlaylistAdapter adapter;
  private String globalCollectionId;
  private boolean isOwnList;
  private View contentView;
  private View listContainer;
  private CloudDeleteContract.Presenter cloudDeletePresenter;
  private LinearLayout addSongsLayout;
  protected int listMode;
  StatisticsHelper statisticsHelper;
  private KGCommonButton bottomButton;
  private SongItemCallback.Helper songItemHelper;
  private LinearLayout headerBottomLayout;
  private KGTransTextView playlistNameView;
  ImageView backButton;
  private MusicCloudUploadParams uploadParams;
  private LocationDelegate.ListViewLocationTarget locationTarget;
  private View loadingView;
  private WeakReference<DelegateFragment> fragmentRef;
  private PlaylistDataManager playlistDataManager;
  private SpecialUserLivePresenter livePresenter;
  private LinearLayout bottomBar;
  private MessageHandler messageHandler;
  private int playlistId;
  private final String pageName;
  private final List<KGMusicForUI> songs;
  private List<KGMusicForUI> displaySongs;
  int sourceType;
  private long listUserId;
  int listType;
  private boolean isLoggedIn;
  private boolean showSongTags;
  private boolean isSearchMode;
  protected HashMap<Long, List<SpannableString>> searchHighlights;
  private View headerView;
  private int expandedRightMargin;
  private int normalRightMargin;
  private DragSortListView.DragTouchListener dragTouchListener;
  private final BroadcastReceiver receiver;
  public AbsListView.OnScrollListener scrollListener;
  private View.OnClickListener itemClickListener;

  /**
   * Holds the fragment weakly so a queued message does not keep it alive; messages that arrive
   * after the fragment is collected are dropped.
   */
  private static class UiHandler extends StackTraceHandler
  {
    private WeakReference<MyCloudMusicListFragment> fragmentRef;

    public UiHandler(MyCloudMusicListFragment fragment, Looper looper)
    {
      super(looper);
      fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message message)
    {
      WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
      if (ref != null && ref.get() != null)
        fragmentRef.get().handleUiMessage(message);
    }
  }

  /**
   * Every drag callback holder keeps only a weak reference and does nothing once the fragment is
   * collected or no longer alive.
   */
  private static class DragRemoveListener implements DragSortListView.DragActionListener
  {
    private WeakReference<MyCloudMusicListFragment> fragmentRef;

    public DragRemoveListener(MyCloudMusicListFragment fragment)
    {
      this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onLongPress(int position)
    {
      WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
      if (ref != null && ref.get() != null && fragmentRef.get().isAlive())
        fragmentRef.get().performItemLongClick(position);
    }

    @Override
    public void onRelease()
    {
      WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
      if (ref != null && ref.get() != null && fragmentRef.get().isAlive())
        fragmentRef.get().disableSlide();
    }
  }

  private static class DragMoveListener implements DragSortListView.DropListener
  {
    private WeakReference<MyCloudMusicListFragment> fragmentRef;

    public DragMoveListener(MyCloudMusicListFragment fragment)
    {
      this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void drop(int from, int to)
    {
      WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
      if (ref != null && ref.get() != null && fragmentRef.get().isAlive())
        fragmentRef.get().moveItem(from, to);
    }
  }

  /**
   * Sliding is switched off as soon as a drag moves an item; it also starts off at setup.
   */
  private static class DragStartListener implements DragSortListView.DragListener
  {
    private WeakReference<MyCloudMusicListFragment> fragmentRef;

    public DragStartListener(MyCloudMusicListFragment fragment)
    {
      this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void drag(int from, int to)
    {
      WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
      if (ref != null && ref.get() != null && fragmentRef.get().isAlive())
        fragmentRef.get().getKGPullListDelegate().getDragSortListView().setSlideEnable(false);
    }
  }

  private static class DragSpeedListener implements DragSortListView.DragScrollProfile
  {
    private WeakReference<MyCloudMusicListFragment> fragmentRef;

    public DragSpeedListener(MyCloudMusicListFragment fragment)
    {
      this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public float getSpeed(float ratio, long time)
    {
      WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
      if (ref != null && ref.get() != null && fragmentRef.get().isAlive())
        return fragmentRef.get().getDragSpeed(ratio, time);
      // A gone or dead fragment yields speed 0, so the list does not auto-scroll during a drag.
      return 0.0F;
    }
  }

  @Override
  public void onActivityCreated(Bundle bundle)
  {
    super.onActivityCreated(bundle);
    FavTagHelper.getInstance().reset();
    livePresenter = new SpecialUserLivePresenter(getContext(), new SpecialUserLivePresenter.StatusListener()
    {
      @Override
      public void onSuccess(StartStatusEntity entity)
      {
        Activity activity = MyCloudMusicListFragment.this.getActivity();
        // A finishing activity discards the result; a null activity does not, and the update goes
        // ahead.
        if (activity != null && activity.isFinishing())
          return;
        MyCloudMusicListFragment.this.liveStatus = entity;
        // The entity is stamped with this page's collection id and list owner so that later uses
        // of the live status refer to this list.
        if (MyCloudMusicListFragment.this.liveStatus != null)
        {
          MyCloudMusicListFragment.this.liveStatus.globalCollectionId = MyCloudMusicListFragment.this.globalCollectionId;
          MyCloudMusicListFragment.this.liveStatus.listUserId = MyCloudMusicListFragment.this.listUserId;
        }
        if (entity != null && entity.isLiveStatus())
          MyCloudMusicListFragment.this.showLiveStatus(entity);
      }

      @Override
      public void onError(int code, String msg)
      {
      }
    });
    isLoggedIn = UserPrefs.getValidUserId() != 0L;
    // Saved instance state takes precedence over the current user id when restoring the login
    // flag.
    if (bundle != null)
      isLoggedIn = bundle.getBoolean("isLogined");
    readArguments();
    // UI work goes to the main looper and background work to the work looper.
    fragmentHandler = new FragmentHandler(this, Looper.getMainLooper());
    messageHandler = new MessageHandler(this, getWorkLooper());
    startExposeThread();
    imageLoader = new AsyncImageLoader(getContext());
    appContext = getContext().getApplicationContext();
    initPageState();
    initViews();
    getTitleDelegate().setTitle((CharSequence) getPlaylistTypeName());
    playlistNameView.setText(playlistName);
    getTitleDelegate().setSearchButtonVisible(false);
    registerForContextMenu(getKGPullListDelegate().getListView());
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.zaltatro.android.music.changeto_stopstate");
    filter.addAction("com.zaltatro.android.music.listchanged");
    filter.addAction("com.zaltatro.android.song.change.name.success");
    filter.addAction("com.zaltatro.android.action.download_complete");
    filter.addAction("com.zaltatro.android.action.download_program_complete");
    filter.addAction("com.zaltatro.android.action.cache_complete");
    filter.addAction("com.zaltatro.android.action.offline_list_refresh");
    filter.addAction("com.zaltatro.android.add_net_fav_success");
    filter.addAction("com.zaltatro.android.cloud_music_delete_success");
    filter.addAction("com.zaltatro.android.action.myfav_fastcache_changed");
    filter.addAction("com.zaltatro.android.playlist_update_success");
    filter.addAction("com.zaltatro.android.action.update_list_success_refresh");
    filter.addAction("com.zaltatro.android.action.finish_login");
    filter.addAction("com.zaltatro.android.OfflineManager.offline_update");
    filter.addAction("com.zaltatro.android.user_logout");
    filter.addAction("com.zaltatro.android.user_login_success");
    filter.addAction("com.zaltatro.android.cloud_music_saved");
    filter.addAction("com.zaltatro.android.add_net_has_fav_list");
    filter.addAction("android.intent.action.ACION_PLAYER_REQUEST_MV");
    filter.addAction("com.zaltatro.android.mymusic.fav.earlyfav");
    filter.addAction("android.intent.action.cloudmusic.success");
    filter.addAction("com.zaltatro.android.update_playlist");
    filter.addAction("com.zaltatro.android.action.cache_complete");
    filter.addAction("com.zaltatro.android.clear_song_cache");
    filter.addAction("com.zaltatro.android.cloud_update_coverpic_success");
    filter.addAction("com.zaltatro.android.music.metachanged");
    filter.addAction("com.zaltatro.android.action.local_audio_change");
    filter.addAction("com.zaltatro.android.mymusic.fav.cloudsycing");
    filter.addAction("com.zaltatro.android.music.music_hash_updated");
    filter.addAction("com.zaltatro.android.music.avatarchanged");
    filter.addAction("com.zaltatro.android.music.playstatechanged");
    filter.addAction("com.zaltatro.android.refresh_fav_cover");
    filter.addAction("com.zaltatro.android.add_to_download_manager");
    // Only list types 0 and 1 listen for playlist audio and music updates; these are also the only
    // types marked editable below.
    int type = listType;
    if (type == 0 || type == 1)
    {
      filter.addAction("com.zaltatro.android.update_playlist_audio");
      filter.addAction("com.zaltatro.android.update_playlist_musics");
    }
    BroadcastUtil.registerReceiver(receiver, filter);
    EventBus.getDefault().register(getActivity().getClassLoader(), MyCloudMusicListFragment.class.getName(), this);
    EnvManager.setActivityIndex(19);
    // Built as two separate calls so the normal and edit menus are distinct Menu instances.
    Menu menu = listType == 0 ? MenuHelper.createFavoriteMenu(getContext()) : MenuHelper.createListMenu(this);
    Menu editMenu = listType == 0 ? MenuHelper.createFavoriteMenu(getContext())
        : MenuHelper.createListMenu(this);
    this.adapter = new PlaylistAdapter(this, songs, getKGPullListDelegate().getSongClickListener(),
        getKGPullListDelegate().getSongClickListener(), getKGPullListDelegate().getSongLongClickListener(), buildMenu(), menu, editMenu,
        "我喜欢".equals(playlistName) ? 5 : 10,
        new FavTagHelper.FavTagInfo(getPageKey(), null, "MyCloudMusicListFragment", getContext().getMusicFeesDelegate()), playlistName);
    this.adapter.setSourcePath(getSourcePath());
    this.adapter.setItemClickListener(itemClickListener);
    this.adapter.setShowDivider(false);
    this.adapter.setAdapterListener(new PlaylistAdapter.AdapterListener()
    {
      @Override
      public void onScrolled()
      {
        // Jumps forward by up to 5 rows, capped at the last data row. With 20 songs it moves 5
        // rows down, with 3 songs 2 rows, and with 0 songs the offset clamps to 0 and the
        // selection stays put.
        int count = MyCloudMusicListFragment.this.adapter.getDataCount();
        int offset = 5;
        if (count <= 5)
        {
          count--;
          offset = Math.max(count, 0);
        }
        MyCloudMusicListFragment.this.getListDelegate().getListView()
            .setSelection(MyCloudMusicListFragment.this.getListDelegate().getListView().getFirstVisiblePosition() + offset);
      }

      @Override
      public void onReset()
      {
      }
    });
    this.adapter.setOnCountChangedListener(new BasePlaylistAdapter.OnCountChangedListener()
    {
      @Override
      public void onCountChanged()
      {
        MyCloudMusicListFragment fragment = MyCloudMusicListFragment.this;
        fragment.sendScrollMessage(fragment.adapter.getCount());
      }
    });
    this.adapter.setSourceType(sourceType);
    this.adapter.setFavoriteList(isFavoriteList());
    this.adapter.setPlaylistEditable(listType == 0 || listType == 1);
    this.adapter.setDefaultList(listType == 0);
    this.adapter.setPlaylistId(playlistId);
    this.adapter.setStatisticsPath(getSourcePath());
    this.adapter.setShowSongTags(showSongTags);
    this.adapter.setFactoryManager(getContext().getFactoryManager());
    locationTarget = new LocationDelegate.ListViewLocationTarget(getListDelegate().getListView(), this.adapter, false);
    enableLocationViewDeleagate(locationTarget, this, 2);
    getLocationViewDeleagate().init();
    getKGPullListDelegate().getListView().setHeaderDividersEnabled(false);
    getKGPullListDelegate().getListView().setDivider(null);
    getKGPullListDelegate().getListView().setSlideEnable(false);
    this.headerView = getContext().getLayoutInflater().inflate(com.zaltatro.android.remix.R.layout.c8r, null);
    headerTopView = this.headerView.findViewById(com.zaltatro.android.remix.R.id.yr);
    headerSubView = this.headerView.findViewById(com.zaltatro.android.remix.R.id.y9);
    headerInfoText = (TextView) this.headerView.findViewById(com.zaltatro.android.remix.R.id.de3);
    addSongsLayout = (LinearLayout) this.headerView.findViewById(com.zaltatro.android.remix.R.id.llx);
    // 0 is View.VISIBLE, 8 is View.GONE and 4 is View.INVISIBLE.
    addSongsLayout.setVisibility(0);
    addSongsButton = (Button) addSongsLayout.findViewById(com.zaltatro.android.remix.R.id.y8);
    addSongsButton.setVisibility(0);
    addSongsButton.setOnClickListener(new View.OnClickListener()
    {
      public void handleClick(View view)
      {
        MyCloudMusicListFragment.this.openAddMusicPage(false);
      }

      @Override
      public void onClick(View view)
      {
        // Click tracking must never break the click itself.
        try
        {
          DataCollector.getInstance().trackClick(view);
        }
        catch (Throwable ignored)
        {
        }
        handleClick(view);
      }
    });

    recyclerButton = (Button) this.headerView.findViewById(com.zaltatro.common.R.id.common_recycler);
    recyclerButton.setVisibility(0);
    recyclerButton.setOnClickListener(new View.OnClickListener()
    {
      public void handleClick(View view)
      {
        MyCloudMusicListFragment.this.startAddMusicFragment(false, 3);
      }

      @Override
      public void onClick(View view)
      {
        try
        {
          DataCollector.getInstance().trackClick(view);
        }
        catch (Throwable ignored)
        {
        }
        handleClick(view);
      }
    });

    // The buttons are made visible above and then hidden here, so only the list owner ever sees
    // add and recycle.
    if (!isOwnList)
    {
      addSongsButton.setVisibility(8);
      recyclerButton.setVisibility(8);
    }

    searchButton = (Button) this.headerView.findViewById(com.zaltatro.android.remix.R.id.de4);
    searchButton.setOnClickListener(new View.OnClickListener()
    {
      public void handleClick(View view)
      {
        MyCloudMusicListFragment.this.openSearch();
      }

      @Override
      public void onClick(View view)
      {
        try
        {
          DataCollector.getInstance().trackClick(view);
        }
        catch (Throwable ignored)
        {
        }
        handleClick(view);
      }
    });

    bottomButton = (KGCommonButton) this.headerView.findViewById(com.zaltatro.android.remix.R.id.hqo);
    bottomButton.setStyle(2);
    bottomButton.setVisibility(0);
    bottomButton.setOnClickListener(new View.OnClickListener()
    {
      public void handleClick(View view)
      {
        // In search mode this button opens the restore-playlist page and leaves edit mode;
        // otherwise it does the same as the recycle button.
        if (MyCloudMusicListFragment.this.isSearchMode)
        {
          NavigationUtils.startResumePlaylistFragment(MyCloudMusicListFragment.this, "收藏",
              MyCloudMusicListFragment.this.getSourcePath() + "/底部恢复歌单");
          MyCloudMusicListFragment.this.exitEditMode();
        }
        else
        {
          MyCloudMusicListFragment.this.startAddMusicFragment(false, 3);
        }
      }

      @Override
      public void onClick(View view)
      {
        try
        {
          DataCollector.getInstance().trackClick(view);
        }
        catch (Throwable ignored)
        {
        }
        handleClick(view);
      }
    });

    // Non-owners never get the bottom button either.
    if (!isOwnList)
      bottomButton.setVisibility(8);

    headerTitleText = (TextView) this.headerView.findViewById(com.zaltatro.android.remix.R.id.c4a);
    headerTitleLayout = this.headerView.findViewById(com.zaltatro.android.remix.R.id.c49);
    headerSubtitleText = (TextView) this.headerView.findViewById(com.zaltatro.android.remix.R.id.c4b);
    headerBottomLayout = (LinearLayout) this.headerView.findViewById(com.zaltatro.android.remix.R.id.llw);
    // The header must be attached to the adapter before the adapter is handed to the list
    // delegate.
    this.adapter.setHeaderView(this.headerView);
    getKGPullListDelegate().setAdapter(this.adapter);
    getKGPullListDelegate().hidePullHeader();
    getKGPullListDelegate().setIndexAdapter(this.adapter);
    getKGPullListDelegate().setOnScrollListener(scrollListener);
    // A drag starts only after a delay, so an ordinary tap or scroll is not taken as a drag.
    getKGPullListDelegate().getDragSortListView().setDelayStartDrag(true);
    getKGPullListDelegate().getDragSortListView().setDropListener(new DragMoveListener(this));
    getKGPullListDelegate().getDragSortListView().setDragScrollProfile(new DragSpeedListener(this));
    getKGPullListDelegate().getDragSortListView().setDragActionListener(new DragRemoveListener(this));
    getKGPullListDelegate().getDragSortListView().setDragListener(new DragStartListener(this));
    getKGPullListDelegate().getDragSortListView().setDragTouchListener(dragTouchListener);
    if (sourceType == 0)
    {
      updateDragEnabled();
    }
    else
    {
      updateDragEnabled();
    }
    getTitleDelegate().setMenuButtonVisible(false);
    getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2()
    {
      @Override
      public void onTitleClick(View view)
      {
        // The list delegate can be null here, so a title tap then does nothing.
        if (MyCloudMusicListFragment.this.getListDelegate() != null)
        {
          MyCloudMusicListFragment.this.getListDelegate().scrollToTop();
        }
      }
    });
    refreshSongCount();
    refreshSongCountFromAdapter();
    // Count changes in edit mode and slide events both report the current data count, which
    // excludes the header.
    getEditModeDelegate().setOnCountListener(new EditModeDelegate.OnCountListener()
    {
      @Override
      public void onCountChanged()
      {
        MyCloudMusicListFragment fragment = MyCloudMusicListFragment.this;
        fragment.reportPlayRecord(fragment.adapter.getDataCount());
      }
    });
    getEditModeDelegate().setOnConfirmListener(new EditModeDelegate.OnConfirmListener()
    {
      @Override
      public void onConfirm()
      {
        // An empty selection shows a toast and leaves edit mode open. If DisplayUtils.check fails,
        // nothing happens and edit mode also stays open.
        if (EnvManager.isSelectedEmpty())
        {
          MyCloudMusicListFragment.this.showToast("请选择歌曲");
          return;
        }
        if (DisplayUtils.check((Context) MyCloudMusicListFragment.this.getContext(), false))
        {
          int[] selectedPositions = EnvManager.getSelectedPositions();
          List list = new ArrayList<>(selectedPositions.length);
          // Positions are mapped to songs in selection order; the list is passed on unchanged.
          for (int i = 0; i < selectedPositions.length; i++)
            list.add(MyCloudMusicListFragment.this.adapter.getSong(selectedPositions[i]));
          MyCloudMusicListFragment.this.showProgressDialog();
          // 1: single song, 2: several songs, 3: the whole list
          int selectionType = selectedPositions.length > 1
              ? MyCloudMusicListFragment.this.adapter.getDataCount() == selectedPositions.length ? 3 : 2 : 1;
          MyCloudMusicListFragment fragment = MyCloudMusicListFragment.this;
          fragment.uploadParams = MusicCloudUploadParams.createFromPlaylist(5, 2, selectionType, list,
              fragment.getSourcePath(), MyCloudMusicListFragment.this.playlist);
          // The caller disables the upload's own result dialog.
          MyCloudMusicListFragment.this.uploadParams.showResultDialog = false;
          // The weak reference is created once and reused by later submissions, so the backup
          // manager never holds the fragment strongly.
          if (MyCloudMusicListFragment.this.fragmentRef == null)
          {
            MyCloudMusicListFragment self = MyCloudMusicListFragment.this;
            self.fragmentRef = new WeakReference<>(self);
          }
          MusicCloudBackupManager.getInstance()
              .submitMusicList(MyCloudMusicListFragment.this.fragmentRef, 3, list,
                  MyCloudMusicListFragment.this.uploadParams);
          // Edit mode closes right after the submission, without waiting for the upload to finish.
          MyCloudMusicListFragment.this.getEditModeDelegate().quitEditMode();
        }
      }
    });

    this.adapter.setOnSlideListener(new BasePlaylistAdapter.OnSlideListener()
    {
      @Override
      public void onSlide()
      {
        MyCloudMusicListFragment fragment = MyCloudMusicListFragment.this;
        fragment.reportPlayRecord(fragment.adapter.getDataCount());
      }
    });
    playlistDataManager = new PlaylistDataManager(this);
    cloudDeletePresenter = new CloudDeletePresenter(this);
    songItemHelper = new PlaylistSongHelper(this);
    songItemHelper.setPlaylistId(playlistId);
    enableRxLifeDelegate();
    loadUserInfo();
    // A missing count defaults to -1 and is treated as non-empty. The header is then made
    // invisible but keeps its space until data arrives.
    if (args.getInt("numOfSongs", -1) == 0)
    {
      // Only the type 0 list named "我喜欢" gets the favourite empty state; every other empty list
      // gets the add-songs state.
      if ("我喜欢".equals(playlistName) && listType == 0)
        showFavoriteState();
      else
        showAddSongsState();
    }
    else
    {
      View header = this.headerView;
      if (header != null)
        header.setVisibility(4);
    }

    // A cached cover is used only with a non-default skin or when header covers are enabled. On a
    // cache miss the header stays without a cover until something else sets it.
    Pair pair = bitmapCache.get(playlistId);
    if (pair != null && (!SkinUtils.isDefaultSkin() || PreferenceManager2.getInstance().isHeaderCoverEnabled()))
    {
      applyCoverResult((Bitmap) pair.first, (SpecialHeaderBitmapLoader.HeaderBitmaps) pair.second);
    }

    // The sync controller is optional; when present it is started before it receives the adapter.
    CloudMusicSyncController controller = this.syncController;
    if (controller != null)
    {
      controller.start();
      this.syncController.setAdapter(this.adapter);
    }
  }

  /**
   * Switches the list's right margin between the expanded and normal values. The container must
   * sit in a RelativeLayout, otherwise the cast fails. A null container leaves everything
   * unchanged.
   */
  private void setListRightMargin(boolean expanded)
  {
    View container = this.listContainer;
    if (container != null)
    {
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
      if (expanded)
        layoutParams.rightMargin = expandedRightMargin;
      else
        layoutParams.rightMargin = normalRightMargin;
      this.listContainer.setLayoutParams(layoutParams);
    }
  }

  /**
   * A null, empty or different "from" argument all give false.
   */
  private boolean isFromLinkSource()
  {
    String from = getArguments().getString("from");
    return !TextUtils.isEmpty(from) && from.equals("linksource");
  }
}
