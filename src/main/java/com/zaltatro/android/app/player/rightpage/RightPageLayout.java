/*
 * Shows a vertical list of recommendation cards behind a blurred cover image, with loading,
 * failure and empty states. The views, RightPageController and RightPagePresenter are all created
 * in one runnable posted from initViews. The presenter receives event-bus events and calls back
 * into this layout to change margins, pause cards, reset them or refresh them. The controller
 * holds a per-card load state and a last-refresh time; setupCards filters the card list by those
 * states, and a 300 ms guard after each refresh skips rebuilding. setUserVisibleHint starts card
 * loads or shows the empty state, and it forwards page selection to exposure tracking.
 */
package com.zaltatro.android.app.player.rightpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.musicpage.PlayerPageListener;
import com.zaltatro.android.app.player.musicpage.PlayerSwipeTabViewPagerLayout;
import com.zaltatro.android.app.player.domain.func.data.MarginChangedEvent;
import com.zaltatro.android.app.player.rightpage.controller.RightPageController;
import com.zaltatro.android.app.player.rightpage.adapter.PlayerRightPageCardAdapter;
import com.zaltatro.android.app.player.shortvideo.report.ContributeBtnManager;
import com.zaltatro.android.audiobook.mainv2.expose.PlayerRightPageExposeCollector;
import com.zaltatro.android.audiobook.mainv2.expose.RecycleViewExposeDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BlurUtils;
import com.zaltatro.common.base.mvp.BaseMvpFrameLayout;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.base.mvp.MvpView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.widget.imageview.CoverColorImageView;
import com.zaltatro.common.widget.loading.LoadingManager;
import com.zaltatro.common.widget.loading.TimeSpec;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.BaseEventBusEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;

public class RightPageLayout extends BaseMvpFrameLayout implements View.OnClickListener, PlayerPageListener, RightPageContract.RightPageView, MvpView {

    /**
     * Holds the pending delayed reveal of the loading view. Each toggleLoadingImpl call
     * unsubscribes it first, so at most one reveal is outstanding.
     */
    private Subscription loadingSubscription;

    /**
     * Event-bus event handled by RightPagePresenter. For ACTION_REFRESH_CARDS the arguments are
     * three Booleans, read by position.
     */
    public static class RightPageEvent extends BaseEventBusEvent {
        // 重置
        public static short ACTION_RESET = 1;
        // 刷新card
        public static short ACTION_REFRESH_CARDS = 2;

        public RightPageEvent(short what) {
            super(what);
        }


        /**
         * Sets what and args directly rather than through the single-argument super constructor,
         * so a refresh event can carry its Boolean arguments.
         */
        public RightPageEvent(short what, Object... arguments) {
            this.what = what;
            this.args = arguments;
        }

    }

    /**
     * Each handler returns early when the view is gone. Otherwise it turns event-bus events into
     * entry statistics, card pausing, or a reset or refresh of the bound layout.
     */
    public static class RightPagePresenter extends BasePresenter<RightPageLayout> {

        public RightPagePresenter(RightPageLayout getterView) {
            super(getterView);
        }

        /**
         * Time in milliseconds of the last entry statistic sent; it is 0 until the first one.
         */
        private long lastStatTime;

        /**
         * Sends at most one entry report per 3000 ms. With lastStatTime at 10000, a call at 12000
         * is dropped, while a call at 13001 is sent and becomes the new base. The label separates
         * click entries from left-swipe entries.
         */
        private void reportEntry(boolean isClick) {
            if (System.currentTimeMillis() - lastStatTime > 3000L) {
                lastStatTime = System.currentTimeMillis();
                StatisticsReporter.send(
                        new EasyTraceTask(
                                KGCommonApplication.getContext(),
                                EasyTraceEvent.RIGHT_PAGE_ENTER
                        ).setSvar1(isClick ? "点击进入" : "左滑进入")
                );
            }
        }

        @SuppressWarnings("unused")
        public void onEventMainThread(MarginChangedEvent marginChangedEvent) {
            if (getView() == null) {
                return;
            }
            int topMargin = marginChangedEvent.getTopMargin();
            getView().setRvCardsParentMarginTop(topMargin);
        }

        @SuppressWarnings("unused")
        public void onEventMainThread(PlayerSwipeTabViewPagerLayout.SwipeTabEvent event) {
            if (getView() == null) {
                return;
            }
            // Case 1 reports a swipe entry when the index now shown is the right page, and
            // otherwise pauses the cards. Case 2 reports a click entry when the given position is
            // the right page. Any other value is ignored.
            switch (event.getWhat()) {
                case 1: {
                    // Argument 2 is the page type and argument 0 the page index now shown. The
                    // right page sits at index 2 only when short videos are supported and the
                    // page type is 3, otherwise at index 1.
                    int pageType = (Integer) event.getArgument(2);
                    // 右页所在的位置随页面类型变化
                    int rightIndex = ContributeBtnManager.isSupportSvMode() && pageType == 3 ? 2 : 1;
                    // For example, with short-video support and page type 3, index 2 is the right
                    // page, so an event for index 1 pauses the cards.
                    boolean isRightPage = (Integer) event.getArgument(0) == rightIndex;
                    if (isRightPage) {
                        reportEntry(false);
                    } else {
                        if (getView().getPlayerRightPageCardAdapter() != null) {
                            getView().getPlayerRightPageCardAdapter().pauseAll();
                        }
                    }
                    break;
                }
                case 2: {
                    // The position is read as an Object so a missing value returns before
                    // unboxing. The page type is unboxed first, so that argument must be present.
                    Object position = event.getArgument(0);
                    int pageType = (Integer) event.getArgument(1);
                    if (position == null) {
                        return;
                    }
                    int rightIndex = ContributeBtnManager.isSupportSvMode() && pageType == 3 ? 2 : 1;
                    if ((Integer) position == rightIndex) {
                        reportEntry(true);
                    }
                    break;
                }
            }
        }

        public void onEventMainThread(RightPageLayout.RightPageEvent event) {
            if (getView() == null) {
                return;
            }
            short what = event.getWhat();
            if (what == RightPageEvent.ACTION_RESET) {
                getView().resetCards();
            } else if (what == RightPageEvent.ACTION_REFRESH_CARDS) {

                // Cards are paused before refresh replaces or reloads their data.
                if (getView().getPlayerRightPageCardAdapter() != null) {
                    getView().getPlayerRightPageCardAdapter().pauseAll();
                }

                // Argument 0 becomes needClear, 1 becomes isCardsFull and 2 becomes
                // mustFetchFirstRecom. needFetchHotZone is passed as false, so refresh may go on
                // to load or rebuild cards while the page is visible.
                boolean isFirstPageIndex = (Boolean) event.getArgument(0);
                boolean isCardShow = (Boolean) event.getArgument(1);
                boolean refreshHot = (Boolean) event.getArgument(2);
                getView().refresh(isFirstPageIndex, false, isCardShow, refreshHot);
            }
        }

    }





    /**
     * Its visibility serves as the cards-shown flag read by isCardsEmpty and showCardsIfHidden.
     */
    private KGRecyclerView rvCardsParent;
    private PlayerRightPageCardAdapter cardsAdapter;
    private CoverColorImageView coverImage;
    private KGLoadFailureCommonView1 failureView;
    private CommonLoadingView loadingView;
    /**
     * startCardLoader replaces it only when a track is current and the network is up. Otherwise
     * the previous reporter, or null, stays. Every use null-checks it.
     */
    private LoadInfo cardsLoader = null;
    private View retryView, emptyView;
    private TextView emptyText;
    private RightPageController controller;
    /**
     * Kept so the posted initialization can apply a background requested before coverImage
     * existed.
     */
    private String blurUrl;
    /**
     * Holds the last setUserVisibleHint value; refresh loads or rebuilds cards only while it is
     * true.
     */
    private boolean userVisible = false;
    private RecycleViewExposeDelegate exposeDelegate;

    /**
     * buildPresenter returns null in this class. The presenter that receives events is the one
     * assigned in the posted initialization, and subclasses can override buildPresenter.
     */
    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    public RightPageLayout(Context context) {
        super(context);
        initParams();
    }

    public RightPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RightPageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The layout is its own root; its children come from inflating into it in inflateAndInit.
     */
    @Override
    protected View createView(Context context) {
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    protected void initViews(View view) {
        inflateAndInit();
    }

    /**
     * Until the posted runnable runs, controller, cardsAdapter, rvCardsParent and the state views
     * are null. Callers such as setupCards, showCardsIfHidden and the show methods need it to have
     * run.
     */
    private void inflateAndInit() {
        post(new Runnable() {
            @Override
            public void run() {
                LayoutInflater.from(getContext()).inflate(R.layout.b1s, RightPageLayout.this, true);
                controller = new RightPageController(getContext(), RightPageLayout.this);
                presenter = new RightPagePresenter(RightPageLayout.this);
                // initChildViews must come before setBlurBg and setRvCardsParentMarginTop, because
                // they use coverImage and rvCardsParent. The margin starts at the current circle
                // size.
                initChildViews();
                setBlurBg(blurUrl);
                setRvCardsParentMarginTop(PlayerSettings.circleSize);
            }
        });
    }

    private void initChildViews() {
        coverImage = new CoverColorImageView(getContext());
        coverImage.setCoverColor(getContext().getResources().getColor(com.zaltatro.common.R.color.player_cover_color));
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Index 0 places the blurred cover behind every inflated child.
        addView(coverImage, 0);

        rvCardsParent = (KGRecyclerView) findViewById(R.id.isn);
        rvCardsParent.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        cardsAdapter = new PlayerRightPageCardAdapter(getContext(), this);
        // Starts from the full card list; setupCards later drops cards whose state is not 3.
        cardsAdapter.setData(RightPageCards.getCards(true));

        // A 25 dp empty footer and a 5 dp empty header pad the card list.
        Space footer = new Space(getContext());
        rvCardsParent.addFooterView(footer);
        footer.getLayoutParams().height = DisplayUtils.dip2px(25.0F);

        Space header = new Space(getContext());
        rvCardsParent.addHeaderView(header);
        header.getLayoutParams().height = DisplayUtils.dip2px(5.0F);

        rvCardsParent.setAdapter(cardsAdapter);
        // Hidden until showCards, so the first visible state is set by one of the show methods.
        rvCardsParent.setVisibility(View.GONE);

        retryView = findViewById(R.id.c6p);
        failureView = (KGLoadFailureCommonView1) findViewById(R.id.d5n);
        emptyView = findViewById(com.zaltatro.common.R.id.common_empty);
        loadingView = (CommonLoadingView) findViewById(R.id.d13);
        loadingView.setType(107);
        // Retry, failure and empty views all route clicks to onClick, but only the failure view's
        // id leads to a refresh in handleClickView.
        retryView.setOnClickListener(this);
        failureView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        emptyText = (TextView) emptyView.findViewById(R.id.dhz);
        emptyText.setTextColor(getResources().getColor(com.zaltatro.common.R.color.white_60alpha));
        emptyText.setVisibility(VISIBLE);
        // Default text is the all-cards-hidden message; showEmpty replaces it for each case.
        emptyText.setText("卡片都隐藏了，点击右上角打开吧~");
        failureView.setTextColor(getResources().getColor(com.zaltatro.common.R.color.white_60alpha));
        exposeDelegate = new RecycleViewExposeDelegate();
        // Exposure tracking is attached to the card list; setUserVisibleHint tells it when the
        // page is selected.
        exposeDelegate.attachCollector(new PlayerRightPageExposeCollector("电台播放页"), rvCardsParent);
    }

    public RecycleViewExposeDelegate getViewExposeDelegate() {
        return exposeDelegate;
    }

    public boolean isUserVisible() {
        return userVisible;
    }

    /**
     * Returns at once if the controller refreshed less than 300 ms ago: a refresh at 1000 and a
     * call at 1250 gives 250, so nothing changes. Otherwise it rebuilds the adapter data from the
     * enabled cards. The controller must exist, because it is read before the adapter check.
     */
    @Override
    public void setupCards() {
        long lastFetchTime = controller.getLastRefreshTime();
        long now = System.currentTimeMillis();
        if (now - lastFetchTime < 300) {
            if (DebugLog.isDebug) {
                DebugLog.d("RightPageLayout", "setupCards: return");
            }
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.i("RightPageLayout", "setupCards: ");
        }
        if (cardsAdapter == null) {
            return;
        }
        // The fresh list is filtered in place through its iterator, which allows removal during
        // iteration without a ConcurrentModificationException.
        ArrayList<RightPageCards.RecommendHeader> results = RightPageCards.getCards(true);
        Iterator<RightPageCards.RecommendHeader> iterator = results.iterator();
        while (iterator.hasNext()) {
            RightPageCards.RecommendHeader header = iterator.next();
            // 数据状态不为 3 的卡片不展示
            switch (header.title) {
                case "相似电台":
                    if (controller.similarRadioState != 3) {
                        iterator.remove();
                    }
                    break;
                case "主播其他电台":
                    if (controller.anchorRadioState != 3) {
                        iterator.remove();
                    }
                    break;
                case "正在听这首歌的人":
                    if (controller.listenerState != 3) {
                        iterator.remove();
                    }
                    break;
                // The song-info card has no state check and stays in the list. So does any title
                // not named in this switch.
                case "歌曲信息":
                    break;
                case "相关音乐故事":
                    if (controller.storyState != 3) {
                        iterator.remove();
                    }
                    break;
                case "相关竖屏MV视频":
                    if (controller.mvState != 3) {
                        iterator.remove();
                    }
                    break;
                case "相关K歌作品":
                    if (controller.kSongState != 3) {
                        iterator.remove();
                    }
                    break;
                case "其他版本":
                    if (controller.versionState != 3) {
                        iterator.remove();
                    }
                    break;
                case "相关音乐短视频":
                    if (controller.shortVideoState != 3) {
                        iterator.remove();
                    }
                    break;
                case "包含这首歌曲的热门专辑":
                    if (controller.hotAlbumState != 3) {
                        iterator.remove();
                    }
                    break;
            }
        }
        // The whole list is replaced, so notifyDataSetChanged is needed for the list to redraw.
        cardsAdapter.setData(results);
        cardsAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a load reporter bound to failureView and load type 107. The state methods then report
     * success, failure or suppression through it.
     */
    private void startCardLoader() {
        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        if (wrapper != null && NetworkUtils.isNetworkAvailable(getContext())) {
            cardsLoader = LoadReporter.newBuilder()
                    .setFailureView(failureView)
                    .setLoadType(107)
                    .build();
        }
    }

    /**
     * Any pending reveal is cancelled first. Showing hides loadingView at once, shows retryView,
     * and reveals loadingView on the main thread after 2 s. A hide within those 2 s unsubscribes
     * before the reveal, so the loading view is not shown.
     */
    private void toggleLoadingImpl(boolean show) {
        if (loadingSubscription != null) {
            loadingSubscription.unsubscribe();
        }
        if (show) {
            loadingView.setVisibility(GONE);
            retryView.setVisibility(VISIBLE);
            loadingSubscription = Observable.just(1).delay(2L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    loadingView.getLoadingPresenter().setTimeSpec(TimeSpec.getPrimaryTime(LoadingManager.timeLevel8));
                    loadingView.setVisibility(VISIBLE);
                }
            }, new rx.functions.Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                }
            });
        } else {
            retryView.setVisibility(GONE);
        }
    }

    /**
     * Hides the list, failure and empty views, starts the delayed loading indicator, then creates
     * the reporter for this load.
     */
    @Override
    public void showLoading() {
        rvCardsParent.setVisibility(GONE);
        toggleLoadingImpl(true);
        failureView.setVisibility(GONE);
        emptyView.setVisibility(GONE);

        startCardLoader();
    }

    /**
     * The error state calls suppressReport on the current reporter rather than fail.
     */
    @Override
    public void showError() {
        rvCardsParent.setVisibility(GONE);
        toggleLoadingImpl(false);
        failureView.setVisibility(VISIBLE);
        emptyView.setVisibility(GONE);
        if (cardsLoader != null) {
            cardsLoader.suppressReport();
        }
    }

    @Override
    public void showEmpty() {
        rvCardsParent.setVisibility(GONE);
        toggleLoadingImpl(false);
        failureView.setVisibility(GONE);

        boolean isFailed = true;

        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();

        if (wrapper == null) {
            emptyText.setText("暂无数据，请稍后重试");
        } else if (!NetworkUtils.isNetworkAvailable(getContext())) {
            emptyText.setText(getResources().getString(R.string.c2a));
            if (cardsLoader != null) {
                cardsLoader.suppressReport();
            }
            isFailed = false;
        } else {//网络连接，但是card列表为空
            if (RightPageCards.getCards(true).size() != 0) {
                emptyText.setText("暂无内容");
            } else {
                emptyText.setText("卡片都隐藏了，点击右上角打开吧~");
                if (cardsLoader != null) {
                    cardsLoader.succeed();
                }
                isFailed = false;
            }
        }
        emptyView.setVisibility(VISIBLE);

        // isFailed stays true only in the no-track case and in the network-up-with-enabled-cards
        // case.
        if (isFailed && cardsLoader != null) {
            cardsLoader.fail();
        }
    }

    /**
     * Reports success on the current reporter. It is the only path here that makes the card list
     * visible.
     */
    public void showCards() {
        rvCardsParent.setVisibility(VISIBLE);
        toggleLoadingImpl(false);
        failureView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        if (cardsLoader != null) {
            cardsLoader.succeed();
        }
    }

    /**
     * Empty means the list is not visible, or no child view is left after subtracting header and
     * footer areas. For example, 2 children with 1 header and 1 footer gives 0. getChildCount
     * counts laid-out child views, not adapter items.
     */
    @Override
    public boolean isCardsEmpty() {
        if (DebugLog.isDebug) {
            DebugLog.d("RightPageLayout", "isNotHasCardShow: rvCardsParent.getVisibility()=" + rvCardsParent.getVisibility() + " getChildCount()=" + rvCardsParent.getChildCount() + " headerAreaCount()=" + rvCardsParent.headerAreaCount() + " footerAreaCount()=" + rvCardsParent.footerAreaCount());
        }
        return rvCardsParent.getVisibility() != VISIBLE || rvCardsParent.getChildCount() - rvCardsParent.headerAreaCount() - rvCardsParent.footerAreaCount() == 0;
    }



    /**
     * Becoming visible with no track shows the empty state; with a track, the controller loads
     * cards if it exists. Becoming hidden cancels the current reporter. userVisible is stored
     * after these calls, so a synchronous isUserVisible read during loadCards sees the old value.
     */
    @Override
    public void setUserVisibleHint(boolean userVisible) {
        if (userVisible) {
            if (PlaybackServiceUtil.getCurKGMusicWrapper() == null) {
                showEmpty();
            } else {
                if (controller != null) {
                    controller.loadCards();
                }
            }
        } else {
            if (cardsLoader != null) {
                cardsLoader.cancel();
            }
        }
        this.userVisible = userVisible;
        if (exposeDelegate != null) {
            exposeDelegate.onParentPageSelect(userVisible);
        }
    }

    /**
     * Shows the list only when isResetPager is true and the list is not visible. The controller
     * must exist, since its refresh time is read first.
     */
    public void showCardsIfHidden(boolean isResetPager) {
        if (System.currentTimeMillis() - controller.getLastRefreshTime() < 300) {// 刷新之后的300ms 之内，不处理
            return;
        }
        if (isResetPager) {
            if (rvCardsParent != null && rvCardsParent.getVisibility() != VISIBLE) {
                showCards();
            }
        }
    }

    /**
     * Both steps share the 300 ms guard, so a call right after a controller refresh changes
     * nothing. Otherwise the filtered list is rebuilt before it may be revealed.
     */
    @Override
    public void refreshCards(boolean isResetPager) {
        setupCards();
        showCardsIfHidden(isResetPager);
    }

    /**
     * @param needClear           为 true 时重置状态并清空卡片
     * @param needFetchHotZone    传给 controller 刷新数据，为 false 时才继续加载卡片
     * @param isCardsFull         为 true 且 mustFetchFirstRecom 为 false 时只重建卡片列表
     * @param mustFetchFirstRecom true : 必须请求卡片
     */
    public void refresh(boolean needClear, boolean needFetchHotZone, boolean isCardsFull, boolean mustFetchFirstRecom) {
        // Does nothing before the controller exists. needClear resets controller state and clears
        // cards before refreshCardsData. Cards are loaded only when needFetchHotZone is false and
        // the page is visible. Then refresh(false, false, true, false) rebuilds from the existing
        // states through setupCards, while isCardsFull false or mustFetchFirstRecom true calls
        // loadCards.
        if (controller != null) {
            if (needClear && cardsAdapter != null) {
                controller.resetState();
                cardsAdapter.clearAll();
            }
            controller.refreshCardsData(needFetchHotZone);
            if (!needFetchHotZone && userVisible) {
                if (!isCardsFull || mustFetchFirstRecom) {
                    controller.loadCards();
                } else {
                    setupCards();
                }
            }
        }
    }

    @Override
    public PlayerRightPageCardAdapter getCardsAdapter() {
        return this.cardsAdapter;
    }

    /**
     * Clears the cards and refreshes controller data without a hot-zone fetch, then pauses cards.
     * Unlike refresh, it never resets controller state or loads cards.
     */
    public void resetCards() {
        if (controller != null) {
            if (cardsAdapter != null) {
                cardsAdapter.clearAll();
            }
            //重置数据
            controller.refreshCardsData(false);
        }
        if (getPlayerRightPageCardAdapter() != null) {
            getPlayerRightPageCardAdapter().pauseAll();
        }
    }

    /**
     * The url is stored before the null check, so a call made before initialization is applied
     * later by inflateAndInit.
     */
    public void setBlurBg(String url) {
        blurUrl = url;
        if (coverImage == null) {
            return;
        }
        // Switching to the main-thread scheduler keeps the image-view changes on the UI thread
        // whatever thread calls this.
        Observable.just(url)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<String>() {
                    @Override
                    public void call(String url) {
                        if (DebugLog.isDebug) {
                            DebugLog.w("RightPageLayout", "setBlurBg:" + url);
                        }
                        coverImage.setVisibility(View.VISIBLE);
                        // Only an existing file whose path lacks "/.singerres/" is blurred. Any
                        // other value clears Glide's request on the image and shows the default
                        // drawable.
                        if (FileUtils2.isExist(url)
                                && !url.contains("/.singerres/")) {
                            RightPageLayout.loadBlurBackground(getContext(), url,
                                    RightPageLayout.this.coverImage);
                        } else {
                            Glide.clear(RightPageLayout.this.coverImage);
                            coverImage.setImageResource(R.drawable.b0h);
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * The transformation scales the bitmap to one-eighth size, at least 1 px per side, then blurs
     * it with the value 10. For example, 1080×1920 becomes 135×240. An invalid source is first
     * replaced by a 2×2 single-colour bitmap.
     */
    private static void loadBlurBackground(final Context context, String img, ImageView imageView) {
        Glide.with(context).load(img).placeholder(R.drawable.b0h).bitmapTransform(new BitmapTransformation[]{new BitmapTransformation(context) {
            @Override
            protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                if (!BitmapUtils.isValid(toTransform)) {
                    toTransform = BitmapUtil.createColorBitmap(-7829368, 2, 2);
                }
                return BlurUtils.blur(KGCommonApplication.getContext(), Bitmap.createScaledBitmap(toTransform, Math.max(1, toTransform.getWidth() / 8), Math.max(1, toTransform.getHeight() / 8), true), 10);
            }

            @Override
            public String getId() {
                return "RightPageLayoutBlur";
            }
        }}).into(imageView);
    }

    /**
     * A failure-view click calls refresh with every flag false. While the page is visible, the
     * cards-not-full branch calls loadCards.
     */
    public void handleClickView(View view) {
        int id = view.getId();
        if (id == R.id.d5n) {//网络错误view，重新检测
            refresh(false, false, false, false);
        }
    }


    public PlayerRightPageCardAdapter getPlayerRightPageCardAdapter() {
        return cardsAdapter;
    }

    /**
     * Edits the existing params in place and requests layout. It needs rvCardsParent, which the
     * posted initialization creates before the presenter that calls this on margin events.
     */
    public void setRvCardsParentMarginTop(int marginTop) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) rvCardsParent.getLayoutParams();
        marginLayoutParams.topMargin = marginTop;
        rvCardsParent.requestLayout();
    }

    protected RightPagePresenter buildPresenter() {
        return null;
    }

    /**
     * Click tracking errors are caught so that handleClickView still runs.
     */
    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable ignored) {
        }
        handleClickView(v);
    }

    /**
     * Nothing is loaded here; loading is driven by setUserVisibleHint, refresh and presenter
     * events.
     */
    @Override
    protected void initData() {

    }
}
