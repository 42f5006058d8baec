package com.zaltatro.android.mymusic.playlist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.app.dialog.confirmdialog.params.ConfirmDialogParams;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.app.player.entity.PageSource;
import com.zaltatro.android.app.player.sv.MvPlayHelper;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.listitem.ListItemCallback;
import com.zaltatro.android.common.delegate.location.LocationViewDelegate;
import com.zaltatro.android.common.delegate.location.LocationViewHost;
import com.zaltatro.android.common.delegate.search.SearchCallback;
import com.zaltatro.android.common.delegate.search.SearchInputListener;
import com.zaltatro.android.common.delegate.search.SearchStateListener;
import com.zaltatro.android.common.delegate.title.TitleMenuHost;
import com.zaltatro.android.common.delegate.title.TitleMenuListener;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.res.DefaultRes;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.utils.KGFileFinder;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.SongDeleteHelper;
import com.zaltatro.android.common.widget.KGPullListView;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.common.widget.fade.ScrollFadeController;
import com.zaltatro.android.download.listener.DownloadStateListener;
import com.zaltatro.android.musiccloud.MusicCloudBackupManager;
import com.zaltatro.android.musiccloud.MusicCloudHelper;
import com.zaltatro.android.musiccloud.bean.CloudMusicInfo;
import com.zaltatro.android.musiccloud.ui.batch.CloudUploadHelper;
import com.zaltatro.android.musiccloud.upload.MusicCloudUploadParams;
import com.zaltatro.android.mymusic.FavMainFragment;
import com.zaltatro.android.mymusic.playlist.addmusictoplaylist.AddLocalToPlaylistFragment;
import com.zaltatro.android.mymusic.playlist.addmusictoplaylist.ImageRecycler;
import com.zaltatro.android.mymusic.playlist.contract.PlaylistInfoContract;
import com.zaltatro.android.mymusic.playlist.contract.PlaylistPrivacyContract;
import com.zaltatro.android.mymusic.playlist.songlist.binder.SongItemBinder;
import com.zaltatro.android.mymusic.playlist.songlist.data.PlaylistDataManager;
import com.zaltatro.android.netmusic.GoHotUtil;
import com.zaltatro.android.netmusic.bills.helper.BillDetailHelper;
import com.zaltatro.android.netmusic.bills.special.collect.model.SpecialCollectUserModel;
import com.zaltatro.android.netmusic.bills.special.collect.view.SpecialCollectUserView;
import com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialHeaderBitmapLoader;
import com.zaltatro.android.netmusic.bills.special.superior.widget.AllCreationHeadViewTypeOne;
import com.zaltatro.android.netmusic.lifecycle.PageLifecycleCallback;
import com.zaltatro.android.netmusic.lifecycle.PageLifecycleRegistry;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.page.PageId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exception.PlaybackException;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.path.FilePathHelper;
import com.zaltatro.common.loader.LoadTracker;
import com.zaltatro.common.module.ModuleManager;
import com.zaltatro.common.module.ModuleType;
import com.zaltatro.common.network.NetworkRequest2;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.CommonSettings;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.GuestSpecialListEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.common.utils.toast.ToastMaker;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.widget.LetterListViewNew;
import com.zaltatro.framework.common.utils.stacktrace.TracedHandler;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.mymusic.cloudtool.sync.CloudSyncListener;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.share.entity.ExtendTrace;
import com.zaltatro.framework.statistics.apm.ApmTracker;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.MenuClickTrace;
import com.zaltatro.framework.statistics.easytrace.task.source.TraceSourceType;
import com.zaltatro.framework.statistics.source.SourcePathTracer;
import com.zaltatro.common.utils.CollectionUtils;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.WeakHashMap;
import rx.Subscription;

@PageId(969347165)
@FragmentConfig(6)
public class MyCloudMusicListFragment extends DelegateFragment implements View.OnClickListener,
		LocationViewHost, TitleMenuHost,
		SongItemBinder.Callback, PlaylistInfoContract.Host,
		PlaylistPrivacyContract.Host, PlaylistSongHost, PlaylistHeaderHost, SpecialCollectUserView,
		SpecialHeaderBitmapLoader.HeaderBitmapListener, LetterListViewNew.OnLetterChangeListener {
	private static final String DEFAULT_TAG = null;
	private static Map<Integer, Pair<Bitmap, SpecialHeaderBitmapLoader.HeaderBitmaps>> headerBitmapCache = new WeakHashMap<>();
	String playlistName;
	private String listTitle;
	private Context hostContext;
	private View contentView;
	private CloudMusicInfo cloudInfo;
	private int createListId;
	String extraInfo;
	Playlist playlist;
	public TextView songCountText;
	private int headerColor;
	private View emptyView;
	private View loadingView;
	private View errorView;
	private int defaultPlaylistId;
	public View headerView;
	private float touchDownX;
	private float touchDownY;
	private float touchMoveX;
	private float touchMoveY;
	private float touchUpX;
	private float touchUpY;
	private BillDetailHelper billDetailHelper;
	public TextView nameText;
	private int dragTop;
	private int bottomBarHeight;
	private int titleChangeLimit;
	private int headHeight;
	private int lastCount;
	private ArrayList<SpecialCollectUserModel> collectUsers;
	private boolean useBlurHeader;
	private UiHandler uiHandler;
	private PlaylistAdapter listAdapter;
	private String sourceKey;
	private SkinMainFramLyout headerLayout2;
	private View listHeaderView;
	private PlaylistInfoContract.Presenter infoPresenter;
	private int maxCount2;
	protected int screenHeight;
	ApmTracker apmTracker;
	private KGLoadFailureCommonView1 failureView;
	private LoadTracker loadTracker;
	private PlaylistPrivacyContract.Presenter favManager;
	private Subscription subscription;
	private boolean reportedExposure;
	private boolean reportedCollectExposure;
	private ImageView coverImage;
	ImageView backgroundImage;
	private MusicCloudUploadParams downloadTask;
	private LetterListViewNew letterList;
	String denyReason;
	private LocationViewDelegate locationDelegate;
	int entranceSource;
	private View footerView;
	private WeakReference<DelegateFragment> fragmentRef;
	private PlaylistDataManager dataManager;
	boolean hasPostFailed;
	private LinearLayout contentLayout;
	private AllCreationHeadViewTypeOne collectHeadView;
	private WorkHandler workHandler;
	private int playlistId;
	private final String unknownUserName;
	private final String unknownSingerName;
	private View emptyHeader;
	private int downloadStatus;
	private int currentPlayPosition;
	private final List<KGMusicForUI> musicList;
	private final List<KGMusicForUI> cachedMusicList;
	private List<KGMusicForUI> displayMusics;
	private boolean mNeedRefresh;
	private boolean isEditMode;
	int sourceType;
	private long listId;
	private int pageIndex;
	private int cachedCount;
	int playlistType;
	private int listKind;
	private int cachedSortMode;
	private boolean isFirstLoad2;
	private boolean hasDefaultHead;
	boolean dialogDismissed;
	private boolean isCloud;
	private boolean dirty;
	private NetworkRequest2 netRequest;
	protected HashMap<String, Integer> indexMap;
	private String lastLetter;
	private boolean floatLetterShown;
	private boolean showHeader;
	private boolean isDeleting;
	private boolean cloudSuccessFlag;
	private boolean hasInitialized;
	private boolean forceRemote;
	private boolean isEditMode3;
	private int sortMode;
	private boolean imageLoading;
	private ScrollFadeController headerAnimator;
	private ScrollFadeController alphaHelper;
	private boolean isChecking;
	private boolean itemClicked;
	private boolean isSearchMode;
	protected HashMap<Long, List<SpannableString>> highlightCache;
	private String currentFilter;
	private Space mFooterSpace;
	private Space bottomSpace;
	private int lastScrollIndex;
	private int firstVisibleIndex;
	private boolean isScrolling;
	private boolean isMainState;
	private GuestSpecialListEntity guestEntity;
	private boolean isFirstLoad3;
	private boolean isFirstShow;
	boolean headerShown;
	private boolean isCloudLoading;
	private int defaultTheme;
	private View actionBar;
	private boolean drawableLoaded;
	private int labelPageIndex;
	private int avatarSizePx;
	private int marginRightNoBar;
	private DragSortListView.TouchListener dragTouchListener;
	String emptyText;
	String errorText;
	private final int msgCode1;
	private final int msgCode2;
	private final int msgCode3;
	private final int msgCode5;
	private final int msgCode7;
	private final int initialCount;
	private final int msgCode9;
	private final int msgCode10;
	private final int msgCode11;
	private final int msgCode12;
	private final int msgCode13;
	private final int msgCode14;
	private final int msgCode15;
	private final int msgCode16;
	private final int msgCode17;
	private final int msgCode21;
	private final int msgCode22;
	private final int msgCode23;
	private final BroadcastReceiver actionReceiver;
	private final int msgCodeAlt1;
	private final int msgCodeAlt2;
	private final int msgCodeAlt3;
	private final int limitCount;
	private final int msgCodeAlt5;
	private final int msgCodeAlt6;
	private final int msgCodeAlt7;
	private final int maxCount;
	private final int requestCode;
	private final int msgCodeAlt12;
	private final int msgCodeAlt14;
	private final int msgCodeAlt15;
	private final int msgCodeAlt16;
	private final int msgCodeAlt17;
	private final int msgCodeAlt18;
	private final int msgCodeAlt19;
	private final int msgCodeAlt20;
	private final int msgCodeAlt21;
	private final int msgCodeAlt22;
	private final int msgCodeAlt23;
	boolean isVisibleFlag;
	boolean isLoadingLabel;
	private ArrayList<CloudMusicItem> pendingDownloads;
	private boolean feeListUploaded;
	private boolean isDirty;
	private CloudSyncListener cloudListener;
	private boolean syncPending;
	private List<Integer> selectedPositions;
	private ListItemCallback itemListener;
	private SearchInputListener searchListener;
	private SearchStateListener searchStateListener;
	private SearchCallback searchCallback;
	boolean isRefreshingList;
	int loadPageSize;
	private boolean autoDownloadShown;
	private final View.OnClickListener clickListener;
	private int lastOffset;
	private boolean headerLocked;
	public AbsListView.OnScrollListener scrollListener;
	private int firstReportedIndex;
	private int lastReportedIndex;
	private int cachedFirstIndex;

	private static class DragRemoveListener implements DragSortListView.RemoveListener {
		private WeakReference<MyCloudMusicListFragment> fragmentRef;

		public DragRemoveListener(MyCloudMusicListFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void onDragRemove(int which) {
			// Callbacks hold the page only weakly, and they do nothing once the page is gone or no
			// longer alive.
			if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
				fragmentRef.get().performItemLongClick(which);
			}
		}

		@Override
		public void onDragFinished() {
			if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
				fragmentRef.get().disableSlide();
			}
		}
	}

	private static class DragStartListener implements DragSortListView.DragStartListener {
		private WeakReference<MyCloudMusicListFragment> fragmentRef;

		public DragStartListener(MyCloudMusicListFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void onDragStarted(int firstVisibleItem, int itemsInLayout) {
			if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
				fragmentRef.get().getKGPullListDelegate().getDragListView().setSlideEnable(false);
			}
		}
	}

	private static class DragSpeedListener implements DragSortListView.DragSpeedListener {
		private WeakReference<MyCloudMusicListFragment> fragmentRef;

		public DragSpeedListener(MyCloudMusicListFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public float computeDragSpeed(float maxSpeed, long fireTime) {
			// When the page is gone the drag speed is 0, so an ongoing drag stops scrolling.
			if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
				return fragmentRef.get().getDragSpeed(maxSpeed, fireTime);
			}
			return 0.0F;
		}
	}

	private static class UiHandler extends TracedHandler {
		private WeakReference<MyCloudMusicListFragment> fragmentRef;

		public UiHandler(MyCloudMusicListFragment fragment, Looper looper) {
			super(looper);
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message message) {
			// UI messages are dropped once the page is not alive. Work messages are not, see
			// below.
			if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
				fragmentRef.get().handleUiMessage(message);
			}
		}
	}

	private static class WorkHandler extends TracedHandler {
		private WeakReference<MyCloudMusicListFragment> fragmentRef;

		public WorkHandler(MyCloudMusicListFragment fragment, Looper looper) {
			super(looper);
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message message) {
			// runs even after the page is no longer alive
			if (fragmentRef != null && fragmentRef.get() != null) {
				fragmentRef.get().handleWorkMessage(message);
			}
		}
	}

	public MyCloudMusicListFragment() {
		this.unknownUserName = "未知用户";
		this.unknownSingerName = "未知歌手";
		this.emptyHeader = null;
		this.downloadStatus = 0;
		// -1 means no row is recorded as playing, so the first tap never takes the resume path.
		this.currentPlayPosition = -1;
		this.musicList = new ArrayList<>(0);
		this.cachedMusicList = new ArrayList<>(0);
		this.displayMusics = new ArrayList<>();
		this.mNeedRefresh = true;
		this.isEditMode = false;
		this.sourceType = 0;
		this.listId = 0L;
		this.pageIndex = 0;
		this.cachedCount = 0;
		this.playlistType = 0;
		this.listKind = 1;
		this.cachedSortMode = 0;
		this.isFirstLoad2 = false;
		this.hasDefaultHead = false;
		this.dialogDismissed = false;
		this.isCloud = false;
		this.dirty = false;
		this.netRequest = null;
		this.indexMap = new HashMap<>();
		this.lastLetter = "";
		this.floatLetterShown = false;
		this.showHeader = true;
		this.isDeleting = false;
		this.cloudSuccessFlag = true;
		this.hasInitialized = true;
		this.forceRemote = true;
		this.isEditMode3 = false;
		// -1 means no sort mode is chosen yet, so the letter bar stays hidden until one is set.
		this.sortMode = -1;
		this.imageLoading = true;
		this.headerAnimator = new ScrollFadeController();
		this.alphaHelper = new ScrollFadeController();
		this.isChecking = false;
		this.itemClicked = false;
		this.isSearchMode = false;
		this.highlightCache = new HashMap<>();
		this.currentFilter = null;
		this.mFooterSpace = null;
		this.bottomSpace = null;
		this.lastScrollIndex = 0;
		this.firstVisibleIndex = 0;
		this.isScrolling = false;
		this.isMainState = false;
		this.guestEntity = null;
		this.isFirstLoad3 = true;
		this.isFirstShow = true;
		this.headerShown = false;
		this.isCloudLoading = false;
		this.defaultTheme = DefaultRes.COVER;
		this.actionBar = null;
		this.drawableLoaded = false;
		this.labelPageIndex = 1;
		this.avatarSizePx = DisplayUtils.dp2px(36.0F);
		this.marginRightNoBar = DisplayUtils.dp2px(18.0F);

		this.dragTouchListener = new DragSortListView.TouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touch collection is best effort. Any failure is swallowed so the touch is still
				// handled.
				try {
					DataCollector.getInstance().collectTouch(v, event);
				} catch (Throwable e) {
				}
				// While the locate state is -1, locating is switched off and no touch positions
				// are tracked.
				if ((getLocationViewDeleagate() != null)
						&& (getLocationViewDeleagate().getLocateState() == -1)) {
					MyCloudMusicListFragment.this.locationDelegate
							.setLocateEnabled(false);
					return false;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					touchMoveX = event.getX();
					touchMoveY = event.getY();
					// Vertical movement of more than 25 px in either direction, measured from the
					// down point, re-enables the locate view.
					if (touchMoveY - touchDownY > 0
							&& Math.abs(touchMoveY - touchDownY) > 25)
						MyCloudMusicListFragment.this.locationDelegate.setLocateEnabled(true);
					else if (touchMoveY - touchDownY < 0
							&& Math.abs(touchMoveY - touchDownY) > 25) {
						MyCloudMusicListFragment.this.locationDelegate.setLocateEnabled(true);
					}
					break;

				case MotionEvent.ACTION_UP:
					touchUpX = event.getX();
					touchUpY = event.getY();
					// On release, locating is only re-enabled if both the final point and the last
					// move point are more than 25 px from the down point.
					if (Math.abs(touchUpY - touchDownY) > 25) {
						if (touchMoveY - touchDownY > 0
								&& Math.abs(touchMoveY - touchDownY) > 25)
							MyCloudMusicListFragment.this.locationDelegate.setLocateEnabled(true);
						else if (touchMoveY - touchDownY < 0
								&& Math.abs(touchMoveY - touchDownY) > 25)
							MyCloudMusicListFragment.this.locationDelegate.setLocateEnabled(true);
					}
					break;
				case MotionEvent.ACTION_DOWN:
					touchDownX = event.getX();
					touchDownY = event.getY();
					break;
				}
				// Always returns false, so the list view still receives every touch for scrolling
				// and dragging.
				return false;
			}
		};
		this.emptyText = "";
		this.errorText = "";
		this.msgCode1 = 1;
		this.msgCode2 = 2;
		this.msgCode3 = 3;
		this.msgCode5 = 5;
		this.msgCode7 = 7;
		this.initialCount = 8;
		this.msgCode9 = 9;
		this.msgCode10 = 10;
		this.msgCode11 = 11;
		this.msgCode12 = 12;
		this.msgCode13 = 13;
		this.msgCode14 = 14;
		this.msgCode15 = 15;
		this.msgCode16 = 16;
		this.msgCode17 = 17;
		this.msgCode21 = 21;
		this.msgCode22 = 22;
		this.msgCode23 = 23;
		this.actionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (DebugLog.DEBUG) {
					DebugLog.debug("dev_eeee", "action " + action);
				}
				if ("com.zaltatro.android.music.listchanged".equals(action)) {
					refreshSongCount();
				} else if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
					String hash = intent.getStringExtra("currentplayhashvalue");
					String fileName = intent.getStringExtra("currentplayextname");
					// The adapter clears its playing mark only when both extras are present. Count
					// and playing state are refreshed either way.
					if ((hash != null) && (fileName != null))
						listAdapter.onPlayStopped(hash);
					refreshSongCount();
					updatePlayingState();
				} else if ("com.zaltatro.android.cloud_music_delete_success"
						.equals(action)) {
					onSongsDeleted(intent);
					boolean isMyFav = intent
							.getBooleanExtra("is_my_fav", false);
					if (DebugLog.DEBUG) {
						DebugLog.info("coverLog", "自建歌单内页收到删歌成功广播："
								+ isMyFav);
					}
					if (isMyFav) {
						notifyCoverUpdate();
					}
				} else if ("com.zaltatro.android.action.myfav_fastcache_changed"
						.equals(action)) {
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else if ("com.zaltatro.android.update_playlist_audio".equals(action)) {
					postPreloadMessage(9);
				} else if ("com.zaltatro.android.update_playlist_musics"
						.equals(action)) {
					int srcPlaylistId = intent.getIntExtra("playlist_id", -1);
					// Only reloads for a positive id that matches this list. Resetting both flags
					// makes the next load fetch the songs again.
					if (playlistId == srcPlaylistId && playlistId > 0) {
						hasInitialized = false;
						mNeedRefresh = true;
						postPreloadMessage(12);
					}
				} else if ("com.zaltatro.android.add_net_fav_success".equals(action)) {
					int resultCount = intent.getIntExtra("playlistId", 0);
					long userId = intent.getLongExtra("createUserId", 0L);
					int dstListId = intent.getIntExtra("createListId", 0);
					loadPlaylistData();
					// The new count is taken only when the event's creator user and list ids both
					// match this list.
					if ((playlist != null) && (userId > 0L) && (createListId > 0)
							&& (userId == listId)
							&& (dstListId == createListId)) {
						cachedCount = resultCount;
					}

					boolean isDelete = intent.getBooleanExtra("is_delete", false);
					boolean iscollectPlaylist = intent.getBooleanExtra(
							"iscollectPlaylist", false);
					int cloudResult = intent.getIntExtra("cloudResult", 0);

					// A toast is shown only for a collect that is not a delete. cloudResult picks
					// the text, and other values show nothing.
					if ((!isDelete) && (iscollectPlaylist)) {
						if (cloudResult == 0) {
							ToastMaker.makeText(getActivity(), "收藏歌单成功", 0).show();
						} else if (cloudResult == 1) {
							ToastMaker.makeText(getActivity(),
									com.zaltatro.common.R.string.fees_cloud_success_some_need_buy,
									0).show();
						} else if (cloudResult == 2) {
							ToastMaker.makeText(getActivity(),
									com.zaltatro.android.remix.R.string.a1p,
									0).show();
						}
					}

					if (listAdapter != null) {
						int currentPlaylistId = playlistId;
					}
				} else if ("com.zaltatro.android.playlist_update_success".equals(action)) {
					postUiMessage(6);
					if ((listAdapter != null) && (playlistId > 0)) {
						postPreloadMessage(9);
					}
				} else if ("com.zaltatro.android.cloud_music_saved".equals(action)
						|| "com.zaltatro.android.mymusic.fav.earlyfav".equals(action)) {
					if (((playlistType == 0) || (playlistType == 1))
							&& (listAdapter != null) && (playlistId > 0)) {
						postPreloadMessage(9);
					}
					// When the list changed offline and no count is cached yet, it is synced to
					// the cloud before reloading. dirty is cleared afterwards in every case.
					if ((dirty) && (cachedCount <= 0)) {
						syncPlaylistToCloud();
						loadPlaylistData();
					} else {
						loadPlaylistData();
					}
					dirty = false;
					if ("com.zaltatro.android.cloud_music_saved".equals(action)) {
						notifyCoverUpdate();
					}
				} else if (("com.zaltatro.android.action.download_complete".equals(action))
						|| ("com.zaltatro.android.action.cache_complete".equals(action))
						|| ("com.zaltatro.android.action.download_program_complete".equals(action))
						|| ("com.zaltatro.android.clear_song_cache".equals(action))) {
					if (listAdapter != null) {
						// Without forceRemote and with a positive playlist id, the list is
						// reloaded. Otherwise a different refresh is requested.
						if ((!forceRemote) && (playlistId > 0)) {
							postPreloadMessage(9);
						} else {
							postPreloadMessage(13);
						}
					}
				} else if (("com.zaltatro.android.action.cache_complete".equals(action))
						|| ("com.zaltatro.android.clear_song_cache".equals(action))) {
					postPreloadMessage(13);
				} else if ("com.zaltatro.android.action.offline_list_refresh".equals(action)) {
					// Offline state updates only matter while downloadStatus is 1. Events without
					// a hash are ignored.
					if (downloadStatus == 1) {
						String hash = intent.getStringExtra("hashvalue");
						int state = intent.getIntExtra("state", -1);
						if (DebugLog.DEBUG) {
							DebugLog.print("当前离线状态:" + state + "-hash:" + hash);
						}
						if (hash != null) {
							Message message = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("hash", hash);
							bundle.putInt("state", state);
							message.what = 2;
							message.setData(bundle);
							sendPreloadMessage(message, false);
						}
					}
				} else if ("com.zaltatro.android.action.update_list_success_refresh".equals(action)) {
					postPreloadMessage(8);
				} else if ("com.zaltatro.android.OfflineManager.offline_update".equals(action)) {
					postPreloadMessage(14);
				} else if ("com.zaltatro.android.action.finish_login".equals(action)) {
					// A pending change survives login only if the login succeeded.
					if ((dirty) && (intent.getBooleanExtra("result_login", false)))
						dirty = true;
					else
						dirty = false;
				} else if ("com.zaltatro.android.user_logout".equals(action)) {
					isCloud = false;
					updateButtonStates();
					// After logout a page opened with sourceType 0 hides its menu and closes.
					if (sourceType == 0) {
						getTitleDelegate().setMenuVisible(false);
						finish();
					}
				} else if ("com.zaltatro.android.add_net_has_fav_list".equals(action)) {
					Playlist favList = KGPlayListDao.findById((long) playlistId);
					if (favList != null) {
						favList.getId();
					}
				} else if ("android.intent.action.ACION_PLAYER_REQUEST_MV"
						.equals(action)) {
					if (listAdapter != null) {
						List<KGMusicForUI> datas = listAdapter.getAllSongs();
						long sid = intent.getLongExtra("sid", -1L);
						String hash = intent.getStringExtra("hash");
						long mvTime = intent.getLongExtra("time", -1L);
						boolean updateList = false;
						if (datas != null) {
							for (KGMusicForUI music : datas) {
								if (music.getSongId() == sid) {
									music.setMvHash(hash);
									music.setMvTime(mvTime);
									updateList = true;
								}
							}
							// In search mode musicList is patched as well. Only matches in the
							// adapter data trigger the list refresh.
							if (isSearchMode && (musicList != null) && (musicList.size() > 0)) {
								for (KGMusicForUI music : musicList) {
									if (music.getSongId() == sid) {
										music.setMvHash(hash);
										music.setMvTime(mvTime);
									}
								}
							}
							if (updateList) {
								updateListDelegate();
							}
						}
					}
				} else if ("android.intent.action.cloudmusic.success"
						.equals(action)) {
					if (intent.getStringExtra("android.intent.action.cloudmusic.success.tag")
							.equals(AddLocalToPlaylistFragment.a)) {
						cloudSuccessFlag = intent.getBooleanExtra(
								"android.intent.action.cloudmusic.success.flag",
								true);
					}
					boolean isMyFav = intent
							.getBooleanExtra("android.intent.action.is.my.fav.cloud.music.success",
									false);

					if (DebugLog.DEBUG) {
						DebugLog.info("coverLog", "自建歌单内页收到更新成功广播："
								+ isMyFav);
					}
					if (isMyFav) {
						notifyCoverUpdate();
					}
				} else if ("com.zaltatro.android.update_playlist".equals(action)) {
					postUiMessage(23);
					notifyCoverUpdate();
				} else if ("com.zaltatro.android.user_login_success".equals(action)) {
					updateButtonStates();
					isCloud = true;
					// After login the id is looked up again by name with type 2. It is kept as
					// before when no row matches.
					Playlist namedList = KGPlayListDao.findByName(playlistName, 2);
					if (namedList != null) {
						playlistId = namedList.getId();
					}
					updateEditModeViews(false);
					if ((musicList != null) && (musicList.size() > 0)
							&& sourceType == 0 && UserPrefs.isLoggedIn()) {
						getTitleDelegate().setMenuVisible(false);
					}
				} else if ("com.zaltatro.android.cloud_update_coverpic_success"
						.equals(action)) {
					postPreloadMessage(17);
				} else if ("com.zaltatro.android.music.metachanged".equals(action)) {
					if (listAdapter != null) {
						// The list only scrolls to the new song when the change did not come from
						// a tap in this list and no search is active. Otherwise it just redraws.
						if (!itemClicked && !isSearchMode) {
							getLocationViewDeleagate().locatePlaying(listAdapter.getDatas());
						} else {
							listAdapter.notifyDataSetChanged();
						}
					}
					if (billDetailHelper != null) {
						billDetailHelper.refreshSong();
					}
					itemClicked = false;
				} else if ("com.zaltatro.android.action.local_audio_change"
						.equals(action)) {
					updateButtonStates();
				} else if ("com.zaltatro.android.mymusic.fav.cloudsycing"
						.equals(action)) {
					// When a sync of the "我喜欢" list ends while this page is loading or showing the
					// failure view, the page is reopened from the database row. If there is no
					// row, the sync failure state is shown.
					if (!intent.getBooleanExtra("KEY_SYNCING", false)
							&& "我喜欢".equals(playlistName)
							&& ((isCloudLoading) || ((failureView != null) && (failureView
									.getVisibility() == 0)))) {
						Playlist favList = KGPlayListDao.findByName("我喜欢", 2);
						if (favList != null) {
							startFragmentFromRecent(
									MyCloudMusicListFragment.class,
									PlaylistActions.buildPlaylistBundle(favList));
						} else {
							showSyncFailedState();
						}
					}
				} else if ("com.zaltatro.android.music.music_hash_updated"
						.equals(action)) {
					if ((musicList != null) && (!musicList.isEmpty())) {
						// The database save gets a snapshot, so later changes to musicList do not
						// affect it.
						ArrayList songs = new ArrayList<>(musicList);
						saveSongsToDb(songs);
					}
				} else if ("com.zaltatro.android.music.avatarchanged".equals(action)) {
					if (listAdapter != null) {
						listAdapter.refreshAvatars();
					}
				} else if ("com.zaltatro.android.refresh_fav_cover".equals(action)) {
					notifyCoverUpdate();
				} else if ("com.zaltatro.android.add_to_download_manager".equals(action)) {
					CloudUploadHelper.handleAddToDownload(MyCloudMusicListFragment.this, intent, cloudInfo,
							downloadTask);
				}
			}
		};
		this.msgCodeAlt1 = 1;
		this.msgCodeAlt2 = 2;
		this.msgCodeAlt3 = 3;
		this.limitCount = 4;
		this.msgCodeAlt5 = 5;
		this.msgCodeAlt6 = 6;
		this.msgCodeAlt7 = 7;
		this.maxCount = 8;
		this.requestCode = 9;
		this.msgCodeAlt12 = 12;
		this.msgCodeAlt14 = 14;
		this.msgCodeAlt15 = 15;
		this.msgCodeAlt16 = 16;
		this.msgCodeAlt17 = 17;
		this.msgCodeAlt18 = 18;
		this.msgCodeAlt19 = 19;
		this.msgCodeAlt20 = 20;
		this.msgCodeAlt21 = 21;
		this.msgCodeAlt22 = 22;
		this.msgCodeAlt23 = 23;
		this.isVisibleFlag = true;
		this.isLoadingLabel = false;
		this.pendingDownloads = new ArrayList<>();
		this.feeListUploaded = false;
		this.isDirty = false;
		this.cloudListener = new CloudSyncListener() {
			@Override
			public void onSyncFinished(final boolean success, String errMsg) {
				// The pending message is removed first, so at most one sync-finished message waits
				// in the queue.
				uiHandler.removeMessages(36);
				uiHandler.sendEmptyMessage(36);
				MyCloudMusicListFragment.this.postToUi(new Runnable() {
					@Override
					public void run() {
						// finishLoad runs on the UI thread, and only after a successful sync.
						if (success) {
							PlaylistActions.finishLoad(loadTracker);
						}
					}
				});
			}

			@Override
			public void onSyncStart() {
			}

			@Override
			public void onSyncStop() {
			}
		};
		this.syncPending = false;
		this.selectedPositions = new ArrayList<>();
		this.itemListener = new ListItemCallback() {
			@Override
			public void onItemExpand(int position) {
				if (!getEditModeDelegate().isEditMode()) {
					listAdapter.toggleItemMenu(position);
				}
			}

			@Override
			public void onListItemClick(ListView listView, View itemView, int position, long id) {
				// Adapter positions include list header rows. For example, with 2 headers a tap at
				// position 5 is song 3. Header rows give a negative value and are ignored.
				final int songPosition = position - getKGPullListDelegate().getListView()
						.getHeaderViewsCount();
				// A position equal to the song count is the row just past the last song, so it is
				// not a song tap.
				if (songPosition < 0 || songPosition == listAdapter.getSongCount()) {
					return;
				}
				KGMusicForUI music = listAdapter.getSong(songPosition);
				if (DebugLog.DEBUG) {
					DebugLog.print("listItemClick");
				}
				if (DebugLog.DEBUG) {
					DebugLog.verbose("tester_listItemClick", "onListItemClick");
				}
				getKGPullListDelegate().refreshAdapter(listAdapter);
				refreshSongCount();
				updatePlayingState();

				// Falls into the else branch only when the tapped song is already the current song
				// and the current queue is this list. Without forceRemote that means the saved
				// playlist id equals playlistId; with forceRemote it means isSameDiscoveryList
				// matches. Any other tap starts playback from the tapped row.
				if ((forceRemote
						|| SettingPreferences.getInstance().getPlaylistId() != playlistId
						|| !PlaybackServiceUtil.comparePlaySongAndInputSong((KGMusic) music))
						&& (!forceRemote
								|| !isSameDiscoveryList(createListId, listId)
								|| !PlaybackServiceUtil.comparePlaySongAndInputSong((KGMusic) music))) {
					// The same row is tapped again and it is still the current song, so playback
					// resumes after the click animation without requeueing the list.
					if ((currentPlayPosition == songPosition)
							&& (PlaybackServiceUtil
									.comparePlaySongAndInputSong((KGMusic) music))) {
						// getChildAt only covers on-screen children, indexed from the first
						// visible position. When that returns null, the clicked view itself is
						// animated.
						View rightMenu = listView.getChildAt(position - listView.getFirstVisiblePosition());
						if (rightMenu == null) {
							rightMenu = itemView;
						}
						if (DebugLog.DEBUG) {
							DebugLog.verbose(
									"tester_listItemClick",
									"mCurrentPlayPosition="
											+ currentPlayPosition
											+ "ncomparePlaySongAndInputSong="
											+ PlaybackServiceUtil
													.comparePlaySongAndInputSong((KGMusic) music)
											+ "nview is null?"
											+ (rightMenu == null));
						}
						ActionSheetHelper.playClickAnimation(getContext(),
								rightMenu,
								new ActionSheetHelper.ActionSheetCallback() {
									@Override
									public void onAnimationEnd() {
										PlaybackServiceUtil.play();
									}
								});
					} else {
						View rightMenu = listView.getChildAt(position - listView.getFirstVisiblePosition());
						if (rightMenu == null) {
							rightMenu = itemView;
						}
						if (DebugLog.DEBUG) {
							DebugLog.verbose("tester_listItemClick", "view is null?"
									+ (rightMenu == null));
						}
						ActionSheetHelper.playClickAnimation(getContext(), rightMenu,
								new ActionSheetHelper.ActionSheetCallback() {
									@Override
									public void onAnimationEnd() {
										playFromPosition(songPosition, false);
									}
								});
						// Set before the animation ends, so a second quick tap on the same row
						// takes the resume path above.
						currentPlayPosition = songPosition;
					}
				} else {
					// The tapped song is already playing from this list, so the tap toggles pause
					// and play instead of rebuilding the queue.
					long savedPlaylistId = SettingPreferences.getInstance().getPlaylistId();
					int currentPlaylistId = playlistId;
					boolean sameSong = PlaybackServiceUtil.comparePlaySongAndInputSong((KGMusic) music);
					DebugLog.verbose("tester_listItemClick", "isFromDiscovery="
							+ forceRemote + "\nSpfPlayList=" + savedPlaylistId
							+ "\nmPlaylistId=" + currentPlaylistId
							+ "\ncomparePlaySongAndInputSong=" + sameSong
							+ "\nisSameDiscoveryList=" + isSameDiscoveryList(createListId, listId));
					if (PlaybackServiceUtil.isPlaying())
						PlaybackServiceUtil.pause(7);
					else {
						PlaybackServiceUtil.play();
					}
					currentPlayPosition = songPosition;
				}
				itemClicked = true;
			}

			private void goToRecord(KGMusicForUI music) {
				// Recording needs both an available network and online mode. Each check shows its
				// own hint and stops.
				if (!DisplayUtils.isNetworkAvailable(getActivity())) {
					showToast(com.zaltatro.android.remix.R.string.c2a);
					return;
				}
				if (!EnvManager.isOnline()) {
					DisplayUtils.showOfflineHint(getActivity());
					return;
				}
				if (music != null) {
					// With an accompaniment id the song opens in the record room directly.
					// Otherwise the accompaniment is looked up first, with a progress dialog shown
					// meanwhile.
					if (!TextUtils.isEmpty(music.getAccompanyId())) {
						RoomEnterUtil.enterKtvFull(music.getSongName(),
								music.getSingerName(), music.getHashValue(),
								getActivity(),
								"ktv_ting_isonglist_gorecord",
								SourcePathTracer.create()
										.append(getSourcePath()).append("网络收藏").toString(),
								music.getMixId(), music.getAudioId());
					} else {
						showProgressDialog();
						new AccompanimentLoader(music,
								MyCloudMusicListFragment.this).start();
					}
				}
			}

			@Override
			public void onMenuItemClick(MenuItem item, int position, View itemView) {
				KGMusicForUI music = listAdapter.getSong(position);
				MenuClickTrace.report(item.getItemId(), getApplicationContext(),
						getSourcePath());
				KGMusic localMusic = null;
				int scope = 2;
				int index = 0;
				boolean chooseQuality = true;
				switch (item.getItemId()) {
				case com.zaltatro.android.remix.R.id.cyu:
					goToRecord(music);
					break;
				case com.zaltatro.android.remix.R.id.cyx:
					if (music != null) {
						// A record from the music database is preferred when the song is cached or
						// downloaded. The cached path is written back onto the row first, so it
						// wins over the download path.
						if (!TextUtils.isEmpty(FilePathHelper.getCachedPath(music.getHashValue()))
								|| !TextUtils.isEmpty(FilePathHelper.getDownloadedPath(music.getHashValue()))) {
							if (!TextUtils.isEmpty(FilePathHelper.getCachedPath(music.getHashValue()))) {
								music.setFilePath(FilePathHelper.getCachedPath(music.getHashValue()));
							}
							localMusic = KGMusicDao.findMusic(music.getMixId(), music.getHashValue());
						}
						Initiator.create(getPageKey());
						if (localMusic != null) {
							localMusic.setListName(playlistName);
							if ((listKind == 2) && (localMusic.getSourceUserId() <= 0L)) {
								// For listKind 2, a song without a source user gets the creator's
								// user id. It falls back to defaultPlaylistId when there is no
								// playlist.
								localMusic.setSourceId((long) (playlist == null ? defaultPlaylistId
										: playlist.getCreateUserId()));
							} else if ((listKind == 1) && (localMusic.getSourceListId() <= 0)) {
								// For listKind 1, a song without a source list gets
								// defaultPlaylistId when that is positive. Otherwise it gets the
								// playlist's create list id, or its own id when the create list id
								// is 0. For example, createListId 0, id 57 and default 0 give 57.
								localMusic.setSourceId(playlist != null && defaultPlaylistId <= 0
										? playlist.getCreateListId() > 0
												? playlist.getCreateListId() : playlist.getId()
										: defaultPlaylistId);
							}
							localMusic.setTraceSource(sourceKey);
							FavTagHelper.getInstance().showAddToPlaylist(getPageKey(),
									localMusic, "MyCloudMusicListFragment", getContext()
											.getMusicFeesDelegate());
							break;
						}
						FavTagHelper.getInstance().showAddToPlaylist(getPageKey(),
								music, "MyCloudMusicListFragment", getContext()
										.getMusicFeesDelegate());
					}
					break;
				case com.zaltatro.android.remix.R.id.cyz:
					if (music != null) {
						if (!TextUtils.isEmpty(FilePathHelper.getCachedPath(music.getHashValue()))
								|| !TextUtils.isEmpty(FilePathHelper.getDownloadedPath(music.getHashValue()))) {
							if (!TextUtils.isEmpty(FilePathHelper.getCachedPath(music.getHashValue()))) {
								music.setFilePath(FilePathHelper.getCachedPath(music.getHashValue()));
							}
							localMusic = KGMusicDao.findMusic(music.getMixId(), music.getHashValue());
						}
						Initiator initiator = Initiator.create(getPageKey());
						if (localMusic != null) {
							KGSystemUtil.addToPlayList(getContext(),
									initiator, localMusic, -1L, "MyCloudMusicListFragment", playlistId);
							break;
						}
						KGSystemUtil.addToPlayList(getContext(),
								initiator, music, -1L, "MyCloudMusicListFragment", playlistId);
					}
					break;
				case com.zaltatro.android.remix.R.id.cz2: {
					ExtendTrace trace = new ExtendTrace();
					trace.setSourcePath(getSourcePath());
					trace.setEntry(2);
					trace.setPageType(2);
					trace.setBizType(1);
					trace.setCollectionId(playlist.getGlobalCollectionId());
					CommentHelper.openComments(MyCloudMusicListFragment.this, music.getHashValue(),
							music.getDisplayName(), 3, music.getAlbumAudioId(), "播放展开栏", music, trace);
					break;
				}
				case com.zaltatro.android.remix.R.id.cz3: {
					KGMusicForUI favMusic = listAdapter.getSong(position);
					if (favMusic == null)
						return;
					List<CloudMusicItem> cloudMusicItems = new ArrayList<>();
					CloudMusicItem cloudItem = new CloudMusicItem();
					cloudItem.setCloudFileId(favMusic.getCloudFileId());
					cloudItem.setMusic(favMusic);
					cloudMusicItems.add(cloudItem);
					// The removal request holds a single song. Scope is 3 when that one song is
					// the whole list and 1 otherwise.
					if (cloudMusicItems.size() == listAdapter.getSongCount()) {
						scope = 3;
					} else if (cloudMusicItems.size() == 1) {
						scope = 1;
					}
					ConfirmDialogParams params = new ConfirmDialogParams();
					params.type = 1;
					params.scope = scope;
					CloudFavTraceModel traceModel = CloudFavTraceModel
							.create("我喜欢", favMusic.getSourceModule(),
									"单曲",
									TraceSourceType.Single,
									1, "歌曲菜单");
					Initiator initiator = Initiator.create(getPageKey());
					CloudMusicUtil
							.getInstance()
							.removeFromPlaylist(getContext(), initiator,
									cloudMusicItems, playlistId, null, true,
									params, traceModel);
					break;
				}
				// Falls through on purpose. These two items download without asking for quality,
				// while czv asks.
				case com.zaltatro.android.remix.R.id.cz4:
				case com.zaltatro.android.remix.R.id.cz5:
					chooseQuality = false;
				case com.zaltatro.android.remix.R.id.czv: {
					KGMusicForUI downloadMusic = listAdapter.getSong(position);
					downloadSong(downloadMusic, chooseQuality);
					break;
				}
				case com.zaltatro.android.remix.R.id.cz8:
					GoHotUtil.open(music);
					break;
				case com.zaltatro.android.remix.R.id.cza: {
					boolean showMainAudio = (cachedCount > 0) && (UserPrefs.getUserId() > 0L);
					if (!TextUtils.isEmpty(FilePathHelper.getCachedPath(music.getHashValue()))
							|| !TextUtils.isEmpty(FilePathHelper.getDownloadedPath(music.getHashValue()))) {
						if (!TextUtils.isEmpty(FilePathHelper.getCachedPath(music.getHashValue()))) {
							music.setFilePath(FilePathHelper.getCachedPath(music.getHashValue()));
						}
						localMusic = KGMusicDao.findMusic(music.getMixId(), music.getHashValue());
					}
					if (localMusic != null) {
						SongDeleteHelper.confirmDelete(localMusic, music.getMixId(), playlistId,
								MyCloudMusicListFragment.this, showMainAudio);
						break;
					}
					SongDeleteHelper.confirmDelete(music, music.getMixId(), playlistId,
							MyCloudMusicListFragment.this, showMainAudio);
					break;
				}
				case com.zaltatro.android.remix.R.id.czd: {
					ArrayList<KGSong> songList = new ArrayList<>();
					KGMusicForUI[] musics = listAdapter.getSongArray();
					int totalCount;
					if (musics == null) {
						totalCount = 0;
					} else {
						totalCount = musics.length;
					}
					// Copies no more than both the array length and the adapter's song count. For
					// example, an array of 10 and a count of 8 give 8 songs. The tapped position
					// is passed as the start index.
					int maxIndex = Math.min(totalCount, listAdapter.getSongCount());
					for (; index < maxIndex && index < totalCount; index++) {
						songList.add(musics[index].toKGSong());
					}
					MvPlayHelper.playMvList(songList, getSourcePath(), position, 2);
					break;
				}
				case com.zaltatro.android.remix.R.id.czf:
					try {
						String path = getSourcePath();
						if (!TextUtils.isEmpty(path)) {
							StringTokenizer tokenizer = new StringTokenizer(path, "/");
							do {
								if (!tokenizer.hasMoreTokens()) {
									break;
								}
								tokenizer.nextToken();
							} while (tokenizer.hasMoreTokens());
						}
						if (listAdapter != null) {
							KGMusicForUI mv = listAdapter.getSong(position);
							playMv(mv);
						}
					} catch (Exception e) {
						DebugLog.printException(e);
					}
					break;
				case com.zaltatro.common.R.id.pop_rightmenu_play:
					EncryptedMusicChecker.check(music);
					try {
						Initiator initiator = Initiator.create(getPageKey());
						PlaybackServiceUtil.playNow(getContext().getApplicationContext(),
								music, true, initiator, getContext().getMusicFeesDelegate());
					} catch (PlaybackException e) {
						DebugLog.printException(e);
					}
					break;
				case com.zaltatro.android.remix.R.id.czj:
					// The position is queued before the fly animation. Message 28 is only sent
					// when the animation ends.
					selectedPositions.add(Integer.valueOf(position));
					ActionSheetHelper.playFlyAnimation(getContext(), itemView,
							new ActionSheetHelper.ActionSheetCallback() {
								@Override
								public void onAnimationEnd() {
									uiHandler.sendEmptyMessage(28);
								}
							});
					break;
				case com.zaltatro.android.remix.R.id.czr:
					shareSong(music, 2);
					break;
				case com.zaltatro.common.R.id.pop_rightmenu_transfer:
					if (DebugLog.DEBUG) {
						DebugLog.info("Enter", "transfer");
					}
					// Transfer needs a mounted SD card. Without one it shows a toast and leaves
					// the menu handler.
					if (!DisplayUtils.isSdcardMounted()) {
						showToast6("SD卡未挂载,暂不能用传歌功能");
						return;
					}
					try {
						// The transfer module must be loaded before its fragment class can be
						// found by name. If any step fails, the module manager is released.
						ModuleManager.getInstance(KGCommonApplication.getContext())
								.loadModule(ModuleType.TRANSFER);
						Class transferActivity = Class
								.forName("com.zaltatro.android.mediatransfer.aptransfer.fragment.SingerSongWifiTransferFragment");
						Intent transferIntent = new Intent(getApplicationContext(), transferActivity);
						if (listAdapter != null) {
							KGMusicForUI transferMusic = listAdapter.getSong(position);
							if (transferMusic != null) {
								KGFile kgFile = KGFileFinder.find(transferMusic.getHashValue(),
										transferMusic.getMixId(), transferMusic.getDisplayName());
								// A song with no local file cannot be transferred, so nothing is
								// started.
								if (kgFile == null) {
									return;
								}
								transferIntent.putExtra("songFileId", kgFile.getFileId());
								startActivity(transferIntent);
							}
						}
					} catch (Exception e) {
						ModuleManager.getInstance(KGCommonApplication.getContext()).release();
					}
					break;
				case com.zaltatro.android.remix.R.id.d01:
					if (DisplayUtils.checkNetwork((Context) getContext(), false)) {
						List<KGMusicForUI> uploadMusics = new ArrayList<>(1);
						uploadMusics.add(music);
						showProgressDialog();
						downloadTask = MusicCloudUploadParams.forSingleSong(5, 1, 1, music,
								getSourcePath(), playlist);
						downloadTask.traceEnabled = false;
						// The weak reference is created once and reused, so the backup manager
						// does not keep the page alive.
						if (fragmentRef == null) {
							fragmentRef = new WeakReference<>(MyCloudMusicListFragment.this);
						}
						MusicCloudBackupManager.getInstance().uploadSongs(fragmentRef, 3, uploadMusics,
								downloadTask);
					}
					break;
				default:
					break;
				}
			}

			@Override
			public boolean canLongClick(int position) {
				int songPosition = position - getKGPullListDelegate().getListView()
						.getHeaderViewsCount();
				// The row past the last song always allows a long click. A song row allows it only
				// when the song is not marked unavailable. A null song is allowed.
				if (songPosition == listAdapter.getSongCount()) {
					return true;
				}
				KGMusicForUI music = listAdapter.getSong(songPosition);
				return (music == null) || (!music.isUnavailable());
			}
		};
		this.searchListener = new SearchInputListener() {
			@Override
			public void onSearchFocused(int from) {
				if (from == 1)
					getSearchDelegateWrap().setSoftInputVisible(false);
				else
					getSearchDelegate().setSoftInputVisible(false);
			}

			@Override
			public void onTextChanged(String text, int from) {
				// from == 1 targets the wrapped search delegate shown with the pinned header.
				// Other values target the inline one.
				if (from == 1)
					getSearchDelegateWrap().onSearchTextChanged(text);
				else
					getSearchDelegate().onSearchTextChanged(text);
			}

			@Override
			public void onSearchCleared(int from) {
				if (from == 1) {
					getSearchDelegateWrap().clearSearchText();
				} else {
					getSearchDelegate().clearSearchText();
				}
				// Clearing the search reloads the full, unfiltered list.
				reloadData(false);
			}

			@Override
			public void onLetterInput(char c, int from) {
				// The letter 'e' from the letter panel acts as delete. Every other char is
				// appended.
				if (c != 'e') {
					if (from == 1)
						getSearchDelegateWrap().appendLetter(c, true);
					else
						getSearchDelegate().appendLetter(c, true);
				} else {
					if (from == 1)
						getSearchDelegateWrap().deleteLetter();
					else
						getSearchDelegate().deleteLetter();
				}
			}
		};
		this.searchStateListener = new SearchStateListener() {
			@Override
			public void onStateChanged(int type, int state) {
				// State 1 hides the panel and results on the wrapped delegate. Any other state
				// hides them on the inline delegate.
				if (state == 1) {
					getSearchDelegateWrap().hideLetterPanel();
					getSearchDelegateWrap().hideSearchResult();
				} else {
					getSearchDelegate().hideLetterPanel();
					getSearchDelegate().hideSearchResult();
				}
			}
		};
		this.searchCallback = new SearchCallback() {
			@Override
			public void onSearch(String content) {
				startTitleSearch(content);
			}

			@Override
			public void onSingerSearch(String content) {
				startArtistSearch(content);
			}

			@Override
			public void onSearchStart() {
				enterSearchMode();
			}

			@Override
			public void onSearchFinish() {
				reloadData(false);
			}

			@Override
			public void onLocalItemClick(AdapterView<?> adapterView, View view, int position, long id, LocalMusic local) {
			}

			@Override
			public void onSearchCancel() {
			}
		};
		this.isRefreshingList = false;
		this.loadPageSize = 40;
		this.autoDownloadShown = false;
		this.clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MyCloudMusicListFragment.this.onClick(view);
			}
		};
		this.lastOffset = 0;
		// The page starts with the inline header active. The first scroll past dragTop switches to
		// the pinned one.
		this.headerLocked = true;
		this.scrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scroll state changes are ignored while editing, so the locate view and the
				// letter bar stay as they are.
				if (getEditModeDelegate().isEditMode()) {
					return;
				}

				// In search mode, a scroll that follows a search hides the soft keyboard of
				// whichever search delegate is showing. It picks the wrap delegate when the pinned
				// header is visible.
				if (isSearchMode) {
					if (isScrolling) {
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							isScrolling = false;
						}
						if (headerLayout2.getVisibility() == View.VISIBLE && getSearchDelegateWrap() != null) {
							getSearchDelegateWrap().hideSoftInput();
						} else if (headerLayout2.getVisibility() == View.GONE && getSearchDelegate() != null) {
							getSearchDelegate().hideSoftInput();
						}
					} else {
						onSearchListScrolled();
					}
				} else if (getLocationViewDeleagate() != null) {
					// The locate delegate is told whether the list is moving, then refreshed
					// against the current adapter data.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						locationDelegate.setScrolling(false);
					} else {
						locationDelegate.setScrolling(true);
					}
					getLocationViewDeleagate().updateOnScroll(listAdapter.getDatas());
				}

				if (letterList != null) {
					letterList.onListScrollStateChanged(scrollState, 1);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				KGPullListView listView = getKGPullListDelegate().getListView();
				firstVisibleIndex = firstVisibleItem;
				View tempView = view.getChildAt(listView.getHeaderViewsCount() - 1);
				if (tempView != null) {
					int marginHeight;
					if (collectHeadView != null) {
						marginHeight = collectHeadView.getHeight();
					} else {
						marginHeight = 0;
					}
					int top = tempView.getTop();
					DebugLog.always("scrollLog", "get top :" + top + " ---tue:" + lastCount + "----firstVisibleItem :"
							+ firstVisibleItem);
					if (DebugLog.DEBUG) {
						DebugLog.debug("dev_top", "top ： " + top + "，" + dragTop
								+ "， " + firstVisibleItem + "，" + headerLocked);
					}
					// Above this threshold the title overlay is kept fully transparent. Below it
					// the alpha follows the scroll offset.
					maxCount2 = dragTop + bottomBarHeight;
					// Uses the top of the last header view. Within 2 dp of dragTop the pinned
					// header and its search delegate take over. Below dragTop, with the first item
					// at the top, the inline header is restored.
					if (top < dragTop + DisplayUtils.dp2px(2.0F)) {
						headerLayout2.onShow();
						headerLayout2.setVisibility(View.VISIBLE);
						switchSearchDelegate(true);
						updateLetterBar(sortMode);
						// headerLocked records which header is active, so each title refresh runs
						// once per switch and not on every scroll event.
						if (headerLocked) {
							refreshTitle();
						}
						headerLocked = false;
					} else if (top > dragTop && firstVisibleItem == 0) {
						headerLayout2.onHide();
						headerLayout2.setVisibility(View.GONE);
						switchSearchDelegate(false);
						letterList.setVisibility(View.GONE);
						if (!headerLocked) {
							refreshTitleFromSource();
						}
						headerLocked = true;
					} else {
						getTitleDelegate().setTitle((CharSequence) playlistName);
						headerLayout2.onShow();
						headerLayout2.setVisibility(View.VISIBLE);
						switchSearchDelegate(true);
					}

					if (top > maxCount2 && firstVisibleItem == 0) {
						if (lastCount != top) {
							lastCount = top;
							// The fade offset grows as the header scrolls up. For example,
							// headHeight 600, top 400 and a 100 px collect head give 300.
							headerAnimator.setValue(headHeight - top + marginHeight);
							alphaHelper.setValue(0.0F);
						}
					} else if (firstVisibleItem == 0) {
						if (lastCount != top) {
							lastCount = top;
							headerAnimator.setValue(headHeight - top + marginHeight);
							// The title starts fading in only after titleChangeLimit extra pixels
							// of scroll past the header offset.
							alphaHelper.applyOffset(headHeight - top - titleChangeLimit + marginHeight);
						}
					} else if (alphaHelper.getValue() != 1.0F) {
						alphaHelper.setValue(1.0F);
					}

					preloadAroundRange(firstVisibleItem - listView.getHeaderViewsCount(), visibleItemCount);

					if (listAdapter.getCount() > 0) {
						String letter = null;
						if (firstVisibleItem < 0) {
							firstVisibleItem = 0;
						}
						KGMusicForUI music = listAdapter.getSong(firstVisibleItem);
						int letterType;
						if (music != null) {
							if (sortMode == 4) {
								letter = music.getSingerLetter();
							} else {
								letter = music.getSongLetter();
							}
							letterType = music.getLetterType();
						} else {
							letterType = -1;
						}
						char letterChar;
						String shownLetter;
						// Only a letter type of 1 or 3 whose first char is a to z shows that
						// letter. Everything else is grouped under "#".
						if (!TextUtils.isEmpty(letter) && (letterType == 3 || letterType == 1)
								&& (letterChar = letter.charAt(0)) >= 'a' && letterChar <= 'z') {
							shownLetter = "" + letterChar;
						} else {
							shownLetter = "#";
						}
						// A missing song (letter type -1) leaves the bar unchanged.
						// setSelectedLetter is only called when the letter actually changes.
						if (letterType != -1) {
							if (!shownLetter.equals(lastLetter)) {
								letterList.setSelectedLetter(shownLetter);
							}
							lastLetter = shownLetter;
						}
					}
				}

				if (listAdapter.getCount() > 0 && (!listAdapter.isEmptyMode()) && (!listAdapter.isLoadingMore())) {
					// Loads more when the first visible row is within one screen plus one row of
					// the end. For example, with 50 rows and 10 visible, it fires at first index
					// 39 or later. It waits until recommendations are loaded, or none exist.
					if ((firstVisibleIndex >= (listAdapter.getCount() - visibleItemCount - 1))
							&& (listAdapter.isRecommendLoaded()
									|| (!listAdapter.isRecommendLoaded() && listAdapter.getRecommendSongs().isEmpty()))) {
						loadMore();
					}
					// Reported at most once per page instance, once the list is scrolled more than
					// 3 rows past the last song.
					if (!reportedExposure && (view.getLastVisiblePosition() > (listAdapter.getSongCount() + 3))
							&& CollectionUtils.isNotEmpty(listAdapter.getRecommendSongs())) {
						EasyTraceTask event = new EasyTraceTask(EasyTraceKeys.PLAYLIST_RECOMMEND_EXPOSE);
						event.setFo(getSourcePath());
						StatisticsReporter.report(event);
						reportedExposure = true;
					}
					// The flag is set even when the playlist is not a collected one, so the check
					// runs once per page instance.
					if (!reportedCollectExposure && view.getLastVisiblePosition() >= listAdapter.getSongCount()) {
						if (PlaylistActions.isCollectedPlaylist(playlistType, playlistName)) {
							EasyTraceTask event = new EasyTraceTask(EasyTraceKeys.PLAYLIST_COLLECT_EXPOSE);
							event.setGlobalCollectionId(String.valueOf(playlist.getGlobalCollectionId()));
							event.setFo(getSourcePath());
							event.setSvar1(String.valueOf(listAdapter.getSongCount()));
							StatisticsReporter.report(event);
						}
						reportedCollectExposure = true;
					}
				}
				int lastPosition = view.getLastVisiblePosition();
				if (firstReportedIndex != firstVisibleItem && lastReportedIndex != lastPosition) {
					firstReportedIndex = firstVisibleItem;
					lastReportedIndex = lastPosition;
					postExposeRange(firstVisibleItem, lastPosition);
				}
			}
		};
		// -1 means no range is reported yet, so the first scroll callback reports its visible
		// range.
		this.firstReportedIndex = -1;
		this.lastReportedIndex = -1;
		this.cachedFirstIndex = -1;
		this.cachedLastIndex = -1;
		this.downloadListener = new DownloadStateListener() {
			@Override
			public void onDownloading(String hash) {
				boolean needRefresh = false;
				// Hashes match case-insensitively. Only songs whose state actually changes trigger
				// the 50 ms delayed refresh and the download broadcast.
				for (int i = 0; i < musicList.size(); ++i) {
					KGMusicForUI music = musicList.get(i);
					if ((hash != null) && hash.equalsIgnoreCase(music.getHashValue())
							&& music.getDownloadState() != 2) {
						music.setDownloadState(2);
						needRefresh = true;
					}
				}
				if (needRefresh) {
					postUiMessageDelayed(2, 50L);
					BroadcastHelper.send(new Intent("com.zaltatro.android.cloud_music_download"));
				}
			}

			@Override
			public void onDownloadFinished(String hash, boolean loadComplete) {
				boolean needRefresh = false;
				for (int i = 0; i < musicList.size(); ++i) {
					KGMusicForUI music = musicList.get(i);
					if ((hash != null) && (music != null)
							&& (hash.equalsIgnoreCase(music.getHashValue()))) {
						// A finished load sets state 1 and a failed or cancelled one sets 0. Songs
						// already in that state are skipped.
						if (loadComplete) {
							if (music.getDownloadState() == 1)
								continue;
							music.setDownloadState(1);
						} else {
							if (music.getDownloadState() == 0) {
								continue;
							}
							music.setDownloadState(0);
						}
						needRefresh = true;
					}
				}
				if (needRefresh) {
					postUiMessageDelayed(2, 50L);
					BroadcastHelper.send(new Intent("com.zaltatro.android.cloud_music_download"));
				}
			}
		};
		this.menuListener = new TitleMenuListener() {
			@Override
			public void onCreateMenu(Menu menu) {
				Intent intent = new Intent();
				intent.putExtra("MenuItemPadding", 0);
				// Only the owner's playlist gets the edit item. A non-zero post state adds the
				// second text line and switches the icon.
				if (PlaylistActions.isOwnPlaylist(playlistType, playlistName)) {
					boolean postNew = playlist.getPostState() != 0;
					intent.putExtra("MenuItem_Show_SecondText", postNew);
					intent.putExtra("MenuItem_SecondText",
							PlaylistActions.getPostStateText(playlist));
					menu.add(0, com.zaltatro.common.R.id.pop_menu_play_list_edit,
							0,
							com.zaltatro.common.R.string.kg_pop_menu_play_list_edit)
							.setIcon(
									postNew ? com.zaltatro.common.R.drawable.contribute_playlist_icon_local
											: com.zaltatro.common.R.drawable.ic_play_list_menu_edit_local)
							.setIntent(intent);
				}

				Intent rightMenu = new Intent();
				rightMenu.putExtra("MenuItemPadding", 0);
				// Adding songs and the resume item are only offered for list type 0.
				if (playlist.getListType() == 0) {
					menu.add(0, com.zaltatro.common.R.id.pop_menu_play_list_addmusic,
							0,
							com.zaltatro.common.R.string.kg_my_playlist_add_new_music)
							.setIcon(
									com.zaltatro.common.R.drawable.ic_play_fragment_add_music_local)
							.setIntent(rightMenu);

					menu.add(0, com.zaltatro.android.remix.R.id.cxn, 0,
							com.zaltatro.common.R.string.kg_my_fav_resume_playlist)
							.setIcon(
									com.zaltatro.common.R.drawable.sv_kg_resume_playlist_menu_local)
							.setIntent(rightMenu);
				}

				if (PlaylistActions.canSetPrivate(playlist)) {
					Intent privateMenu = new Intent();
					privateMenu.putExtra("MenuItemPadding", 0);
					// The normal color reflects the current privacy state. The pressed color is
					// always the common widget color.
					privateMenu.putExtra("MenuItem_Normal_Color", SkinManager2.getInstance()
							.getColor(
									playlist.isPrivate() ? SkinColorType.COMMON_WIDGET
											: SkinColorType.BASIC_WIDGET));
					privateMenu.putExtra("MenuItem_Press_Color", SkinManager2
							.getInstance().getColor(SkinColorType.COMMON_WIDGET));
					menu.add(
							0,
							com.zaltatro.common.R.id.pop_menu_play_list_setprivate,
							0,
							playlist.isPrivate() ? com.zaltatro.common.R.string.kg_pop_menu_play_list_unprivate
									: com.zaltatro.common.R.string.kg_pop_menu_play_list_setprivate)
							.setIcon(
									playlist.isPrivate() ? com.zaltatro.common.R.drawable.ic_play_list_menu_unprivate_local
											: com.zaltatro.common.R.drawable.ic_play_list_menu_private_local)
							.setIntent(privateMenu);
				}

				Intent sortMenu = new Intent();
				sortMenu.putExtra("MenuItemPadding", 0);
				// Sorting is offered only for list type 0 when both the stored playlist and the
				// adapter have songs.
				if ((playlist != null)
						&& (playlist.getSongCount() > 0)
						&& (listAdapter != null)
						&& (listAdapter.getSongCount() > 0)
						&& (playlist.getListType() == 0))

					menu.add(0, com.zaltatro.common.R.id.pop_menu_play_list_sort,
							0, com.zaltatro.common.R.string.kg_pop_menu_play_list_sort)
							.setIcon(
									com.zaltatro.common.R.drawable.kg_local_music_edit_mode_sort_local)
							.setIntent(sortMenu);

				FavMainFragment.addPlaylistMenus(menu, playlistId);
			}

			@Override
			public void onMenuItemClick(MenuItem item) {
				int itemId = item.getItemId();
				// These two items are handled before the switch and return early.
				if (itemId == com.zaltatro.android.remix.R.id.cxn) {
					NavigationUtils.openFavorite(MyCloudMusicListFragment.this,
							"收藏", getSourcePath() + "/更多");
					return;
				}
				if (itemId == com.zaltatro.android.remix.R.id.cym) {
					toggleWifiAutoDownload();
					return;
				}
				switch (itemId) {
				case com.zaltatro.common.R.id.pop_menu_play_list_addmusic:
					openAddMusicPage(false);
					break;
				case com.zaltatro.common.R.id.pop_menu_play_list_edit:
					// A posted playlist opens the post page with its deny reason, its entrance
					// flags and whether the post-failed dialog was already shown. Other playlists
					// open the plain edit page.
					if (playlist.getPostState() != 0) {
						StatisticsReporter.report(
								EasyTraceTask.create(getContext(),
										EasyTraceEvent.PLAYLIST_EDIT_POSTED,
										"自建歌单详情页")
										.setFo(getSourcePath()));
						if (!TextUtils.isEmpty(denyReason)) {
							playlist.setRejectReason(denyReason);
						}
						Bundle bundle = new Bundle();
						bundle.putBoolean("BUNDLE_KEY_IS_FROM_POST_RECORD",
								entranceSource == 3);
						bundle.putInt("entrance_source", 2);
						bundle.putBoolean("has_show_postfailed_dialog",
								hasPostFailed);
						PlaylistActions.openPostPage(
								MyCloudMusicListFragment.this, getSourcePath(),
								playlist, false, bundle);
					} else {
						PlaylistActions.openEditPage(MyCloudMusicListFragment.this,
								playlist);
					}
					break;
				case com.zaltatro.common.R.id.pop_menu_play_list_post:
					PlaylistActions.openPostPage(
							MyCloudMusicListFragment.this, getSourcePath(),
							playlist, false, null);
					break;
				case com.zaltatro.common.R.id.pop_menu_play_list_setprivate:
					// Changing privacy needs the network. Making a list public again happens at
					// once with a progress dialog, while making it private asks first.
					if (!DisplayUtils.checkNetwork((Context) getActivity(), false))
						return;
					if (playlist.isPrivate()) {
						showProcessingDialog();
						favManager.setPrivacy(
								playlist,
								getString(com.zaltatro.common.R.string.kg_playlist_private_set_unprivate_succ));
					} else {
						showPrivateDialog();
					}
					break;
				case com.zaltatro.common.R.id.pop_menu_play_list_sort:
					showSortDialog(sortMode);
					break;
				default:
					break;
				}
			}

			@Override
			public void onMenuButtonClick(View menu) {
			}
		};
		this.labelLoadable = true;
		this.labelLoading = false;
		this.labelSongs = new ArrayList<>();
		this.labelSongIds = new ArrayList<>();
		this.exposedSongs = new ArrayList<>();
		this.labelTotal = 0;
		this.labelRequested = false;
		this.labelName = null;
		this.labelCover = null;
		this.labelLoaded = false;
		this.songActionClickListener = new View.OnClickListener() {
			public void handleClick(View view) {
				KGMusicForUI tag = (KGMusicForUI) view.getTag();
				boolean hasFav = true;
				switch (view.getId()) {
				case com.zaltatro.android.remix.R.id.ku:
				case com.zaltatro.common.R.id.btn_comment_count: {
					ExtendTrace trace = new ExtendTrace();
					trace.setSourcePath(getSourcePath());
					trace.setEntry(5);
					trace.setPageType(2);
					trace.setBizType(1);
					trace.setCollectionId(playlist.getGlobalCollectionId());
					CommentHelper.openComments(MyCloudMusicListFragment.this, tag.getHashValue(),
							tag.getDisplayName(), 3, tag.getAlbumAudioId(), "播放展开栏", tag, trace);
					break;
				}
				case com.zaltatro.android.remix.R.id.ky:
					downloadSong(tag, false);
					break;
				case com.zaltatro.common.R.id.btn_fav: {
					// hasFav stays true only for a ScaleAnimatorImageView that already shows a
					// fav.
					boolean isFavView = view instanceof ScaleAnimatorImageView;
					if (!isFavView || !((ScaleAnimatorImageView) view).hasFav) {
						hasFav = false;
					}
					if (hasFav) {
						Playlist favList = FavTagHelper.getFavPlaylist();
						ScaleAnimatorImageView favView = (ScaleAnimatorImageView) view;
						List list = new ArrayList<>();
						list.add(tag);
						// A fav icon on a song with no cloud record, or one that checkCanFav
						// rejects, is reset to not-faved. Listeners are told, and
						// syncFavoriteState is skipped.
						if (MusicCloudHelper.findCloudSong(tag) == null || !CloudMusicUtil.getInstance()
								.checkCanFav(KGCommonApplication.getContext(), favList, list)) {
							FavTagHelper.getInstance().notifyFavChanged(false, FavTagHelper.toMusics(list));
							favView.setHasFav(false);
							return;
						}
					}
					syncFavoriteState(tag, hasFav, isFavView);
					break;
				}
				case com.zaltatro.common.R.id.btn_mv:
					playMv(tag);
					break;
				case com.zaltatro.common.R.id.btn_share:
					shareSong(tag, 5);
					break;
				default:
					break;
				}
			}

			@Override
			public void onClick(View view) {
				// Click collection is best effort. A failure never stops the click from being
				// handled.
				try {
					DataCollector.getInstance().collectClick(view);
				} catch (Throwable e) {
				}
				handleClick(view);
			}
		};
		this.pendingUploads = new ArrayList<>();
		this.pendingDeletes = new ArrayList<>();
	}

	public int getPlaylistId() {
		return playlistId;
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// The login state is saved under "isLogined", so it can be read when the page is restored.
		bundle.putBoolean("isLogined", isCloud);
		super.onSaveInstanceState(bundle);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		apmTracker = new ApmTracker(ApmDataEnum.APM_TING_PLAYLIST);
		// APM timing starts at creation, so the measure covers view setup and the first load.
		apmTracker.start();
		// Registered by class name. onDestroy unregisters with the same key.
		PageLifecycleRegistry.register(getClass().getName(), new PageLifecycleCallback());
	}

	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		billDetailHelper = new BillDetailHelper(this, "自建歌单",
				new PageSource("self_songsheet_page"));
		// The blurred header is used only with the default skin and when the blur setting is on.
		useBlurHeader = SkinUtils.isDefaultSkin() && CommonSettings.getInstance().isHeaderBlurEnabled();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Presenters are detached and subscriptions dropped after super.onDestroy, so no async
		// result reaches a destroyed page.
		infoPresenter.detach();
		favManager.detach();
		ImageRecycler.recycle(coverImage);
		PageLifecycleRegistry.unregister(getClass().getName());
		RxUtils.unsubscribe(subscription);
		if (billDetailHelper != null) {
			billDetailHelper.release();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
		return inflater.inflate(com.zaltatro.android.remix.R.layout.c3k, group, false);
	}

	// the letter bar is only shown for the letter-based sort modes
	private void updateLetterBarState() {
		// The bar is also hidden while searching, in empty mode, or when there are no songs,
		// whatever the sort mode.
		boolean sortByLetter = sortMode == 4 || sortMode == 5;
		setLetterBarVisible(listAdapter != null
				&& (isSearchMode || listAdapter.isEmptyMode() || listAdapter.getSongCount() <= 0) ? false : sortByLetter);
	}
}
