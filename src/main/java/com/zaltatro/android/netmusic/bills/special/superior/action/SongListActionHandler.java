/*
 * Handles row taps, row buttons and menu items on a song list hosted by a
 * BaseSpecialDetailFragment, reaching the adapter, list delegate, page key and source path through
 * that fragment on each call. A row tap either toggles the current song, resumes it after an
 * animation, or queues the whole list from the tapped row on a background thread. Button and menu
 * taps dispatch by id to download, favourite, share, comment, MV, queue and karaoke helpers. The
 * discovery playlist id and user id that playFromPosition saves in SettingPreferences are what
 * later row taps compare to decide whether this list is already the playing source.
 */
package com.zaltatro.android.netmusic.bills.special.superior.action;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFactory;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.download.DownloadManager2;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.musiccloud.MusicCloudHelper;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.netmusic.GoHotUtil;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.special.superior.adapter.SpecialListAdapter;
import com.zaltatro.android.netmusic.bills.special.superior.ui.BaseSpecialDetailFragment;
import com.zaltatro.android.netmusic.search.SearchPlayManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exception.PlaybackException;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.musicfees.feestengtopbar.listener.FeeTopBarListenerRegistry;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.service.PlayInfoFactory;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ExtendTrace;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.MusicTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.source.SourcePathTracer;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌曲列表的点击与菜单处理
 */
public class SongListActionHandler implements DelegateFactory.DelegateMenuListener {
	
	/**
	 * Data positions queued by the insert-and-play menu item between the tap and the end of its
	 * animation; playSelectedItems plays them in insertion order and then clears the list.
	 */
	public List<Integer> selectedPositions = new ArrayList<Integer>();
	/**
	 * Set once in the constructor; every lookup in this class goes through it, so the handler must
	 * not outlive the fragment's views.
	 */
	private BaseSpecialDetailFragment fragment;
	public SongListActionHandler(BaseSpecialDetailFragment frag) {
		this.fragment = frag;
	}
	public BaseSpecialDetailFragment getFragment() {
		return fragment;
	}

	/**
	 * Ignored while the fragment is in edit mode; otherwise the adapter records the selected row.
	 */
	@Override
	public void onPositionSelected(int position) {
		if (fragment.getEditModeDelegate().isEditMode())
			return;
		fragment.getAdapter()
				.selectPosition(position);
	}

	@Override
	public void onItemClick(final ListView parent, View v, int position, long id) {
		// List positions include header rows, so the header count is subtracted first; with two
		// headers a tap at position 5 maps to song 3. Header taps, the expanded menu row and rows
		// without a song are ignored below.
		final int dataPosition = position - getFragment().getListDelegate().getListView().getHeaderViewsCount();
		if(dataPosition < 0 || dataPosition == getAdapter().getMenuPosition()){
			return;
		}
		final KGMusic music = getAdapter().getSongAt(dataPosition);
		if (music == null) {
			return;
		}
		
		if (DebugLog.isDebug)
			DebugLog.print("listItemClick");
		
		// Points the list delegate at this fragment's adapter before any playback branch runs.
		getListDelegate2().setAdapter(getAdapter());
		if (isSameSourcePlaying(fragment.getPlaylistId(), fragment.getPlaylistUserId())
				&& PlaybackServiceUtil.comparePlaySongAndInputSong(music)) {// 点击同一歌单且音乐相同

			// Toggles in place without requeueing; the fragment's stored position is updated
			// either way.
			if(PlaybackServiceUtil.isPlaying()){
				PlaybackServiceUtil.pause(7);
			}else{
				PlaybackServiceUtil.play();
                FeeTopBarListenerRegistry.getInstance().notifyEntries(false, music.toKGSong());
			}
			fragment.setPosition(dataPosition);
		} else if (fragment.getPosition() == dataPosition
				&& PlaybackServiceUtil.comparePlaySongAndInputSong(music)) {
			// 点击的当前播放的，直接开始播放
			final View convertView = parent.getChildAt(position
					- parent.getFirstVisiblePosition());
			// The note animation starts from the row's current child view, found by offsetting
			// from the first visible position, or from the clicked view if that row is not
			// attached; playback resumes only once the animation ends.
			ActionSheetHelper.animateToPlayNoteFromLeft(getContext(), convertView != null ? convertView : v,
					new ActionSheetHelper.ActionSheetCallback() {
						@Override
						public void onAnimationEnd() {
							PlaybackServiceUtil.play();
                            FeeTopBarListenerRegistry.getInstance().notifyEntries(false, music.toKGSong());
						}
			});
		} else {
			// Any other tap replaces the queue: the song is flagged as click-played and the whole
			// list is queued from this row when the animation ends, while the fragment's position
			// is updated right away.
			final View convertView = parent.getChildAt(position
					- parent.getFirstVisiblePosition());
			ActionSheetHelper.animateToPlayNoteFromLeft(getContext(), convertView != null ? convertView : v,
					new ActionSheetHelper.ActionSheetCallback() {
						@Override
						public void onAnimationEnd() {
							music.setClickPlay(true);
							playFromPosition(dataPosition, false);
						}
			});
			fragment.setPosition(dataPosition);
			
		}
		
		// Set for every accepted tap, whichever branch ran; only a SpecialDetailFragment host also
		// gets a loading state.
		fragment.setUserClicked(true);
		if (fragment instanceof SpecialDetailFragment) {
			((SpecialDetailFragment) fragment).setLoadingState(true);
		}
		
	}
	
	/**
	 * Shared listener for row buttons; each button carries its KGMusicForUI as the view tag, and
	 * the MV button also carries its row position under a second tag key.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		public void onViewClick(View clickView) {
			KGMusicForUI musicInRuntime = (KGMusicForUI) clickView.getTag();
			switch (clickView.getId()) {
				case R.id.ky: {
					downloadSong(musicInRuntime, false);
					break;
				}
				case com.zaltatro.common.R.id.btn_fav: {
					// hasFav stays false for any view other than ScaleAnimatorImageView, and only
					// that view class gets the cloud pre-check below and canDel true in
					// toggleFavorite.
					boolean hasFav = false;
					if (clickView instanceof ScaleAnimatorImageView)
						hasFav = ((ScaleAnimatorImageView) clickView).hasFav;
					if (!hasFav && clickView instanceof ScaleAnimatorImageView) {
						// 云端无法移除时只还原收藏按钮状态
						Playlist favList = FavTagHelper.getFavPlaylist();
						ScaleAnimatorImageView favView = (ScaleAnimatorImageView) clickView;
						List<KGMusicForUI> favorData = new ArrayList<KGMusicForUI>();
						favorData.add(musicInRuntime);
						if (MusicCloudHelper.getCloudMusic(musicInRuntime) == null
								|| !CloudMusicUtil.getInstance().checkCanRemove(KGCommonApplication.getContext(),
										favList, favorData)) {
							FavTagHelper.getInstance().setFavState(false, FavTagHelper.buildFavKeys(favorData));
							favView.setHasFav(false);
							return;
						}
					}
					toggleFavorite(musicInRuntime, hasFav, clickView instanceof ScaleAnimatorImageView);
					break;
				}
				case com.zaltatro.common.R.id.btn_share: {	
					shareSong(musicInRuntime);
					break;	
				}
				// This id has no handler of its own and falls through to open comments.
				case R.id.ku:
					
				case com.zaltatro.common.R.id.btn_comment_count: {
					openComments(musicInRuntime);
					break;	
				}
				case com.zaltatro.common.R.id.btn_mv: {//MV
					// A missing or non-Integer position tag makes the MV button do nothing.
					Object position = clickView.getTag(com.zaltatro.common.R.id.playing_position);
					if( position != null && position instanceof Integer ){
						Integer pos = (Integer)position;
						if (getAdapter() != null) {
								getAdapter().openMvMenu(pos);
						}
					}
					break;
				}
				default:
					break;
			}
		}

		@Override
		public void onClick(View v) {
			// Catching Throwable means even an Error from tracking is swallowed before dispatch.
			try {
				DataCollector.getInstance().trackClick(v);
			} catch (Throwable e) {
				// 数据采集失败不影响点击处理
			}
			onViewClick(v);
		}
		
	};

	@Override
	public void onMenuItemClick(MenuItem item, int position, View v) {
		// Here position is used directly as a data index, with no header offset. The click is
		// traced before dispatch, and one Initiator from the page key serves the branches that
		// need it.
		KGMusicForUI musicInRuntime = getAdapter().getSongAt(position);
		EasyTraceTask.traceMenuClick(item.getItemId(), fragment.getApplicationContext(),
				getSourcePath());
		Initiator initor = Initiator.from(fragment.getPageKey());
		switch (item.getItemId()) {
		case R.id.cyz: {/*添加到播放队列*/
			if (musicInRuntime != null) {
				KGSong music = musicInRuntime.toKGSong();
				List<KGSong> songList = new ArrayList<KGSong>();
				songList.add(music);
				// The song is registered under this fragment's class name with SearchPlayManager
				// before it is added to the play queue with -1.
				SearchPlayManager.getInstance().addItem(
						new SearchPlayManager.SearchPlayItem(getFragment().getClass().getName(), KGMusic.fromSongs(songList)));
				
				KGSystemUtil.addToPlayList(getContext(),initor,musicInRuntime, -1,
						"SuperiorSpecialDetailFragment", fragment.getCloudIdentifySourceName());
				
			}
			break;
		}
		case R.id.cyx: {
			FavTagHelper.getInstance().showAddToPlaylist(fragment.getPageKey(), musicInRuntime,
					"SuperiorSpecialDetailFragment", fragment.getContext().getMusicFeesDelegate());				
			break;
			
		}

		// Both ids download without the selector; czv below is the one that passes true to show
		// it.
		case R.id.cz4:
		case R.id.cz5: {
			downloadSong(getAdapter().getSongAt(position), false);
			break;
		}
		case R.id.czv: {
			downloadSong(getAdapter().getSongAt(position), true);
			break;
		}
		case R.id.cza: {
			ConfirmDialogHelper.showKGMusicConfirmWithDownload(musicInRuntime,
					musicInRuntime.getAudioId(), getFragment().getSpecialTitle(), getFragment(), true);
			break;
		}
		case R.id.czr: {// 分享
			shareSong(musicInRuntime);
			break;
		}
		case R.id.czj: {// 记录位置，动画结束后加入播放
			// Positions accumulate if this is tapped again before an earlier animation ends; each
			// animation end plays and clears whatever is queued at that moment, so a later
			// callback may find the list already empty.
			selectedPositions.add(position);

			ActionSheetHelper.animateInsertSong(getContext(), v,
					new ActionSheetHelper.ActionSheetCallback() {
						@Override
						public void onAnimationEnd() {
							playSelectedItems();
						}
					});


			break;
		}
		case com.zaltatro.common.R.id.pop_rightmenu_play: {// 播放
			try {
				// Unlike playSelectedItems this passes true as the third insertPlay argument; a
				// PlaybackException is only logged.
				PlaybackServiceUtil.insertPlay(
						getContext().getApplicationContext(),
						musicInRuntime,
						true,
						initor,
						getContext().getMusicFeesDelegate());
			} catch (PlaybackException e) {
				DebugLog.e(e);
			}
			break;
		}
		case R.id.cyu: {// 开唱
			if (musicInRuntime != null) {
				RoomEnterUtil.enterKtvRecord(musicInRuntime.getTrackName(), musicInRuntime.getSingerName(), musicInRuntime.getHashValue(), getActivity(), "ktv_ting_yueku_songlist_gorecord",
						SourcePathTracer.create().append(getSourcePath()).append("歌单详情页").toString(), musicInRuntime.getAudioId(), musicInRuntime.getAlbumAudioId());
			}
			break;
		}

		case R.id.czf: {/*MV*/
			getAdapter().openMvMenu(position);
			break;
		}

		case R.id.cz8: {
			GoHotUtil.openGoHot(musicInRuntime);
			break;
		}
		case R.id.cz2: {
			openComments(musicInRuntime);
			break;
		}
		case com.zaltatro.common.R.id.pop_rightmenu_similar: {// 听相似歌曲
			KGSystemUtil.searchSimilarSong(musicInRuntime, getFragment(),
					getSourcePath());
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Headers are not selectable; the expanded menu row always is, checked before any song lookup;
	 * a disabled song is not, and any other row, including one with no song, is.
	 */
	@Override
	public boolean isSelectable(int position) {
		int dataPosition = position - getListDelegate2().getListView().getHeaderViewsCount();
		if(dataPosition < 0){
			return false;
		}
		if(dataPosition == getAdapter().getMenuPosition()){
			return true;
		}
		KGMusicForUI kGMusic = getAdapter().getSongAt(dataPosition);
		if(kGMusic != null && kGMusic.isDisabled()) {
			return false;
		}
		return true;
	}
	
	public ListDelegate getListDelegate2() {
		return fragment.getListDelegate();
	}
	public Activity getActivity() {
		return fragment.getActivity();
	}
	/**
	 * Download work itself is left to the fragment, which receives the folder, selector flag and
	 * trace model.
	 */
	private void downloadWithSelector(KGMusic music, String dirPath,
			final boolean showSelector, DownloadTraceModel model) {
		fragment.downloadMusicWithSelector(music, dirPath, showSelector, model);
	}
	public AbsBaseActivity getContext() {
		return fragment.getContext();
	}

	public String getSourcePath() {
		return fragment.getSourcePath();
	}

	public View.OnClickListener getClickListener() {
		return itemClickListener;
	}

	public SpecialListAdapter getAdapter() {
		return fragment.getAdapter();
	}
	
	/**
	 * A null song is ignored. Otherwise the song is tagged with download source 10008 and sent
	 * with the default download folder and a single-song trace model carrying its mix id; the
	 * fragment adds its funnel source to that model first.
	 */
	private void downloadSong(KGMusic song, boolean showSelector) {
		if (song != null) {
			song.setDownloadSource(10008);
			String dirPath = DownloadPaths
					.getPath("/mixes/down_c/default/");
			DownloadTraceModel model = new DownloadTraceModel();
			model.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.Single);
			model.setMediaType("单曲");
			model.setExtraInfo("下载弹窗");

			model.setItemType(1);
			model.setMediaId(song.getMixId());
			BaseSpecialDetailFragment cur = fragment;
			if (cur != null) {
				cur.fillFunnelSource(model);
			}
			downloadWithSelector(song, dirPath, showSelector, model);
		}
	}
	
	private void shareSong(KGMusicForUI mMusicInRuntime2) {
		// Nothing happens when DisplayUtils.checkNetwork reports no network.
		if (!DisplayUtils.checkNetwork(getActivity())) {
			return;
		}
		Initiator initor = Initiator.from(fragment.getPageKey());
		// The share carries the playlist name and the fragment's share info, with statSource and
		// shareFrom set and a trace that names this page's source path for one item.
		ShareSong cur = ShareSong.fromKGMusicWithInfo(mMusicInRuntime2, getFragment().getPlaylistName(), fragment.getShareInfo());
		cur.statSource = "14";
		
		ExtendTrace extendTrace = new ExtendTrace();
		extendTrace.setName(getSourcePath());
		extendTrace.setPageType(2);
		extendTrace.setShareType(2);
		extendTrace.setCount(1);
		cur.setExtendTrace(extendTrace);
		cur.shareFrom = 1;
		
		ShareUtils.shareSong(getContext(), initor, cur);
	}

	private void openComments(KGMusicForUI musicForUI) {
		// Uses the same trace fields as shareSong plus the playlist name as subtitle, and opens
		// the comment page by song hash and display name.
		ExtendTrace extendTrace = new ExtendTrace();
		extendTrace.setName(getSourcePath());
		extendTrace.setPageType(2);
		extendTrace.setShareType(2);
		extendTrace.setCount(1);
		extendTrace.setSubtitle(getFragment().getPlaylistName());
		CommentHelper.startCommentPage(getFragment(),
				musicForUI.getHashValue(), musicForUI.getDisplayName(),
				3, null,"播放展开栏",musicForUI,extendTrace);
	}
	
	/**
	 * Compares whether the favourite playlist already stores the song, looked up by list id, audio
	 * id and hash, with the favored flag. With a valid user and canDel it acts only when they
	 * disagree: favored true adds a missing song, false removes a stored one. Without a valid
	 * user, or with canDel false, it flips the stored state whatever favored is. A null song or no
	 * favourite playlist does nothing.
	 */
	public void toggleFavorite(KGMusicForUI mMusicInRuntime, boolean favored,
			boolean canDel) {
		if (mMusicInRuntime == null) {
			return;
		}
		Playlist favList = FavTagHelper.getFavPlaylist();
		if (favList == null) {
			return;
		}
		Initiator initor = Initiator.from(fragment.getPageKey());
		int playListId = favList.getListId();
		String songHash = mMusicInRuntime.getHashValue();
		long audioId = mMusicInRuntime.getAudioId();
		boolean isCollacted = PlaylistSongDao
				.countSong(playListId, audioId,
						songHash) > 0;
		if (!isCollacted) {
			if (UserPrefs.hasValidUser() && canDel && !favored) {
				DebugLog.d("wwhLogRecent", "file not exist and btn state is not fav ,do nothing");
				return;
			}
			
			DebugLog.d("wwhLogRecent", "not exist hash:" + mMusicInRuntime.getHashValue());
			
			// The song is added by handing a one-item list and the favourite playlist to
			// CloudMusicUtil.playMusicList with a model named for this list.
			List<KGMusicForUI> favorData = new ArrayList<KGMusicForUI>();
			favorData.add(mMusicInRuntime);
			CloudMusicModel model = new CloudMusicModel(true, true,
					null,
					"SuperiorSpecialDetailFragment", false);
			
			model.setSourceName("歌曲列表");
			CloudMusicUtil.getInstance().playMusicList(
					initor,
					true,
					favorData,
					favList, model, getContext().getMusicFeesDelegate());
			
		} else {
			if (UserPrefs.hasValidUser() && canDel && favored) {
				DebugLog.d("wwhLogRecent", "file exist and btn state is fav ,do nothing");
				return;
			}
			
			CloudMusicItem cloudItem = PlaylistSongDao
					.getSongItem(favList.getListId(), audioId, songHash);
			// If the item lookup returns null, nothing is removed.
			if (cloudItem != null) {
				// The stored entry's music takes the runtime item's fields before the entry is
				// removed.
				PlayerUtils.fillMusicFrom(cloudItem.getMusic(), mMusicInRuntime);
				List<CloudMusicItem> delList = new ArrayList<CloudMusicItem>();
				delList.add(cloudItem);
				
				DebugLog.d("wwhLogRecent", "delete hash:" + mMusicInRuntime.getHashValue());
					
				 CloudFavTraceModel model = CloudFavTraceModel
						 .create("我喜欢", cloudItem.getMusic().getMixId(),
								 "单曲", DownloadTraceTypes.EasyTraceSourceType.Single,
						 delList.size(), "歌曲列表");
				 // The download record is removed as well only when deletion reports success and
				 // the playlist's permission is 1.
				 if (CloudMusicUtil.getInstance().deleteMusicsBySongs(getContext(),
						 initor,delList,
						 favList.getListId(), false, false, null, model, true)) {
					 if (favList.getPermission() == 1) {
						 DownloadManager2 downloadManager = DownloadManager2.getInstance();
						 downloadManager.removeDownload(cloudItem.getSongHash(),
								 cloudItem.getSongId(), favList.getListId());
					 }
				 }
				
			}
		}
	}

	private void playSelectedItems() {
		// Runs from the animation callback; if the fragment is no longer alive it returns without
		// playing or clearing anything.
		if(!fragment.isAlive())
			return;
		for (Integer switchKey : selectedPositions) {
			KGMusicForUI musicInRuntime = getAdapter().getSongAt(switchKey);
			// A PlaybackException on one song is logged and the loop goes on to the next position;
			// false is passed as the third insertPlay argument, unlike the direct play menu item.
			try {
				Initiator initor = Initiator.from(fragment.getPageKey());
				PlaybackServiceUtil.insertPlay(
						getContext().getApplicationContext(),
						musicInRuntime,
						false,
						initor,
						getContext().getMusicFeesDelegate());
			} catch (PlaybackException e) {
				DebugLog.e(e);
			}
		}
		selectedPositions.clear();
	}
	
	/**
	 * The parameters are compared with the discovery playlist id and user id that playFromPosition
	 * saves, so after it has run for this playlist, later taps here see this list as the playing
	 * source.
	 */
	private boolean isSameSourcePlaying(int type, long usrId) {
		int curType = SettingPreferences.getInstance()
				.getCurrentDiscoveryPlayListId();
		long curUsrId = SettingPreferences.getInstance()
				.getCurrentDiscoveryPlayListUserId();
		return curType == type && curUsrId == usrId;
	}

	private void playFromPosition(final int position, final boolean fromOnEvent) {
		// Runs on BackgroundExecutor, so copying and queueing stay off the calling thread;
		// fromOnEvent is passed through unchanged to playList.
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {

				// 上报统计
				try {
					// A tracing failure, such as a missing song at this position, is logged and
					// does not stop playback.
					KGMusic music = getAdapter().getSongAt(position);
					MusicTraceTask.trace(PlayInfoFactory.create(music.getHashValue(), "", 1));
				} catch (Exception e) {
					DebugLog.e(e);
				}
				// The copy keeps later changes to the adapter's list out of the queue, but the
				// song objects are shared and are tagged in place below.
				final List<KGMusic> musicList = new ArrayList<KGMusic>(
						getAdapter().getSongList());
				
				SettingPreferences.getInstance().setCurrentDiscoveryPlayList(fragment.getPlaylistId(),
						fragment.getPlaylistUserId());
				// Each song is cast to KGMusicForUI and given source id 1013 and this fragment's
				// module name, so the adapter's list must hold only KGMusicForUI items.
				for (KGMusic music : musicList) {
					((KGMusicForUI) music).sourceId = 1013;
					((KGMusicForUI) music).setModuleName(fragment.getModuleName());
				}
				
				Initiator current = Initiator.from(fragment.getPageKey())
						.withPagePath(fragment.getPagePath() + "#");
				// The adapter maps the tapped row to its index in the song list; the fragment is
				// told how many songs were queued only after playList returns.
				PlaybackServiceUtil.playList(
						fragment
								.getApplicationContext(),
						musicList,
						getAdapter()
								.mapPosition(position),
						-3, current, getContext().getMusicFeesDelegate(1),
						fromOnEvent);
				
				fragment.onPlayListQueued(musicList.size());
			}
		});
	}
}
