/*
 * Runs the header of a singer detail page: it finds the header's views in the host fragment, fills
 * them from several asynchronous loads and routes every header click to navigation, follow, share
 * or live-room actions. bindSingerInfo is the main entry point and starts the loads for rank,
 * hall-of-fame entry, banner, cover image, follower count, skins and live state, while
 * refreshHeader and refreshHeaderOnResume re-derive visibility and follow state later. Row and
 * divider visibility is never stored; it is worked out from the visibility of child views, so the
 * update* helpers must run after the views they read. EventBus events arrive on the main thread
 * through the onEventMainThread overloads, from registration in the constructor until destroy
 * unregisters. A blurred copy of the cover is cut into header, title-strip and rounded pieces off
 * the main thread and applied back on it.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.header;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.GameResultEntity;
import com.zaltatro.android.app.miniapp.main.process.contact.MiniAppShareHelper;
import com.zaltatro.android.app.minigame.api.SingleGameInfoEntity;
import com.zaltatro.android.app.miniapp.route.GameRouteEntity;
import com.zaltatro.android.app.minigame.GameLauncher;
import com.zaltatro.android.app.minigame.animation.AnimationCallback;
import com.zaltatro.android.app.minigame.animation.AnimationItem;
import com.zaltatro.android.app.minigame.animation.DogAnimPlaceholder;
import com.zaltatro.android.app.minigame.animation.DogAnimView;
import com.zaltatro.android.app.minigame.cache.loader.GiftCacheManager;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.msgchat.ChatFragment;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.android.app.player.domain.fx.entity.FxLiveInfo;
import com.zaltatro.android.app.player.event.SingerFollowStateEvent;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.widget.infiniteloopvp.AutoRunViewPager;
import com.zaltatro.android.common.widget.fade.ScrollFadeController;
import com.zaltatro.android.concerts.entity.ConcertInfo;
import com.zaltatro.android.concerts.entity.ConcertSinger;
import com.zaltatro.android.concerts.ui.ConcertsDetailsFragment;
import com.zaltatro.android.denpant.model.AvatorPendantModel;
import com.zaltatro.android.friend.FriendNavigator;
import com.zaltatro.android.mymusic.MyMusicSyncHelper;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.android.netmusic.bills.SingerFocusHelper;
import com.zaltatro.android.netmusic.bills.comment.manager.CommentManager;
import com.zaltatro.android.netmusic.bills.singer.detail.SingerDetailMenuHelper;
import com.zaltatro.android.netmusic.bills.singer.detail.SingerQaController;
import com.zaltatro.android.netmusic.bills.singer.detail.SingerQaDelegate;
import com.zaltatro.android.netmusic.bills.singer.detail.SingerQaPresenter;
import com.zaltatro.android.netmusic.bills.singer.detail.adapter.SingerActivityAdapter;
import com.zaltatro.android.netmusic.bills.singer.detail.bean.SingerAlbumResult;
import com.zaltatro.android.netmusic.bills.singer.detail.data.EnergyFansEntity;
import com.zaltatro.android.netmusic.bills.singer.detail.data.FXRoomEntity;
import com.zaltatro.android.netmusic.bills.singer.detail.data.Singer5singResult;
import com.zaltatro.android.netmusic.bills.singer.detail.dialog.FanRankDialog;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.ChartRankInfo;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.SingerBannerData;
import com.zaltatro.android.netmusic.bills.singer.detail.entity.SingerBillExtra;
import com.zaltatro.android.netmusic.bills.singer.detail.state.BoolHolder;
import com.zaltatro.android.netmusic.bills.singer.detail.state.IntPair;
import com.zaltatro.android.netmusic.bills.singer.detail.util.SlideAnimationHelper;
import com.zaltatro.android.netmusic.bills.singer.detail.util.VisibilityHelper;
import com.zaltatro.android.netmusic.bills.singer.detail.identity.helper.IdentityTagHelper;
import com.zaltatro.android.netmusic.bills.singer.detail.loader.SingerDetailLoader;
import com.zaltatro.android.netmusic.bills.singer.detail.loader.SingerDetailRequests;
import com.zaltatro.android.netmusic.bills.singer.detail.visitor.entity.VisitorsListEntity;
import com.zaltatro.android.netmusic.bills.singer.detail.visitor.network.VisitorsApi;
import com.zaltatro.android.netmusic.bills.singer.detail.visitor.ui.VisitorsFragment;
import com.zaltatro.android.netmusic.bills.singer.detail.widget.RoundIndicatorView;
import com.zaltatro.android.netmusic.bills.singer.detail.widget.SingerTitleFollowView;
import com.zaltatro.android.netmusic.bills.singer.detail.widget.text.TouchSpan;
import com.zaltatro.android.netmusic.bills.singer.dialog.DetailInfoDialog;
import com.zaltatro.android.netmusic.bills.singer.event.FollowListRefreshEvent;
import com.zaltatro.android.userCenter.event.SingerFollowEvent;
import com.zaltatro.android.netmusic.bills.singer.follow.manager.FollowTagManager;
import com.zaltatro.android.netmusic.bills.singer.main.entity.SingerAvatarItem;
import com.zaltatro.android.netmusic.bills.singer.main.rank.FansRankContract;
import com.zaltatro.android.netmusic.bills.singer.main.rank.FansRankLoader;
import com.zaltatro.android.netmusic.bills.singer.main.rank.FansRankRequest;
import com.zaltatro.android.netmusic.bills.singer.main.display.NumberFormatter;
import com.zaltatro.android.netmusic.bills.singer.main.display.SingerPageNavigator;
import com.zaltatro.android.netmusic.bills.special.superior.action.CoverBitmapUtil;
import com.zaltatro.android.netmusic.bills.util.UrlParamHelper;
import com.zaltatro.android.netmusic.bills.widget.SingerDetailFollowCornerTextView;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.netmusic.search.widget.LivePulseView;
import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.android.userCenter.UserCenterUpdateEvent;
import com.zaltatro.android.userCenter.UserInfosMainFragment;
import com.zaltatro.android.userCenter.event.UserFollowEvent;
import com.zaltatro.android.userCenter.guestpage.GuestFollowListFragment;
import com.zaltatro.android.userCenter.newest.NewestUserCenterMainFragment;
import com.zaltatro.android.useraccount.ModifyUserInfoActivity;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.BaseDialog2;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.commonui.MsgChatDependInfo;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.event.StatEventFactory;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.FollowedSingerInfo;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.userCenter.SingerFollowResultEvent;
import com.zaltatro.common.userCenter.UserInfoRelationRefreshEvent;
import com.zaltatro.common.utils.AppInstallChecker;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.framework.musicfees.musicv3.MusicFeeEvent;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.helper.UiHandler;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * One onClick serves every header view that registers this object as its listener; handleClick
 * tells them apart by view id.
 */
public class SingerHeaderDelegate implements View.OnClickListener {
    private SingerHeaderHelper headerHelper;
    /**
     * Set only by destroy; the delayed load check reads it together with the three loaded flags
     * below.
     */
    private boolean destroyed;
    /**
     * infoLoaded, activityLoaded and rankingLoaded are set through the mark* methods, and each
     * call schedules a delayed load check.
     */
    private boolean infoLoaded;
    private boolean activityLoaded;
    private boolean rankingLoaded;
    /**
     * Set when the fan ranking comes back empty or with two or fewer entries; it is never cleared
     * here.
     */
    private boolean fewRankUsers;
    /**
     * Set when the energy-fans answer reports a contribution of zero or less for the signed-in
     * user.
     */
    private boolean noContribution;
    /**
     * Makes sure the live-banner exposure is traced at most once for this delegate, even when the
     * banner list repeats the live item.
     */
    private boolean liveBannerTraced;
    /**
     * The most recent follow-guide event for this singer, with first as its type and second as the
     * singer id; followSinger reports its click and clears it.
     */
    private IntPair pendingFollowEvent;
    /**
     * Holds the mini-game download subscription so destroy can release it; it exists only once the
     * mini-game entrance has been shown.
     */
    private CommentManager commentController;
    private TextView fansCountText;
    private ImageView headerImage;
    /**
     * The status-bar-height strip cut from the blurred cover; setTitleBackgroundVisible uses it as
     * the title bar background.
     */
    private Bitmap coverBitmap;
    private TextView singerNameText;
    private TextView identityText;
    private View stickyTitleBar;
    private TextView followCountText;
    private View followRow;
    private SingerDetailMenuHelper skinBanner;
    private View rankingAvatarsArea;
    /**
     * True while a BoolHolder event reports live in progress; it hides the banner and blocks its
     * slide animation.
     */
    private boolean liveInProgress;
    /**
     * The newest cover-blur pipeline; blurHeaderBitmap cancels it before starting another, so only
     * the last requested image is applied.
     */
    protected Subscription io;
    private ImageView coverImage;
    protected View rankingArea;
    private SingerTitleFollowView titleFollowView;
    private TextView visitorsText;
    private ScrollFadeController scrollFadeController;
    /**
     * The count shown with the following label; UserInfoRelationRefreshEvent adjusts it by one per
     * follow or unfollow on the owner's own page.
     */
    private int followingCount;
    private View hallOfFameArea;
    private ImageView avatarImage1;
    private SingerDetailFollowCornerTextView followButton;
    private ImageView avatarImage2;
    private ImageView avatarImage3;
    private TextView hallOfFameText;
    private ArrayList<ThemeItem> skinList;
    private ImageView placeholderImage;
    private FXRoomEntity liveRoomEntity;
    private TextView liveBadge;
    /**
     * Shared by the intro dialog and the unfollow dialog, so while either is open the other cannot
     * open; each dismiss listener clears it.
     */
    private boolean dialogShowing;
    private ImageView tintedIcon;
    private View rankNumberArea;
    private TextView rankNumberText;
    private TextView listenCountText;
    private AutoRunViewPager bannerPager;
    private ImageView shadowImage;
    private View bannerContainer;
    /**
     * Follower count last shown; changeFansCount moves it by one and never takes it below zero.
     */
    private int fansCount;
    /**
     * Block id from the hall-of-fame answer; openCircle does nothing while it is empty.
     */
    private String circleId;
    private TextView personalCenterText;
    private LivePulseView livePulseView;
    private FansRankLoader ranksLoader;
    /**
     * statusBarHeap, headerHeap and avatarHeight are pixel sizes fixed once in initDimensions and
     * used to cut the blurred cover.
     */
    private int statusBarHeap;
    private View liveEntryArea;
    private VisitorsListEntity visitorsEntity;
    private int screenWidth;
    private FrameLayout miniGameContainer;
    private View dividerView;
    private int headerHeap;
    private DogAnimView miniGameView;
    private BaseDialog2 unfollowDialog;
    private View introArea;
    private RoundIndicatorView indicatorView;
    private View fansArea;
    /**
     * Time of the last share; shareSingerPage ignores taps within 500 ms of it, and
     * showSingerIntro reads it without updating it.
     */
    private long lastClickTime;
    private int avatarHeight;
    /**
     * The three ranking avatar views in order; the fan-ranking callback fills them by index from
     * the ranked list.
     */
    private List<ImageView> avatarViews = new ArrayList<>();
    /**
     * Slides the banner container in and out, but only while banner items exist and no live
     * session is in progress.
     */
    private VisibilityHelper scrollAwareDelegate = new SlideAnimationHelper() {
        @Override
        protected boolean canAnimate() {
            return activityItems.size() > 0 && !liveInProgress;
        }
    };
    /**
     * Whether the singer has skin items; every new menu helper built by refreshSkinBanner receives
     * it.
     */
    private boolean hasSkins = false;
    /**
     * Set when a follow tap had to send the user to login, so refreshHeaderOnResume can finish the
     * follow once the user is signed in.
     */
    private boolean pendingLoginAction = false;
    /**
     * One holder per banner page, repeated entries included; the banner adapter reads this list
     * and destroy recycles each holder.
     */
    private final List<SingerActivityAdapter.ItemHolder> activityItems = new ArrayList<>();
    protected SingerDetailFragment fragment;
    /**
     * Question-and-answer section controller; its type depends on the SDK level and lifecycle
     * calls are forwarded to it.
     */
    private SingerQaController headerPresenter;

    /** The header's scroll state, which SingerDetailFragment hands on as its layout and tabs change. */
    private final HeaderView headerView = new HeaderView();
    /** Pull-to-refresh is allowed only while the header is not fully scrolled away. */
    private boolean refreshEnabled = true;

    public HeaderView getHeaderView() {
        return headerView;
    }

    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    /**
     * Where the header stands: the page layout's scroll offset, the shown tab's own list offset and
     * the shown tab's item count.
     */
    public static class HeaderView {
        /**
         * Both offsets and the count are plain stored values; nothing in this holder derives one
         * from another.
         */
        private int scrollY;
        private int overScrollY;
        private int count;

        public void onScrollY(int scrollY) {
            this.scrollY = scrollY;
        }

        public void setOverScrollY(int overScrollY) {
            this.overScrollY = overScrollY;
        }

        public void updateCount(int count) {
            this.count = count;
        }

        public int getScrollY() {
            return scrollY;
        }

        public int getOverScrollY() {
            return overScrollY;
        }

        public int getCount() {
            return count;
        }
    }

    /**
     * Dimensions are read before the views because initViews already uses screenWidth for a max
     * width and starts a blur that needs all the cached sizes.
     */
    public SingerHeaderDelegate(SingerDetailFragment fragment) {
        this.fragment = fragment;
        initDimensions();
        initViews();
        // Below API 21 the lighter SingerQaDelegate handles the question section; from 21 up
        // SingerQaPresenter does.
        if (Build.VERSION.SDK_INT < 21) {
            headerPresenter = new SingerQaDelegate(fragment, this);
        } else {
            headerPresenter = new SingerQaPresenter(fragment, this);
        }
        // Registration stays in place until destroy unregisters, so a delegate that is never
        // destroyed keeps receiving events.
        EventBus.getDefault().register(this);
    }

    /**
     * A live-in-progress flag hides the banner; the same flag also makes canAnimate refuse to
     * slide it back.
     */
    public void onEventMainThread(BoolHolder holder) {
        if (holder != null) {
            liveInProgress = holder.enabled;
            scrollAwareDelegate.setVisible(!liveInProgress);
        }
    }

    private void initDimensions() {
        statusBarHeap = DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
        screenWidth = DisplayUtils.getScreenWidth(KGCommonApplication.getContext());
        // 190 dp plus the status bar; for example, at density 3 with a 72 px status bar this gives
        // 570 + 72 = 642 px.
        headerHeap = DisplayUtils.dip2px(KGCommonApplication.getContext(), 190.0F) + statusBarHeap;
        avatarHeight = (int) DisplayUtils.getDimension(KGCommonApplication.getContext(), com.zaltatro.common.R.dimen.singer_detail_head_circular_height);
    }

    private void initViews() {
        // Every lookup goes through the fragment, so the fragment's layout must already be
        // inflated when the delegate is built.
        bannerContainer = fragment.findViewById(com.zaltatro.android.remix.R.id.m0z);
        hallOfFameText = (TextView) fragment.findViewById(com.zaltatro.android.remix.R.id.m1q);
        hallOfFameArea = fragment.findViewById(com.zaltatro.android.remix.R.id.m1p);
        liveBadge = (TextView) fragment.findViewById(com.zaltatro.android.remix.R.id.m1t);

        bannerPager = (AutoRunViewPager) fragment.findViewById(com.zaltatro.android.remix.R.id.m10);
        rankingArea = fragment.findViewById(com.zaltatro.android.remix.R.id.m1x);
        rankingAvatarsArea = fragment.findViewById(com.zaltatro.android.remix.R.id.gxe);

        avatarImage1 = (ImageView) fragment.findViewById(com.zaltatro.android.remix.R.id.m20);
        avatarImage2 = (ImageView) fragment.findViewById(com.zaltatro.android.remix.R.id.m1z);
        avatarImage3 = (ImageView) fragment.findViewById(com.zaltatro.android.remix.R.id.m1y);
        tintedIcon = (ImageView) fragment.findViewById(com.zaltatro.android.remix.R.id.h4y);
        // The order set here (first, second, third) is the order in which ranked fans fill the
        // avatars.
        avatarViews.add(avatarImage1);
        avatarViews.add(avatarImage2);
        avatarViews.add(avatarImage3);

        // The ranking views start hidden and only the fan-ranking callback shows them, once it has
        // at least one entry.
        rankingArea.setVisibility(View.GONE);
        rankingAvatarsArea.setVisibility(View.GONE);

        // mutate() gives this icon its own drawable state, so the colour filter does not tint
        // other users of the same resource.
        Drawable drawable = getContext().getResources().getDrawable(com.zaltatro.android.remix.R.drawable.cmu).mutate();
        drawable.setColorFilter(fragment.getResources().getColor(com.zaltatro.android.remix.R.color.a63), PorterDuff.Mode.SRC_IN);
        tintedIcon.setImageDrawable(drawable);

        rankNumberArea = fragment.findViewById(com.zaltatro.android.remix.R.id.m1k);
        rankNumberText = (TextView) fragment.findViewById(com.zaltatro.android.remix.R.id.m1l);

        fragment.findViewById(com.zaltatro.android.remix.R.id.m1u).setOnClickListener(this);
        // rankNumberArea is wired here but stays hidden until showRankNumber receives a rank.
        rankNumberArea.setOnClickListener(this);
        liveBadge.setOnClickListener(this);
        hallOfFameArea.setOnClickListener(this);
        rankNumberArea.setVisibility(View.GONE);

        // At this point headerPresenter is still null because the constructor assigns it after
        // initViews, so updateSkin's null check skips it.
        updateSkin();

        stickyTitleBar = fragment.findViewById(com.zaltatro.android.remix.R.id.m4_);
        titleFollowView = (SingerTitleFollowView) fragment.findViewById(com.zaltatro.android.remix.R.id.m4a);
        ViewUtils.setMargins(titleFollowView, 0, 0, 0, 0);
        // The sticky title bar stays hidden until the scroll fade listener reports a positive
        // fraction.
        stickyTitleBar.setVisibility(View.INVISIBLE);
        introArea = fragment.findViewById(com.zaltatro.android.remix.R.id.m0r);
        headerImage = (ImageView) fragment.findViewById(com.zaltatro.android.remix.R.id.din);
        singerNameText = (TextView) fragment.findViewById(com.zaltatro.android.remix.R.id.diu);
        followButton = (SingerDetailFollowCornerTextView) fragment.findViewById(com.zaltatro.android.remix.R.id.cnk);
        listenCountText = (TextView) fragment.findViewById(com.zaltatro.android.remix.R.id.m1r);
        dividerView = fragment.findViewById(com.zaltatro.android.remix.R.id.m1s);
        fansArea = fragment.findViewById(com.zaltatro.android.remix.R.id.m1w);

        fansCountText = (TextView) fragment.findViewById(com.zaltatro.android.remix.R.id.dj3);
        identityText = (TextView) fragment.findViewById(com.zaltatro.android.remix.R.id.m1i);
        followCountText = (TextView) fragment.findViewById(com.zaltatro.android.remix.R.id.m1v);
        visitorsText = (TextView) fragment.findViewById(com.zaltatro.android.remix.R.id.m22);
        // This text is replaced with the formatted visitor count once loadVisitors gets a usable
        // answer.
        visitorsText.setText("访客");
        followRow = fragment.findViewById(com.zaltatro.android.remix.R.id.m21);
        coverImage = (ImageView) fragment.findViewById(com.zaltatro.android.remix.R.id.m0u);
        placeholderImage = (ImageView) fragment.findViewById(com.zaltatro.android.remix.R.id.m0v);
        shadowImage = (ImageView) fragment.findViewById(com.zaltatro.android.remix.R.id.m0w);

        coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        placeholderImage.setScaleType(ImageView.ScaleType.FIT_XY);
        shadowImage.setScaleType(ImageView.ScaleType.FIT_XY);

        coverImage.setVisibility(View.GONE);
        placeholderImage.setVisibility(View.GONE);
        shadowImage.setVisibility(View.GONE);

        identityText.setVisibility(View.GONE);
        followCountText.setVisibility(View.GONE);
        visitorsText.setVisibility(View.GONE);

        // With false the placeholder image shows and the cover image is hidden until
        // refreshFollowState sees a positive page source.
        updateCoverVisibility(false);

        // Builds the first menu helper with no skins, so the title menu works before the skin load
        // answers.
        refreshSkinBanner();
        introArea.setOnClickListener(this);
        headerImage.setOnClickListener(this);

        followCountText.setOnClickListener(this);
        visitorsText.setOnClickListener(this);
        // The label gets at most half of the width left after 30 dp; for example, 1080 px at
        // density 3 gives (1080 − 90) / 2 = 495 px.
        identityText.setMaxWidth((screenWidth - DisplayUtil.dp2px(getContext(), 30.0F)) / 2);

        getTitleDelegate().setChatVisible(false);
        getTitleDelegate().setRightIconVisible(false);
        getTitleDelegate().setMenuVisible(true);

        getTitleDelegate().setTitleBarCallback(new TitleDelegate.TitleBarCallback() {
            @Override
            public void onShareClick(View view) {
                onShareClicked();
            }
        });
        // The click is first passed to the tracking collector and then opens the menu;
        // showTitleMenu waits for the blacklist before showing it.
        getTitleDelegate().getMenuButton().setOnClickListener(new View.OnClickListener() {
            public void onMenuClick(View view) {
                showTitleMenu(view);
            }

            @Override
            public void onClick(View v) {
                // A tracking failure is swallowed so it can never stop the menu from opening.
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable e) {
                }
                onMenuClick(v);
            }
        });
        personalCenterText = (TextView) fragment.findViewById(com.zaltatro.android.remix.R.id.dvt);
        personalCenterText.setOnClickListener(this);
        personalCenterText.setVisibility(View.GONE);

        // The bundled drawable is blurred straight away so the header has a background before the
        // singer image loads.
        Drawable drawable2 = fragment.getResources().getDrawable(com.zaltatro.android.remix.R.drawable.cmm);
        if (drawable2 != null && drawable2 instanceof BitmapDrawable) {
            blurHeaderBitmap(((BitmapDrawable) drawable2).getBitmap());
        }

        livePulseView = (LivePulseView) fragment.findViewById(com.zaltatro.android.remix.R.id.m1n);
        liveEntryArea = fragment.findViewById(com.zaltatro.android.remix.R.id.m1m);
        liveEntryArea.setVisibility(View.GONE);
        liveEntryArea.setOnClickListener(this);
        bannerContainer.setVisibility(View.GONE);
        // From now on the banner container moves under scrollAwareDelegate, which shows it only
        // when canAnimate allows.
        scrollAwareDelegate.setTarget(bannerContainer);
    }

    /**
     * The entrance appears only for one fixed singer id, with the config switch equal to 1 and API
     * 21 or higher; in every other case nothing is created.
     */
    private void showMiniGameEntrance(SingerInfo singerInfo) {
        boolean isTargetSinger = singerInfo != null && singerInfo.singerId == 555709L;
        int configValue = ConfigManager.getInstance().getInt(ConfigKeys.SINGER_MINI_GAME_SWITCH, 0);
        boolean isAbleShow = configValue == 1;
        if (!isTargetSinger || !isAbleShow || Build.VERSION.SDK_INT < 21) {
            return;
        }
        // Each call makes a fresh manager; the subscription below is added to it so destroy can
        // release it.
        commentController = CommentManager.create();
        miniGameContainer = (FrameLayout) fragment.findViewById(com.zaltatro.android.remix.R.id.m1g);
        // The animation view is built once and reused by later calls and by DogAnimPlaceholder
        // events.
        if (miniGameView == null) {
            miniGameView = new DogAnimView(getContext(), miniGameContainer, new AnimationCallback() {
                @Override
                public void onCloseClick() {
                    // Closing resets the animation and empties the container, so the entrance
                    // disappears until it is shown again.
                    miniGameView.reset();
                    miniGameContainer.removeAllViews();
                }

                @Override
                public void onContentClick() {
                    // With no network the tap does nothing further, and the click statistic is not
                    // reported either.
                    if (!GameLauncher.checkNetwork(getContext(), true)) {
                        return;
                    }
                    loadGameInfo(402);
                    StatisticsReporter.reportEvent(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.MINI_GAME_CLICK));
                }
            });
        }
        final AnimationItem animItem = new AnimationItem();
        animItem.setPriority(Integer.MAX_VALUE);
        animItem.setGiftId(GiftCacheManager.blackpinkId);
        // The gift check and download run on the IO thread; the item is shown on the main thread
        // only after that step finishes.
        Subscription subscription = Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, Object>() {
                    @Override
                    public Object call(Object obj) {
                        if (!GiftCacheManager.getInstance().isGiftReady(GiftCacheManager.blackpinkId)) {
                            GiftCacheManager.getInstance().downloadBlackpinkGifts();
                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object obj) {
                        miniGameView.showItem(animItem);
                    }
                });
        commentController.add(subscription);
        StatisticsReporter.reportEvent(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.MINI_GAME_SHOW));
    }

    /**
     * Fetches game details on the IO thread and hands them to showGame on the main thread; any
     * error is logged and a load-failure toast is shown.
     */
    private void loadGameInfo(int gameId) {
        MiniAppShareHelper.requestGameInfo(gameId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SingleGameInfoEntity>() {
                    @Override
                    public void call(SingleGameInfoEntity entity) {
                        showGame(entity);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.logException(throwable);
                        ToastUtils.show(getContext(), "游戏加载异常");
                    }
                });
    }

    private void showGame(SingleGameInfoEntity gameInfo) {
        SingleGameInfoEntity.DataBean dataBean = gameInfo.getData();
        // This one error code shows the server's own message; other results fall through to the
        // data check.
        if (gameInfo.getErrcode() == 373427) {
            ToastUtils.show(fragment.getContext(), gameInfo.getErrmsg());
        } else if (dataBean != null && dataBean.getGame_id() != 0) {
            AppItem appItem = new AppItem(dataBean.getGame_type(), 0, dataBean.getGame_id(), dataBean.getPlayers(), dataBean.getGame_url(),
                    dataBean.getIcon_url(), dataBean.getGame_name(), dataBean.getDetail(), dataBean.getCompany(), dataBean.getOs_ver());
            GameResultEntity.UserInfo userInfo = new GameResultEntity.UserInfo();
            GameRouteEntity entity = new GameRouteEntity(appItem.gameId, appItem.players, appItem.appVersion, false, 1, userInfo);
            // Launching is skipped when the activity is gone or finishing, so a late answer opens
            // nothing.
            if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                GameLauncher.launchGame(fragment.getActivity(), appItem, entity);
            }
        } else {
            ToastUtils.show(getContext(), "游戏加载异常");
        }
    }

    public VisibilityHelper getScrollAwareDelegate() {
        return scrollAwareDelegate;
    }

    public void refreshFollowState() {
        // A positive page source shows the cover image; zero or less shows the placeholder
        // instead.
        if (headerPresenter.getPageSource() > 0) {
            updateCoverVisibility(true);
        } else {
            updateCoverVisibility(false);
        }
    }

    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    private void updateDividerVisibility() {
        // The divider between the live badge and the listen count shows only when both of them are
        // visible.
        if (isVisible(liveBadge) && isVisible(listenCountText)) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }
    }

    protected void updateFansArea() {
        // The fans area needs the following count together with either the follower count or the
        // ranking avatars; for example, a following count with no followers and no ranking hides
        // it.
        if (isVisible(followCountText) && (isVisible(fansCountText) || isVisible(rankingArea))) {
            fansArea.setVisibility(View.VISIBLE);
        } else {
            fansArea.setVisibility(View.GONE);
        }
    }

    protected void updateFollowRow() {
        // The row shows only when the follower count and the visitor count are both visible.
        if (isVisible(fansCountText) && isVisible(visitorsText)) {
            followRow.setVisibility(View.VISIBLE);
        } else {
            followRow.setVisibility(View.GONE);
        }
    }

    protected void updateCoverVisibility(boolean flag) {
        // The cover and the placeholder always take opposite visibilities.
        if (coverImage != null) {
            coverImage.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
        if (placeholderImage != null) {
            placeholderImage.setVisibility(flag ? View.GONE : View.VISIBLE);
        }
    }

    public void setShadowVisible(boolean flag) {
        if (shadowImage != null) {
            shadowImage.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Texts and counts are set before the three visibility updates because those updates read the
     * visibility the earlier steps leave behind.
     */
    public void refreshHeader() {
        setupFollowButton();
        updateActionButtons();
        refreshSkinBanner();
        updateFansText();
        loadVisitors();
        updateDividerVisibility();
        updateFansArea();
        updateFollowRow();
        // A plain refresh drops any follow that was waiting on login without performing it.
        pendingLoginAction = false;
        updateStickyBar();
    }

    /**
     * Same steps as refreshHeader, but a follow that was waiting on login is completed if the user
     * is now signed in.
     */
    public void refreshHeaderOnResume() {
        setupFollowButton();
        updateActionButtons();
        refreshSkinBanner();
        updateFansText();
        loadVisitors();
        updateDividerVisibility();
        updateFansArea();
        updateFollowRow();
        if (pendingLoginAction && UserPrefs.isLoggedIn()) {
            followSinger();
        }
        pendingLoginAction = false;
        updateStickyBar();
    }

    private void updateStickyBar() {
        // In singer mode the sticky bar follows the scroll fade and acts as a follow button; in
        // user mode it is kept hidden and gets no click.
        if (!fragment.isUserMode()) {
            stickyTitleBar.setOnClickListener(this);
            if (scrollFadeController != null) {
                scrollFadeController.addFadeView(stickyTitleBar);
                // The listener is set again on every call, replacing the previous one.
                scrollFadeController.setOnFadeListener(new ScrollFadeController.OnFadeListener() {
                    @Override
                    public void onFade(float fraction) {
                        if (fraction > 0.0F) {
                            stickyTitleBar.setVisibility(View.VISIBLE);
                        } else {
                            stickyTitleBar.setVisibility(View.GONE);
                        }
                    }
                });
            }
        } else {
            stickyTitleBar.setOnClickListener(null);
            stickyTitleBar.setVisibility(View.GONE);
        }
    }

    public int getFansCount() {
        return fansCount;
    }

    private void showRankNumber(int rankNum) {
        // Shows only the plain number; the caller has already checked that it lies between 1 and
        // 99.
        String numStr = String.valueOf(rankNum);
        rankNumberText.setText(numStr);
        rankNumberArea.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing for null info. Otherwise it stores the fade controller, tells the question
     * section which singer is shown, and starts the rank, hall-of-fame, banner, detail, mini-game
     * and debug-entry work.
     */
    public void bindSingerInfo(SingerInfo singerInfo, long userId,
                               ScrollFadeController scrollFadeController) {
        if (singerInfo == null) {
            return;
        }
        this.scrollFadeController = scrollFadeController;
        // The sticky bar is set up again now that the scroll fade controller it needs is known.
        updateStickyBar();

        headerPresenter.onSingerInfoChanged(singerInfo.singerId, singerInfo.singerName);
        // Rank data is requested only when both the singer id and the user id are positive;
        // otherwise both flags are marked loaded at once so the load check does not wait for data
        // that will never come.
        if (singerInfo.singerId > 0L && userId > 0L) {
            if (!fragment.isUserMode()) {
                // Ranking avatars are loaded only in singer mode; their callback marks the
                // activity part as loaded.
                getRankingLoader().load(1, "", singerInfo.singerId);
            }
            FansRankRequest.loadRankNumber(1, "", singerInfo.singerId, new Action1<Integer>() {
                @Override
                public void call(Integer count) {
                    // Ranks 1 through 99 are shown and then the energy data loads; for example, 0
                    // or 100 hides the rank and marks ranking loaded at once.
                    if (count.intValue() > 0 && count.intValue() <= 99) {
                        showRankNumber(count.intValue());
                        loadEnergyRank();
                        StatisticsReporter.reportKey(EasyTraceKeys.SINGER_FANS_RANK_SHOW);
                    } else {
                        rankNumberArea.setVisibility(View.GONE);
                        markRankingLoaded();
                    }
                }
            });
        } else {
            markActivityLoaded();
            markRankingLoaded();
        }
        updateFansArea();

        // The hall-of-fame entry is shown only when the answer has status 1, data and a ranking
        // above zero; errors are ignored and leave the views as they are.
        if (singerInfo.singerId > 0L) {
            SingerDetailRequests.getHallOfFameRank(singerInfo.singerId).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Singer5singResult>() {
                        @Override
                        public void call(Singer5singResult obj) {
                            if (obj != null && obj.getStatus() == 1 && obj.getData() != null && obj.getData().getRanking() > 0) {
                                circleId = obj.getData().getBlock_id();
                                String text = "5sing名人堂周榜 NO." + obj.getData().getRanking();
                                SpannableString spannableString = new SpannableString(text);
                                // The prefix has no capital N, so indexOf('N') finds the start of
                                // "NO." and only the rank part is set in italic.
                                spannableString.setSpan(new StyleSpan(Typeface.ITALIC), text.indexOf('N'), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // The text is appended to whatever the view already holds rather
                                // than replacing it.
                                hallOfFameText.append(spannableString);
                                hallOfFameText.setVisibility(View.VISIBLE);
                                hallOfFameArea.setVisibility(View.VISIBLE);
                            } else {
                                hallOfFameText.setVisibility(View.GONE);
                                hallOfFameArea.setVisibility(View.GONE);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                        }
                    });
        }
        // Banner data goes to bindBanner; load errors are ignored, so no banner is built.
        SingerDetailLoader.loadBannerData(fragment, singerInfo.singerId, singerInfo.singerName, new Action1<SingerBannerData>() {
            @Override
            public void call(SingerBannerData bannerData) {
                bindBanner(bannerData);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });

        // Name, image, counts, skins and live state come next, and after them the mini-game and
        // debug entries.
        loadSingerDetails(singerInfo, userId);
        showMiniGameEntrance(singerInfo);
        showPersonalCenterEntry(userId);
    }

    /**
     * Shown only in debug builds with the debug singer-user preference set; with a positive user
     * id it opens the user center, otherwise the click is only tracked.
     */
    private void showPersonalCenterEntry(long userId) {
        if (DebugLog.isDebug && PreferenceStore.isDebugSingerUser()) {
            TextView view = (TextView) fragment.findViewById(com.zaltatro.android.remix.R.id.m23);
            view.setVisibility(View.VISIBLE);
            view.setText("个人中心>");
            if (userId > 0L) {
                view.setOnClickListener(new View.OnClickListener() {
                    public void onEntryClick(View view) {
                        openUserCenter();
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().onClick(v);
                        } catch (Throwable e) {
                        }
                        onEntryClick(v);
                    }
                });
            } else {
                view.setText("非入驻歌手，清数据");
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().onClick(v);
                        } catch (Throwable e) {
                        }
                    }
                });
            }
        }
    }

    /**
     * Sets the name in the header and the title, loads the singer image at size 400 for blurring,
     * then fills the listen count, follow button, follower count, skins and live entry.
     */
    private void loadSingerDetails(SingerInfo singerInfo, long userId) {
        if (singerInfo != null) {
            singerNameText.setText(singerInfo.singerName);
            getTitleDelegate().setTitle((CharSequence) singerInfo.singerName);
            // Only a successful load reaches blurHeaderBitmap; a failed load keeps the blurred
            // default made in initViews.
            com.bumptech.glide.Glide.with(getFragment()).load(StringUtils.resizeImageUrl(singerInfo.imgUrl, 400)).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
                    blurHeaderBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable drawable) {
                }
            });
            // A listen count of zero or less hides the text; the divider is worked out again right
            // after.
            if (singerInfo.listenCount > 0L) {
                listenCountText.setText(StringUtils.formatCount(singerInfo.listenCount) + "人听过");
                listenCountText.setVisibility(View.VISIBLE);
            } else {
                listenCountText.setVisibility(View.GONE);
            }
            updateDividerVisibility();
            setupFollowButton();
            // The follower count feeds updateFansCount, which also works out the fans area and
            // follow row again.
            SingerDetailLoader.queryFollowCount(getFragment(), singerInfo.singerId, new SingerDetailLoader.IntCallback() {
                @Override
                public void onResult(int count) {
                    updateFansCount(count);
                }
            });
            SingerDetailLoader.loadSkinItems(getFragment(), singerInfo.singerId, singerInfo.singerName, new Action1<ArrayList<ThemeItem>>() {
                @Override
                public void call(ArrayList<ThemeItem> list) {
                    onSkinsLoaded(list);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                }
            });
            loadLiveInfo(singerInfo.singerId, singerInfo.singerName);
        }
        // This runs even for null info, so the menu helper is always rebuilt.
        refreshSkinBanner();
    }

    /**
     * On the signed-in user's own page the button turns into an edit button that opens profile
     * editing. Everywhere else it first shows not followed and, when signed in, asks for the real
     * state.
     */
    protected void setupFollowButton() {
        if (UserPrefs.isLoggedIn() && UserPrefs.getUserId() == fragment.getSingerUserId()) {
            followButton.showEditStyle();
            followButton.setOnClickListener(new View.OnClickListener() {
                public void onEditClick(View view) {
                    openModifyUserInfo();
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onClick(v);
                    } catch (Throwable e) {
                    }
                    onEditClick(v);
                }
            });
        } else {
            // Resetting to not followed first means a signed-out user, or a slow query, sees the
            // follow style instead of a stale state.
            setFollowStatus(false);
            if (UserPrefs.isLoggedIn()) {
                SingerDetailLoader.queryFollowState(getFragment(), fragment.getSingerId(), new SingerDetailLoader.BooleanCallback() {
                    @Override
                    public void onResult(boolean followed) {
                        setFollowStatus(followed);
                    }
                });
            }
            followButton.setOnClickListener(this);
        }
    }

    private void showTitleMenu(final View anchorView) {
        SingerDetailMenuHelper skinBanner = this.skinBanner;
        if (skinBanner != null) {
            // The menu is shown only after the helper has loaded its blacklist; with no helper
            // nothing happens.
            skinBanner.loadBlacklistThen(new Runnable() {
                @Override
                public void run() {
                    getTitleDelegate().showMenu(anchorView);
                }
            });
        }
    }

    private void refreshSkinBanner() {
        // A new helper is built on each call from the current skin flag and list, then installed
        // in the title bar and the menu is rebuilt.
        skinBanner = new SingerDetailMenuHelper(fragment, hasSkins, skinList);
        getTitleDelegate().setMenuHelper(skinBanner);
        getTitleDelegate().refreshMenu();
    }

    public TitleDelegate getTitleDelegate() {
        return getFragment().getTitleDelegate();
    }

    public void bindGuestUserInfo(GuestUserInfoEntity entity) {
        // Identity and the live badge appear only for verified entities (flag 1); any other
        // entity, or null, hides the identity text.
        if (entity != null && entity.getVerifiedFlag() == 1) {
            showIdentity(entity);
            showLiveBadge(entity.getLiveStatus());
        } else {
            identityText.setVisibility(View.GONE);
        }
        // The same recomputation sequence as refreshHeader, but without the follow button and
        // without the sticky bar.
        updateActionButtons();
        updateFansText();
        loadVisitors();
        updateDividerVisibility();
        updateFansArea();
        updateFollowRow();
    }

    /**
     * Builds the identity line from at most one role label, checked in the order shown, followed
     * by the tags from IdentityTagHelper; the text becomes visible even if both parts are empty.
     */
    private void showIdentity(GuestUserInfoEntity entity) {
        CharSequence sequence;
        if (entity.isPartnerMusician()) {
            sequence = "腾讯音乐人";
        } else if (entity.isPlatformMusician()) {
            SpannableString string = new SpannableString("酷狗音乐人");
            sequence = string;
            // The clickable span covers characters 0 to 5, the whole five-character label, and
            // opens the singer entry page and reports the click.
            string.setSpan(new TouchSpan() {
                public void onSpanTextClick(TextView view) {
                    SingerPageNavigator.openSingerPageEntry(fragment);
                    StatisticsReporter.reportTask(new EasyTraceTask(EasyTraceKeys.SINGER_MUSICIAN_CLICK)
                            .setSvar2(String.valueOf(fragment.getSingerId())));
                }

                @Override
                public void onSpanClick(TextView view) {
                    try {
                        DataCollector.getInstance().onClick(view);
                    } catch (Throwable e) {
                    }
                    onSpanTextClick(view);
                }
            }, 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (entity.isSettledArtist()) {
            sequence = "入驻艺人";
        } else {
            sequence = null;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (sequence != null && sequence.length() > 0) {
            builder.append(sequence);
        }
        // Only the second part of the helper's pair, the tag text, is used here.
        CharSequence second = IdentityTagHelper.buildTags(fragment, entity.getTagInfo(), -1).second;
        if (second != null && second.length() > 0) {
            builder.append(second);
        }
        identityText.setText(builder);
        identityText.setVisibility(View.VISIBLE);
    }

    private void loadVisitors() {
        // Visitors are fetched only when the owner views their own page in user mode; in every
        // other case the count is hidden.
        if (fragment.isUserMode() && fragment.isOwnPage()) {
            VisitorsApi.fetchVisitorsAsync(1, fragment.getSingerUserId(), new Action1<VisitorsListEntity>() {
                @Override
                public void call(VisitorsListEntity entity) {
                    visitorsEntity = entity;
                    // Shown only for a fully parsed answer (totalCount 1) with a positive total,
                    // which the entity keeps as its error code (see VisitorsApi).
                    if (entity != null && entity.getTotalCount() == 1 && entity.getErrorCode() > 0) {
                        visitorsText.setText(NumberFormatter.formatWithWan(entity.getErrorCode()) + "访客");
                        visitorsText.setVisibility(View.VISIBLE);
                    } else {
                        visitorsText.setVisibility(View.GONE);
                    }
                    // The row is worked out again inside the callback because the answer arrives
                    // after refreshHeader has already updated it once.
                    updateFollowRow();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    visitorsText.setVisibility(View.GONE);
                    updateFollowRow();
                }
            });
        } else {
            visitorsText.setVisibility(View.GONE);
        }
    }

    private void updateFansText() {
        // The following count needs guest info, a positive singer user id and the fragment's
        // permission; after that, a count above zero shows it, and the owner's own page shows it
        // even at zero.
        if (fragment.getGuestUserInfo() != null && fragment.getSingerUserId() > 0L && fragment.isFollowCountVisible()
                && (fragment.getGuestUserInfo().getFollowCount() > 0 || fragment.getSingerUserId() == UserPrefs.getUserId())) {
            followingCount = fragment.getGuestUserInfo().getFollowCount();
            followCountText.setText(NumberFormatter.formatWithWan(followingCount) + "关注");
            followCountText.setVisibility(View.VISIBLE);
        } else {
            followCountText.setVisibility(View.GONE);
        }
    }

    private void updateActionButtons() {
        // Preview mode hides chat and shows the right icon; user mode shows the personal-center
        // entry and hides both icons; singer mode shows chat only to signed-in users.
        if (fragment.isPreviewMode()) {
            personalCenterText.setVisibility(View.GONE);
            getTitleDelegate().setChatVisible(false);
            getTitleDelegate().setRightIconVisible(true);
        } else if (fragment.isUserMode()) {
            personalCenterText.setVisibility(View.VISIBLE);
            getTitleDelegate().setChatVisible(false);
            getTitleDelegate().setRightIconVisible(false);
        } else {
            personalCenterText.setVisibility(View.GONE);
            getTitleDelegate().setRightIconVisible(true);
            if (UserPrefs.isLoggedIn()) {
                getTitleDelegate().setOnChatClickListener(new TitleDelegate.OnChatClickListener() {
                    @Override
                    public void onChatClick(View view) {
                        openChat();
                    }
                });
                getTitleDelegate().setChatVisible(true);
            } else {
                getTitleDelegate().setChatVisible(false);
            }
        }
    }

    protected void onShareClicked() {
        // API 19 and below always use the native share. Above that, the web share page is used
        // only when the config switch is on and a URL is set.
        if (Build.VERSION.SDK_INT <= 19) {
            shareSingerPage();
            return;
        }
        boolean h5Enabled = ConfigManager.getInstance().getBoolean(ConfigKeys.SINGER_SHARE_H5_SWITCH);
        String h5Url = ConfigManager.getInstance().getString(ConfigKeys.SINGER_SHARE_H5_URL);
        if (h5Enabled && !StringUtils.isEmpty(h5Url)) {
            String params = "singer_id=" + fragment.getSingerId() + "&singer_name=" + EncodeUtils.urlEncode(fragment.getSingerName());
            // Parameters are joined with "&" when the configured URL already holds a query and
            // with "?" otherwise; for example, an address ending in "?a=1" becomes
            // "...?a=1&singer_id=7&singer_name=...".
            String url = h5Url.contains("?") ? h5Url + "&" + params : h5Url + "?" + params;
            KugouWebUtils.startWebActivity(getContext(), url);
        } else {
            shareSingerPage();
        }
    }

    public void shareSingerPage() {
        // No network, no singer info, or a tap within 500 ms of the last share, and nothing is
        // shared.
        if (!DisplayUtils.checkNetwork(getContext())) {
            return;
        }
        SingerInfo info = fragment.getSingerInfo();
        if (info == null) {
            return;
        }
        if (System.currentTimeMillis() - lastClickTime < 500L) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // The cover is shared resized to 400, the same size used for the header image.
        String imageUrl = StringUtils.resizeImageUrl(info.imgUrl, 400);
        Initiator initiator = Initiator.from(getFragment().getPageKey());
        ShareUtils.shareSinger(getFragment().getActivity(), initiator, String.valueOf(info.singerId), info.singerName, "", imageUrl);
        BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
                EasyTraceEvent.SINGER_SHARE).setSource(getFragment().getSourcePath()));
    }

    public void showLiveBadge(int liveStatus) {
        // Only status 1 shows the badge; other values never hide a badge that is already shown.
        if (liveStatus == 1) {
            liveBadge.setVisibility(View.VISIBLE);
            updateDividerVisibility();
        }
    }

    /**
     * Energy data is fetched only if its guide has not been shown and the user is signed in;
     * success, failure and the skipped case all mark ranking as loaded.
     */
    private void loadEnergyRank() {
        if (!PreferenceManager2.getInstance().isEnergyGuideShown() && UserPrefs.isLoggedIn()) {
            SingerDetailRequests.loadEnergyFans(fragment.getSingerId(), 2, "").subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<EnergyFansEntity>() {
                @Override
                public void call(EnergyFansEntity entity) {
                    // noContribution is set only for a status-1 answer whose contribution is zero
                    // or less.
                    if (entity != null && entity.getStatus() == 1 && entity.getData() != null
                            && entity.getData().getContribution() <= 0) {
                        noContribution = true;
                        if (DebugLog.isDebug) {
                            DebugLog.logD("devuser", "打榜能量值 = " + entity.getData().getContribution());
                        }
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.logD("devuser", "打榜能量值无");
                    }
                    markRankingLoaded();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable e) {
                    markRankingLoaded();
                    if (DebugLog.isDebug) {
                        DebugLog.logD("devuser", "获取打榜能量值异常 " + e.getMessage());
                    }
                }
            });
            return;
        }
        markRankingLoaded();
    }

    /**
     * Built on first use and then reused. Its callback fills up to three avatars, hides the ones
     * it cannot fill, records whether two or fewer fans ranked, and marks activity as loaded.
     */
    private FansRankLoader getRankingLoader() {
        if (ranksLoader == null) {
            ranksLoader = new FansRankLoader(new FansRankContract.Callback() {
                @Override
                public void onRankLoaded(List<SingerAvatarItem> list) {
                    boolean empty = CollectionUtils.isEmpty(list);
                    if (!empty) {
                        rankingArea.setVisibility(View.VISIBLE);
                        rankingAvatarsArea.setVisibility(View.VISIBLE);
                        List<Long> userIds = new ArrayList<>();
                        // Walks the avatar views, not the list, so extra ranked entries are
                        // ignored; for example, a two-entry list fills avatars 1 and 2 and hides
                        // 3.
                        for (int i = 0; i < avatarViews.size(); i++) {
                            if (i < list.size()) {
                                com.bumptech.glide.Glide.with(fragment).load(StringUtils.resizeImageUrl(list.get(i).getAvatarUrl(), 100))
                                        .placeholder(com.zaltatro.android.remix.R.drawable.c82).crossFade().into(avatarViews.get(i));
                                avatarViews.get(i).setVisibility(View.VISIBLE);
                                try {
                                    // An id that does not parse is skipped, so the exposure list
                                    // can be shorter than the number of avatars shown.
                                    userIds.add(Long.valueOf(Long.parseLong("" + list.get(i).getUserId())));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                avatarViews.get(i).setVisibility(View.GONE);
                            }
                        }
                        if (list.size() <= 2) {
                            fewRankUsers = true;
                        }
                        // The parsed ids are bound to the avatar area for exposure tracking.
                        DataCollector.getExposeCollector().bindExposeIds(rankingAvatarsArea, userIds);
                    } else {
                        fewRankUsers = true;
                        for (int i = 0; i < avatarViews.size(); i++) {
                            avatarViews.get(i).setVisibility(View.GONE);
                        }
                        rankingAvatarsArea.setVisibility(View.GONE);
                    }
                    // Called for both the empty and the non-empty result, so the load check always
                    // hears from the ranking loader.
                    markActivityLoaded();
                }
            });
        }
        return ranksLoader;
    }

    public void markInfoLoaded() {
        infoLoaded = true;
        scheduleLoadCheck();
    }

    public void markActivityLoaded() {
        activityLoaded = true;
        scheduleLoadCheck();
    }

    public void markRankingLoaded() {
        rankingLoaded = true;
        scheduleLoadCheck();
    }

    /** A section below the header (the singer's questions) has finished loading, with or without data. */
    public void onLoadFinished() {
        scheduleLoadCheck();
    }

    private void scheduleLoadCheck() {
        // Must run on the main thread; the check itself runs 500 ms later on the UI handler, not
        // right away.
        AppUtils.assertMainThread();
        UiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAllLoaded();
            }
        }, 500L);
    }

    private void checkAllLoaded() {
        if (infoLoaded && activityLoaded && rankingLoaded && destroyed) {
        }
    }

    /**
     * Releases everything the delegate started: the banner auto-run, the question section, the
     * EventBus registration, the live pulse, the banner holders and the mini-game work. The
     * destroyed flag is set before the rest.
     */
    public void destroy() {
        bannerPager.stopAutoRun();
        destroyed = true;
        if (headerPresenter != null) {
            headerPresenter.onDestroy();
        }
        EventBus.getDefault().unregister(this);
        if (livePulseView != null) {
            livePulseView.stop();
        }
        for (SingerActivityAdapter.ItemHolder holder : activityItems) {
            if (holder != null) {
                holder.recycle();
            }
        }
        if (miniGameView != null) {
            miniGameView.reset();
        }
        if (commentController != null) {
            commentController.release();
        }
    }

    /**
     * Both pause variants stop the banner and close the title menu, and each forwards its own
     * callback to the question section.
     */
    public void onPause() {
        bannerPager.stopAutoRun();
        if (getTitleDelegate() != null) {
            getTitleDelegate().dismissMenu();
        }
        if (headerPresenter != null) {
            headerPresenter.onPause();
        }
    }

    public void onFragmentPause() {
        bannerPager.stopAutoRun();
        if (getTitleDelegate() != null) {
            getTitleDelegate().dismissMenu();
        }
        if (headerPresenter != null) {
            headerPresenter.onFragmentPause();
        }
    }

    private void notifyFansEntryClicked() {
        if (headerHelper != null) {
            headerHelper.onFansEntryClicked();
        }
    }

    /**
     * Both resume variants restart the banner auto-run and forward their own callback to the
     * question section.
     */
    public void onResume() {
        bannerPager.startAutoRun();
        if (headerPresenter != null) {
            headerPresenter.onResume();
        }
    }

    public void onFragmentResume() {
        bannerPager.startAutoRun();
        if (headerPresenter != null) {
            headerPresenter.onFragmentResume();
        }
    }

    /**
     * Config switch that lets singers without a user id still open the fans page.
     */
    private boolean isFansEntryEnabled() {
        return ConfigManager.getInstance().getBoolean(ConfigKeys.SINGER_FANS_ENTRY_SWITCH);
    }

    public void handleClick(View view) {
        switch (view.getId()) {
            case com.zaltatro.android.remix.R.id.cnk:
            case com.zaltatro.android.remix.R.id.m4_:
                followSinger();
                break;
            case com.zaltatro.android.remix.R.id.din:
            case com.zaltatro.android.remix.R.id.m0r:
                showSingerIntro();
                break;
            case com.zaltatro.android.remix.R.id.dj3:
            case com.zaltatro.android.remix.R.id.gxe:
            case com.zaltatro.android.remix.R.id.h4y:
            case com.zaltatro.android.remix.R.id.m1u:
            case com.zaltatro.android.remix.R.id.m1x:
                // The fans page opens only for singers with a user id or when the config switch is
                // on; notifyFansEntryClicked runs in either case.
                if (fragment.getSingerUserId() > 0L || isFansEntryEnabled()) {
                    SingerPageNavigator.openSingerPageWithFans(getFragment(), fragment.getSingerId(), fragment.getSingerName(), getFansCount());
                    StatisticsReporter.reportKey(EasyTraceKeys.SINGER_FANS_CLICK);
                }
                notifyFansEntryClicked();
                break;
            case com.zaltatro.android.remix.R.id.dvt: {
                // This path reads guest info without a null check, so guest info must be loaded
                // before this entry can be clicked.
                int musicianAuth = fragment.getGuestUserInfo().getBizStatus();
                int faceAuth = fragment.getGuestUserInfo().getFaceAuthType();
                // Editable only when this is not a guest view and the page is either the owner's
                // own page or marked editable.
                boolean editable = !fragment.isGuestView() && (fragment.isOwnPage() || fragment.isEditable());
                AvatorPendantModel.DenpantData pendant = (AvatorPendantModel.DenpantData) fragment.getArguments()
                        .getParcelable("user_avator_denpant_model");
                Bundle bundle = new Bundle();
                bundle.putInt("key_kugou_auth", musicianAuth);
                bundle.putInt("key_kugou_face_auth", faceAuth);
                bundle.putInt(UserInfosMainFragment.ARG_USER_TYPE, fragment.getGuestUserInfo().getUserType());
                bundle.putBoolean(UserInfosMainFragment.ARG_EDITABLE, editable);
                bundle.putParcelable("user_avator_denpant_model", pendant);
                bundle.putString("key_identifier", "个人信息");
                bundle.putBoolean("key_resume_page_identifier_append_title", false);
                bundle.putBoolean("key_use_identifier_source", false);
                NavigationUtils.startUserInfos(fragment, bundle, true);
                fragment.trace(EasyTraceKeys.SINGER_PERSONAL_INFO_CLICK);
                break;
            }
            case com.zaltatro.android.remix.R.id.m1k:
            case com.zaltatro.android.remix.R.id.m1l:
                SingerPageNavigator.openFansRankPage(getFragment(), fragment.getSingerId());
                StatisticsReporter.reportKey(EasyTraceKeys.SINGER_FANS_RANK_CLICK);
                break;
            case com.zaltatro.android.remix.R.id.m1m: {
                // The live entry carries its FxLiveInfo as the view tag set in showLiveEntry;
                // without that tag the click is ignored.
                Object tag = view.getTag();
                if (tag instanceof FxLiveInfo) {
                    openLive((FxLiveInfo) tag);
                }
                break;
            }
            case com.zaltatro.android.remix.R.id.m1p:
                openCircle();
                break;
            case com.zaltatro.android.remix.R.id.m1t:
                openLiveRoom();
                break;
            case com.zaltatro.android.remix.R.id.m1v:
                openFollowList();
                break;
            case com.zaltatro.android.remix.R.id.m22:
                openVisitorList();
                break;
            default:
                break;
        }
    }

    private void openVisitorList() {
        // Only user mode opens the visitor list, passing the first page already loaded by
        // loadVisitors.
        if (fragment.isUserMode()) {
            Bundle bundle = new Bundle();
            bundle.putLong("singer_id", fragment.getSingerId());
            bundle.putLong("guest_id", fragment.getSingerUserId());
            bundle.putParcelable("page_1_data", visitorsEntity);
            fragment.startFragment(VisitorsFragment.class, bundle);
            StatisticsReporter.reportTask(new EasyTraceTask(EasyTraceKeys.SINGER_VISITORS_CLICK)
                    .setSvar2(String.valueOf(fragment.getSingerId())));
        }
    }

    private void openFollowList() {
        // The owner's own page opens the friend tab at index 1; others open the guest follow list
        // with the source from the arguments, default 0.
        if (fragment.getSingerUserId() == UserPrefs.getUserInfo().userId) {
            FriendNavigator.getInstance().openFriendTab(1);
        } else {
            Bundle bundle = new Bundle();
            int source = fragment.getArguments().getInt("source", 0);
            bundle.putLong("user_id", fragment.getSingerUserId());
            bundle.putInt("source", source);
            bundle.putInt("type", 0);
            fragment.startFragment(GuestFollowListFragment.class, bundle);
        }
        fragment.trace(EasyTraceKeys.SINGER_FOLLOW_LIST_CLICK);
    }

    private void showSingerIntro() {
        BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
                EasyTraceEvent.SINGER_INTRO_CLICK).setSource(getFragment().getSourcePath()));
        // A share within the last 500 ms also blocks the intro, because both read the same
        // lastClickTime.
        if (System.currentTimeMillis() - lastClickTime < 500L) {
            return;
        }
        SingerInfo info = fragment.getSingerInfo();
        if (!dialogShowing && info != null && DisplayUtils.isNetworkAvailable(getContext())) {
            dialogShowing = true;
            // Falls back from description to intro to a fixed no-introduction text when both are
            // empty.
            String description = !TextUtils.isEmpty(info.description) ? info.description
                    : !TextUtils.isEmpty(info.intro) ? info.intro : "该歌手暂无介绍资料";
            Bundle bundle = new Bundle();
            bundle.putString("singer", fragment.getSingerName());
            bundle.putString("description", description);
            bundle.putString("imageurl", StringUtils.resizeImageUrl(fragment.getSingerInfo().imgUrl, 400));
            bundle.putString("path", "");
            bundle.putInt("type", DetailInfoDialog.TYPE_SINGER);
            DetailInfoDialog dialog = new DetailInfoDialog(getFragment(), bundle, getFragment().getSourcePath());
            // dialogShowing is cleared on dismiss, so the intro can open again.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface di) {
                    dialogShowing = false;
                }
            });
            dialog.show();
        }
    }

    private boolean openUserCenter() {
        // Opens the user center only when online and the singer id is positive; it returns false
        // when it opened the page and true when it did not.
        if (MusicStoreUtils.checkOnline(getContext()) && fragment.getSingerId() > 0L) {
            Bundle bundle = new Bundle();
            bundle.putLong("guest_user_id", fragment.getSingerUserId());
            bundle.putString("user_info_source_page", "歌手页");
            getFragment().startFragment(NewestUserCenterMainFragment.class, bundle);
            return false;
        }
        return true;
    }

    private void openModifyUserInfo() {
        Intent intent = new Intent(fragment.getActivity(), ModifyUserInfoActivity.class);
        fragment.startActivity(intent);
        fragment.trace(EasyTraceKeys.SINGER_EDIT_INFO_CLICK);
    }

    private void openChat() {
        // Needs guest info; a signed-out user is sent to login and the chat is not opened.
        GuestUserInfoEntity entity = fragment.getGuestUserInfo();
        if (entity == null) {
            return;
        }
        if (!UserPrefs.isLoggedIn()) {
            KGSystemUtil.startLoginFragment(getContext(), false, "私聊");
            return;
        }
        MsgChatDependInfo dependInfo = new MsgChatDependInfo(null, entity.getNickName(),
                fragment.getSingerUserId(), 50);
        Bundle bundle = new Bundle();
        String sourcePage = getFragment().getSourcePath() + "/歌手页/私聊";
        bundle.putSerializable("chat_depend_info", dependInfo);
        bundle.putString("source_page", sourcePage);
        getFragment().startFragment(ChatFragment.class, bundle);
        fragment.trace(EasyTraceKeys.SINGER_CHAT_CLICK);
    }

    /**
     * A visible follow guide is reported and cleared first, then both guides are hidden. After
     * that, being offline ends the tap, a missing login defers it, and a followed singer gets the
     * unfollow dialog instead of a follow.
     */
    private void followSinger() {
        if (MusicStoreUtils.checkOnline(getContext()) && UserPrefs.isLoggedIn() && pendingFollowEvent != null
                && !titleFollowView.isFollowing() && titleFollowView.isGuideShowing()) {
            FollowTagManager.reportClick(fragment.getSourcePath(), pendingFollowEvent.second, pendingFollowEvent.first);
            pendingFollowEvent = null;
        }
        titleFollowView.hideGuide();
        followButton.hideGuide();
        if (!MusicStoreUtils.checkOnline(getContext())) {
            return;
        }
        // The follow is only remembered here; refreshHeaderOnResume performs it later if the user
        // is then signed in.
        if (UserPrefs.getUserId() <= 0L) {
            KGSystemUtil.startLoginFragment(getContext(), false, "关注");
            pendingLoginAction = true;
            return;
        }
        if (followButton.isFollowed()) {
            showUnfollowDialog();
        } else {
            follow();
        }
    }

    private void postFollowChanged(boolean followed) {
        // The user-follow event is posted only for another signed-in user and a singer with a user
        // id; the singer state event is posted in every case.
        if (fragment.getSingerUserId() > 0L && fragment.getSingerUserId() != UserPrefs.getUserId()
                && UserPrefs.isLoggedIn()) {
            EventBus.getDefault().post(new UserFollowEvent(fragment.getSingerId(), fragment.getSingerUserId(), false).setFollowed(followed));
        }
        EventBus.getDefault().post(new SingerFollowStateEvent(fragment.getSingerId(), followed));
    }

    private void syncFollowedSingers(final boolean followed) {
        // After the followed list reloads, My Music is refreshed and follow-list and user-center
        // refresh events are posted; a failed load does nothing.
        if (UserPrefs.isLoggedIn()) {
            SingerDetailLoader.loadFollowedSingers(new Action1<ArrayList<FollowedSingerInfo>>() {
                @Override
                public void call(ArrayList<FollowedSingerInfo> list) {
                    new MyMusicSyncHelper().refresh(0);
                    FollowListRefreshEvent refreshEvent = new FollowListRefreshEvent(true);
                    refreshEvent.setSingerId(fragment.getSingerId());
                    refreshEvent.setFollowed(followed);
                    refreshEvent.setFromDetail(true);
                    EventBus.getDefault().post(refreshEvent);
                    UserCenterUpdateEvent updateEvent = new UserCenterUpdateEvent(true);
                    updateEvent.setRefresh(true);
                    EventBus.getDefault().post(updateEvent);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                }
            });
        }
    }

    /**
     * Keeps the main follow button and the sticky title follow view in step.
     */
    private void setFollowStatus(boolean followed) {
        followButton.setFollowStatus(followed);
        titleFollowView.setFollowStatus(followed);
    }

    public boolean isFollowed() {
        return followButton.isFollowed();
    }

    /**
     * Replays the mini-game animation, but only once its view has been built by
     * showMiniGameEntrance.
     */
    public void onEventMainThread(DogAnimPlaceholder event) {
        if (event != null && miniGameView != null) {
            AnimationItem animItem = new AnimationItem();
            animItem.setPriority(Integer.MAX_VALUE);
            animItem.setGiftId(GiftCacheManager.blackpinkId);
            miniGameView.showItem(animItem);
        }
    }

    public void onEventMainThread(SingerFollowResultEvent event) {
        // Results for other singers, or for a singer id of zero or less, are ignored; a match
        // updates both the follow state and the follower count.
        if (event != null && event.singerId == fragment.getSingerId() && fragment.getSingerId() > 0L) {
            setFollowStatus(event.followed);
            changeFansCount(event.followed);
        }
    }

    public void onEventMainThread(UserInfoRelationRefreshEvent event) {
        if (event == null) {
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.logD("devuser", "singer UserInfoRelationRefreshEvent");
        }
        // On a guest view, type 1 or 2 sets the follow state for this singer's user; on the
        // owner's own page the same types add or remove one from the following count.
        if (fragment.isGuestView()) {
            if (event.getUserId() > 0L && event.getUserId() == fragment.getSingerUserId()) {
                if (event.getType() == 1) {
                    setFollowStatus(true);
                } else if (event.getType() == 2) {
                    setFollowStatus(false);
                }
            }
        } else if (event.getType() == 1) {
            followingCount++;
            followCountText.setText(NumberFormatter.formatWithWan(followingCount) + "关注");
        } else if (event.getType() == 2) {
            followingCount--;
            followCountText.setText(NumberFormatter.formatWithWan(followingCount) + "关注");
        }
    }

    private void updateFansCount(int fansCount) {
        // A count of zero or less hides the text; the fans area and follow row are then worked out
        // again, since both depend on it.
        this.fansCount = fansCount;
        if (this.fansCount > 0) {
            fansCountText.setVisibility(View.VISIBLE);
            fansCountText.setText(NumberFormatter.formatWithWan(fansCount) + "粉丝");
        } else {
            fansCountText.setVisibility(View.GONE);
        }
        updateFansArea();
        updateFollowRow();
    }

    private void changeFansCount(boolean followed) {
        // For example, unfollowing at 0 keeps the count at 0, while following at 0 gives 1 and
        // shows the text.
        if (followed) {
            this.fansCount++;
        } else if (this.fansCount > 0) {
            this.fansCount--;
        }
        updateFansCount(this.fansCount);
    }

    private void showUnfollowDialog() {
        // Returns at once while any dialog is marked showing, so repeated taps never stack
        // dialogs.
        if (dialogShowing) {
            return;
        }
        dialogShowing = true;
        View view = LayoutInflater.from(getContext()).inflate(com.zaltatro.android.remix.R.layout.nt, null);
        unfollowDialog = new BaseDialog2(getContext());
        unfollowDialog.setTitleVisible(true);
        unfollowDialog.setTitleVisible(false);
        unfollowDialog.setButtonMode(2);
        unfollowDialog.setBodyView(view);
        unfollowDialog.setNegativeHint(getContext().getString(com.zaltatro.common.R.string.unfocus_singer_cancel));
        unfollowDialog.setPositiveHint(getContext().getString(com.zaltatro.common.R.string.unfocus_singer_btn));
        // Confirming starts the unfollow and traces it; cancelling only dismisses, and the dismiss
        // listener clears the flag.
        unfollowDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                unfollow();
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
                        EasyTraceEvent.SINGER_UNFOLLOW_CONFIRM).setSource(getFragment().getSourcePath()));
            }

            @Override
            public void onNegativeClick() {
                unfollowDialog.dismiss();
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
        unfollowDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                dialogShowing = false;
            }
        });
        unfollowDialog.show();
    }

    private void follow() {
        // On success, singers with a user id get the fan-rank dialog and others a toast; then the
        // follow state, events, sync and statistics are updated. The click is traced straight
        // away, before any answer.
        SingerDetailLoader.followBill(getFragment(), fragment.getSingerId(), new Runnable() {
            @Override
            public void run() {
                if (fragment.getSingerUserId() > 0L) {
                    FanRankDialog dialog = new FanRankDialog(fragment);
                    dialog.setData(fragment.getSingerId(), fragment.getSingerName(), fragment.getSingerInfo().imgUrl, fansCount);
                    dialog.show();
                } else {
                    SingerFocusHelper.showFocusSuccessToast(fragment.getContext());
                }
                setFollowStatus(true);
                postFollowChanged(true);
                syncFollowedSingers(true);
                EventBus.getDefault().post(new SingerFollowEvent(fragment.getSingerId(), fragment.getSingerUserId(), true));
                StatisticsReporter.reportTask(StatEventFactory.follow("歌手页", fragment.getSourcePath(),
                        String.valueOf(fragment.getSingerUserId())).setIvar4(String.valueOf(fragment.getSingerId())));
            }
        });
        fragment.trace(EasyTraceKeys.SINGER_FOLLOW_CLICK);
    }

    private void unfollow() {
        // Reverses follow through the fragment-based request; on success it clears the state and
        // posts the same events with followed set to false.
        SingerDetailLoader.followBillFromFragment(getFragment(), fragment.getSingerId(), new Runnable() {
            @Override
            public void run() {
                setFollowStatus(false);
                postFollowChanged(false);
                syncFollowedSingers(false);
                EventBus.getDefault().post(new SingerFollowEvent(fragment.getSingerId(), fragment.getSingerUserId(), false));
                StatisticsReporter.reportTask(StatEventFactory.unfollow("歌手页", fragment.getSourcePath(),
                        String.valueOf(fragment.getSingerUserId())).setIvar4(String.valueOf(fragment.getSingerId())));
            }
        });
    }

    private void onSkinsLoaded(ArrayList<ThemeItem> skinList) {
        // Stores the list before rebuilding the menu helper so the helper receives it; null and
        // empty lists both clear hasSkins.
        this.skinList = skinList;
        if (skinList != null && !skinList.isEmpty()) {
            for (ThemeItem item : skinList) {
                DebugLog.logI("devStarSkin", "名字：" + fragment.getSingerName() + "--theme :" + item.getThemeName() + "--themeId:" + item.getThemeId());
            }
            hasSkins = true;
            refreshSkinBanner();
        } else {
            DebugLog.logI("devStarSkin", "明星皮肤数量为空。--" + fragment.getSingerName());
            hasSkins = false;
            refreshSkinBanner();
        }
    }

    private void openCircle() {
        // Without a circle id nothing happens. With the related app installed a deep link opens
        // it; otherwise a web page opens from the configured base address, or the built-in one
        // when the config is empty.
        if (!StringUtils.isEmpty(circleId)) {
            if (AppInstallChecker.isInstalled(KGCommonApplication.getContext(), "com.sing.client")) {
                fragment.startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("wusingapps://app.example/main?page=circle&id=" + circleId)));
            } else {
                String baseUrl = ConfigManager.getInstance().getString(ConfigKeys.CIRCLE_URL);
                if (StringUtils.isEmpty(baseUrl)) {
                    baseUrl = "https://circle.example/topic/share/circle/#/";
                }
                String params = "id=" + circleId;
                // The id parameter is joined with "&" or "?" by the same rule as the share URL.
                String url = baseUrl.contains("?") ? baseUrl + "&" + params : baseUrl + "?" + params;
                NavigationUtils.startWebFragment(getFragment(), "", url);
            }
            StatisticsReporter.reportTask(new EasyTraceTask(EasyTraceKeys.SINGER_CIRCLE_CLICK)
                    .setSvar2(String.valueOf(fragment.getSingerId())));
        }
    }

    private void openLiveRoom() {
        // Works only for singers with a user id. A cached room with code 0 and a positive id is
        // entered directly; otherwise the room is fetched behind a progress dialog.
        if (fragment.getSingerUserId() > 0L) {
            fragment.trace(EasyTraceKeys.SINGER_LIVE_ENTRY_CLICK);
            if (liveRoomEntity != null && liveRoomEntity.code == 0 && liveRoomEntity.data > 0) {
                enterLiveRoom(liveRoomEntity);
                return;
            }
            if (!DisplayUtils.checkNetwork(getContext())) {
                return;
            }
            fragment.showProgressDialog();
            SingerDetailRequests.loadFxRoom(fragment.getSingerUserId()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FXRoomEntity>() {
                @Override
                public void call(FXRoomEntity entity) {
                    enterLiveRoom(entity);
                    fragment.dismissProgressDialog();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable e) {
                    fragment.dismissProgressDialog();
                    fragment.showToast("加载失败，请稍后重试");
                }
            });
        }
    }

    private void enterLiveRoom(FXRoomEntity entity) {
        // Only a successful room is cached and entered; code 0 with no room shows a not-found
        // toast, and any other answer a failure toast.
        if (entity != null && entity.code == 0 && entity.data > 0) {
            this.liveRoomEntity = entity;
            LiveRoomEnterBuilder.obtain().setRoomId(entity.data).setKugouId(fragment.getSingerUserId()).setSource(Source.TING_SINGER).enter(getContext());
            EasyTraceTask task = fragment.createTraceTask(EasyTraceKeys.SINGER_LIVE_ROOM_ENTER);
            task.setAbsSvar3(String.valueOf(entity.data));
            StatisticsReporter.reportTask(task);
        } else if (entity != null && entity.code == 0) {
            fragment.showToast("暂时找不到房间哦~晚点再来");
        } else {
            fragment.showToast("加载失败，请稍后重试");
        }
    }

    public Context getContext() {
        return fragment.getContext();
    }

    public DelegateFragment getFragment() {
        return fragment;
    }

    public void updateSkin() {
        // Sets the banner background from the skin and tells the question section, if it exists
        // yet, that the skin changed.
        updateBannerBackground();
        if (headerPresenter != null) {
            headerPresenter.onSkinChanged();
        }
    }

    /**
     * Builds at most one item each for live, on-sale album, chart rank and first concert, in that
     * order, then wires them into the auto-running banner. It returns true once any banner holder
     * exists, and tells the fragment the banner is loaded whenever the data is not null.
     */
    public boolean bindBanner(SingerBannerData bannerData) {
        boolean result = false;
        if (bannerData == null) {
            return false;
        }
        final List<SingerBillExtra> items = new ArrayList<>();
        if (bannerData.live != null && bannerData.live.isLiving()) {
            SingerBillExtra item = new SingerBillExtra();
            item.setLabel(bannerData.live.viewerCount + "人正在围观");
            item.setUrl(bannerData.live.coverUrl);
            item.setDesc("直播");
            item.setIndex(-16724873);
            item.setExtra(bannerData.live);
            items.add(item);
        }
        if (bannerData.album != null && bannerData.album.isOnSale()) {
            SingerBillExtra item = new SingerBillExtra();
            item.setLabel("专辑《" + bannerData.album.getTitle() + "》火热售卖中");
            item.setUrl(bannerData.album.getImageUrl());
            item.setDesc("专辑");
            item.setIndex(-1015789);
            item.setExtra(bannerData.album);
            items.add(item);
        }
        if (bannerData.chartRank != null) {
            SingerBillExtra item = new SingerBillExtra();
            ChartRankInfo chartRank = bannerData.chartRank;
            item.setLabel("《" + chartRank.getSongName() + "》由你音乐榜当前NO." + chartRank.getRank());
            item.setFlag(com.zaltatro.android.remix.R.drawable.cot);
            item.setDesc("由你");
            item.setIndex(-65282);
            item.setExtra(bannerData.chartRank);
            items.add(item);
        }
        if (bannerData.concerts != null && bannerData.concerts.status == 1 && bannerData.concerts.list != null
                && bannerData.concerts.list.size() > 0) {
            SingerBillExtra item = new SingerBillExtra();
            item.setLabel(bannerData.concerts.list.get(0).getTitle());
            item.setUrl(bannerData.concerts.list.get(0).getImageUrl());
            item.setDesc("演出");
            item.setIndex(-16207461);
            item.setExtra(bannerData.concerts.list.get(0));
            items.add(item);
        }
        // size is the count of distinct items; the indicator uses it, while the pager works with
        // the repeated list.
        final int size = items.size();
        if (items.size() > 0) {
            // repeat short lists of banner items
            if (items.size() == 2) {
                ArrayList<SingerBillExtra> copy = new ArrayList<>(items);
                items.addAll(copy);
                items.addAll(copy);
            } else if (items.size() > 2 && items.size() < 5) {
                items.addAll(new ArrayList<>(items));
            }
            final int itemCount = items.size();
            for (SingerBillExtra item : items) {
                SingerActivityAdapter.ItemHolder holder = new SingerActivityAdapter.ItemHolder(getFragment());
                holder.bind(item);
                activityItems.add(holder);
                // Only the first live item traces an exposure, even though repetition puts it in
                // the list several times.
                if (!liveBannerTraced && item.getExtra() instanceof FxLiveInfo) {
                    liveBannerTraced = true;
                    FxLiveInfo live = (FxLiveInfo) item.getExtra();
                    BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
                            EasyTraceEvent.SINGER_LIVE_BANNER_EXPOSE).setSvar1(live.roomId));
                }
            }
            indicatorView = (RoundIndicatorView) fragment.findViewById(com.zaltatro.android.remix.R.id.m11);
            // The indicator has one dot per distinct item, not per repeated page.
            indicatorView.setMax(size);
            scrollAwareDelegate.setVisible(true);
            // The bottom margin leaves room for the play bar when it is visible; MusicFeeEvent
            // recomputes it.
            ViewUtils.setMargins(bannerContainer, 0, 0, 0, getBannerBottomMargin());
            SingerActivityAdapter adapter = new SingerActivityAdapter(activityItems);
            bannerPager.setAutoRunInterval(5600);
            bannerPager.setAdapter(adapter);
            bannerPager.setCancel(true);
            updateBannerBackground();
            bannerPager.setOnPageClickListener(new AutoRunViewPager.OnPageClickListener() {
                public void onBannerClick(View view, int position) {
                    // position % itemCount maps any pager position back into the repeated list;
                    // for example, with six entries, position 61 gives entry 1.
                    Object data = items.get(position % itemCount).getExtra();
                    if (data instanceof FxLiveInfo) {
                        openLive((FxLiveInfo) data);
                    } else if (data instanceof SingerAlbumResult.AlbumItem) {
                        openAlbum((SingerAlbumResult.AlbumItem) data);
                    } else if (data instanceof ConcertInfo) {
                        openConcert((ConcertInfo) data);
                    } else if (data instanceof ChartRankInfo) {
                        openChartRank((ChartRankInfo) data);
                    }
                }

                @Override
                public void onPageClick(View view, int position) {
                    try {
                        DataCollector.getInstance().onItemClick(view, position);
                    } catch (Throwable e) {
                    }
                    onBannerClick(view, position);
                }
            });
            bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onBannerSelected(int position) {
                    // Since itemCount is a multiple of size, position % size picks the matching
                    // dot; for example, position 61 with size 2 lights dot 1.
                    indicatorView.setCurrent(position % size);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    try {
                        DataCollector.getInstance().onPageSelected(this);
                    } catch (Throwable e) {
                    }
                    onBannerSelected(position);
                }
            });
            // Starts at ten times itemCount and then steps one page at a time up to startItem +
            // itemCount, which is again a multiple of itemCount; for example, 6 entries start at
            // 60, walk 61 through 66 and end on entry 0.
            if (activityItems.size() > 1) {
                int startItem = itemCount * 10;
                bannerPager.setCurrentItem(startItem, false);
                for (int i = 1; i <= itemCount; i++) {
                    bannerPager.setCurrentItem(startItem + i, false);
                }
                indicatorView.setVisibility(View.VISIBLE);
            } else {
                indicatorView.setVisibility(View.GONE);
            }
        }
        fragment.onBannerLoaded();
        // Gives true as soon as any holder exists, including holders added by an earlier call.
        return activityItems.size() > 0 ? true : result;
    }

    private void updateBannerBackground() {
        // Skin colour for this type at 0.95 alpha, applied again on every skin change.
        bannerContainer.setBackgroundColor(SkinManager2.getInstance().getColor(SkinColorType.USER_RANK, 0.95F));
    }

    private void showLiveEntry(FxLiveInfo live) {
        // A live session that is not running leaves the entry as it is; a running one is stored as
        // the tag the click handler reads.
        if (live != null && live.isLiving()) {
            livePulseView.start();
            liveEntryArea.setTag(live);
            liveEntryArea.setVisibility(View.VISIBLE);
        }
    }

    private void loadLiveInfo(long singerId, String singerName) {
        SingerDetailLoader.loadLiveInfo(singerId, singerName, new Action1<FxLiveInfo>() {
            @Override
            public void call(FxLiveInfo live) {
                showLiveEntry(live);
            }
        });
    }

    private void openAlbum(SingerAlbumResult.AlbumItem album) {
        Bundle bundle = new Bundle();
        // The album page opens in a web fragment with a source parameter added to its URL, and the
        // click is traced as banner type 1.
        bundle.putString("web_url", UrlParamHelper.appendSource(album.getUrl(), 23));
        bundle.putString("web_title", album.getTitle());
        getFragment().startFragment(KGFelxoWebFragment.class, bundle);
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(),
                EasyTraceEvent.SINGER_BANNER_CLICK).setSvar1("1").setSvar2(getAlbumId(album)));
    }

    private String getAlbumId(SingerAlbumResult.AlbumItem album) {
        // A null album traces an empty id instead of failing.
        if (album == null) {
            return "";
        }
        return String.valueOf(album.getId());
    }

    private void openConcert(ConcertInfo concert) {
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(),
                EasyTraceEvent.SINGER_BANNER_CLICK).setSvar1("3").setSvar2(concert.getId()));
        // Concerts with a web page open it directly; the others open the native detail page by id,
        // traced as banner type 3.
        if (concert.isWebPage()) {
            NavigationUtils.startWebFragment(getFragment(), concert.getWebUrl(), concert.getTitle());
        } else {
            openConcertDetail(concert.getId(), concert.getSingers());
        }
    }

    private void openChartRank(ChartRankInfo chartRank) {
        Bundle bundle = new Bundle();
        bundle.putString("web_url", chartRank.getUrl());
        bundle.putString("key_identifier", fragment.getSourcePath());
        fragment.startFragment(KGFelxoWebFragment.class, bundle);
        StatisticsReporter.reportTask(new EasyTraceTask(getContext(),
                EasyTraceEvent.SINGER_CHART_BANNER_CLICK));
    }

    private void openConcertDetail(String concertId, ArrayList<ConcertSinger> singers) {
        boolean hasSingers = singers != null && singers.size() > 0;
        Bundle bundle = new Bundle();
        // The id is parsed as an int, so an id that is not numeric makes parseInt throw
        // NumberFormatException.
        bundle.putInt("key_item_id", Integer.parseInt(concertId));
        if (hasSingers) {
            bundle.putParcelableArrayList("key_item_performers", singers);
        }
        bundle.putString("extra_key_from", "歌手详情页/banner位/演出详情页");
        getFragment().startFragment(ConcertsDetailsFragment.class, bundle);
    }

    protected void openLive(FxLiveInfo live) {
        // Both traces are sent on every tap, but a room is entered only while the session is live.
        BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
                EasyTraceEvent.SINGER_LIVE_BANNER_CLICK).setSvar1(live.roomId));
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(),
                EasyTraceEvent.SINGER_BANNER_CLICK).setSvar1("2").setSvar2(live.roomId));
        if (live.isLiving()) {
            LiveRoomEnterBuilder builder = LiveRoomEnterBuilder.obtain();
            builder.setLiveRoomType(LiveRoomType.PC).setSource(Source.TING_STAR_LIVE).setRoomId(live.roomId);
            if (!TextUtils.isEmpty(live.userId)) {
                // A non-empty user id is parsed as a long; text that is not numeric throws
                // NumberFormatException.
                builder.setKugouId(Long.valueOf(live.userId).longValue());
            }
            builder.enter(KGCommonApplication.getContext());
        }
    }

    public void onEventMainThread(MusicFeeEvent event) {
        // Any fee event recomputes the banner margin, since the play bar may have appeared or
        // gone.
        if (event != null) {
            ViewUtils.setMargins(bannerContainer, 0, 0, 0, getBannerBottomMargin());
        }
    }

    private int getBannerBottomMargin() {
        // The base margin, plus the play bar panel height while the play bar is visible.
        boolean playBarVisible = PlaybackServiceUtil.isPlayBarVisible();
        int margin = (int) fragment.getResources().getDimension(com.zaltatro.android.remix.R.dimen.es);
        return playBarVisible ? margin + (int) fragment.getContext().getResources()
                .getDimension(com.zaltatro.common.R.dimen.play_bar_listen_panel_default_height) : margin;
    }

    public int getPageSource() {
        return headerPresenter.getPageSource();
    }

    public int getQaBannerHeight() {
        // The question banner needs space only while the singer banner has items; otherwise the
        // height is 0.
        if (hasBanner()) {
            return (int) fragment.getContext().getResources()
                    .getDimension(com.zaltatro.common.R.dimen.singer_detail_head_qa_banner_height);
        }
        return 0;
    }

    public boolean hasBanner() {
        return activityItems.size() > 0;
    }

    public void onEventMainThread(IntPair event) {
        if (UserPrefs.isLoggedIn() && UserPrefs.getUserId() != fragment.getSingerUserId()
                && event != null && event.second == fragment.getSingerId()) {
            if (titleFollowView != null && !titleFollowView.isFollowing() && followButton != null) {
                pendingFollowEvent = event;
                titleFollowView.showGuide();
                followButton.showGuide();
                if (event.first == 1 || event.first == 2 || event.first == 3 || event.first == 5) {
                    FollowTagManager.suppressTag(event.second);
                }
                FollowTagManager.reportShow(fragment.getSourcePath(), event.second, event.first);
            }
        }
    }

    public void onHeaderVisibleChanged(boolean visible) {
        headerPresenter.onHeaderVisibleChanged(visible);
    }

    public void setTitleBackgroundVisible(boolean visible) {
        // Showing uses the blurred status strip, if it is still usable; hiding sets colour 0 on
        // the title background.
        if (visible) {
            if (isBitmapValid(coverBitmap)) {
                getTitleDelegate().setTitleBackground(new BitmapDrawable(coverBitmap));
            }
        } else {
            getTitleDelegate().setTitleBackgroundColor(0);
        }
    }

    protected boolean isBitmapValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    // splits the blurred cover into the header, the status bar strip and the rounded bottom part
    protected void blurHeaderBitmap(Bitmap bitmap) {
        // The previous pipeline is cancelled first, so a slower earlier blur, such as the default
        // drawable's, cannot overwrite a newer image.
        RxUtils.unsubscribe(io);
        io = Observable.just(bitmap).subscribeOn(Schedulers.io()).map(new Func1<Object, HeaderBitmaps>() {
            @Override
            public HeaderBitmaps call(Object source) {
                HeaderBitmaps result = new HeaderBitmaps();
                // A null input gives a HeaderBitmaps whose fields stay null, and the subscriber
                // then sets null images on the views.
                if (source != null && source instanceof Bitmap) {
                    Bitmap blurred = BitmapUtils.blurWithMask((Bitmap) source, 1275068416);
                    if (isBitmapValid(blurred)) {
                        int targetWidth = screenWidth;
                        int targetHeight = headerHeap + avatarHeight;
                        Bitmap scaled = BitmapUtils.scaleCenterCrop(blurred, (float) targetWidth, (float) targetHeight);
                        int width = scaled.getWidth();
                        int height = scaled.getHeight();
                        // Heights are scaled back to the cropped bitmap's size; for example, if it
                        // comes back 660 px tall for a 600 + 60 px target, the header part is 600
                        // and the rounded part 60.
                        int headerPartHeight = headerHeap * height / targetHeight;
                        int circularPartHeight = avatarHeight * height / targetHeight;
                        int statusPartHeight = statusBarHeap * height / targetHeight;
                        result.headerBitmap = BitmapUtils.crop(scaled, 0, 0, width, headerPartHeight);
                        // The title strip is the last status-bar-high band of the header part,
                        // taken from just above where the rounded part begins.
                        result.titleBitmap = BitmapUtils.crop(scaled, 0, headerPartHeight - statusPartHeight, width, statusPartHeight);
                        // The rounded part is scaled back to the real avatar height and screen
                        // width before its corners get a 15 dp radius.
                        result.roundedBitmap = CoverBitmapUtil.roundCorners(BitmapUtils.scale(BitmapUtils.crop(scaled,
                                0, headerPartHeight, width, circularPartHeight), targetWidth, avatarHeight),
                                DisplayUtil.dp2px(getContext(), 15.0F), false, 0);
                    }
                }
                return result;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<HeaderBitmaps>() {
            @Override
            public void call(HeaderBitmaps bitmaps) {
                // The cover, shadow and placeholder views all share the one rounded bitmap; the
                // fragment is then told the header bitmap changed.
                coverBitmap = bitmaps.titleBitmap;
                headerImage.setImageBitmap(bitmaps.headerBitmap);
                coverImage.setImageBitmap(bitmaps.roundedBitmap);
                shadowImage.setImageBitmap(bitmaps.roundedBitmap);
                placeholderImage.setImageBitmap(bitmaps.roundedBitmap);
                onHeaderBitmapReady(coverBitmap);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    private void onHeaderBitmapReady(Bitmap bitmap) {
        SingerDetailFragment fragment = this.fragment;
        if (fragment != null) {
            fragment.onHeaderBitmapChanged();
        }
    }

    public void reset() {
    }

    @Override
    public void onClick(View view) {
        // Tracking errors are swallowed so they never stop handleClick from running.
        try {
            DataCollector.getInstance().onClick(view);
        } catch (Throwable e) {
        }
        handleClick(view);
    }

    /**
     * Carries the three cut pieces of the blurred cover from the IO thread back to the main
     * thread.
     */
    public static class HeaderBitmaps {
        public Bitmap titleBitmap;
        public Bitmap roundedBitmap;
        public Bitmap headerBitmap;
    }
}
