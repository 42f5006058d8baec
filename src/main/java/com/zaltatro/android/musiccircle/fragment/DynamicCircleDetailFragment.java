/*
 * Shows the detail page of one music circle: a collapsible header with cover, title, fans,
 * attenders, managers, pinned posts and a banner, follow and share controls, and a pager with one
 * sub-fragment per tab. onCreate copies the circle passed in the arguments into circleInfo, and
 * onViewCreated builds the views, registers on EventBus, fills the header from circleInfo and
 * shows a single placeholder list until the full circle data arrives. The first
 * DynamicCircleRelated event merges into circleInfo, redraws the header, builds the tabs, removes
 * the placeholder and posts a DynamicCircleHolder. Scrolling of the StickyLayout drives the fades
 * of the title bar and header. The resume callbacks put a stay event into TimedCache, and pause
 * and view teardown take it out to report the viewing duration.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.event.CommentStatusEvent;
import com.zaltatro.android.app.common.comment.helper.CommentSkinColors;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.widget.StickyLayout;
import com.zaltatro.android.app.player.comment.request.CommentRequester;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.Utils.BitmapCache;
import com.zaltatro.android.musiccircle.Utils.DynamicCircleRepository;
import com.zaltatro.android.musiccircle.Utils.DynamicCircleShare;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.musiccircle.Utils.MusicCircleUtils;
import com.zaltatro.android.musiccircle.Utils.Throttle;
import com.zaltatro.android.musiccircle.Utils.TimedCache;
import com.zaltatro.android.musiccircle.bean.DynamicCircle;
import com.zaltatro.android.musiccircle.bean.DynamicCircleRelated;
import com.zaltatro.android.musiccircle.bean.DynamicConfigInfo;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.bean.TabTitle;
import com.zaltatro.android.musiccircle.bean.UserEntity;
import com.zaltatro.android.musiccircle.event.CircleDetailBannerHolder;
import com.zaltatro.android.musiccircle.event.CircleUploadEvent;
import com.zaltatro.android.musiccircle.event.DynamicCircleHolder;
import com.zaltatro.android.musiccircle.event.IndexHolder;
import com.zaltatro.android.musiccircle.protocol2.PostingConfManager;
import com.zaltatro.android.musiccircle.protocol2.TopMsgParser;
import com.zaltatro.android.musiccircle.widget.BannerViewIndicator;
import com.zaltatro.android.musiccircle.widget.CircleDetailBannerView;
import com.zaltatro.android.musiccircle.widget.DynamicCircleApplyingView;
import com.zaltatro.android.musiccircle.widget.DynamicCircleTitleFollowView;
import com.zaltatro.android.musiccircle.widget.DynamicCircleTopStickyView;
import com.zaltatro.android.musiccircle.widget.DynamicFollowView;
import com.zaltatro.android.musiccircle.widget.MZSwipTabView;
import com.zaltatro.android.musiccircle.widget.MusicZoneTabLayout;
import com.zaltatro.android.musiczone.view.SkinController;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.base.BlurUtils;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeScrollTabView;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.common.utils.CollectionUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The circle state lives in the mutable circleInfo, which every header update, click handler and
 * pager page reads. Header views are looked up once in initViews or lazily in the update methods,
 * so most update methods check their views for null before touching them.
 */
@FragmentId(id = 423743834)
public class DynamicCircleDetailFragment extends DelegateFragment implements OnClickListener {
    /**
     * Built in onCreate from the argument circle and later overwritten in place by transferDataTo
     * when the circle event arrives. It stays null only when the arguments carry no circle, and
     * onViewCreated then skips all view setup.
     */
    public DynamicCircleRelated circleInfo = null;
    private StickyLayout stickyLayout = null;
    private ViewPager viewPager = null;
    private SwipeScrollTabView tabView = null;

    /**
     * Created in initTabView and installed into tabView. initViews calls initTabView before it
     * sets this view's background, so that order must be kept.
     */
    private MZSwipTabView customTabView = null;
    /**
     * Created in initViews on the child fragment manager but attached to viewPager only in
     * setTabs, after the tab list and start position are known.
     */
    private TabPagerAdapter pagerAdapter = null;
    /**
     * The strip holding manager avatars, the applying button and the pinned list. It is shown when
     * any of those three is visible, and its background then replaces the one on titleTabLayout.
     */
    private MusicZoneTabLayout tabLayout = null;
    private MusicZoneTabLayout titleTabLayout = null;
    /**
     * Hidden in initViews and made visible once the circle event is applied. Its visibility
     * decides whether the title bar icons are tinted white at the top of the page.
     */
    private View managerBar = null;
    private ImageView bgImage = null;
    private ImageView coverImage = null;
    private TextView titleText = null;
    private TextView subTitleText = null;
    /**
     * Created by addFollowEntry inside the title container. It starts hidden and transparent, and
     * the scroll listener fades it in as the header collapses.
     */
    private DynamicCircleTitleFollowView titleFollowView = null;
    /**
     * Created by addManagerEntry and shown by updateFollowViews only for managers whose circle has
     * a manager URL.
     */
    private ImageView managerEntryIcon = null;
    private DynamicFollowView followView = null;
    /**
     * Sends the follow and unpin requests started from this page.
     */
    private DynamicCircleRepository circleDataHelper = new DynamicCircleRepository();

    /**
     * Skin-change listener. It is created and registered in onViewCreated and unregistered and
     * nulled in onDestroyView, so a recreated view registers a fresh one.
     */
    private SkinController musicZoneLoader = null;
    private View headerBgView = null;
    private View shadowView = null;
    private View coverContainer = null;
    private View coverMaskView = null;
    private DynamicCircleApplyingView applyingView = null;
    private DynamicCircleTopStickyView topStickyView = null;

    /**
     * Becomes true once the first circle event has been applied. While true, later circle events
     * are ignored and addDetailSubFragment does not attach the placeholder again; a
     * CommentStatusEvent with status 2 clears it.
     */
    private boolean dataLoaded = false;
    private ImageView publishButton = null;
    /**
     * Its tryPass result decides whether a share click goes on to open the share sheet.
     */
    private Throttle loginChecker = new Throttle();

    /**
     * Cover URL for which a blurred background load was last started. updateCoverImage compares
     * against it so the same cover is not requested twice.
     */
    private String lastCoverUrl = null;
    private View bannerContainer = null;
    private CircleDetailBannerView bannerView = null;
    private BannerViewIndicator bannerIndicator = null;
    /**
     * Tab option requested by the caller, -1 when the argument is missing. setTabs searches for it
     * only when it is greater than zero.
     */
    private long defaultTabId = -1;

    /**
     * Placeholder list shown in container fvc before the tabs exist. Its detailAdapter is handed
     * to the pager page at the start position, so the items it loaded carry over.
     */
    private DynamicCircleDetailSubFragment detailSubFragment = null;

    /**
     * Bound by updateAttenders and null until then, which is why updateTitleColors and
     * onFollowChanged check each of them first.
     */
    private TextView fansCountText, attendersText;
    private ImageView fansIcon, attendersIcon, attendersArrow;

    /**
     * Without arguments or without a circle in them, the fragment shows a toast and finishes,
     * leaving circleInfo null. onViewCreated then returns at once, and the other entry points are
     * reached only through views that were never built.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            DynamicCircle circle = (DynamicCircle) getArguments().getSerializable("KEY_CURRENT_CIRCLE");
            if (circle != null) {
                circleInfo = new DynamicCircleRelated();
                // transferDataTo copies the fields of the plain DynamicCircle into the richer
                // DynamicCircleRelated, which the header code reads.
                circle.transferDataTo(circleInfo);
                defaultTabId = getArguments().getLong("KEY_DEFAULT_TAB_ID", -1);
                // The page name written here is read back in onResume. It also travels into every
                // sub-fragment, because their bundles are copies of these arguments.
                getArguments().putString("page_name", "圈子主页");
            } else {
                ToastUtils.show(getContext(), "圈子已经被删除");
                finish();
            }
        } else {
            ToastUtils.show(getContext(), "圈子已经被删除");
            finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent. Its root must be a FrameLayout, because
        // addPublishButton casts getView() to FrameLayout.
        return inflater.inflate(R.layout.s4, null);
    }

    /**
     * Order matters here. initTitleBar sets up the title delegate that initViews and
     * updateCircleInfo use, and initViews binds the views that updateCircleInfo fills. EventBus
     * registration happens before the placeholder list is added, so a circle event posted while it
     * loads reaches this fragment.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (circleInfo == null) {
            return;
        }
        ApmManager.getInstance().start("42296");
        initTitleBar();
        initViews();

        // The guard is there because greenrobot EventBus throws when the same subscriber registers
        // twice. onDestroyView undoes this registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        updateCircleInfo();

        if (musicZoneLoader == null) {
            // refreshSkin posts updateTitleColors to the main looper, so the view changes run on
            // the main thread whichever thread calls it.
            musicZoneLoader = new SkinController(null) {
                @Override
                public void refreshSkin() {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateTitleColors();
                        }
                    });
                }
            };
            musicZoneLoader.registerReceiver();
        }

        // The circle id is sent as svar5 of the show event.
        StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.CIRCLE_DETAIL_SHOW)
                .setAbsSvar5(circleInfo != null ? circleInfo.getId() + "" : null));
        // show sub-fragment
        addDetailSubFragment();
        reportCircleStat();
    }

    /**
     * Puts a new stay event, tagged with the page name and circle id, into TimedCache.
     * saveCircleCache later takes it out to report the duration. onViewCreated, onResume and
     * onFragmentResume each call this with the same key.
     */
    public void reportCircleStat() {
        if(circleInfo != null) {
            // The key depends only on the circle id, so the put here and the take in
            // saveCircleCache address the same entry.
            String key = TimedCache.joinNonEmpty("circle_detail_", circleInfo.getId()+"");
            StatisticsEvent sa = new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.CIRCLE_DETAIL_STAY);
            sa.setSvar1("圈子主页");
            sa.setAbsSvar5(circleInfo.getId() + "");
            TimedCache.getInstance().put(key, sa);
        }
    }

    /**
     * Nothing is reported while circleInfo is null, because the key is built from its id.
     */
    public void saveCircleCache() {
        if (circleInfo == null) {
            return;
        }
        String key = TimedCache.joinNonEmpty("circle_detail_", circleInfo.getId()+"");
        // Whatever take returns for this key is passed to reportViewDuration, which is called on
        // pause, on fragment pause and on view teardown.
        MusicCircleUtils.reportViewDuration(TimedCache.getInstance().take(key));
    }

    /**
     * Creates the placeholder sub-fragment once, with a copy of this fragment's arguments plus
     * mode 0 and the circle id. It is then shown in container fvc until the tabs replace it.
     */
    private void addDetailSubFragment() {
        if(detailSubFragment == null) {
            Bundle bd = getArguments();
            if (bd == null) {
                bd = new Bundle();
            } else {
                // The Bundle copy constructor copies the mappings, so the puts below do not change
                // this fragment's own arguments.
                bd = new Bundle(bd);
            }
            bd.putInt("mode", 0);
            bd.putString("circle_id", circleInfo.getId() + "");
            detailSubFragment = (DynamicCircleDetailSubFragment) DynamicCircleDetailSubFragment.instantiate(getContext(),
                    DynamicCircleDetailSubFragment.class.getName(), bd);
        }
        // detailSubFragment is reused once created, and it is added only while it is not attached
        // and the tabs have not arrived yet.
        if (!dataLoaded && !detailSubFragment.isAdded()) {
            // commit is asynchronous, so the placeholder is attached on a later pass of the main
            // thread.
            getChildFragmentManager().beginTransaction().add(R.id.fvc, detailSubFragment).commit();
        }
    }

    /**
     * Sends a click statistic whose svar2 names the tapped element.
     */
    public void reportClickEvent(String value) {
        StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.CIRCLE_DETAIL_CLICK).setSvar2(value));
    }

    /**
     * Undoes what onViewCreated set up: the EventBus subscription, the skin listener and the
     * banner's auto-scroll. It then reports the stay duration.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (musicZoneLoader != null) {
            musicZoneLoader.unregisterReceiver();
            musicZoneLoader = null;
        }
        if (bannerView != null) {
            bannerView.stopAutoScroll();
        }
        saveCircleCache();
    }

    /**
     * Forwards the resume to every pager page that is an OldVersionMZFragment. getFragmentAt
     * returns null for positions never instantiated, and those are skipped.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (pagerAdapter != null) {
            for (int i = 0, cnt = pagerAdapter.getCount(); i < cnt; i++) {
                Fragment fragment = pagerAdapter.getFragmentAt(i);
                if (fragment != null && fragment instanceof OldVersionMZFragment) {
                    ((OldVersionMZFragment) fragment).onFragmentResume();
                }
            }
        }
        reportCircleStat();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        saveCircleCache();
    }

    /**
     * Restarts the stay timer and passes the page name stored in onCreate to finishImageViewer.
     */
    @Override
    public void onResume() {
        super.onResume();
        reportCircleStat();
        Bundle arguments = getArguments();
        if (arguments != null) {
            MusicCircleUtils.finishImageViewer(arguments.getString("page_name"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        saveCircleCache();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The current page gets the key first, and the fragment handles it only if the page
        // declines. Without a circle no view was set up, and the key goes to the fragment.
        if (viewPager == null) {
            return super.onKeyDown(keyCode, event);
        }
        int currentItemIndex = viewPager.getCurrentItem();
        // Before setTabs no page tags are recorded, so getFragmentAt returns null and the key goes
        // straight to the fragment.
        Fragment fragment = pagerAdapter.getFragmentAt(currentItemIndex);
        if (fragment != null && fragment instanceof OldVersionMZFragment) {
            if (((OldVersionMZFragment) fragment).onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true when any instantiated page that is a DelegateFragment reports a KTV mini bar.
     * Returns false with no tabs, and false when no page reports one.
     */
    @Override
    public boolean hasKtvMiniBar() {
        if (pagerAdapter == null || pagerAdapter.tabList == null || pagerAdapter.tabList.size() < 1) {
            return false;
        }
        int size = pagerAdapter.tabList.size();
        for (int i = 0; i < size; i++) {
            Fragment fragment = pagerAdapter.getFragmentAt(i);
            if (fragment != null && fragment instanceof DelegateFragment) {
                if (((DelegateFragment) fragment).hasKtvMiniBar()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean isMenuOpen() {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onLayerChange() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    /**
     * Sets up a transparent title bar with the title hidden, so it can fade in as the header
     * scrolls away, and a share button. updateTitleMargins runs at the end while titleFollowView
     * is still null, so both margins start at 40 dp.
     */
    public void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setSkinBackgroundEnabled(false);
        getTitleDelegate().setBackgroundAlpha(0);

        // The title stays invisible until updateTitleAlpha raises it once more than half of the
        // header has scrolled.
        getTitleDelegate().getTitleView().setAlpha(0f);

        getTitleDelegate().setTitleBarColor(0);
        getTitleDelegate().setShareButtonVisible(true);
        getTitleDelegate().getShareButton().setImageResource(R.drawable.e1a);
        getTitleDelegate().getShareButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                // The share sheet opens only when the throttle lets the click through.
                if (loginChecker.tryPass()) {
                    DynamicCircleShare shareHelper = new DynamicCircleShare(circleInfo);
                    shareHelper.share(getContext(), Initiator.create(getPageKey()));
                }
            }
        });
        updateTitleMargins();
    }

    /**
     * True only when the circle carries a share permission that allows sharing. The scroll
     * listener uses it to restore the share button when the page is back at the top.
     */
    private boolean isSharable2() {
        return circleInfo != null && circleInfo.getDynamicSharePermission() != null && circleInfo.getDynamicSharePermission().isSharable();
    }

    /**
     * Sets the title's side margins to leave room for the buttons around it. Without a visible
     * title follow view both sides get 40 dp; with one visible the left gets 60 dp and the right
     * 80 dp. Nothing changes if the title view or its margin params are missing.
     */
    private void updateTitleMargins() {
        int rightOffset;
        int leftOffset;

        if (getTitleDelegate() == null || getTitleDelegate().getTitleView() == null) {
            return;
        }

        ViewGroup.LayoutParams lp = getTitleDelegate().getTitleView().getLayoutParams();
        if (lp == null || !(lp instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }

        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
        if (titleFollowView == null || titleFollowView.getVisibility() != View.VISIBLE) {
            leftOffset = rightOffset = DisplayUtils.dip2px(40);
        } else {
            leftOffset = DisplayUtils.dip2px(60);
            rightOffset = DisplayUtils.dip2px(80);
        }

        mlp.leftMargin = leftOffset;
        mlp.rightMargin = rightOffset;
    }

    /**
     * Binds the header, pager and tab views and attaches their click handlers. initTabView must
     * run before customTabView is used below, and bindPagerListeners needs viewPager, tabView and
     * stickyLayout already bound.
     */
    public void initViews() {
        managerBar = findViewById(R.id.drd);
        managerBar.setVisibility(View.GONE);

        viewPager = (ViewPager) findViewById(R.id.drf);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());

        tabView = (SwipeScrollTabView) findViewById(R.id.fvb);
        // setup custom tab view
        initTabView();

        stickyLayout = (StickyLayout) findViewById(R.id.fug);

        coverContainer = findViewById(R.id.fur);
        ViewGroup.LayoutParams lp = coverContainer.getLayoutParams();
        if (lp != null && lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            // The cover's top margin is dimen oh, plus the status bar height when the header is
            // taller than oh, plus 10 dp. For example 144 px + 72 px + 30 px gives 246 px on a
            // density-3 screen.
            int topMargin = getResources().getDimensionPixelSize(R.dimen.oh);
            if (isHeaderTall()) {
                topMargin += DisplayUtils.getStatusBarHeight();
            }
            topMargin += DisplayUtils.dip2px(10);
            mlp.topMargin = topMargin;
        }
        coverContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                if (!MusicStoreUtils.checkNetwork(v.getContext())) {
                    return;
                }
                // Tapping the cover opens a web page only when the circle supplies a URL for it;
                // the network is checked first.
                if (!TextUtils.isEmpty(circleInfo.getUrlForCoverClicking())) {
                    CommentUtils.openWebPage(DynamicCircleDetailFragment.this, circleInfo.getUrlForCoverClicking());
                }
            }
        });

        tabLayout = (MusicZoneTabLayout) findViewById(R.id.fv4);

        titleTabLayout = (MusicZoneTabLayout) findViewById(R.id.dre);
        titleTabLayout.applyBackground();

        customTabView.setBackgroundColor(Color.TRANSPARENT);
        // The empty listener makes the strip clickable, so taps on its empty areas are consumed by
        // it rather than reaching the views behind.
        tabLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        coverImage = (ImageView) findViewById(R.id.fut);
        bgImage = (ImageView) findViewById(R.id.fup);

        coverMaskView = findViewById(R.id.fuo);

        bindPagerListeners();

        titleText = (TextView) findViewById(R.id.e38);
        subTitleText = (TextView) findViewById(R.id.fuv);
        followView = (DynamicFollowView) findViewById(R.id.fuu);
        followView.setFollowed(circleInfo.isFollowed());
        followView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                if (!MusicStoreUtils.checkNetwork(getContext())) {
                    return;
                }
                // A manager who is already a member gets a toast and cannot leave, so toggleFollow
                // is not reached.
                if (circleInfo.isManager() && circleInfo.isFollowed()) {
                    ToastUtils.show(getContext(), "身为圈子的管理员，不能离开圈子喔");
                    return;
                }
                toggleFollow();
            }
        });

        headerBgView = findViewById(R.id.fus);
        shadowView = findViewById(R.id.fv1);

        bannerContainer = findViewById(R.id.fv2);
        bannerView = (CircleDetailBannerView) findViewById(R.id.fv3);
        bannerIndicator = (BannerViewIndicator) findViewById(R.id.gj);
        bannerView.setBannerViewIndicator(bannerIndicator);
        // The banner is told the circle id, or 0 when there is no circle.
        bannerView.setSourceId(circleInfo == null ? 0 : circleInfo.getId());
        addIgnoredView(bannerView);

        updateTitleColors();
    }


    /**
     * Tints the header for the current skin. Dark skins get white text and icons and a white
     * shadow at 8% alpha; other skins take their colors from SkinManager2, with the subtitle at
     * 60% of the primary text color and the shadow at 4%. The manager icon is tinted in both
     * cases, and updateCoverImage then swaps the cover background for the same theme.
     */
    private void updateTitleColors() {
        if(MusicCircleHelper.isDarkSkinTheme()) {
            if(titleTabLayout != null) {
                titleTabLayout.setTransparent(false);
            }
            if(customTabView != null) {
                customTabView.setBackgroundColor(Color.TRANSPARENT);
            }
            if(titleText != null) {
                titleText.setTextColor(Color.WHITE);
            }
            if(subTitleText != null) {
                subTitleText.setTextColor(0xCCffffff);
            }
            if(fansIcon != null) {
                fansIcon.setColorFilter(Color.WHITE);
            }
            if(fansCountText != null) {
                fansCountText.setTextColor(Color.WHITE);
            }
            if(attendersIcon != null) {
                attendersIcon.setColorFilter(Color.WHITE);
            }
            if(attendersText != null) {
                attendersText.setTextColor(Color.WHITE);
            }
            if(attendersArrow != null) {
                attendersArrow.setColorFilter(Color.WHITE);
            }
            if(shadowView != null) {
                shadowView.setBackgroundColor(CommentSkinColors.applyAlpha(Color.WHITE, 0.08));
            }
        } else {
            if(titleTabLayout != null) {
                titleTabLayout.setTransparent(true);
            }

            if(titleText != null) {
                titleText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
            }

            if(subTitleText != null) {
                subTitleText.setTextColor(CommentSkinColors.applyAlpha(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT), 0.6));
            }

            if (fansIcon != null) {
                fansIcon.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            }

            if (fansCountText != null) {
                fansCountText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
            }

            if(attendersIcon != null) {
                attendersIcon.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            }

            if (attendersText != null) {
                attendersText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
            }

            if(attendersArrow != null) {
                attendersArrow.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET));
            }

            if(shadowView != null) {
                shadowView.setBackgroundColor(CommentSkinColors.applyAlpha(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT), 0.04));
            }
        }
        if(managerEntryIcon != null) {
            managerEntryIcon.setColorFilter(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
        }

        updateCoverImage();
    }

    /**
     * Acts only while managerBar is visible, tinting the back, share and manager icons white.
     * Otherwise it changes nothing.
     */
    private void updateManagerIconColor() {
        if(managerBar == null) return;
        if(managerBar.getVisibility() == View.VISIBLE) {
            if(getTitleDelegate() != null && getTitleDelegate().getBackButton() != null) {
                getTitleDelegate().getBackButton().setColorFilter(Color.WHITE);
            }
            if(getTitleDelegate() != null && getTitleDelegate().getShareButton() != null) {
                getTitleDelegate().getShareButton().setColorFilter(Color.WHITE);
            }

            if(managerEntryIcon != null) {
                managerEntryIcon.setColorFilter(Color.WHITE);
            }
        }
    }

    /**
     * Reports whether the view yz is laid out taller than dimen oh. It returns false when the view
     * or its layout params are missing.
     */
    private boolean isHeaderTall() {
        View view = findViewById(R.id.yz);
        if (view == null) {
            return false;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            return false;
        }
        return lp.height > getResources().getDimensionPixelSize(R.dimen.oh);
    }

    /**
     * Opens the management page after a network check, and does nothing when the circle has no
     * management URL.
     */
    private void openManagerPage() {
        if (!MusicStoreUtils.checkNetwork(getContext())) {
            return;
        }
        if (TextUtils.isEmpty(circleInfo.getUrlForManagementPage())) {
            return;
        }
        CommentUtils.openWebPage(DynamicCircleDetailFragment.this, circleInfo.getUrlForManagementPage());
        reportClickEvent("管理员列表");
    }

    /**
     * Fills three header sections from circleInfo: up to three manager avatars, the applying
     * button and the pinned list. It then shows tabLayout when any section is visible and hands
     * the background to titleTabLayout when none is.
     */
    public void updateManagersAndTop() {
        View view = tabLayout.findViewById(R.id.fv7);
        ImageView managerEntry = (ImageView) tabLayout.findViewById(R.id.fv8);
        ImageView avatar0 = (ImageView) view.findViewById(R.id.mfq);
        ImageView avatar1 = (ImageView) view.findViewById(R.id.mfp);
        ImageView avatar2 = (ImageView) view.findViewById(R.id.mfo);
        ImageView[] avatars = new ImageView[]{avatar0, avatar1, avatar2};
        int count = avatars.length;
        // One avatar is filled per manager, up to three. With two managers avatars 0 and 1 show
        // and avatar 2 is hidden; with five, only the first three are used.
        if (!CollectionUtils.isEmpty(circleInfo.getPartOfManagers())) {
            view.setVisibility(View.VISIBLE);
            int validCount = circleInfo.getPartOfManagers().size();
            for (int i = 0; i < count; i++) {
                if (i >= validCount) {
                    avatars[i].setVisibility(View.GONE);
                } else {
                    avatars[i].setVisibility(View.VISIBLE);
                    UserEntity userInfo = circleInfo.getPartOfManagers().get(i);
                    com.bumptech.glide.Glide.with(getContext())
                            .load(userInfo.getAvatar())
                            .placeholder(R.drawable.dwo)
                            .into(avatars[i]);
                }
            }
            if (!TextUtils.isEmpty(circleInfo.getUrlForManagementPage())) {
                // The arrow entry is hidden when the applying button will be shown, so the two are
                // not displayed together.
                if (!TextUtils.isEmpty(circleInfo.getUrlForApplyingAdministration()) && circleInfo.getShowAdministrationApplyingButton() == 1) {
                    managerEntry.setVisibility(View.GONE);
                } else {
                    managerEntry.setVisibility(View.VISIBLE);
                }
                // The avatar row, the more label and the subtitle all open the management page,
                // and they get listeners only when a management URL exists.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable ignored) {
                        }
                        openManagerPage();
                    }
                });
                View moreText = tabLayout.findViewById(R.id.fv6);
                moreText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable ignored) {
                        }
                        openManagerPage();
                    }
                });
                View subTitleText = tabLayout.findViewById(R.id.fv5);
                subTitleText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable ignored) {
                        }
                        openManagerPage();
                    }
                });
            } else {
                managerEntry.setVisibility(View.GONE);
            }
        } else {
            for (int i = 0; i < count; i++) {
                avatars[i].setVisibility(View.GONE);
            }
            view.setVisibility(View.GONE);
            managerEntry.setVisibility(View.GONE);
        }

        applyingView = (DynamicCircleApplyingView) findViewById(R.id.fv9);
        // The applying button needs both a URL and the show flag equal to 1; its applying state is
        // taken from circleInfo.
        if (!TextUtils.isEmpty(circleInfo.getUrlForApplyingAdministration()) && circleInfo.getShowAdministrationApplyingButton() == 1) {
            // show apply button
            applyingView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    if (!MusicStoreUtils.checkNetwork(v.getContext())) {
                        return;
                    }
                    CommentUtils.openWebPage(
                            DynamicCircleDetailFragment.this,
                            circleInfo.getUrlForApplyingAdministration()
                    );
                    reportClickEvent("申请管理员");
                }
            });
            applyingView.setApplying(circleInfo.isApplying());
            applyingView.setVisibility(View.VISIBLE);
        } else {
            applyingView.setVisibility(View.GONE);
        }

        topStickyView = (DynamicCircleTopStickyView) findViewById(R.id.fva);
        if (CollectionUtils.isEmpty(circleInfo.getTopList())) {
            topStickyView.setVisibility(View.GONE);
        } else {
            topStickyView.setTopList(circleInfo.getTopList());
            topStickyView.setVisibility(View.VISIBLE);
            // The weak reference lets the fragment be collected while a pinned-post lookup is
            // still running. If it is gone when the result arrives, no navigation happens.
            final WeakReference<DelegateFragment> weakFragment = new WeakReference<DelegateFragment>(this);
            topStickyView.setCallback(new DynamicCircleTopStickyView.TopStickyCallback() {
                @Override
                public void onItemClick(final View itemView, final DynamicCircleRelated.TopMsg topMsg) {
                    // The map step turns the pinned message into a DynamicEntity on the io
                    // scheduler, since it may make a network request. A null result leads to a
                    // failure toast and a non-null result opens the dynamic's comment page.
                    rx.Observable.just(topMsg)
                            .observeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .map(new Func1<DynamicCircleRelated.TopMsg, DynamicEntity>() {
                                // Takes one of two paths. The message is parsed locally when its
                                // code is empty but it has info, or when the code is circledycmt
                                // or circledylike; any other code makes a blocking detail request.
                                // Each failure yields null.
                                public DynamicEntity parseTopMsg(DynamicCircleRelated.TopMsg topMsg) {
                                    DynamicEntity topicInfo = null;
                                    if ((TextUtils.isEmpty(topMsg.getCode()) && !TextUtils.isEmpty(topMsg.getMsgInfo())) ||
                                            "circledycmt".equals(topMsg.getCode()) || "circledylike".equals(topMsg.getCode())) {
                                        // json parse directly
                                        TopMsgParser parser = new TopMsgParser();
                                        DynamicEntity entity = parser.parse(topMsg.getMsgInfo());
                                        // A parsed entity without chash is rejected, and a null
                                        // parse result also stays null.
                                        if(entity != null && TextUtils.isEmpty(entity.chash)) {
                                            topicInfo = null;
                                        } else {
                                            topicInfo = entity;
                                        }
                                    } else {
                                        // request dynamic details from server
                                        DynamicEntity entity = null;
                                        CommentRequester requester = new CommentRequester(topMsg.getCode());
                                        requester.setNeedDetail(true);
                                        // The request is keyed by the message's children id and
                                        // its tid as text.
                                        CommentResult comment = requester.request(topMsg.getChildrenId(), topMsg.getTid() + "");
                                        if (comment != null && comment.data != null) {
                                            if (comment.data instanceof DynamicEntity) {
                                                DynamicEntity tmp = (DynamicEntity) comment.data;
                                                entity = tmp;
                                                // fill in missing fields from the message info
                                                try {
                                                    // A missing fileid is filled from the fid field of
                                                    // the message info JSON, and a missing sourceType
                                                    // defaults to cmt. If that JSON cannot be parsed,
                                                    // the whole entity is dropped.
                                                    if (TextUtils.isEmpty(entity.fileid)) {
                                                        JSONObject jo = new JSONObject(topMsg.getMsgInfo());
                                                        entity.fileid = jo.optString("fid");
                                                    }
                                                    if (TextUtils.isEmpty(entity.sourceType)) {
                                                        entity.sourceType = "cmt";
                                                    }
                                                }catch (Exception ignored) {
                                                    entity = null;
                                                }
                                            }
                                        }
                                        if(entity != null) {
                                            // An entity without an id or without detail is treated
                                            // as a failure.
                                            if(TextUtils.isEmpty(entity.id) || entity.detail == null) {
                                                entity = null;
                                            }
                                        }
                                        topicInfo = entity;
                                    }
                                    return topicInfo;
                                }

                                @Override
                                public DynamicEntity call(DynamicCircleRelated.TopMsg topMsg) {
                                    return parseTopMsg(topMsg);
                                }
                            })
                            .subscribeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<DynamicEntity>() {
                                // A null entity means the lookup failed and the user gets a toast.
                                // Otherwise the comment page opens for the entity, with the source
                                // named as this page.
                                public void showResult(DynamicEntity topicInfo) {
                                    if (topicInfo == null) {
                                        ToastUtils.show(getContext(), "请求网络失败，请稍后重试");
                                    } else {
                                        DelegateFragment fragment = weakFragment.get();
                                        if (fragment != null) {
                                            NavigationUtils.startDynamicCommentFromExternal(fragment,
                                                    topicInfo, true, null, null, true, false, "圈子主页");
                                        }
                                    }
                                }

                                @Override
                                public void call(DynamicEntity topicInfo) {
                                    showResult(topicInfo);
                                }
                            });
                    reportClickEvent("看置顶动态");
                }

                @Override
                public void onHideClick(final View itemView, final DynamicCircleRelated.TopMsg topMsg) {
                    MessageDialog dlg = new MessageDialog(getContext());
                    dlg.setTitle("取消置顶");
                    dlg.setMessage("确定要取消置顶该贴吗？");
                    dlg.setPositiveHint("确定");
                    dlg.setNegativeHint("取消");
                    dlg.setOnDialogClickListener(new DialogClickListener() {
                        @Override
                        public void onPositiveClick() {
                            topStickyView.removeTopMsgView(itemView, topMsg);
                            circleDataHelper.reportTopMsg(circleInfo, topMsg);
                            ToastUtils.show(getContext(), "已取消置顶");
                        }

                        @Override
                        public void onNegativeClick() {
                        }

                        @Override
                        public void onOptionClick(DialogOption dialogOption) {
                        }
                    });
                    dlg.show();
                    reportClickEvent("取消置顶");
                }
            });
        }

        // Only one strip carries the background. When tabLayout is shown, titleTabLayout clears
        // its background; when tabLayout is hidden, titleTabLayout applies it.
        if(topStickyView.getVisibility() == View.VISIBLE
                || applyingView.getVisibility() == View.VISIBLE
                || view.getVisibility() == View.VISIBLE) {
            tabLayout.applyBackground();
            tabLayout.setVisibility(View.VISIBLE);
            titleTabLayout.clearBackground();
        } else {
            tabLayout.setVisibility(View.GONE);
            titleTabLayout.applyBackground();
        }
    }

    /**
     * With fewer than one follower the icon is hidden and only the fans name shows, if there is
     * one. Otherwise the text is the formatted count followed by a space and the fans name. The
     * fans list link is attached only when there are followers and the circle has a fans-list URL.
     */
    public void updateFansInfo() {
        if(circleInfo.getAmoutOfFollowed() < 1) {
            fansIcon.setVisibility(View.GONE);
            if(TextUtils.isEmpty(circleInfo.getFansName())) {
                fansCountText.setVisibility(View.GONE);
            } else {
                fansCountText.setText(circleInfo.getFansName());
                fansCountText.setVisibility(View.VISIBLE);
            }
        } else {
            fansIcon.setVisibility(View.VISIBLE);
            // Example: with 1200 followers and a fans name, the text is formatCount(1200), a
            // space, then the name; with no name it is just the formatted count.
            fansCountText.setText(StringUtils.formatCount(circleInfo.getAmoutOfFollowed()) + (TextUtils.isEmpty(circleInfo.getFansName()) ? "" : (" " + circleInfo.getFansName())));
            fansCountText.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(circleInfo.getUrlForThatSoCallFansName())) {
                fansCountText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable ignored) {
                        }
                        if (!MusicStoreUtils.checkNetwork(v.getContext())) {
                            return;
                        }
                        CommentUtils.openWebPage(DynamicCircleDetailFragment.this, circleInfo.getUrlForThatSoCallFansName());
                        reportClickEvent("粉丝列表");
                    }
                });
            }
        }
    }

    /**
     * Binds the fans and attenders views from stickyLayout on every call, then refreshes the fans
     * line. updateCircleInfo calls this before updateTitleColors, so the fields are bound by the
     * time they are tinted.
     */
    public void updateAttenders() {
        fansCountText = (TextView) stickyLayout.findViewById(R.id.fux);
        fansIcon = (ImageView) stickyLayout.findViewById(R.id.fuw);
        // Fake bold is set on the paint directly, so the text renders bold without a bold font
        // resource.
        fansCountText.getPaint().setFakeBoldText(true);
        updateFansInfo();

        attendersIcon = (ImageView) stickyLayout.findViewById(R.id.fuy);

        attendersText = (TextView) stickyLayout.findViewById(R.id.e0j);
        attendersText.getPaint().setFakeBoldText(true);

        View view = stickyLayout.findViewById(R.id.fuz);
        attendersArrow = (ImageView) stickyLayout.findViewById(R.id.fv0);

        ImageView avatar0 = (ImageView) view.findViewById(R.id.mfq);
        ImageView avatar1 = (ImageView) view.findViewById(R.id.mfp);
        ImageView avatar2 = (ImageView) view.findViewById(R.id.mfo);
        ImageView[] avatars = new ImageView[]{avatar0, avatar1, avatar2};
        int count = avatars.length;

        // The hottest-attenders row needs at least one follower and a non-empty list. Up to three
        // avatars are filled in the same way as the manager avatars.
        if (circleInfo.getAmoutOfFollowed() > 0 && !CollectionUtils.isEmpty(circleInfo.getAttendersHottest())) {
            attendersIcon.setVisibility(View.VISIBLE);
            attendersText.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            attendersArrow.setVisibility(View.VISIBLE);
            int validCount = circleInfo.getAttendersHottest().size();
            for (int i = 0; i < count; i++) {
                if (i >= validCount) {
                    avatars[i].setVisibility(View.GONE);
                } else {
                    avatars[i].setVisibility(View.VISIBLE);
                    UserEntity userInfo = circleInfo.getAttendersHottest().get(i);
                    com.bumptech.glide.Glide.with(getContext())
                            .load(userInfo.getAvatar())
                            .placeholder(R.drawable.dwo)
                            .into(avatars[i]);
                }
            }
        } else {
            for (int i = 0; i < count; i++) {
                avatars[i].setVisibility(View.GONE);
            }
            attendersIcon.setVisibility(View.GONE);
            attendersText.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            attendersArrow.setVisibility(View.GONE);
        }
        // The row and its label both open the same hottest-attenders page, and they get listeners
        // only while the row is visible and a URL exists.
        if (view.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(circleInfo.getUrlForHottestAttenders())) {
                final String url = circleInfo.getUrlForHottestAttenders();
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable ignored) {
                        }
                        if (!MusicStoreUtils.checkNetwork(v.getContext())) {
                            return;
                        }
                        CommentUtils.openWebPage(DynamicCircleDetailFragment.this, url);
                        reportClickEvent("大咖榜");
                    }
                });
                attendersText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().trackClick(v);
                        } catch (Throwable ignored) {
                        }
                        if (!MusicStoreUtils.checkNetwork(v.getContext())) {
                            return;
                        }
                        CommentUtils.openWebPage(DynamicCircleDetailFragment.this, url);
                        reportClickEvent("大咖榜");
                    }
                });
            }
        }
    }

    /**
     * Keeps the pager and the tab strip selecting the same page in both directions. It also gives
     * the sticky layout each page's scroll view and turns header scroll distance into the title
     * bar and header fades.
     */
    private void bindPagerListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabView.getSwipeTabView().onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    DataCollector.getInstance().trackPageSelected(this);
                } catch (Throwable ignored) {
                }
                tabView.getSwipeTabView().setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // While the pager is being dragged sideways, the sticky layout ignores vertical
                // movement. It listens again once the pager is idle; the settling state leaves the
                // flag unchanged.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    stickyLayout.setBanVerticalEvent(true);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    stickyLayout.setBanVerticalEvent(false);
                }
            }
        });

        tabView.getSwipeTabView().setOnTabSelectedListener(new SwipeTabView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                viewPager.setCurrentItem(index);
            }
        });

        stickyLayout.setRecyclerViewObtainer(new StickyLayout.ScrollableViewObtainer() {
            @Override
            public View obtainScrollableView(int position) {
                // The cast requires every page fragment to implement ContentViewProvider. Its
                // content view is what the sticky layout scrolls for that position.
                ContentViewProvider fragment = (ContentViewProvider) pagerAdapter.getFragmentAt(position);
                return fragment.getContentView();
            }
        });

        stickyLayout.setOnScrollListener(new StickyLayout.ScrollListener() {
            @Override
            public void onScrolled(int distanceY) {
                // fraction is the scroll distance capped at the header height, divided by that
                // height. With a 600 px header and 150 px scrolled it is 0.25: the title
                // background alpha becomes 63, the header background and cover mask 0.75, and the
                // shadow 0.06.
                int maxScroll = stickyLayout.getHeaderHeight();
                int currentScroll = distanceY > maxScroll ? maxScroll : distanceY;

                float fraction = currentScroll / (float) maxScroll;

                getTitleDelegate().setBackgroundAlpha((int) (0xFF * fraction));
                headerBgView.setAlpha(1 - fraction);
                shadowView.setAlpha(0.08f * (1 - fraction));


                coverMaskView.setAlpha(1 - fraction);

                // tabLayout fades with the header only on skins that are not black, custom or
                // solid color, and only while it is shown.
                if (!SkinUtils.isBlackSkin() && !SkinUtils.isCustomSkin() &&
                        !SkinUtils.isSolidColorSkin() && tabLayout.getVisibility() == View.VISIBLE) {
                    tabLayout.setAlpha(1 - fraction);
                }
                // While the title follow button is shown it fades in with the scroll. The share
                // button is hidden once scrolling starts; back at the top it returns according to
                // the share permission, and the icons are re-tinted for the manager bar.
                if (titleFollowView != null && titleFollowView.getVisibility() == View.VISIBLE) {
                    titleFollowView.setAlpha(fraction);
                    if (fraction > 0) {
                        getTitleDelegate().setShareButtonVisible(false);
                    } else {
                        getTitleDelegate().setShareButtonVisible(isSharable2());
                        // title渐变色分享按钮设置为白色
                        updateManagerIconColor();
                    }
                }
                // Past the halfway point the title follow button takes clicks and the header
                // follow view stops taking them, so at any scroll position only one follow control
                // is clickable.
                if (fraction > 0.5) {
                    titleFollowView.setClickable(true);
                    followView.setClickable(false);
                } else {
                    titleFollowView.setClickable(false);
                    followView.setClickable(true);
                }
                // When the header is fully collapsed, the visible strip drops its background.
                // Below that it is applied again.
                if (fraction >= 1.0f) {
                    if (tabLayout.getVisibility() == View.VISIBLE) {
                        tabLayout.clearBackground();
                    } else {
                        titleTabLayout.clearBackground();
                    }
                } else {
                    if (tabLayout.getVisibility() == View.VISIBLE) {
                        tabLayout.applyBackground();
                    } else {
                        titleTabLayout.applyBackground();
                    }
                }
                updateTitleAlpha(fraction);
            }
        });

        stickyLayout.setOnDraggingListener(new StickyLayout.DraggingListener() {
            @Override
            public void onDraggingChanged(boolean isDragging) {
            }
        });
    }

    /**
     * Builds the custom tab strip at 45 dp high. Each tab is a quarter of the screen width minus
     * 25 dp: on a 1080 px screen at density 3 that is (1080 - 75) / 4, which is 251 px in integer
     * division.
     */
    private void initTabView() {
        customTabView = new MZSwipTabView(getContext());
        customTabView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(45)));
        customTabView.setBackgroundDrawable(getResources().getDrawable(R.drawable.skin_tab));
        customTabView.setBackgroundColor(Color.TRANSPARENT);
        customTabView.setSelectedTextSize(16);
        customTabView.setAutoSetBg(false);
        tabView.setCustomTabView(customTabView);

        tabView.setIndicatorHeight(DisplayUtils.dip2px(45));
        tabView.getSwipeTabView().setBottomLineVisible(false);
        tabView.getSwipeTabView().setCustomWidth((DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dip2px(25)) / 4);
        tabView.getSwipeTabView().setIndicatorWidth(DisplayUtils.dip2px(30));
        tabView.getSwipeTabView().setTabItemSize(16);
        tabView.getSwipeTabView().setShowBg(false);
    }

    /**
     * Above half scroll, or whenever managerBar is hidden, the title alpha is (fraction - 0.5) /
     * 0.5 and the icons take the skin's title color. For example 0.75 gives 0.5 and 1.0 gives full
     * opacity. At or below half scroll with managerBar visible, the title is hidden and the icons
     * are white. Only visible icons are tinted.
     */
    public void updateTitleAlpha(float fraction) {
        int titleColor;

        if (fraction > 0.5f || managerBar == null || managerBar.getVisibility() != View.VISIBLE) {
            float alpha = (fraction - 0.5f) / 0.5f;
            getTitleDelegate().getTitleView().setAlpha(alpha);
            titleColor = SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR);
        } else {
            getTitleDelegate().getTitleView().setAlpha(0f);
            titleColor = Color.WHITE;
        }

        if (getTitleDelegate() != null && getTitleDelegate().getBackButton() != null && getTitleDelegate().getBackButton().getVisibility() == View.VISIBLE) {
            getTitleDelegate().getBackButton().setColorFilter(titleColor);
        }
        if (getTitleDelegate() != null && getTitleDelegate().getShareButton() != null && getTitleDelegate().getShareButton().getVisibility() == View.VISIBLE) {
            getTitleDelegate().getShareButton().setColorFilter(titleColor);
        }
        if(managerEntryIcon != null && managerEntryIcon.getVisibility() == View.VISIBLE) {
            managerEntryIcon.setColorFilter(titleColor);
        }
    }

    /**
     * Does nothing for a null or empty list. The start page is the first tab whose option equals
     * defaultTabId, else defaultIndex when it is in range, else 0. Example: options 1, 5, 7 with
     * defaultTabId 7 give index 2; with defaultTabId -1 and defaultIndex 4, the three tabs give
     * index 0.
     */
    public void setTabs(ArrayList<TabTitle> tabs, int defaultIndex) {
        if (CollectionUtils.isEmpty(tabs)) {
            return;
        }
        pagerAdapter.setTabList(tabs);
        int index = -1;
        if (defaultTabId > 0) {
            for (int i = 0; i < tabs.size(); i++) {
                TabTitle tab = tabs.get(i);
                if (tab != null && tab.getOption() == defaultTabId) {
                    index = i;
                    break;
                }
            }
        }
        if (index < 0 && defaultIndex < tabs.size() && defaultIndex >= 0) {
            index = defaultIndex;
        }
        if (index < 0) {
            index = 0;
        }
        // currentPosition takes the resolved index. The primary-item gating and the adapter
        // hand-off in the pager adapter both key on this value.
        pagerAdapter.currentPosition = index;
        // The adapter is attached only after currentPosition is set, so the first setPrimaryItem
        // calls already see the resolved index.
        viewPager.setAdapter(pagerAdapter);
        List<String> tabNames = new ArrayList<>(tabs.size());
        for (int i = 0; i < tabs.size(); i++) {
            // The strip labels come from the same TabTitle.toString that getItem passes as each
            // page's tab name.
            tabNames.add(pagerAdapter.getTabTitle(i));
        }
        tabView.setTabArray(tabNames);
        viewPager.setCurrentItem(index);
        customTabView.setCurrentItem(index);
        // The offscreen limit equals the tab count, so pages the user moves away from are kept
        // alive and stay reachable through getFragmentAt.
        viewPager.setOffscreenPageLimit(tabs.size());
    }

    /**
     * A missing or empty banner list hides the container and turns auto-scroll off. Otherwise at
     * most the first ten items are shown, and the duration is multiplied by 1000 before it is
     * passed on, so 5 becomes 5000.
     */
    public void onEventMainThread(CircleDetailBannerHolder holder) {
        if (holder.getBannerComb() == null || CollectionUtils.isEmpty(holder.getBannerComb().getList())) {
            bannerContainer.setVisibility(View.GONE);
            bannerView.configureAutoScroll(false, 0);
        } else {
            if (holder.getBannerComb().getList().size() > 10) {
                bannerView.setData(holder.getBannerComb().getList().subList(0, 10));
            } else {
                bannerView.setData(holder.getBannerComb().getList());
            }
            bannerView.configureAutoScroll(true, holder.getBannerComb().getDuration() * 1000);
            bannerContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Status 2 clears dataLoaded so the next circle event is applied again. It also posts an
     * IndexHolder carrying this fragment's hashCode.
     */
    public void onEventMainThread(CommentStatusEvent event) {
        if (event.getStatus() == 2) {
            dataLoaded = false;
            EventBus.getDefault().post(new IndexHolder(DynamicCircleDetailFragment.this.hashCode()));
        }
    }

    /**
     * Only the first event after a reset is applied. It merges the data into circleInfo, redraws
     * the header, adds the publish button, builds the tabs, removes the placeholder and shows
     * managerBar. It then posts a DynamicCircle copy of the data as a DynamicCircleHolder.
     */
    public void onEventMainThread(DynamicCircleRelated circle) {
        if (dataLoaded) {
            return;
        }
        if (circle != null) {
            circle.transferDataTo(circleInfo);
        }
        updateCircleInfo();
        dataLoaded = true;
        addPublishButton(null);
        setTabs(circle.getTabTitles(), circle.getIndexDefaultOfTabTitles());
        if(detailSubFragment != null) {
            // commitNowAllowingStateLoss removes the placeholder synchronously and does not throw
            // if the state was already saved. The field keeps its reference, so getItem can still
            // hand its adapter to the start page.
            getChildFragmentManager().beginTransaction().remove(detailSubFragment).commitNowAllowingStateLoss();
        }
        managerBar.setVisibility(View.VISIBLE);
        // This local DynamicCircle hides the field of the same name. It is a separate copy for the
        // posted holder, so circleInfo itself is not handed out.
        DynamicCircle circleInfo = new DynamicCircle();
        circle.transferDataTo(circleInfo);
        EventBus.getDefault().post(new DynamicCircleHolder(circleInfo));
    }

    /**
     * Loads the cover into coverImage every time. Light themes hide the blurred background and
     * clear the mask. Dark themes colour the mask and show a blurred copy of the cover: from
     * BitmapCache when it is there, otherwise from a Glide load that is blurred on the io
     * scheduler and faded in on the main thread.
     */
    public void updateCoverImage() {
        if (circleInfo != null) {
            if(coverImage != null) {
                com.bumptech.glide.Glide.with(getContext())
                        .load(this.circleInfo.getCover())
                        .placeholder(R.drawable.dwp)
                        .into(coverImage);
            }

            if(!MusicCircleHelper.isDarkSkinTheme()) {
                if(bgImage != null) {
                    bgImage.setVisibility(View.GONE);
                }
                if(coverMaskView != null) {
                    coverMaskView.setBackgroundColor(Color.TRANSPARENT);
                }
            } else {
                final WeakReference<DynamicCircleDetailFragment> weakFragment = new WeakReference<DynamicCircleDetailFragment>(this);
                if(coverMaskView != null) {
                    coverMaskView.setBackgroundColor(0xFF92A2AC);
                }

                if(!TextUtils.isEmpty(circleInfo.getCover())) {
                    BitmapCache bitmapCache = BitmapCache.getInstance();
                    Bitmap cachedBitmap = bitmapCache.getBitmap(circleInfo.getCover());
                    if (cachedBitmap != null) {
                        bgImage.setImageBitmap(cachedBitmap);
                        bgImage.setVisibility(View.VISIBLE);
                        lastCoverUrl = circleInfo.getCover();
                    } else {
                        // The condition amounts to lastCoverUrl being empty or different from the
                        // current cover. If it was a and the cover is still a, no request is made;
                        // if the cover is now b, the load starts.
                        if (TextUtils.isEmpty(lastCoverUrl) || (!TextUtils.isEmpty(lastCoverUrl)
                                && !TextUtils.equals(lastCoverUrl, circleInfo.getCover()))) {
                            // Kept in a final local before the async work, so the cache entry is
                            // stored under the URL that was actually loaded even if circleInfo
                            // changes in the meantime.
                            final String requestedCover = circleInfo.getCover();
                            com.bumptech.glide.Glide.with(getContext())
                                    .load(circleInfo.getCover())
                                    .asBitmap()
                                    .placeholder(R.drawable.dwp)
                                    .into(new SimpleTarget() {
                                        @Override
                                        public void onResourceReady(Object resource, GlideAnimation animation) {
                                            showLoadedCover((Bitmap) resource, animation);
                                        }

                                        public void showLoadedCover(final Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                            DynamicCircleDetailFragment fragment = weakFragment.get();
                                            if(fragment == null) {
                                                return;
                                            }

                                            rx.Observable.just(bitmap)
                                                    .observeOn(Schedulers.io())
                                                    .map(new Func1<Bitmap, Bitmap>() {
                                                        public Bitmap scaleCover(Bitmap bitmap) {
                                                            // A null or zero-sized bitmap gives null, and
                                                            // applyCover ignores null.
                                                            if (bitmap == null || bitmap.getWidth() < 1 || bitmap.getHeight() < 1) {
                                                                return null;
                                                            }
                                                            Bitmap resultBmp = null;
                                                            try {
                                                                int width = DisplayUtils.getScreenWidth();
                                                                // The height keeps the source aspect ratio at screen
                                                                // width: a 500 by 250 cover on a 1080 px screen
                                                                // scales to 1080 by 540 before it is blurred.
                                                                int height = width * bitmap.getHeight() / bitmap.getWidth();
                                                                Bitmap scaledBmp = MusicCircleUtils.scaleBitmap(bitmap, width, height);
                                                                resultBmp = BlurUtils.blur(KGApplication.getContext(), scaledBmp, 300);
                                                            } catch (OutOfMemoryError er) {
                                                                try {
                                                                    resultBmp = BitmapUtil.blur(bitmap, 300, true);
                                                                } catch (OutOfMemoryError ignored) {
                                                                }
                                                            }
                                                            return resultBmp;
                                                        }

                                                        @Override
                                                        public Bitmap call(Bitmap bitmap) {
                                                            return scaleCover(bitmap);
                                                        }
                                                    })
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new Action1<Bitmap>() {
                                                        public void applyCover(final Bitmap outputBitmap) {
                                                            if (outputBitmap == null) {
                                                                return;
                                                            }
                                                            DynamicCircleDetailFragment fragment = weakFragment.get();
                                                            if(fragment == null) {
                                                                return;
                                                            }
                                                            // The image starts fully transparent and a
                                                            // ValueAnimator from 0 to 1 fades it in at the
                                                            // animator's default duration.
                                                            fragment.bgImage.setAlpha(0f);
                                                            fragment.bgImage.setImageBitmap(outputBitmap);
                                                            fragment.bgImage.setVisibility(View.VISIBLE);

                                                            final ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);

                                                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                                @Override
                                                                public void onAnimationUpdate(ValueAnimator animation) {
                                                                    float curValue = (Float) animation.getAnimatedValue();
                                                                    fragment.bgImage.setAlpha(curValue);
                                                                }
                                                            });
                                                            animator.start();

                                                            // The cache key is the cover URL that was loaded.
                                                            BitmapCache bitmapCache = BitmapCache.getInstance();
                                                            bitmapCache.putBitmap(requestedCover, outputBitmap);
                                                        }

                                                        @Override
                                                        public void call(Bitmap bitmap) {
                                                            applyCover(bitmap);
                                                        }
                                                    }, new Action1<Throwable>() {
                                                        // Errors in the blur chain are only logged, and the
                                                        // background keeps its previous state.
                                                        public void showCoverError(Throwable e) {
                                                            DebugLog.logException(e);
                                                        }

                                                        @Override
                                                        public void call(Throwable throwable) {
                                                            showCoverError(throwable);
                                                        }
                                                    });
                                        }
                                    });

                            // Set when the request starts, not when it finishes, so calls that
                            // arrive during the load do not start a second request for the same
                            // cover.
                            lastCoverUrl = circleInfo.getCover();
                        }
                    }
                }

            }
        } else {
            // Without a circle, only the background image is hidden.
            if(bgImage != null) {
                bgImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pushes circleInfo into every header view. updateAttenders binds the fans views before
     * updateTitleColors tints them, and addFollowEntry and addManagerEntry create the title views
     * before updateFollowViews sets their visibility. onViewCreated and the circle event both call
     * it.
     */
    public void updateCircleInfo() {
        if(titleText != null) {
            titleText.setText(circleInfo.getTitle());
        }
        if(subTitleText != null) {
            if(TextUtils.isEmpty(circleInfo.getSubTitle())) {
                subTitleText.setVisibility(View.GONE);
            } else {
                subTitleText.setText(circleInfo.getSubTitle());
                subTitleText.setVisibility(View.VISIBLE);
            }
        }
        if(getTitleDelegate() != null) {
            getTitleDelegate().setTitle((CharSequence) circleInfo.getTitle());
        }
        updateCoverImage();
        if(followView != null) {
            followView.setFollowed(circleInfo.isFollowed());
        }
        getTitleDelegate().setShareButtonVisible(isSharable2());
        updateManagersAndTop();
        updateAttenders();
        addFollowEntry();

        addManagerEntry();
        updateFollowViews();

        updateTitleColors();
    }

    /**
     * Creates the manager icon once, hidden, at the front of the title container. addFollowEntry
     * runs first in updateCircleInfo and also inserts at index 0, so the manager icon ends up
     * before the follow button.
     */
    public void addManagerEntry() {
        if (managerEntryIcon != null) {
            return;
        }
        LinearLayout titleContainer = (LinearLayout) findViewById(R.id.zd);
        if (titleContainer != null) {
            managerEntryIcon = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            managerEntryIcon.setLayoutParams(lp);
            managerEntryIcon.setPadding(DisplayUtils.dip2px(15), 0, DisplayUtils.dip2px(15), 0);
            managerEntryIcon.setLayoutParams(lp);
            managerEntryIcon.setImageResource(R.drawable.due);
            managerEntryIcon.setScaleType(ImageView.ScaleType.CENTER);
            managerEntryIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    if (!MusicStoreUtils.checkNetwork(v.getContext())) {
                        return;
                    }
                    // The manager URL is not checked here. updateFollowViews shows this icon only
                    // when that URL is non-empty.
                    CommentUtils.openWebPage(DynamicCircleDetailFragment.this, circleInfo.getUrlForManagerClicking());
                    reportClickEvent("顶部管理");
                }
            });
            titleContainer.addView(managerEntryIcon, 0);
            managerEntryIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the title-bar follow button once. It starts hidden, transparent and not clickable
     * until updateFollowViews and the scroll listener change that, and the title margins are
     * recomputed for it.
     */
    public void addFollowEntry() {
        if (titleFollowView != null) {
            return;
        }
        LinearLayout titleContainer = (LinearLayout) findViewById(R.id.zd);
        if (titleContainer != null) {
            titleFollowView = new DynamicCircleTitleFollowView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.rightMargin = DisplayUtils.dip2px(15);
            titleFollowView.setLayoutParams(lp);
            titleContainer.addView(titleFollowView, 0);
            titleFollowView.setFollowed(circleInfo.isFollowed());
            titleFollowView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    if (!MusicStoreUtils.checkNetwork(getContext())) {
                        return;
                    }
                    toggleFollow();
                }
            });
            titleFollowView.setAlpha(0f);
            titleFollowView.setClickable(false);
            titleFollowView.setVisibility(View.GONE);
            updateTitleMargins();
        }
    }

    /**
     * Leaving asks for confirmation and checks the network again on confirm, since time may have
     * passed. Joining applies at once; both paths flip the state and then show the result toast.
     */
    private void toggleFollow() {
        if (circleInfo.isFollowed()) {
            reportClickEvent("取消加入");
            MessageDialog dlg = new MessageDialog(getContext());
            dlg.setTitleVisible(false);
            dlg.setMessage("确认要离开圈子吗？");
            dlg.setPositiveHint("确定");
            dlg.setNegativeHint("取消");
            dlg.setOnDialogClickListener(new DialogClickListener() {
                @Override
                public void onPositiveClick() {
                    if (!MusicStoreUtils.checkNetwork(getContext())) {
                        return;
                    }
                    changeFollowState();
                    onFollowChanged();
                }

                @Override
                public void onNegativeClick() {

                }

                @Override
                public void onOptionClick(DialogOption dialogOption) {

                }
            });
            dlg.show();
        } else {
            reportClickEvent("加入圈子");
            changeFollowState();
            onFollowChanged();
        }
    }

    /**
     * The follow state is flipped locally first and both follow controls updated before the
     * request is sent, so the UI does not wait for the server.
     */
    private void changeFollowState() {
        circleInfo.setFollowed(!circleInfo.isFollowed());
        followView.setFollowed(circleInfo.isFollowed());
        titleFollowView.setFollowed(circleInfo.isFollowed());
        circleDataHelper.followCircle(circleInfo, circleInfo.isFollowed());

        updateFollowViews();
    }

    /**
     * After the toast, resetAmountOfFollower runs on circleInfo and the fans line is redrawn if it
     * has been bound.
     */
    private void onFollowChanged() {
        if (circleInfo.isFollowed()) {
            ToastUtils.show(getContext(), "加入成功");
        } else {
            ToastUtils.show(getContext(), "已离开圈子");
        }
        circleInfo.resetAmountOfFollower();
        if (fansCountText != null) {
            updateFansInfo();
        }
    }

    /**
     * For managers the title follow button stays hidden, and the manager icon shows when a manager
     * URL exists. For others the manager icon is hidden, the title follow button shows only while
     * not followed, and the header follow view is shown. Margins are recomputed because they
     * depend on the title follow button.
     */
    private void updateFollowViews() {
        if (circleInfo.isManager()) {
            titleFollowView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(circleInfo.getUrlForManagerClicking())) {
                managerEntryIcon.setVisibility(View.VISIBLE);
                // 设置颜色
                updateManagerIconColor();
            } else {
                managerEntryIcon.setVisibility(View.GONE);
            }
        } else {
            managerEntryIcon.setVisibility(View.GONE);
            if (circleInfo.isFollowed()) {
                titleFollowView.setVisibility(View.GONE);
            } else {
                titleFollowView.setVisibility(View.VISIBLE);
            }
            followView.setVisibility(View.VISIBLE);
        }
        followView.setFollowed(circleInfo.isFollowed());
        titleFollowView.setFollowed(circleInfo.isFollowed());
        updateTitleMargins();
    }

    /**
     * Creates the floating publish button once, at the bottom right of the root FrameLayout. A
     * click opens the posting page with this circle preselected and requests the posting
     * configuration. Every call also resets its bottom margin.
     */
    private void addPublishButton(DynamicConfigInfo configEntity) {
        if (publishButton == null) {
            publishButton = new ImageView(getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            lp.rightMargin = DisplayUtils.dip2px(16);
            // This initial 45 dp bottom margin is replaced at once by updatePublishButtonMargin.
            lp.bottomMargin = DisplayUtils.dip2px(45);
            publishButton.setLayoutParams(lp);
            publishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignored) {
                    }
                    if (!MusicStoreUtils.checkNetwork(v.getContext())) {
                        return;
                    }
                    StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.CIRCLE_PUBLISH_CLICK));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("def_circle", circleInfo);
                    bundle.putInt("from_", 2);
                    bundle.putString("soruce_to_search", "circle_home");
                    bundle.putBoolean("extra_key_camera_pic_mix_gallery", true);
                    startFragment(MusicZoneDynamicFragment.class, bundle);
                    PostingConfManager.getInstance().requestPostingConf();
                }
            });
            ((FrameLayout) getView()).addView(publishButton);

            publishButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            publishButton.setImageResource(R.drawable.dz3);
        }
        updatePublishButtonMargin();
    }

    private void updatePublishButtonMargin() {
        if(publishButton == null) return;
        ViewGroup.LayoutParams lp = publishButton.getLayoutParams();
        if (lp == null || !(lp instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
        // The bottom margin is 16 dp plus dimen c_. The params are set again so the new margin is
        // applied.
        flp.bottomMargin = DisplayUtils.dip2px(16)
                + getResources().getDimensionPixelSize(R.dimen.c_);
        publishButton.setLayoutParams(flp);
    }

    public void onEventMainThread(CircleUploadEvent event) {
        // An upload event of type 3 switches the pager back to the first page.
        if (event.getType() == 3) {
            if (viewPager != null) {
                viewPager.setCurrentItem(0); // 回到动态
            }
        }
    }

    /**
     * Pager adapter over tabList. It records each created page's fragment tag so getFragmentAt can
     * find pages later, hands the placeholder's adapter to the start page, and holds back other
     * pages from becoming primary until the start page has.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<TabTitle> tabList;
        private FragmentManager fragmentManager;
        private SparseArray<String> fragmentTags = new SparseArray<String>();
        /**
         * Set by setTabs before the adapter is attached. getItem and setPrimaryItem both key on
         * it.
         */
        private int currentPosition = 0;
        /**
         * True until the page at currentPosition first becomes the primary item.
         */
        private boolean isFirstPrimary = true;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        /**
         * Tabs of type 2 become web pages that load the tab's URL. Other tabs become sub-fragments
         * with the tab option as mode, the tab name, the circle id and the position. The page at
         * currentPosition reuses the placeholder's detailAdapter when a placeholder exists.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Each page gets its own copy of this fragment's arguments, so the per-tab keys do not
            // leak between pages or back into the arguments.
            Bundle bd = getArguments();
            if (bd == null) {
                bd = new Bundle();
            } else {
                bd = new Bundle(bd);
            }
            if (tabList.get(position).getType() == 2) {
                bd.putString("web_url", tabList.get(position).getUrl());
                fragment = MusicZoneSubWebFragment.instantiate(getContext(), MusicZoneSubWebFragment.class.getName(), bd);
            } else {
                bd.putInt("mode", tabList.get(position).getOption());
                bd.putString("tab_name", tabList.get(position).toString());
                if (circleInfo != null) {
                    bd.putString("circle_id", circleInfo.getId() + "");
                }
                bd.putInt("index", position);
                fragment = (DynamicCircleDetailSubFragment) DynamicCircleDetailSubFragment.instantiate(getContext(), DynamicCircleDetailSubFragment.class.getName(), bd);
                if(position == currentPosition  && detailSubFragment != null) {
                    ((DynamicCircleDetailSubFragment)fragment).detailAdapter = detailSubFragment.detailAdapter;
                }
            }
            return fragment;
        }

        /**
         * Until the start page has become primary, calls for other positions are dropped, so the
         * page at currentPosition becomes primary first. For example, with currentPosition 2, a
         * call for position 0 is ignored and the first call for 2 passes and clears the flag;
         * after that every call passes through.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if(DebugLog.isDebug) DebugLog.debug("log.test.primary.item", position + " --- " + object + " --- " + currentPosition);
            if(!isFirstPrimary) {
                super.setPrimaryItem(container, position, object);
                return;
            }
            if(currentPosition == position) {
                super.setPrimaryItem(container, position, object);
                isFirstPrimary = false;
            }
        }

        public void setTabList(ArrayList<TabTitle> tabTitles) {
            tabList = tabTitles;
        }

        @Override
        public int getCount() {
            // Before setTabList runs the pager has no pages.
            if (tabList == null) {
                return 0;
            } else {
                return tabList.size();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabTitle(position);
        }

        public String getTabTitle(int position) {
            String tabTitle = tabList.get(position).toString();
            return tabTitle;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter reuses fragments by tag, so the tag recorded here for the
            // position lets getFragmentAt find the same instance later.
            Object obj = super.instantiateItem(container, position);

            if (obj instanceof Fragment) {
                String tag = ((Fragment) obj).getTag();
                fragmentTags.put(position, tag);
            }
            return obj;
        }

        /**
         * Returns null for a position that was never instantiated, or whose fragment the manager
         * no longer holds under that tag.
         */
        public Fragment getFragmentAt(int position) {
            String tag = fragmentTags.get(position);
            if (!TextUtils.isEmpty(tag)) {
                return fragmentManager.findFragmentByTag(tag);
            }
            return null;
        }
    }
}
