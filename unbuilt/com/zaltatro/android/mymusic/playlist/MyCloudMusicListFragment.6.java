package com.zaltatro.android.mymusic.playlist;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.entity.GlobalIdUtils;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.TrackInfo;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.mymusic.playlist.list.data.PlaylistDataManager;
import com.zaltatro.android.mymusic.playlist.airec.AiRecHelper;
import com.zaltatro.android.musiccloud.bean.CloudMusicLists;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.fanxing.staronline.entity.StartStatusEntity;
import com.zaltatro.framework.common.utils.stacktrace.TracedHandler;
import com.zaltatro.framework.database.RecentPlaylistManager;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.service.PlayInfoFactory;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.MusicTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.PlaylistTraceTask;
import com.zaltatro.framework.statistics.helper.StatisticsHelper;
import com.zaltatro.common.utils.CollectionUtils;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Playlist detail screen for cloud song lists. It routes header, toolbar and row clicks, starts
 * playback and download of the list, and reports traces for each of these actions.
 */
@com.zaltatro.common.base.FragmentId(value = 969347165)
@com.zaltatro.common.base.uiframe.FragmentConfig(value = 6)
public class MyCloudMusicListFragment extends com.zaltatro.android.common.delegate.DelegateFragment implements
		View.OnClickListener, com.zaltatro.android.common.delegate.LocationDelegate.ClickListener,
		com.zaltatro.android.common.delegate.TitleDelegate.TitleBarCallback,
		com.zaltatro.android.mymusic.playlist.list.view.CloudListView.Callback,
		com.zaltatro.android.mymusic.playlist.cloudremove.CloudDeleteContract.View2,
		com.zaltatro.android.mymusic.playlist.contract.CloudRemoveContract.View,
		PrimaryColorType, LocalMusicSortType,
		com.zaltatro.android.netmusic.bills.special.collect.view.SpecialCollectUserView,
		com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialHeaderBitmapLoader.HeaderBitmapListener,
		com.zaltatro.common.widget.LetterListViewNew.OnLetterChangeListener {
	String listUserName;
	private Context context;
	private LinearLayout contentLayout;
	String playlistName;
	int playlistType;
	private final List<KGMusicForUI> musicList;
	private PlaylistDataManager dataManager;
	private long listId;
	private int playlistId;
	private int defaultPlaylistId;
	private int listKind;
	private boolean fromWeb;
	private boolean isLoading;
	private int sortTag;
	private int modifyState;
	private int currentPlayPosition;

	private int cachedSortMode;
	private int sortMode;
	private int playbackGroup;

	Playlist playlist;
	private long cloudUserId;
	private CloudMusicLists cloudMusicLists;

	private boolean hasInitialized;
	private final String playlistKey;

	private boolean isDeleting;
	private KGCommonButton playButton;
	private String sourceKey;
	private boolean cloudSuccessFlag;
	private PlaylistAdapter listAdapter;
	private View cloudMenuView;

	public View headerContainer;
	public TextView titleView;
	public TextView countView;
	private TextView hintText;
	ImageView coverImage3;
	private View aiRecClose;

	private boolean isEditMode2;

	private boolean isSearchMode;
	int entranceSource;
	StatisticsHelper mStatisticsHelper;
	protected int screenHeight;
	private View bottomView;
	boolean hasPostFailed;

	int sourceType;

	private String pageTitle;

	private View headerLayout;
	private View footerView2;
	protected HashMap<Long, List<SpannableString>> spannableCache;
	private List<Integer> selectedPositions;
	private MessageHandler messageHandler;
	private StartStatusEntity liveStatus;

	/**
	 * Like the other handlers and drag callbacks below, it holds the fragment only weakly, so a
	 * queued message does not keep a closed fragment in memory. Messages that arrive after
	 * collection are dropped.
	 */
	private static class FragmentHandler extends TracedHandler {
		private WeakReference<MyCloudMusicListFragment> fragmentRef;

		public FragmentHandler(MyCloudMusicListFragment fragment, Looper looper) {
			super(looper);
			this.fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message message) {
			if (this.fragmentRef != null && this.fragmentRef.get() != null) {
				this.fragmentRef.get().handleExposeMessage(message);
			}
		}
	}

	private static class DataHandler extends TracedHandler {
		private WeakReference<MyCloudMusicListFragment> fragmentRef;

		public DataHandler(MyCloudMusicListFragment fragment, Looper looper) {
			super(looper);
			this.fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message message) {
			if (this.fragmentRef != null && this.fragmentRef.get() != null
					&& this.fragmentRef.get().isAlive()) {
				this.fragmentRef.get().dispatchMessage2(message);
			}
		}
	}

	private static class MessageHandler extends TracedHandler {
		private WeakReference<MyCloudMusicListFragment> fragmentRef;

		public MessageHandler(MyCloudMusicListFragment fragment, Looper looper) {
			super(looper);
			this.fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message message) {
			if (this.fragmentRef != null && this.fragmentRef.get() != null) {
				this.fragmentRef.get().dispatchMessage(message);
			}
		}
	}

	private static class DragRemoveListener implements DragSortListView.DragRemoveCallback {
		private WeakReference<MyCloudMusicListFragment> fragmentRef;

		public DragRemoveListener(MyCloudMusicListFragment fragment) {
			this.fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void onDragRemove(int position) {
			if (this.fragmentRef != null && this.fragmentRef.get() != null
					&& this.fragmentRef.get().isAlive()) {
				this.fragmentRef.get().performItemLongClick(position);
			}
		}

		@Override
		public void onDragFinished() {
			if (this.fragmentRef != null && this.fragmentRef.get() != null
					&& this.fragmentRef.get().isAlive()) {
				this.fragmentRef.get().disableSlide();
			}
		}
	}

	private static class DragMoveListener implements DragSortListView.DragMoveCallback {
		private WeakReference<MyCloudMusicListFragment> fragmentRef;

		public DragMoveListener(MyCloudMusicListFragment fragment) {
			this.fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void onDragMove(int from, int to) {
			if (this.fragmentRef != null && this.fragmentRef.get() != null
					&& this.fragmentRef.get().isAlive()) {
				this.fragmentRef.get().moveItem(from, to);
			}
		}
	}

	private static class DragStartListener implements DragSortListView.DragStartCallback {
		private WeakReference<MyCloudMusicListFragment> fragmentRef;

		public DragStartListener(MyCloudMusicListFragment fragment) {
			this.fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void onDragStarted(int from, int to) {
			if (this.fragmentRef != null && this.fragmentRef.get() != null
					&& this.fragmentRef.get().isAlive()) {
				this.fragmentRef.get().getKGPullListDelegate().getSlideDelegate()
						.setSlideEnable(false);
			}
		}
	}

	private static class DragSpeedListener implements DragSortListView.DragSpeedCallback {
		private WeakReference<MyCloudMusicListFragment> fragmentRef;

		public DragSpeedListener(MyCloudMusicListFragment fragment) {
			this.fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public float computeDragSpeed(float viewWidth, long dragTime) {
			if (this.fragmentRef != null && this.fragmentRef.get() != null
					&& this.fragmentRef.get().isAlive()) {
				return this.fragmentRef.get().getDragSpeed(viewWidth, dragTime);
			}
			return 0.0F;
		}
	}

	public void handleClick(View v) {
		boolean isFromPostRecord;
		// "%xd" prints the id in hex followed by a literal 'd'. For example, id 0x7f0a0001 logs
		// "7f0a0001d".
		Log.e("mydebug", String.format("v.id:....%xd", new Object[] { Integer.valueOf(v.getId()) }));
		// Every click is traced before dispatch, including ids that match no case below.
		PlaylistTraceTask.traceClick(v.getId(), getSourcePath(), this.playlistType, this.playlistName);
		Bundle bundle = new Bundle();

		switch (v.getId()) {
		case R.id.hh:
			// When the fee check returns true, nothing else runs: no toast, no network check.
			if (MusicFeeUtils.checkFee())
				return;

			if (this.musicList == null || this.musicList.size() == 0) {
				showToastRes(com.zaltatro.common.R.string.no_song);
				return;
			}

			if (!DisplayUtils.isNetworkConnected(getApplicationContext())) {
				showToastRes(R.string.c2a);
				return;
			}

			hideSearchInput();

			if ((this.musicList != null) && (this.musicList.size() > 0)) {
				String filePath = DownloadPaths.getDownloadPath("/mixes/down_c/default/");
				KGMusic[] songList = new KGMusic[this.musicList.size()];
				for (int idx = 0; idx < songList.length; idx++) {
					// The array holds the same objects as musicList, so setSourceType also changes
					// the items shown in the list.
					songList[idx] = this.musicList.get(idx);
					songList[idx].setSourceType(10005);
				}
				DownloadTraceModel downloadTraceModel = new DownloadTraceModel();
				downloadTraceModel.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.ALl);
				downloadTraceModel.setMediaType("歌单");
				downloadTraceModel.setExtraInfo("下载弹窗");
				downloadTraceModel.setItemType(songList.length);
				downloadTraceModel.setPlaylistName(String.valueOf(this.sortTag));

				downloadTraceModel.setPlaylistId(this.sourceKey);
				if (songList.length > 0) {
					// The first song's id stands for the whole batch in the download trace.
					downloadTraceModel.setObjectName(songList[0].getSongId());
				}

				downloadMusicWithSelector(songList, filePath, downloadTraceModel);

				CloudSyncNotifier.getInstance().reportTrace(this.playlistType, this.playlistName, 6);
			}
			break;
		case R.id.xn:
			getEditModeDelegate().selectAll();
			break;
		case R.id.c3d:
			getEditModeDelegate().exitEdit();
			break;
		case R.id.ml:
			refresh();
			break;
		case R.id.c3g:
			enterEditMode();

			CloudSyncNotifier.getInstance().reportTrace(this.playlistType, this.playlistName, 0);
			break;
		case R.id.c3l:
			Log.e("mydebug", "选择播放....");
			// With sourceType 0, play starts at a random song. Any other sourceType plays in order
			// from the adapter's index for position 0.
			if (this.sourceType == 0) {
				KGMusicForUI[] musicArray = this.listAdapter.getMusicArray();
				if (musicArray != null) {
					// start at a random song of the list
					Random random = new Random();
					// Random.nextInt(0) throws IllegalArgumentException, so an empty array falls
					// back to position 0.
					int position = musicArray.length == 0 ? 0 : random.nextInt(musicArray.length);

					// The list scrolls to the song chosen as the start, so the user can see where
					// playback begins.
					getKGPullListDelegate().getListView().setSelection(position);
					EncryptedMusicChecker.checkForceDownloadMusicArray(musicArray);
					KGSong[] kGSongArray = new KGSong[musicArray.length];
					for (int i = 0; i < kGSongArray.length; i++) {
						kGSongArray[i] = musicArray[i].toKGSong();
					}
					Initiator instance = Initiator.create(getPageKey());
					PlaybackServiceUtil.playAll(getContext(), kGSongArray, position, this.playlistId, instance,
							getContext().getMusicFeesDelegate());
				}
				break;
			}
			BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.PLAYLIST_PLAY_ALL)
					.setSource(getSourcePath()));

			KGMusicForUI[] start = this.listAdapter.getMusicArray();
			EncryptedMusicChecker.checkForceDownloadMusicArray(start);
			KGSong[] songs = new KGSong[start.length];
			for (int j = 0; j < songs.length; j++) {
				songs[j] = start[j].toKGSong();
			}
			Initiator initiator = Initiator.create(getPageKey());
			PlaybackServiceUtil.playAllInOrder(this.context, songs, this.listAdapter.getPlayIndex(0), this.playlistId,
					initiator, getContext().getMusicFeesDelegate());
			break;
		case R.id.c3n:
			showEmptyState();
			postPreloadMessage(5);
			break;
		case R.id.huu:
			startAddMusicFragment(false, 3);
			break;
		case R.id.avy:
			openAddMusicPage(false);
			break;
		case R.id.i84:
		case R.id.i85:
		case R.id.e7m:
			hideSearchInput();

			if (this.playlistType == 1) {
				CloudSyncNotifier.getInstance().reportTrace(this.playlistType, 27);
			}

			// listKind 2 opens the singer page by name. Otherwise a positive listId is treated as
			// a user id and opens that user's page.
			if (this.listKind == 2) {
				Bundle bundle2 = new Bundle();
				getArguments().putString("key_custom_identifier", "歌手");
				bundle2.putString("singer_search", this.listUserName);
				startFragment(SingerDetailFragment.class, bundle2);
			} else if (this.listId > 0L) {
				if (!NetworkUtils.isNetworkAvailable(getActivity())) {
					return;
				}

				String sourcePath = getSourcePath();
				// The playlist's own name in the source path is replaced by the generic label. For
				// example, "Home/MyList" becomes "Home/歌单" when playlistName is "MyList".
				if (sourcePath.contains(this.playlistName)) {
					sourcePath = sourcePath.replace(this.playlistName, "歌单");
				}

				// When the list belongs to the signed-in user, their own page opens. Any other
				// owner opens the guest user center with that user's id and name.
				if (this.listId == UserPrefs.getValidUserId()) {
					FragmentLauncher.launchWithSource(this, sourcePath, 1, 3);
				} else {
					Bundle bundle2 = new Bundle();
					bundle2.putLong("guest_user_id", this.listId);
					bundle2.putString("guest_nick_name", this.listUserName);
					bundle2.putInt("extra_ucenter_jump_tab", 1);
					bundle2.putString("user_info_source_page", sourcePath);
					bundle2.putInt("source", 16);
					bundle2.putInt("extra_jump_from", 3);

					NavigationUtils.openUserCenter((AbsFrameworkFragment) this, bundle2);
				}
			}
			break;
		case R.id.i7w:
			onIconClick(v);
			break;
		case R.id.c7u:

			if (!NetworkChecker.isAvailable()) {
				NetworkChecker.showNoNetworkDialog(1001);
				return;
			}
			hideSearchInput();
			showPlayMenu(-1, v);
			break;
		case R.id.c7o:
			showSortDialog(this.sortMode);
			break;
		case R.id.cvl:
			bundle.putInt("playlist_id", this.playlistId);
			bundle.putInt("list_id", this.playlist.getOriginId());
			bundle.putLong("list_user_id", this.playlist.getObjectId());
			bundle.putInt("cloudListId", this.playlist.getFavoriteCount());
			bundle.putLong("cloudUserId", this.cloudUserId);
			bundle.putString("playlist_name", this.playlist.getListName());
			bundle.putInt("source_type", 2);

			bundle.putString("list_user_name", this.playlist.getOname());
			bundle.putInt("list_type", 2);
			bundle.putBoolean("update", true);
			bundle.putInt("versionCode", this.cachedSortMode);
			bundle.putInt("specialid", this.playlist.getSpecialId());
			bundle.putString("intro", this.playlist.getIntro());
			bundle.putString("global_collection_id", this.playlist.getGlobalId());
			startFragment(MyCloudMusicListFragment.class, bundle);
			break;
		case R.id.gzm:
			toggleWifiAutoDownload();
			break;
		case R.id.hg:
			hideSearchInput();

			// The id defaults to defaultPlaylistId and is replaced by the global id (with zero
			// suffix) only when one is present. If playlist is null, bundle2 stays empty.
			String playlistId = String.valueOf(this.defaultPlaylistId);
			Bundle bundle2 = new Bundle();
			if (this.playlist != null) {
				if (!TextUtils.isEmpty(this.playlist.getGlobalId())) {
					playlistId = GlobalIdUtils.withZeroSuffix(this.playlist.getGlobalId());
				}
				bundle2.putString("special_cover", this.playlist.getCoverUrl(0));
				bundle2.putString("request_children_name", this.playlist.getOname() + " - " + this.playlistName);
				bundle2.putString("request_children_id", playlistId);
				bundle2.putBoolean("is_from_special", true);
				bundle2.putString("from_source", getSourcePath());
				bundle2.putLong("list_create_user_id", this.playlist.getObjectId());
			}

			this.dataManager.openPlaylist(this.listKind, playlistId, this.playlistName, bundle2);

			CloudSyncNotifier.getInstance().reportTrace(this.playlistType, 35);

			// The pending flag is reset only while not all of this user's cloud lists have been
			// fetched.
			if (!com.zaltatro.framework.mymusic.CloudPlaylistPrefs.getInstance()
					.isAllListFetched(UserPrefs.getValidUserId())) {
				com.zaltatro.common.prefs.PreferenceManager2.getInstance().setPendingFlag(0);
			}

			break;
		case R.id.i81:
			enterEditMode();
			break;
		case R.id.i8m:
			NavigationUtils.startAiRecFragmentWithTrace(this, this.playlist, getSourcePath(), this.fromWeb);
			break;
		case R.id.i8o:
			StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.AI_RECOMMEND_CLICK)
					.setFo(getSourcePath() + "/AI推荐"));
			AiRecHelper.open(0, this.playlist, this.aiRecClose, this, new StringBuilder().append(getSourcePath())
					.append("/AI推荐").toString());
			break;

		case R.id.jpy:
			// Nothing happens until the live status has been loaded.
			if (liveStatus != null) {
				LiveRoomEnterBuilder.obtain()
						.setRoomIdFromLong(liveStatus.roomId)
						.setKugouId(liveStatus.kugouId)
						.setSource(Source.KG_SONGSHEET_ONLINE_STAR)
						.ignoreInt(2296)
						.setOutReferer(2296)
						.enter(getContext());

				com.zaltatro.fanxing.ums.UmsAgent.onEventWithThreeParams(getContext(), "hm_songlist_live_click",
						"", String.valueOf(liveStatus.globalCollectionId), String.valueOf(liveStatus.listUserId),
						String.valueOf(UserPrefs.getValidUserId()));
			}
			break;

		case R.id.la_:
			PlaylistActions.hasImportablePlaylists()
			.setCallback(
			new com.zaltatro.android.common.delegate.BooleanCallback() {

				public void returnResult(boolean result) {
				}
			});
			Bundle bundle1 = new Bundle();
			// Only entrance source 3 counts as coming from the post record.
			if (this.entranceSource == 3) {
				isFromPostRecord = true;
			} else {
				isFromPostRecord = false;
			}

			bundle1.putBoolean("BUNDLE_KEY_IS_FROM_POST_RECORD", isFromPostRecord);
			bundle1.putInt("entrance_source", 2);

			bundle1.putBoolean("has_show_postfailed_dialog", this.hasPostFailed);
			bundle1.putString("post_first_guide_url_fo", getSourcePath());

			PlaylistActions.checkAndSubmitPlaylist(this, getSourcePath(), this.playlist, false, bundle1);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs only when both isDeleting and cloudSuccessFlag are set. It then clears isDeleting so a
	 * later load is not held back.
	 */
	private void resumePendingLoad() {
		if (!this.isDeleting)
			return;
		if (!this.cloudSuccessFlag)
			return;

		// The empty state is shown only if the screen was never initialized, so already loaded
		// content stays visible.
		if (!this.hasInitialized) {
			showEmptyState();
		}
		this.isDeleting = false;
		this.cloudSuccessFlag = true;
	}

	private void refresh() {
		loadList(true);
	}

	/**
	 * paramBoolean is true for a user-started refresh, which shows a toast or error when loading
	 * cannot proceed. When it is false, the failure stays silent.
	 */
	private void loadList(boolean paramBoolean) {
		// Device connectivity is checked first, then the app's online mode. Each failure clears a
		// pending delete state before returning.
		if (!DisplayUtils.isNetworkConnected(getApplicationContext())) {
			resumePendingLoad();
			if (paramBoolean)
				showToastRes(R.string.c2a);
			return;
		}
		if (!EnvManager.isOnline()) {
			resumePendingLoad();
			if (paramBoolean)
				DisplayUtils.showNetworkError(getActivity());
			return;
		}

		// isLoading is set before the empty state and user info load start, so code reached from
		// them sees the load in progress.
		this.isLoading = true;
		if (this.mStatisticsHelper != null) {
			this.mStatisticsHelper.setActive(true);
		}
		showEmptyState();
		loadUserInfo();
	}

	/**
	 * flag true ignores the search filter and plays from the full list. Callers pass -1 as
	 * position from the header play control.
	 */
	private void playFromPosition(final int position, final boolean flag) {
		// The lists are copied on the calling thread, so the background task reads snapshots that
		// later list or adapter changes cannot alter.
		final List<KGMusicForUI> cachedList = new ArrayList<>(this.listAdapter.getMusicList());
		final List<KGMusicForUI> recordList = new ArrayList<>(this.musicList);
		final List<KGMusicForUI> countList = new ArrayList<>(this.listAdapter.getCachedList());

		BackgroundExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				if (MyCloudMusicListFragment.this.sourceType == 0) {
					List<KGMusicForUI> entrances;
					// Search mode with flag false plays the filtered adapter list.
					if (MyCloudMusicListFragment.this.isSearchMode && !flag) {
						entrances = cachedList;
					} else if (position >= MyCloudMusicListFragment.this.listAdapter.getCount()) {
						if (CollectionUtils.isNotEmpty(countList)) {
							countList.remove(0);
						}
						entrances = countList;
						EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.RECOMMEND_SONG_PLAY);
						task.setFo(MyCloudMusicListFragment.this.getSourcePath());
						HashMap<String, Object> map = new HashMap<>();
						map.put("scid_albumid", MyCloudMusicListFragment.this.listAdapter.getMusicAt(position).getAlbumId());
						task.setCustomParamMap(map);
						StatisticsReporter.report(task);
					} else {
						entrances = recordList;
					}

					for (KGMusicForUI music : entrances) {
						// Label rows are skipped when filling in song info, but they stay in the
						// list passed to playback.
						if ("VIEW_TYPE_LABEL_SONG".equals(music.getViewType()))
							continue;

						MyCloudMusicListFragment.this.fillMusicInfo(music);
					}
					EncryptedMusicChecker.checkForceDownloadList(entrances);
					Initiator initiator = Initiator.create(MyCloudMusicListFragment.this.getPageKey());
					PlaybackServiceUtil.playMusicList(MyCloudMusicListFragment.this.context, entrances,
							MyCloudMusicListFragment.this.listAdapter.getPlayIndex(position),
							MyCloudMusicListFragment.this.playlistId, initiator,
							MyCloudMusicListFragment.this.getContext().getMusicFeesDelegate(),
							MyCloudMusicListFragment.this.listId,
							MyCloudMusicListFragment.this.defaultPlaylistId);
					// The recent-play record stores the size of the list actually queued.
					MyCloudMusicListFragment.this.reportPlayRecord(entrances.size());
				} else {
					// Only the single-track trace is inside try. If it fails, the error is logged
					// and playback below still starts.
					try {
						KGMusic[] tracks = new KGMusic[1];
						if (MyCloudMusicListFragment.this.isSearchMode && !flag) {
							tracks[0] = MyCloudMusicListFragment.this.listAdapter.getMusicAt(position);
						} else {
							tracks[0] = MyCloudMusicListFragment.this.musicList.get(position);
						}
						MusicTraceTask.trace(PlayInfoFactory
								.create(tracks[0].getHash(), "", 1));
					} catch (Exception e) {
						DebugLog.e(e);
					}

					List arrayOfTrack = MyCloudMusicListFragment.this.isSearchMode && !flag ?
							MyCloudMusicListFragment.this.listAdapter.getMusicList() : MyCloudMusicListFragment.this.musicList;

					EncryptedMusicChecker.checkForceDownloadList(arrayOfTrack);
					SettingPreferences.getInstance().setCurrentDiscoveryPlayList(
							MyCloudMusicListFragment.this.playbackGroup, MyCloudMusicListFragment.this.listId);
					Initiator initiator = Initiator.create(MyCloudMusicListFragment.this.getPageKey());
					// This path passes -3L instead of playlistId. The list source is recorded
					// through setCurrentDiscoveryPlayList just before.
					PlaybackServiceUtil.playMusicList(MyCloudMusicListFragment.this.context, arrayOfTrack,
							MyCloudMusicListFragment.this.listAdapter.getPlayIndex(position), -3L, initiator,
							MyCloudMusicListFragment.this.getContext().getMusicFeesDelegate(),
							MyCloudMusicListFragment.this.listId,
							MyCloudMusicListFragment.this.defaultPlaylistId);
				}
			}
		});
	}

	/**
	 * Each TrackInfo setter carries a playlist field, not the audio property its name suggests.
	 * For example, setChannels holds playlistId and setBitrate the number of songs queued.
	 */
	private void reportPlayRecord(int size) {
		TrackInfo model = new TrackInfo();
		model.setChannels(this.playlistId);
		model.setFilePath(this.playlistName);
		model.setSampleRate(this.playlistType);
		model.setCodec(this.sourceType);
		model.setRetryCount(this.listKind);
		if (this.playlist != null) {
			// The cover is read only when playlist is set. Otherwise the record keeps no cover.
			model.setArtistName(this.playlist.getCoverUrl(-1));
		}
		model.setSequence(this.playbackGroup);
		model.setModifiedTime(this.listId);
		model.setHash(this.listUserName);
		model.setDuration(UserPrefs.getValidUserId());
		model.setBitrate(size);
		model.setStartTime(System.currentTimeMillis());
		model.setPriority(TrackInfo.FLAG_ONE);
		model.setStatus(this.defaultPlaylistId);
		model.setLabel(this.sourceKey);
		RecentPlaylistManager.savePlaylist(model, true);
	}

	private void showPlayMenu(final int pos, View view) {
		// Playback starts only after the action-sheet animation ends, not when the sheet is
		// tapped.
		ActionSheetHelper.animateToPlayNote(getContext(), view, new ActionSheetHelper.ActionSheetCallback() {
			@Override
			public void onAnimationEnd() {
				MyCloudMusicListFragment.this.playFromPosition(pos, true);
				// currentPlayPosition is updated after the background play task is queued, not
				// after playback starts.
				MyCloudMusicListFragment.this.currentPlayPosition = pos;
				MyCloudMusicListFragment.this.refreshAll();
			}
		});
	}

	private void refreshAll() {
		// The adapter is rebound before both count refreshes, so they read the current adapter.
		this.getKGPullListDelegate().bindAdapter(this.listAdapter);

		refreshSongCount();

		refreshSongCountFromAdapter();
	}

}
