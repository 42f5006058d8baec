package com.zaltatro.android.mymusic.playlist;
import android.animation.AnimatorSet;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.playlist.widget.SkinTitleTransTextView;
import com.zaltatro.android.netmusic.bills.special.collect.model.SpecialCollectUserModel;
import com.zaltatro.android.netmusic.bills.special.superior.widget.AllCreationHeadViewTypeOne;
import com.zaltatro.android.netmusic.bills.special.superior.widget.SpecialFavAndCommentLayout;
import com.zaltatro.android.netmusic.bills.special.superior.widget.UserLiveLayout;
import com.zaltatro.android.netmusic.bills.widget.LayBtnTextView;
import com.zaltatro.android.netmusic.bills.widget.NewHeadImgView;
import com.zaltatro.common.network.NetworkRequest2;
import com.zaltatro.common.skinpro.widget.SkinBasicIconImgView;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.userCenter.GuestSpecialListEntity;
import com.zaltatro.common.utils.SortItem;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.common.widget.LetterListViewNew;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.fanxing.staronline.entity.StartStatusEntity;
import com.zaltatro.framework.share.entity.ExtendTrace;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A single instance acts as the listener for clicks, menu, location, loader, cloud delete, list
 * contract, collect users, header bitmaps and the letter bar, so all those callbacks arrive on the
 * same object.
 */
@com.zaltatro.common.base.FragmentId(id = 969347165)
@com.zaltatro.common.base.uiframe.FragmentConfig(value = 6)
public class MyCloudMusicListFragment extends DelegateFragment implements View.OnClickListener,
        com.zaltatro.android.common.delegate.DelegateFactory.MenuClickListener,
        com.zaltatro.android.common.delegate.LocationDelegate.ClickListener,
        com.zaltatro.android.mymusic.playlist.data.loader.PlaylistLoader.Callback,
        com.zaltatro.android.mymusic.playlist.cloudremove.CloudDeleteContract.View2,
        com.zaltatro.android.mymusic.playlist.contract.CloudListContract.View,
        primaryColorType,
        localMusicSortType,
        com.zaltatro.android.netmusic.bills.special.collect.view.SpecialCollectUserView,
        com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialHeaderManager.HeaderBitmapListener,
        LetterListViewNew.OnLetterChangeListener {

    // The nested listeners and handlers hold the fragment weakly so they do not keep it alive.
    private static class DragRemoveListener implements DragSortListView.b_2 {

        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragRemoveListener(MyCloudMusicListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Forwards the removed row's position only while the fragment is reachable and alive. Once
         * it has been collected or is no longer alive, the removal is dropped without notice.
         */
        @Override
        public void a_(int position) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().onItemDragRemoved(position);
            }
        }

        /**
         * Takes no arguments and disables sliding on the fragment, under the same
         * reachable-and-alive guard as a_.
         */
        @Override
        public void a() {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().disableSlide();
            }
        }
    }

    private static class DragStartListener implements DragSortListView.c_2 {

        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragStartListener(MyCloudMusicListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Both positions are ignored. Any drag start, whatever rows it spans, turns off sliding on
         * the pull list's list view, and nothing in this listener turns it back on.
         */
        @Override
        public void a(int startPosition, int endPosition) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().getKGPullListDelegate().getListView().setSlideEnable(false);
            }
        }
    }

    private static class DragSpeedListener implements DragSortListView.d_2 {

        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragSpeedListener(MyCloudMusicListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * The fragment computes the speed from the drag count and time. When the fragment is gone
         * or not alive the result falls back to 0.0F, so callers must treat zero as a possible
         * answer.
         */
        @Override
        public float a(float dragCount, long dragTime) {
            return fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()
                    ? fragmentRef.get().getDragSpeed(dragCount, dragTime) : 0.0F;
        }
    }

    /**
     * The handler runs on whatever Looper the caller passes in. dispatchMessage therefore executes
     * on that Looper's thread, which need not be the main thread.
     */
    private static class MessageHandler extends SafeHandler {

        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public MessageHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Only checks that the fragment is still reachable, not isAlive(). Messages therefore
         * still reach dispatchMessage after the fragment stops being alive, so code there has to
         * cope with views that are already torn down.
         */
        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().dispatchMessage(msg);
            }
        }
    }

    /**
     * Follows the same weak-reference pattern as MessageHandler, but routes messages to
     * dispatchMessage2.
     */
    private static class DataHandler extends SafeHandler {

        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DataHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Unlike the other two handlers, this one also requires isAlive(). A message that arrives
         * after that point is dropped, not kept for later.
         */
        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().dispatchMessage2(msg);
            }
        }
    }

    /**
     * Routes exposure messages to handleExposeMessage on the thread of the given Looper.
     */
    private static class FragmentHandler extends SafeHandler {

        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public FragmentHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * As in MessageHandler, there is no isAlive() check, so exposure messages are handled for
         * as long as the fragment object is reachable.
         */
        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().handleExposeMessage(msg);
            }
        }
    }

    private static final String logTag = null;
    private static final String logTag2 = null;
    private static final com.zaltatro.common.dialog8.popdialogs.MessageDialog sPopDialog = null;
    /**
     * Static, so one map is shared by every instance of the fragment. WeakHashMap drops an entry
     * once its key is no longer strongly reachable. It is also not synchronized, so use from more
     * than one thread needs outside locking.
     */
    private static Map<Integer, Pair<Bitmap, com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialHeaderManager.HeaderBitmaps>> bitmapCache = new WeakHashMap<>();
    /**
     * Follows the same sharing and weak-key rules as bitmapCache. Each value pairs a String with a
     * Drawable.
     */
    private static Map<Integer, Pair<String, Drawable>> coverCache = new WeakHashMap<>();
    String emptyText;
    private String pageTitle;
    private Context context;
    private View headerContainer;
    private View headerContainer2;
    private ImageView coverImage;
    private View cloudMenuView;
    private View coverContainer;
    private com.zaltatro.android.common.widget.AsyncImageLoader contentLoader;
    private com.zaltatro.android.musiccloud.bean.MusicCloudInfo cloudInfo;
    private int pendingRank;
    private int pendingWarnCount;
    String listUserName;
    Playlist playlist;
    public TextView titleView;
    private int lastCount;
    private LayBtnTextView collectButton;
    private com.zaltatro.android.mymusic.widget.PlaylistHeaderWidget headerWidget;
    private View playModeView;
    private View bottomBarView;
    private View editToolbar;
    private View tipContainer;
    private LinearLayout contentLayout;
    private View headerBgView;
    private View iconView;
    private TextView tipView;
    private Button addButton;
    private AnimatorSet liveAnimatorSet;
    protected com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialHeaderBitmapLoader superiorManager;
    private View headerView;
    private LayBtnTextView commentButton;
    private SkinBasicTransIconBtn backButton;
    private View albumView;
    private int sortMode;
    private String lastLetter;
    private int lastSortMode;
    private View actionButton;
    private String currentFilter;
    private Bundle arguments;
    private int currentPlayPosition;
    public View headerRoot;
    private rx.Subscription subscription;
    private float touchDownX;
    private float touchDownY;
    private float touchMoveX;
    private float touchMoveY;
    private float lastTouchX;
    private float lastTouchY;
    private ImageView sortIconView;
    private TextView sortTextView;
    private boolean isMainState;
    private TextView countView;
    private TextView headerTextView;
    private com.zaltatro.android.netmusic.bills.info.SpecialDetailInfo specialInfo;
    private View liveCircle;
    private TextView tipSubView;
    private TextView countTextView;
    private View skinHeaderView;
    private View skinHeaderSubView;
    private CheckBox selectAllBox;
    private View selectAllContainer;
    private ImageView coverImageView;
    private TextView nameView;
    private int dragIndex;
    public TextView headerTitleView;
    private int visibleFirst;
    private int visibleLast;
    private HandlerThread exposeThread;
    private int lastScrollIndex;
    private int lastOffset;
    private int lastScrollState;
    private Button confirmButton;
    private Button cancelButton;
    protected TextView floatLetterView;
    protected SparseArray<SortItem> sortInfoMap;
    rx.Subscription loadSubscription;
    rx.Subscription refreshSubscription;
    private FragmentHandler exposeHandler;
    private View emptyView;
    private Button retryButton;
    private ArrayList<SpecialCollectUserModel> collectUsers;
    private View loadingView;
    private boolean loading;
    private DataHandler dataHandler;
    private LayBtnTextView shareButton;
    private SkinBasicTransIconBtn moreButton;
    private StartStatusEntity liveStatus;
    private com.zaltatro.android.mymusic.playlist.PlaylistAdapter listAdapter;
    private String headerText;
    private SkinMainFramLyout headerFrame;
    private boolean isScrolling;
    private View loadingMoreView;
    private View footerLayout;
    private View rootLayout;
    private View emptyHeader;
    private boolean isFirstShow;
    private View headerEmptyView;
    private boolean hasInitialized;
    private View secondaryActionView;
    private View primaryTextView;
    private View secondaryTextView;
    private View bottomView;
    private int bottomBarHeight;
    private View aiRecContainer;
    private View dragEnabledView;
    private com.zaltatro.android.mymusic.playlist.cloudremove.CloudDeleteContract.Presenter deletePresenter;
    private LinearLayout container;
    private WindowManager windowManager;
    private com.zaltatro.common.dialog8.popdialogs.MessageDialog postDialog;
    private String warnText;
    private View stickyHeaderView;
    private KGCommonButton downloadButton;
    private int headHeight;
    private boolean headerLocked;
    protected int coverWidth;
    protected int screenWidth;
    private AllCreationHeadViewTypeOne collectHeadView;
    protected int coverHeight;
    protected int screenHeight;
    Bitmap bitmap;
    Bitmap blurBitmap;
    private boolean isEditMode;
    private LinearLayout addMusicLayout;
    private boolean editing;
    private View headerDivider;
    private View bottomAddMusicLayout;
    com.zaltatro.framework.statistics.task.StatisticsTask statisticsTask;
    private KGLoadFailureCommonView1 failureView;
    /**
     * This is a boxed Boolean, so it is null until assigned. Using it in a condition before then
     * throws NullPointerException on unboxing.
     */
    private Boolean letterBarShown;
    private View headerShadow;
    /**
     * Boxed like letterBarShown, so it is null until set, and it has the same unboxing rule.
     */
    private Boolean mSearchMode;
    private com.zaltatro.common.guide.GuideManager guideManager;
    private KGCommonButton importButton;
    private KGCommonButton uploadButton;
    private SkinTitleTransTextView titleTextView;
    private com.zaltatro.android.mymusic.playlist.contract.CloudListContract.Presenter listPresenter;
    private LinearLayout actionHostLayout;
    private KGTransTextView actionTextView;
    private rx.Subscription airecSubscription;
    private TextView emptyTitleView;
    private TextView emptySubtitleView;
    private com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialHeaderManager headerManager;
    private rx.Subscription collectSubscription;
    private KGTransTextView descTextView;
    private NewHeadImgView headImageView;
    private boolean fromUserLike;
    private boolean favoriteLoading;
    private Drawable emptyDrawable;
    private ImageView backgroundImage;
    private boolean fromWeb;
    ImageView blurImageView;
    private com.zaltatro.android.musiccloud.manager.MusicCloudManager musicCloudManager;
    private ExtendTrace shareTrace;
    private LetterListViewNew letterList;
    private SpecialFavAndCommentLayout favCommentLayout;
    private com.zaltatro.android.netmusic.bills.special.collect.presenter.SpecialCollectPresenter collectPresenter;
    String errorText;
    private View contentView;
    rx.Subscription dbSubscription;
    private View topBarView;
    private long listId;
    private com.zaltatro.android.common.delegate.DelegateFactory.MenuDelegate menuDelegate;
    int entranceSource;
    private View sortView;
    /**
     * Held weakly so that this fragment does not keep the host fragment alive. get() can return
     * null at any time, so check it on each use.
     */
    private WeakReference<DelegateFragment> hostFragmentRef;
    private UserLiveLayout liveLayout;
    private CircleImageView avatarView;
    private LinearLayout countLayout;
    private boolean isLoading;
    private LinearLayout editHeaderContainer;
    private com.zaltatro.android.mymusic.playlist.data.manager.PlaylistDataManager dataManager;
    private boolean copyrightShown;
    private SkinBasicIconImgView bottomAddMusicIcon;
    private com.zaltatro.fanxing.staronline.protocol.StarOnlineProtocol starOnlineProtocol;
    private FrameLayout coverFrame;
    private SkinBasicIconImgView sortIcon;
    private View playAllView;
    boolean drawableLoaded;
    private ImageView liveIcon;
    private ImageView vipIcon;
    private boolean imageLoading;
    private LinearLayout bottomLayout;
    private rx.Subscription liveSubscription;
    private AllCreationHeadViewTypeOne creationHeadView;
    private Button editButton;
    private MessageHandler messageHandler;
    private int playlistId;
    /**
     * Both flags default to true until something changes them.
     */
    private boolean cloudSortEnabled = true;
    private boolean showLetterBar = true;
    private final String sourceName;
    private final String playlistKey;
    private View footerSpaceView;
    private int defaultPlaylistId;
    private int titleChangeLimit;
    /**
     * final fixes only the reference. The lists themselves stay mutable, so they must be cleared
     * and refilled rather than replaced, and each constructor has to assign them.
     */
    private final List<KGMusicForUI> musicList;
    private final List<KGMusicForUI> cachedMusicList;
    private List<KGMusicForUI> displayMusics;
    private boolean isFirstLoad;
    private boolean isDirty;
    int playlistType;
    private long lastClickTime;
    private int pageIndex;
    private int pageSize;
    int sourceType;
    private int cloudListId;
    private int listKind;
    private boolean isDeleting;
    private boolean isSearchMode;
    boolean dialogShown;
    private boolean isRefreshingList;
    private boolean hasPostFailed;
    private NetworkRequest2 networkRequest;
    protected HashMap<String, Integer> indexMap;
    private String currentLetter;
    private boolean reportedExposure;
    private boolean reportedCollectExposure;
    private boolean isEditMode2;
    private boolean autoDownloadShown;
    private boolean autoDownloadTipShown;
    private boolean isChecking;
    private boolean forceRemote;
    private int fastScrollIndex;
    private boolean cloudReady;
    private com.zaltatro.android.common.widget.fade.ScrollFadeController alphaHelper;
    private com.zaltatro.android.common.widget.fade.ScrollFadeController headerAnimator;
    private boolean editHeaderInited;
    private boolean pendingDelete;
    private boolean lazyInitDone;
    protected HashMap<Long, List<SpannableString>> spannableCache;
    private String sourcePath;
    private Space bottomSpace;
    private Space footerSpace;
    private int bsTop;
    private int headerOffset;
    private boolean isLoadingMore;
    private boolean floatLetterShown;
    private GuestSpecialListEntity guestEntity;
    private boolean isEditMode3;
    private boolean isFirstLoad2;
    boolean dialogDismissed;
    private boolean isSelectionMode;
    private int drawableAlpha;
    private View mHeaderLayout;
    private boolean isPageVisible;
    private int firstReportedIndex;
    private int lastReportedIndex;
    private int reportedCount;
    private DragSortListView.h dragTouchListener;
    String denyReason;
    String shareTitle;
    /**
     * These message codes are final, so every constructor must assign each of them exactly once.
     */
    private final int msgLoadData;
    private final int msgLoadFinish;
    private final int msgLoadFail;
    private final int msgRefreshHeader;
    private final int msgRefreshList;
    private final int msgShowEmpty;
    private final int msgShowLoading;
    private final int msgHideLoading;
    private final int msgUpdateCount;
    private final int msgUpdateCover;
    private final int msgUpdateSort;
    private final int msgUpdateLetter;
    private final int msgScrollTo;
    private final int msgDelete;
    private final int msgDeleteFinish;
    private final int requestCodeDownload;
    private final int maxSelectCount;
    private final int pageLimit;
    private final BroadcastReceiver playlistReceiver;
    private final int msgExposeStart;
    private final int msgExposeEnd;
    private final int msgExposeReport;
    private final int msgCheckSpace;
    private final int msgShowTip;
    private final int msgHideTip;
    private final int msgSyncStart;
    private final int msgSyncFinish;
    private final int msgUploadStart;
    private final int msgUploadFinish;
    private final int msgLiveStatus;
    private final int msgCollectUsers;
    private final int msgCopyright;
    private final int msgCloudFull;
    private final int msgTakedownHint;
    private final int msgTopHint;
    private final int msgAiRec;
    private final int msgFinish;
    private final int msgRetry;
    private final int msgPlayAll;
    boolean needReload;
    boolean hasMore;
    private ArrayList<com.zaltatro.android.common.entity.MusicTag> tagList;
    private boolean isUploading;
    private boolean isDownloading;
    private com.zaltatro.framework.mymusic.cloudtool.CloudMusicSync.Callback cloudSyncCallback;
    private boolean mNeedRefresh;
    private List<Integer> selectedPositions;
    private com.zaltatro.android.common.delegate.EditModeDelegate.Callback editModeCallback;
    private com.zaltatro.android.common.delegate.BatchDelegate.ModeListener batchModeListener;
    private com.zaltatro.android.common.delegate.BatchDelegate.SelectListener batchSelectListener;
    private com.zaltatro.android.common.delegate.BatchDelegate.ActionListener batchActionListener;
    boolean showPlaying;
    int maxSongCount;
    private boolean isSyncing;
    private final View.OnClickListener headerClickListener;
    private int letterIndex;
    private boolean isFirstOnScroll;
    public AbsListView.OnScrollListener scrollListener;
    private int cachedFirstIndex;
    private int cachedLastIndex;
    private int lastVisibleFirst;
    private int lastVisibleLast;
    private final com.zaltatro.android.download.listener.DownloadStateListener downloadListener;
    private com.zaltatro.android.common.delegate.LocationDelegate.ListViewLocationTarget locationDelegate;
    private boolean isFirstOnContentChanged;
    /**
     * volatile only makes a write on one thread visible to reads on another. A read followed by a
     * write on this flag is not atomic, so two threads can both see the old value.
     */
    private volatile boolean isLoadingData;
    private ArrayList<KGMusicForUI> tempList;
    private ArrayList<KGMusicForUI> cachedSongs;
    private ArrayList<KGMusicForUI> exposeSongs;
    private int downloadStatus;
    private boolean cloudSuccessFlag;
    private rx.Subscription subscription2;
    private rx.Subscription deleteSubscription;
    private boolean fromPostButtonClick;
    private View.OnClickListener emptyClickListener;
    private List<KGMusic> pendingSongs;
    private List<KGMusic> uploadSongs;
}
