package com.zaltatro.android.mymusic.playlist;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFactory;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.LocationDelegate;
import com.zaltatro.android.common.delegate.LocationDelegateManager;
import com.zaltatro.android.common.delegate.SearchDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.widget.fade.ScrollFadeController;
import com.zaltatro.android.common.widget.scroll.anim.ScrollFadeListener;
import com.zaltatro.android.mymusic.playlist.cloudremove.CloudDeleteContract;
import com.zaltatro.android.mymusic.playlist.contract.PlaylistEditContract;
import com.zaltatro.android.mymusic.playlist.data.loader.PlaylistLoader;
import com.zaltatro.android.mymusic.playlist.data.manager.PlaylistDataManager;
import com.zaltatro.android.mymusic.widget.ChoiceDialog;
import com.zaltatro.android.netmusic.bills.special.collect.view.SpecialCollectUserView;
import com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialHeaderBitmapLoader;
import com.zaltatro.android.netmusic.bills.special.superior.widget.AllCreationHeadViewTypeOne;
import com.zaltatro.android.netmusic.bills.special.superior.widget.SpecialFavAndCommentLayout;
import com.zaltatro.android.netmusic.bills.special.superior.widget.UserLiveLayout;
import com.zaltatro.android.netmusic.bills.widget.LayBtnTextView;
import com.zaltatro.android.netmusic.bills.widget.NewHeadImgView;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.userinfo.session.LoginHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.SortItem;
import com.zaltatro.common.utils.WifiAutoDownloadManager;
import com.zaltatro.common.widget.CircleImageView;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.common.widget.LetterListViewNew;
import com.zaltatro.common.widget.roundedimageview.RoundedDrawable;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.statistics.core.StatisticsHelper;

import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

@FragmentId(id = 969347165)
@FragmentConfig(value = 6)
public class MyCloudMusicListFragment extends DelegateFragment implements View.OnClickListener,
        LocationDelegate.ClickListener, TitleDelegate.TitleBarCallback,
        PlaylistLoader.PlaylistLoadListener, CloudDeleteContract.View2,
        PlaylistEditContract.PlaylistEditListener, primaryColorType, PlaylistHeaderCallback, SpecialCollectUserView,
        SpecialHeaderBitmapLoader.Callback, LetterListViewNew.OnLetterChangeListener {
    /**
     * Shared across instances and keyed by boxed playlist id. Each value pairs the playlist's
     * global id with its cover drawable. Entries can disappear once nothing else strongly
     * references the key, so every lookup must tolerate null and fall back to a default cover.
     */
    private static Map<Integer, Pair<String, Drawable>> coverCache = new WeakHashMap<>();
    String playlistName;
    private Context context;
    private View slideHeaderView;
    private View listHeaderView;
    private int headerOffset;
    String listUserName;
    Playlist playlist;
    public TextView titleView;
    private LayBtnTextView favButton;
    private ChoiceDialog loadingHelper;
    private View contentView;
    private View contentView2;
    private View mSecondaryActionView;
    private LayBtnTextView commentButton;
    private SkinBasicTransIconBtn moreButton;
    private int listKind;
    public View footerView2;
    private TextView editCountText;
    private TextView actionHint;
    private CheckBox selectAllBox;
    private int loadState;
    public TextView subtitleView;
    private int titleChangeLimit;
    private int headHeight;
    protected SparseArray<SortItem> sortInfoMap;
    private View playModeView;
    private boolean dataLoaded;
    private DataHandler uiHandler;
    private LayBtnTextView downloadButton;
    private SkinBasicTransIconBtn backButton;
    private PlaylistAdapter listAdapter;
    private SkinMainFramLyout headerLayout2;
    private boolean cloudSortEnabled;
    private View albumView;
    private View actionButton;
    private View listHeaderBar;
    private View autoDownloadTipView;
    private View stickyHeaderView;
    private View headerActionView;
    private View headerBgView;
    protected int screenHeight;
    private LinearLayout aiRecContainer;
    StatisticsHelper statisticsHelper;
    private KGTransTextView actionTextView;
    private KGTransTextView fromUserView;
    private NewHeadImgView headImgView;
    ImageView coverImage3;
    private View headerLayout;
    private View headerEmptyView;
    private View emptyView;
    private PlaylistDataManager dataManager;
    private FrameLayout coverContainer;
    private LinearLayout contentLayout;
    private AllCreationHeadViewTypeOne collectHeadView;
    private int playlistId;
    private final String playlistKey;
    private final List<KGMusicForUI> musicList;
    private final List<KGMusicForUI> cachedMusicList;
    private List<KGMusicForUI> displayMusics;
    int sourceType;
    int playlistType;
    private int sourceType2;
    private boolean headerEnabled;
    private boolean isCloud;
    private boolean showHeader;
    private boolean isDeleting;
    private boolean isEditMode3;
    private int sortMode;
    private ScrollFadeController headerAnimator;
    private ScrollFadeController alphaHelper;
    private boolean isSearchMode;
    private DelegateFactory.DelegateMenuListener itemListener;
    private SearchDelegate.SearchCallback searchCallback;
    private boolean autoDownloadShown;
    private boolean headerLocked;

    /**
     * Holds the fragment weakly so the list view's listener does not keep it alive.
     */
    private static class DragSpeedListener implements DragSortListView.d_2 {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragSpeedListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public float a(float orgSpeed, long dur) {
            // Returns 0.0f instead of a computed speed once the fragment is gone or not alive.
            if (fragmentRef == null || fragmentRef.get() == null || !fragmentRef.get().isAlive()) {
                return 0.0f;
            }
            return fragmentRef.get().getDragSpeed(orgSpeed, dur);
        }
    }
    /**
     * Forwards the removed item's index to performItemLongClick and turns off sliding. Nothing is
     * forwarded once the fragment is gone or not alive.
     */
    private static class DragRemoveListener implements DragSortListView.b_2 {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragRemoveListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void a_(int which) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().performItemLongClick(which);
            }
        }

        @Override
        public void a() {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().disableSlide();
            }
        }
    }
    /**
     * When a drag starts, pull-refresh sliding is switched off while the fragment is alive.
     */
    private static class DragStartListener implements DragSortListView.c_2 {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragStartListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void a(int position, int resId) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().getKGPullListDelegate().getPullRefreshLayout().setSlideEnable(false);
            }
        }
    }

    /**
     * Zero or negative heights, unchanged heights, a hidden layout and a locked header are all
     * ignored.
     */
    private void setSkinLayoutHeight(int height) {
        if (!headerLocked && headerLayout2 != null && headerLayout2.getVisibility() == View.VISIBLE && headerLayout2.getLyHg() != height && height > 0) {
            headerLayout2.setLyHg(height);
        }
    }


    /**
     * Unlike DataHandler, this forwards messages whenever the fragment is still reachable, even if
     * it is no longer alive.
     */
    private static class MessageHandler extends SafeHandler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public MessageHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().dispatchMessage(msg);
            }
        }
    }

    /**
     * Messages are dropped once the fragment is collected or no longer alive.
     */
    private static class DataHandler extends SafeHandler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DataHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().dispatchMessage2(msg);
            }
        }
    }

    /**
     * Order matters here. The title and pull-list delegates must exist before initHeaderView,
     * because createHeaderView uses both. initTitleOffsets must follow initHeaderView.
     */
    private void setupDelegates() {
        if (showHeader) {
            enablePlayModeDelegate();
            getPlayModeDelegate().init();
        }
        enableTitleDelegate(null);
        getTitleDelegate().reset();
        getTitleDelegate().setTitleBarCallback((TitleDelegate.TitleBarCallback) this);
        // The title menu stays visible only for sourceType 3.
        if (sourceType != 3) {
            getTitleDelegate().setMenuVisible(false);
        }
        enableKGPullListDelegate(itemListener);
        getListDelegate().initListView();
        getListDelegate().setHeaderEnabled(false);
        initHeaderView();
        initTitleOffsets();
        enableSongSourceDelegate();
        getSongSourceDelegate().init();
        enableEditModeDelegate(new LocationDelegateManager.EditModeCallback() {
            @Override
            public void onExitEditMode() {
                MyCloudMusicListFragment.this.refreshState();
                headerLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                getView().findViewById(com.zaltatro.android.remix.R.id.y_).setVisibility(View.VISIBLE);
                if (headerLayout2 != null) {
                    headerLayout2.findViewById(com.zaltatro.android.remix.R.id.y_).setVisibility(View.VISIBLE);
                    headerLayout2.findViewById(com.zaltatro.android.remix.R.id.y6).setVisibility(View.GONE);
                    selectAllBox.setChecked(false);
                    int titleHeight = 0;
                    if (collectHeadView != null)
                        titleHeight = collectHeadView.getHeight();
                    // The skin layout height is the bar height plus the collect header's height,
                    // or 0 if there is none. Example: 120 + 300 = 420px.
                    setSkinLayoutHeight(headerLayout2.findViewById(com.zaltatro.android.remix.R.id.y_)
                            .getHeight() + titleHeight);
                }
                if (getKGPullListDelegate() != null && getKGPullListDelegate()
                        .getListView() != null) {
                    getKGPullListDelegate().getListView().resetPosition();
                }
                listAdapter.setEditMode(false);
                updateDragEnabled();
                // This must run while isEditMode3 is still true, because only that branch saves
                // the dragged order. Clearing the flag first would drop the user's reordering.
                updateSortPlayList();
                isEditMode3 = false;
                updateLetterBar(sortMode);
                EnvManager.setSeleteIsUseID(false);
                if (getLocationViewDeleagate() != null && getLocationViewDeleagate()
                        .isCurPagePlaying()) {
                    getLocationViewDeleagate().showLocationView();
                }
                updateButtonStates();
            }

            @Override
            public void onSelectAll(boolean selectAll) {
                selectAllBox.setChecked(selectAll);
            }

            @Override
            public void onSelectionChanged() {
                selectAllBox.setChecked(getEditModeDelegate().isAllSelected());
            }

            @Override
            public void onCountChanged(String text) {
                editCountText.setText(text);
            }
        });
        getEditModeDelegate().reset();
        getEditModeDelegate().setCheckVisible(true);
        getEditModeDelegate().setIcon(com.zaltatro.android.remix.R.drawable.fly, getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.search_icon_margin_right));
        getEditModeDelegate().setOnEditClickListener(new View.OnClickListener() {
            public void onEditClick(View v) {
                if (DebugLog.DEBUG) {
                    DebugLog.log("MyCloudMusicListFragment", "getEditModeDelegate() onClick");
                }
                MyCloudMusicListFragment.this.enterEditMode(false);
            }

            @Override
            public void onClick(View v) {
                // Reporting failures are swallowed so the click still enters edit mode.
                try {
                    DataCollector.getInstance().reportClick(v);
                } catch (Throwable e) {
                }
                onEditClick(v);
            }
        });
        enableSearchDelegate1(searchCallback, 33);
    }

    /**
     * Runs in two modes. In edit mode with a non-empty cache, it stores the adapter's current
     * order, either through the cloud sort or by posting 23, then empties the cache. In edit mode
     * with an empty cache it does nothing. Outside edit mode it reloads the saved sort mode and
     * redraws.
     */
    private void updateSortPlayList() {
        if (this.isEditMode3 && this.cachedMusicList.size() != 0) {
            if (DebugLog.DEBUG) {
                DebugLog.log("updateSortPlayList", "" + this.musicList.size());
            }
            // Snapshots are taken first because musicList is overwritten below and cachedMusicList
            // is cleared at the end.
            ArrayList<KGMusicForUI> cache = new ArrayList<>();
            ArrayList<KGMusicForUI> sort = new ArrayList<>();
            cache.addAll(this.cachedMusicList);
            sort.addAll(this.listAdapter.getSongList());
            if (this.musicList != null) {
                this.musicList.clear();
                this.musicList.addAll(sort);
            }
            applyPlayMode(cache, sort);
            postUiMessage(22);
            Playlist pl = KGPlayListDao.getPlaylist((long) playlistId);
            if (cloudSortEnabled) {
                CloudMusicUtil.getInstance().sortMusicToPlayList(getContext(), sort, cache, pl);
            } else {
                postUiMessage(23);
            }
            // Emptying the cache makes a repeated call in edit mode a no-op, so the same order is
            // not saved twice.
            this.cachedMusicList.clear();
        } else if (!this.isEditMode3) {
            this.sortMode = KGPlayListDao.getPlayMode(playlistId);
            this.listAdapter.setSortType(this.sortMode);
            if (this.listAdapter != null) {
                this.listAdapter.notifyDataSetChanged();
            }
            updateLetterBar(this.sortMode);
        }
    }

    /**
     * Only cloud lists are affected. Sort mode 3 is forced into the delegate, the database, the
     * mode view, the sorter and the list together, so they cannot disagree.
     */
    private void applyPlayMode(ArrayList<KGMusicForUI> cache, ArrayList<KGMusicForUI> sort) {
        if (isCloud) {
            sortMode = 3;
            getPlayModeDelegate().setSortMode(sortMode);
            KGPlayListDao.setPlayMode((long) playlistId, sortMode);
            getPlayModeDelegate().updateSortModeView(sortMode);
            SortItem el = sortInfoMap.get(sortMode);
            getListDelegate().getSorter().applySort(el.key, el.items, el.order);
            sortByMode(el.key, el.items, el.order);
            if (isFavoriteList()) {
                EventBus.getDefault().post(new hasSongInfo(sortMode));
            }
        }
    }

    public void initHeaderView() {
        slideHeaderView = createHeaderView();
        getKGPullListDelegate().getListView().setSlideHeaderView(slideHeaderView, null, false);
        listHeaderView = getContext().getLayoutInflater().inflate(com.zaltatro.android.remix.R.layout.aus, null);
        listHeaderBar = listHeaderView.findViewById(com.zaltatro.android.remix.R.id.y_);
        View emptyView2 = listHeaderView.findViewById(com.zaltatro.android.remix.R.id.c7u);
        emptyView2.setVisibility(View.VISIBLE);
        emptyView2.setOnClickListener(this);
        initHeaderContainer();
        // This must equal the slide header's layout height in createHeaderView: status bar plus
        // 245dp. Example: a 72px status bar at density 3 gives 72 + 735 = 807px.
        getKGPullListDelegate().getListView().setDefaultSlideHeaderViewHeight((int) (DisplayUtils.getStatusBarHeight() + DisplayUtils.dpToPx(KGApplication.getContext(), 245.0F)));
        headerEmptyView = listHeaderView.findViewById(com.zaltatro.android.remix.R.id.y6);
    }

    /**
     * listHeaderView is added before updateAutoDownloadTips runs, so the tip view lands below it.
     * The tip is inflated only once, so aiRecContainer must exist before that first call or the
     * tip is never attached.
     */
    private void initHeaderContainer() {
        coverContainer = new FrameLayout(context);
        aiRecContainer = new LinearLayout(context);
        aiRecContainer.setOrientation(LinearLayout.VERTICAL);
        coverContainer.addView(aiRecContainer);
        getKGPullListDelegate().getListView().addHeaderView(coverContainer, null, false);
        aiRecContainer.addView(listHeaderView);
        updateAutoDownloadTips();
    }

    /**
     * The tip's visibility and autoDownloadShown always follow the playlist's auto-download flag,
     * including when the flag turns off.
     */
    private void updateAutoDownloadTips() {
        if (autoDownloadTipView == null) {
            autoDownloadTipView = getContext().getLayoutInflater().inflate(com.zaltatro.android.remix.R.layout.cvc, null);
            if (aiRecContainer != null) {
                aiRecContainer.addView(autoDownloadTipView);
            }
        }
        boolean isblue = WifiAutoDownloadManager.getInstance().isPlaylistAutoDownload(playlistId);
        if (autoDownloadTipView != null && isblue) {
            String text_ilike = getContext().getString(com.zaltatro.common.R.string.ilike_add_wifiautodownload_tips);
            String text = getContext().getString(com.zaltatro.common.R.string.cloud_add_wifiautodownload_tips);
            // The ilike text is used only when the name equals this literal and playlistType is 0.
            if ("\u6211\u559c\u6b22".equals(playlistName) && playlistType == 0) {
                text = text_ilike;
            }
            TextView tv = (TextView) autoDownloadTipView.findViewById(com.zaltatro.android.remix.R.id.mzd);
            tv.setText(text);
            styleSecondaryLabel(tv);
        }
        autoDownloadShown = isblue;
        if (autoDownloadTipView != null) {
            autoDownloadTipView.setVisibility(isblue ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The tip is refreshed only when the list has songs or a search is active.
     */
    private void refreshHeaderSection() {
        updateWifiTip();
        if (listAdapter.getSongCount() > 0 || isSearchMode) {
            updateAutoDownloadTips();
        }
    }

    /**
     * Removing first leaves at most one pending message 37.
     */
    private void postRefreshMessage(boolean delayed) {
        uiHandler.removeMessages(37);
        uiHandler.sendEmptyMessage(37);
    }

    /**
     * Must run after createHeaderView, since it reads headImgView. The title-colour helper is
     * offset titleMinHeight earlier than the header fade. Example: head 600, alternate title 150,
     * limit 100 gives offsets 450 and 350.
     */
    private void initTitleOffsets() {
        int altHeight = ScrollFadeController.getAlternateTitleHeight();
        int titleMinHeight = getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.new_special_title_change_color_limit);
        int topHeight = (int) getResources().getDimension(com.zaltatro.common.R.dimen.singer_detail_head_height);
        titleChangeLimit = titleMinHeight;
        headHeight = topHeight;
        stickyHeaderView = findViewById(com.zaltatro.android.remix.R.id.do_);
        headerAnimator.setTopOffset(topHeight - altHeight);
        headerAnimator.setTargetView(stickyHeaderView);
        headerAnimator.setTargetView(headImgView.getChildAt(0));
        headerAnimator.setListener(new ScrollFadeListener());
        alphaHelper.setTopOffset((topHeight - titleMinHeight) - altHeight);
        alphaHelper.setTitleView(getTitleDelegate().getTitleView());
    }


    public View createHeaderView() {
        getKGPullListDelegate().getListView().setSlideHeaderViewMoveDownType(2);
        View div = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(com.zaltatro.android.remix.R.layout.aur, null);
        // The height must match the default slide header height set in initHeaderView.
        div.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) (DisplayUtils.getStatusBarHeight() + DisplayUtils.dpToPx(KGApplication.getContext(), 245.0F))));
        View statusBar = div.findViewById(com.zaltatro.android.remix.R.id.doa);
        headerBgView = div.findViewById(com.zaltatro.android.remix.R.id.h_);
        ((RelativeLayout.LayoutParams) statusBar.getLayoutParams()).height = (int) DisplayUtils.getStatusBarHeight() + DisplayUtils.dpToPxInt(15.0f);
        ((RelativeLayout.LayoutParams) div.findViewById(com.zaltatro.android.remix.R.id.do_).getLayoutParams()).height = DisplayUtils.dpToPxInt(245.0f);
        actionButton = div.findViewById(com.zaltatro.android.remix.R.id.hh);
        actionButton.setOnClickListener(this);
        headerActionView = div.findViewById(com.zaltatro.android.remix.R.id.i81);
        headerActionView.setOnClickListener(this);
        coverImage3 = (ImageView) div.findViewById(com.zaltatro.android.remix.R.id.cuf);
        albumView = div.findViewById(com.zaltatro.android.remix.R.id.i7w);
        albumView.setVisibility(View.VISIBLE);
        albumView.setOnClickListener(this);
        mSecondaryActionView = div.findViewById(com.zaltatro.android.remix.R.id.hg);
        mSecondaryActionView.setOnClickListener(this);
        moreButton = (SkinBasicTransIconBtn) div.findViewById(com.zaltatro.android.remix.R.id.h8);
        // mutate keeps the white (-1 ARGB) filter off other users of the same drawable resource.
        moreButton.getDrawable().mutate().setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
        commentButton = (LayBtnTextView) div.findViewById(com.zaltatro.android.remix.R.id.hl);
        actionHint = (TextView) div.findViewById(com.zaltatro.android.remix.R.id.e0k);
        actionHint.setOnClickListener(clickListener);
        playModeView = div.findViewById(com.zaltatro.android.remix.R.id.i7y);
        backButton = (SkinBasicTransIconBtn) div.findViewById(com.zaltatro.android.remix.R.id.i7z);
        backButton.getDrawable().mutate().setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
        downloadButton = (LayBtnTextView) div.findViewById(com.zaltatro.android.remix.R.id.i80);
        setControlsEnabled(false);
        actionTextView = (KGTransTextView) div.findViewById(com.zaltatro.android.remix.R.id.i83);
        actionTextView.setVisibility(View.VISIBLE);
        actionTextView.setOnClickListener(clickListener);
        // The default skin clears the cover background. Favourite and default-favourite lists get
        // fixed colours, and other lists keep the layout's background.
        if (SkinUtils.isDefaultSkin()) {
            coverImage3.setImageDrawable((Drawable) null);
        } else if (isFavoriteList()) {
            coverImage3.setImageDrawable(new ColorDrawable(getContext().getResources().getColor(com.zaltatro.common.R.color.special_my_fav_head_bg)));
        } else if (isDefaultFavList()) {
            coverImage3.setImageDrawable(new ColorDrawable(getContext().getResources().getColor(com.zaltatro.common.R.color.special_my_default_head_bg)));
        }
        favCommentLayout = (SpecialFavAndCommentLayout) div.findViewById(com.zaltatro.android.remix.R.id.i87);
        fromUserView = (KGTransTextView) div.findViewById(com.zaltatro.android.remix.R.id.e7m);
        avatarView = (CircleImageView) div.findViewById(com.zaltatro.android.remix.R.id.i85);
        String url = LoginHelper.getInstance().getUserImgByName(UserPrefs.getUserName());
        // The avatar is loaded only when a URL exists; otherwise the view keeps its layout image.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(this).load(url).b(com.zaltatro.android.remix.R.drawable.e72).into(avatarView);
        }
        div.findViewById(com.zaltatro.android.remix.R.id.i84).setOnClickListener(this);
        headImgView = (NewHeadImgView) div.findViewById(com.zaltatro.android.remix.R.id.ru);
        headImgView.setSize(DisplayUtils.dpToPxInt(124.0f), DisplayUtils.dpToPxInt(124.0f));
        // A cached cover is reused only if its stored global id matches the current playlist. A
        // playlist id alone could point at a cover left from another list.
        Pair<String, Drawable> art = coverCache.get(Integer.valueOf(playlistId));
        // the cached cover is only used when it belongs to the current playlist
        boolean setDefault = true;
        if (art != null) {
            // The global-id check below needs the playlist, so it is loaded here if missing. If it
            // is still null afterwards, the default cover is used.
            if (playlist == null) {
                loadPlaylist();
            }
            if (playlist != null && ((String) art.first).equals(playlist.getGlobalId())) {
                headImgView.setImg((Drawable) art.second);
                headImgView.setInfo(art.second instanceof RoundedDrawable ? ((RoundedDrawable) art.second).do__2() : 0.0f, playlistName, playlistType, false);
                setDefault = false;
            }
        }
        if (setDefault) {
            RoundedDrawable d2 = null;
            if (isFavoriteList()) {
                d2 = (RoundedDrawable) RoundedDrawable.fromDrawable(getResources().getDrawable(com.zaltatro.android.remix.R.drawable.f04));
            } else if (isDefaultFavList()) {
                d2 = (RoundedDrawable) RoundedDrawable.fromDrawable(getResources().getDrawable(com.zaltatro.common.R.drawable.playlist_default_icon_without_song_large));
            } else {
                // Only lists that are neither favourite nor default favourite reach this branch,
                // and only when no matching cached cover was found.
                setActionTextEnabled(true);
                d2 = (RoundedDrawable) RoundedDrawable.fromDrawable(getResources().getDrawable(com.zaltatro.android.remix.R.drawable.f0a));
            }
            // The corner radius is scaled from the 124dp display size to the drawable's own width,
            // so it looks like the dimen value once drawn. Example: a 186px drawable shown at
            // 372px (124dp at density 3) gets half the dimen radius.
            d2.a(((float) d2.getMinimumWidth()) / ((float) DisplayUtils.dpToPxInt(124.0f)) * getResources().getDimension(com.zaltatro.common.R.dimen.kg_playlist_icon_corner_radius));
            headImgView.setImg(d2);
        }
        favButton = (LayBtnTextView) div.findViewById(com.zaltatro.android.remix.R.id.ho);
        favButton.setNormalAlpha(1.0f);
        favButton.setPressAlpha(0.6f);
        favButton.setIsPressTrans(true);
        headImgView.setOnClickListener(clickListener);
        // For local, non-cloud lists of source 0 the title menu is hidden, and for type 0 the
        // source user is hidden too.
        if (sourceType == 0 && !isCloud) {
            if (playlistType == 0) {
                fromUserView.setVisibility(View.GONE);
            }
            getTitleDelegate().setMenuVisible(false);
        }
        if (playlistType == 0) {
            fromUserView.setCompoundDrawables((Drawable) null, (Drawable) null, (Drawable) null, (Drawable) null);
            fromUserView.setEnableTrans(false);
        }
        updateSourceLabel();
        // The source user is also hidden when the name is empty or is the literal text "null".
        if (TextUtils.isEmpty(listUserName) || "null".equals(listUserName)) {
            fromUserView.setVisibility(View.GONE);
        }
        liveLayout = (UserLiveLayout) div.findViewById(com.zaltatro.android.remix.R.id.i86);
        if (liveLayout != null) {
            liveLayout.setOnUserLiveClickListener(this);
        }
        return div;
    }

}
