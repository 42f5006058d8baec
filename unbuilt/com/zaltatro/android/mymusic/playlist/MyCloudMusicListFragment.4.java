package com.zaltatro.android.mymusic.playlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.LocationDelegate;
import com.zaltatro.android.common.delegate.PlayModeDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.widget.fade.ScrollFadeController;
import com.zaltatro.android.musiccloud.MusicCloudHelper;
import com.zaltatro.android.mymusic.playlist.cloudremove.CloudDeleteContract;
import com.zaltatro.android.mymusic.playlist.cloud.DeleteHelper;
import com.zaltatro.android.mymusic.playlist.data.loader.PlaylistLoader;
import com.zaltatro.android.mymusic.playlist.data.manager.PlaylistDataManager;
import com.zaltatro.android.mymusic.playlist.postrecord.state.PostResult;
import com.zaltatro.android.mymusic.playlist.widget.SkinTitleTransTextView;
import com.zaltatro.android.netmusic.bills.special.collect.view.SpecialCollectUserView;
import com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialHeaderBitmapLoader;
import com.zaltatro.android.netmusic.bills.special.superior.widget.AllCreationHeadViewTypeOne;
import com.zaltatro.android.netmusic.bills.special.superior.widget.SpecialFavAndCommentLayout;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loadinfo.LoadCallback;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinBasicIconImgView;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.userCenter.GuestSpecialListEntity;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.SortItem;
import com.zaltatro.common.utils.SortUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.widget.LetterListViewNew;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.statistics.tracker.StatisticsTracker;

import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

@FragmentId(id = 969347165)
@FragmentConfig(type = 6)
public class MyCloudMusicListFragment extends DelegateFragment implements View.OnClickListener,
        LocationDelegate.ClickListener, TitleDelegate.TitleBarCallback,
        PlaylistLoader.LoadListener, CloudDeleteContract.ContractView,
        DeleteHelper.Callback, OnTagClickListener, OnSortChangeListener, SpecialCollectUserView,
        SpecialHeaderBitmapLoader.HeaderBitmapListener, LetterListViewNew.OnLetterChangeListener {
    /**
     * Shared by every instance of this fragment. The map holds its keys weakly, so a cached cover
     * pair can disappear once nothing else holds a reference to its key. Always check for a miss.
     */
    private static Map<Integer, Pair<Bitmap, SpecialHeaderBitmapLoader.HeaderBitmaps>> coverBitmaps = new WeakHashMap<>();
    String playlistName;
    private String pageTitle;
    private Context context;
    private View loadingView;
    private View footerView;
    private ImageView coverImage;
    private View contentView2;
    private int createListId;
    private int cloudListId;
    String listUserName;
    Playlist playlist;
    public TextView titleView;
    private int lastScrollState;
    private View footerLayout;
    private View headerContainer;
    private View bottomBar;
    private int pageSize;
    private String ownerName;
    private int lastSortMode;
    private String userPixPath;
    private Bundle arguments;
    private int defaultPlaylistId;
    public View footerView2;
    private ImageView headerIcon;
    private TextView headerTitle;
    private int sourceType2;
    public TextView countView;
    private int dragTop;
    private int bottomBarHeight;
    private PlaylistAdapter listAdapter;
    private String sourceKey;
    private SkinMainFramLyout headerLayout2;
    private boolean cloudSortEnabled;
    private View skinHeaderView;
    private View skinHeaderSubView;
    private String mTitleName;
    private View iconView;
    private boolean isPrivateList;
    protected int screenWidth;
    protected int screenHeight;
    protected int coverWidth;
    protected int coverHeight;
    StatisticsTracker mStatisticsHelper;
    private KGLoadFailureCommonView1 failureView;
    private SkinTitleTransTextView titleTextView;
    private LinearLayout countLayout;
    private TextView mSecondaryText;
    private TextView mPrimaryText;
    private SpecialHeaderBitmapLoader superiorManager;
    private Drawable emptyDrawable;
    ImageView coverImage3;
    private LetterListViewNew letterList;
    private SpecialFavAndCommentLayout favCommentLayout;
    String denyReason;
    private View bottomView;
    private long cloudUserId;
    int entranceSource;
    private boolean fromWeb;
    private PlaylistDataManager playlistDataManager;
    private boolean fromPostButtonClick;
    private View emptyPanel;
    boolean hasPostFailed;
    private LinearLayout contentLayout;
    private int playlistId;
    private final String tag;
    private int downloadStatus;
    private final List<KGMusicForUI> musicList;
    int sourceType;
    private long listId;
    int playlistType;
    private int listKind;
    private int cachedSortMode;
    private boolean isFirstLoad2;
    private boolean autoPlay;
    private boolean isCloud;
    private boolean forceRemote;
    private int sortMode;
    private ScrollFadeController alphaHelper;
    private boolean isChecking;
    private boolean isSearchMode;
    private String pageTitle2;
    private boolean isMainState;
    private GuestSpecialListEntity guestEntity;
    private View topView;
    private int lastOffset;

    /**
     * Holds the fragment only through a WeakReference, so a list that outlives the fragment does
     * not keep it in memory. Callbacks are dropped once the fragment is collected or no longer
     * alive.
     */
    private static class DragRemoveListener implements DragSortListView.RemoveListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragRemoveListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onDragRemove(int position) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().performItemLongClick(position);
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
        public void onDragStarted(int from, int to) {
            // Turns off row sliding while a drag is in progress, so the swipe gesture and the
            // reorder gesture cannot both handle the same touch.
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().getKGPullListDelegate().getSlideListView().setSlideEnable(false);
            }
        }
    }

    /**
     * Reports a speed of 0 when the fragment is gone or not alive.
     */
    private static class DragSpeedListener implements DragSortListView.DragSpeedListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragSpeedListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public float computeDragSpeed(float ratio, long time) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                return fragmentRef.get().getDragSpeed(ratio, time);
            }
            // A zero speed means the list does not auto-scroll during a drag that outlives the
            // fragment.
            return 0.0F;
        }
    }

    /**
     * Drops data messages once the fragment is collected or no longer alive, so loaders finishing
     * late cannot touch torn-down views.
     */
    private static class DataHandler extends SafeHandler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DataHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null || fragmentRef.get() == null || !fragmentRef.get().isAlive()) {
                return;
            }
            fragmentRef.get().dispatchDataMessage(msg);
        }
    }

    /**
     * Unlike DataHandler, this does not check isAlive(). A message is still dispatched after the
     * fragment stops being alive, as long as it has not been collected.
     */
    private static class MessageHandler extends SafeHandler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public MessageHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            fragmentRef.get().dispatchMessage(msg);
        }
    }

    /**
     * Starts up to two independent background jobs. The user-info fetch and the database refresh
     * are not ordered relative to each other.
     */
    private void loadUserInfo() {
        boolean needsInfo = needsPlaylistInfo();
        if (DebugLog.isDebug) {
            DebugLog.info("BLUE-MyCloudMusicListFragment", "loadUserInfo:" + needsInfo);
        }
        if (needsInfo) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    fetchUserInfo();
                }
            });
        }

        // The database refresh runs for any non-zero source type, or when no list user id was
        // passed in. It does not depend on needsInfo.
        if (sourceType != 0 || listId == 0L) {
            if (DebugLog.isDebug) {
                DebugLog.info("BLUE-MyCloudMusicListFragment", "need get playlist info in a new msg");
            }
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    refreshPlaylistFromDb();
                }
            });
        }
        // Sent right away, without waiting for either background job. Whatever message 3 triggers
        // must cope with user info and playlist data not being loaded yet.
        sendUiMessage(3);
    }

    /**
     * Fetch user info only for non-default sources, cloud lists or non-zero list types. Skip it
     * for list source 2, and skip it when a user name already arrived in the arguments.
     */
    private boolean needsPlaylistInfo() {
        return (sourceType != 0 || isCloud || playlistType != 0) && listKind != 2
                && TextUtils.isEmpty(listUserName);
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        if (mStatisticsHelper != null && mStatisticsHelper.isPending()) {
            mStatisticsHelper.report();
        }
    }

    public void refreshSongCount() {
        if (titleView != null) {
            String countText;
            int goneVisibility = View.GONE;
            if (sourceType == 0 && lastScrollState > 0) {
                countText = "共有" + listAdapter.getSongCount() + "首歌";
                titleView.setText(countText);
                footerView2.setVisibility(View.GONE);
                countView.setVisibility(View.GONE);
            } else {
                countText = "共有" + listAdapter.getSongCount() + "首歌";
                titleView.setText(countText);
                footerView2.setVisibility(View.GONE);
                countView.setVisibility(View.GONE);
            }

            // The count row is shown only after lastScrollState becomes positive. At 0 or below it
            // stays GONE.
            if (countLayout != null) {
                countLayout.setVisibility(lastScrollState > 0 ? View.VISIBLE : goneVisibility);
            }

            refreshHeaderViews();
        }
    }

    /**
     * In search mode the count comes from musicList rather than the adapter.
     */
    private void refreshSongCountFromList() {
        if (isSearchMode) {
            if (musicList != null && musicList.size() >= 0) {
                showSongCount(musicList.size());
                return;
            }
        }
        // Reached when not in search mode, or when musicList is null.
        refreshSongCountFromAdapter();
    }

    private void refreshSongCountFromAdapter() {
        String countText = "共有" + listAdapter.getSongCount() + "首歌";
        mPrimaryText.setText(String.valueOf(listAdapter.getSongCount()));
        mSecondaryText.setText(String.valueOf(listAdapter.getSongCount()));
        postCountEvent(listAdapter.getSongCount());
    }

    private void showSongCount(int count) {
        String countText;
        countText = "共有" + count + "首歌";
        mPrimaryText.setText(String.valueOf(count));
        mSecondaryText.setText(String.valueOf(count));
        postCountEvent(count);
    }

    /**
     * Posts only for entrance source 3, and only when the playlist has a non-empty global id.
     * Every other entrance posts nothing.
     */
    private void postCountEvent(long count) {
        if (entranceSource == 3) {
            if (playlist != null && !TextUtils.isEmpty(playlist.getGlobalId())) {
                EventBus.getDefault().post(new PostResult()
                        .setReference(new PostResult.Reference(count, playlist.getGlobalId()))
                        .setRetryCount(1));
            }
        }
    }

    /**
     * Cached argument values below. Missing keys fall back to the Bundle defaults: 0, false or
     * null, unless a default is given.
     */
    private void readArguments() {
        arguments = getArguments();
        mTitleName = getArguments().getString("key_identifier");
        guestEntity = (GuestSpecialListEntity) getArguments().getParcelable("personal_center_list_data_");
        // Defaults to true, so a caller that leaves the key out gets the self-playlist behaviour.
        isChecking = getArguments().getBoolean("is_self_playlist", true);
        fromWeb = getArguments().getBoolean("from_web");
        createListId = getArguments().getInt("list_id", 0);
        cloudListId = getArguments().getInt("cloudListId", 0);
        cloudUserId = getArguments().getLong("cloudUserId", 0L);
        playlistName = getArguments().getString("playlist_name");
        pageTitle = getArguments().getString("intro");
        sourceType = getArguments().getInt("source_type");
        listId = getArguments().getLong("list_user_id");
        playlistType = getArguments().getInt("list_type");
        // Cloud sorting is allowed only for list type 0.
        cloudSortEnabled = playlistType == 0;
        listKind = getArguments().getInt("list_source");
        listUserName = getArguments().getString("list_user_name");
        playlistId = getArguments().getInt("playlist_id", 0);
        sourceKey = getArguments().getString("global_collection_id", "");
        sourceType2 = getArguments().getInt("key_bi_play_list_index", -1);
        downloadStatus = getArguments().getInt("status", 0);
        isFirstLoad2 = getArguments().getBoolean("update");
        cachedSortMode = getArguments().getInt("versionCode");
        userPixPath = getArguments().getString("list_user_pix_path");
        pageSize = getArguments().getInt("specialid");
        autoPlay = getArguments().getBoolean("isauto_play", false);
        ownerName = getArguments().getString("uid");
        lastSortMode = getArguments().getInt("type");
        // forceRemote is overwritten only when the key is present. Otherwise it keeps whatever
        // value it already had.
        if (getArguments().containsKey("from_discovery")) {
            forceRemote = getArguments().getBoolean("from_discovery");
        }
        // The sort mode starts from the value stored for playlistId, not from the arguments. With
        // no playlist_id passed, that is the value stored for id 0.
        sortMode = KGPlayListDao.getSortMode(playlistId);
        isMainState = getArguments().getBoolean("from_personal_center", false);
        defaultPlaylistId = getArguments().getInt("musiclib_id");
        fromPostButtonClick = getArguments().getBoolean("fromPostBtnClick", false);
        denyReason = getArguments().getString("deny_reason");
        entranceSource = getArguments().getInt("entrance_source", 0);
        if (DebugLog.isDebug) {
            DebugLog.debug("test", "传入数据---createListId=" + createListId + ",listUserId=" + listId + ",listType="
                    + playlistType + ",mPlaylistId=" + playlistId);
        }
        screenWidth = DisplayUtils.getScreenWidth(KGCommonApplication.getContext());
        screenHeight = DisplayUtils.getScreenHeight(KGCommonApplication.getContext());
        // Despite the field names, 245dp is used below as the loader's top height and 50dp as its
        // bottom height. The screen width becomes the middle height.
        coverWidth = DisplayUtils.dipToPx(KGCommonApplication.getContext(), 245.0F);
        coverHeight = DisplayUtils.dipToPx(KGCommonApplication.getContext(), 50.0F);
        // The loader is created and its heights are set before the load is scheduled, so the
        // header bitmaps are built with these sizes.
        superiorManager = new SpecialHeaderBitmapLoader(getContext(), this);
        superiorManager.setBottomHeight(coverHeight);
        superiorManager.setTopHeight(coverWidth);
        superiorManager.setMiddleHeight(screenWidth);
        superiorManager.loadHeaderDelayed(0L);
    }

    private void initViews() {
        // Fade starts fully at 0, so the pinned header begins in its unscrolled look.
        this.alphaHelper.setFadeRatio(0.0F);
        headerLayout2 = (SkinMainFramLyout) this.findViewById(com.zaltatro.android.remix.R.id.w_);
        skinHeaderView = headerLayout2.findViewById(com.zaltatro.android.remix.R.id.y_);
        skinHeaderSubView = headerLayout2.findViewById(com.zaltatro.android.remix.R.id.y6);
        SkinBasicIconImgView iconImage = (SkinBasicIconImgView) headerLayout2.findViewById(com.zaltatro.android.remix.R.id.c7j);
        iconImage.setImageResource(com.zaltatro.android.remix.R.drawable.fly);
        iconImage.updateSkin();
        View iconTouchArea = headerLayout2.findViewById(com.zaltatro.android.remix.R.id.c7u);
        iconTouchArea.setVisibility(View.VISIBLE);
        iconTouchArea.setOnClickListener(this);
        LinearLayout.LayoutParams layoutParams11 = (LinearLayout.LayoutParams) iconImage.getLayoutParams();
        layoutParams11.rightMargin = getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.search_icon_margin_right);
        headerIcon = (ImageView) this.findViewById(com.zaltatro.android.remix.R.id.at6);
        headerTitle = (TextView) this.findViewById(com.zaltatro.android.remix.R.id.e18);
        headerTitle.setVisibility(View.GONE);

        dragTop = getContext().getResources().getDimensionPixelSize(com.zaltatro.android.remix.R.dimen
                .oh);
        // Overwrites the dragTop just read: on SDK 19 and newer the status bar height is added.
        // The drag layout then gets one extra margin on top. For example, 150px + 72px status bar
        // + 30px margin gives a drag top of 222px.
        updateDragTop();
        lastOffset = getContext().getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.playlist_update_layout_height);
        bottomBarHeight = getContext().getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen
                .bills_detail_slideheader_bottombar_content_height);

        int extraMargin = getContext().getResources().getDimensionPixelSize(com.zaltatro.android.remix.R.dimen
                .ajj);

        getKGPullListDelegate().getDragLayout().setDragTop(dragTop + extraMargin);

        contentLayout = (LinearLayout) this.findViewById(com.tencent.talvarix.R.id.content);
        // Bottom padding equal to the navigation bar height keeps the last rows out from under the
        // navigation bar.
        contentLayout.setPadding(0,0,0,DeviceUtil.getNavigationBarHeight());

        failureView = (KGLoadFailureCommonView1) this.findViewById(com.zaltatro.android.remix.R.id.la9);
        this.setLoadFailureView((LoadCallback) failureView);

        emptyPanel = this.findViewById(com.zaltatro.android.remix.R.id.c6p);

        loadingView = contentView2.findViewById(com.zaltatro.android.remix.R.id.c3l);
        coverImage = (ImageView) contentView2.findViewById(com.zaltatro.android.remix.R.id.at0);
        bottomBar = contentView2.findViewById(com.zaltatro.android.remix.R.id.c3n);
        footerView = contentView2.findViewById(com.zaltatro.android.remix.R.id.c3g);
        bottomView = footerView.findViewById(com.zaltatro.common.R.id.ic_list_common_bar_header_editmode);
        bottomView.setVisibility(View.GONE);
        contentView2.findViewById(com.zaltatro.android.remix.R.id.fbf).setVisibility(View.VISIBLE);
        titleTextView = (SkinTitleTransTextView) this.findViewById(com.zaltatro.android.remix.R.id.la_);
        titleTextView.setOnClickListener(this);
        // The title button shows only for a private list when Wi-Fi auto download is available.
        titleTextView.setVisibility(isPrivateList && isWifiAutoDownloadAvailable() ? View.VISIBLE : View.GONE);

        headerLayout2.setOnClickListener(this);
        loadingView.setOnClickListener(this);
        footerView.setOnClickListener(this);
        bottomBar.setOnClickListener(this);
        // footerLayout and headerContainer use the same id in two layouts. One is the in-list sort
        // bar, the other the pinned copy in the header. Both get the same description and icon.
        footerLayout = contentView2.findViewById(com.zaltatro.android.remix.R.id.c7o);
        headerContainer = headerLayout2.findViewById(com.zaltatro.android.remix.R.id.c7o);
        headerContainer.setContentDescription("排序方式");
        footerLayout.setContentDescription("排序方式");
        View view2 = footerLayout.findViewById(com.zaltatro.android.remix.R.id.c7p);
        this.iconView = headerContainer.findViewById(com.zaltatro.android.remix.R.id.c7p);
        // The icon is hidden from accessibility so the screen reader announces the container's
        // "排序方式" (sort mode) description once.
        if (view2 != null && view2 instanceof KGImageView) {
            view2.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            ((SkinBasicIconImgView) view2).setImageResource(com.zaltatro.android.remix.R.drawable.en8);
        }
        if (iconView != null && iconView instanceof KGImageView) {
            iconView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            ((SkinBasicIconImgView) iconView).setImageResource(com.zaltatro.android.remix.R.drawable.en8);

        }

        updateEditModeViews(true);
        if (getPlayModeDelegate() != null) {
            getPlayModeDelegate().bindListPlayButton(this.loadingView, getSourcePath(), false);
            getPlayModeDelegate().setOnPlayModeClickListener(new PlayModeDelegate.OnPlayModeClickListener() {
                @Override
                public void onPlayModeClick() {
                    CloudSyncNotifier.getInstance().report(playlistType, playlistName, 2);
                }
            });
        }
        initSkinHeader();
        emptyDrawable = getContext().getResources().getDrawable(com.zaltatro.android.remix.R.drawable.eth);
        initCountTextViews();
        hideBottomBar();

        letterList = (LetterListViewNew) this.findViewById(com.zaltatro.android.remix.R.id.c2i);
        letterList.setPercent(60);
        initLetterList();
        initHeadView();

        setupAddMusicButtons();
        MusicCloudHelper.checkCloudEntry(getActivity(), true);
    }

    private void resetAdapterSelection() {
        if (listAdapter != null && !listAdapter.isEmpty()) {
            listAdapter.updateSelection(null, true);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps menu ids to sort modes. An unknown id leaves sortMode unchanged but still goes on to
     * reset the selection and save.
     */
    private void onSortMenuSelected(int itemId) {
        switch (itemId) {
            case com.zaltatro.android.remix.R.id.cxr:
                sortMode = 1;
                break;
            case com.zaltatro.android.remix.R.id.cxw:
                sortMode = 3;
                break;
            case com.zaltatro.android.remix.R.id.cxz:
                sortMode = 2;
                break;
            case com.zaltatro.android.remix.R.id.cy4:
                sortMode = 6;
                break;
            case com.zaltatro.android.remix.R.id.gtc:
                sortMode = 4;
                break;
            case com.zaltatro.android.remix.R.id.gtf:
                sortMode = 5;
                break;
            default:
                break;
        }

        resetAdapterSelection();
        // With no adapter or no songs, the choice is only saved; the letter bar and sort headers
        // are left alone. This path needs playlist to be non-null.
        if (listAdapter != null && listAdapter.getSongCount() != 0) {
            updateLetterBar(sortMode);
            applySortType();
            return;
        }
        KGPlayListDao.saveSortMode((long) playlist.getListId(), sortMode);
    }

    private void applySortType() {
        // Manual sorting is done in edit mode, so the stored sort mode is restored afterwards
        if (sortMode == 3) {
            turnToEditMode();
            reportSortClick(sortMode);
            sortMode = KGPlayListDao.getSortMode(playlist.getListId());
            return;
        }

        KGPlayListDao.saveSortMode((long) playlist.getListId(), sortMode);
        // Every sort mode that can reach here needs an entry in sortInfoMap. That map is filled in
        // initSkinHeader, which has to run first.
        SortItem sortItem = sortInfoMap.get(sortMode);
        getListDelegate().getSortHeader().setSortInfo(sortItem.sortName, sortItem.iconRes, sortItem.sortOrder);
        updateSortBar(sortItem.sortName, sortItem.iconRes, sortItem.sortOrder);

        // Asks the UI handler to refresh the list with the new order.
        sendUiMessage(15);
    }

    /**
     * On SDK 19 and newer the status bar height is added. Below 19, dragTop keeps its existing
     * value.
     */
    private void updateDragTop() {
        if (DisplayUtils.getSdkVersion() >= 19) {
            dragTop = getContext().getResources().getDimensionPixelSize(com.zaltatro.android.remix.R.dimen
                    .oh) + DisplayUtils.getStatusBarHeight(context);
        }

    }

    /**
     * Sets up the header copy of the list's bar views, mirroring the ones set up in initViews on
     * contentView2.
     */
    public void initSkinHeader() {
        loadingHeaderView = headerLayout2.findViewById(com.zaltatro.android.remix.R.id.c3l);
        creationHeadView = (AllCreationHeadViewTypeOne) headerLayout2.findViewById(com.zaltatro.android.remix.R.id.la6);
        creationHeadView.setBg(SkinColorType.MSG_LABEL_SHADOW);
        coverImageView2 = (ImageView) headerLayout2.findViewById(com.zaltatro.android.remix.R.id.la8);
        editBarView = headerLayout2.findViewById(com.zaltatro.android.remix.R.id.c3g);
        editBarView.setVisibility(View.VISIBLE);
        cloudMenuView = editBarView.findViewById(com.zaltatro.common.R.id.ic_list_common_bar_header_editmode);
        cloudMenuView.setVisibility(View.GONE);
        headerLayout2.findViewById(com.zaltatro.android.remix.R.id.fbf).setVisibility(View.VISIBLE);
        loadingView2 = headerLayout2.findViewById(com.zaltatro.android.remix.R.id.c3n);
        headerSortIcon = (ImageView) headerLayout2.findViewById(com.zaltatro.android.remix.R.id.at6);
        headerCountView = (TextView) headerLayout2.findViewById(com.zaltatro.android.remix.R.id.e18);
        headerCountView.setVisibility(View.GONE);
        loadingHeaderView.setOnClickListener(this);
        editBarView.setOnClickListener(this);
        loadingView2.setOnClickListener(this);
        headerBarView = headerLayout2.findViewById(com.zaltatro.android.remix.R.id.y_);
        mHeaderLayout = (LinearLayout) headerBarView.findViewById(com.zaltatro.android.remix.R.id.c7n);
        mHeaderLayout.setVisibility(View.VISIBLE);
        mHeaderLayout.setOnClickListener(
                new View.OnClickListener() {
                    public void onHeaderClick(View v) {
                        enterEditMode(true);
                    }

                    @Override
                    public void onClick(View v) {
                        // Errors from the click collector are swallowed, so a failure there never
                        // stops the header from entering edit mode.
                        try {
                            DataCollector.getInstance().onClick(v);
                        } catch (Throwable ignore) {

                        }
                        onHeaderClick(v);
                    }
                }
        );
        if (getPlayModeDelegate() != null) {
            getPlayModeDelegate().bindHeaderPlayButton(this.loadingHeaderView, getSourcePath(), false);
        }
        hideLoading();
        // The sort items are built here. The initial sortMode, read from the database in
        // readArguments, must be one of their keys, or the lookup below has nothing to read.
        sortInfoMap = SortUtils.createSortItems(getContext());
        SortItem sortItem = sortInfoMap.get(sortMode);
        getListDelegate().getSortHeader().setSortInfo(sortItem.sortName, sortItem.iconRes, sortItem.sortOrder);
        updateSortBar(sortItem.sortName, sortItem.iconRes, sortItem.sortOrder);

    }

    /**
     * Both count views use the same id, one in the list content and one in the pinned header. They
     * are styled the same so switching between them is not visible.
     */
    private void initCountTextViews() {
        mSecondaryText = (TextView) contentView2.findViewById(com.zaltatro.android.remix.R.id.i7t);
        mPrimaryText = (TextView) headerLayout2.findViewById(com.zaltatro.android.remix.R.id.i7t);

        mPrimaryText.getPaint().setFakeBoldText(true);
        mSecondaryText.getPaint().setFakeBoldText(true);
        mPrimaryText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType
                .SECONDARY_TEXT));
        mSecondaryText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType
                .SECONDARY_TEXT));
    }

    private void updateBottomBarVisibility() {
        // The add-music entries show only for list type 0. A null playlist hides them.
        boolean isDefaultList = playlist != null && playlist.getListType() == 0;
        if (addMusicLayout != null) {
            addMusicLayout.setVisibility(isDefaultList ? View.VISIBLE : View.GONE);
        }

        if (bottomAddMusicLayout != null) {
            bottomAddMusicLayout.setVisibility(isDefaultList ? View.VISIBLE : View.GONE);
        }
    }
}
