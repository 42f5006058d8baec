/*
 * Abstract album detail screen with two swipeable pages, a song list and an album info page, under
 * a collapsing header. onActivityCreated builds the tabs, pager, delegates and views, then posts
 * msgLoadPlaylist to mainHandler, which resolves the local playlist id and sends message 1 to
 * requestHandler. The overridden loadData fetches songs and album info through subclass hooks, and
 * onDataLoaded binds them to songAdapter, the footer spacing and the album fields.
 * HeadScrollListener turns list scrolling into header fades, a title swap, exposure tracking and
 * loadMore calls. actionReceiver, offlineListener and the three handlers keep the adapter's
 * playback, offline and collect state current.
 */
package com.zaltatro.android.netmusic.bills;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.app.dialog.MusicFeeGuideDialog;
import com.zaltatro.android.app.player.sv.MvPlayHelper;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFactory;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.LocationDelegate;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.AsyncImageLoader;
import com.zaltatro.android.common.widget.KGScrollHeadListener;
import com.zaltatro.android.common.widget.KGScrollRelateLayout;
import com.zaltatro.android.common.widget.MarqueeTextView;
import com.zaltatro.android.common.widget.fade.ScrollFadeController;
import com.zaltatro.android.common.widget.fade.effect.CoverFadeEffect;
import com.zaltatro.android.common.widget.fade.effect.TitleFadeEffect;
import com.zaltatro.android.download.DownloadManager2;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.mymusic.bean.AlbumAuthor;
import com.zaltatro.android.mymusic.model.AlbumDetailInfo;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.android.mymusic.playlist.entity.PlaylistChangedEvent;
import com.zaltatro.android.netmusic.GoHotUtil;
import com.zaltatro.android.netmusic.bills.classfication.adapter.AlbumDetailAdapter;
import com.zaltatro.android.audiobook.contract.AlbumDetailContract;
import com.zaltatro.android.netmusic.bills.classfication.event.AlbumLoadEvent;
import com.zaltatro.android.netmusic.bills.classfication.widget.AlbumDetailListView;
import com.zaltatro.android.netmusic.bills.lifecycle.BillsLifecycleDelegate;
import com.zaltatro.android.netmusic.bills.songlist.SongListAdapter;
import com.zaltatro.android.netmusic.bills.special.superior.ui.header.SpecialItemViewHolder;
import com.zaltatro.android.netmusic.discovery.exposure.ExposureHelper;
import com.zaltatro.android.netmusic.search.SearchPlayManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loader.LoadTracker;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.loadstate.LoadFailureController;
import com.zaltatro.common.loadstate.LoadFailureControllerBuilder;
import com.zaltatro.common.network.NetworkRequest2;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.common.utils.ViewClickUtils;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.KGSongDao;
import com.zaltatro.framework.musicfees.feestengtopbar.listener.FeeTopBarListenerRegistry;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.netmusic.bills.entity.AlbumSongsResult;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.PlaySourceKey;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.ClickTraceEvents;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.MusicTraceTask;
import com.zaltatro.framework.statistics.kpi.GuessStatEvent;
import com.zaltatro.framework.statistics.source.SourcePathTracer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractNetSongPullListFragment extends AbstractNetRequestFragment implements View.OnClickListener,
        LocationDelegate.ClickListener {
    protected View songPageView;
    protected View albumPageView;
    protected TextView headerTitleView;
    protected AsyncImageLoader slideController;
    protected Button primaryButton;
    protected Button secondaryButton;
    MessageDialog deleteDialog;
    protected ListView songListView;
    public TextView songCountView;
    /**
     * Built by createRequestHandler in onActivityCreated; msgLoadPlaylist sends it message 1, and
     * onDestroyView clears its queue.
     */
    private AbstractNetRequestFragment.RequestHandler requestHandler;
    private LinearLayout contentLayout;
    private KGLoadFailureCommonView1 loadFailureView;
    private View commonEmptyView;
    private View placeholderView;
    private Activity hostActivity;
    private SkinMainFramLyout skinFrameLayout;
    private LocationDelegate.ListViewLocationTarget locationViewDelegate;
    protected AlbumSongsResult billsData;
    private View songCountContainer;
    protected View toolbarLeftView;
    protected View toolbarRightView;
    protected boolean isOfflineAlbum;
    private FrameLayout contentFrame;
    /**
     * One flag per page (0 songs, 1 album info), set by setHeaderSpace the first time that page
     * gets its header. The pager's scroll callback moves skinFrameLayout only once page 0 is set.
     */
    private boolean[] pageLoaded;
    /**
     * Space views used as list headers, one per page. addHeaderSpace creates each one once and
     * only resizes it after that.
     */
    private View[] headerSpaces;
    /**
     * Filler footers sized by setupListPage so that a short list can still scroll far enough to
     * collapse the header; null until a positive filler height is first needed.
     */
    protected View[] footerSpaces;
    protected ImageView topBackImage;
    protected SwipeTabView tabView;
    // 专辑详情 bean
    protected AlbumDetailInfo.Data albumInfo;
    /**
     * Handler on the looper from getWorkLooper, created in onActivityCreated; every send goes
     * through a null check, so messages sent before then are dropped.
     */
    private MainMessageHandler mainHandler;
    /**
     * Snapshot of the playable songs, taken by clickListener just before it sends msgPlay and read
     * by MainMessageHandler when it plays them.
     */
    private KGSong[] selectedSongs;
    protected boolean isSpecialAlbum;
    protected AlbumDetailContract.ListFooter listFooter;
    protected BillsLifecycleDelegate lifecycleDelegate;
    protected ExposureHelper exposureHelper;
    protected View noSongsView;
    protected int statusBarHeight;
    protected int screenHeight;
    protected int slideHeaderHeight;
    protected int tabBarHeight;
    protected ScrollFadeController tabScrollHelper;
    /** Times the song list's load for the page-speed reports; null when this page is not timed. */
    protected LoadTracker loadTracker;
    protected SpecialItemViewHolder superiorHeader;
    protected TextView noSongsText;
    /**
     * Set by retryLoad and cleared by loadData, which then resets the load tracker instead of
     * starting a first-load measurement.
     */
    protected boolean refreshPending;
    protected AlbumDetailAdapter songAdapter;
    protected String originalCoverUrl;
    protected String authorName;
    private MessageDialog tipDialog;
    protected String albumIntro;
    protected String coverUrl;
    protected String editTitle;
    protected String titleText;
    protected String publishDate;
    protected String albumName;
    protected SkinMainFramLyout primaryButtonLayout;
    protected int albumId;
    protected int authorId;
    protected boolean isFromSearch;
    protected boolean resizeCover;
    protected MarqueeTextView titleMarquee;
    protected HeadScrollListener headScrollListener;
    protected KGScrollRelateLayout scrollLayout;
    protected SwipeViewPage viewPager;
    /**
     * -1 means the local playlist row has not been looked up yet; msgLoadPlaylist queries the DAO
     * only while it is -1.
     */
    protected int localPlaylistId = -1;
    /**
     * Cloud playlist id of the collected album; updateCollectState treats a value above 0, with a
     * logged-in user, as collected, and reloadPlaylistId stores 0 when no local row exists.
     */
    protected int playlistId = -1;
    private LoadFailureController loadFailureHelper = null;
    private CommonLoadingView loadingView = null;
    /**
     * Makes the first successful bind, from onDataLoaded or refreshHandler, call
     * notifyDataSetChanged once before data is set.
     */
    private boolean hasLoadedOnce = false;
    /**
     * Adapter index of the last song started from this list, set by item clicks and by
     * onCollectClickAction.
     */
    protected int lastClickedPosition = -1;
    /**
     * Offline flag read from the local playlist row in msgLoadPlaylist; 1 makes
     * offline_list_refresh broadcasts count and makes msgOfflineToggle register and start
     * downloads.
     */
    private int offlineState = 0;
    protected boolean lowQualityCover = false;
    protected boolean compactCover = false;
    private boolean playModeEnabled = true;
    private NetworkRequest2 networkTask = null;
    /**
     * Adapter positions queued by the insert-next menu item; playHandler drains them in order once
     * the insert animation ends.
     */
    private List<Integer> pendingPositions = new ArrayList<Integer>();
    /**
     * Set when collecting forced a login. The cloud_music_saved broadcast then calls collect(null)
     * and clears it, so the collect resumes after login.
     */
    private boolean pendingLogin = false;
    private boolean isTitleShown = false;
    protected int currentTab = 0;
    protected final int defaultHeaderHeight = 215;
    /**
     * Set after every item click; the next metachanged broadcast then redraws the whole adapter
     * instead of only relocating, and clears it.
     */
    private boolean needsRefresh = false;
    protected boolean isSpecialMode = false;
    protected ScrollFadeController coverScrollHelper = new ScrollFadeController();
    protected ScrollFadeController titleScrollHelper = new ScrollFadeController();
    /**
     * Adapter index whose row shows the progress view, so the next click can hide it there before
     * showing it on the new row.
     */
    private int lastPlayedIndex = 0;
    /**
     * Filler height last computed by setupListPage for each page; updateFooterSpace shrinks from
     * this value.
     */
    private int[] footerHeights = new int[2];
    private ViewTreeObserverRegister[] layoutObservers = new ViewTreeObserverRegister[2];
    /**
     * Measured height of each page's ListView, filled by observeListHeight; 0 until a positive
     * layout height is seen.
     */
    private int[] listHeights = new int[2];
    /**
     * Song count last passed to setupListPage per page, kept so that a later height change can
     * recompute the filler; -1 makes setupListPage return at once.
     */
    private int[] pendingScrollPositions = {
            -1, -1,
    };
    /**
     * What-codes for mainHandler; playHandler and refreshHandler use their own plain numbers.
     */
    private final int msgPlay = 1;
    private final int msgOfflineToggle = 3;
    private final int msgOfflineState = 4;
    private final int msgLoadPlaylist = 6;
    private final int msgRescanSongs = 7;
    protected boolean hasSongs = false;

    public int getAlbumId() {
        return albumId;
    }

    private int getCurrentTab() {
        return currentTab;
    }

    /**
     * Builds the two-tab strip. A tab click stores the index, aligns the target list with the
     * header, moves the pager and leaves edit mode when the album info tab is chosen.
     */
    private void initTabs() {
        tabView = (SwipeTabView) findViewById(R.id.dt6);
        tabView.setOnTabSelectedListener(new SwipeTabView.OnTabSelectedListener() {

            @Override
            public void onTabSelected(int pos) {
                // Stored first because syncListScroll and hideLocationViewIfNeeded read
                // currentTab.
                currentTab = pos;
                syncListScroll(currentTab);
                viewPager.setCurrentItem(currentTab);
                hideLocationViewIfNeeded();
                onSongTabSelected(pos == 0);
                // Edit mode belongs to the song list, so switching to page 1 exits it.
                if (pos == 1 && getEditModeDelegate() != null && getEditModeDelegate().isEditMode()) {
                    getEditModeDelegate().exitEditMode();
                }
            }
        });
        List<String> tabArray = new ArrayList<String>();
        tabArray.add("歌曲列表");
        tabArray.add("专辑信息");
        tabView.setTabArray(tabArray);
        // 初始默认选中的tab
        tabView.setCurrentItem(0);
        // With a custom theme the strip keeps the layout's background; otherwise it takes the
        // skin's TAB color.
        if (!SkinUtils.isCustomTheme()) {
            int themeColor = SkinManager2.getInstance().getColor(SkinColorType.TAB);
            tabView.setBackgroundColor(themeColor);
        }
    }

    /**
     * Allocates the per-page arrays and adds the header spaces. initViews calls it before setting
     * the song adapter, because a header added after setAdapter has no effect.
     */
    private void initListSpaces() {
        pageLoaded = new boolean[2];
        headerSpaces = new View[2];
        footerSpaces = new View[2];

        initHeaderSpaces();
    }

    /**
     * Gives each of the two lists its top Space, sized by the subclass's getHeaderSpaceHeight, so
     * list content starts below the overlaid header.
     */
    protected void initHeaderSpaces() {
        // 初始化所有listview的顶部留空bar
        for (int i = 0; i < 2; i++) {
            addHeaderSpace(i, getListView(i), getHeaderSpaceHeight(i));
        }
    }

    /**
     * Pager adapter over the two fixed page views; each page's key object is the view itself,
     * which is why isViewFromObject compares by identity.
     */
    class PullListPagerAdapter extends PagerAdapter {
        private List<View> pages = new ArrayList<View>();

        public PullListPagerAdapter() {
            pages.add(songPageView);
            pages.add(albumPageView);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Out-of-range positions are ignored rather than throwing.
            if (position >= 0 && position < pages.size()) {
                container.removeView(pages.get(position));
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Rebuilds the page list if it is ever empty, using the current page view fields.
            if (pages.size() <= 0) {
                pages.add(songPageView);
                pages.add(albumPageView);
            }

            if (position >= 0 && position < pages.size()) {
                // Added at child index 0; the returned view becomes the key passed back to
                // destroyItem and isViewFromObject.
                container.addView(pages.get(position), 0);
                return pages.get(position);
            } else {
                // Out-of-range positions log in debug builds and return null.
                if (DebugLog.isDebug)
                    DebugLog.debug("dev-search", "position = " + position + " mListViews.size() " + pages.size());
                return null;
            }
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bc, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both pages are inflated without a parent here; PullListPagerAdapter, built later in
        // onActivityCreated, captures these references.
        albumPageView = LayoutInflater.from(getContext()).inflate(R.layout.bf, null);
        songPageView = LayoutInflater.from(getContext()).inflate(R.layout.bh, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 256 with RESULT_OK reaches the subclass hook; super still receives
        // every result.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 256) {
                onMusicQualitySelected(data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Order matters here: the header sizes must exist before initViews builds the scroll layout,
     * and the delegates must be enabled before initViews reads the pull-list and edit-mode
     * delegates. When offline, the load is skipped and the scroll helpers are left unset for
     * retryLoad to create.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTabs();
        initViewPager();
        statusBarHeight = DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
        screenHeight = DisplayUtils.getScreenHeight(KGCommonApplication.getContext());
        // Full slide header height: 215 dp in pixels plus the status bar, matching the container
        // height set in initScrollLayout.
        slideHeaderHeight = DisplayUtils.dip2px(KGCommonApplication.getContext(), 215.0F) + statusBarHeight;
        tabBarHeight = DisplayUtils.dip2px(KGCommonApplication.getContext(), 50.0F);
        mainHandler = new MainMessageHandler(getWorkLooper());
        requestHandler = createRequestHandler();
        initPullListDelegates();
        hostActivity = getActivity();
        initViews(getView());
        getTitleDelegate().setTitle((CharSequence) "专辑");
        titleMarquee.setText(titleText);
        titleMarquee.setVisibility(View.GONE);
        getTitleDelegate().setRightButtonVisible(false);
        getTitleDelegate().setBackgroundStyle(0);
        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineToast(getContext());
            showLoadFailed();
        } else {
            sendMainEmptyMessage(msgLoadPlaylist);
            setupScrollHelpers();
            observeListHeight(0);
            observeListHeight(1);
        }
    }


    /**
     * Configures the three fade controllers over the header's scrollable range, slideHeaderHeight
     * minus the status bar: the cover fades view d_o, the title fades the title bar, the tab fades
     * tabView. tabScrollHelper stays null until this runs, which retryLoad uses as its sign that
     * setup is still needed.
     */
    private void setupScrollHelpers() {
        coverScrollHelper.setScrollRange(slideHeaderHeight - statusBarHeight);
        coverScrollHelper.setTargetView(findViewById(R.id.d_o));
        coverScrollHelper.setEffect(new CoverFadeEffect());

        titleScrollHelper.setScrollRange(slideHeaderHeight - statusBarHeight);
        titleScrollHelper.setEffect(new TitleFadeEffect());
        titleScrollHelper.setFadeView(getTitleDelegate().getTitleView());

        tabScrollHelper = new ScrollFadeController();

        tabScrollHelper.setScrollRange(slideHeaderHeight - statusBarHeight);
        tabScrollHelper.setEffect(new TitleFadeEffect());
        tabScrollHelper.setFadeView(tabView);
    }

    /**
     * Feeds the header scroll into the fades. A negative value counts as fully collapsed, so with
     * range 430 an input of -1 passes 430 and an input of 200 passes 200. The tab fade runs only
     * with a custom theme and the tab fade preference on, and it receives the raw value.
     */
    public void updateHeaderOffset(int scrollHeight) {
        if (scrollHeight >= 0) {
            coverScrollHelper.onScroll(scrollHeight);
            titleScrollHelper.onScroll(scrollHeight);
        } else {
            coverScrollHelper.onScroll(slideHeaderHeight - statusBarHeight);
            titleScrollHelper.onScroll(slideHeaderHeight - statusBarHeight);
        }
        if (SkinUtils.isCustomTheme() && PreferenceManager2.getInstance().isTabFadeEnabled()) {
            tabScrollHelper.onScroll(scrollHeight);
        }
    }

    private void hideLocationViewIfNeeded() {
        // Hides the location view, if shown, whenever the current tab is not 1.
        if (getLocationViewDeleagate() != null && currentTab != 1) {
            if (getLocationViewDeleagate().isShowing()) {
                getLocationViewDeleagate().hideLocationView();
            }
        }
    }

    /**
     * Aligns one page's list with the shared header so switching pages does not make the header
     * jump. With no laid-out child nothing happens.
     */
    private void syncListScroll(int currentFlipper) {
        if (scrollLayout == null)
            return;

        ListView lv = getListView(currentFlipper);
        if (lv == null) {
            return;
        }
        int currentFirstVisibleItem = lv.getFirstVisiblePosition();
        if (lv.getChildAt(0) != null) {
            // 上滑时顶部视图的top
            int iCurTop = lv.getChildAt(0).getTop();

            // Header not fully collapsed: put item 0 at minus the header's scrollY, e.g. scrollY
            // 200 gives setSelectionFromTop(0, -200).
            if (scrollLayout.getScrollY() < scrollLayout.getLimmitHeight()) {
                lv.setSelectionFromTop(0, -scrollLayout.getScrollY()); // 移动相应的滚动高度
            }
            else {
                // 可视的item是第0个，且顶部为0或只覆盖了一部分
                if (currentFirstVisibleItem <= 0 && (iCurTop == 0 || iCurTop >= -scrollLayout.getLimmitHeight())) {
                    lv.setSelectionFromTop(0, -scrollLayout.getScrollY()); // 移动相应的滚动高度
                }
            }
        }
    }

    private void initViewPager() {
        viewPager = (SwipeViewPage) findViewById(R.id.dsl);
        // A limit of 2 keeps both pages attached, so neither list loses its header space or scroll
        // position when off screen.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new ViewPager.e_2() {

            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {
                // While swiping, once page 0 is loaded, skinFrameLayout shows only on page 0 and
                // slides left with the pager; tabView follows the same offset.
                if (pageLoaded[0]) {
                    skinFrameLayout.setVisibility(position != 0 ? View.GONE : View.VISIBLE);
                    skinFrameLayout.setTranslationX(-positionOffsetPixels);
                }
                tabView.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            // Shows or hides lifecycleDelegate for every selection, but returns early when a tab
            // click already set currentTab, so tab and pager do not re-trigger each other.
            public void handlePageSelected(int position, boolean smoothScroll) {
                if (lifecycleDelegate != null) {
                    if (position == 0) {
                        lifecycleDelegate.onShow();
                    } else {
                        lifecycleDelegate.onHide();
                    }
                }
                if (position == currentTab) {
                    return;
                }
                if (position >= 0 && position < 2) {
                    currentTab = position;
                    tabView.setCurrentItem(currentTab);
                    viewPager.setCurrentItem(currentTab);
                    hideLocationViewIfNeeded();
                }
            }

            @Override
            public void b_(int position) {
                // Selecting page 1 logs the album info tab trace, and skinFrameLayout is shown
                // only on page 0.
                if (position == 1) {
                    BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.ALBUM_INFO_TAB).setSource(getSourcePath()));
                }
                skinFrameLayout.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void h_(int state) {
                // A state of 1 pre-aligns the page that is not current, i.e. the one about to come
                // into view.
                if (state == 1) {
                    syncListScroll(1 - currentTab);
                }
            }

            @Override
            public void a(int position, boolean fromUser) {
                // DataCollector failures are swallowed so that selection handling still runs.
                try {
                    DataCollector.getInstance().onPageSelected(this);
                } catch (Throwable ignored) {
                }
                handlePageSelected(position, fromUser);
            }
        });
        viewPager.setSwipeCallback(new SwipeViewPage.SwipeCallback() {

            @Override
            public boolean canSwipeLeft() {
                return currentTab > 0;
            }

            @Override
            public boolean canSwipeRight() {
                // Without a menu, swiping right is always allowed; with one, it is blocked on the
                // last child page.
                if (!hasMenu()) {
                    return true;
                }
                if (currentTab != viewPager.getChildCount() - 1) {
                    return true;
                }
                return false;
            }

        });
        viewPager.setAdapter(new PullListPagerAdapter());
    }


    /**
     * Enables the play-mode, title, pull-list and edit-mode delegates in that order, then lets
     * subclasses add theirs in initDelegates. The pull-list menu listener routes every row menu
     * action and row click.
     */
    private void initPullListDelegates() {
        if (playModeEnabled)
            enablePlayModeDelegate();

        enableTitleDelegate();

        enableKGPullListDelegate(new DelegateFactory.DelegateMenuListener() {

            @Override
            public boolean isItemEnabled(int position) {
                return isPositionEnabled(position);
            }

            @Override
            public void onItemMenuToggle(int position) {
                // 列表不在编辑状态的时候
                if (!getEditModeDelegate().isEditMode()) {
                    songAdapter.toggleMenu(position);
                }
            }

            @Override
            public void onMenuItemClick(MenuItem item, final int position, final View anchor) {
                // For a song with publish state 3, every menu action except cza is ignored; cza
                // falls through to the file confirm dialog.
                if (item.getItemId() != R.id.cza && songAdapter.getSong(position).getPublishState() == 3) {
                    return;
                }
                DebugLog.debug("devtag", "统计路径更新-----" + getSourcePath());
                ClickTraceTask.traceMenuClick(item.getItemId(), getApplicationContext(), getSourcePath());

                int itemId = item.getItemId();
                // Each branch below handles one menu item id against the song at that adapter
                // position.
                if (itemId == R.id.cyz) {
                    final KGSong track = songAdapter.getSong(position);

                    final List<KGSong> queue = new ArrayList<KGSong>();
                    queue.add(track);
                    // Registers the single song with SearchPlayManager under this class's name
                    // before adding it to the play list.
                    SearchPlayManager.getInstance().add(
                            new SearchPlayManager.SearchPlayItem(AbstractNetSongPullListFragment.this.getClass().getName(), KGMusic.fromSongs(queue)));
                    final Initiator initiator = Initiator.create(getPageKey());
                    KGSystemUtil.addToPlayList(getContext(), initiator, track, -1L, "AbstractNetSongPullListFragment",
                            getCloudIdentifySourceName());

                } else if (itemId == R.id.cyx) {
                    final KGSong track = songAdapter.getSong(position);
                    FavTagHelper.getInstance().addToFavorite(getPageKey(), track.toMusic(), "AbstractNetSongPullListFragment",
                            getContext().getMusicFeesDelegate());
                } else if (itemId == R.id.czr) {
                    // Sharing needs both a network connection and the online mode; each failure
                    // shows its own toast.
                    if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                        showToast(R.string.c2a);
                        return;
                    }
                    if (!EnvManager.isOnline()) {
                        DisplayUtils.showOfflineToast(getContext());
                        return;
                    }
                    final Initiator initiator = Initiator.create(getPageKey());
                    ShareSong shareSong = ShareSong.fromKGSong(songAdapter.getSong(position));
                    shareSong.statSource = "14";
                    shareSong.statType = "1";
                    ShareUtils.share(getContext(), initiator, shareSong);

                } else if (itemId == R.id.cz4 || itemId == R.id.czv || itemId == R.id.cz5) {
                    final KGSong kgSong = songAdapter.getSong(position);
                    boolean isHQ = false;

                    // The czv item requests the high-quality download; cz4 and cz5 download with
                    // isHQ false.
                    if (itemId == R.id.czv) {
                        isHQ = true;
                    }

                    if (kgSong != null) {
                        // Songs listed in playlist mode are tagged with source type 10011 before
                        // download.
                        if (getBillType() == SongListAdapter.MODE_PLAYLIST_TAG.shortValue()) {
                            kgSong.setSourceType(10011);
                        }
                        String downPath = DownloadPaths.getPath("/mixes/down_c/default/");
                        DownloadTraceModel traceModel = new DownloadTraceModel();
                        traceModel.setSelectMode(DownloadTraceTypes.EasyTraceSourceType.Single);
                        traceModel.setMediaType("单曲");
                        traceModel.setExtraInfo("下载弹窗");
                        traceModel.setItemType(1);
                        traceModel.setFeeInfo(kgSong.getFeeInfo());
                        downloadMusicWithSelector(kgSong, downPath, isHQ, traceModel);
                    }
                } else if (itemId == R.id.czj) {
                    // The position is queued now and played by playHandler only after the insert
                    // animation finishes; several quick taps queue several positions.
                    pendingPositions.add(position);
                    ActionSheetHelper.animateInsertSong(hostActivity, anchor, new ActionSheetHelper.ActionSheetCallback() {

                        @Override
                        public void onAnimationEnd() {
                            playHandler.sendEmptyMessage(1);
                        }
                    });

                } else if (itemId == com.zaltatro.common.R.id.pop_rightmenu_play) {
                    Initiator initiator = Initiator.create(getPageKey());
                    PlaybackServiceUtil.insertPlay(getApplicationContext(), songAdapter.getSong(position), true, initiator, getContext()
                            .getMusicFeesDelegate());
                } else if (itemId == R.id.cza) {
                    final KGSong track = songAdapter.getSong(position);
                    ConfirmDialogHelper.showKGMusicConfirmFile(track.toMusic(), AbstractNetSongPullListFragment.this);
                } else if (itemId == R.id.cz2) {
                    KGSong track = songAdapter.getSong(position);
                    CommentHelper.openComment(AbstractNetSongPullListFragment.this, track.getHashValue(), track.getDisplayName(), 3, null, "播放展开栏", track);
                } else if (itemId == R.id.czd) {
                    MvPlayHelper.checkAndOpenMvFromSongList(songAdapter.getDatas(), getSourcePath(), position, 2);

                } else if (itemId == R.id.cyu) {
                    enterLiveRoom(position);
                } else if (itemId == R.id.cz8) {
                    GoHotUtil.openGoHot(songAdapter.getSong(position));
                }
            }

            private void enterLiveRoom(int position) {
                // Requires network and online mode, then opens the singer's live room with a
                // source path ending in 歌单详情.
                if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                    showToast(R.string.c2a);
                } else if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineToast(getActivity());

                } else {
                    KGSong track = songAdapter.getSong(position);
                    if (track != null) {
                        RoomEnterUtil.enterRoom(track.getSingerId(), track.getSingerName(),
                                track.getHashValue(), getActivity(),
                                getRoomSource(),
                                SourcePathTracer.create().append(
                                        getSourcePath()).append("歌单详情").toString(),
                                track.getMixId(), "");
                    }

                }
            }

            @Override
            public void onItemClick(final ListView l, final View v, final int position, long id) {
                if (DebugLog.isDebug) {
                    DebugLog.trace("test1", "1111111111111111111111position:" + position);

                }

                boolean hasInternet = DisplayUtils.isNetworkAvailable(getApplicationContext());
                boolean online = EnvManager.isOnline();

                boolean bNetworkCheck = PreferenceManager2.getInstance().isNetworkCheckEnabled();
                // The check is skipped only when there is network, the app is online and the
                // network-check preference is off; otherwise it runs.
                if (hasInternet && online && !bNetworkCheck) {

                } else {
                    // List positions include the header Space, so with one header, list position 3
                    // is adapter index 2.
                    int playingPosition = position - l.getHeaderViewsCount();
                    if (playingPosition < songAdapter.getCount()) {
                        KGSong song = songAdapter.getSong(playingPosition);
                        if (song == null) {
                            return;
                        }

                        // Tapping the song that is already playing pauses it without any network
                        // checks.
                        if (PlaybackServiceUtil.comparePlaySongAndInputSong(song) && PlaybackServiceUtil.isPlaying()) {
                            PlaybackServiceUtil.pause(7);
                            return;
                        }

                        boolean isCache = song.isCached();
                        int cacheType = KGSongDao.getDownloadFileCacheType(song,
                                DataChecks.getCurrentQuality(getApplicationContext()));

                        // A cache type other than -1, or a cached song, can play offline;
                        // otherwise no network, offline mode or a mobile network each stops here
                        // with its own message or dialog.
                        if (cacheType != -1 || isCache) {
                        } else {
                            if (!hasInternet) {
                                showToast(R.string.c2a);
                                return;
                            } else if (!online) {
                                DisplayUtils.showOfflineToast(getContext());
                                return;
                            } else if (DisplayUtils.isMobileNetwork(getActivity())) {
                                DisplayUtils.showMobileNetworkDialog(getActivity(), "继续播放");
                                return;
                            }

                        }
                    }
                }

                // Same header-adjusted index as above; clicks on the footer rows fail the count
                // check and only set needsRefresh.
                final int songsPosition = position - l.getHeaderViewsCount();

                if (songsPosition < songAdapter.getCount()) {
                    final KGSong songs = songAdapter.getSong(songsPosition);
                    AbstractNetSongPullListFragment.this.notifyDataSetChanged(songAdapter);

                    // The tapped song is the current track: toggle between pause and play.
                    if (PlaybackServiceUtil.comparePlaySongAndInputSong(songs)) {
                        if (DebugLog.isDebug) {
                            DebugLog.trace("test1", "222222222222222222222222222");
                        }
                        if (DebugLog.isDebug) {
                            DebugLog.trace("test1", "position:" + songsPosition);
                        }
                        if (PlaybackServiceUtil.isPlaying()) {
                            PlaybackServiceUtil.pause(7);
                        } else {
                            PlaybackServiceUtil.play();
                            FeeTopBarListenerRegistry.getInstance().notifyEntries(false, songs);
                        }
                        lastClickedPosition = songsPosition;
                    } else {
                        if (lastClickedPosition == songsPosition && PlaybackServiceUtil.comparePlaySongAndInputSong(songs)) {
                            if (DebugLog.isDebug) {
                                DebugLog.trace("test1", "333333333333333333333333");
                            }
                            if (DebugLog.isDebug) {
                                DebugLog.trace("test1", "position:" + songsPosition);
                            }
                            View anchor = l.getChildAt(songsPosition - l.getFirstVisiblePosition()
                                    + l.getHeaderViewsCount());
                            if (anchor == null) {
                                anchor = v;
                            }
                            ActionSheetHelper.animateToPlayNote(getApplicationContext(), anchor, new ActionSheetHelper.ActionSheetCallback() {

                                @Override
                                public void onAnimationEnd() {
                                    PlaybackServiceUtil.play();
                                    FeeTopBarListenerRegistry.getInstance().notifyEntries(false, songs);
                                }

                            });

                        } else {
                            // A different song: move the progress view from the previously tapped
                            // row to this one, animate, then play the whole list from this index
                            // with forcePlay.
                            if (DebugLog.isDebug) {
                                DebugLog.trace("test1", "4444444444444444444444444444444");
                            }
                            if (DebugLog.isDebug) {
                                DebugLog.trace("test1", "position:" + songsPosition);
                            }

                            // The old row is found through its visible child index, so a row
                            // scrolled off screen is simply not updated.
                            View lastChild = getKGPullListDelegate().getListView().getChildAt(lastPlayedIndex
                                    - l.getFirstVisiblePosition() + l.getHeaderViewsCount());
                            if (lastChild != null && lastChild.findViewById(android.R.id.progress) != null) {
                                lastChild.findViewById(android.R.id.progress).setVisibility(View.INVISIBLE);
                            }
                            if (v.findViewById(android.R.id.progress) != null) {
                                v.findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
                            }
                            lastPlayedIndex = songsPosition;

                            if (songs != null) {
                                View anchor = l.getChildAt(songsPosition - l.getFirstVisiblePosition()
                                        + l.getHeaderViewsCount());
                                if (anchor == null) {
                                    anchor = v;
                                }
                                ActionSheetHelper.animateToPlayNote(getApplicationContext(), anchor, new ActionSheetHelper.ActionSheetCallback() {

                                    @Override
                                    public void onAnimationEnd() {
                                        playSongs(songsPosition, true, false);
                                    }
                                });
                                lastClickedPosition = songsPosition;
                            }
                        }
                    }
                }
                // Makes the next metachanged broadcast redraw every row.
                needsRefresh = true;
            }
        });

        // Mirrors the edit-mode selection count and select-all state into superiorHeader. On exit
        // it restores the header's normal mode, calls onEditModeChanged(false) and hides the
        // location view.
        enableEditModeDelegate(new EditModeDelegate.EditModeCallback() {

            @Override
            public void onSelectedCountChanged(String len) {
                if (superiorHeader != null)
                    superiorHeader.countText.setText(len);
            }

            @Override
            public void onSelectionChanged() {
                if (superiorHeader != null)
                    superiorHeader.selectAll.setChecked(getEditModeDelegate().isAllSelected());
            }

            @Override
            public void onSelectAllChanged(boolean checked) {
                if (superiorHeader != null)
                    superiorHeader.selectAll.setChecked(checked);
            }

            @Override
            public void onExitEditMode() {
                if (superiorHeader != null)
                    superiorHeader.showNormalMode();
                onEditModeChanged(false);
                if (getLocationViewDeleagate() != null) {
                    if (getLocationViewDeleagate().isShowing()) {
                        getLocationViewDeleagate().hideLocationView();
                    }
                }
            }
        }, songPageView);

        initDelegates();
    }


    /**
     * Playlist mode when isSpecialMode is set; used for the adapter's mode and for the download
     * source type.
     */
    public short getBillType() {
        return isSpecialMode ? SongListAdapter.MODE_PLAYLIST : SongListAdapter.MODE_DEFAULT;
    }

    /**
     * Looks up the views, registers actionReceiver, adds the header spaces, builds songAdapter
     * with its footer, and sets up the location and song-count views. The header spaces must be
     * added before setAdapter.
     */
    private void initViews(View root) {
        headerTitleView = (TextView) findViewById(R.id.e03);
        topBackImage = (ImageView) findViewById(R.id.ay0);
        toolbarLeftView = findViewById(R.id.eqn);
        toolbarRightView = findViewById(R.id.eqo);
        // The back image consumes every touch so it does not reach the views beneath it.
        topBackImage.setOnTouchListener(new View.OnTouchListener() {

            public boolean handleTouch(View v, MotionEvent event) {
                return true;
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    DataCollector.getInstance().onTouch(v, event);
                } catch (Throwable ignored) {
                }
                return handleTouch(v, event);
            }
        });
        skinFrameLayout = (SkinMainFramLyout) findViewById(R.id.abv);
        primaryButtonLayout = (SkinMainFramLyout) findViewById(R.id.eqr);
        contentFrame = (FrameLayout) root.findViewById(R.id.c12);
        // Pads the content below the status bar.
        contentFrame.setPadding(0, DisplayUtils.getStatusBarPadding(), 0, 0);
        contentLayout = (LinearLayout) root.findViewById(R.id.c6p);
        loadFailureView = (KGLoadFailureCommonView1) root.findViewById(R.id.d5n);
        loadFailureHelper = LoadFailureControllerBuilder.create().setFailureView(loadFailureView).build();
        commonEmptyView = root.findViewById(com.zaltatro.common.R.id.common_empty);

        placeholderView = root.findViewById(R.id.yz);
        loadingView = (CommonLoadingView) root.findViewById(R.id.d13);
        primaryButton = (Button) root.findViewById(R.id.hb);
        secondaryButton = (Button) root.findViewById(R.id.h8);

        // Each drawable is mutated before tinting so that the white filter stays on this button's
        // copy instead of the shared drawable state.
        for (int i = 0; i < secondaryButton.getCompoundDrawables().length; i++) {
            if (secondaryButton.getCompoundDrawables()[i] != null) {
                secondaryButton.getCompoundDrawables()[i].mutate();
                secondaryButton.getCompoundDrawables()[i].setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);
            }
        }

        // Tapping the failure view retries through retryLoad, which checks the network again
        // first.
        loadFailureView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                retryLoad();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable ignored) {
                }
                handleClick(v);
            }
        });
        registerForContextMenu(getKGPullListDelegate().getListView());
        scrollLayout = (KGScrollRelateLayout) findViewById(R.id.dae);
        initScrollLayout(scrollLayout);
        titleMarquee = (MarqueeTextView) findViewById(R.id.bde);
        // Actions handled by actionReceiver; onDestroyView unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.listchanged");
        filter.addAction("com.zaltatro.android.music.changeto_stopstate");
        filter.addAction("com.zaltatro.android.net_music_list_edit_mode_action");
        filter.addAction("com.zaltatro.android.add_net_fav_success");
        filter.addAction("com.zaltatro.android.action.offline_list_refresh");
        filter.addAction("com.zaltatro.android.action.local_audio_change");
        filter.addAction("com.zaltatro.android.action.cache_complete");
        filter.addAction("com.zaltatro.android.action.finish_login");
        filter.addAction("com.zaltatro.android.cloud_music_saved");
        filter.addAction("com.zaltatro.android.user_login_success");
        filter.addAction("com.zaltatro.android.user_logout");
        filter.addAction("android.intent.action.cloudmusic.success");
        filter.addAction("com.zaltatro.android.clear_song_cache");
        filter.addAction("com.zaltatro.android.music.metachanged");

        BroadcastHelper.registerReceiver(actionReceiver, filter);

        initListSpaces();

        slideController = new AsyncImageLoader(hostActivity);

        // 先设置adapter和公有的listener
        getKGPullListDelegate().getListView().setHeaderDividersEnabled(false);
        getKGPullListDelegate().getListView().setDivider(null);
        getKGPullListDelegate().getListView().setSlideEnable(isSlideEnabled());
        // Adapter built with the pull-list menu listener and the current bill type; init must run
        // before it is attached or handed to lifecycleDelegate.
        songAdapter = new AlbumDetailAdapter(this, false, null, getKGPullListDelegate()
                .getMenuListener(), null, AnimationHelper.createMenu(this), getBillType());
        songAdapter.init();
        songAdapter.setAdapterListener(new SongListAdapter.AdapterListener() {
        });

        if (lifecycleDelegate != null) {
            lifecycleDelegate.setAdapter(songAdapter);
            lifecycleDelegate.init();
        }

        // Footer with the no-songs message, hidden until a load turns up no songs or a removed
        // album.
        View footerview = getLayoutInflater().inflate(R.layout.ady, null);
        noSongsView = footerview.findViewById(R.id.h5t);
        noSongsText = (TextView) footerview.findViewById(R.id.h5v);
        noSongsText.setText("该专辑暂无歌曲");
        noSongsView.setVisibility(View.GONE);

        ((AlbumDetailListView) getKGPullListDelegate().getListView())
                .setPrePublishListener(new AlbumDetailListView.PrePublishListener() {
                    @Override
                    public void onPaidItemClick() {
                        showNotOnlineTip();
                    }
                });

        getKGPullListDelegate().getListView().setAdapter(songAdapter);
        // The integer tag is read in onScrollStateChanged to find the other page as 1 minus this
        // tag.
        getKGPullListDelegate().getPullListView().setTag(0);
        getKGPullListDelegate().getPullListView().addFooterView(footerview);

        showLoadingView();

        initExtraViews();

        locationViewDelegate = new LocationDelegate.ListViewLocationTarget(getListDelegate().getListView(), songAdapter);

        // The locator target wraps the song list and adapter and is bound to songPageView.
        enableLocationViewDeleagate(locationViewDelegate, this, 8, true, songPageView);
        getLocationViewDeleagate().initLocationSize();

        // Song-count row, inflated hidden; showSongCount fills and shows it.
        songCountContainer = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.c8p, null);
        songCountView = (TextView) songCountContainer.findViewById(R.id.aaj);
        songCountContainer.setVisibility(View.GONE);

    }

    protected void showNoSongsMessage() {
        noSongsText.setText("抱歉，暂时找不到歌曲");
        noSongsView.setVisibility(View.VISIBLE);
    }

    /**
     * Clears any loaded songs and shows 此专辑已下架 (album removed) in the list footer.
     */
    public void showRemovedAlbum() {
        if (songAdapter != null){
            songAdapter.clearData();
        }
        noSongsView.setVisibility(View.VISIBLE);
        noSongsText.setText("此专辑已下架");
    }

    /**
     * Hook for the menu listener's isItemEnabled; by default every row is enabled.
     */
    protected boolean isPositionEnabled(int position) {
        return true;
    }

    protected void hideNoSongs() {
        noSongsView.setVisibility(View.GONE);
    }

    /**
     * Reload path from the failure view. It repeats the network and online checks, marks the
     * tracker as a retry, and creates the scroll helpers if the first load ran offline and skipped
     * them.
     */
    protected void retryLoad() {
        if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
            showToast(R.string.c2a);
        } else if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineToast(getContext());
        } else {
            refreshPending = true;
            if (loadTracker != null) {
                loadTracker.setRetry(true);
            }
            if (tabScrollHelper == null) {
                setupScrollHelpers();
                observeListHeight(0);
                observeListHeight(1);
            }
            showLoadingView();
            sendMainEmptyMessage(msgLoadPlaylist);
        }
    }


    /**
     * Shows the favourited header state when playlistId is above 0 and a user is logged in;
     * nothing changes while primaryButton is null.
     */
    protected void updateCollectState() {
        if (playlistId > 0 && UserPrefs.getUserId() > 0L) {
            if (primaryButton != null) {
                if (superiorHeader != null)
                    superiorHeader.setFavorited(true);
                onCollectedStateShown();
            }
        } else {
            if (primaryButton != null) {
                if (superiorHeader != null)
                    superiorHeader.setFavorited(false);
            }
        }
    }

    protected boolean isPositionUnavailable(int position) {
        return isSongUnavailable(songAdapter.getSong(position));
    }

    /**
     * Publish state 3 blocks the song and shows the not-online tip; a null song counts as
     * available.
     */
    protected boolean isSongUnavailable(KGSong song) {
        if (song != null && song.getPublishState() == 3) {
            showNotOnlineTip();
            return true;
        }
        return false;
    }

    protected void showNotOnlineTip() {
        // One dialog instance is reused for every tip.
        if (tipDialog == null) {
            tipDialog = new MessageDialog(getContext());
        }
        tipDialog.setMessage("歌曲还未上线喔，请耐心等待~");
        tipDialog.setButtonMode(1);
        tipDialog.setTitleVisible(false);
        tipDialog.setPositiveHint("知道了");
        tipDialog.show();
    }

    protected void hideView(View vv) {

        vv.setVisibility(View.GONE);

    }

    @Override
    protected void showDownloadErrorMsg(String message) {
        super.showDownloadErrorMsg(message);
    }

    protected void updateSuperiorTabState() {
        // Collect state comes from the subclass's isCollected; -1L is passed as the count
        // argument.
        if (isCollected()) {
            if (superiorHeader != null)
                superiorHeader.setCollectState(true, -1L);
        } else {
            if (superiorHeader != null)
                superiorHeader.setCollectState(false, -1L);
        }
    }

    protected abstract NetworkRequest2 createRequest();

    public abstract boolean isCollected();

    protected void onCollectedStateShown() {
    }

    public void refreshCollectState() {
        updateCollectState();
    }

    /**
     * After the collect animation, plays the list from this position without forcePlay, passing
     * the offline-album flag, then redraws.
     */
    protected void onCollectClickAction(final int position, View v, final boolean isOffLineAlbum) {
        ActionSheetHelper.animateCollect(getContext(), v, new ActionSheetHelper.ActionSheetCallback() {

            @Override
            public void onAnimationEnd() {
                playSongs(position, false,isOffLineAlbum);
                lastClickedPosition = position;
                refreshSongList();
            }
        });
    }

    private void refreshSongList() {
        notifyDataSetChanged(songAdapter);
    }

    /**
     * Plays the whole adapter list starting at the clicked song. Null or empty arrays do nothing.
     */
    private void playSongs(int position, boolean forcePlay, boolean isOffLineAlbum) {
        KGSong[] songs = songAdapter.getSongArray();
        KGSong songTemp = songAdapter.getSong(position);
        if (songs != null && songs.length > 0) {
            int start = 0;
            // Finds the start index by identity, keeping the last match and defaulting to 0: for
            // [A, B, C] with B clicked, start is 1.
            for (int i = 0; i < songs.length; i++) {
                if (songs[i] == songTemp) {
                    start = i;
                }
            }

            final KGSong[] queue = new KGSong[1];
            queue[0] = songs[start];
            MusicTraceTask.traceSource(PlaySourceKey.create(queue[0].getHashValue(), "", queue[0].getSourceInfo()));

            if (forcePlay && songs.length > start && songs[start] != null) {
                songs[start].setForcePlay(true);
            }

            // Every song in the queue is stamped with play source id 1017, not only the started
            // one.
            for (KGSong song : songs) {
                song.playSourceId = 1017;
            }

            final Initiator initiator = Initiator.create(getPageKey());
            PlaybackServiceUtil.playAll(hostActivity, songs, start, -3L, initiator,
                    getContext().getMusicFeesDelegate(2), isOffLineAlbum);

            // Reports the queue length to the subclass hook.
            onSongsPlayed(songs.length);
        }
    }

    /**
     * Runs on a background executor: finds the local playlist row for this album id with type 2,
     * updates its song count to billsData's total, and posts PlaylistChangedEvent. Does nothing
     * unless both billsData and albumInfo are loaded.
     */
    protected void collectAlbum() {
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                if (billsData != null && albumInfo != null) {
                    int localId = (int) KGPlayListDao.queryPlaylistId(albumInfo.album_id, 2);
                    Playlist list = new Playlist();
                    list.setListId(localId);
                    list.setSongCount(billsData.getTotal());
                    int plId = KGPlayListDao.updatePlaylist(list);
                    if (DebugLog.isDebug) {
                        DebugLog.debug("devuser", "收藏：" + localPlaylistId + " " + localId + " " + albumInfo.album_id
                                + " " + billsData.getTotal() + " " + plId);
                    }
                    EventBus.getDefault().post(new PlaylistChangedEvent());
                }
            }
        });
    }

    @Override
    protected boolean loadData() {
        try {
            // Tracker timing: a retry resets, restarts and starts with request type 5; a first
            // load starts with load type 3.
            if (loadTracker != null && loadTracker.isEnabled()) {
                if (refreshPending) {
                    refreshPending = false;
                    loadTracker.reset();
                    loadTracker.restart();
                    loadTracker.start();
                    loadTracker.setRequestType(5);
                } else {
                    loadTracker.start();
                    loadTracker.setLoadType(3);
                }
            }
            // Songs are fetched before album info; an exception from either skips the rest and
            // fails the load.
            billsData = requestSongs("");
            albumInfo = requestAlbumInfo("");
            ScanUtil.scanSongs(billsData.getSongs(), false);
            if (loadTracker != null && loadTracker.isEnabled()) {
                // The tracker records success along with whether any songs came back.
                loadTracker.setResult(true, billsData != null && billsData.getSongs() != null
                        && billsData.getSongs().size() > 0);
                loadTracker.end();
            }
            networkTask = createRequest();
        } catch (Exception e) {
            // Any exception reports a GuessStatEvent and closes the tracker as an error before
            // returning false.
            StatisticsReporter.send(new GuessStatEvent(KGApplication.getContext(), 2));
            DebugLog.printException(e);
            if (loadTracker != null && loadTracker.isEnabled()) {
                loadTracker.markError();
                loadTracker.setResult(false, false);
                loadTracker.end();
            }
            return false;
        }
        // The load succeeds only when the song result is not null; album info may still be null.
        return billsData != null;
    }

    @Override
    protected void notifyDataSetChanged(final BaseAdapter adapter) {
        if (adapter == null)
            return;

        adapter.notifyDataSetChanged();
    }

    /**
     * Binds a finished load. The tracker is reported first, then songs or the empty tip, then the
     * collect state, then album fields. The tab strip and button frames are shown and
     * onAlbumInfoLoaded is called whether or not album info arrived.
     */
    @Override
    protected void onDataLoaded() {
        updateSongListState(billsData != null);
        if (billsData != null) {
            if (!hasLoadedOnce) {
                hasLoadedOnce = true;
                songAdapter.notifyDataSetChanged();
            }
            ArrayList<KGSong> list = billsData.getSongs();
            // A non-empty list fills the adapter, sizes page 0's filler for its count and updates
            // both count displays; an empty list shows the no-songs message instead.
            if (list != null && list.size() > 0) {
                songAdapter.setData(list);
                setupListPage(list.size(), 0);
                showListFooter(footerSpaces[0]);
                notifyDataSetChanged(songAdapter);
                getEditModeDelegate().refreshSelection();
                showListContent(true);
                showSongCount(list.size());
                if (superiorHeader != null) {
                    superiorHeader.countText.setText(String.valueOf(billsData.getTotal()));
                }
                hasSongs = true;
            } else {
                notifyDataSetChanged(songAdapter);
                showSongList();
                showEmptyTip();
            }
            refreshCollectState();
            updateSuperiorTabState();
            onListUpdated();
            if (superiorHeader != null) {
                superiorHeader.setContentVisible(true);
            }
            if (albumInfo != null) {
                albumName = albumInfo.album_name;
                authorName = albumInfo.author_name;
                albumIntro = albumInfo.intro;
                coverUrl = albumInfo.sizable_cover;
                publishDate = albumInfo.publish_date;
                albumId = albumInfo.album_id;
                AlbumAuthor author;
                // The first author in the list supplies authorId; with none, authorId keeps its
                // old value.
                if (albumInfo.authors != null && !albumInfo.authors.isEmpty()) {
                    author = albumInfo.authors.get(0);
                } else {
                    author = null;
                }
                if (author != null) {
                    authorId = (int) author.authorId;
                }
                bindAlbumInfo(albumInfo, hasSongs);
                // A first page under 50 songs is treated as complete: 30 songs hides the footer
                // and disables load more, 50 keeps both.
                if (list != null && list.size() < 50) {
                    hideListFooter(footerSpaces[0]);
                    getListFooter().setLoadMoreEnabled(false);
                }
                // The resized cover URL is computed after bindAlbumInfo, so inside bindAlbumInfo
                // the coverUrl field still holds sizable_cover.
                if (resizeCover || lowQualityCover || compactCover) {
                    coverUrl = DisplayUtils.getSizedImageUrl(getContext(), albumInfo.sizable_cover, 1, true);
                    originalCoverUrl = null;
                }
            } else {
                // Without album info the header scroll listener is attached to songListView here.
                attachScrollListener();
            }
        }
        tabView.setVisibility(View.VISIBLE);
        skinFrameLayout.setVisibility(View.VISIBLE);
        primaryButtonLayout.setVisibility(View.VISIBLE);
        onAlbumInfoLoaded(albumInfo);
        if (lifecycleDelegate != null) {
            lifecycleDelegate.onDataLoaded();
        }
    }

    protected void attachScrollListener() {
        // Posted so the listener is set on a later pass of the main loop, not during the current
        // bind.
        songListView.post(new Runnable() {

            @Override
            public void run() {
                songListView.setOnScrollListener(headScrollListener);
            }
        });
    }

    protected void onListUpdated() {

    }

    @Override
    public void onDestroyView() {
        // Pending messages on both handlers are dropped before the view goes away so none of them
        // touch released views.
        mainHandler.removeCallbacksAndMessages(null);
        requestHandler.removeCallbacksAndMessages(null);
        BroadcastHelper.unregisterReceiver(actionReceiver);
        DownloadManager2.getInstance().removeOfflineListener(offlineListener);
        super.onDestroyView();
        if (lifecycleDelegate != null) {
            lifecycleDelegate.onDestroy();
        }

    }

    @Override
    public void onFragmentResume() {
        // Sets activity index 29 before the base resume logic runs.
        EnvManager.setActivityIndex(29);
        super.onFragmentResume();
        if (lifecycleDelegate != null) {
            lifecycleDelegate.onShow();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lifecycleDelegate != null) {
            lifecycleDelegate.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (lifecycleDelegate != null) {
            lifecycleDelegate.onPause();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (lifecycleDelegate != null) {
            lifecycleDelegate.onHide();
        }
    }

    /**
     * Created lazily; the source id is refreshed to albumId on every call so that an id assigned
     * after loading is picked up.
     */
    private ExposureHelper getExposureHelper() {
        if (exposureHelper == null) {
            exposureHelper = new ExposureHelper("乐库");
        }
        exposureHelper.setSourceId(String.valueOf(albumId));

        return exposureHelper;
    }

    /**
     * Item count reported by updateSongListState; 0 unless a subclass overrides it.
     */
    protected int getLoadItemCount() {
        return 0;
    }

    /**
     * 跳转到编辑模式
     */
    @Override
    public void turnToEditMode() {
        // Edit mode needs at least one song; it uses edit type 4 and the title last received from
        // the edit-mode broadcast.
        SongListAdapter songAdapter = getSongListAdapter();
        if (songAdapter != null && songAdapter.getCount() > 0) {
            getLocationViewDeleagate().hideLocationView();
            getEditModeDelegate().setEditType(4);
            getEditModeDelegate().setTitle(editTitle);
            getEditModeDelegate().setSourcePath(getSourcePath());
            getEditModeDelegate().enterEditMode(songAdapter, getKGPullListDelegate().getListView());
            superiorHeader.showSelectMode();
        } else {
            showToast(com.zaltatro.common.R.string.to_editmode_song_is_empty);

        }

    }

    protected SongListAdapter getSongListAdapter() {
        return songAdapter;
    }

    /**
     * Collect flow: network, then online, then login. Without login it logs the attempt and opens
     * login, directly or after the guide dialog's confirm, setting pendingLogin so the
     * cloud_music_saved broadcast finishes the collect.
     */
    protected void onCollectClick(View anchor) {
        if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
            showToast(R.string.c2a);
        } else if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineToast(getContext());
        } else {
            if (!UserPrefs.isLogin()) {
                StatisticsReporter.reportEvent(ClickTraceEvents.COLLECT_WITHOUT_LOGIN);
                if (MusicFeeGuideDialog.isGuideEnabled()) {
                    MusicFeeGuideDialog dialog = new MusicFeeGuideDialog(hostActivity);
                    dialog.setListener(new MusicFeeGuideDialog.MusicFeeGuideListener() {

                        @Override
                        public void onConfirm() {
                            KGSystemUtil.startLoginFragment(getContext(), false, "收藏");
                            StatisticsReporter.reportTask(new EasyTraceTask(getApplicationContext(), EasyTraceEvent.LOGIN_FROM_COLLECT).setSource(getSourcePath()));
                            pendingLogin = true;
                        }
                    });
                    dialog.show();
                } else {
                    KGSystemUtil.startLoginFragment(getContext(), false, "收藏");
                    StatisticsReporter.reportTask(new EasyTraceTask(getApplicationContext(), EasyTraceEvent.LOGIN_FROM_COLLECT).setSource(getSourcePath()));
                    pendingLogin = true;
                }
                return;
            }

            // With a logged-in user the subclass's collect runs after SearchPlayManager is
            // cleared.
            BackgroundServiceUtil.trace(new EasyTraceTask(getApplicationContext(), EasyTraceEvent.COLLECT_ALBUM).setSource(getSourcePath()));
            SearchPlayManager.getInstance().clear();
            collect(anchor);
        }
    }

    public abstract void collect(View v);


    protected void onSongsPlayed(final int collectedCount) {
    }


    protected void onHeaderViewClick(View v) {
    }

    protected abstract void showListFooter(View footer);

    protected abstract void hideListFooter(View footer);

    public void onEditModeChanged(boolean isEditMode) {
    }

    protected abstract ListView getListView(int index);

    /**
     * Sizes the filler footer so the list's content plus footer is at least the visible list
     * height, letting the header collapse fully even with few songs. The count is stored first so
     * observeListHeight can rerun this after a layout change.
     */
    protected void setupListPage(int songCount, final int currentFlipper) {
        if (songCount < 0)
            return;
        pendingScrollPositions[currentFlipper] = songCount;
        boolean isSongFlipper = currentFlipper == 0;

        int h1 = headerTitleView.getHeight();

        // 留空高度，使collapse时，PullToRefreshListView内容完全显示出来
        int h3 = DisplayUtils.dip2px(KGCommonApplication.getContext(), isSongFlipper ? 55.0F : 40.0F);

        int viewPagerPlaceHolderHeight = getContext().getResources().getDimensionPixelSize(
                R.dimen.oh);
        int headerSectionHeight = getContext().getResources().getDimensionPixelSize(
                R.dimen.ajj);
        int slideHeight = getContext().getResources()
                .getDimensionPixelSize(R.dimen.at4);
        int headerTabHeight = getContext().getResources()
                .getDimensionPixelSize(com.zaltatro.common.R.dimen.album_detail_tab_height);
        // Uses the measured list height once observeListHeight has one, otherwise the screen
        // height.
        int h4 = listHeights[currentFlipper] > 0 ? listHeights[currentFlipper] : DisplayUtil
                .getScreenHeight(KGCommonApplication.getContext());

        int statusBar = 0;
        // The status bar is subtracted only on API 19 and above.
        if (DisplayUtils.getSdkVersion() >= 19) {
            statusBar = DisplayUtils.getStatusBarHeight(getContext());
        }

        // Example for page 0: list 1800, placeholder 100, status 50, section 150, tab 100, slide
        // 400 and five rows of 110 gives 1800-100-50-150-100-400-550 = 450 px of filler. Twenty
        // rows give a negative result.
        if (currentFlipper == 0) {
            footerHeights[currentFlipper] = h4
                    - viewPagerPlaceHolderHeight
                    - statusBar
                    - headerSectionHeight
                    - headerTabHeight
                    - slideHeight
                    - 0
                    - h3 * songCount;
        } else {
            footerHeights[currentFlipper] = h4
                    - viewPagerPlaceHolderHeight
                    - statusBar
                    - headerTabHeight
                    - songCount * h3
                    - h1
                    - slideHeight;
        }
        // A non-positive result leaves any existing filler at its previous height; it does not
        // shrink it.
        if (footerHeights[currentFlipper] > 0) {

            if (footerSpaces[currentFlipper] == null) {
                ListView lv = getListView(currentFlipper);
                View footerSpace = new Space(lv.getContext());

                footerSpace.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, footerHeights[currentFlipper]));

                lv.addFooterView(footerSpace);
                footerSpaces[currentFlipper] = footerSpace;

            } else {
                ViewGroup.LayoutParams lp = footerSpaces[currentFlipper].getLayoutParams();
                lp.height = footerHeights[currentFlipper];
                footerSpaces[currentFlipper].setLayoutParams(lp);
            }
        }
    }

    /**
     * Watches a page's list through global layouts. Each new positive height is stored and
     * setupListPage is rerun with that page's last song count.
     */
    private void observeListHeight(final int currentFlipper) {
        // 监听歌曲列表的高度，以适配不同的机型
        if (getListView(currentFlipper) == null) {
            return;
        }
        layoutObservers[currentFlipper] = new ViewTreeObserverRegister();
        layoutObservers[currentFlipper].observe(getListView(currentFlipper),
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        int h = getListView(currentFlipper).getHeight();
                        if (h > 0 && listHeights[currentFlipper] != h) {
                            listHeights[currentFlipper] = h;
                            setupListPage(pendingScrollPositions[currentFlipper], currentFlipper);
                        }
                    }
                });
    }

    /**
     * Only the header's favourite state changes; playlistId is not touched.
     */
    protected void showCollected() {
        if (superiorHeader != null) {
            superiorHeader.setFavorited(true);
        }
    }

    protected void showUncollected() {

        if (superiorHeader != null) {
            superiorHeader.setFavorited(false);
        }

    }


    /**
     * Confirms removing the album from favourites. Any open dialog is dismissed first, and the
     * header shows uncollected only when deletePlaylistFromFav returns true.
     */
    protected void onUnfollowDialog(final int playlistID) {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        deleteDialog = new MessageDialog(getContext());
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.setTitleVisible(false);
        deleteDialog.setMessage(getContext().getString(com.zaltatro.common.R.string.kg_tip_delete_playlist));

        deleteDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                String sourcePath = "收藏歌单";
                Initiator initiator = Initiator.create(getPageKey());
                String sourceLocation = "专辑";
                CloudFavTraceModel cloudFavTraceModel =
                CloudFavTraceModel
                        .create(sourcePath, getSourcePath(), sourceLocation, DownloadTraceTypes.EasyTraceSourceType.ALl, songAdapter.getCount(), "专辑封面");

                if (CloudPlaylistManager.getInstance().deletePlaylistFromFav(getContext(), initiator, playlistID,
                        getContext().getString(com.zaltatro.common.R.string.kg_tip_unfoucusplaylist_success),
                        getContext().getString(com.zaltatro.common.R.string.kg_tip_unfoucusplaylist_fail), cloudFavTraceModel)) {
                    showUncollected();
                }
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }
        });
        deleteDialog.show();
    }


    /**
     * Removing the pending message first collapses bursts: two downloads finishing within 50 ms
     * produce one adapter refresh.
     */
    private void sendRefreshMessage(final int message) {
        if (refreshHandler != null) {
            refreshHandler.removeMessages(message);
            refreshHandler.sendEmptyMessage(message);
        }
    }

    private void sendRefreshMessageDelayed(final int message, final int delay) {
        if (refreshHandler != null) {
            refreshHandler.removeMessages(message);
            refreshHandler.sendEmptyMessageDelayed(message, delay);
        }
    }

    /**
     * Replaces any queued message with the same what, so only the newest offline state is handled.
     */
    private void sendMainMessage(final Message message) {
        if (mainHandler != null) {
            mainHandler.removeMessages(message.what);
            mainHandler.sendMessage(message);
        }
    }

    private void sendMainEmptyMessage(final int message) {
        if (mainHandler != null) {
            mainHandler.removeMessages(message);
            mainHandler.sendEmptyMessage(message);
        }
    }

    /**
     * Re-reads the local row for this album id with type 2; playlistId becomes 0 when the row is
     * missing, and the subclass is notified either way.
     */
    private void reloadPlaylistId() {
        localPlaylistId = (int) KGPlayListDao.queryPlaylistId(albumId, 2);
        Playlist list = KGPlayListDao.getPlaylist(localPlaylistId);
        if (list != null) {
            playlistId = list.getListId();
        } else {
            playlistId = 0;
        }
        onPlaylistIdChanged(playlistId);
    }

    /**
     * showStateView hides scrollLayout, so it is shown again right after.
     */
    private void showLoadingView() {
        showStateView(contentLayout);
        scrollLayout.setVisibility(View.VISIBLE);
    }

    private void showSongList() {
        showListContent(false);
        hideNoSongs();
    }

    private void showEmptyTip() {
        showNoSongsMessage();
    }

    /**
     * Hides the state views, marks the failure controller as loaded and attaches any missing
     * header spaces.
     */
    private void showListContent(boolean isLoaded) {
        showStateView(null);
        loadFailureHelper.onLoadSuccess();
        setupPages(getCurrentTab(), isLoaded);
    }

    public void onSongTabSelected(boolean isSongTab) {
    }

    /**
     * Zero shows 暂无歌曲 (no songs); otherwise 共有N首歌曲, e.g. 共有12首歌曲 for 12.
     */
    public void showSongCount(int listSize) {
        // 显示当前歌单数目
        songCountContainer.setVisibility(View.VISIBLE);
        songCountView.setVisibility(View.VISIBLE);
        if (listSize == 0) {
            songCountView.setText("暂无歌曲");
        } else {
            songCountView.setText("共有" + listSize + "首歌曲");
        }
    }

    public abstract void loadMore();


    @Override
    protected void showLoadFailed() {
        // Reports the failed load to the tracker before showing the failure view.
        updateSongListState(false);
        showStateView(loadFailureView);
    }

    /**
     * At most one of content, empty or failure view is shown; null hides all three. It always
     * hides scrollLayout and forces both lists visible, so callers re-show scrollLayout
     * themselves.
     */
    private void showStateView(View toShow) {
        ViewClickUtils.setVisible(contentLayout, toShow == contentLayout);
        ViewClickUtils.setVisible(commonEmptyView, toShow == commonEmptyView);
        if (toShow == loadFailureView) {
            loadFailureHelper.show();
        } else {
            loadFailureHelper.hide();
        }

        scrollLayout.setVisibility(View.GONE);
        for (int i = 0; i < 2; i++) {
            getListView(i).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reports one tracker result per load and clears the retry flag so the next load is not
     * counted as a retry.
     */
    private void updateSongListState(boolean success) {
        if (loadTracker != null && loadTracker.isEnabled()) {
            int num = getLoadItemCount();
            loadTracker.setSuccess(success);
            loadTracker.setItemCount(num);
            loadTracker.report();
            loadTracker.setRetry(false);
        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Restores the title bar alpha from the fade progress: 0.5 gives 127, 1.0 gives 255.
        getTitleDelegate().setBackgroundAlpha((int) (titleScrollHelper.getProgress() * 255.0F));
        if (!isTitleShown) {
            SkinUtils.isCustomTheme();
        }

        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
        if (superiorHeader != null){
            superiorHeader.onSkinChanged();
        }

    }

    /**
     * Sets the collapse limit to 215 dp, hides the header stub, and creates superiorHeader with
     * its content hidden until onDataLoaded shows it. Edit mode is wired to the header's
     * select-all and count views, and the slide header container gets its full height.
     */
    private void initScrollLayout(KGScrollRelateLayout scrollLayout) {
        scrollLayout.setLimitHeight(DisplayUtil.dip2px(getContext(), 215.0F));
        headScrollListener = new HeadScrollListener(scrollLayout);

        View headerStubView = scrollLayout.findViewById(R.id.eqp);
        hideView(headerStubView);

        View headerViewContainer = scrollLayout.findViewById(R.id.doz);
        superiorHeader = new SpecialItemViewHolder(headerViewContainer, this);
        superiorHeader.setContentVisible(false);

        getEditModeDelegate().setSelectAllView(superiorHeader.selectAll);
        getEditModeDelegate().setSelectedCountView(superiorHeader.countText);

        View slideHeaderViewContainer = scrollLayout.findViewById(R.id.d_o);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                slideHeaderHeight);
        slideHeaderViewContainer.setLayoutParams(params);
        initSlideHeader(slideHeaderViewContainer);
    }


    /**
     * Scroll listener for the song list. It drives exposure tracking, the header fades, the title
     * swap, the frame styles, the list locator and load-more.
     */
    private class HeadScrollListener extends KGScrollHeadListener {

        /**
         * Fixed when the listener is built: placeholder plus bottom-bar content height, plus the
         * status bar on API 19 and above.
         */
        private int collapseHeight = computeCollapseHeight();

        public HeadScrollListener(KGScrollRelateLayout scrollLayout) {
            super(scrollLayout);
        }

        public int computeCollapseHeight() {
            Resources res = AbstractNetSongPullListFragment.this.getContext().getResources();
            int viewPagerPlaceHolderHeight = res.getDimensionPixelSize(R.dimen.oh);
            int headerSectionHeight = res
                    .getDimensionPixelSize(com.zaltatro.common.R.dimen.bills_detail_slideheader_bottombar_content_height);
            int finalHeight = viewPagerPlaceHolderHeight + headerSectionHeight;
            return DisplayUtils.getSdkVersion() >= 19
                    ? finalHeight + DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext())
                    : finalHeight;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            // 去掉列表footer带来的数量
            int footerTempCount = getListView(0) != null ? getListView(0).getFooterViewsCount() : 0;
            getExposureHelper().onScroll(view, firstVisibleItem, visibleItemCount - footerTempCount, totalItemCount);

            // 获取顶部留空的高度
            int scrollHeight = relateLayout.getScrollY();
            updateHeaderOffset(scrollHeight);
            // Past collapseHeight the marquee title replaces the title bar's own title, and below
            // it the bar's title returns.
            if (scrollHeight > collapseHeight) {
                isTitleShown = true;
                titleMarquee.setVisibility(View.VISIBLE);
                getTitleDelegate().setTitleVisibility(View.GONE);
            } else {
                isTitleShown = false;
                titleMarquee.setVisibility(View.GONE);
                getTitleDelegate().setTitleVisibility(View.VISIBLE);
            }
            // At or beyond the layout's limit height both frames switch to the collapsed style.
            boolean show = scrollHeight >= relateLayout.getLimmitHeight();
            toggleFrame(skinFrameLayout, show);
            toggleFrame(primaryButtonLayout, show);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            getExposureHelper().onScrollStateChanged(view, scrollState);
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // At rest, the other page is aligned with the header, found as 1 minus this list's
                // integer tag.
                int tabForCompute = 1 - ((Integer) view.getTag()).intValue();
                syncListScroll(tabForCompute);
            }
            // 当列表滚动的时候进行相应的定位
            if (!getEditModeDelegate().isEditMode() && getCurrentTab() == 0) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    locationViewDelegate.setDimmed(false);
                } else {
                    locationViewDelegate.setDimmed(true);
                }
                getLocationViewDeleagate().locateSongList(songAdapter.getDatas());
            }
            // Reaching the last row, counted with headers and footers, during a fling or at rest
            // asks the subclass for more.
            if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
                    || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                    && view.getLastVisiblePosition() >= view.getCount() - 1) {
                AbstractNetSongPullListFragment.this.loadMore();
            }
        }

        private void toggleFrame(SkinMainFramLyout frameLayout, boolean show) {
            if (show) {
                frameLayout.setCollapsedStyle();
            } else {
                frameLayout.setExpandedStyle();
            }
        }
    }

    /**
     * Header collapse limit per page, used by updateLimitHeight; 215 dp for both pages by default.
     */
    protected int getCollapsedHeight(int currentFlipper) {
        return DisplayUtil.dip2px(getContext(), 215.0F);
    }

    /**
     * Subclass-supplied top space height for each page index, 0 songs and 1 album info.
     */
    protected abstract int getHeaderSpaceHeight(int currentFlipper);

    /**
     * Acts only the first time for a page: adds its header space, gives page 0 the header scroll
     * listener, and marks the page as loaded.
     */
    protected void setHeaderSpace(int currentFlipper, ListView lv, boolean isFirstTime) {
        if (!isFirstTime) {
            return;
        }
        addHeaderSpace(currentFlipper, lv, getHeaderSpaceHeight(currentFlipper));
        if (currentFlipper == 0) {
            lv.setOnScrollListener(headScrollListener);
        }
        pageLoaded[currentFlipper] = true;
    }

    protected void updateLimitHeight() {
        int headerHeight = getCollapsedHeight(currentTab);
        scrollLayout.setLimitHeight(headerHeight);
        scrollLayout.requestLayout();
        scrollLayout.invalidate();
    }

    /**
     * Creates the Space header once per page; later calls only change its height.
     */
    private void addHeaderSpace(int currentFlipper, ListView lv, int h1) {
        View headerSpace = headerSpaces[currentFlipper];
        if (headerSpace == null) {
            headerSpace = new Space(getContext());
            headerSpace.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h1));
            // headerView必须在setAdapter之前设置好。否则没有效果
            lv.addHeaderView(headerSpace);
            headerSpaces[currentFlipper] = headerSpace;
        } else {
            ViewGroup.LayoutParams params = headerSpace.getLayoutParams();
            params.height = h1;
            headerSpace.setLayoutParams(params);
        }
    }


    /**
     * Shrinks the page's filler by h from the last computed height, never below 0: filler 450 with
     * h 100 gives 350, and h 500 gives 0.
     */
    public void updateFooterSpace(int currentFlipper, int h) {
        if (footerSpaces[currentFlipper] != null) {
            h = Math.max(footerHeights[currentFlipper] - h, 0);
            ViewGroup.LayoutParams lp = footerSpaces[currentFlipper].getLayoutParams();
            lp.height = h;
            footerSpaces[currentFlipper].setLayoutParams(lp);
        }
    }

    /**
     * Moves tab strip and pager together; unlike a tab click, it does not realign the list.
     */
    public void switchToTab(int currentFlipper) {
        currentTab = currentFlipper;
        tabView.setCurrentItem(currentTab);
        viewPager.setCurrentItem(currentTab);
        hideLocationViewIfNeeded();
    }

    /**
     * For a load without songs, the locator is hidden, unconditionally on page 1 and only when
     * showing on page 0. Then any page without its header space gets one.
     */
    protected void setupPages(int index, boolean isLoaded) {
        if (!isLoaded) {
            if (index == 1) {
                getLocationViewDeleagate().hideLocationView();
            } else {
                if (getLocationViewDeleagate().isShowing()) {
                    getLocationViewDeleagate().hideLocationView();
                }
            }
        }

        for (int i = 0; i < 2; i++) {
            boolean first = !pageLoaded[i];
            setHeaderSpace(i, getListView(i), first);
        }
        scrollLayout.setVisibility(View.VISIBLE);
    }

    protected View.OnClickListener clickListener = new View.OnClickListener() {

        // Routes the header buttons. Play-all ids play the playable songs, collect ids go through
        // onCollectClick, edit ids enter edit mode.
        public void onLocateAction(View v) {
            int id = v.getId();
            ClickTraceTask
                    .traceClick(v.getId(), getContext(), getSourcePath());

            if (id == R.id.c3l || id == R.id.c3m) {
                selectedSongs = songAdapter.getPlayableSongs();
                // An empty array shows a toast and stops; a null array still sends msgPlay.
                if (selectedSongs != null && selectedSongs.length == 0) {
                    showToast(R.string.yq);
                    return;
                }
                sendMainEmptyMessage(msgPlay);
            } else if (id == R.id.xx || id == R.id.xy || id == R.id.hb) {
                onCollectClick(v);
            } else if (id == R.id.c3g || id == R.id.c3h) {
                turnToEditMode();
            }
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().onClick(v);
            } catch (Throwable ignored) {
            }

            onLocateAction(v);
        }

    };

    /**
     * 处理播放的逻辑
     */
    private Handler playHandler = new SafeHandler() {

        // Message 1 inserts each queued position in order without forcing playback, then clears
        // the queue.
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    final Initiator initiator = Initiator.create(getPageKey());
                    for (int i : pendingPositions) {
                        PlaybackServiceUtil.insertPlay(getApplicationContext(), songAdapter.getSong(i), false,
                                initiator, getContext().getMusicFeesDelegate());
                    }
                    pendingPositions.clear();
                    break;
                default:
                    break;

            }
        }

    };

    private Handler refreshHandler = new SafeHandler() {

        @Override
        public void handleMessage(Message msg) {
            // Case 1 redraws through the pull-list delegate. Case 3 converts a List of
            // CloudMusicItem in msg.obj to songs and appends them, and refreshes the collect state
            // even when the list is null.
            switch (msg.what) {
                case 1:
                    getKGPullListDelegate().refreshAdapter(songAdapter);
                    break;
                case 3:
                    List items = (List) msg.obj;
                    songAdapter.setPlaylistId(localPlaylistId);
                    if (!hasLoadedOnce) {
                        hasLoadedOnce = true;
                        songAdapter.notifyDataSetChanged();
                    }
                    List<KGSong> songs = new ArrayList<>();
                    for (int i = 0; items != null && i < items.size(); i++) {
                        songs.add(((CloudMusicItem) items.get(i)).getMusic().toSong());
                    }
                    if (items != null) {
                        songAdapter.addData(songs);
                        ScanUtil.scanSongs(songAdapter.getDatas(), false);
                        notifyDataSetChanged(songAdapter);
                        getEditModeDelegate().refreshSelection();
                        showSongList();
                        showSongCount(items.size());
                    }
                    refreshCollectState();
                    updateSuperiorTabState();
                    onListUpdated();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onLocateClick(View anchor) {
        getLocationViewDeleagate().locateSongsFlagged(songAdapter.getDatas(), true, true, true);
    }

    /**
     * Updates the offline state of matching songs when downloads end, matching hashes without
     * regard to case; songs whose state already matches are left alone.
     */
    private final DownloadManager2.OfflineListener offlineListener = new DownloadManager2.OfflineListener() {

        @Override
        public void onDownloadSuccess(String hashKey) {
            boolean isRefresh = false;
            List<KGSong> songlist = songAdapter.getDatas();

            for (int i = 0; i < songlist.size(); i++) {
                KGSong song = songlist.get(i);
                if (hashKey != null && hashKey.equalsIgnoreCase(song.getHashValue())) {
                    if (song.getOfflineState() != 1) {
                        song.setOfflineState(1);
                        isRefresh = true;
                    }
                }
            }
            // Refreshes only on a real change, coalesced into one refresh 50 ms later, and
            // announces it with a broadcast.
            if (isRefresh) {
                sendRefreshMessageDelayed(1, 50);
                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.cloud_music_download"));
            }
        }

        @Override
        public void onDownloadFinished(String hashKey, boolean fail) {
            boolean isRefresh = false;
            List<KGSong> songlist = songAdapter.getDatas();

            for (int i = 0; i < songlist.size(); i++) {
                KGSong song = songlist.get(i);
                if (hashKey != null && hashKey.equalsIgnoreCase(song.getHashValue())) {
                    // A failed download sets state 2, any other finish sets -1.
                    if (fail) {
                        if (song.getOfflineState() != 2) {
                            song.setOfflineState(2);
                            isRefresh = true;
                        }
                    } else {
                        if (song.getOfflineState() != -1) {
                            song.setOfflineState(-1);
                            isRefresh = true;
                        }
                    }
                }
            }
            if (isRefresh) {
                sendRefreshMessageDelayed(1, 50);
                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.cloud_music_download"));
            }
        }

    };
    /**
     * Reacts to app-wide broadcasts. Each action updates adapter play state, edit mode, collect
     * state, offline state, cache scans or the pending login.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.music.listchanged".equals(action)) {

            } else if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
                String currentplayhashvalue = intent.getStringExtra("currentplayhashvalue");
                String extName = intent.getStringExtra("currentplayextname");
                // Both extras are required before the adapter is told playback stopped.
                if (currentplayhashvalue != null && extName != null) {
                    songAdapter.onPlayStopped(currentplayhashvalue, extName);
                }
            } else if ("com.zaltatro.android.net_music_list_edit_mode_action".equals(action)) {
                editTitle = intent.getStringExtra("mTitle");
                turnToEditMode();
            } else if ("com.zaltatro.android.add_net_fav_success".equals(action)) {
                // The broadcast's playlist id is adopted only when its creator name equals
                // authorName and its list id equals albumId.
                onNetFavSuccess();
                int collectPlaylistId = intent.getIntExtra("playlistId", 0);
                String authorName = intent.getStringExtra("createUserName");
                int detailListId = intent.getIntExtra("createListId", 0);
                if (!TextUtils.isEmpty(authorName) && detailListId > 0) {
                    if (authorName.equals(AbstractNetSongPullListFragment.this.authorName)
                            && detailListId == albumId) {
                        playlistId = collectPlaylistId;
                        onPlaylistIdChanged(playlistId);
                        showCollected();
                    }
                }

            } else if ("com.zaltatro.android.action.offline_list_refresh".equals(action)) {
                // Offline progress is forwarded only while this album's offline flag is 1 and a
                // hash is present.
                if (offlineState == 1) {
                    String hashvalue = intent.getStringExtra("hashvalue");
                    int state = intent.getIntExtra("state", -1);
                    if (DebugLog.isDebug) {
                        DebugLog.info("当前离线状态:" + state + "-hash:" + hashvalue);
                    }
                    if (hashvalue != null) {
                        Message msgx = new Message();
                        Bundle bar = new Bundle();
                        bar.putString("hash", hashvalue);
                        bar.putInt("state", state);
                        msgx.what = msgOfflineState;
                        msgx.setData(bar);
                        sendMainMessage(msgx);
                    }
                }
            } else if ("com.zaltatro.android.action.local_audio_change".equals(action)
                    || "com.zaltatro.android.action.cache_complete".equals(action)
                    || "com.zaltatro.android.clear_song_cache".equals(action)) {
                // Local file or cache changes collapse into one queued rescan.
                mainHandler.removeMessages(msgRescanSongs);
                mainHandler.sendEmptyMessage(msgRescanSongs);
            } else if ("com.zaltatro.android.action.finish_login".equals(action)) {
                // pendingLogin survives only when it was set and the login reported success;
                // otherwise it is cleared.
                if (pendingLogin && intent.getBooleanExtra("result_login", false)) {
                    pendingLogin = true;
                } else {
                    pendingLogin = false;
                }
            } else if ("com.zaltatro.android.cloud_music_saved".equals(action)) {
                // After the cloud save, the playlist id is reloaded and a collect interrupted by
                // login is finished with a null anchor.
                reloadPlaylistId();
                if (pendingLogin) {
                    collect(null);
                }
                pendingLogin = false;
            } else if ("com.zaltatro.android.user_logout".equals(action)) {
                onPlaylistIdChanged(0);
            } else if ("com.zaltatro.android.user_login_success".equals(action)
                    || "android.intent.action.cloudmusic.success".equals(action)) {
            } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                if (songAdapter != null) {
                    // 刷新专辑列表播放状态
                    if (needsRefresh) {
                        songAdapter.notifyDataSetChanged();
                    } else {
                        if (currentTab == 0) {
                            getLocationViewDeleagate().locateSongList(songAdapter.getDatas());
                        }
                    }
                }
                needsRefresh = false;
                if (lifecycleDelegate != null) {
                    lifecycleDelegate.onMetaChanged();
                }
            }
        }
    };

    public abstract void onPlaylistIdChanged(int playlistId);

    /**
     * Runs on the looper from getWorkLooper and handles play-all, offline toggling, rescans and
     * the initial playlist lookup.
     */
    private class MainMessageHandler extends SafeHandler {

        public MainMessageHandler(Looper looper) {
            super(looper);
        }


        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgPlay:
                    final Initiator initiator = Initiator.create(getPageKey());
                    // Plays the snapshot taken by clickListener, starting from index 0.
                    PlaybackServiceUtil.playList(getApplicationContext(), selectedSongs, 0, -3L, initiator,
                            getContext().getMusicFeesDelegate());
                    break;
                case msgOfflineToggle:
                    if (DebugLog.isDebug) {
                        DebugLog.debug("offline-album", "offline-opened");
                    }
                    BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.cloud_music_download"));
                    // Turning offline on registers the listener, persists state 1, starts
                    // downloads when auto offline is enabled and refreshes the list; turning it
                    // off cancels downloads, rescans, persists 0 and unregisters.
                    if (offlineState == 1) {
                        DownloadManager2.getInstance().addOfflineListener(offlineListener);
                        KGPlayListDao.updateOfflineState(localPlaylistId, 1);
                        if (MyCloudMusicListFragment.isAutoOfflineEnabled()) {
                            DownloadManager2.getInstance().startDownload(KGMusic.fromSongs(songAdapter.getDatas()), localPlaylistId);
                        }
                        songAdapter.setPlaylistId(localPlaylistId);
                        sendRefreshMessage(1);
                    } else {
                        if (DebugLog.isDebug) {
                            DebugLog.debug("offline-album", "offline-closed");
                        }
                        DownloadManager2.getInstance().cancelPlaylistDownload(localPlaylistId);
                        ScanUtil.scanSongs(songAdapter.getDatas(), false);
                        KGPlayListDao.updateOfflineState(localPlaylistId, 0);
                        songAdapter.setPlaylistId(localPlaylistId);
                        DownloadManager2.getInstance().removeOfflineListener(offlineListener);
                    }
                    break;
                case msgRescanSongs:
                    if (songAdapter != null && songAdapter.getDatas() != null) {
                        // Scans a copy so the scan walks a snapshot instead of the adapter's live
                        // list.
                        List<KGSong> list = new ArrayList<>();
                        list.addAll(songAdapter.getDatas());
                        ScanUtil.scanSongs(list, false);
                    }
                    // The redraw is posted to the main looper because adapter changes must happen
                    // on the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            if (songAdapter != null) {
                                songAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    break;
                case msgOfflineState:

                    break;
                case msgLoadPlaylist:
                    // The local row is queried by album id only once; a set id is reused.
                    if (localPlaylistId == -1) {
                        localPlaylistId = (int) KGPlayListDao.queryPlaylistId(albumId, 2);
                    }

                    Playlist list = KGPlayListDao.getPlaylist(localPlaylistId);
                    if (list != null) {
                        playlistId = list.getListId();
                    } else if (KGPlayListDao.getPlaylist(localPlaylistId) != null) {
                        playlistId = KGPlayListDao.getPlaylist(localPlaylistId).getListId();
                    }
                    // A local row supplies the offline flag and registers the offline listener;
                    // onDestroyView removes it.
                    if (list != null) {
                        offlineState = list.getOfflineState();
                        DownloadManager2.getInstance().addOfflineListener(offlineListener);
                    }

                    // Message 1 on the request handler starts the network load; AlbumLoadEvent
                    // then carries collectState 1 or 0 from isCollected.
                    requestHandler.removeMessages(1);
                    requestHandler.sendEmptyMessage(1);
                    AlbumLoadEvent die = new AlbumLoadEvent(albumId);
                    die.collectState = isCollected() ? 1 : 0;
                    EventBus.getDefault().post(die);
                    break;
                default:
                    break;
            }
        }
    }

    public boolean isSlideEnabled() {
        return true;
    }

    /**
     * Footer used by onDataLoaded to disable load more when the first page is short.
     */
    protected abstract AlbumDetailContract.ListFooter getListFooter();

    /**
     * Subclass binding of the album info page; hasSongs is true only after a non-empty song list
     * was bound.
     */
    protected abstract void bindAlbumInfo(AlbumDetailInfo.Data info, boolean hasSongs);

    /**
     * Called by loadData to fetch the song list; throwing fails the load.
     */
    protected abstract AlbumSongsResult requestSongs(String param) throws Exception;

    /**
     * Called by loadData after requestSongs; throwing fails the whole load, while a null result
     * only skips the album fields.
     */
    protected abstract AlbumDetailInfo.Data requestAlbumInfo(String param) throws Exception;

    /**
     * Fills the slide header container sized in initScrollLayout.
     */
    protected abstract void initSlideHeader(View slideHeaderViewContainer);

    protected abstract String getRoomSource();

    protected abstract void onMusicQualitySelected(Intent data);

    protected abstract void onNetFavSuccess();

    public void onAlbumInfoLoaded(AlbumDetailInfo.Data albumInfo) {
    }

    private void initExtraViews() {
    }

}
