/*
 * Runs a singer's detail page: a collapsible header above a row of swipeable tabs (overview,
 * songs, albums, programs, MVs, dynamic). loadSingerData fetches the singer, and its callback
 * builds tabTypes, the ordered list of tab kinds. setupSwipeDelegate then turns that list into
 * pages, and tab positions are converted to kinds and back through tabTypes. A
 * SingerScrollableLayout collapses the header; its scroll callbacks fade the title and header,
 * toggle the shadow, and tell every sub page about head scrolling. Login broadcasts and EventBus
 * events registered in onViewCreated refresh the header, the counts and the dynamic tab;
 * onDestroyView unregisters them.
 */
package com.zaltatro.android.netmusic.bills;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.android.ads.adstat.bi.AdStayEntity;
import com.zaltatro.android.ads.adstat.bi.AdStayTracker;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtil;
import com.zaltatro.android.audiobook.entity.ProgramSingerInfoModel;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.widget.fade.ScrollFadeController;
import com.zaltatro.android.common.widget.scroll.anim.ScrollFadeListener;
import com.zaltatro.android.musiccircle.event.CircleUploadEvent;
import com.zaltatro.android.netmusic.bills.singer.detail.SingerDetailFabHelper;
import com.zaltatro.android.netmusic.bills.singer.detail.data.DynamicTotalResult;
import com.zaltatro.android.netmusic.bills.singer.detail.header.SingerHeaderDelegate;
import com.zaltatro.android.netmusic.bills.singer.detail.loader.SingerDetailDataLoader;
import com.zaltatro.android.netmusic.bills.singer.detail.loader.SingerDetailLoader;
import com.zaltatro.android.netmusic.bills.singer.detail.state.IntPair;
import com.zaltatro.android.netmusic.bills.singer.detail.ui.SingerDetailAlbumFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.ui.SingerDetailBaseFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.ui.SingerDetailIndexFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.ui.SingerDetailMVFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.ui.SingerDetailProgramFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.ui.SingerDetailSongFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.ui.SingerDetailSubFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.util.SingerColors;
import com.zaltatro.android.netmusic.bills.singer.detail.widget.CountSwipeScrollTabView;
import com.zaltatro.android.netmusic.bills.singer.detail.widget.CountSwipeTabView;
import com.zaltatro.android.netmusic.bills.singer.detail.widget.SingerScrollableLayout;
import com.zaltatro.android.netmusic.bills.singer.main.display.NumberFormatter;
import com.zaltatro.android.netmusic.bills.singer.musician.task.TaskRunner;
import com.zaltatro.android.netmusic.bills.singer.musician.task.TaskTipManager;
import com.zaltatro.android.netmusic.bills.widget.SingerQuickActionWindow;
import com.zaltatro.android.netmusic.discovery.flow.zone.event.ZoneTaskEvent;
import com.zaltatro.android.netmusic.discovery.video.upload.VideoPostInfo;
import com.zaltatro.android.skin.SkinRepository;
import com.zaltatro.android.userCenter.guesthead.GuestHeadView;
import com.zaltatro.android.userCenter.newest.UserCenterBaseFragment;
import com.zaltatro.android.userCenter.newest.UserCenterStatusListFragment;
import com.zaltatro.android.useraccount.event.UserCountChangeEvent;
import com.zaltatro.android.useraccount.model.UserInfoChangeEvent;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.ActionItem;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.widget.TitleQuickActionWindow;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.widget.loading.LoadingManager;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import com.zaltatro.framework.netmusic.bills.protocol.BillFollowRequest;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.helper.LyricsParser;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

@FragmentId(id = 664152214)
public class SingerDetailFragment extends SingerDetailBaseFragment {
    // tab初始选择的目标位置
    private static final String JUMP_TO_TAB = "jump_to_tab";
    /**
     * Tab kinds. Each value is also an index into tabTags and tabTitleResIds, so the three lists
     * must stay in the same order, covering 0 to 5.
     */
    private static final int JUMP_TO_SONG = 0;
    private static final int JUMP_TO_ALBUM = 1;
    private static final int JUMP_TO_PROGRAM = 2;
    private static final int JUMP_TO_MV = 3;
    private static final int JUMP_TO_DYNAMIC = 4;
    private static final int JUMP_TO_INFO = 5;
    /**
     * Fragment tags indexed by tab kind. createSubFragment uses them to find the restored child
     * fragment after a configuration change.
     */
    private static final String[] tabTags = {"SINGER_SONG", "SINGER_ALBUM",
            "SINGER_PROGRAM", "SINGER_MV", "SINGER_DYNAMIC", "SINGER_DETAIL"};

    /**
     * Title string per tab kind, indexed like tabTags; setupSwipeDelegate reads it when it adds
     * each page.
     */
    private static final int[] tabTitleResIds = {R.string.singer_song, R.string.singer_album,
            R.string.kg_longaudio_book_title, R.string.singer_MV, R.string.singer_dynamic, R.string.singer_detail};
    /**
     * Saved instance state from onViewCreated; when it is non-null, createSubFragment first looks
     * for existing child fragments by tag.
     */
    private Bundle savedBundle;
    /**
     * Position in the pager, not a tab kind; getTabType(currentTabIndex) gives the kind.
     */
    private int currentTabIndex = 0;
    private CountSwipeScrollTabView scrollTabView;
    /**
     * Ordered tab kinds. Position i in the pager shows kind tabTypes.get(i). loadSingerData
     * rebuilds the list, and the overview always comes first and the dynamic tab, when present,
     * last.
     */
    private List<Integer> tabTypes = new ArrayList<>();
    /**
     * Sub pages in tab order, except the dynamic list. That list is no SingerDetailSubFragment and
     * is kept in statusListFragment instead. Because it is always last, the positions of the other
     * tabs still match this list.
     */
    private List<SingerDetailSubFragment> subFragments = new ArrayList<>();
    /**
     * One scroll container per tab, in pager order and including the dynamic list. The scroll
     * layout is pointed at the entry for the selected position.
     */
    private List<ScrollableHelper.ScrollableContainer> scrollableContainers = new ArrayList<>();
    private TextView arrowTargetTab;
    private View indicatorView;
    private SingerScrollableLayout scrollLayout;
    private Drawable arrowDrawable;
    private SingerQuickActionWindow quickActionWindow;
    private SingerDetailIndexFragment indexFragment;
    private SingerDetailAlbumFragment albumFragment;
    private SingerDetailMVFragment mvFragment;
    private SingerDetailSongFragment songFragment;
    private SingerDetailProgramFragment programFragment;
    private SingerHeaderDelegate headerPresenter;
    /**
     * Fades the title bar's title view with header scroll, from 0 at the top to 1 when collapsed.
     */
    private ScrollFadeController headerAlphaHelper = new ScrollFadeController();
    /**
     * Fades the view with id m0r the opposite way: 1 at the top, 0 when collapsed.
     */
    private ScrollFadeController titleAlphaHelper = new ScrollFadeController();
    private SingerDetailDataLoader dataLoader;
    private View contentView;
    private View loadingView;
    private KGLoadFailureCommonView1 failureView;
    /**
     * Load-state reporter built in initViews around failureView; every show* method below reports
     * to it.
     */
    private LoadInfo loadingManager = null;
    /**
     * Set only when the follow response gave the singer a user id. Upload and task events check it
     * before acting on the dynamic tab.
     */
    private boolean hasDynamic;
    private SingerDetailFabHelper headerHelper;

    /**
     * Login state changes which controls the owner sees. Logout hides the floating button and logs
     * sub pages as reloaded; login shows it and restarts their first load. Both then redraw the
     * header and its margins.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.user_logout".equals(action)) {
                onUserLogout();
            } else if ("com.zaltatro.android.user_login_success".equals(action)) {
                onUserLogin();
            }

        }
    };
    /**
     * Collapsible header height in px (190dp), set in initViews; it is also the scroll layout's
     * base maxY.
     */
    private int headerMaxY = 0;
    /**
     * headerMaxY plus the status bar height, used as the header views' height.
     */
    private int headerTotalHeight = 0;
    private ViewGroup headerContainer;
    private ImageView headerBackground;
    private UserCenterStatusListFragment statusListFragment;
    private String sourcePage;
    private AdStayTracker adStayHelper;
    /**
     * Makes traceEnterPage report only once per fragment, even when a retry loads the singer
     * again.
     */
    private boolean singerInfoTraced = false;
    /**
     * An empty click listener still makes a view clickable, so taps on the content and loading
     * views are consumed there and do not reach the views behind them.
     */
    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    /**
     * Keyed by tab kind; once a kind is true, checkExposure does not post that tab's exposure
     * again.
     */
    private SparseBooleanArray exposedTabs = new SparseBooleanArray(6);
    /**
     * 曝光计数的阈值
     */
    private int exposureThreshold;
    /**
     * Argument holding a web link to open over this page; openPendingWebPage reads it and clears
     * it.
     */
    private static final String EXTRA_SINGER_URL = "singer_web_url";
    public boolean isReady = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zaltatro.android.remix.R.layout.cf3, container, false);
    }

    /**
     * The order matters: the title and views must exist before loadSingerData, whose callbacks use
     * loadingView, loadingManager and headerPresenter.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        savedBundle = savedInstanceState;
        initBaseViews();
        initTitle();
        initViews();
        // With no network, this shows the failure view at once and does not start a load.
        loadSingerData();
        // Paired with the unregister calls in onDestroyView.
        registerLoginReceiver();
        openPendingWebPage();
    }

    /**
     * The link is read now but opened one second later through the main looper, after the page
     * itself has been set up.
     */
    private void openPendingWebPage() {//打开传给歌手详情页的链接
        final String webUrl = getArguments().getString(EXTRA_SINGER_URL);
        if (StringUtils.isEmpty(webUrl)) {
            return;
        }
        // The arguments are read again inside the runnable, so clearing the key there keeps later
        // entries from finding a link.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                getArguments().putString(EXTRA_SINGER_URL, "");//防止打开了web后再回到歌手详情页出现再次打开web的问题
                Bundle bundle = new Bundle();
                bundle.putString("web_url", webUrl);
                bundle.putString("web_title", "");
                bundle.putBoolean("KG_FELXO_WEB_IS_AUTO_WEB_VIEW", true);
                bundle.putString("key_identifier", getSourcePath());
                startFragment(KGFelxoWebFragment.class, bundle);
            }
        }, 1000L);
    }

    /**
     * Listens for the two local login broadcasts that loginReceiver handles, and subscribes this
     * fragment to the onEventMainThread handlers below.
     */
    private void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.user_logout");
        filter.addAction("com.zaltatro.android.user_login_success");
        BroadcastHelper.registerLocalReceiver(loginReceiver, filter);
        EventBus.getDefault().register(this);
    }

    /**
     * Returns whether the current user follows the singer, as the header reports it; false until
     * the header exists. checkExposure uses it to skip users who already follow.
     */
    public boolean isHeaderPinned() {
        if (headerPresenter != null) {
            return headerPresenter.isFollowed();
        }

        return false;
    }

    /**
     * Sub pages get onDataLoaded, while login calls onFirstLoad, so each list can rebuild for the
     * new account.
     */
    private void onUserLogout() {
        getHeaderHelper().hideButton();
        for (SingerDetailSubFragment subFragment : subFragments) {
            subFragment.onDataLoaded();
        }
        if (headerPresenter != null) {
            headerPresenter.refreshHeader();
        }
        updateHeaderPadding();
    }

    private void onUserLogin() {
        getHeaderHelper().showButton();
        for (SingerDetailSubFragment subFragment : subFragments) {
            subFragment.onFirstLoad();
        }
        if (headerPresenter != null) {
            headerPresenter.refreshHeaderOnResume();
        }
        updateHeaderPadding();
    }

    /**
     * Created on first use, because login broadcasts and load callbacks can ask for it at
     * different times.
     */
    public SingerDetailFabHelper getHeaderHelper() {
        if (headerHelper == null) {
            headerHelper = new SingerDetailFabHelper(this);
        }
        return headerHelper;
    }

    public SingerHeaderDelegate getHeaderPresenter() {
        return headerPresenter;
    }

    /**
     * Moves the indicator view (dpi) clear of the floating button and the banner, and the view
     * with id gy clear of the play bar.
     */
    public void updateHeaderPadding() {
        View indicator = findViewById(com.zaltatro.android.remix.R.id.dpi);
        int right = 0;
        int bottom = 0;
        // Only on the user's own page (logged in and the user id equals getKugouId()) is the
        // floating button shown. Its room is 68dp on the right and 8dp below; at density 2 that is
        // 136px and 16px.
        if (UserPrefs.isLogin() && UserPrefs.getValidUserId() == getKugouId()) {
            right += DisplayUtil.dip2px(getContext(), 68.0F);
            bottom += DisplayUtil.dip2px(getContext(), 8.0F);
        }
        // A banner adds its height below. With the 16px above and a 120px banner, the bottom
        // margin is 136px, and the floating button is moved up by the same 120px.
        if (headerPresenter != null && headerPresenter.hasBanner()) {
            bottom += headerPresenter.getQaBannerHeight();
            if (headerHelper != null) {
                headerHelper.updateBottomMargin(headerPresenter.getQaBannerHeight());
            }
        }
        ViewUtils.setMargins(indicator, 0, 0, right, bottom);
        // With the play bar showing, gy sits 15dp from the right and 10dp plus the play bar panel
        // height from the bottom.
        if (PlaybackServiceUtil.isPlayBarVisible()) {
            View playBarRootView = findViewById(com.zaltatro.android.remix.R.id.gy);
            //底部会有音乐条
            int playbarHeight = DisplayUtils.dp2px(10.0F) + (int) getContext()
                    .getResources().getDimension(R.dimen.play_bar_listen_panel_default_height);
            ViewUtils.setMargins(playBarRootView, 0, 0, DisplayUtils.dp2px(15.0F), playbarHeight);
        }
    }

    /**
     * The title bar starts with the title from "title_key" and menu and right icon off. A tap on
     * the title scrolls the current list to the top and then the header fully open.
     */
    private void initTitle() {
        initTitleDelegate();
        getTitleDelegate().show();
        getTitleDelegate().setMenuEnabled(false);
        getTitleDelegate().setTitle((CharSequence) getArguments().getString("title_key"));

        getTitleDelegate().centerTitle();
        if (getTitleDelegate().getTitleView() != null) {
            getTitleDelegate().getTitleView().setSingleLine(true);
        }
        getTitleDelegate().setRightIconVisible(false);
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View v) {
                // A tap while the dynamic tab is shown finds no entry, because subFragments is one
                // shorter than the tab list.
                if (subFragments != null && currentTabIndex < subFragments.size()
                        && subFragments.get(currentTabIndex) != null) {
                    subFragments.get(currentTabIndex).scrollToTop(new Runnable() {
                        @Override
                        public void run() {
                            if (scrollLayout != null) {
                                scrollLayout.scrollTo(0, 0);
                            }

                        }
                    });
                }
            }
        });
    }

    /**
     * Error types passed in: 1 no network, 2 the singer info request failed or gave no success, 3
     * an exception.
     */
    private void reportError(int errorType, String msg) {
        ExceptionReporter.getInstance().report(11321236, errorType, msg);
    }

    /**
     * Loads the singer and, on success, builds every tab and binds the header. All failures end in
     * showLoadFailure; a success without a valid singer ends in showNoSingerInfo.
     */
    private void loadSingerData() {
        if (!DisplayUtils.isNetworkAvailable(getContext())) {//如果没有网络
            reportError(1, "无效网络");
            showLoadFailure();
            return;
        }
        showLoading();
        if (dataLoader == null) {
            dataLoader = new SingerDetailDataLoader();
        }
        // The source page is kept for getSingerExtra and for the back handling in onKeyDown and
        // finish.
        sourcePage = getArguments().getString("user_info_source_page", "其他");
        // An ad stay tracker starts only for a valid entity in the arguments; onDestroyView stops
        // it.
        if (getArguments().getParcelable(AdStayTracker.EXTRA_KEY) != null) {
            AdStayEntity entity = (AdStayEntity) getArguments().getParcelable(AdStayTracker.EXTRA_KEY);
            if (AdStayEntity.isValid(entity)) {
                adStayHelper = AdStayTracker.of(entity);
                adStayHelper.start();
            }
        }
        // The first argument false is passed to the loader unchanged; the success callback gets
        // the singer, program and follow results together.
        dataLoader.load(false, getSingerId(), getSingerName(), new Action1<SingerDetailDataLoader.LoadResult>() {
            @Override
            public void call(SingerDetailDataLoader.LoadResult loadResult) {
                // A null result, a missing singer result or success == false all count as a
                // request failure.
                if (loadResult == null || loadResult.singerResult == null || !loadResult.singerResult.success) {
                    //失败
                    reportError(2, "singerInfo接口异常");
                    showLoadFailure();
                } else {//成功
                    //没有有效的歌手信息
                    if (loadResult.singerResult.singerInfo == null || loadResult.singerResult.singerInfo.singerId <= 0L) {
                        showNoSingerInfo();
                        return;
                    }
                    // The default song category comes from identifyType's bits. Singing wins, then
                    // composing (2), then lyrics (1), else 0. For example, 6 (lyrics and
                    // composing) gives rating 2 and 3 gives 0.
                    singerInfo = loadResult.singerResult.singerInfo;
                    // identifyType: 0x01 演唱, 0x02 作词, 0x04 作曲
                    if ((singerInfo.identifyType & 0x01) == 0x01) {
                        singerInfo.rating = 0;
                    } else if ((singerInfo.identifyType & 0x04) == 0x04) {
                        singerInfo.rating = 2;
                    } else if ((singerInfo.identifyType & 0x02) == 0x02) {
                        singerInfo.rating = 1;
                    } else {
                        singerInfo.rating = 0;
                    }
                    traceEnterPage(singerInfo);//进入页面埋点
                    //没有演唱身份时隐藏专辑和Mv
                    boolean hideAlbumAndMv = singerInfo.identifyType > 0 &&
                            ((singerInfo.identifyType & 0x01) != 0x01);

                    // hideAlbumAndMv above is true only when roles are known and singing is not
                    // one of them. identifyType 2 hides the album and MV tabs, while 0 or 3 keeps
                    // them.
                    boolean hasProgram = false;
                    ProgramSingerInfoModel programInfoModel = loadResult.programInfo;
                    if (programInfoModel != null && programInfoModel.isExistValidData()) {
                        // sortOrder carries the audiobook count here, which updateTabCounts shows
                        // on the program tab; with no data it is 0.
                        singerInfo.sortOrder = programInfoModel.getData() == null ? 0 : programInfoModel.getData().getAudiobook_count();
                        hasProgram = true;
                    }

                    // The dynamic tab needs the singer's user id, which applySingerId stores in
                    // singerUserId when the follow response gives one.
                    boolean hasDynamic = applySingerId(loadResult.followResponse);


                    // Built in this order: overview, songs, then albums, programs, MVs and dynamic
                    // when they apply. For identifyType 1 with no programs and a user id, the list
                    // is [5, 0, 1, 3, 4].
                    tabTypes.clear();//更新列表个数
                    tabTypes.add(JUMP_TO_INFO);
                    tabTypes.add(JUMP_TO_SONG);
                    if (!hideAlbumAndMv) {
                        tabTypes.add(JUMP_TO_ALBUM);
                    }
                    if (hasProgram) {
                        tabTypes.add(JUMP_TO_PROGRAM);
                    }
                    if (!hideAlbumAndMv) {
                        tabTypes.add(JUMP_TO_MV);
                    }


                    // The field is only ever set to true here; a reload that finds no user id
                    // keeps its old value.
                    if (hasDynamic) {
                        SingerDetailFragment.this.hasDynamic = hasDynamic;
                        tabTypes.add(JUMP_TO_DYNAMIC);
                    }
                    //初始化tab列表
                    setupSwipeDelegate();
                    //设置头部
                    if (headerPresenter != null) {
                        // singerUserId must be set before this, since both the header and the
                        // floating button bind it.
                        headerPresenter.bindSingerInfo(singerInfo, singerUserId, headerAlphaHelper);
                        getHeaderHelper().bindUserId(singerUserId);
                        headerPresenter.markInfoLoaded();
                    }
                    updateHeaderPadding();
                    // Adds the song tab's category arrow only for singers with more than one role.
                    setupTabListener(singerInfo.identifyType);

                    // The counts need the tabs that setupSwipeDelegate has just created, so this
                    // has to come after it.
                    updateTabCounts();
                    loadDynamicTotal();
                    loadGuestInfo();
                    // The content is shown 100ms later, after the tab and header layout above.
                    LyricsParser.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showContent();
                        }
                    }, 100L);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                //失败
                if (DebugLog.isDebug) {
                    DebugLog.logError("SingerDetailLog", throwable);
                }
                // The message comes from the throwable when there is one; a null throwable is
                // still reported, with type 3.
                if (throwable != null) {
                    reportError(3, throwable.getMessage());
                } else {
                    reportError(3, "其他异常");
                }
                showLoadFailure();
            }
        });
    }

    /**
     * The dynamic count needs a positive user id from getKugouId(). Only a status of 1 with data
     * updates the count.
     */
    private void loadDynamicTotal() {
        if (getKugouId() > 0L) {
            SingerDetailLoader.loadDynamicTotal(getKugouId(), new Action1<DynamicTotalResult>() {
                @Override
                public void call(DynamicTotalResult result) {
                    // requestLayoutItems relays out the tab items so the new count text gets room.
                    if (result != null && result.getStatus() == 1 && result.getData() != null) {
                        updateTabCount(JUMP_TO_DYNAMIC, result.getData().getTotal());
                        if (getCountTabView() != null) {
                            getCountTabView().requestLayoutItems();
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets the count on each tab from singerInfo. Overview and dynamic fall to default here; the
     * dynamic count comes from loadDynamicTotal instead.
     */
    private void updateTabCounts() {
        SingerInfo singerInfo = this.singerInfo;
        if (null != singerInfo) {
            for (int index : tabTypes) {
                switch (index) {
                    case JUMP_TO_SONG:
                        updateTabCount(index, singerInfo.songCount);
                        break;
                    case JUMP_TO_ALBUM:
                        updateTabCount(index, singerInfo.albumCount);
                        break;
                    case JUMP_TO_MV:
                        updateTabCount(index, singerInfo.mvCount);
                        break;
                    // For example, an audiobook count of 12 from loadSingerData makes the program
                    // tab show 12.
                    case JUMP_TO_PROGRAM:
                        updateTabCount(index, singerInfo.sortOrder);
                        break;
                    default:
                        break;
                }
            }
        }

        // Runs even without a singer, so the tab items are laid out anyway.
        final CountSwipeTabView countSwipeTabView = getCountTabView();
        if (null != countSwipeTabView) {
            countSwipeTabView.requestLayoutItems();// 布局子item
        }
    }

    /**
     * Needs a positive singerUserId. The error callback ignores failures, so the header simply
     * keeps no guest data.
     */
    public void loadGuestInfo() {
        if (singerUserId > 0L) {
            SingerDetailLoader.loadGuestUserInfo(singerUserId, new Action1<GuestUserInfoEntity>() {
                @Override
                public void call(GuestUserInfoEntity entity) {
                    // The result is stored even when null. The overview is told in both cases, and
                    // the header binds only a non-null entity.
                    guestUserInfo = entity;
                    if (headerPresenter != null && guestUserInfo != null) {
                        guestUserInfo.setCreateTime(singerUserId);
                        headerPresenter.bindGuestUserInfo(guestUserInfo);
                    }
                    indexFragment.onUserInfoChanged();
                }

            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                }
            });
        }
    }

    /** Shows the singer's user profile that the page now holds (as a loaded one is shown): the header binds it. */
    public void updateGuestUserInfo(GuestUserInfoEntity entity) {
        guestUserInfo = entity;
        if (headerPresenter != null && entity != null) {
            headerPresenter.bindGuestUserInfo(entity);
        }
    }

    /** The header's banner has come: the header grows by it, and the views kept clear of it move. */
    public void onBannerLoaded() {
        updateHeaderHeight();
        updateHeaderPadding();
    }

    /**
     * The report's "ech" field flags missing content. 1 means no image and 2 means no intro (empty
     * or "[]"), and they add up: both missing gives "3", neither gives "".
     */
    private void traceEnterPage(SingerInfo singerInfo) {
        if (singerInfo != null && !singerInfoTraced) {
            singerInfoTraced = true;
            int ech = 0;
            if (TextUtils.isEmpty(singerInfo.imgUrl)) {
                ech += 1;
            }

            if (TextUtils.isEmpty(singerInfo.intro) || "[]".equals(singerInfo.intro)) {
                ech += 2;
            }

            String echString = ech == 0 ? "" : String.valueOf(ech);

            EasyTraceTask task = new EasyTraceTask(getContext(), EasyTraceEvent.ENTER_SINGER_DETAIL);
            task.setSource(getSourcePath());
            task.setFt("进入歌手详情页");
            task.setIvar4("进入歌手详情页");
            task.addParam("ech", echString);
            BackgroundServiceUtil.trace(task);
        }
    }

    /**
     * Returns for identifyType 0, 1, 2 and 4, which have one role or none. Values 3, 5, 6 and 7
     * have two or more roles and get the category arrow and menu.
     */
    private void setupTabListener(final int identifyType) {
        // 设置歌曲tab的分类切换监听
        if (identifyType < 3 || identifyType == 4) {
            return;
        }
        // Kind 0 is JUMP_TO_SONG; since the overview comes first, this is normally position 1.
        final int songIndex = this.findTabIndex(0);
        TextView tabText = this.getTabTextView(songIndex);
        ImageView arrowView = this.getTabArrowView(songIndex);
        this.attachArrow(tabText, arrowView);
        this.getSwipeDelegate().getTabView().setOnTabSelectedListener(
                new SwipeTabView.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(int id) {
                        // A tap on the song tab while it is already selected opens the category
                        // menu; any tap still moves the pager to the tapped tab.
                        if (id == songIndex && currentTabIndex == songIndex) {
                            showTitleMenu(getSwipeDelegate().getTabView()
                                    .getTabItemView(songIndex));
                        }
                        if (getSwipeDelegate().getViewPager() != null) {
                            getSwipeDelegate().getViewPager().setCurrentItem(id);
                        }
                    }
                });
    }

    /**
     * Keeps the tab text so refreshArrowColor can follow its selected state. The drawable is
     * mutated so its colour filter does not reach other users of the same resource.
     */
    private void attachArrow(TextView tabText, ImageView arrowView) {
        arrowTargetTab = tabText;
        arrowView.setVisibility(View.VISIBLE);
        arrowView.setBackgroundColor(Color.TRANSPARENT);
        arrowDrawable = getResources().getDrawable(
                com.zaltatro.android.remix.R.drawable.edi).mutate();
        //跟文字颜色统一
        this.refreshArrowColor();

        arrowView.setImageDrawable(arrowDrawable);
        if (null != arrowView.getParent()
                && arrowView.getParent() instanceof View) {
            ViewUtils.setSize(arrowView,
                    DisplayUtils.dip2px(this.getContext(),
                            7.0f),
                    DisplayUtils.dip2px(this.getContext(),
                            4.0f));
            // Clears the margins of the arrow's parent, now that the arrow is sized to 7dp by 4dp.
            ViewUtils.setMargins((View) arrowView.getParent(), 0, 0, 0, 0);

        }
    }

    /**
     * Colours the arrow like the tab text: the full title colour when selected, 65% of it
     * otherwise. It does nothing before attachArrow has run.
     */
    private void refreshArrowColor() {
        if (null == arrowDrawable || null == arrowTargetTab) {
            return;
        }
        final int titleColor = SkinManager2.getInstance()
                .getColor(SkinColorType.LIST_TITLE_COLOR);
        final ColorFilter arrowColorFilter;
        if (arrowTargetTab.isSelected()) {
            arrowColorFilter = SkinManager2.getColorFilter(titleColor);
        } else {
            // 没选中时透明度0.65f
            arrowColorFilter = SkinManager2.getInstance().getAlphaColorFilter(titleColor,
                    0.65f);
        }
        arrowDrawable.setColorFilter(arrowColorFilter);
        // The bounds (8.8dp by 4.8dp) are set again each time, and the drawable is put back on the
        // current song tab's arrow view.
        arrowDrawable.setBounds(0, 0,
                DisplayUtils.dip2px(this.getContext(), 8.8f),
                DisplayUtils.dip2px(this.getContext(), 4.8f));
        arrowDrawable.invalidateSelf();

        final ImageView arrowView = getTabArrowView(findTabIndex(0));
        if (null != arrowView) {
            arrowView.setImageDrawable(arrowDrawable);
        }
    }

    /**
     * The window and its menu are built once, from the singer info at first opening. Later calls
     * only toggle it: showing it (and tracing that) or dismissing it.
     */
    private void showTitleMenu(View view) {
        if (quickActionWindow == null) {
            quickActionWindow = new SingerQuickActionWindow(getActivity(),
                    new TitleQuickActionWindow.TitleMenuItemClickListener() {
                        @Override
                        public void onMenuItemClick(MenuItem item) {
                            if (!DisplayUtils.isNetworkAvailable(getContext())) {
                                return;
                            }
                            // oldMode is read before the switch changes rating, so the count can
                            // be cleared when the category really changes.
                            int oldMode = getSingerInfo().rating;
                            int tabIndex = findTabIndex(0);
                            TextView tabView = getTabTextView(tabIndex);
                            // Any other item keeps mode 0; with oldMode 0 nothing changes.
                            int mode = 0;
                            switch (item.getItemId()) {
                                case com.zaltatro.android.remix.R.id.bo7:
                                    // 歌手单独
                                    if (tabView != null) {
                                        tabView.setText("单曲");
                                    }
                                    mode = 0;
                                    setSortMode(mode);
                                    quickActionWindow.setSelectedItem(com.zaltatro.android.remix.R.id.bo7);
                                    break;
                                case com.zaltatro.android.remix.R.id.bo2:
                                    // 歌手作词
                                    if (tabView != null) {
                                        tabView.setText("作词");
                                    }
                                    mode = 1;
                                    setSortMode(mode);
                                    quickActionWindow.setSelectedItem(com.zaltatro.android.remix.R.id.bo2);
                                    break;
                                case com.zaltatro.android.remix.R.id.bnz:
                                    // 歌手作曲
                                    if (tabView != null) {
                                        tabView.setText("作曲");
                                    }
                                    mode = 2;
                                    setSortMode(mode);
                                    quickActionWindow.setSelectedItem(com.zaltatro.android.remix.R.id.bnz);
                                    break;
                                case com.zaltatro.android.remix.R.id.bny:
                                    // 歌手全部
                                    if (tabView != null) {
                                        tabView.setText("全部");
                                    }
                                    mode = 3;
                                    setSortMode(mode);
                                    quickActionWindow.setSelectedItem(com.zaltatro.android.remix.R.id.bny);
                                    break;
                                default:
                                    break;
                            }
                            // The old song count no longer fits the new category, so it is blanked
                            // (a count of 0 shows empty text) until the song tab reports again.
                            if (mode != oldMode) {
                                updateTabCount(JUMP_TO_SONG, 0);
                            }
                        }
                    });
            // Showing and dismissing both call rotateArrow, which flips the arrow each time, so it
            // points down while the menu is open.
            quickActionWindow.setOnShowListener(new TitleQuickActionWindow.OnShowListener() {//控制箭头旋转
                @Override
                public void onShow() {
                    rotateArrow();
                }
            });
            quickActionWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    rotateArrow();
                }
            });
            // Items follow identifyType's bits in the order singing, composing, lyrics;
            // identifyType 5 gives singing and composing.
            Menu mMenu = DisplayUtils.createMenu(
                    KGApplication.getContext());
            //根据识别类型显示对应菜单
            mMenu.clear();
            int type = singerInfo.identifyType;
            if ((type & 0x01) == 0x01) {//演唱
                mMenu.add(0, com.zaltatro.android.remix.R.id.bo7,
                        0, R.string.kg_singer_sing_category_string);
            }
            if ((type & 0x04) == 0x04) {//作曲
                mMenu.add(0, com.zaltatro.android.remix.R.id.bnz,
                        0, R.string.kg_singer_composer_category_string);
            }
            if ((type & 0x02) == 0x02) {//作词
                mMenu.add(0, com.zaltatro.android.remix.R.id.bo2,
                        0, R.string.kg_singer_lyric_category_string);
            }
            // With no role bit set, the singing item is still offered, so the menu is never empty.
            if (mMenu.size() == 0) {
                mMenu.add(0, com.zaltatro.android.remix.R.id.bo7,
                        0, R.string.kg_singer_sing_category_string);
            }
            quickActionWindow.clearAllActionItems();
            quickActionWindow.setMenu(mMenu);
            for (int i = 0, size = mMenu.size(); i < size; ++i) {
                quickActionWindow.addActionItem(new ActionItem(mMenu
                        .getItem(i)));
            }
            // The item selected at first comes from the rating set in loadSingerData.
            if (singerInfo.rating == 0) {
                quickActionWindow.setSelectedItem(com.zaltatro.android.remix.R.id.bo7);
            } else {
                quickActionWindow.setSelectedItem(com.zaltatro.android.remix.R.id.bny);
            }
        }
        if (quickActionWindow.isShowing()) {
            quickActionWindow.dismiss();
        } else {
            quickActionWindow.showAsDropDown(view);
            BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.SHOW_SONG_CATEGORY_MENU).setSource(getSourcePath()));
        }
    }

    /**
     * Does nothing when the mode is unchanged. The song list is re-sorted and traced only when
     * songFragment exists, but rating is stored either way.
     */
    private void setSortMode(int mode) {
        if (getSingerInfo() == null) {
            return;
        }
        if (getSingerInfo().rating == mode) {
            return;
        }
        getSingerInfo().rating = mode;
        if (songFragment != null) {
            songFragment.setSortType(mode);
            traceSortMode(mode);
        }
    }

    /**
     * Modes 0 to 3 map to the singing, lyrics, composing and all categories; any other value sends
     * nothing.
     */
    private void traceSortMode(int mode) {
        if (mode == 0) {
            StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceEvent.CLICK_SONG_CATEGORY).setSvar1("单曲（演唱）").setSource(getSourcePath()));
        } else if (mode == 1) {
            StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceEvent.CLICK_SONG_CATEGORY).setSvar1("作词").setSource(getSourcePath()));
        } else if (mode == 2) {
            StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceEvent.CLICK_SONG_CATEGORY).setSvar1("作曲").setSource(getSourcePath()));
        } else if (mode == 3) {
            StatisticsReporter.report(new EasyTraceTask(getContext(), EasyTraceEvent.CLICK_SONG_CATEGORY).setSvar1("全部").setSource(getSourcePath()));
        }
    }

    /**
     * Takes a tab kind, not a position. The program kind has no event and sends nothing; the
     * dynamic event also carries the singer id.
     */
    private void traceTab(int tabIndex) {
        String source = getSourcePath();
        long singerId = getSingerId();
        Context context = KGCommonApplication.getContext();
        switch (tabIndex) {
            case JUMP_TO_DYNAMIC:
                StatisticsReporter.report(new EasyTraceTask(context, EasyTraceKeys.CLICK_DYNAMIC_TAB).setSource(source).setIvar1(String.valueOf(singerId)));
                break;
            case JUMP_TO_SONG:
                StatisticsReporter.report(new EasyTraceTask(context, EasyTraceEvent.CLICK_SONG_TAB).setSource(source));
                break;
            case JUMP_TO_ALBUM:
                StatisticsReporter.report(new EasyTraceTask(context, EasyTraceEvent.CLICK_ALBUM_TAB).setSource(source));
                break;
            case JUMP_TO_MV:
                StatisticsReporter.report(new EasyTraceTask(context, EasyTraceEvent.CLICK_MV_TAB).setSource(source));
                break;
            case JUMP_TO_INFO:
                StatisticsReporter.report(new EasyTraceTask(context, EasyTraceEvent.CLICK_INFO_TAB).setSource(source));
                break;
        }

    }

    /**
     * Animates the song tab's arrow from 0° to -180° when it is at rest, and back from -180° to 0°
     * otherwise, so each call flips it.
     */
    public void rotateArrow() {
        ImageView arrowView = getTabArrowView(findTabIndex(0));
        ObjectAnimator.ofFloat(arrowView,
                "rotation",
                arrowView.getRotation() == 0.0F ? 0.0F : -180.0F,
                arrowView.getRotation() != 0.0F ? 0.0F : -180.0F
        ).start();
    }

    /**
     * Returns null when there is no tab item at that position or its dt1 child is not a TextView;
     * getTabArrowView does the same for m0p.
     */
    private TextView getTabTextView(int tabIndex) {
        View tabItem = this.getSwipeDelegate().getTabView().getTabItemView(tabIndex);
        View textView = tabItem == null ? null
                : tabItem.findViewById(com.zaltatro.android.remix.R.id.dt1);
        if (textView == null || !(textView instanceof TextView)) {
            return null;
        }
        return (TextView) textView;
    }

    private ImageView getTabArrowView(int tabIndex) {
        View tabItem = this.getSwipeDelegate().getTabView().getTabItemView(tabIndex);
        View arrowView = tabItem == null ? null
                : tabItem.findViewById(com.zaltatro.android.remix.R.id.m0p);
        if (arrowView == null || !(arrowView instanceof ImageView)) {
            return null;
        }
        return (ImageView) arrowView;
    }

    /**
     * Returns true and stores the user id only for a successful response whose first item has a
     * positive userId. An empty list or a userId of 0 gives false.
     */
    public boolean applySingerId(BillFollowRequest.BillFollowResponse response) {
        if (response != null && response.isSuccess()) {
            if (!CollectionUtils.isNotEmpty(response.items) || response.items.get(0).userId <= 0L) {
            } else {
                singerUserId = response.items.get(0).userId;
                return true;
            }
        }

        return false;
    }

    /**
     * Ends the loading state: the spinner hides and the reporter and floating button learn the
     * page is visible.
     */
    private void showContent() {
        loadingView.setVisibility(View.GONE);
        loadingManager.notifyContentShown();
        loadingManager.succeed();
        getHeaderHelper().onPageShown();
    }

    /**
     * The song tab has loaded: with songs the page shows its content; without, it only leaves its
     * loading state (the tab shows its own empty state).
     */
    public void setContentShown(boolean shown) {
        if (shown) {
            showContent();
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the spinner and starts its animation and timer on the view with id d13 inside it.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingManager.notifyContentShown();
        LoadingManager.getInstance().startAnimAndTimer(loadingView, com.zaltatro.android.remix.R.id.d13);
    }

    /**
     * The failure view itself is shown by loadingManager; onLoadFailed is the base class's hook.
     */
    private void showLoadFailure() {
        loadingView.setVisibility(View.GONE);
        loadingManager.showLoadFailed();
        onLoadFailed();
    }

    /**
     * 没有有效的歌手信息
     */
    private void showNoSingerInfo() {
        // Turns the title bar into a plain solid bar with the text "歌手" in the skin's title
        // colour, hides the tabs, and shows the content view without its tabs.
        getTitleDelegate().resetTitleBarBackground();
        getTitleDelegate().setTitle((CharSequence) "歌手");
        getTitleDelegate().setBackgroundAlpha(255);
        getTitleDelegate().setTitleBackgroundColor(0);
        final int titleColor = SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR);
        getTitleDelegate().setTitleColor(titleColor);
        setViewColor(getTitleDelegate().getBackButton(), titleColor);
        getTitleDelegate().setRightIconVisible(false);
        getTitleDelegate().setSearchVisible(false);
        if (this.getSwipeDelegate() != null) {
            this.getSwipeDelegate().setShowTabs(false);// 改成gone
        }
        updateTitleSkin();
        loadingView.setVisibility(View.GONE);
        loadingManager.notifyContentShown();
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Only skins that are neither the default nor a custom one draw the title bar from the skin's
     * title background.
     */
    private void updateTitleSkin() {
        if (getTitleDelegate() == null) {
            return;
        }
        if (!SkinUtils.isDefaultSkin() && !SkinUtils.isCustomSkin()) {
            getTitleDelegate().setUseSkinBackground(true);
            getTitleDelegate().setTitleBarBackground(SkinManager2.getInstance().getTitleBg());
        } else {
            getTitleDelegate().setUseSkinBackground(false);
            getTitleDelegate().resetTitleBarBackground();
        }
    }

    /**
     * Picks the first tab, builds a page for every kind in tabTypes, and wires pager changes into
     * the scroll layout, arrow, tracing and sub pages.
     */
    private void setupSwipeDelegate() {
        int tabFlag;
        // 设置导航tab初始tab
        if (isMvMode) {
            // The JUMP_TO_TAB argument is a tab kind; findTabIndex converts it, and a kind missing
            // from tabTypes falls back to position 0.
            tabFlag = JUMP_TO_MV;
        } else if (getArguments().containsKey(JUMP_TO_TAB)) {
            tabFlag = getArguments().getInt(JUMP_TO_TAB);
        } else {
            // A singer with the singing role but no songs opens on albums, else MVs, else the
            // overview. For example, songCount 0, identifyType 1 and albumCount 5 give
            // JUMP_TO_ALBUM, which is position 2.
            if (getSingerInfo().songCount <= 0 && ((getSingerInfo().identifyType & 0x01) == 0x01)) {
                if (getSingerInfo().albumCount > 0 && tabTypes.contains(JUMP_TO_ALBUM)) {
                    tabFlag = JUMP_TO_ALBUM;
                } else if (getSingerInfo().mvCount > 0 && tabTypes.contains(JUMP_TO_MV)) {
                    tabFlag = JUMP_TO_MV;
                } else {
                    tabFlag = JUMP_TO_INFO;
                }
            } else {
                // 0 is JUMP_TO_SONG.
                tabFlag = 0;
            }
        }
        // Converted to a position now, so setAdapter and setCurrentItem below can use it.
        currentTabIndex = findTabIndex(tabFlag);
        this.enableSwipeDelegate(
                new DelegateHelper.DelegateListener() {
                    // Runs on selection, and onPageChanged calls it too. It keeps currentTabIndex,
                    // the scroll tab view and the scroll layout's active container in step with
                    // the pager.
                    public void onPageSelected(int position) {
                        currentTabIndex = position;
                        if (scrollTabView != null) {
                            scrollTabView.setCurrentItem(position);
                        }
                        if (DebugLog.isDebug) {
                            DebugLog.log("SingerPageLog", "onPageSelected");
                        }
                        if (scrollLayout != null &&
                                position < scrollableContainers.size()) {
                            scrollLayout.getHelper()
                                    .setCurrentScrollableContainer(scrollableContainers.get(position));
                        }
                        if (headerHelper != null) {
                            headerHelper.onTabSelected(position);

                        }
                        refreshArrowColor();
                        traceTab(getTabType(position));
                        // Reads how far the new tab's list has scrolled; when the value is 0 or
                        // more, the header view uses it as its over-scroll offset.
                        int overVY = ViewUtils.getScrolledY(scrollableContainers.get(position).getScrollableView());
                        if (overVY >= 0) {
                            headerPresenter.getHeaderView().setOverScrollY(overVY);
                        }
                        // Every sub page hears the new position, including the ones not shown.
                        for (SingerDetailSubFragment subFragment : subFragments) {
                            subFragment.onPageChanged(position);
                        }

                    }

                    @Override
                    public void onPageScrolled(int position, float
                            positionOffset, int
                                                          positionOffsetPixels) {
                        for (SingerDetailSubFragment subFragment : subFragments) {
                            if (subFragment != null) {
                                subFragment.onTabScrolled(position);
                            }
                        }
                        if (indicatorView != null && getSwipeDelegate() != null && getSwipeDelegate()
                                .getViewPager() != null) {
                            // Moves indicatorView by (1 - position - offset) page widths. On a
                            // 1080px pager, position 0 with offset 0.5 gives 540px.
                            float tranX = getSwipeDelegate().getViewPager().getWidth() * (1 - position - positionOffset);
                            indicatorView.setTranslationX(tranX);
                        }
                    }

                    @Override
                    public void onPageSelectedAfterAnimation(int position) {
                        if (DebugLog.isDebug) {
                            DebugLog.log("SingerPageLog", "onPageSelectedAfterAnimation");
                        }
                        // Sets the container again after the page animation, in case the earlier
                        // call came before the page settled.
                        if (scrollLayout != null && position < scrollableContainers.size()) {
                            scrollLayout.getHelper()
                                    .setCurrentScrollableContainer(scrollableContainers.get(position));
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        for (SingerDetailSubFragment subFragment : subFragments) {
                            subFragment.onPageScrollStateChanged(state);
                        }
                    }

                    // Records the listener for data collection and ignores any failure, then
                    // handles the change as a selection.
                    @Override
                    public void onPageChanged(int position) {
                        try {
                            DataCollector.getInstance().record(this);
                        } catch (Throwable e) {
                        }
                        onPageSelected(position);
                    }
                });
        // Resets the delegate before it gets pages, so a retried load starts from an empty pager.
        this.getSwipeDelegate().reset();

        SwipeDelegate.PageAdapter pageAdapter = new SwipeDelegate.PageAdapter();
        // The page count is set from tabTypes before any page is added, and the loop adds exactly
        // that many.
        this.getSwipeDelegate().setPageCount(this.tabTypes.size());
        // createSubFragment also fills subFragments and scrollableContainers, in this same order.
        for (int index : tabTypes) {
            pageAdapter.addPage(createSubFragment(index), getString(tabTitleResIds[index]), tabTags[index]);
        }
        this.getSwipeDelegate().setScrollable(true);
        // currentTabIndex is a position taken from tabTypes, so it is within the page count.
        this.getSwipeDelegate().setAdapter(pageAdapter, currentTabIndex);
        this.getSwipeDelegate().setCurrentItem(currentTabIndex, false);
        this.getSwipeDelegate().setShowTabs(true); // 显示顶部的tab
        // Relies on the loop above having filled scrollableContainers, with currentTabIndex as a
        // position into it.
        scrollLayout.getHelper().setCurrentScrollableContainer(scrollableContainers.get(currentTabIndex));
        this.getSwipeDelegate().getTabView()
                .setBottomLineVisible(false);
        this.getSwipeDelegate().getTabView().setAutoSetBg(false);
        this.getSwipeDelegate().getTabView().setForbiddenSetBackground(false);
        this.getSwipeDelegate().getTabView().setBackgroundColor(Color.TRANSPARENT);
        // The scroll tab view is told how many tabs there are and scrolls horizontally. It is
        // added as a touch view of the scroll layout, as is the view with id gxa in initViews.
        scrollTabView = (CountSwipeScrollTabView) this.findViewById(com.zaltatro.android.remix.R.id.emy);
        scrollTabView.setTabLength(tabTypes.size());
        scrollTabView.getSwipeTabView().setHScrollTab(true);
        if (getCountTabView() != null) {
            getCountTabView().requestLayoutItems();
        }
        scrollLayout.addTouchView(scrollTabView);
    }

    /**
     * Null until setupSwipeDelegate has found the scroll tab view.
     */
    public CountSwipeTabView getCountTabView() {
        return scrollTabView == null ? null : (CountSwipeTabView) scrollTabView.getSwipeTabView();
    }

    /**
     * tabIndex here is a tab kind, not a position. The overview never shows a count, and a count
     * of 0 or less clears the text.
     */
    public void updateTabCount(int tabIndex, int count) {
        if (JUMP_TO_INFO == tabIndex) {
            return;
        }
        final CountSwipeTabView tabView = getCountTabView();
        if (tabView == null)
            return;

        // A kind missing from tabTypes maps to position 0.
        int realIndex = findTabIndex(tabIndex);
        // Positive counts are formatted by NumberFormatter.formatWithW before they are shown.
        if (count <= 0) {
            tabView.setCountText(realIndex, "");
        } else {
            // 更新数量
            tabView.setCountText(realIndex, NumberFormatter
                    .formatWithW(count));
        }

    }


    /**
     * 初始化每一个子fragment
     */
    private DelegateFragment createSubFragment(int tag) {

        // Returns the page for one tab kind, either the one restored under its tag or a new one.
        // Each page gets a copy of the arguments plus "singer_tab_key" and is registered as the
        // tab's scroll container.
        SingerDetailSubFragment fragment = null;
        // Only after state restore can the child manager already hold a page under this tag.
        if (this.savedBundle != null) {
            fragment = (SingerDetailSubFragment) this.getChildFragmentManager()
                    .findFragmentByTag(tabTags[tag]);
        }

        if (null == fragment) {
            // The typed fields (songFragment and so on) are assigned only on this path, when a new
            // page is created.
            switch (tag) {
                case JUMP_TO_INFO:
                    indexFragment = new SingerDetailIndexFragment();
                    fragment = indexFragment;
                    break;
                case JUMP_TO_SONG:
                    songFragment = new SingerDetailSongFragment();
                    fragment = songFragment;
                    break;
                case JUMP_TO_ALBUM:
                    albumFragment = new SingerDetailAlbumFragment();
                    fragment = albumFragment;
                    break;
                case JUMP_TO_PROGRAM:
                    programFragment = new SingerDetailProgramFragment();
                    fragment = programFragment;
                    break;
                case JUMP_TO_MV:
                    mvFragment = new SingerDetailMVFragment();
                    fragment = mvFragment;
                    break;
                // The dynamic page is a user-center list, not a sub page. It is built with the
                // guest user data known at this moment and gets GuestStatusCallback as its host.
                case JUMP_TO_DYNAMIC:
                    statusListFragment = new UserCenterStatusListFragment();
                    statusListFragment.setHost(new GuestStatusCallback());
                    Bundle bundle = new Bundle();
                    bundle.putLong("extra_userid", this.getKugouId());
                    if (getGuestUserInfo() != null) {
                        bundle.putString("extra_name", this.getGuestUserInfo().getUserId());
                        bundle.putString("extra_head_url", this.getGuestUserInfo().getAccountName());

                    }
                    bundle.putBoolean("extra_singer_detail", true);
                    statusListFragment.setArguments(bundle);
                    // Added to the scroll containers but returned before the subFragments step
                    // below, which keeps that list free of it.
                    scrollableContainers.add(statusListFragment);
                    return statusListFragment;
            }
        }
        // A tag with no case leaves fragment null, and null is returned without registering
        // anything.
        if (fragment != null) {
            // The sub page gets a copy of this page's arguments, so its "singer_tab_key" does not
            // change this page's own Bundle.
            Bundle data = new Bundle(this.getArguments());
            data.putInt("singer_tab_key", tag);
            fragment.setArguments(data);
            fragment.setSingerFragment(this);
            subFragments.add(fragment);
            scrollableContainers.add(fragment);
        }

        return fragment;
    }

    /**
     * Finds the page's views, builds the load reporter, sizes the header, and wires the scroll
     * layout's callbacks. It must run before loadSingerData, which uses these views.
     */
    private void initViews() {
        headerPresenter = new SingerHeaderDelegate(this);
        contentView = $(com.zaltatro.android.remix.R.id.ded);
        indicatorView = $(com.zaltatro.android.remix.R.id.dpi);
        loadingView = $(com.zaltatro.android.remix.R.id.de7);

        contentView.setOnClickListener(emptyClickListener);
        failureView = (KGLoadFailureCommonView1) $(com.zaltatro.android.remix.R.id.hov);
        loadingView.setOnClickListener(emptyClickListener);
        // The reporter shows failureView when a load fails; failureView starts hidden below.
        loadingManager = LoadReporter.newBuilder().setFailureView(failureView).build();
        // A tap on the failure view records the click (ignoring any failure) and then retries
        // through onRetryClick.
        failureView.setOnClickListener(new View.OnClickListener() {
            public void onRetry(View v) {
                onRetryClick(v);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().record(v);
                } catch (Throwable e) {
                }
                onRetry(v);
            }
        });
        failureView.setVisibility(View.GONE);
        int statusBarMargin = ScrollFadeController.getStatusBarHeight();
        // For example, at density 3 headerMaxY is 570px; with a 72px status bar, headerTotalHeight
        // is 642px.
        headerMaxY = DisplayUtil.dip2px(getContext(), 190.0F);
        headerTotalHeight = headerMaxY + statusBarMargin;
        headerContainer = (ViewGroup) $(com.zaltatro.android.remix.R.id.gj3);
        headerBackground = (ImageView) $(com.zaltatro.android.remix.R.id.din);

        // The view with id m0r, the header container and the header background all start at the
        // full header height; updateHeaderHeight later resizes only the container.
        ViewUtils.setSize($(com.zaltatro.android.remix.R.id.m0r), ViewGroup.LayoutParams.MATCH_PARENT, headerTotalHeight);
        ViewUtils.setSize(headerContainer, ViewGroup.LayoutParams.MATCH_PARENT, headerTotalHeight);
        ViewUtils.setSize(headerBackground, ViewGroup.LayoutParams.MATCH_PARENT, headerTotalHeight);
        setupHeaderAlpha();
        scrollLayout = (SingerScrollableLayout) $(com.zaltatro.android.remix.R.id.m0q);
        updateScrollBackground();
        // Called on every header scroll with currentY between 0 and maxY. It drives the fades, the
        // shadow, the head-scroll state of the sub pages and the located song list.
        scrollLayout.setOnScrollListener(new KtvScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY, int changeY) {
                headerPresenter.getHeaderView().onScrollY(currentY);
                if (headerHelper != null) {
                    headerHelper.onScrollChanged(currentY);
                }
                // Title-view alpha rises with the scroll: clamped to 0 at the top and 1 at maxY,
                // and set by headerAlphaHelper's own curve in between.
                if (currentY <= 0) {
                    headerAlphaHelper.setAlpha(0.0f);
                } else if (currentY >= maxY) {
                    headerAlphaHelper.setAlpha(1.0f);
                } else {
                    headerAlphaHelper.onScroll(currentY);
                }

                // m0r's alpha falls linearly: at currentY 285 of maxY 570 it is 1 - 0.5 = 0.5.
                if (currentY <= 0) {
                    titleAlphaHelper.setAlpha(1.0f);
                } else if (currentY >= maxY) {
                    titleAlphaHelper.setAlpha(0.0f);
                } else {
                    titleAlphaHelper.setAlpha(1.0f - (float) currentY / maxY);
                }
                // The shadow and title background compare against headerMaxY, not maxY, so with a
                // banner they appear before the header is fully collapsed.
                if (currentY >= headerMaxY) {
                    headerPresenter.setShadowVisible(true);
                    headerPresenter.setTitleBackgroundVisible(true);
                } else {
                    headerPresenter.setShadowVisible(false);
                    headerPresenter.setTitleBackgroundVisible(false);
                }
                //滚动的时候应该隐藏快捷功能
                if (currentY > 0 && currentY < maxY) {
                    startHeadScroll();
                } else {
                    stopHeadScroll();
                }
                //编辑模式未展示时才更新
                if (songFragment != null && songFragment.getEditModeDelegate() != null && !songFragment.getEditModeDelegate().isEditMode()) {
                    // While the header is only partly collapsed, the song list's location control
                    // is dimmed; then the songs are handed to locateSongList.
                    if (currentY > 0 && currentY < maxY) {
                        songFragment.getLocationListener().setDimmed(true);
                    } else {
                        songFragment.getLocationListener().setDimmed(false);
                    }
                    getLocationViewDeleagate().locateSongList(songFragment.getSongAdapter().getDatas());
                }
                // Runs on every scroll step.
                getHeaderHelper().onPageShown();
                //只有完全滚动才可以下拉刷新，否则应首先滚动头部
                headerPresenter.setRefreshEnabled(currentY < maxY);
            }

            @Override
            public void onAction(MotionEvent event, int currentY, int maxY, int changeY) {
                //滚动的时候应该隐藏快捷功能
                stopHeadScroll();
                for (SingerDetailSubFragment subFragment : subFragments) {
                    if (subFragment != null) {
                        subFragment.onTouchScroll(event, currentY, maxY, changeY);
                    }
                }
            }

        });
        // Collapsing starts with the base height; updateHeaderHeight raises it once a banner is
        // known.
        scrollLayout.setMaxY(headerMaxY, true);
        scrollLayout.setInterceptWhenScrolling(true);
        scrollLayout.addTouchView($(com.zaltatro.android.remix.R.id.gxa));
        // When scrolling stops on the program tab, that tab updates its scroll tip. canExceedMinY
        // returning false keeps the header from scrolling past its minimum.
        scrollLayout.setOnCustomListener(new KtvScrollableLayout.OnCustomListener() {
            @Override
            public void onRealStop(int currentY, int maxY) {
                if (getCurrentSubFragment() instanceof SingerDetailProgramFragment) {
                    ((SingerDetailProgramFragment) getCurrentSubFragment()).updateScrollTip(currentY, maxY, scrollLayout.getMaxY());
                }
            }

            @Override
            public boolean canExceedMinY(int minY, int maxY, int mX, float[] rangeY) {
                return false;
            }
        });
    }

    /**
     * Posts an exposure event once per tab kind for logged-in users who do not follow the singer.
     * The event fires when the tab's rows would fill the screen. scrolledPx is the item count that
     * onTabCountChanged passes.
     */
    private void checkExposure(int tabIndex, int scrolledPx) {
        //只在登录且未关注时统计
        if (!UserPrefs.isLogin() || isHeaderPinned()) {
            return;
        }
        // The threshold is the screen height minus the status bar and the es dimension. It is
        // computed once, on the first call, and the value 0 means not yet computed.
        if (exposureThreshold == 0) {
            exposureThreshold = DisplayUtils.getScreenHeight(getContext()) - DisplayUtils.getStatusBarHeight() - getContext().getResources().getDimensionPixelSize(com.zaltatro.android.remix.R.dimen.es);
        }
        // dY is a per-tab row height in dp; a kind outside the switch keeps 0 and is never
        // counted.
        int dY = 0;
        switch (tabIndex) {
            case JUMP_TO_SONG:
                dY = DisplayUtil.dip2px(getContext(), 70.0F);
                break;
            case JUMP_TO_ALBUM:
                dY = DisplayUtil.dip2px(getContext(), 70.0F);
                break;
            case JUMP_TO_PROGRAM:
                dY = DisplayUtil.dip2px(getContext(), 74.0F);
                break;
            case JUMP_TO_MV:
                dY = DisplayUtil.dip2px(getContext(), 80.0F);
                break;
            case JUMP_TO_DYNAMIC:
                dY = DisplayUtil.dip2px(getContext(), 150.0F);
                break;
            case JUMP_TO_INFO:
                dY = DisplayUtil.dip2px(getContext(), 100.0F);
                break;
        }
        if ((!exposedTabs.get(tabIndex)) && (dY > 0)) {
            // For example, a 70dp song row at density 3 is 210px; 10 songs give 2100px, which
            // passes a 2000px threshold, while 9 songs give 1890px, which does not.
            if (dY * scrolledPx > exposureThreshold) {
                exposedTabs.put(tabIndex, true);
                // The event carries the type 4 and the singer id cast to int; exposedTabs then
                // blocks a repeat for this kind.
                EventBus.getDefault().post(new IntPair(4, (int) getSingerId()));
            }
        }
    }

    /**
     * 根据当前滚动位置更新头部状态
     */
    public void updateScrollState() {
        // Uses the same headerMaxY rule as the scroll listener, for callers that need the header
        // state without a scroll event.
        if (scrollLayout == null) {
            return;
        }
        if (scrollLayout.getCurY() >= headerMaxY) {
            headerPresenter.setShadowVisible(true);
            headerPresenter.setTitleBackgroundVisible(true);
        } else {
            headerPresenter.setShadowVisible(false);
            headerPresenter.setTitleBackgroundVisible(false);
        }
    }

    /**
     * True while the header is not yet fully collapsed.
     */
    public boolean canScrollHeader() {
        return scrollLayout.getCurY() < scrollLayout.getMaxY();
    }

    /**
     * The reporter is reset before the reload, so the new attempt is reported from the start.
     */
    private void onRetryClick(View view) {
        this.resetLoadState();
        loadSingerData();
    }

    /**
     * Puts every sub page's list into head-scroll mode and notifies the page. stopHeadScroll
     * undoes both; the scroll listener calls one or the other on each step.
     */
    public void startHeadScroll() {
        for (SingerDetailSubFragment subFragment : subFragments) {
            if (subFragment.getTabListView() != null) {
                subFragment.getTabListView().setHeadScroll(true);
            }
            subFragment.onHeadScrollStart();
        }
    }

    public void stopHeadScroll() {
        for (SingerDetailSubFragment subFragment : subFragments) {
            if (subFragment.getTabListView() != null) {
                subFragment.getTabListView().setHeadScroll(false);
            }
            subFragment.onHeadScrollStop();
        }
    }

    /**
     * The title bar starts transparent with white (-1) text and icons over the header.
     * onSkinAllChanged reapplies the same white after a skin change.
     */
    private void setupHeaderAlpha() {
        getTitleDelegate().setTitleBarBackground(Color.TRANSPARENT);
        headerAlphaHelper.setMaxScroll(headerMaxY);
        // headerAlphaHelper drives the title view and titleAlphaHelper drives m0r, both over
        // headerMaxY pixels of scroll.
        headerAlphaHelper.setTargetView(getTitleDelegate().getTitleView());
        headerAlphaHelper.setAlpha(0f);
        //header
        titleAlphaHelper.setMaxScroll(headerMaxY);
        titleAlphaHelper.setTargetView(findViewById(com.zaltatro.android.remix.R.id.m0r));
        titleAlphaHelper.setListener(new ScrollFadeListener());
        getTitleDelegate().setTitleColor(-1);
        setViewColor(getTitleDelegate().getBackButton(), -1);
        setViewColor(getTitleDelegate().getSearchButton(), -1);
        setViewColor(getTitleDelegate().getMenuButton(), -1);
        setViewColor(getTitleDelegate().getMoreButton(), -1);
    }

    private void setViewColor(View view, int titleColor) {
        ViewUtils.setTint(view, titleColor);
    }

    /**
     * A banner makes both the header container and the collapse distance taller. With a 120px
     * banner and headerMaxY 570, the container is headerTotalHeight + 120 and maxY is 690.
     */
    public void updateHeaderHeight() {
        int headerCount = headerPresenter == null ? 0 : headerPresenter.getQaBannerHeight();
        int topHeaderHeight = headerTotalHeight;
        int maxY = headerMaxY;
        if (headerCount > 0) {
            topHeaderHeight = topHeaderHeight + headerCount;
            maxY = maxY + headerCount;
        }
        ViewUtils.setSize(headerContainer, ViewGroup.LayoutParams.MATCH_PARENT, topHeaderHeight);
        scrollLayout.setMaxY(maxY, true);
    }

    /**
     * Converts a tab kind to its position; a kind not in tabTypes returns 0, the overview's
     * position.
     */
    private int findTabIndex(int tag) {
        for (int i = 0; i < tabTypes.size(); i++) {
            if (tag == tabTypes.get(i)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Releases what onViewCreated and loadSingerData set up: the receiver, the EventBus
     * subscription, the header and the ad stay tracker.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SkinRepository.getInstance().release();
        if (headerPresenter != null) {
            headerPresenter.destroy();
        }
        BroadcastHelper.unregisterLocalReceiver(loginReceiver);
        EventBus.getDefault().unregister(this);
        if (adStayHelper != null) {
            adStayHelper.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (headerPresenter != null) {
            headerPresenter.onPause();
        }
        // The category menu is dismissed on pause, so it is not left open over another page.
        if (quickActionWindow != null) {
            quickActionWindow.dismiss();
        }
        if (statusListFragment != null) {
            statusListFragment.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (headerPresenter != null) {
            headerPresenter.onResume();
        }
        if (statusListFragment != null) {
            statusListFragment.onResume();
        }
    }

    /**
     * Pauses only sub pages that are still alive. The dynamic list is paused separately because it
     * is not in subFragments.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (headerPresenter != null) {
            headerPresenter.onFragmentPause();
        }
        if (quickActionWindow != null) {
            quickActionWindow.dismiss();
        }
        for (SingerDetailSubFragment subFragment : subFragments) {
            if (subFragment != null && subFragment.isAlive()) {
                subFragment.onFragmentPause();
            }
        }
        if (statusListFragment != null) {
            statusListFragment.onFragmentPause();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (headerPresenter != null) {
            headerPresenter.onFragmentResume();
        }
        for (SingerDetailSubFragment subFragment : subFragments) {
            if (subFragment != null && subFragment.isAlive()) {
                subFragment.onFragmentResume();
            }
        }
        if (statusListFragment != null) {
            statusListFragment.onFragmentResume();
        }
    }

    /**
     * Results go to every live sub page, since any of them may have started the request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (SingerDetailSubFragment subFragment : subFragments) {
            if (subFragment != null && subFragment.isAlive()) {
                subFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public int getThisPage() {
        return 25;
    }


    public void onTitleChanged() {
    }

    /**
     * The dynamic list gets the key first, then the current sub page. Back from the source page
     * "小程序" finishes this page itself; other keys fall through to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (statusListFragment != null) {
            boolean b = statusListFragment.onKeyDown(keyCode, event);
            if (b) {
                return true;
            }
        }
        SingerDetailSubFragment fragment = getCurrentSubFragment();
        if (fragment != null && fragment.onKeyDown(keyCode, event)) {
            return true;
        }
        if (KeyEvent.KEYCODE_BACK == keyCode &&
                "小程序".equals(sourcePage)) {
            finish(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * After finishing, a page opened from "小程序" hands its arguments to MiniAppUtil to launch that
     * activity again.
     */
    @Override
    public void finish(boolean modeToMinus) {
        super.finish(modeToMinus);
        if ("小程序".equals(sourcePage)) {
            MiniAppUtil.launchActivityFromBundle(getActivity(), getArguments());
        }
    }

    @Override
    public int getStatusBarActionType() {
        return 2;
    }

    /**
     * A tab reported its item count: the header shows it and the count is checked for exposure.
     * GuestStatusCallback calls this only for counts of 0 or more.
     */
    public void onTabCountChanged(int tabType, int count) {
        headerPresenter.getHeaderView().updateCount(count);
        checkExposure(tabType, count);
    }

    /**
     * Only events with source type 1 go on; a null event passes the first check but fails the
     * second.
     */
    public void onEventMainThread(ZoneTaskEvent event) {
        if (event != null && event.getSourceType() != 1L) {
            return;
        }
        // Acts only when the dynamic tab exists and is not shown, and the task belongs to this
        // singer's user id.
        if (hasDynamic && getSwipeDelegate() != null && !isDynamicTabSelected() && event != null
                && event.getTask() != null && event.getTask().getOwnerId() == singerUserId) {
            if (event.getTask() instanceof VideoPostInfo && event.getState() == 3) {
                TaskTipManager.checkAndTip(this, 3, event.getTask().getTaskKey(), "");
            }

            // Half a second later, the pager moves to the dynamic tab without animation so its
            // list shows the new task.
            LyricsParser.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //强制刷新
                    getSwipeDelegate().setCurrentItem(findTabIndex(JUMP_TO_DYNAMIC), false);
                }
            }, 500L);
        }
    }

    /**
     * Always false while the dynamic tab is shown, because getCurrentSubFragment has no entry for
     * it.
     */
    public boolean isProgramTabSelected() {
        SingerDetailSubFragment fragment = getCurrentSubFragment();
        return fragment != null && fragment instanceof SingerDetailProgramFragment;
    }

    /**
     * 当前是否在动态tab
     */
    private boolean isDynamicTabSelected() {
        // The dynamic page (statusListFragment) is no sub fragment: the tab's type tells it.
        return getTabType(currentTabIndex) == JUMP_TO_DYNAMIC;
    }

    /**
     * A tab's list scrolled (tabType: the tab's kind, firstVisibleItem: its first row shown now):
     * when it is the tab shown, the publish button is asked to show again.
     */
    public void onScrollProgress(int tabType, int firstVisibleItem) {
        if (headerHelper != null && tabType == getTabType(currentTabIndex)) {
            headerHelper.onScrollChanged(firstVisibleItem);
        }
    }

    /** The overview tab's list scrolled; the same as any other tab's list. */
    public void onTabListScroll(int tabType, int firstVisibleItem) {
        onScrollProgress(tabType, firstVisibleItem);
    }

    /**
     * Bounds-checked because the dynamic tab's position lies past the end of subFragments.
     */
    private SingerDetailSubFragment getCurrentSubFragment() {
        if (currentTabIndex >= 0 && currentTabIndex < subFragments.size()) {
            return subFragments.get(currentTabIndex);
        }
        return null;
    }

    /**
     * Positions out of range give the song kind.
     */
    private int getTabType(int position) {
        if (position >= 0 && position < tabTypes.size()) {
            return tabTypes.get(position);
        }
        return JUMP_TO_SONG;
    }

    /**
     * The header collapses fully, so the tab bar stays on top and the list row a sub page located
     * (the playing song) shows below it.
     */
    public void scrollToTab(int position) {
        if (scrollLayout != null) {
            scrollLayout.scrollTo(0, scrollLayout.getMaxY());
        }
    }

    /** Scrolls the header open (top) or collapsed, as a tap on a sub page's title asks. */
    public void scrollHeaderTo(boolean top) {
        if (scrollLayout != null) {
            scrollLayout.scrollTo(0, top ? 0 : scrollLayout.getMaxY());
        }
    }

    /** A sub page reloads its list: the header goes back to its open position. */
    public void resetHeader() {
        scrollHeaderTo(true);
    }

    /** The songs the song tab has loaded so far, page after page. */
    private final List<com.zaltatro.android.common.entity.KGSong> loadedSongs = new ArrayList<>();

    /** The song tab loaded a page of songs: the page keeps them with the ones before. */
    public void applySongs(List<com.zaltatro.android.common.entity.KGSong> songs) {
        if (songs != null) {
            loadedSongs.addAll(songs);
        }
    }

    /** A sub page starts loading its list: the page's loading view shows until it ends. */
    public void prepareLoad() {
        showLoading();
    }

    /** The sub page's load failed: the loading view goes away. */
    public void hideHeaderLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /** A retry starts the page's load report over (see LoadInfo.reset). */
    private void resetLoadState() {
        if (loadingManager != null) {
            loadingManager.reset();
        }
    }

    /** Others may see the user's follows ([follow_visible]); the user always sees their own. */
    public boolean isFollowCountVisible() {
        return isSelfPage() || (guestUserInfo != null && guestUserInfo.getListPermission() != 0);
    }

    /** The extra height of the header's question banner, as updateHeaderHeight adds it. */
    public int getHeaderCount() {
        return headerPresenter == null ? 0 : headerPresenter.getQaBannerHeight();
    }

    /**
     * Scrolls the header to a third of maxY per step, using integer division. With maxY 570,
     * position 0 gives 190, 1 gives 380 and 2 gives 570.
     */
    public void scrollToControl(int controlPosition) {
        int len = (controlPosition + 1) * (scrollLayout.getMaxY() / 3);
        scrollLayout.scrollTo(0, len);
    }

    /**
     * Opens this page for a search result, creating a Bundle when none is given. A non-empty
     * identifier is stored with "key_use_identifier_source" set to false.
     */
    public static void launchWithSearch(AbsFrameworkFragment fragment, int singerId, String singerStr, String identifier, Bundle arg) {
        if (arg == null) {
            arg = new Bundle();
        }
        arg.putInt("singer_id_search", singerId);
        arg.putString("singer_search", singerStr);
        if (!TextUtils.isEmpty(identifier)) {
            arg.putString("key_identifier", identifier);
            arg.putBoolean("key_use_identifier_source", false);
        }
        fragment.startFragment(SingerDetailFragment.class, arg);
    }

    /**
     * Updates the cached guest counts only after guest info has loaded. Type 0 is follows, 1 fans
     * and 2 friends; other types are ignored.
     */
    public void onEventMainThread(UserCountChangeEvent event) {
        if (isGuestInfoLoaded() && getGuestUserInfo() != null && event != null) {
            if (event.getType() == 0) {
                getGuestUserInfo().setFollowCount(event.getValue());
            } else if (event.getType() == 1) {
                getGuestUserInfo().setFansCount(event.getValue());
            } else if (event.getType() == 2) {
                getGuestUserInfo().setFriendCount(event.getValue());
            }
        }
    }

    /**
     * Keeps the cached guest data in step with profile edits. Types 1 and 2 both set the picture
     * URL, from pic and bigPic; type 4 and others change nothing.
     */
    public void onEventMainThread(UserInfoChangeEvent event) {
        if (event == null) {
            return;
        }
        if (getGuestUserInfo() != null) {
            switch (event.getType()) {
                case 0:
                    getGuestUserInfo().setNickName(event.nickName);
                    break;
                case 1:
                    getGuestUserInfo().setPicUrl(event.pic);
                    break;
                case 2:
                    getGuestUserInfo().setPicUrl(event.bigPic);
                    break;
                case 3:
                    getGuestUserInfo().setSignature(event.signature);
                    break;
                case 5:
                    getGuestUserInfo().setCoverUrl(event.coverUrl);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Host given to the dynamic list. It supplies this page's user id, guest data, readiness and
     * source path, and sends count changes back to onTabCountChanged.
     */
    public class GuestStatusCallback implements UserCenterBaseFragment.UserCenterHost {
        @Override
        public int getHostTotal() {
            // With "source_type" given, the result is that value minus 1 (3 gives 2); otherwise it
            // is "source", or 0 if that is also missing.
            int defValue = getArguments().getInt("source", 0);
            int page = getArguments().getInt("source_type", -1);
            if (page != -1) {
                return page - 1;
            }
            return defValue;
        }

        @Override
        public boolean isHostReady() {
            return isDataReady();
        }

        @Override
        public GuestUserInfoEntity getHostUserInfo() {
            return getGuestUserInfo();
        }

        @Override
        public String getHostName() {
            if (getHostUserInfo() != null) {
                return getHostUserInfo().getUserId();
            }
            return null;
        }

        @Override
        public long getHostUserId() {
            return getKugouId();
        }

        @Override
        public boolean isHostVisible() {
            return false;
        }

        @Override
        public void setHostFlag(boolean flag) {
        }

        @Override
        public String getHostTitleText() {
            return getSourcePath();
        }

        /**
         * Negative counts are dropped here, so the header and checkExposure see only counts of 0
         * or more.
         */
        public void onCountChanged(int type, int count) {
            if (count >= 0) {
                onTabCountChanged(type, count);
            }
        }

        @Override
        public GuestHeadView getHostGuestHead() {
            return null;
        }
    }

    /**
     * Reapplies everything tied to the skin: the scroll background, sub pages, the white title
     * icons, the transparent tab bar, header height and skin, arrow colour, floating button and
     * dynamic list.
     */
    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        updateScrollBackground();
        for (SingerDetailSubFragment subFragment : subFragments) {
            subFragment.refreshSkin();
        }
        if (getTitleDelegate() != null) {
            getTitleDelegate().setTitleColor(-1);
            setViewColor(getTitleDelegate().getBackButton(), -1);
            setViewColor(getTitleDelegate().getSearchButton(), -1);
            setViewColor(getTitleDelegate().getMenuButton(), -1);
            setViewColor(getTitleDelegate().getMoreButton(), -1);
        }
        if (getSwipeDelegate() != null && getSwipeDelegate().getTabView() != null) {
            getSwipeDelegate().getTabView().setBackgroundDrawable(null);
        }
        // Recomputed after the header skin is redone, so a banner's height is counted again.
        updateHeaderHeight();
        if (headerPresenter != null) {
            headerPresenter.updateSkin();
        }
        refreshArrowColor();
        if (headerHelper != null) {
            headerHelper.updateSkin();
        }
        if (statusListFragment != null) {
            statusListFragment.onSkinChanged();
        }
    }

    private void updateScrollBackground() {
        if (scrollLayout != null) {
            scrollLayout.setBackgroundColor(SingerColors.getBackgroundColor());
        }
    }

    /**
     * Handles upload progress for the singer's own posts, matched by comparing the upload's userId
     * string with singerUserId. As with task events, it needs the dynamic tab to exist and not be
     * shown.
     */
    public void onEventMainThread(final CircleUploadEvent event) {
        if (hasDynamic && getSwipeDelegate() != null && !isDynamicTabSelected() && event != null
                && event.getUploadInfo() != null && event.getUploadInfo().userId != null
                && event.getUploadInfo().userId.equals(String.valueOf(singerUserId))) {
            // State 1 shows the task tip and prefetches the task for the upload key before the
            // delayed work runs.
            if (1 == event.getState()) {
                TaskTipManager.checkAndTip(this, 2, event.getUploadInfo().uniqKey, "");
                TaskRunner.prefetchTask(2, event.getUploadInfo().uniqKey, "");
            }
            // The delayed work runs half a second later and reads the event's state again.
            LyricsParser.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // For state 1, the uploading flag is cleared before the dynamic list refreshes
                    // its upload state below.
                    if (1 == event.getState()) {
                        event.getUploadInfo().isUploading = false;
                    }
                    // State 3 hands the event to the dynamic list and jumps to it without
                    // animation; states 0 and 1 only refresh the list's upload state.
                    if (3 == event.getState() && statusListFragment != null) {
                        statusListFragment.setUploadEvent(event);
                        getSwipeDelegate().setCurrentItem(findTabIndex(JUMP_TO_DYNAMIC), false);
                        if (DebugLog.isDebug) {
                            DebugLog.log("SingerDetailLog", "new event " + event.getUploadInfo().isUploading + event.getUploadInfo().isUploadingFailed);
                        }
                    } else if ((event.getState() == 0 || 1 == event.getState()) && statusListFragment != null) {
                        statusListFragment.refreshUploadState();
                        if (DebugLog.isDebug) {
                            DebugLog.log("SingerDetailLog", "clear event " + event.getUploadInfo().isUploading + event.getUploadInfo().isUploadingFailed);
                        }
                    }
                }
            }, 500L);
        }
    }


    /** The singer's claim terms; null while none are known, which lets the singer be claimed directly. */
    private ClaimInfo claimInfo;

    public ClaimInfo getClaimInfo() {
        return claimInfo;
    }

    public void setClaimInfo(ClaimInfo claimInfo) {
        this.claimInfo = claimInfo;
    }

    /** How the singer may be claimed: protectType 1 means the platform protects the singer, so the claim goes by mail. */
    public static class ClaimInfo {
        public int protectType;
    }

    /** The extra source the page's sections report with: the page the user came from ("其他" when not given). */
    public String getSingerExtra() {
        return sourcePage;
    }

    /** The page is opened as a preview (argument "singer_preview_mode"), off by default. */
    public boolean isPreviewMode() {
        return getArguments() != null && getArguments().getBoolean("singer_preview_mode", false);
    }

    /** The opener lets the user edit the profile (argument "singer_editable"), off by default. */
    public boolean isEditable() {
        return getArguments() != null && getArguments().getBoolean("singer_editable", false);
    }

    /** The header's cover bitmap changed: the tab arrow takes its colour again over the new header. */
    public void onHeaderBitmapChanged() {
        refreshArrowColor();
    }

    /** The menu's "more info" entry opens the user's profile by the page's user id, so it shows only with one. */
    public boolean hasMoreInfo() {
        return getKugouId() > 0;
    }

}
