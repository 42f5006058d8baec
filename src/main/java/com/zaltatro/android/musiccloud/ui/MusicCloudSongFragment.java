/*
 * Shows the songs stored in the user's music cloud as a scrollable list, with playback,
 * multi-select deletion, sorting, sharing, download and MV actions. Songs are loaded off the main
 * thread through MusicCloudManager with RxJava, and the results come back to the main thread
 * through refreshSongList. refreshSongList picks which of four mutually exclusive views is
 * visible. A work handler on a background looper and a UI handler on the main looper exchange
 * numbered messages, driven by broadcasts, scroll events and sync results. As the list scrolls, a
 * sliding preload window sends batches of visible songs to the work handler so their local-copy
 * marks are set before the UI refreshes favourite states. A sync requested after the first load,
 * or from the failure view, reports back through onSyncFinish, which reloads the list and may show
 * a notice.
 */
package com.zaltatro.android.musiccloud.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.entity.MusicCloudInfo;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.mv.MvBatchDownloader;
import com.zaltatro.android.musiccloud.MusicCloudChangedEvent;
import com.zaltatro.android.musiccloud.MusicCloudHelper;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.musiccloud.collection.DeleteMusicRequest;
import com.zaltatro.android.mymusic.playlist.EncryptedMusicChecker;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.mymusic.widget.SortDialog;
import com.zaltatro.android.netmusic.GoHotUtil;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.SortItem;
import com.zaltatro.framework.database.musiccloud.MusicCloudDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.PlayModeSetting;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.Random;
import java.util.StringTokenizer;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Fragment for the cloud song tab. It is its own click listener for the header buttons and the
 * failure view, and a MusicCloudListener so sync results arrive through onSyncFinish.
 */
@com.zaltatro.common.base.FragmentId(id = 799436086)
public class MusicCloudSongFragment extends MusicCloudTabBaseFragment
  implements View.OnClickListener, MusicCloudManager.MusicCloudListener
{
  /**
   * Start index of the preload window, inclusive. It is paired with preloadLast, the exclusive
   * end. Both at -1 means no window has been loaded yet, so the next preload pass rebuilds it from
   * the visible range.
   */
  private int preloadFirst = -1;
  private int preloadLast = -1;
  private View emptyView;
  private com.zaltatro.common.widget.KGLoadFailureCommonView1 failureView;
  private View listContainer;
  private View contentView;
  private View backupEntry;
  private View cloudEntry;
  private com.zaltatro.android.musiccloud.ui.batch.MusicCloudSelectionManager selectionManager;
  private MusicCloudListAdapter4 songAdapter;
  private View playAllBar;
  private View headerContent;
  private View headerView;
  private TextView headerTipText;
  private View multiSelectButton;
  private android.widget.TextView headerLabel;
  private android.widget.TextView countText;
  private View editModeBar;
  private View playAllButton;
  private com.zaltatro.common.widget.KGTransImageView bgImage;
  /**
   * Last visible range reported by onVisibleRangeChanged. It is kept so work message 9 can replay
   * the preload pass after the window is reset, without waiting for a new scroll event.
   */
  private int firstVisiblePos;
  private int visibleCount;
  private com.zaltatro.android.common.delegate.DelegateFragment delegateFragment;
  private PreloadScrollListener scrollListener;
  private UiHandler uiHandler;
  private WorkHandler workHandler;
  private MusicCloudSongFragment.SortListener sortListener;
  private SortDialog sortDialog;
  private com.zaltatro.android.netmusic.bills.localplaying.CloudMusicSyncController billsDelegate;
  /**
   * Entry point read from the "key_from" argument; 0, 1 and any other value each choose a
   * different sourceLabel. It is also passed to the adapter.
   */
  private int sourceType;
  /**
   * Statistics label chosen in initArguments and passed to the adapter, the selection manager and
   * every reportClickStat call. It stays null when the fragment has no arguments.
   */
  public String sourceLabel;
  
  /**
   * Turns RecyclerView scroll callbacks into visible-range updates. It holds the fragment weakly
   * so the RecyclerView's listener list does not keep a destroyed fragment reachable.
   */
  private static class PreloadScrollListener extends RecyclerView.OnScrollListener
  {
    private java.lang.ref.WeakReference<MusicCloudSongFragment> fragmentRef;
    
    public PreloadScrollListener(MusicCloudSongFragment fragment) { this.fragmentRef = new java.lang.ref.WeakReference<>(fragment); }
    
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState)
    {
      // Callbacks are dropped once the fragment has been collected or is no longer alive, so no
      // view work runs after teardown.
      if ((this.fragmentRef != null) && (this.fragmentRef.get() != null) && (this.fragmentRef.get().isAlive()))
      {
        this.fragmentRef.get().onScrollStateIdle(recyclerView, newState);
      }
    }
    
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
      if ((this.fragmentRef != null) && (this.fragmentRef.get() != null) && (this.fragmentRef.get().isAlive()))
      {
        // The cast assumes the delegate's RecyclerView is a KGRecyclerView; onVisibleRangeChanged
        // needs that type.
        com.zaltatro.common.widget.recyclerview.KGRecyclerView v = (com.zaltatro.common.widget.recyclerview.KGRecyclerView)recyclerView;
        LinearLayoutManager layoutManager = v.getLinearLayoutManager();
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();
        // findFirst/LastVisibleItemPosition return -1 when nothing is laid out. Clamping both to 0
        // keeps the preload maths non-negative; an empty layout then reports one visible item at
        // position 0.
        firstPosition = firstPosition >= 0 ? firstPosition : 0;
        lastPosition = lastPosition >= 0 ? lastPosition : 0;
        // Inclusive count. For example, first 12 and last 21 give 21 - 12 + 1 = 10 visible rows.
        int visibleCount = lastPosition - firstPosition + 1;
        this.fragmentRef.get().onVisibleRangeChanged(v, firstPosition, visibleCount);
      }
    }
  }
  
  /**
   * Non-static, so the sort dialog's choice goes straight to the fragment's onSortSelected, which
   * saves the mode and reloads.
   */
  class SortListener
    implements com.zaltatro.android.mymusic.widget.SortDialog.SortDialogListener
  {
    @Override
    public void onSortSelected(SortItem item)
    {
      MusicCloudSongFragment.this.onSortSelected(item);
    }
  }
  
  /**
   * Runs messages on the main looper and sends them to handleUiMessage only while the fragment is
   * alive. These messages touch views, so a dead fragment must not receive them.
   */
  private static class UiHandler extends com.zaltatro.framework.common.utils.stacktrace.SafeHandler
  {
    private java.lang.ref.WeakReference<MusicCloudSongFragment> fragmentRef;
    
    public UiHandler(MusicCloudSongFragment fragment, Looper looper)
    {
      super(looper);
      this.fragmentRef = new java.lang.ref.WeakReference<>(fragment);
    }
    
    @Override
    public void handleMessage(Message msg)
    {
      if ((this.fragmentRef != null) && (this.fragmentRef.get() != null) && (this.fragmentRef.get().isAlive()))
      {
        this.fragmentRef.get().handleUiMessage(msg);
      }
    }
  }
  
  /**
   * Runs messages on the fragment's work looper and sends them to handleWorkMessage.
   */
  private static class WorkHandler extends com.zaltatro.framework.common.utils.stacktrace.SafeHandler
  {
    private java.lang.ref.WeakReference<MusicCloudSongFragment> fragmentRef;
    
    public WorkHandler(MusicCloudSongFragment fragment, Looper looper)
    {
      super(looper);
      this.fragmentRef = new java.lang.ref.WeakReference<>(fragment);
    }
    
    @Override
    public void handleMessage(Message msg)
    {
      // Unlike the UI handler, this one checks only that the fragment is still reachable, not
      // isAlive. Work messages can still run between the fragment going inactive and onDestroyView
      // clearing the queue.
      if ((this.fragmentRef != null) && (this.fragmentRef.get() != null)) {
        this.fragmentRef.get().handleWorkMessage(msg);
      }
    }
  }
  
  /**
   * Turns app broadcasts into work messages, reloads or adapter refreshes. Actions that reload the
   * whole list go through reloadSongs; actions that only change per-song marks go through the work
   * handler so the marking runs off the main thread.
   */
  private final BroadcastReceiver musicReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      com.zaltatro.common.utils.DebugLog.debug("devLogFav", "action : " + action);
      // Stop-state changes are registered but ignored here.
      if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
        return;
      }
      if ("com.zaltatro.android.update_audio_list".equals(action))
      {
        // Any pending message 9 is removed first, so a burst of these broadcasts ends in one
        // refresh instead of one per broadcast.
        MusicCloudSongFragment.this.workHandler.removeMessages(9);
        MusicCloudSongFragment.this.workHandler.sendEmptyMessage(9);
        return;
      }
      if ("com.zaltatro.android.check_cloud_music_changed".equals(action))
      {
        // Only a flag of exactly 1 triggers a refresh. A missing extra reads as -1 and is ignored.
        int flag = intent.getIntExtra("flag", -1);
        if (flag == 1) {
          MusicCloudSongFragment.this.workHandler.sendEmptyMessage(9);
        }
        return;
      }
      // Download, cache and cache-clear events change which songs have local copies. Message 9
      // resets the preload window so the visible rows are marked again.
      if (("com.zaltatro.android.action.download_list_refresh".equals(action)) || ("com.zaltatro.android.action.download_complete".equals(action)) || ("com.zaltatro.android.action.cache_complete".equals(action)) || ("com.zaltatro.android.clear_song_cache".equals(action))) {
        MusicCloudSongFragment.this.workHandler.sendEmptyMessage(9);
      } else if ("com.zaltatro.android.action.offline_list_refresh".equals(action))
      {
        int type = intent.getIntExtra("type", 1);
        String hash = intent.getStringExtra("hashvalue");
        int state = intent.getIntExtra("state", -1);
        if (com.zaltatro.common.utils.DebugLog.enabled) {
          com.zaltatro.common.utils.DebugLog.info("\u5f53\u524d\u79bb\u7ebf\u72b6\u6001:" + state + "-hash:" + hash + "-type:" + type);
        }
        if ((hash != null) && (MusicCloudSongFragment.this.workHandler != null))
        {
          // Only the latest offline change is kept pending. The hash and state travel in the
          // message's Bundle under the keys "hash" and "state".
          MusicCloudSongFragment.this.workHandler.removeMessages(5);
          Message msg = new Message();
          Bundle bundle = new Bundle();
          bundle.putString("hash", hash);
          bundle.putInt("state", state);
          msg.what = 5;
          msg.setData(bundle);
          MusicCloudSongFragment.this.workHandler.sendMessage(msg);
        }
      }
      else if ("com.zaltatro.android.cloud_music_saved".equals(action)) {
        MusicCloudSongFragment.this.workHandler.sendEmptyMessage(10);
      } else if ("com.zaltatro.android.OfflineManager.offline_update".equals(action))
      {
        // The adapter's current list is sent as message 8. handleWorkMessage needs a non-null obj
        // to run the reload, which is why a missing list sends nothing.
        if ((MusicCloudSongFragment.this.songAdapter != null) && (MusicCloudSongFragment.this.songAdapter.getDatas() != null))
        {
          ArrayList localSongDatas = MusicCloudSongFragment.this.songAdapter.getDatas();
          MusicCloudSongFragment.this.workHandler.obtainMessage(8, localSongDatas).sendToTarget();
        }
      }
      else if ("com.zaltatro.android.action.local_audio_change".equals(action))
      {
        if (MusicCloudSongFragment.this.songAdapter != null) {
          MusicCloudSongFragment.this.reloadSongs(false);
        }
      }
      else if ("android.intent.action.ACION_PLAYER_REQUEST_MV".equals(action))
      {
        // Player MV requests update the hash and timestamp of every row whose song id matches the
        // "sid" extra. A missing "sid" reads as -1 and matches only rows with that id. The adapter
        // is refreshed once the whole list has been scanned.
        if (MusicCloudSongFragment.this.songAdapter != null)
        {
          java.util.List songDatas = MusicCloudSongFragment.this.songAdapter.getDatas();
          long songId = intent.getLongExtra("sid", -1L);
          String hash = intent.getStringExtra("hash");
          long timestamp = intent.getLongExtra("time", -1L);
          if (songDatas != null)
          {
            for (KGMusicForUI data : (java.util.List<KGMusicForUI>) songDatas)
            {
              if (data.getSongId() == songId)
              {
                data.setHash(hash);
                data.setTimestamp(timestamp);
              }
            }
            MusicCloudSongFragment.this.getRecyclerViewDelegate().refreshAdapter(MusicCloudSongFragment.this.songAdapter);
          }
        }
      }
      else
      {
        if ("com.zaltatro.android.music.metachanged".equals(action))
        {
          // Track metadata changes re-render rows so the playing indicator moves, and let the sync
          // controller refresh its own song state.
          MusicCloudSongFragment.this.songAdapter.notifyDataSetChanged();
          if (MusicCloudSongFragment.this.billsDelegate != null) {
            MusicCloudSongFragment.this.billsDelegate.refreshSong();
          }
        }
        else if ((!"com.zaltatro.android.user_logout".equals(action)) && (!"com.zaltatro.android.user_login_success".equals(action)))
        {
          // Cloud upload, delete and fast-cache changes only need the rows re-rendered, not a
          // reload from MusicCloudManager.
          if (("android.intent.action.cloudmusic.success".equals(action)) || ("com.zaltatro.android.cloud_music_delete_success".equals(action)) || ("com.zaltatro.android.action.myfav_fastcache_changed".equals(action))) {
            MusicCloudSongFragment.this.songAdapter.notifyDataSetChanged();
          } else if ("com.zaltatro.android.update_MusicCloudMainFragment".equals(action)) {
            MusicCloudSongFragment.this.reloadSongs(false);
          }
        } else {
          // Reached only for login and logout, since every other action is matched by an earlier
          // branch. A pending multi-select from the previous account session is closed.
          MusicCloudSongFragment.this.exitEditMode();
        }
      }
    }
  };
  
  /**
   * Handles taps on controls inside a row. Each control carries its MusicCloudFile as the view
   * tag, so a control without a tag is ignored.
   */
  private android.view.View.OnClickListener itemClickListener = new android.view.View.OnClickListener()
  {
    public void handleItemAction(android.view.View v)
    {
      MusicCloudFile song = (MusicCloudFile)v.getTag();
      if (song == null) {
        return;
      }
      switch (v.getId())
      {
      case com.zaltatro.android.remix.R.id.ku: 
      case com.zaltatro.common.R.id.btn_comment_count: 
        com.zaltatro.android.app.common.comment.helper.CommentHelper.openComments(MusicCloudSongFragment.this, song.getAlbumName(), song.getFileName(), 3, null, "\u64ad\u653e\u5c55\u5f00\u680f", song);
        
        break;
      case com.zaltatro.android.remix.R.id.ky: 
        MusicCloudSongFragment.this.downloadSong(song);
        break;
      case com.zaltatro.common.R.id.btn_fav: 
        // `add` is true only when the tapped view is a ScaleAnimatorImageView whose hasFav is
        // already set. Any other view type always gives false.
        boolean isScaleView = v instanceof com.zaltatro.android.common.widget.ScaleAnimatorImageView;
        boolean add;
        if (isScaleView && ((com.zaltatro.android.common.widget.ScaleAnimatorImageView)v).hasFav) {
          add = true;
        } else {
          add = false;
        }
        
        if (add)
        {
          Playlist favPlaylist = com.zaltatro.common.utils.FavTagHelper.getFavPlaylist();
          com.zaltatro.android.common.widget.ScaleAnimatorImageView starIv = (com.zaltatro.android.common.widget.ScaleAnimatorImageView)v;
          java.util.List songs = new ArrayList<>();
          songs.add(song);
          // With add true, the song must resolve to a cloud entry and pass the cloud limit check
          // for the favourite playlist. Otherwise the stored fav state is reset to false, the star
          // is cleared and toggleFavorite is skipped.
          if ((MusicCloudHelper.getCloudMusic(song) == null) || (!com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil.getInstance().checkCloudLimit(com.zaltatro.common.app.KGCommonApplication.getContext(), favPlaylist, songs)))
          {
            
            com.zaltatro.common.utils.FavTagHelper.getInstance().updateFavState(false, com.zaltatro.common.utils.FavTagHelper.buildFavTagInfos(songs));
            
            starIv.setHasFav(false);
            return;
          }
        }
        // Passes the computed flag and whether the view can animate. The page key, via this
        // fragment, ties the result back to this screen.
        com.zaltatro.common.utils.FavTagHelper.toggleFavorite(song, add, isScaleView, "MusicCloudSongFragment", MusicCloudSongFragment.this);
        
        break;
      case com.zaltatro.common.R.id.btn_mv: 
        MusicCloudSongFragment.this.showMv(song);
        break;
      case com.zaltatro.common.R.id.btn_share: 
        MusicCloudSongFragment.this.shareSong(song);
        break;
      default: 
        break;
      }
    }
    
    @Override
    public void onClick(android.view.View v)
    {
      try
      {
        // Click recording must never stop the tap from being handled, so any Throwable from it is
        // swallowed before the action runs.
        com.zaltatro.common.datacollect.DataCollector.getInstance().recordClick(v);
      }
      catch (Throwable e) {}
      
      handleItemAction(v);
    }
  };
  /**
   * Connects the RecyclerView delegate to the adapter. It decides which rows can be selected in
   * multi-select, what a row tap does, and how context-menu actions map to a KGMusic copy of the
   * row.
   */
  private RecyclerViewDelegate.Callback recyclerListener = new RecyclerViewDelegate.Callback()
  {
    @Override
    public boolean isItemSelectable(int position)
    {
      // canLoadMore reports the selection manager's edit mode, so while multi-select is active
      // this returns false for every row.
      if (MusicCloudSongFragment.this.canLoadMore())
      {
        if (com.zaltatro.common.utils.DebugLog.enabled) {
          com.zaltatro.common.utils.DebugLog.log("dev_mcloud", "need 1 false");
        }
        return false;
      }
      // A position equal to the adapter count is one past the last song, the slot after the data,
      // and never selectable.
      if (position == MusicCloudSongFragment.this.songAdapter.getCount())
      {
        if (com.zaltatro.common.utils.DebugLog.enabled) {
          com.zaltatro.common.utils.DebugLog.log("dev_mcloud", "need 2 false");
        }
        return false;
      }
      
      MusicCloudFile file = MusicCloudSongFragment.this.songAdapter.getItem(position);
      if (file != null)
      {
        // Rows whose file reports itself unavailable cannot be selected; all other existing rows
        // can.
        if (file.isUnavailable())
        {
          if (com.zaltatro.common.utils.DebugLog.enabled) {
            com.zaltatro.common.utils.DebugLog.log("dev_mcloud", "need 4 false");
          }
          return false;
        }
        
        if (com.zaltatro.common.utils.DebugLog.enabled) {
          com.zaltatro.common.utils.DebugLog.log("dev_mcloud", "need 5 true");
        }
        return true;
      }
      if (com.zaltatro.common.utils.DebugLog.enabled) {
        com.zaltatro.common.utils.DebugLog.log("dev_mcloud", "need 6 false");
      }
      return false;
    }
    
    @Override
    public void onSelectionChanged(int count) {}
    
    @Override
    public void onItemClick(com.zaltatro.common.widget.recyclerview.KGRecyclerView recyclerView, View view, int position, long id)
    {
      // A tap on the slot just past the data rows does nothing.
      if (position == MusicCloudSongFragment.this.songAdapter.getCount()) {
        return;
      }
      // In multi-select a tap toggles the row's check state instead of playing.
      if (MusicCloudSongFragment.this.canLoadMore())
      {
        MusicCloudSongFragment.this.selectionManager.toggleItem(recyclerView, view, position, id);
        return;
      }
      MusicCloudFile song = MusicCloudSongFragment.this.songAdapter.getItem(position);
      if (song == null) {
        return;
      }
      MusicCloudSongFragment.this.reportClickStat("\u5df2\u4e0a\u4f20\u4e91\u76d8", MusicCloudSongFragment.this.sourceLabel, "\u70b9\u51fb\u6b4c\u66f2");
      
      // Tapping the song that is already loaded in the player toggles pause and resume instead of
      // restarting it. The play-cloud trace is recorded only on resume.
      if (com.zaltatro.framework.service.util.PlaybackServiceUtil.comparePlaySongAndInputSong(song))
      {
        if (com.zaltatro.framework.service.util.PlaybackServiceUtil.isPlaying())
        {
          com.zaltatro.framework.service.util.PlaybackServiceUtil.pause(7);
        }
        else
        {
          com.zaltatro.framework.service.util.PlaybackServiceUtil.play();
          com.zaltatro.framework.service.util.BackgroundServiceUtil.trace(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(com.zaltatro.framework.statistics.easytrace.EasyTraceEvent.PLAY_CLOUD).setSvar1("\u4e91\u76d8"));
        }
      }
      else
      {
        // The whole adapter list is queued and playback starts at the tapped position, so the
        // player continues through the rest of the cloud list.
        MusicCloudFile[] songArray = MusicCloudSongFragment.this.songAdapter.getAllItems();
        if (songArray == null) {
          return;
        }
        

        // Runs before playList so every song in the array is checked for forced download first.
        com.zaltatro.android.mymusic.playlist.EncryptedMusicChecker.checkForceDownloadMusicArray(songArray);
        
        // Header rows shift adapter positions. The animation source is looked up at
        // headerAreaCount() + position, and falls back to the tapped view when that row is not
        // laid out.
        View header = recyclerView.getLinearLayoutManager().findViewByPosition(recyclerView.headerAreaCount() + position);
        
        if (header == null) {
          header = view;
        }
        
        Initiator initiator = Initiator.create(MusicCloudSongFragment.this.getPageKey());
        // -8L is passed as the playlist id for this list. The fee delegate comes from the hosting
        // context.
        com.zaltatro.framework.service.util.PlaybackServiceUtil.playList(MusicCloudSongFragment.this.getContext(), songArray, position, -8L, initiator, MusicCloudSongFragment.this.getContext().getMusicFeesDelegate());
        

        ActionSheetHelper.animateToPlayNoteFromLeft(MusicCloudSongFragment.this.getContext(), header, new ActionSheetHelper.ActionSheetCallback()
        {
          @Override
          public void onAnimationEnd() {}
        });
        com.zaltatro.framework.service.util.BackgroundServiceUtil.trace(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(com.zaltatro.framework.statistics.easytrace.EasyTraceEvent.PLAY_CLOUD).setSvar1("\u4e91\u76d8"));
      }
    }
    
    @Override
    public void onMenuItemClick(android.view.MenuItem item, int position, View view)
    {
      // Builds a KGMusic for the menu actions. A clone keeps every field the row already has, and
      // the catch branch copies only the fields listed there into a new KGMusic. Both paths attach
      // a MusicCloudInfo holding the cloud id, remote path, size, bitrate, source type, file hash
      // and tag.
      MusicCloudFile item1 = MusicCloudSongFragment.this.songAdapter.getItem(position);
      // The display name is rewritten on the adapter's own item as "song - singer" before cloning,
      // so the change also appears in the list.
      item1.setDisplayName(item1.getSongName() + " - " + item1.getSingerName());
      MusicCloudInfo cloudInfo = new MusicCloudInfo();
      KGMusic file;
      try
      {
        file = (KGMusic)item1.clone();
        cloudInfo.setCloudId(item1.getCloudId());
        cloudInfo.setRemotePath(item1.getRemotePath());
        cloudInfo.setFileSize(item1.getFileSize());
        cloudInfo.setBitrate(item1.getBitrate());
        cloudInfo.setSourceType(item1.getSourceType());
        cloudInfo.setBitrate(item1.getBitrate());
        cloudInfo.setFileHash(item1.getFileHash());
        cloudInfo.setTag(item1.getTag());
        file.setCloudInfo(cloudInfo);
      }
      catch (CloneNotSupportedException e)
      {
        com.zaltatro.common.utils.DebugLog.error(e);
        // Fallback when cloning is refused. Fields not copied here keep KGMusic's defaults, so
        // actions such as download or quality selection get fewer details than in the clone path.
        file = new KGMusic();
        file.setAlbumName(item1.getAlbumName());
        file.setSingerName(item1.getSingerName());
        file.setSongName(item1.getSongName());
        file.setDisplayName(item1.getFileName());
        cloudInfo.setCloudId(item1.getCloudId());
        cloudInfo.setRemotePath(item1.getRemotePath());
        cloudInfo.setFileHash(item1.getFileHash());
        cloudInfo.setBitrate(item1.getBitrate());
        cloudInfo.setFileSize(item1.getFileSize());
        cloudInfo.setSourceType(item1.getSourceType());
        cloudInfo.setBitrate(item1.getBitrate());
        cloudInfo.setTag(item1.getTag());
        file.setCloudInfo(cloudInfo);
        file.setBitrate(item1.getBitrate());
        file.setCloudId(item1.getCloudId());
        file.setSongId(item1.getSongId());
      }
      switch (item.getItemId())
      {
      case com.zaltatro.android.remix.R.id.cyx: 
        // The Runnable needs an effectively final reference. The fee check runs on the background
        // executor rather than the main thread.
        final KGMusic feeMusic = file;
        com.zaltatro.common.utils.BackgroundExecutor.getInstance().execute(new Runnable()
        {
          @Override
          public void run()
          {
            com.zaltatro.common.utils.FavTagHelper.getInstance().checkMusicFees(MusicCloudSongFragment.this.getPageKey(), feeMusic, "MusicCloudSongFragment", MusicCloudSongFragment.this.getContext().getMusicFeesDelegate());
          }
        });
        break;
      case com.zaltatro.android.remix.R.id.cyz: 
        MusicCloudSongFragment.this.openSongDetail(file);
        break;
      case com.zaltatro.android.remix.R.id.cz3: 
        // Single-song delete reuses the batch path with a one-element list; the dialog then uses
        // its singular message.
        ArrayList<MusicCloudFile> musicCloudList = new ArrayList<>();
        musicCloudList.add(item1);
        MusicCloudSongFragment.this.confirmDeleteSongs(musicCloudList);
        break;
      case com.zaltatro.android.remix.R.id.cz4: 
        MusicCloudSongFragment.this.downloadSong(file);
        break;
      case com.zaltatro.android.remix.R.id.cz8: 
        GoHotUtil.openGoHot(file);
        break;
      case com.zaltatro.android.remix.R.id.cza: 
        // The quality dialog gets the bitrate stored in the attached cloud info, not the one on
        // the KGMusic itself.
        ConfirmDialogHelper.showKGMusicQualityConfirm(file, cloudInfo.getBitrate(), MusicCloudSongFragment.this);
        break;
      case com.zaltatro.android.remix.R.id.czj: 
        // Adds the song to the current queue without starting it now (the false argument). A
        // PlaybackException is only logged, so the insert animation has already run even if the
        // song was not queued.
        ActionSheetHelper.animateToInsertNote(MusicCloudSongFragment.this.getContext(), view);
        
        try
        {
          Initiator initiator = Initiator.create(MusicCloudSongFragment.this.getPageKey());
          com.zaltatro.framework.service.util.PlaybackServiceUtil.playMusic(MusicCloudSongFragment.this.getContext().getApplicationContext(), file, false, initiator, MusicCloudSongFragment.this.getContext().getMusicFeesDelegate());
        }
        catch (com.zaltatro.common.exception.PlaybackException e)
        {
          com.zaltatro.common.utils.DebugLog.error(e);
        }
        break;
      default: 
        break;
      }
    }
  };
  
  /**
   * Runs before the view exists. The handlers must be created here because onViewCreated and
   * initAdapter post to them straight away.
   */
  @Override
  protected void onFragmentInit()
  {
    enableRxLifeDelegate();
    initHandlers();
    this.delegateFragment = this;
  }
  
  /**
   * Subscribes musicReceiver to every action it reacts to, plus several it receives without acting
   * on. Registration happens in onViewCreated after setupDelegates, so the adapter and handlers
   * exist before the first broadcast. It is undone in onDestroyView.
   */
  private void registerReceiver() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.zaltatro.android.music.listchanged");
    intentFilter.addAction("com.zaltatro.android.music.changeto_stopstate");
    intentFilter.addAction("com.zaltatro.android.music.playbackend");
    intentFilter.addAction("com.zaltatro.android.check_cloud_music_changed");
    intentFilter.addAction("com.zaltatro.android.action.download_list_refresh");
    intentFilter.addAction("com.zaltatro.android.update_audio_list");
    intentFilter.addAction("com.zaltatro.android.cloud_music_delete_success");
    intentFilter.addAction("android.intent.action.ACION_PLAYER_REQUEST_MV");
    intentFilter.addAction("com.zaltatro.android.action.offline_list_refresh");
    intentFilter.addAction("com.zaltatro.android.cloud_music_saved");
    // The fourth shared edit-mode broadcast action from RecyclerEditModeDelegate is added to the
    // same filter.
    intentFilter.addAction(com.zaltatro.android.common.delegate.RecyclerEditModeDelegate.BROADCAST_ACTIONS[3]);
    intentFilter.addAction("com.zaltatro.android.update_playlist");
    intentFilter.addAction("com.zaltatro.android.update_playlist_musics");
    intentFilter.addAction("com.zaltatro.android.OfflineManager.offline_update");
    intentFilter.addAction("com.zaltatro.android.mymusic.fav.cloudsycing");
    intentFilter.addAction("android.intent.action.cloudmusic.success");
    intentFilter.addAction("com.zaltatro.android.cloud_music_delete_success");
    intentFilter.addAction("com.zaltatro.android.action.myfav_fastcache_changed");
    intentFilter.addAction("com.zaltatro.android.action.download_complete");
    intentFilter.addAction("com.zaltatro.android.action.cache_complete");
    intentFilter.addAction("com.zaltatro.android.clear_song_cache");
    intentFilter.addAction("com.zaltatro.android.music.metachanged");
    intentFilter.addAction("com.zaltatro.android.action.vip_state_change");
    intentFilter.addAction("com.zaltatro.android.cloud_playlist_updateed");
    intentFilter.addAction("com.zaltatro.android.action.local_audio_change");
    intentFilter.addAction("com.zaltatro.android.user_logout");
    intentFilter.addAction("com.zaltatro.android.user_login_success");
    intentFilter.addAction("com.zaltatro.android.update_MusicCloudMainFragment");
    intentFilter.addAction("com.zaltatro.android.music.avatarchanged");
    intentFilter.addAction("com.zaltatro.android.music.playstatechanged");
    com.zaltatro.common.broadcast.BroadcastHelper.registerReceiver(this.musicReceiver, intentFilter);
  }
  
  private void initHandlers() {
    // Work messages use getWorkLooper() and UI messages the main looper. Everything posted to
    // uiHandler touches views and must stay on that looper.
    this.workHandler = new WorkHandler(this, getWorkLooper());
    this.uiHandler = new UiHandler(this, Looper.getMainLooper());
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(com.zaltatro.android.remix.R.layout.aro, container, false);
  }
  
  /**
   * The order matters. Arguments supply sourceType and sourceLabel, which the adapter and
   * selection manager built in setupDelegates need. The receiver is registered before loadData so
   * no change broadcast during the first load is missed.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    initArguments();
    setupDelegates();
    registerReceiver();
    loadData();
  }
  
  /**
   * Picks one of three statistics labels: 1 and 0 each have their own, and any other value,
   * including the default 2, uses the third. Without arguments sourceLabel stays null. EventBus
   * registration happens here whether or not arguments exist.
   */
  private void initArguments() {
    if (getArguments() != null) {
      this.sourceType = getArguments().getInt("key_from", 2);
      if (this.sourceType == 1) {
        this.sourceLabel = "\u672c\u5730\u97f3\u4e50/\u97f3\u4e50\u4e91\u76d8";
      } else if (this.sourceType == 0) {
        this.sourceLabel = "\u4fa7\u8fb9\u680f/\u97f3\u4e50\u4e91\u76d8";
      } else {
        this.sourceLabel = "\u6211\u9996\u9875/\u97f3\u4e50\u4e91\u76d8";
      }
    }
    de.greenrobot.event.EventBus.getDefault().register(this);
  }
  
  /**
   * Delegates must be enabled and initialised before any view lookup, because the header code
   * calls getRecyclerEditModeDelegate and the adapter needs the delegate's item delegate. The
   * adapter must exist before the selection manager and the sync controller, which both wrap it.
   */
  private void setupDelegates() {
    com.zaltatro.common.utils.FavTagHelper.getInstance().init();
    
    enableRecyclerViewDelegate(this.recyclerListener);
    enableRecyclerEditModeDelegate(null);
    enableListDelegate();
    enableSongSourceDelegate();
    initDelegates();
    registerForContextMenu(getRecyclerViewDelegate().getRecyclerView());
    findHeaderViews();
    findContentView();
    findListContainer();
    initLoadFailureView();
    initButtons();
    initHeaderView();
    initAdapter();
    // Starts in the list layout so the container's height is fixed before any data arrives.
    onStateNormal();
    initSelectionHelper();
    // The listener is kept in a field so UI message 29 can call it directly and replay a scroll
    // pass.
    this.scrollListener = new PreloadScrollListener(this);
    getRecyclerViewDelegate().getRecyclerView().addOnScrollListener(this.scrollListener);
    // Binds the sync controller to the adapter. Its lifecycle is forwarded from this fragment's
    // resume, pause, activity-created and destroy callbacks.
    this.billsDelegate = new com.zaltatro.android.netmusic.bills.localplaying.CloudMusicSyncController(this, "\u4e91\u76d8", new com.zaltatro.android.app.player.entity.PlaySource("cloud_disk_page"));
    
    this.billsDelegate.attachView(this.songAdapter);
    
    this.sortListener = new SortListener();
  }
  
  /**
   * Wires the list title bar. Left padding is zeroed while the other three paddings are kept, and
   * the count, play-all and multi-select controls are shown with the edit-mode bar hidden.
   */
  private void findHeaderViews() {
    View titleBar = findViewById(com.zaltatro.android.remix.R.id.c5r);
    titleBar.setPadding(0, titleBar.getPaddingTop(), titleBar.getPaddingRight(), titleBar.getPaddingBottom());
    
    this.playAllBar = findViewById(com.zaltatro.android.remix.R.id.y_);
    this.multiSelectButton = findViewById(com.zaltatro.android.remix.R.id.c3g);
    this.bgImage = ((com.zaltatro.common.widget.KGTransImageView)findViewById(com.zaltatro.android.remix.R.id.fbf));
    this.editModeBar = findViewById(com.zaltatro.common.R.id.ic_list_common_bar_header_editmode);
    this.playAllButton = findViewById(com.zaltatro.android.remix.R.id.c7u);
    this.headerLabel = ((android.widget.TextView)findViewById(com.zaltatro.android.remix.R.id.fbd));
    this.countText = ((android.widget.TextView)findViewById(com.zaltatro.android.remix.R.id.gzo));
    this.countText.getPaint().setFakeBoldText(true);
    this.countText.setVisibility(View.VISIBLE);
    this.headerLabel.setVisibility(View.VISIBLE);
    this.playAllButton.setVisibility(View.VISIBLE);
    this.editModeBar.setVisibility(View.GONE);
    this.bgImage.setVisibility(View.VISIBLE);
    this.multiSelectButton.setVisibility(View.VISIBLE);
    this.bgImage.setPressedAlpha(0.3F);
    this.multiSelectButton.setOnClickListener(this);
    this.playAllButton.setOnClickListener(this);
    // Applies the current skin colour to the count; onSkinAllChanged calls this again after a skin
    // switch.
    applySecondaryTextColor();
    initEditModeDelegate();
  }
  
  private void applySecondaryTextColor() {
    if (this.countText != null)
    {
      int color = com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(com.zaltatro.common.skinpro.color.SkinColorType.SECONDARY_TEXT);
      this.countText.setTextColor(color);
    }
  }
  
  /**
   * Shows the adapter's song count. It does nothing until both the count view and the adapter
   * exist.
   */
  private void updateCountText() {
    if ((this.countText != null) && (this.songAdapter != null)) {
      this.countText.setText(String.valueOf(this.songAdapter.getCount()));
    }
  }
  
  /**
   * Turns the edit-mode delegate's right menu into the sort entry. updateSortMode(-1) then loads
   * the saved mode so the icon and title match it from the start.
   */
  private void initEditModeDelegate() {
    getRecyclerEditModeDelegate().setRightMenuEnabled(true);
    getRecyclerEditModeDelegate().setRightMenuClickListener(new View.OnClickListener()
    {
      public void onSortClick(View v) {
        MusicCloudSongFragment.this.showSortDialog();
      }
      
      @Override
      public void onClick(View v)
      {
        try
        {
          com.zaltatro.common.datacollect.DataCollector.getInstance().recordClick(v);
        }
        catch (Throwable e) {}
        
        onSortClick(v);
      }
    });
    getRecyclerEditModeDelegate().setRightMenuText("\u6392\u5e8f\u65b9\u5f0f");
    updateSortMode(-1);
  }
  
  /**
   * The selection manager owns multi-select. Entering edit mode hides the play-all bar, leaving
   * restores it, and its delete button asks for confirmation before deleting the checked songs.
   */
  private void initSelectionHelper() {
    this.selectionManager = new com.zaltatro.android.musiccloud.ui.batch.MusicCloudSelectionManager(this, this.songAdapter, this.sourceLabel);
    this.selectionManager.setListener(new com.zaltatro.android.musiccloud.ui.batch.MusicCloudSelectionManager.SelectionListener()
    {
      @Override
      public void onEditModeEntered()
      {
        // The bar is looked up again on each callback rather than read from playAllBar. A missing
        // view is skipped.
        if (MusicCloudSongFragment.this.findViewById(com.zaltatro.android.remix.R.id.y_) != null) {
          MusicCloudSongFragment.this.findViewById(com.zaltatro.android.remix.R.id.y_).setVisibility(View.GONE);
        }
        // Entering edit mode calls onLoadMoreRequested, whose base behaviour is not overridden
        // here.
        MusicCloudSongFragment.this.onLoadMoreRequested();
      }
      
      @Override
      public void onEditModeExited() {
        if (MusicCloudSongFragment.this.findViewById(com.zaltatro.android.remix.R.id.y_) != null) {
          MusicCloudSongFragment.this.findViewById(com.zaltatro.android.remix.R.id.y_).setVisibility(View.VISIBLE);
        }
        // Leaving edit mode calls onScrollLoadRequested, the same step exitEditMode uses.
        MusicCloudSongFragment.this.onScrollLoadRequested();
      }
    });
    this.selectionManager.addEditModeCallback(new com.zaltatro.android.common.delegate.RecyclerEditModeDelegate.EditModeCallback()
    {
      @Override
      public void onDeleteClick()
      {
        // getSelectedSongs returns null when nothing is checked, so no dialog opens for an empty
        // selection.
        ArrayList<MusicCloudFile> files = MusicCloudSongFragment.this.getSelectedSongs();
        if ((files != null) && (files.size() > 0)) {
          MusicCloudSongFragment.this.confirmDeleteSongs(files);
        }
      }
    });
  }
  
  private void findContentView() {
    this.contentView = findViewById(com.tencent.talvarix.R.id.content);
  }
  
  /**
   * The failure view is the callback for the initial loading reporter, and a tap on it starts a
   * manual sync through handleClick.
   */
  private void initLoadFailureView() {
    this.failureView = ((com.zaltatro.common.widget.KGLoadFailureCommonView1)findViewById(com.zaltatro.android.remix.R.id.d5n));
    createLoadingDialogFor(this.failureView);
    this.failureView.setOnClickListener(this);
  }
  
  private void findListContainer() {
    this.listContainer = findViewById(com.zaltatro.android.remix.R.id.c6p);
  }
  
  /**
   * The backup entry's visibility depends on service state, so it is checked now and again on
   * cloud-change events and on errors.
   */
  private void initButtons() {
    this.emptyView = findViewById(com.zaltatro.android.remix.R.id.a8v);
    this.cloudEntry = findViewById(com.zaltatro.android.remix.R.id.i5n);
    this.backupEntry = findViewById(com.zaltatro.android.remix.R.id.wg);
    this.backupEntry.setOnClickListener(this);
    this.cloudEntry.setOnClickListener(this);
    updateCloudEntryVisibility();
  }
  
  /**
   * The header is inflated without a parent and starts hidden. updateHeaderTip shows it only when
   * the list has songs.
   */
  private void initHeaderView()
  {
    this.headerView = getContext().getLayoutInflater().inflate(com.zaltatro.android.remix.R.layout.c24, null);
    
    this.headerContent = this.headerView.findViewById(com.zaltatro.android.remix.R.id.y9);
    this.headerTipText = ((TextView)this.headerView.findViewById(com.zaltatro.android.remix.R.id.c4a));
    
    this.headerView.setVisibility(View.GONE);
    this.headerContent.setVisibility(View.VISIBLE);
    this.headerView.setMinimumHeight(0);
  }
  
  /**
   * The adapter receives the statistics label and source type together with the fav-tag context:
   * page key, fragment tag and fee delegate.
   */
  private void initAdapter() {
    this.songAdapter = new MusicCloudListAdapter4(this, getRecyclerViewDelegate().getItemDelegate(), com.zaltatro.android.common.utils.AnimationHelper.createMenu(this), new com.zaltatro.common.utils.FavTagHelper.FavTagInfo(getPageKey(), null, "MusicCloudSongFragment", getContext().getMusicFeesDelegate()), this.sourceType, this.sourceLabel);
    

    this.songAdapter.setSourcePath(getSourcePath());
    this.songAdapter.setItemClickListener(this.itemClickListener);
    this.songAdapter.setPendingCallback(getContext().getFactoryManager());
    
    // The header must be added before setAdapter so the delegate counts it in headerAreaCount when
    // mapping taps.
    getRecyclerViewDelegate().addHeaderView(this.headerView);
    

    getRecyclerViewDelegate().setAdapter(this.songAdapter);
    getRecyclerViewDelegate().notifyLayoutChanged();
    
    // what 3 scrolls the list to the playing song
    Message msg = new Message();
    msg.what = 3;
    msg.obj = Boolean.valueOf(true);
    this.uiHandler.removeMessages(3);
    this.uiHandler.sendMessage(msg);
  }
  
  /**
   * Shown when there is no data and no sync has run, or the network is not ready: only the failure
   * view is visible, and tapping it retries the sync.
   */
  @Override
  protected void onStateEmpty()
  {
    super.onStateEmpty();
    this.listContainer.setVisibility(View.GONE);
    this.emptyView.setVisibility(View.GONE);
    this.failureView.setVisibility(View.VISIBLE);
    this.contentView.setVisibility(View.GONE);
  }
  
  /**
   * Shows the list container. Its height is fixed to the screen height minus the scroll offset and
   * a fixed dimension. For example, a 1920 px screen with a 300 px offset and a 150 px dimension
   * gives 1470 px. The layout params are written back only when that value changes.
   */
  @Override
  protected void onStateNormal() {
    super.onStateNormal();
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)this.listContainer.getLayoutParams();
    Context context = getContext();
    int lastHieght = com.zaltatro.common.utils.DisplayUtils.getScreenHeight(context);
    lastHieght -= getScrollOffset();
    lastHieght -= context.getResources().getDimensionPixelSize(com.zaltatro.android.remix.R.dimen.c_);
    if ((lp != null) && (lp.height != lastHieght))
    {
      lp.height = lastHieght;
      this.listContainer.setLayoutParams(lp);
    }
    this.listContainer.setVisibility(View.VISIBLE);
    this.emptyView.setVisibility(View.GONE);
    this.failureView.setVisibility(View.GONE);
    this.contentView.setVisibility(View.GONE);
  }
  
  @Override
  protected void onStateLoading() {
    super.onStateLoading();
    if (com.zaltatro.common.utils.DebugLog.enabled) {
      com.zaltatro.common.utils.DebugLog.log("dev_mcloud", "showContentView " + com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().isUploadEnabled());
    }
    
    this.listContainer.setVisibility(View.GONE);
    this.emptyView.setVisibility(View.GONE);
    this.failureView.setVisibility(View.GONE);
    this.contentView.setVisibility(View.VISIBLE);
  }
  
  @Override
  protected void onStateError() {
    super.onStateError();
    if (com.zaltatro.common.utils.DebugLog.enabled) {
      com.zaltatro.common.utils.DebugLog.log("dev_mcloud", "showEmptyView" + MusicCloudManager.getInstance().isUploadEnabled());
    }
    
    this.listContainer.setVisibility(View.GONE);
    this.emptyView.setVisibility(View.VISIBLE);
    this.failureView.setVisibility(View.GONE);
    this.contentView.setVisibility(View.GONE);
    
    updateCloudEntryVisibility();
    exitEditMode();
  }
  
  /**
   * First load. When MusicCloudManager reports zero files it skips loading and emits null.
   * Otherwise it loads with refresh and waits for the fragment's first start, so views exist when
   * the main-thread subscriber runs.
   */
  private void loadData() {
    rx.Observable.just(null).map(new rx.functions.Func1() {
      @Override
      public Object call(Object o) {
        return loadResult(o);
      }
      
      public MusicCloudSongFragment.LoadResult loadResult(Object o) {
        // A count of 0 emits null. The subscriber then picks the normal or empty state from
        // connectivity instead of calling refreshSongList.
        if (MusicCloudManager.getInstance().getFileCount() == 0) {
          return null;
        }
        
        MusicCloudSongFragment.LoadResult result = MusicCloudSongFragment.this.loadSongs(true);
        MusicCloudSongFragment.this.waitForFragmentFirstStart();
        return result;
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
      @Override
      public void call(Object o) {
        onLoaded((MusicCloudSongFragment.LoadResult)o);
      }
      
      public void onLoaded(MusicCloudSongFragment.LoadResult result) {
        // No local data: with network and network readiness the list layout is shown and waits for
        // the sync; without them the failure view offers a retry.
        if (result == null) {
          if (com.zaltatro.common.utils.DisplayUtils.isNetworkConnected(MusicCloudSongFragment.this.getContext()) && com.zaltatro.common.environment.UserPrefs.isNetworkReady()) {
            MusicCloudSongFragment.this.onStateNormal();
          } else {
            MusicCloudSongFragment.this.onStateEmpty();
          }
        } else {
          MusicCloudSongFragment.this.refreshSongList(result);
          // The sync controller loads only once real songs are shown.
          if (MusicCloudSongFragment.this.billsDelegate != null) MusicCloudSongFragment.this.billsDelegate.load();
        }
        

        // A sync is requested after every first load, including the empty case. Its result arrives
        // through onSyncFinish.
        MusicCloudManager.getInstance().requestSync(MusicCloudSongFragment.this, 3);
      }
    });
  }
  
  /**
   * Each lifecycle callback from here is forwarded to the sync controller when it exists, so it
   * tracks the fragment's visible state.
   */
  @Override
  public void onFragmentResume()
  {
    super.onFragmentResume();
    if (this.billsDelegate != null) this.billsDelegate.onFragmentResume();
  }
  
  @Override
  public void onFragmentPause()
  {
    super.onFragmentPause();
    if (this.billsDelegate != null) this.billsDelegate.onFragmentPause();
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
    if (this.billsDelegate != null) { this.billsDelegate.onPause();
    }
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    if (this.billsDelegate != null) { this.billsDelegate.onResume();
    }
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    if (this.billsDelegate != null) { this.billsDelegate.onActivityCreated();
    }
  }
  
  @Override
  protected android.support.v7.widget.RecyclerView getRecyclerView()
  {
    return getRecyclerViewDelegate().getRecyclerView();
  }
  
  /**
   * Records whether the last sync finished with sync true. refreshSongList reads it to choose the
   * error state over the empty state when no songs come back.
   */
  private boolean fromSync;
  
  /**
   * Called by MusicCloudManager when a sync requested with this listener ends. It reloads off the
   * main thread, with refresh equal to !sync, then updates the list, marks the loaded songs and
   * shows any pending notices on the main thread.
   */
  @Override
  public void onSyncFinish(final boolean sync) {
    this.fromSync = sync;
    if (sync) {
      // The loading reporter created for the retry tap, or for a delete, is marked successful only
      // when the sync produced data.
      PlaylistActions.setLoadingSuccess(this.loadingDialog);
    }
    rx.Observable.just(null).subscribeOn(Schedulers.io()).map(new rx.functions.Func1()
    {
      @Override
      public Object call(Object o) {
        return loadResult(o);
      }
      
      public MusicCloudSongFragment.LoadResult loadResult(Object o) {
        MusicCloudSongFragment.LoadResult result = MusicCloudSongFragment.this.loadSongs(!sync);
        MusicCloudSongFragment.this.waitForFragmentFirstStart();
        return result;
      }
    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
      @Override
      public void call(Object o) {
        onLoaded((MusicCloudSongFragment.LoadResult)o);
      }
      
      public void onLoaded(MusicCloudSongFragment.LoadResult result) {
        // Non-empty results are first sent to work message 13 so local-copy marks start, then
        // shown.
        if (result.songs.size() > 0)
        {
          MusicCloudSongFragment.this.sendLoadedSongs(result);
          MusicCloudSongFragment.this.refreshSongList(result);
        } else if (sync)
        {
          // A sync that returned nothing clears the list through refreshSongList(null). fromSync
          // is true at this point, so the error state with the backup entry is shown.
          MusicCloudSongFragment.this.refreshSongList(null);
        } else {
          MusicCloudSongFragment.this.onStateEmpty();
        }
        

        // The manager's syncing flag is read and cleared once here, so the toast appears only for
        // the sync that set it.
        if (MusicCloudManager.getInstance().isSyncing()) {
          MusicCloudSongFragment.this.showToastText("\u91cd\u590d\u6b4c\u66f2\u5df2\u53bb\u91cd");
          MusicCloudManager.getInstance().setSyncing(false);
        }
        MusicCloudSongFragment.this.showCloseNotice();
      }
    });
  }
  
  @Override
  public void onSyncStart() {}
  
  @Override
  public void onSyncStop() {}
  
  /**
   * Current loading reporter. It is replaced by createLoadingDialogFor and createLoadingDialog,
   * completed by sync and delete results, and cancelled in onDestroyView.
   */
  private com.zaltatro.common.loadinfo.LoadInfo loadingDialog;
  
  /**
   * Handles messages on the work looper. Heavy work such as loading songs and marking local copies
   * runs here, and results go to the UI handler as messages 9, 16, 17 and 24.
   */
  private void handleWorkMessage(Message msg) {
    switch (msg.what) {
    // Asks the UI handler to scroll near the end of the list.
    case 6: 
      this.uiHandler.sendEmptyMessage(9);
      break;
    // obj is the adapter's list sent with the offline-update broadcast. A UI refresh that resets
    // the preload window is queued, then the list is reloaded with refresh and sent as UI message
    // 16 to replace the adapter data.
    case 8: 
      if (msg.obj != null) {
        sendRefreshMessage();
        LoadResult result = loadSongs(true);
        this.uiHandler.obtainMessage(16, result).sendToTarget();
      }
      break;
    // Resetting both ends to -1 makes the next preload pass rebuild its window around the last
    // known visible range. The replay runs on the UI thread because it reads the adapter.
    case 9: 
      if (getRecyclerViewDelegate().getRecyclerView() != null) {
        this.preloadLast = -1;
        this.preloadFirst = -1;
        
        postToUiThread(new Runnable()
        {
          @Override
          public void run() {
            onVisibleRangeChanged(getRecyclerViewDelegate().getRecyclerView(), firstVisiblePos, visibleCount);
          }
        });
      }
      // falls through
    case 13: 
      // Sent with sendEmptyMessage, message 9 has a null obj and stops here. Message 13 carries a
      // batch of songs: their local marks are set, then the batch goes to UI message 24 for fav
      // states and the search screen is told to update.
      if (msg.obj != null) {
        ArrayList localSvrSongs = (ArrayList)msg.obj;
        com.zaltatro.framework.scan.ScanUtil.setupLocalMark(localSvrSongs, false);
        this.uiHandler.obtainMessage(24, localSvrSongs).sendToTarget();
        com.zaltatro.common.broadcast.BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.update_MusicCloudSearchFragment"), true);
      }
      break;
    case 10: 
      this.uiHandler.sendEmptyMessage(17);
      break;
    case 11: 
      sendRefreshMessage();
      break;
    // Queues message 6 only when the DAO holds at least one file; arg1 0 and arg2 1 are not read
    // by case 6.
    case 15: 
      if (MusicCloudDao.getFileCount() > 0) {
        this.workHandler.obtainMessage(6, 0, 1).sendToTarget();
      }
      break;
    default: 
      break;
    }
  }
  
  /**
   * arg1 1 tells UI message 24 to reset the preload window before refreshing; obj stays null so
   * fav states are not updated.
   */
  private void sendRefreshMessage() {
    this.uiHandler.obtainMessage(24, 1, 0).sendToTarget();
  }
  
  /**
   * Replaces the adapter data and updates the header tip and count. Callers must be on the main
   * thread because it touches views.
   */
  private void applySongs(LoadResult result) {
    if (this.songAdapter != null) {
      this.songAdapter.setData(result.songs);
      this.songAdapter.notifyDataSetChanged();
      updateHeaderTip();
      updateCountText();
    }
  }
  
  /**
   * The tip header is shown only when the adapter holds at least one song, so it never sits above
   * an empty list.
   */
  private void updateHeaderTip() {
    java.util.List songs = this.songAdapter.getDatas();
    if ((songs == null) || (songs.isEmpty())) {
      this.headerView.setVisibility(View.GONE);
    } else {
      this.headerView.setVisibility(View.VISIBLE);
      this.headerTipText.setText("\u4e91\u76d8\u6b4c\u66f2\u6c38\u4e0d\u4e22\u5931\uff0c\u591a\u7ec8\u7aef\u968f\u65f6\u542c");
    }
  }
  
  /**
   * Handles messages on the main looper. Every case here touches the adapter or RecyclerView.
   */
  private void handleUiMessage(Message msg)
  {
    switch (msg.what)
    {
    // Replays a scroll callback with dx and dy of 0, so the preload window is computed again for
    // the current layout without the user scrolling.
    case 29: 
      if (this.scrollListener != null) {
        this.scrollListener.onScrolled(getRecyclerViewDelegate().getRecyclerView(), 0, 0);
      }
      break;
    
    // Scrolls to the playing row only when it is past position 0; 0 also covers a list with no
    // playing song.
    case 3: 
      if (((Boolean)msg.obj).booleanValue()) {
        int playingPosition = this.songAdapter.getPlayingPosition();
        playingPosition = playingPosition != 0 ? playingPosition : 0;
        if (com.zaltatro.common.utils.DebugLog.enabled) {
          com.zaltatro.common.utils.DebugLog.log("MusicCloudMain", "seekTo: " + playingPosition);
        }
        if (playingPosition > 0) {
          getRecyclerViewDelegate().scrollToPosition(playingPosition);
        }
        
      }
      
      break;
    
    // Message 24 comes from preload batches (obj set) and from sendRefreshMessage (arg1 1, obj
    // null).
    case 24: 
      if (msg.arg1 == 1) {
        this.preloadLast = -1;
        this.preloadFirst = -1;
      }
      
      if (this.songAdapter != null) {
        if (msg.obj != null) {
          this.songAdapter.updateFavStates((ArrayList)msg.obj);
        }
        
        this.songAdapter.setCanUseNetService(com.zaltatro.common.utils.NetworkChecker.isNetworkAvailable());
        
        // Scroll state 0 is idle. While scrolling, the refresh is postponed through pendingRefresh
        // and done in onScrollStateIdle, so rows are not rebound during a fling.
        if (getRecyclerViewDelegate().getRecyclerView().getScrollState() == 0) {
          this.songAdapter.notifyDataSetChanged();
        } else {
          this.pendingRefresh = true;
        }
      }
      break;
    // Scrolls two positions past the last data index. For example, 30 songs give last index 29 and
    // a target of 31, which allows for the header ahead of the rows. Nothing happens when the data
    // is empty and the index is negative.
    case 9: 
      if (this.songAdapter != null) {
        int lastIndex = com.zaltatro.android.common.utils.DataChecks.findLastIndex((java.util.List)this.songAdapter.getDatas());
        if (lastIndex >= 0) {
          RecyclerViewDelegate recyclerViewDelegate = getRecyclerViewDelegate();
          recyclerViewDelegate.scrollToPosition(lastIndex + 2);
        }
      }
      break;
    // Result of work message 8. refreshSongList picks the visible state and applies the songs,
    // then the network flag is set again.
    case 16: 
      if (this.songAdapter != null) {
        LoadResult result = (LoadResult)msg.obj;
        refreshSongList(result);
        
        this.songAdapter.setCanUseNetService(com.zaltatro.common.utils.NetworkChecker.isNetworkAvailable());
      }
      break;
    }
  }
  
  /**
   * Set when a UI refresh arrives during a scroll; cleared when the scroll settles and the refresh
   * is applied.
   */
  private boolean pendingRefresh;
  
  /**
   * Applies a postponed refresh once scrolling reaches idle (state 0). Other states and the
   * no-pending case do nothing.
   */
  public void onScrollStateIdle(RecyclerView recyclerView, int scrollState)
  {
    if ((scrollState == 0) && (this.songAdapter != null) && (this.pendingRefresh)) {
      this.pendingRefresh = false;
      notifyDataChangedOnUi();
    }
  }
  
  /**
   * Posts through the activity's UI thread, which assumes the fragment is still attached when this
   * is called.
   */
  private void notifyDataChangedOnUi() {
    getActivity().runOnUiThread(new Runnable()
    {
      @Override
      public void run() {
        if (com.zaltatro.common.utils.DebugLog.enabled) {
          com.zaltatro.common.utils.DebugLog.log("dev_local", "notifyDataChange");
        }
        MusicCloudSongFragment.this.songAdapter.setCanUseNetService(com.zaltatro.common.utils.NetworkChecker.isNetworkAvailable());
        MusicCloudSongFragment.this.getRecyclerViewDelegate().refreshAdapter(MusicCloudSongFragment.this.songAdapter);
      }
    });
  }
  
  /**
   * Stores the range for later replays by work message 9 and runs a preload pass.
   */
  public void onVisibleRangeChanged(com.zaltatro.common.widget.recyclerview.KGRecyclerView recyclerView, int firstVisiblePos, int visibleCount) {
    this.firstVisiblePos = firstVisiblePos;
    this.visibleCount = visibleCount;
    
    preloadVisibleSongs(firstVisiblePos, visibleCount);
  }
  
  // Marks local copies for the visible window plus 15 items on each side, extending the loaded range while scrolling.
  private void preloadVisibleSongs(int firstVisiblePos, int visibleCount) {
    // An empty adapter has nothing to mark and leaves the window untouched.
    if ((this.songAdapter == null) || (this.songAdapter.getCount() <= 0)) {
      return;
    }
    long startTime = System.currentTimeMillis();
    
    // Pads the visible rows by 15 on each side and clamps to the list. For example, first 40,
    // visible 10 and 100 songs give indices 25 up to, but not including, 65.
    int startIndex = firstVisiblePos - 15;
    int lastIndex = firstVisiblePos + visibleCount + 15;
    startIndex = startIndex >= 0 ? startIndex : 0;
    lastIndex = lastIndex >= this.songAdapter.getCount() ? this.songAdapter.getCount() : lastIndex;
    
    // No window yet: the whole padded range is sent as one batch. Any pending batch is removed
    // first, because this one covers everything visible.
    if ((this.preloadFirst == -1) && (this.preloadLast == -1)) {
      ArrayList<KGMusicForUI> visibleSongs = new ArrayList<>();
      
      for (int i = startIndex; i < lastIndex; i++) {
        KGMusicForUI item = this.songAdapter.getItem(i);
        if (item != null) {
          visibleSongs.add(item);
        }
      }
      
      if (visibleSongs.size() > 0) {
        this.preloadFirst = startIndex;
        this.preloadLast = lastIndex;
        
        this.workHandler.removeMessages(13);
        this.workHandler.obtainMessage(13, visibleSongs).sendToTarget();
      }
      
      if (com.zaltatro.common.utils.DebugLog.enabled) {
        com.zaltatro.common.utils.DebugLog.verbose("dev_scan", "frist preloadIndex = " + this.preloadFirst + ", lastLoadIndex = " + this.preloadLast + ", time = " + (System.currentTimeMillis() - startTime));
      }
      
    }
    else if (startIndex < this.preloadFirst) {
      // The user scrolled up past the window: it grows upward by exactly 15 rows from its current
      // start. With preloadFirst 25, rows 10 to 24 are sent and preloadFirst becomes 10, however
      // far past the window the new range begins.
      ArrayList<KGMusicForUI> visibleSongs = new ArrayList<>();
      
      startIndex = this.preloadFirst - 15;
      startIndex = startIndex >= 0 ? startIndex : 0;
      
      for (int i = startIndex; i < this.preloadFirst; i++) {
        KGMusicForUI item = this.songAdapter.getItem(i);
        if (item != null) {
          visibleSongs.add(item);
        }
      }
      
      if (visibleSongs.size() > 0) {
        this.preloadFirst = startIndex;
        
        this.workHandler.obtainMessage(13, visibleSongs).sendToTarget();
      }
      
      if (com.zaltatro.common.utils.DebugLog.enabled) {
        com.zaltatro.common.utils.DebugLog.verbose("dev_scan", "\u5411\u4e0a  preloadIndex = " + this.preloadFirst + ", lastLoadIndex = " + this.preloadLast + ", time = " + (System.currentTimeMillis() - startTime));
      }
      
    }
    else if (lastIndex > this.preloadLast) {
      // The user scrolled down past the window: it grows by 15 from its current end, capped at the
      // song count. With preloadLast 65 and 100 songs, rows 65 to 79 are sent and preloadLast
      // becomes 80. Only one direction is extended per call, because these branches are else-if.
      ArrayList<KGMusicForUI> visibleSongs = new ArrayList<>();
      
      lastIndex = this.preloadLast + 15;
      lastIndex = lastIndex > this.songAdapter.getCount() ? this.songAdapter.getCount() : lastIndex;
      
      for (int i = this.preloadLast; i < lastIndex; i++) {
        KGMusicForUI item = this.songAdapter.getItem(i);
        if (item != null) {
          visibleSongs.add(item);
        }
      }
      
      if (visibleSongs.size() > 0) {
        this.preloadLast = lastIndex;
        
        this.workHandler.obtainMessage(13, visibleSongs).sendToTarget();
      }
      
      if (com.zaltatro.common.utils.DebugLog.enabled) {
        com.zaltatro.common.utils.DebugLog.verbose("dev_scan", "\u5411\u4e0b  preloadIndex = " + this.preloadFirst + ", lastLoadIndex = " + this.preloadLast + ", time = " + (System.currentTimeMillis() - startTime));
      }
    }
    
    if (com.zaltatro.common.utils.DebugLog.enabled) {
      com.zaltatro.common.utils.DebugLog.verbose("dev_scan", "loadLocalFlag");
    }
  }
  
  /**
   * Result of a load. songs comes from MusicCloudManager.loadFiles; resultCode is set only on the
   * delete path and otherwise stays 0.
   */
  class LoadResult {
    int resultCode;
    ArrayList<MusicCloudFile> songs;
  }
  
  /**
   * Blocking load from MusicCloudManager; refresh is passed through unchanged. It is called only
   * from background schedulers or the work looper.
   */
  private LoadResult loadSongs(boolean refresh) { LoadResult result = new LoadResult();
    result.songs = MusicCloudManager.getInstance().loadFiles(refresh);
    return result; }
  
  
  /**
   * Reports the selection manager's edit mode, false before the manager is created. The row tap
   * and selectable checks use this to decide whether multi-select is active.
   */
  @Override
  public boolean canLoadMore() { return this.selectionManager != null ? this.selectionManager.isInEditMode() : false; }
  
  /**
   * Sends one trace event under the shared trace key, with ft, fo and svar1 filled in.
   */
  private void reportClickStat(String ft, String fo, String svar1) {
    com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask task = new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(com.zaltatro.framework.statistics.easytrace.EasyTraceKeys.TRACE_KEY);
    task.setFt(ft);
    task.setFo(fo);
    task.setSvar1(svar1);
    StatisticsReporter.report(task);
  }
  
  /**
   * A fresh load replaces any pending preload batch with the full song list, so every loaded song
   * is marked. A null result sends nothing.
   */
  private void sendLoadedSongs(LoadResult result) {
    if (result == null) {
      return;
    }
    this.workHandler.removeMessages(13);
    this.workHandler.obtainMessage(13, result.songs).sendToTarget();
  }
  
  /**
   * Loads on the IO scheduler and, on the main thread, first sends the songs for marking and then
   * shows them. It is used for broadcasts, sort changes and retry events.
   */
  private void reloadSongs(final boolean refresh) { rx.Observable.just(null).subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
      @Override
      public Object call(Object o) { return loadResult(o); }
      
      public MusicCloudSongFragment.LoadResult loadResult(Object o) { return MusicCloudSongFragment.this.loadSongs(refresh); }
    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
      @Override
      public void call(Object o) { onLoaded((MusicCloudSongFragment.LoadResult)o); }
      
      public void onLoaded(MusicCloudSongFragment.LoadResult result) {
        MusicCloudSongFragment.this.sendLoadedSongs(result);
        MusicCloudSongFragment.this.refreshSongList(result);
      }
    }); }
  
  
  @Override
  protected void onLoadMoreRequested()
  {
    super.onLoadMoreRequested();
  }
  

  /**
   * Does nothing unless the edit-mode delegate exists and is in edit mode. After leaving it,
   * onScrollLoadRequested runs, as in the selection manager's exit callback.
   */
  private void exitEditMode()
  {
    if ((getRecyclerEditModeDelegate() != null) && (getRecyclerEditModeDelegate().isEditMode()))
    {
      getRecyclerEditModeDelegate().exitEditMode();
      
      onScrollLoadRequested();
    }
  }
  
  private void openSongDetail(KGMusic song)
  {
    if (song == null) {
      return;
    }
    MusicCloudHelper.showSongDetail(song, this, getClass().getName(), "MusicCloudSongFragment");
  }
  
  /**
   * Asks before deleting. The message shows the count when more than one song is chosen and a
   * singular form for one. On confirm, connectivity and online state are checked before the delete
   * starts.
   */
  private void confirmDeleteSongs(final ArrayList<MusicCloudFile> songs)
  {
    MessageDialog dialog = new MessageDialog(getContext());
    dialog.setButtonMode(2);
    dialog.setTitleVisible(false);
    dialog.setPositiveHint("\u5220\u9664");
    dialog.setNegativeHint("\u53d6\u6d88");
    if (songs.size() > 1) {
      dialog.setMessage("\u786e\u5b9a\u5c06" + songs.size() + "\u9996\u6b4c\u66f2\u4ece\u4e91\u76d8\u4e2d\u5220\u9664\uff1f");
    } else {
      dialog.setMessage("\u786e\u5b9a\u5c06\u8be5\u6b4c\u66f2\u4ece\u4e91\u76d8\u4e2d\u5220\u9664\uff1f");
    }
    dialog.setOnDialogClickListener(new DialogClickListener()
    {
      @Override
      public void onPositiveClick() {
        // Two separate gates: no device network shows a toast, while being offline inside the app
        // shows the no-network tip. Either one stops the delete before any dialog appears.
        if (!com.zaltatro.common.utils.DisplayUtils.isNetworkConnected(MusicCloudSongFragment.this.getApplicationContext())) {
          MusicCloudSongFragment.this.showToast(com.zaltatro.android.remix.R.string.b2p);
          return;
        }
        if (!com.zaltatro.android.app.process.EnvManager.isOnline()) {
          com.zaltatro.common.utils.DisplayUtils.showNoNetworkTip(MusicCloudSongFragment.this.getContext());
          return;
        }
        
        MusicCloudSongFragment.this.showLoadingDialog();
        MusicCloudSongFragment.this.deleteSongs(songs);
      }
      
      @Override
      public void onNegativeClick() {}
      
      @Override
      public void onOptionClick(DialogOption what) {}
    });
    dialog.show();
  }
  
  /**
   * Deletes on the computation scheduler, reloads the list with refresh, then on the main thread
   * shows the outcome from resultCode and refreshes the list unless every batch failed.
   */
  private void deleteSongs(final ArrayList<MusicCloudFile> songs) {
    createLoadingDialog();
    rx.Observable.just(songs).subscribeOn(Schedulers.computation()).map(new rx.functions.Func1() {
      @Override
      public Object call(Object obj) { return computeDeleteStatus(obj); }
      
      // Deletes in batches of 100 and records which batches succeeded.
      public Integer computeDeleteStatus(Object obj) {
        // Batch count is the size divided by 100, rounded up. For example, 250 songs give 3
        // batches of 100, 100 and 50, and deleteFlag holds one entry per batch.
        int parent = (int)Math.ceil(songs.size() / 100.0D);
        boolean[] deleteFlag = new boolean[parent];
        
        java.util.List outList = new ArrayList<>();
        // A single batch is wrapped as-is, so FeeListUtils.split is used only for more than 100
        // songs.
        if (parent > 1) {
          outList = com.zaltatro.framework.musicfees.FeeListUtils.split(songs, 100);
        } else {
          outList.add(songs);
        }
        for (int i = 0; i < outList.size(); i++) {
          DeleteMusicRequest.DeleteResult result = new DeleteMusicRequest().deleteMusic((java.util.List)outList.get(i));
          // Local rows are removed only for batches the server confirmed with status 1, so a
          // failed batch stays in the list after the reload.
          if ((result != null) && (result.status == 1)) {
            deleteFlag[i] = true;
            MusicCloudDao.deleteByCloudFileIds(MusicCloudDao.joinCloudFileIds((java.util.List)outList.get(i)));
          } else {
            deleteFlag[i] = false;
          }
        }
        
        // getDeleteStatus condenses the per-batch flags into the code that onDeleteFinished
        // branches on.
        return MusicCloudHelper.getDeleteStatus(deleteFlag);
      }
    }).map(new rx.functions.Func1() {
      @Override
      public Object call(Object o) { return loadAfterDelete((Integer)o); }
      
      // The list is always reloaded after a delete, even after a full failure, so the result
      // carries the latest local data.
      public MusicCloudSongFragment.LoadResult loadAfterDelete(Integer code) { MusicCloudSongFragment.LoadResult result = MusicCloudSongFragment.this.loadSongs(true);
        result.resultCode = code.intValue();
        java.util.ArrayList<MusicCloudFile> datas = result.songs;
        if (com.zaltatro.common.utils.DebugLog.enabled) {
          com.zaltatro.common.utils.DebugLog.log("dev_mcloud", "del part count : " + datas.size() + " " + MusicCloudDao.getUploadedFiles().size());
        }
        return result;
      }
    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
      @Override
      public void call(Object o) {
        onDeleteFinished((MusicCloudSongFragment.LoadResult)o);
      }
      
      public void onDeleteFinished(MusicCloudSongFragment.LoadResult result)
      {
        MusicCloudSongFragment.this.dismissLoadingDialog();
        de.greenrobot.event.EventBus.getDefault().post(new com.zaltatro.android.musiccloud.bean.CloudRefreshEvent());
        
        int code = result.resultCode;
        // -1 shows a failure message and leaves the list and edit mode as they were. 1 refreshes
        // and shows success. Any other code refreshes, reports a partial failure and still leaves
        // edit mode.
        if (code == -1) {
          PlaylistActions.showLoadingMessage(MusicCloudSongFragment.this.loadingDialog, "\u5220\u9664\u5931\u8d25");
        } else {
          MusicCloudSongFragment.this.refreshSongList(result);
          if (code == 1) {
            PlaylistActions.setLoadingSuccess(MusicCloudSongFragment.this.loadingDialog);
            MusicCloudSongFragment.this.showToastText("\u5220\u9664\u6210\u529f");
          } else {
            PlaylistActions.showLoadingMessage(MusicCloudSongFragment.this.loadingDialog, "\u90e8\u5206\u6b4c\u66f2\u5220\u9664\u5931\u8d25");
          }
          MusicCloudSongFragment.this.exitEditMode();
        }
      }
    });
  }
  
  /**
   * Starts with onRefreshRequested, then shows exactly one state. With songs it shows the
   * loading-state view and applies them. Without songs (null result, null list or empty list) it
   * picks the error state after a successful sync or the empty state otherwise, and clears the
   * adapter.
   */
  private void refreshSongList(LoadResult result) {
    onRefreshRequested();
    
    if ((result == null) || (result.songs == null) || (result.songs.isEmpty())) {
      if (this.fromSync) {
        onStateError();
      } else {
        onStateEmpty();
      }
      if (this.songAdapter != null) {
        this.songAdapter.clearData();
      }
    } else {
      onStateLoading();
      applySongs(result);
    }
  }
  
  /**
   * Appends a localised segment and a fixed last segment to the parent's source path. The adapter,
   * MV download and song detail use this path.
   */
  @Override
  public String getSourcePath() {
    return super.getSourcePath() + "/" + getString(com.zaltatro.android.remix.R.string.bxy) + "/\u5df2\u5907\u4efd";
  }
  
  /**
   * Each call replaces loadingDialog with a new reporter bound to the given callback, dropping the
   * previous one.
   */
  private void createLoadingDialogFor(com.zaltatro.common.loadinfo.LoadCallback target) {
    this.loadingDialog = com.zaltatro.common.loadinfo.LoadReporter.newBuilder().setCallback(target).build();
  }
  
  /**
   * Same as createLoadingDialogFor(failureView). deleteSongs uses it so the delete result reports
   * through the failure view.
   */
  private void createLoadingDialog() {
    this.loadingDialog = com.zaltatro.common.loadinfo.LoadReporter.newBuilder().setCallback(failureView).build();
  }
  
  /**
   * When the manager's config mode is 3, an informational dialog with one acknowledge button is
   * shown after each sync result.
   */
  private void showCloseNotice() {
    if (MusicCloudManager.getConfigMode() == 3) {
      MessageDialog dialog = new MessageDialog(getContext());
      dialog.setTitleVisible(false);
      dialog.setButtonMode(1);
      dialog.getmText().setTextColor(com.zaltatro.common.skinpro.manager.SkinManager2.getInstance().getColor(com.zaltatro.common.skinpro.color.SkinColorType.PRIMARY_TEXT));
      dialog.setPositiveHint("\u6211\u77e5\u9053\u4e86");
      dialog.setMessage("\u4e3a\u4e86\u63d0\u4f9b\u66f4\u597d\u7684\u670d\u52a1\uff0c\u97f3\u4e50\u4e91\u76d8\u5373\u5c06\u5173\u95ed\u7ef4\u62a4\uff0c\u8bf7\u53ca\u65f6\u4e0a\u4f20\u548c\u4e0b\u8f7d\u4e91\u76d8\u6b4c\u66f2\u3002\n\u611f\u8c22\u4f60\u7684\u7406\u89e3\u4e0e\u652f\u6301\uff01");
      dialog.show();
    }
  }
  
  /**
   * Downloads one song through the selector dialog into the default download directory. The trace
   * is marked as a single selection and carries the song's item type. Null songs are ignored.
   */
  private void downloadSong(KGMusic song) { if (song != null) {
      String path = com.zaltatro.common.constant.DownloadPaths.getDownloadPath("/mixes/down_c/default/");
      DownloadTraceModel downloadTraceModel = new DownloadTraceModel();
      downloadTraceModel.setSelectMode(com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes.EasyTraceSourceType.Single);
      downloadTraceModel.setMediaType("\u5355\u66f2");
      downloadTraceModel.setExtraInfo("\u4e0b\u8f7d\u5f39\u7a97");
      downloadTraceModel.setItemType(1);
      downloadTraceModel.setItemType(song.getItemType());
      
      downloadMusicWithSelector(song, path, false, downloadTraceModel);
    }
  }
  
  /**
   * Sharing needs both device network and the app's online state; each failure has its own
   * message. The share payload uses fixed quality and URL fields.
   */
  private void shareSong(KGMusic song)
  {
    if (song != null) {
      if (!com.zaltatro.common.utils.DisplayUtils.isNetworkConnected(getApplicationContext())) {
        showToast(com.zaltatro.android.remix.R.string.c2a);
        return;
      }
      if (!com.zaltatro.android.app.process.EnvManager.isOnline()) {
        com.zaltatro.common.utils.DisplayUtils.showNoNetworkTip(getContext());
        return;
      }
      
      ShareSong shareSong = ShareSong.fromKGMusic(song);
      shareSong.quality = 25;
      shareSong.shareUrl = "14";
      shareSong.shareImageUrl = "1";
      Initiator initiator = Initiator.create(getPageKey());
      ShareUtils.share(getContext(), initiator, shareSong);
    }
  }
  
  /**
   * Builds one MV request from the song's names and downloads it under the last segment of the
   * source path. Any exception is logged so a failing MV lookup never crashes the tap.
   */
  private void showMv(KGMusic song)
  {
    try {
      MvBatchDownloader dlMv = new MvBatchDownloader(this);
      
      String label = getSourcePath();
      String sourcePath = "";
      if (!TextUtils.isEmpty(label))
      {
        // keep the last path segment
        StringTokenizer tk = new StringTokenizer(label, "/");
        while (tk.hasMoreTokens()) {
          sourcePath = tk.nextToken();
          if (!tk.hasMoreTokens())
            break;
        }
      }
      if (song != null) {
        ArrayList<MV> mvList = new ArrayList<>();
        MV mv = new MV(getSourcePath());
        mv.setGenre(song.getSingerName());
        mv.setSongName(song.getSongName());
        mv.setSingerName(song.getArtistName());
        mvList.add(mv);
        dlMv.download(mvList, getSourcePath(), 0, sourcePath, 2);
      }
    } catch (Exception e) {
      com.zaltatro.common.utils.DebugLog.error(e);
    }
  }
  
  /**
   * Positions come from EnvManager rather than the adapter. The result is null when the adapter is
   * empty or nothing is selected, and callers check for that.
   */
  private ArrayList<MusicCloudFile> getSelectedSongs() {
    int[] positions = com.zaltatro.android.app.process.EnvManager.getSelectedPositions();
    return (this.songAdapter != null) && (this.songAdapter.getCount() > 0) && (positions != null) && (positions.length > 0) ? this.songAdapter.getItemsByPositions(positions) : null;
  }
  
  /**
   * The backup entry is visible only when the cloud service is available, the setting is not
   * blocked and cloud is enabled; otherwise it is gone. Nothing happens before initButtons has
   * run.
   */
  public void updateCloudEntryVisibility()
  {
    if (this.backupEntry != null) {
      if (!MusicCloudManager.getInstance().isServiceAvailable()) {
        this.backupEntry.setVisibility(View.GONE);
      } else if ((MusicCloudManager.getInstance().isSettingBlocked()) || (!MusicCloudHelper.isCloudEnabled())) {
        this.backupEntry.setVisibility(View.GONE);
      } else {
        this.backupEntry.setVisibility(View.VISIBLE);
      }
    }
  }
  
  /**
   * Delivered on the main thread by EventBus. Only events the upload manager reports as a retry
   * status reload the list, without refresh.
   */
  public void onEventMainThread(com.zaltatro.android.musiccloud.bean.CloudChangeEvent event) {
    if (com.zaltatro.common.utils.DebugLog.enabled) {
      com.zaltatro.common.utils.DebugLog.log("dev_mcloud", "type = " + event.type);
    }
    if (com.zaltatro.android.musiccloud.MusicCloudUploadManager.getInstance().isRetryStatus(event)) {
      reloadSongs(false);
    }
  }
  
  /**
   * Any non-null cloud-change event rechecks the backup entry's visibility.
   */
  public void onEventMainThread(MusicCloudChangedEvent event) {
    if (event != null) {
      updateCloudEntryVisibility();
    }
  }
  
  @Override
  public void onClick(View v)
  {
    try
    {
      com.zaltatro.common.datacollect.DataCollector.getInstance().recordClick(v);
    }
    catch (Throwable e) {}
    
    handleClick(v);
  }
  
  /**
   * Handles the header, empty-state and failure-view buttons by view id. Multi-select, play-all
   * and sort clicks are reported with sourceLabel first.
   */
  public void handleClick(View v) {
    switch (v.getId()) {
    case com.zaltatro.android.remix.R.id.wg: 
      MusicCloudHelper.reportClick("\u7a7a\u767d\u9875\u6309\u94ae");
      startFragment(MusicCloudBackupSettingFragment.class, null);
      break;
    
    case com.zaltatro.android.remix.R.id.c3g: 
      reportClickStat("\u5df2\u4e0a\u4f20\u4e91\u76d8", this.sourceLabel, "\u591a\u9009");
      this.selectionManager.enterEditMode();
      break;
    case com.zaltatro.android.remix.R.id.c7u: 
      reportClickStat("\u5df2\u4e0a\u4f20\u4e91\u76d8", this.sourceLabel, "\u5168\u90e8\u64ad\u653e");
      playAll(v);
      break;
    case com.zaltatro.android.remix.R.id.d5n: 
      if (!com.zaltatro.common.utils.DisplayUtils.isNetworkConnected(getContext())) {
        showToast(com.zaltatro.android.remix.R.string.c2a);
        return;
      }
      if (!com.zaltatro.common.environment.UserPrefs.isNetworkReady()) {
        com.zaltatro.common.utils.DisplayUtils.showNoNetworkTip(getContext());
        return;
      }
      
      // A new reporter bound to the failure view is created before the sync. onSyncFinish marks it
      // successful when the sync returns with sync true.
      createLoadingDialogFor(failureView);
      MusicCloudManager.getInstance().requestSync(this, 3);
      break;
    case com.zaltatro.android.remix.R.id.i5n: 
      MusicCloudHelper.openCloudEntry(getContext());
      break;
    default: 
      break;
    }
  }
  
  /**
   * Plays the whole adapter list. The trace is sent right away, while the encrypted-music check
   * and playback wait for the note animation to finish.
   */
  private void playAll(android.view.View v)
    {
        // 获取当前歌单所有歌曲
        final KGMusicForUI[] songs = songAdapter.getAllItems();
        if (songs == null) {
            return;
        }
        ActionSheetHelper.animateToPlayNoteFromLeft(this.getContext(), v, new ActionSheetHelper.ActionSheetCallback() {
            
            @Override
            public void onAnimationEnd() {
                
                EncryptedMusicChecker.checkForceDownloadMusicArray(songs);
                
                Initiator initiator = Initiator.create(getPageKey());
                // 随机播放添加随机位置
                int seedIndex = 0;
                // Play mode 3 starts at a random index. For example, 20 songs give a start between
                // 0 and 19; every other mode starts at 0.
                if (PlayModeSetting.getInstance().getPlayMode() == 3) {
                    Random random = new Random();
                    int index = random.nextInt(songs.length);
                    seedIndex = index;
                }
                PlaybackServiceUtil.playList(MusicCloudSongFragment.this.getContext(), songs,
                        seedIndex, -8L, initiator, getContext().getMusicFeesDelegate());
            }
        });
        BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.PLAY_CLOUD).setSvar1("\u4e91\u76d8"));
    }
  
  @Override
  public boolean hasResume()
  {
    return true;
  }
  
  /**
   * After a skin change the count colour and the adapter's cached colours are updated, then every
   * row is rebound.
   */
  @Override
  protected void onSkinAllChanged()
  {
    super.onSkinAllChanged();
    applySecondaryTextColor();
    if (this.songAdapter != null) {
      this.songAdapter.refreshSkinColor();
      this.songAdapter.notifyDataSetChanged();
    }
  }
  
  @Override
  public View getScrollableView()
  {
    return getRecyclerViewDelegate().getRecyclerView();
  }
  
  /**
   * Returns the adapter's list, or null before initAdapter has run.
   */
  public java.util.ArrayList<MusicCloudFile> getSongs() {
    if (this.songAdapter != null) {
      return this.songAdapter.getDatas();
    }
    return null;
  }
  
  /**
   * A negative mode means "use the saved one". The right menu shows the mode's icon and title, and
   * is highlighted whenever the mode differs from the default 0.
   */
  private void updateSortMode(int mode) {
    if (mode < 0) {
      mode = getSavedSortMode();
    }
    if (getRecyclerEditModeDelegate() != null) {
      int changed = mode != getDefaultSortMode() ? 1 : 0;
      getRecyclerEditModeDelegate().setRightMenu(getSortIcon(mode), getSortTitle(mode), changed == 1);
    }
  }
  
  /**
   * Looks up the icon for a sort id in the shared sort items. It returns -1 when no item matches,
   * and getSortTitle returns "" in the same case.
   */
  public int getSortIcon(int mode) {
    SortItem[] items = com.zaltatro.android.mymusic.LocalMusicActions.getSortItems(getContext());
    if ((items != null) && (items.length > 0)) {
      for (SortItem item : items) {
        if (mode == item.id) {
          return item.iconRes;
        }
      }
    }
    return -1;
  }
  
  public String getSortTitle(int mode) {
    SortItem[] items = com.zaltatro.android.mymusic.LocalMusicActions.getSortItems(getContext());
    if ((items != null) && (items.length > 0)) {
      for (SortItem item : items) {
        if (mode == item.id) {
          return item.title;
        }
      }
    }
    return "";
  }
  
  private int getSavedSortMode() {
    SettingPreferences preferences = SettingPreferences.getInstance();
    return preferences.getMusicCloudSortType();
  }
  
  /**
   * The dialog opens with the saved mode preselected, and its choice comes back through
   * sortListener to onSortSelected.
   */
  private void showSortDialog() {
    reportClickStat("\u5df2\u4e0a\u4f20\u4e91\u76d8", this.sourceLabel, "\u6392\u5e8f");
    
    int mode = getSavedSortMode();
    SortItem[] items = com.zaltatro.android.mymusic.LocalMusicActions.getSortItems(getContext());
    this.sortDialog = new SortDialog(getContext(), 0, this.sortListener, mode, items);
    this.sortDialog.setTitle("\u6392\u5e8f\u65b9\u5f0f");
    this.sortDialog.setCanceledOnTouchOutside(true);
    this.sortDialog.show();
  }
  
  /**
   * Saves the mode first so reloadSongs(true) reads the new order, and updates the menu label to
   * match.
   */
  private void onSortSelected(SortItem item) {
    SettingPreferences.getInstance().setMusicCloudSortType(item.id);
    updateSortMode(item.id);
    reloadSongs(true);
  }
  
  private int getDefaultSortMode() {
    return 0;
  }
  
  /**
   * Releases the adapter and loading state, detaches the adapter, and clears both handler queues
   * so no queued message reaches the destroyed views. It then unregisters from EventBus and the
   * broadcast helper and destroys the sync controller.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (this.songAdapter != null) this.songAdapter.release();
    PlaylistActions.cancelLoading(this.loadingDialog);
    dismissLoadingDialog();
    // Clearing the adapter drops the RecyclerView's reference to it before the fragment goes away.
    getRecyclerViewDelegate().getRecyclerView().setAdapter(null);
    if (this.workHandler != null)
      this.workHandler.removeCallbacksAndMessages(null);
    if (this.uiHandler != null)
      this.uiHandler.removeCallbacksAndMessages(null);
    com.zaltatro.android.app.process.EnvManager.setSeleteIsUseID(false);
    de.greenrobot.event.EventBus.getDefault().unregister(this);
    com.zaltatro.common.broadcast.BroadcastHelper.unregisterReceiver(this.musicReceiver);
    if (this.billsDelegate != null) this.billsDelegate.onDestroy();
    de.greenrobot.event.EventBus.getDefault().unregister(this);
  }
}
