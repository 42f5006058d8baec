/*
 * Backs a song list on a playlist page with one row per song, and drives each row's action menu,
 * its add-and-play animation and its favourite toggle. The superclass asks for rows through
 * createSongItem, which builds a view and stores an ItemHolder as its tag. It binds them through
 * onBindExtra, bindExtra and ItemHolder.bind, which read the shared fields editMode, editing,
 * menuPosition, menuShown, networkAvailable and the skin colours. Tapping a row queues its
 * position in selectedPositions; when the insert animation ends, message 1 on messageHandler plays
 * every queued song and clears the queue. The more button opens showMenu, whose dialog sends the
 * picked item to handleMenuItem along with the remembered menuPosition.
 */
package com.zaltatro.android.netmusic.bills.special.superior.adapter;

import com.zaltatro.android.mymusic.playlist.PlaylistDataHelper;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.app.common.comment.helper.CommentMenuHelper;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.player.sv.MvPlayHelper;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.entity.MusicCloudInfo;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.DownloadStateUtils;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.FavImageView;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.download.DownloadManager2;
import com.zaltatro.android.recommend.report.EverydayRecReporter;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.mv.MvBatchDownloader;
import com.zaltatro.android.mymusic.PlayingItemContainer;
import com.zaltatro.android.mymusic.meetbyaccident.PlayingItemAdapter;
import com.zaltatro.android.mymusic.playlist.callback.PlaylistCallback;
import com.zaltatro.android.netmusic.GoHotCountManager;
import com.zaltatro.android.netmusic.NetMusicMenuHelper;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.special.superior.widget.SkinCCImageView;
import com.zaltatro.android.netmusic.bills.widget.SimpleMenuItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.share.countersign.event.FavChangedEvent;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exception.PlaybackException;
import com.zaltatro.common.filemanager.path.FilePathHelper;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.KGTransImageView;
import com.zaltatro.framework.common.utils.TimingHelper;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.check.task.FeesCheckTask;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.musicfees.entity.FeeTypeUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.scan.ScanStateHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.glide.RoundTransform;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Each row has the same single view type. PlayingItemAdapter calls back into createSongItem,
 * isPlayingItem and onBindExtra, so the row layout and its highlight rules live in this class.
 */
public class SpecialListAdapter extends PlayingItemAdapter {
  protected Context context;
  protected CommentListCallback itemCallback;
  protected DelegateFragment fragment;
  /**
   * Starts as an empty list, and the constructor copies the given songs into it. setSongs later
   * swaps in the caller's own list by reference, so changes the caller makes afterwards show up
   * here.
   */
  protected List<KGMusicForUI> songs = new ArrayList<>(0);
  protected View.OnClickListener songClickListener = new View.OnClickListener() {
    // The position comes from the view's plain tag, which bind sets on moreButton. A view with no
    // Integer tag fails when the tag is unboxed. The trace uses whatever source setSource stored,
    // and that may be null.
    public void handleClick(View var1) {
      Integer tag = (Integer) var1.getTag();
      SpecialListAdapter.this.showMenu(tag.intValue());
      BackgroundServiceUtil.trace(new EasyTraceTask(SpecialListAdapter.this.context, EasyTraceEvent.CLICK_SONG)
          .setSource(SpecialListAdapter.this.source));
    }

    @Override
    public void onClick(View v) {
      // Any Throwable from data collection is swallowed, so collection cannot stop the click from
      // being handled.
      try {
        DataCollector.getInstance().collectView(v);
      } catch (Throwable throwable) {
      }
      handleClick(v);
    }
  };
  /**
   * Filled by actionClickListener and drained by messageHandler once the animation ends.
   * Duplicates are kept: tapping the same row twice before the animation finishes queues it twice,
   * and it is played twice.
   */
  private List<Integer> selectedPositions = new ArrayList<>();
  private String source;
  protected View.OnClickListener actionClickListener = new View.OnClickListener() {
    // The position is read from the tag keyed R.id.fp, which bind sets on rowLayout. The queue
    // entry is added before the animation starts, and playback only happens in onAnimationEnd.
    public void handleClick(View view) {
      Integer var2 = (Integer) view.getTag(R.id.fp);
      SpecialListAdapter.this.selectedPositions.add(var2);
      BackgroundServiceUtil.trace(new EasyTraceTask(SpecialListAdapter.this.context, EasyTraceEvent.CLICK_ADD)
          .setSource(SpecialListAdapter.this.source));
      ActionSheetHelper.animateInsertSong(SpecialListAdapter.this.context,
          view, new ActionSheetHelper.ActionSheetCallback() {
            @Override
            public void onAnimationEnd() {
              // Message 1 is the only `what` value that handleMessage acts on. The playlist
              // callback is told after the message is sent, and only if one was set.
              SpecialListAdapter.this.messageHandler.sendEmptyMessage(1);
              if (SpecialListAdapter.this.playlistCallback != null) {
                SpecialListAdapter.this.playlistCallback.onSelectionChanged();
              }
            }
          });
    }

    @Override
    public void onClick(View v) {
      try {
        DataCollector.getInstance().collectView(v);
      } catch (Throwable throwable) {
      }
      handleClick(v);
    }
  };

  // Plays the songs queued by the add animation once it has finished
  private Handler messageHandler = new SafeHandler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 1) {
        // Posting the Runnable runs playback on a later turn of the handler's loop rather than
        // inside handleMessage itself.
        SpecialListAdapter.this.messageHandler.post(new Runnable() {

          @Override
          public void run() {
            // One Initiator built from the page key is shared by every song played in this batch.
            Initiator initiator = Initiator.create(SpecialListAdapter.this.fragment.getPageKey());
            for (Integer position : SpecialListAdapter.this.selectedPositions) {
              // Bounds are checked against the current list because songs may be cleared or
              // replaced between the tap and the end of the animation. Positions that are out of
              // range are skipped without any message.
              if (position < 0 || position >= SpecialListAdapter.this.songs.size()) {
                continue;
              }
              KGMusicForUI song = SpecialListAdapter.this.songs.get(position);
              try {
                PlaybackServiceUtil.playMusic(SpecialListAdapter.this.context, song, false, initiator,
                    SpecialListAdapter.this.fragment.getContext().getMusicFeesDelegate());
              } catch (PlaybackException e) {
                // A failed play is only logged, and the loop goes on with the next queued
                // position.
                DebugLog.error(e);
              }
            }
            // Cleared after the loop, so a later message does not play these positions again.
            SpecialListAdapter.this.selectedPositions.clear();
          }
        });
      }
    }
  };
  private String placeholder = "";
  private PlaylistCallback playlistCallback;
  /**
   * Only the constructor writes this, setting it to false when the activity index argument is 4 or
   * 35.
   */
  private boolean favEnabled = true;
  private int pageIndex = 0;
  private CommentHelper commentHelper = null;
  /**
   * Starts at -1.
   */
  private int cachedPosition = -1;
  private Playlist defaultPlaylist = new Playlist();
  private boolean pendingFlag = false;
  /**
   * Holds the index of the row that matches the current song. The constructor and
   * getPlayingPosition compute it, and selectPosition sets it.
   */
  private int playingIndex;
  private boolean menuFlag = false;
  /**
   * Chosen by setEditMode. It switches the row layout in bind (checkbox instead of cover, hidden
   * more button) and changes how showMenu builds the menu and how the MV handlers pick songs.
   */
  protected boolean editMode = false;
  public LayoutInflater inflater;
  /**
   * Kept apart from editMode and set through setEditing. It decides whether the favourite icon
   * shows and whether a row can count as playing in isSelectable.
   */
  private boolean editing = false;
  private ListMoreDialog.ListMoreAdapter menuAdapter;
  private int secondaryTextColor;
  protected boolean menuShown = false;
  private int headlineTextColor;
  private CommentListCallback menuCallback;
  protected boolean switchEnabled = true;
  private CommentMenuHelper commentMenuHelper = null;
  /**
   * Delay in milliseconds after a favourite click before the button is re-enabled if it was
   * disabled.
   */
  private int delayMillis = 600;
  private Resources resources;
  /**
   * Both paddings start with fixed defaults, and the constructor overwrites them with the pixel
   * values of 28.5dp and 24.5dp.
   */
  private int paddingLarge = 28;
  private int paddingSmall = 24;

  private int primaryTextColor;
  private short mode;
  private Playlist playlist;
  private int specialId;
  private String globalId;
  protected float itemHeight;
  private int contentWidth;
  /**
   * Every row's more button shares this one drawable instance. bind retints it each time through
   * DrawableCompat.
   */
  private Drawable tintDrawable;
  private Menu topMenu;
  private Menu bottomMenu;
  private Menu baseMenu;
  protected Menu currentMenu;
  /**
   * Re-read from NetworkChecker on every notifyDataSetChanged, so a value given to
   * setNetworkAvailable only lasts until the next refresh.
   */
  protected boolean networkAvailable = true;
  /**
   * Holds -1 until showMenu or openMvMenu records a row. handleMenuItem always acts on this
   * position rather than taking one as a parameter.
   */
  protected int menuPosition = -1;
  private Bitmap playIcon;
  private int expandType = -1;
  private ListMoreDialog moreDialog;

  private TimingHelper timingHelper = null;
  private boolean promptShown = false;
  private static int TYPE_ONE = 1;
  private static int TYPE_TWO = 2;

  /**
   * The cast means every data object the superclass passes in must be a KGMusicForUI.
   */
  @Override
  protected boolean isPlayingItem(int position, View convertView, Object data, int type_id) {
    return isSelectable(position, convertView, (KGMusicForUI) data, type_id);
  }

  @Override
  public Object getItem(int position) {
    // Goes through getSongAt, so an invalid position gives null instead of throwing, and the
    // display type gets stamped on the way.
    return getSongAt(position);
  }

  @Override
  protected void onBindExtra(int position, View convertView, Object data, int type_id) {
    bindExtra(position, convertView, (KGMusicForUI) data, type_id);
  }

  /**
   * Layout metrics are turned from dp into pixels once. For example, on a 720px-wide screen at
   * density 2, contentWidth is 720 minus 78dp (156px), which gives 564px. The mode parameter is
   * accepted here.
   */
  public SpecialListAdapter(DelegateFragment fragment, List<KGMusicForUI> songs,
                          View.OnClickListener clickListener, View.OnClickListener itemClickListener,
                          CommentListCallback callback, Menu topMenu, Menu bottomMenu, Menu baseMenu, short mode) {
    super(fragment.getActivity(), fragment);
    context = fragment.getActivity();
    contentWidth = DisplayUtil.getScreenWidth(context) - DisplayUtil.dipToPx(context, 78.0f);
    paddingSmall = DisplayUtil.dipToPx(context, 24.5f);
    paddingLarge = DisplayUtil.dipToPx(context, 28.5f);
    itemCallback = callback;
    context = fragment.getActivity();
    resources = context.getResources();
    // The row height comes from a dimension resource, in pixels.
    itemHeight = resources.getDimension(R.dimen.ajk);
    this.fragment = fragment;
    Bundle b = fragment.getArguments();
    // The fragment must have an arguments Bundle, or this call throws. A missing key reads as -1,
    // which leaves favourites enabled.
    int activityIndex = b.getInt("activity_index_key", -1);
    if (activityIndex == 4 || activityIndex == 35) {
      favEnabled = false;
    }
    // The input is copied, so from here on the caller's list and this adapter's list are separate,
    // unlike after setSongs.
    if (songs != null) {
      this.songs.clear();
      this.songs.addAll(songs);
    }

    // The search for the playing row runs only when there are songs and playback is not net play.
    // The first match wins. If nothing matches, playingIndex keeps its default of 0, and the other
    // branch sets 0 outright.
    if (songs != null && songs.size() > 0 && !PlaybackServiceUtil.isNetPlay()) {
      int t = songs.size();
      for (int j = 0; j < t; j++) {
        KGMusicForUI s = songs.get(j);
        if (PlaybackServiceUtil.comparePlaySongAndInputSong(s.getSong())) {
          playingIndex = j;
          break;
        }
      }
    } else {
      playingIndex = 0;
    }
    inflater = this.fragment.getLayoutInflater(null);
    // Every item click in the dialog goes to handleMenuItem, which relies on showMenu having
    // already stored menuPosition.
    menuAdapter = new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener() {

      @Override
      public void onItemClick3(MenuItem item, View view) {
        handleMenuItem(item, view);
      }
    });
    menuCallback = callback;
    this.topMenu = topMenu;
    this.bottomMenu = bottomMenu;
    this.baseMenu = baseMenu;
    // showMenu resets currentMenu to baseMenu each time before changing it, so the menus chosen
    // for earlier rows do not carry over.
    currentMenu = this.baseMenu;
    playIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ehf);
    // Each row's right-side menu click goes to songClickListener unless setMenuClickListener swaps
    // in another listener.
    setRightMenuClickListener(songClickListener);
    setNeedSetBackground(false);
    // The colours must be loaded before the first bind, because applyFavState and
    // applyDisabledColors read the fields this fills. refreshSkin reloads them.
    loadSkinColors();
    Drawable drawable = this.fragment.getResources().getDrawable(R.drawable.ela);
    // mutate() gives this drawable its own state, so tinting it in bind does not change other uses
    // of the same resource.
    tintDrawable = drawable.mutate();
  }


  public void setPlaylist(Playlist playlist) {
    this.playlist = playlist;
  }

  public void setSpecialId(int specialId) {
    this.specialId = specialId;
  }

  public void setGlobalId(String globalId) {
    this.globalId = globalId;
  }

  public List<KGMusicForUI> getSongs() {
    return this.songs;
  }

  @Override
  public int getCount() {
    return this.songs.size();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Keeps the highest position requested so far, plus one. For example, showing rows 0 to 9 and
    // then scrolling to row 14 makes it 15. The value never goes down, not even when the list
    // shrinks.
    shownRows = Math.max(shownRows, position + 1);
    return super.getView(position, convertView, parent);
  }

  /** How many rows, from the top, the list has shown so far. */
  private int shownRows;

  /** What the page reports of the list's exposure when it is left: the rows shown, of all its rows. */
  public String getExposureInfo() {
    return shownRows + "/" + getCount();
  }

  /**
   * convertView must be a PlayingItemContainer. A row counts as playing only when its holder
   * exists, editing is off, the last bind set favVisible (that is, the row was the playing song),
   * and the song has no tip text.
   */
  protected boolean isSelectable(int position, View convertView, KGMusicForUI data, int type_id) {
    Object tag = ((PlayingItemContainer) convertView).songItem.getTag();
    boolean b = tag != null && tag instanceof ItemHolder;
    if (b) {
      ItemHolder holder = (ItemHolder) tag;
      return !isEditing() && holder.favVisible && !hasTip(data);
    }
    return false;
  }

  /**
   * Null data leaves the row as it was. The downloadState argument is 1 for a downloaded file and
   * 0 otherwise. The edit flag passed on comes from isEditing, not from editMode.
   */
  protected void bindExtra(int position, View convertView, KGMusicForUI data, int type_id) {
    if (data == null) {
      return;
    }
    PlayingItemContainer container = (PlayingItemContainer) convertView;
    ItemHolder holder = (ItemHolder) container.songItem.getTag();
    holder.bind(position, data, data.isFileDownloaded() ? 1 : 0, isEditing());
  }

  /**
   * A fresh view is inflated on every call, so this method does not reuse the superclass's
   * convertView.
   */
  @Override
  protected View createSongItem(int position, View convertView, ViewGroup parent) {
    if (DebugLog.ENABLED) {
      DebugLog.info("alex_special", "pos\uff1a " + position);
    }
    return inflateItem();
  }

  /**
   * Asks for the image at size 150 through StringUtils.resizeUrl, with rounded corners. The
   * placeholder shows while the image loads, and on its own when the URL is empty.
   */
  private void loadCover(ImageView imageView, KGMusicForUI data) {
    if (!StringUtils.isEmpty(data.getImageUrl())) {
      com.bumptech.glide.Glide.with(context)
              .load(StringUtils.resizeUrl(data.getImageUrl(), 150))
              .transform(new BitmapTransformation[]{new RoundTransform(context)})
              .placeholder(R.drawable.chp)
              .into(imageView);
    } else {
      imageView.setImageResource(R.drawable.chp);
    }

  }

  /**
   * The holder is stored as the view's tag, and bindExtra and isSelectable read it back by
   * casting. The favourite button starts hidden, and the row and checkbox start non-clickable.
   * bind later sets the visibility and clickability for each row.
   */
  protected View inflateItem() {
    // The timing key wraps only the inflate call, so it measures layout inflation alone.
    KuqunUtils.startTiming("alex_getview");
    View convertView = inflater.inflate(R.layout.bcn, null);
    KuqunUtils.stopTiming("alex_getview");
    ItemHolder holder = new ItemHolder();
    holder.containerView = convertView;
    holder.rowLayout = convertView.findViewById(R.id.jf6);
    holder.coverView = (KGTransImageView) convertView.findViewById(R.id.jf7);
    holder.checkBox = (SkinCustomCheckbox) convertView.findViewById(R.id.qa);
    holder.tipIcon = (ImageView) convertView.findViewById(R.id.jf8);
    holder.titleView = (TextView) convertView.findViewById(R.id.jf9);
    holder.subtitleView = (TextView) convertView.findViewById(R.id.jfc);
    holder.tipRow = convertView.findViewById(R.id.jfd);
    holder.feeIcon = (ImageView) convertView.findViewById(R.id.jfb);
    holder.stateIcon = (SkinCCImageView) convertView.findViewById(R.id.jfa);
    holder.moreButton = (KGTransImageView) convertView.findViewById(R.id.jel);
    holder.tipView = (TextView) convertView.findViewById(R.id.jfe);
    holder.itemRoot = convertView.findViewById(R.id.jf5);
    holder.bottomRow = convertView.findViewById(R.id.jf_);
    holder.favButton = (FavImageView) convertView.findViewById(R.id.eok);
    holder.favButton.setVisibility(View.GONE);
    holder.rowLayout.setOnClickListener(this.actionClickListener);
    holder.moreButton.setOnClickListener(this.songClickListener);
    holder.rowLayout.setClickable(false);
    holder.checkBox.setClickable(false);
    convertView.setTag(holder);
    return convertView;
  }

  /**
   * True when the song has non-empty tip text. Rows with a tip show the favourite icon, grow
   * taller, and never count as playing in isSelectable.
   */
  private boolean hasTip(KGMusicForUI data) {
    return !StringUtils.isEmpty(data.getTipText()) &&
            !StringUtils.isEmpty(data.getTipText());
  }

  public void refreshSkin() {
    loadSkinColors();
    notifyDataSetChanged();
  }

  /**
   * When the file name and hash are both empty and the audio id is not positive, it returns false
   * without asking FavTagHelper. If any one of them is present, FavTagHelper decides.
   */
  private boolean isFavorite(long audioId, String hash, String fileName) {
    if (TextUtils.isEmpty(fileName) && audioId <= 0 && TextUtils.isEmpty(hash)) {
      return false;
    } else {
      return FavTagHelper.getInstance().hasTag(audioId, hash, fileName);
    }
  }

  /**
   * Finds or stores the song's database record, picks the favourites list, then adds the song if
   * it is missing or removes it if it is present. flag is the button's current favourite state,
   * and scannerFile together with local favourite sync can make either branch do nothing.
   */
  final void toggleFavorite(KGSong dataInfo, ScaleAnimatorImageView view, boolean flag, boolean scannerFile) {
    if (dataInfo == null) {
      return;
    }
    KGMusic kgMusic = dataInfo.toMusic();
    String hash = dataInfo.getHash();
    // If the record is missing and the song converts to a music object, it is inserted and read
    // back, so the rest of the method works on the stored record. If it is still missing, the
    // method returns.
    KGMusic curMusic = KGMusicDao.findMusic(dataInfo.getSongId(), hash);
    if (curMusic == null) {
      if (kgMusic == null) {
        return;
      }
      KGMusicDao.insertMusic(dataInfo.toMusic());
      curMusic = KGMusicDao.findMusic(dataInfo.getSongId(), hash);
    }
    if (curMusic == null) {
      return;
    }
    // The page's playlist special id is used only when the stored list id is not positive.
    if (curMusic.getListId() <= 0 && this.playlist != null) {
      curMusic.setListId(this.playlist.getSpecialId());
    }
    curMusic.setHashHq(kgMusic.getHashHq());
    EverydayRecReporter.copyFromMusic(curMusic, kgMusic);
    curMusic.setAlbumId(kgMusic.getAlbumId());
    curMusic.setSqHash(kgMusic.getHashSq());
    curMusic.setMode(4);
    curMusic.setAlbumId(dataInfo.getName());
    List<CloudMusicItem> songs = new ArrayList<CloudMusicItem>();
    // The list is looked up by name with type 2. When there is no valid user (id 0) or no such
    // list exists, list id 1 is used instead. Either way, this adapter's special and global ids
    // are written onto it.
    Playlist list = KGPlayListDao.getPlaylistByName("我喜欢", 2);
    if (UserPrefs.getValidUserId() == 0L || list == null) {
      list = KGPlayListDao.getPlaylistById(1L);
    }
    list.setSpecialId(specialId);
    list.setGlobalId(globalId);

    int listId = list.getListId();
    String hashTag = curMusic.getHash();
    long audioId = curMusic.getAudioId();
    // Membership is counted by list id, audio id and hash. The FavChangedEvent carries the state before
    // this toggle, not after it.
    boolean hasTag = PlaylistSongDao.countSong(listId, audioId, hashTag) > 0;
    EventBus.getDefault().post(new FavChangedEvent(hasTag));
    Initiator initiator = Initiator.create(fragment.getPageKey());

    // The song is not in the list yet, so this branch adds it.
    if (!hasTag) {
      // 添加至我喜欢
      if (UserPrefs.isLocalFavSync() && scannerFile && !flag) {
        // With local favourite sync on, a scanned file whose button is not in the favourite state
        // is left alone and nothing is added.
        DebugLog.debug("blakeLogLocal", "LocalMusicFragment - file not exist and btn state is not fav ,do nothing");
      } else {
        List localSongs = new ArrayList<>();
        localSongs.add(curMusic);
        // If filtering leaves no song, or the list cannot take one more song, the button goes back
        // to not-favourite and nothing is added.
        if (CloudMusicUtil.filterCloudMusics((CloudMusicModel) null, localSongs, true).musics.isEmpty()) {
          view.setHasFav(false);
          return;
        }
        if (!CloudMusicUtil.canAddToPlaylist(list, localSongs.size(), true)) {
          view.setHasFav(false);
          return;
        }

        String cloudMusicTitle = KGCommonApplication.getContext().getString(com.zaltatro.common.R.string.add_favourite);
        CloudMusicModel model = new CloudMusicModel(true, true, cloudMusicTitle, "personal_fm", false, true);
        model.setCategory("歌曲列表");
        // Sends the single song, the target list and the model to CloudMusicUtil. The fragment's
        // activity must be an AbsBaseActivity or the cast throws.
        CloudMusicUtil.getInstance().playMusicList(initiator, true, localSongs, list, model,
            ((AbsBaseActivity) fragment.getActivity()).getMusicFeesDelegate());
      }
    } else {
      // remove
      if (UserPrefs.isLocalFavSync() && scannerFile && flag) {
        DebugLog.debug("blakeLogLocal", "LocalMusicFragment - file exist and btn state is fav ,do nothing");
      } else {
        // Removal needs the stored playlist item, looked up by list id, audio id and hash. If
        // there is none, nothing is deleted and no toast is shown.
        CloudMusicItem item = PlaylistSongDao.getSongItem(list.getListId(), audioId, hash);
        if (item != null) {
          // Before deleting, the item's music is filled from the song, and its list id and special
          // key are filled from the page when they are missing.
          PlayerUtils.fillMusicFrom(item.getMusic(), dataInfo.toMusic());
          if (item.getMusic().getListId() <= 0 && this.playlist != null) {
            item.getMusic().setListId(this.playlist.getSpecialId());
          }
          if (TextUtils.isEmpty(item.getMusic().getSpecialKey())) {
            item.getMusic().setSpecialKey(this.globalId);
          }
          songs.add(item);
          CloudFavTraceModel bi = CloudFavTraceModel.create("我喜欢", dataInfo.getName(), "单曲",
              DownloadTraceTypes.SourceType.Single, 1, "歌曲列表");
          if (CloudMusicUtil.getInstance().deleteMusicsBySongs(this.context, initiator, songs,
              list.getListId(), false, bi)) {
            // After a successful delete, a list with permission 1 also drops the song's download
            // from that list.
            if (list.getPermission() == 1) {
              DownloadManager2.getInstance().removeDownload(item.getFileKey(), item.getCloudId(), list.getListId());
            }
            BroadcastHelper.send(new Intent("com.zaltatro.android.update_audio_list"));
            // The button is reset only while its tag, set by applyFavState at bind, still equals
            // this song's hash.
            if (view.getTag().equals(dataInfo.getHash())) {
              view.setHasFav(false);
            }
            fragment.showToast(com.zaltatro.common.R.string.delete_favourite);
          }
        }
      }
    }

  }

  /**
   * A SpecialDetailFragment gives getPagePath2. Any other fragment gives its own source path.
   * handleMenuItem does not use this method and reads fragment.getSourcePath() directly.
   */
  protected String getSourcePath() {
    if (fragment instanceof SpecialDetailFragment) {
      return ((SpecialDetailFragment) fragment).getPagePath2();
    } else {
      return fragment.getSourcePath();
    }
  }

  /**
   * Any exception, such as an index out of range, gives null, so callers must check. The call also
   * stamps a display type on the song: 10008 for mode 1, 10013 for mode 2, and nothing for other
   * modes.
   */
  public KGMusicForUI getSongAt(int index) {
    try {
      if (mode == 1) {
        songs.get(index).setDisplayType(10008);
      } else if (mode == 2) {
        songs.get(index).setDisplayType(10013);
      }
      return songs.get(index);
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public long getItemId(int position) {
    // If the lookup throws, the position itself is used as the id. For example, an empty list
    // asked for position 3 returns 3.
    try {
      return songs.get(position).getTrackId();
    } catch (Exception e) {
      return position;
    }
  }

  /**
   * A null list is ignored. Otherwise the list is adopted by reference and the count listener is
   * told, but the adapter does not refresh its views itself. It locks the same monitor as
   * clearData.
   */
  public synchronized void setSongs(List<KGMusicForUI> songs) {
    if (songs != null) {
      this.songs = songs;
      if (itemCountListener != null) {
        itemCountListener.onDataChanged();
      }
    }
  }

  /** Told each time setSongs replaces the songs. */
  private PlaylistDataHelper.DataChangeListener itemCountListener;

  public void setOnItemCountListener(PlaylistDataHelper.DataChangeListener listener) {
    this.itemCountListener = listener;
  }

  /**
   * The position is fixed when the listener is created, and bind creates a new listener on every
   * bind, so a rebound row always carries its current position.
   */
  protected View.OnClickListener createMvClickListener(final int position) {
    return new View.OnClickListener() {

      public void handleClick(View v) {
        if (v == null) {
          return;
        }
        String sourcePath = getSourcePath();
        BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.MENU_ENTRY).setSource(sourcePath));
        BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.SONG_LIST_TAB)
            .setSource(sourcePath).setSvar1("歌曲列表"));
        MvBatchDownloader mvBatchDownloader = new MvBatchDownloader(fragment);
        // logFlag becomes the last '/'-separated segment of the source path. For example, "a/b/c"
        // gives "c". An empty path, or one made only of slashes, leaves it as "".
        String logFlag = "";
        // keep the last segment of the source path
        if (!TextUtils.isEmpty(sourcePath)) {
          StringTokenizer tokenizer = new StringTokenizer(sourcePath, "/");
          while (tokenizer.hasMoreTokens()) {
            logFlag = tokenizer.nextToken();
            if (!tokenizer.hasMoreTokens()) {
              break;
            }
          }
        }
        // In edit mode, every song up to getSongCount is handed over, together with this row's
        // position, to open the MV player.
        if (editMode) {
          ArrayList<KGSong> mvList = new ArrayList<KGSong>();
          KGMusicForUI[] songs = getSongArray();
          int len = songs == null ? 0 : songs.length;
          int min = Math.min(len, getSongCount());

          for (int i = 0; i < min && i < len; i++) {
            mvList.add(songs[i].getSong());
          }

          MvPlayHelper.openMvFromSongListKeepingSource(mvList, sourcePath, position, logFlag, 2);

        } else {
          // Outside edit mode, the MV info for just this one song is downloaded. Any exception is
          // logged and swallowed.
          try {
            KGMusicForUI info = getSongAt(position);
            if (info != null) {
              long id = info.getAudioId();
              ArrayList<MV> mvs = new ArrayList<MV>();
              KGMusic byId = null;
              // When a downloaded or cached file exists, the stored record is looked up using the
              // downloaded path if there is one, otherwise the hash. The names come from that
              // record when it is found, and from the row's data when it is not.
              if (!TextUtils.isEmpty(FilePathHelper.getDownloadedPath(info.getHash())) ||
                  !TextUtils.isEmpty(FilePathHelper.getCachedPath(info.getHash()))) {
                  byId = KGMusicDao.findMusic(id,
                     !TextUtils.isEmpty(FilePathHelper.getDownloadedPath(info.getHash())) ? FilePathHelper.getDownloadedPath(info.getHash())
                         : info.getHash());
              }
              if (byId != null) {
                MV aItem = new MV(sourcePath);
                aItem.setGenre(byId.getAlbumName());
                aItem.setSongName(byId.getSongName());
                aItem.setSingerName(byId.getSingerName());
                mvs.add(aItem);
                mvBatchDownloader.download(mvs, sourcePath, 0, logFlag, 2);
              } else {
                MV aItem = new MV(sourcePath);
                aItem.setGenre(info.getAlbumName());
                aItem.setSongName(info.getSongName());
                aItem.setSingerName(info.getSingerName());
                mvs.add(aItem);
                mvBatchDownloader.download(mvs, sourcePath, 0, logFlag, 2);
              }
            }
          } catch (Exception e) {
            DebugLog.error(e);
          }
        }
      }

      @Override
      public void onClick(View v) {
        try {
          DataCollector.getInstance().collectView(v);
        } catch (Throwable throwable) {
        }
        handleClick(v);
      }
    };
  }

  @Override
  public long[] getItemIds() {
    // The ids follow row order, one per song. An empty list gives an empty array.
    List<KGMusicForUI> templist = this.songs;
    long ids[] = new long[templist.size()];
    for (int i = 0; i < templist.size(); i++) {
      ids[i] = templist.get(i).getTrackId();
    }
    return ids;
  }

  public List<KGMusicForUI> getSongList() {
    return songs;
  }

  /**
   * Returns a snapshot array, and an empty array rather than null when there are no songs. Changes
   * to the array do not reach the list.
   */
  public KGMusicForUI[] getSongArray() {
    List<KGMusicForUI> templist = this.songs;
    if (templist != null && templist.size() > 0) {
      KGMusicForUI[] infos = templist.toArray(new KGMusicForUI[templist.size()]);
      return infos;
    }
    return new KGMusicForUI[0];
  }

  @Override
  public int getSongCount() {
    if (this.songs == null) {
      return 0;
    } else {
      return this.songs.size();
    }
  }

  /*
   * 清空列表
   */
  @Override
  public void clearData() {
    // Locks the same monitor as setSongs. The adapter does not refresh afterwards, so the caller
    // must call notifyDataSetChanged.
    synchronized (this) {
      this.songs.clear();
    }
  }

  /**
   * Runs the MV branch of handleMenuItem for this position as if the menu item had been picked.
   * The null anchor skips the song-list-tab trace.
   */
  public void openMvMenu(int position) {
    menuPosition = position;
    SimpleMenuItem fakeMenuItem = new SimpleMenuItem();
    fakeMenuItem.setItemId(R.id.czf);
    handleMenuItem(fakeMenuItem, null);
  }


  /**
   * Dispatches on item id. The MV item follows the same path as the tip row's listener but also
   * sets the hash on each MV. The fee item runs a fee check for the song at menuPosition. Every
   * other id goes to the constructor's callback with menuPosition and the anchor.
   */
  private void handleMenuItem(MenuItem menuItem, View anchor) {
    if (menuItem.getItemId() == R.id.czf) {
      String logFlag;
      String sourcePath = fragment.getSourcePath();
      BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.MENU_ENTRY).setSource(sourcePath));
      // The tab trace is only sent for a real click from the menu, where the anchor view is not
      // null.
      if (anchor != null) {
        BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.SONG_LIST_TAB)
            .setSource(sourcePath).setSvar1("歌曲菜单"));
      }
      MvBatchDownloader mvBatchDownloader = new MvBatchDownloader(fragment);
      logFlag = "";
      if (!TextUtils.isEmpty(sourcePath)) {
        StringTokenizer tokenizer = new StringTokenizer(sourcePath, "/");
        while (tokenizer.hasMoreTokens()) {
          logFlag = tokenizer.nextToken();
          if (!tokenizer.hasMoreTokens()) {
            break;
          }
        }
      }
      if (editMode) {
        ArrayList<KGSong> mvList = new ArrayList<KGSong>();
        KGMusicForUI[] songs = getSongArray();
        int len = songs == null ? 0 : songs.length;
        int min = Math.min(len, getSongCount());

        for (int i = 0; i < min && i < len; i++) {
          mvList.add(songs[i].getSong());
        }
        MvPlayHelper.openMvFromSongListKeepingSource(mvList, sourcePath, menuPosition, logFlag, 2);

      } else {
        try {
          KGMusicForUI info = getSongAt(menuPosition);
          if (info != null) {
            long id = info.getAudioId();
            ArrayList<MV> mvs = new ArrayList<MV>();
            KGMusic byId = null;
            if (!TextUtils.isEmpty(FilePathHelper.getDownloadedPath(info.getHash())) ||
                !TextUtils.isEmpty(FilePathHelper.getCachedPath(info.getHash()))) {
              byId = KGMusicDao.findMusic(id,
                  !TextUtils.isEmpty(FilePathHelper.getDownloadedPath(info.getHash())) ? FilePathHelper.getDownloadedPath(info.getHash())
                      : info.getHash());
            }
            if (byId != null) {
              MV aItem = new MV(sourcePath);
              aItem.setGenre(byId.getAlbumName());
              aItem.setSongName(byId.getSongName());
              aItem.setSingerName(byId.getSingerName());
              aItem.setHash(byId.getHash());
              mvs.add(aItem);
              mvBatchDownloader.download(mvs, sourcePath, 0, logFlag, 2);
            } else {

              MV aItem = new MV(sourcePath);
              aItem.setGenre(info.getAlbumName());
              aItem.setSongName(info.getSongName());
              aItem.setSingerName(info.getSingerName());
              aItem.setHash(info.getHash());
              mvs.add(aItem);
              mvBatchDownloader.download(mvs, sourcePath, 0, logFlag, 2);
            }
          }
        } catch (Exception e) {
          DebugLog.error(e);
        }
      }
    } else if (menuItem.getItemId() == R.id.czp) {
      final KGMusicForUI data = getSongAt(menuPosition);
      new FeesCheckTask<>(fragment,
          fragment.getContext().getMusicFeesDelegate(), data).execute();
    } else {
      // menuCallback is the same CommentListCallback given to the constructor as callback.
      menuCallback.onMenuItemClick(menuItem, menuPosition, anchor);
    }
  }

  public void onMenuClick(final int position) {
    showMenu(position);
  }

  /** The row at the position becomes the highlighted (playing) one. */
  public void selectPosition(int position) {
    if (position >= 0 && position < songs.size()) {
      playingIndex = position;
      notifyDataSetChanged();
    }
  }

  /** The row whose menu was opened last; -1 before any. */
  public int getMenuPosition() {
    return menuPosition;
  }


  /**
   * 显示音乐歌曲菜单
   *
   * @param position
   */
  public void showMenu(int position) {

    // True when this row's menu is already showing. It is passed to the comment and go-hot
    // helpers, which update the adapter in place.
    boolean samePosition = (position == menuPosition && menuShown);
    // A position out of range does nothing. So does a null or empty current menu.
    if (position >= 0 && position < songs.size()) {
      if (menuShown) {
        int lastPosition = menuPosition;
      }
      Menu menu = currentMenu;
      if (menu != null && menu.size() >= 1) {
        // Each call starts again from baseMenu, and the download item's state then produces the
        // menu used for the rest of this call.
        currentMenu = baseMenu;
        final KGMusicForUI data = songs.get(position);
        if (data != null) {
          currentMenu = KGSystemUtil.setDownloadMenuItemState(FeeInfoFactory.buildFeeSongBean(data), currentMenu,
              data.isFileDownloaded());
          if (editMode) {
            NetMusicMenuHelper.updateAccompanimentItem(true, this.currentMenu);
            prepareCommentMenu(data.getSong());
          }
        }
        applyCommentMenu(samePosition, data.getHash());
        GoHotCountManager.showGoHotMenu(samePosition, menuAdapter, currentMenu, data.getAudioId());
        // Outside edit mode, an expandType of 0 always enables the accompaniment item. Any other
        // value enables it only when the song has an accompaniment hash, and only then is the
        // comment menu prepared.
        if (getSongAt(position) instanceof KGMusicForUI && !editMode) {
          KGMusicForUI data3 = getSongAt(position);
          if (expandType == 0) {
            NetMusicMenuHelper.updateAccompanimentItem(true, this.currentMenu);
            prepareCommentMenu(data3.getSong());
          } else {
            NetMusicMenuHelper.updateAccompanimentItem(!TextUtils.isEmpty(data3.getAccompanimentHash()), this.currentMenu);
            if (!TextUtils.isEmpty(data3.getAccompanimentHash())) {
              prepareCommentMenu(data3.getSong());
            }
          }
        }

        if (expandType == 4) {
          getSongAt(position);
        }

        // The MV item is enabled exactly when the singer name is non-empty, which is the same rule
        // bind uses to show the tip row.
        if (!TextUtils.isEmpty(data.getSingerName())) {
          NetMusicMenuHelper.updateMvItem(true, this.currentMenu);
        } else {
          NetMusicMenuHelper.updateMvItem(false, this.currentMenu);
        }
        // Reads the favourite state directly from FavTagHelper, without the all-empty shortcut
        // that isFavorite has.
        NetMusicMenuHelper.updateFavItem(
            FavTagHelper.getInstance().hasTag(data.getAudioId(), data.getHash(), data.getFileName()), currentMenu);
        NetMusicMenuHelper.updateKtvItem(true, currentMenu);
        menuAdapter.setMenu(currentMenu);
        menuAdapter.notifyDataSetChanged();
        // menuPosition is stored before the dialog appears, so handleMenuItem acts on this row.
        menuPosition = position;
        // A new dialog is built on every call, using the one shared menuAdapter.
        moreDialog = new ListMoreDialog(context, menuAdapter);
        moreDialog.setTitleText(data.getAlbumName());
        moreDialog.showWithInfo(FeeInfoFactory.buildFeeStatisticsEntity(data), data.getSongName(), data.getAlbumName());
        moreDialog.setInfo(FeeInfoFactory.buildFeeStatisticsEntity(data));
        moreDialog.show();
      }
    }
  }


  /**
   * The helper is created on first use and reused after that.
   */
  private void applyCommentMenu(boolean same, String hash) {
    if (commentHelper == null) {
      commentHelper = new CommentHelper();
    }
    commentHelper.applyMenu(same, menuAdapter, currentMenu, hash);
  }

  public void showAnimation(AnimationHelper.AnimationCallback callback, boolean needScroll) {
    // The row is animated only while a menu is marked shown and a position is known. When search
    // is showing, its list view is used instead of the main one.
    if (menuShown && menuPosition >= 0) {
      ListView listView = fragment.getListDelegate().getListView();
      ListView lv = fragment.getSearchDelegate() != null && fragment.getSearchDelegate().isSearchShowing()
          ? fragment.getSearchDelegate().getListView() : listView;
      AnimationHelper.animateItem(-1, menuPosition, lv, false, needScroll, callback);
    }
    // Whether or not it animated, the menu is marked hidden and every row is rebound.
    menuShown = false;
    notifyDataSetChanged();
  }

  @Override
  public int getPlayingPosition() {
    // An empty list returns 0 and leaves playingIndex unchanged. If no song matches, the index
    // found last time, or set by selectPosition, is returned.
    if (this.songs == null || this.songs.size() <= 0) {
      return 0;
    } else {
      int t = this.songs.size();
      for (int j = 0; j < t; j++) {
        KGMusicForUI s = this.songs.get(j);
        if (PlaybackServiceUtil.comparePlaySongAndInputSong(s)) {
          this.playingIndex = j;
          break;
        }
      }
    }
    return playingIndex;
  }

  @Override
  public int[] getSelectedIds() {
    // Returns every position in order. For example, 3 songs give {0, 1, 2}.
    int ids[] = new int[songs.size()];
    for (int i = 0; i < songs.size(); i++) {
      ids[i] = i;
    }
    return ids;
  }

  @Override
  public ArrayList<KGMusicForUI> getDatas() {
    // Returns a new list, so the caller can change it without touching the adapter's songs.
    ArrayList<KGMusicForUI> musics = new ArrayList<KGMusicForUI>();
    if (getSongList() != null) {
      musics.addAll(getSongList());
    }
    return musics;
  }

  @Override
  public void playAnimation(AnimationHelper.AnimationCallback callback) {
    showAnimation(callback, false);
  }

  /**
   * Holds the views of one row, found once at inflate time. As an inner class it reads the
   * adapter's colours, its editing state and delayMillis directly.
   */
  private class ItemHolder {
    View containerView;
    View rowLayout;
    KGTransImageView coverView;
    SkinCustomCheckbox checkBox;
    ImageView tipIcon;
    TextView titleView;
    TextView subtitleView;
    View tipRow;
    ImageView feeIcon;
    SkinCCImageView stateIcon;
    KGTransImageView moreButton;
    TextView tipView;
    View itemRoot;
    View bottomRow;

    /**
     * Set by each applyFavState call, and true only when the last bind found the row to be the
     * playing song.
     */
    boolean favVisible;
    FavImageView favButton;

    public void applyDisabledColors(boolean networkAvailable, int primaryColor, int secondaryColor) {
      // Offline, the title and subtitle get their skin colours at 0.3 alpha, replacing what
      // applyFavState set. The view alpha goes back to 1 so the dimming is not applied twice.
      // Online, nothing changes.
      if (!networkAvailable) {
        int titleColor = SkinColorUtils.withAlpha(primaryColor, 0.3f);
        int subtitleColor = SkinColorUtils.withAlpha(secondaryColor, 0.3f);
        titleView.setTextColor(titleColor);
        subtitleView.setTextColor(subtitleColor);
        titleView.setAlpha(1f);
        subtitleView.setAlpha(1f);
      }
    }

    public void applyFavState(boolean favVisible, KGMusicForUI info, int primaryColor, int secondaryColor, int highlightColor) {
      this.favVisible = favVisible;
      // The playing row uses the headline colour on both lines and stores its hash on the
      // favourite button for toggleFavorite to compare. The icon appears only when editing or when
      // the song has a tip. A favourite is drawn at full alpha, any other song at 0.65.
      if (favVisible) {
        titleView.setTextColor(highlightColor);
        subtitleView.setTextColor(highlightColor);
        titleView.setAlpha(1f);
        subtitleView.setAlpha(1f);
        favButton.setTag(info.getHash());
        boolean showFavIcon = isEditing() || hasTip(info);
        if (!showFavIcon) {
          favButton.setVisibility(View.GONE);
        } else {
          favButton.setVisibility(View.VISIBLE);
          boolean isFav = isFavorite(info.getAudioId(), info.getHash(), info
                  .getFileName());
          favButton.setHasFav(isFav);
          float alpha = isFav ? 1f : 0.65f;
          favButton.setAlpha(alpha);
        }
      } else {
        favButton.setVisibility(View.GONE);
        titleView.setTextColor(primaryColor);
        subtitleView.setTextColor(secondaryColor);
      }
    }

    public void bind(int position, final KGMusicForUI data, int downloadState, boolean editMode) {

      // Only the last row gets an 8dp bottom padding, so a list of 10 pads position 9.
      containerView.setPadding(0, 0, 0,
              (position == getCount() - 1 ? DisplayUtils.dpToPx(8.0f) : 0));
      // Favourite state and colours are set first. The calls further down (fee dimming, offline
      // colours) may then override the colours and alpha.
      if (PlaybackServiceUtil.isPlayingSong(data.getHash(), data.getFileName(),
              data.getAudioId())) {

        applyFavState(true, data, primaryTextColor, secondaryTextColor,
                headlineTextColor);
      } else {
        applyFavState(false, data, primaryTextColor, secondaryTextColor,
                headlineTextColor);
        // alpha init
        boolean isFee = MusicFeeUtils.isFeeSong(data.getFeeTag())
                && MusicFeeUtils.isFeeAvailable(data.getFeeTag());
        boolean isDownloaded = data.isFileDownloaded();
        boolean isListenEnabled = data.isDownloaded();
        boolean isEnabled = data.isPlayLimited();

        if (isFee && !isDownloaded && !isListenEnabled && !isEnabled) {
          titleView.setAlpha(0.3f);
          subtitleView.setAlpha(0.3f);
        } else {
          titleView.setAlpha(1f);
          subtitleView.setAlpha(1f);
        }
      }

      DebugLog.debug("blakeAudio", "name:" + data.getFileName() + " ** isFileDownloaded:" + data.isFileDownloaded() + " ** isDownloaded :" + data.isDownloaded());

      boolean localTag = true;
      boolean scannerFile = false;
      //云同步优先显示
      if (data.getCloudState() > 0) {
        stateIcon.setImageResource(R.drawable.etg);
        stateIcon.setVisibility(View.VISIBLE);
        localTag = false;
      } else {
        scannerFile = DownloadStateUtils.isDownloaded(data.isFileDownloaded(), data.isDownloaded());
      }
      //重置
      data.setCloudInfo((MusicCloudInfo) null);
      boolean inCloud = MusicCloudManager.getInstance().isInCloudWithCheck(data, false);
      int state = ScanStateHelper.getScanState(data, 1001);
      // Becomes 1 when the song counts as downloaded or its scan state is 2. For example, a song
      // that is not downloaded but has scan state 2 gets 1, and so the first cloud icon.
      int downloadOrScanState = (scannerFile || (state == 2)) ? 1 : 0;
      if (inCloud) {
        if (localTag) {
          stateIcon.setVisibility(View.VISIBLE);
          stateIcon.setImageResource(downloadOrScanState != 0 ? R.drawable.en5
                  : R.drawable.en6);
          stateIcon.setUseColorFilter(true);
        }
        // Binding rewrites the song itself from the cloud file: its ids, path, info, extension and
        // hash. The hash is the file tag with "." plus the extension removed, so a tag "abc.mp3"
        // with extension "mp3" gives "abc".
        MusicCloudFile musicCloudFile = MusicCloudManager.getInstance()
                .getCloudFileById(data.getAudioId(), data.getTrackId());
        if (musicCloudFile != null && musicCloudFile.getCloudInfo() != null) {
            data.setAudioId(musicCloudFile.getAudioId());
            data.setTrackId(musicCloudFile.getTrackId());
            data.setFilePath(musicCloudFile.getFilePath());
            data.setCloudInfo(musicCloudFile.getCloudInfo());
            data.setExt(musicCloudFile.getCloudInfo().getExtension());
            data.setHash(musicCloudFile.getTag().replace(("." + musicCloudFile.getCloudInfo().getExtension()), ""));
        }
      } else {
        if (localTag) {
          if (downloadOrScanState != 0) {
            stateIcon.setVisibility(View.VISIBLE);
            stateIcon.setImageResource(R.drawable.b9l);
            stateIcon.setUseColorFilter(false);
          } else {
            stateIcon.setVisibility(View.GONE);
          }
        }
      }
      titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
      titleView.setText(data.getTitle());
      // The subtitle is the song name, plus " - " and the subtitle when there is one, for example
      // "Song - Live".
      String subTitle = TextUtils.isEmpty(data.getSubTitle()) ? "" : " - " + data.getSubTitle();
      subtitleView.setText(data.getSongName() + subTitle);
      // The positions must be re-stored on every bind, because songClickListener reads
      // moreButton's plain tag and actionClickListener reads rowLayout's R.id.fp tag.
      moreButton.setTag(position);
      coverView.setTag(R.id.fp, position);
      rowLayout.setTag(R.id.fp, position);
      // The tip row shows only for songs with a singer name and only outside edit mode. Its click
      // handler is rebuilt with the current position.
      if (TextUtils.isEmpty(data.getSingerName())) {
        tipRow.setVisibility(View.GONE);
      } else {
        if (editMode) {
          tipRow.setVisibility(View.GONE);
        } else {
          tipRow.setVisibility(View.VISIBLE);
        }
      }
      tipRow.setOnClickListener(createMvClickListener(position));
      // In edit mode, the checkbox replaces the cover and its checked state comes from EnvManager
      // for this position. The more button stays INVISIBLE, so it keeps its space but cannot be
      // clicked.
      if (editMode) {
        titleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        subtitleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        coverView.setVisibility(View.GONE);
        checkBox.setVisibility(View.VISIBLE);
        rowLayout.setClickable(false);
        checkBox.setChecked(EnvManager.isEditItemSelected(position));
        checkBox.setTag(position);
        checkBox.setContentDescription(data.getTitle());
        // A hidden fee hides the icon. A locked fee shows one badge, and any other case shows the
        // other.
        if (MusicFeeUtils.isFeeHidden(FeeInfoFactory.buildFeeSongBean(data))) {
          feeIcon.setVisibility(View.GONE);
        } else if (MusicFeeUtils.isFeeLocked(FeeInfoFactory.buildFeeSongBean(data))) {
          feeIcon.setImageResource(R.drawable.e9e);
          feeIcon.setBackground(null);
          feeIcon.setVisibility(View.VISIBLE);
        } else {
          feeIcon.setImageResource(R.drawable.djv);
          feeIcon.setBackground(null);
          feeIcon.setVisibility(View.VISIBLE);
        }
        moreButton.setVisibility(View.INVISIBLE);
        moreButton.setImageDrawable(null);
        moreButton.setClickable(false);
      } else {
        titleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        subtitleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        coverView.setVisibility(View.VISIBLE);
        checkBox.setVisibility(View.GONE);
        rowLayout.setClickable(true);
        moreButton.setVisibility(View.VISIBLE);
        // The shared tint drawable is wrapped, mutated and colour-filtered again on each bind, and
        // the same instance is set on every row's button.
        DrawableCompat.wrap(tintDrawable).mutate()
            .setColorFilter(SkinManager2.getInstance().getColorFilter(SkinColorType.BASIC_ALPHA_WIDGET));
        moreButton.setImageDrawable(tintDrawable);
        moreButton.setClickable(true);

        // The premium badge takes priority over the fee badge, and with neither badge the icon is
        // hidden.
        if (FeeTypeUtils.hasPremiumBadge(data.getFeeType())) {
          PlayerUtils.showViews(new View[]{feeIcon});
          feeIcon.setImageResource(R.drawable.elo);
        } else if (FeeTypeUtils.hasFeeBadge(data.getFeeType())) {
          PlayerUtils.showViews(new View[]{feeIcon});
          feeIcon.setImageResource(R.drawable.e9e);
        } else {
          PlayerUtils.hideViews(new View[]{feeIcon});
        }

      }
      // Called after every other colour change in bind, so the offline dimming always wins.
      applyDisabledColors(networkAvailable, primaryTextColor,
              secondaryTextColor);

      // While this row's menu is showing in edit mode, rebinding refreshes its accompaniment, MV
      // and KTV items.
      if (menuPosition == position && menuShown && SpecialListAdapter.this.editMode) {
        NetMusicMenuHelper.updateAccompanimentItem(true, currentMenu);
        NetMusicMenuHelper.updateMvItem(!TextUtils.isEmpty(data.getSingerName()), currentMenu);
        NetMusicMenuHelper.updateKtvItem(true, currentMenu);
      }
      boolean hasTips = !StringUtils.isEmpty(data.getTipText());
      if (hasTips) {
        if (!StringUtils.isEmpty(data.getTipText())) {
          tipView.setVisibility(View.VISIBLE);
          tipView.setText(data.getTipText());
          tipIcon.setVisibility(View.VISIBLE);
          loadCover(tipIcon, data);
        } else {
          tipView.setVisibility(View.GONE);
          tipIcon.setVisibility(View.GONE);
        }
      } else {
        tipView.setVisibility(View.GONE);
        tipIcon.setVisibility(View.GONE);
      }

      // A new listener is set on every bind and captures this row's song. The button is re-enabled
      // after delayMillis if it was disabled. The clicked view must be a ScaleAnimatorImageView,
      // or the cast in the call throws.
      favButton.setClickListener(new View.OnClickListener() {
        public void handleClick(View view) {
          favButton.postDelayed(new Runnable() {
            public void run() {
              if (!favButton.isEnabled()) {
                favButton.setEnabled(true);
              }
            }
          }, delayMillis);
          boolean isScannerFile = view instanceof ScaleAnimatorImageView;
          boolean isChecked = isScannerFile && ((ScaleAnimatorImageView) view).hasFav;
          toggleFavorite(data.getSong(), (ScaleAnimatorImageView) view, isChecked, isScannerFile);
        }

        @Override
        public void onClick(View v) {
          try {
            DataCollector.getInstance().collectView(v);
          } catch (Throwable throwable) {
          }
          handleClick(v);
        }
      });
      // A row with a tip wraps its content and gets 4dp top and 10dp bottom padding. Any other row
      // is a fixed 60dp high with no padding. requestLayout applies the change.
      ViewGroup.LayoutParams layoutParams = itemRoot.getLayoutParams();
      if (layoutParams != null) {
        if (hasTips) {
          layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
          layoutParams.height = DisplayUtil.dipToPx(context, 60.0f);
        }
      }
      if (hasTips) {
        int dp4 = DisplayUtil.dipToPx(context, 4.0f);
        int dp10 = DisplayUtil.dipToPx(context, 10.0f);
        itemRoot.setPadding(0, dp4, 0, dp10);
      } else {
        itemRoot.setPadding(0, 0, 0, 0);
      }
      itemRoot.requestLayout();
    }

  }

  public void setSource(String source) {
    this.source = source;
  }

  public void setEditMode(boolean editMode) {
    this.editMode = editMode;
  }

  @Override
  public boolean isEditing() {
    return editing;
  }

  @Override
  public void setEditing(boolean editing) {
    this.editing = editing;
  }

  @Override
  public void notifyDataSetChanged() {
    // The network state is refreshed before the rows rebind, so applyDisabledColors sees the
    // current connection.
    networkAvailable = NetworkChecker.isConnected();
    super.notifyDataSetChanged();
  }

  public void setNetworkAvailable(boolean flag) {
    networkAvailable = flag;
  }

  /** The playlist the rows belong to, by its key: its global collection id. */
  public void setPlaylistKey(String playlistKey) {
    setGlobalId(playlistKey);
  }

  /** The listener of each row's menu button. */
  public void setMenuClickListener(View.OnClickListener listener) {
    setRightMenuClickListener(listener);
  }

  /** The rows draw their avatars again (after the user's avatar changed). */
  public void refreshAvatar() {
    notifyDataSetChanged();
  }

  /** Whether the list shows its header above the rows. */
  private boolean showHeader;
  /** Whether an ad row is shown with the list. */
  private boolean hasAd;

  public void setShowHeader(boolean showHeader) {
    this.showHeader = showHeader;
  }

  public void setHasAd(boolean hasAd) {
    this.hasAd = hasAd;
  }

  public void setPlaylistCallback(PlaylistCallback callback) {
    this.playlistCallback = callback;
  }

  public void setSwitchEnabled(boolean switchEnabled) {
    this.switchEnabled = switchEnabled;
  }


  /**
   * Nothing happens before menuAdapter exists. The helper is created on first use and updates
   * currentMenu for the given song.
   */
  private void prepareCommentMenu(KGSong data) {
    if (menuAdapter == null) {
      return;
    }
    if (commentMenuHelper == null) {
      commentMenuHelper = new CommentMenuHelper();
    }
    commentMenuHelper.prepareMenuForSong(menuAdapter, currentMenu, data);
  }

  private void loadSkinColors() {
    primaryTextColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
    secondaryTextColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
    headlineTextColor = SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT);
  }

  @Override
  public boolean areAllItemsEnabled() {
    return true;
  }

  @Override
  public int getItemViewType(int position) {
    // Every row has type 0, which matches the single type that getViewTypeCount reports.
    return 0;
  }

  @Override
  public int getViewTypeCount() {
    return 1;
  }

  @Override
  public boolean isEnabled(int position) {
    return true;
  }

  public int mapPosition(int position) {
    // Positions map one-to-one to list indexes, with no header or ad offset applied.
    return position;
  }


}
