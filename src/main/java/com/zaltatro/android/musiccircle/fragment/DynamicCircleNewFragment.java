/*
 * Drives the music-circle discovery page: one list header holds a banner carousel, a "well chosen"
 * strip, a horizontal row of recommended circles and a promo placeholder that can replace them
 * all. onRefreshData builds that header. EventBus events then fill it: a CircleListBuilder event
 * either parks itself behind the placeholder or feeds showBanner, showWellChosen and showCircles.
 * The flags bannerShown and listLoaded let each section fill only once until showEmptyState or a
 * dialog dismissal clears them. The fragment also adds a floating publish button when a config
 * event arrives, and times page views through a per-instance TimedCache entry that resume stores
 * and pause reports.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.msgchat.image.entity.ChatImageItem;
import com.zaltatro.android.app.tabting.follow.mine.MineTabCallback;
import com.zaltatro.android.gallery.data.MediaItem;
import com.zaltatro.android.musiccircle.BaseItemAdapter;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.musiccircle.Utils.MusicCircleUtils;
import com.zaltatro.android.musiccircle.Utils.Throttle;
import com.zaltatro.android.musiccircle.Utils.TimedCache;
import com.zaltatro.android.musiccircle.bean.DynamicActivityEntity;
import com.zaltatro.android.musiccircle.bean.DynamicCircle;
import com.zaltatro.android.musiccircle.bean.DynamicCircleBanner;
import com.zaltatro.android.musiccircle.bean.DynamicConfigInfo;
import com.zaltatro.android.musiccircle.event.CircleConfigEvent;
import com.zaltatro.android.musiccircle.event.ReleasePendingCircleEvent;
import com.zaltatro.android.musiccircle.event.CircleAutoRefreshEvent;
import com.zaltatro.android.musiccircle.event.DynamicCircleListHolder;
import com.zaltatro.android.musiccircle.event.DynamicCircleItem;
import com.zaltatro.android.musiccircle.event.DynamicCircleHolder;
import com.zaltatro.android.musiccircle.event.CircleListBuilder;
import com.zaltatro.android.musiccircle.dynamic.DynamicCommentPresenter;
import com.zaltatro.android.musiccircle.protocol2.PostingConfManager;
import com.zaltatro.android.musiccircle.widget.BannerViewIndicator;
import com.zaltatro.android.musiccircle.widget.CirclePageBannerView;
import com.zaltatro.android.musiccircle.widget.DynamicCircleDialog;
import com.zaltatro.android.musiccircle.widget.DynamicWellChosenScrollView;
import com.zaltatro.android.musiccircle.widget.DynamicWellChosenUnitView;
import com.zaltatro.android.musiccircle.widget.DynamicWellChosenView;
import com.zaltatro.android.musiccircle.widget.WellChosenItem;
import com.zaltatro.android.musiccircle.widget.WellChosenUnit;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.PageStatPauseEvent;
import com.zaltatro.common.base.PageStatResumeEvent;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@FragmentId(id = 643169176)
public class DynamicCircleNewFragment extends DynamicCircleOutsideFragment implements MineTabCallback {

    /**
     * Thirty dp in pixels, subtracted from the screen width before the banner and promo image
     * heights are scaled from it.
     */
    private static final int sideMargin = DisplayUtils.dip2px(30.0F);

    /**
     * Page index last passed to onPageChanged; it stays -1 until then, and reportPageStat only
     * starts timing when it is 2.
     */
    private int mode;
    private final int defaultMode = 1;
    private RecyclerView recyclerView = null;
    private CircleAdapter adapter = null;
    private LinearLayoutManager layoutManager = null;
    private ImageView emptyImage = null;
    private DynamicWellChosenView chosenView = null;
    private DynamicWellChosenScrollView chosenScrollView = null;
    private CircleExposureHandler exposureReporter = null;

    private FrameLayout bannerContainer = null;
    private CirclePageBannerView bannerView = null;
    private BannerViewIndicator bannerIndicator = null;

    private View combinationEntry = null;
    private TextView combinationTitle = null;

    private ViewStub placeholderStub = null;
    private View promoView = null;
    private RoundedImageView promoImage = null;

    private ImageView floatEntry = null;
    /**
     * Loop runnable built in showFloatEntry around a weak reference to floatEntry; it is posted on
     * resume and creation, and removed on pause and destroyView.
     */
    MusicCircleUtils.LoopAnimationRunnable refreshTask;

    /**
     * Once set by showBanner, later banners are ignored until showEmptyState or the circle
     * dialog's dismissal clears it.
     */
    private boolean bannerShown = false;
    /**
     * Set by showCircles so the circle row is filled once; cleared on the same paths as
     * bannerShown.
     */
    private boolean listLoaded = false;
    /**
     * A CircleListBuilder held back while the placeholder is showing; it is re-posted with its
     * flag cleared, and dropped when applied or on a type 2 config event.
     */
    private CircleListBuilder pendingBannerEvent = null;

    public DynamicCircleNewFragment() {
        // -1 matches no tab index, so no duration event is stored before onPageChanged runs.
        mode = -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The names are written into the arguments so requestData can read tab_name as the
        // presenter source and onResume can pass page_name on.
        if (getArguments() != null) {
            getArguments().putString("page_name", "圈子发现页");
            getArguments().putString("tab_name", "圈子发现页");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatisticsReporter.report(EasyTraceKeys.CIRCLE_DISCOVER_PAGE_SHOW);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the carousel and undoes the addIgnoredView registration made in initBanner.
        if (bannerView != null) {
            removeIgnoredView(bannerView);
            bannerView.stopAutoScroll();
            removeIgnoredView(bannerView);
        }

        if (floatEntry != null) {
            // Removing the posted runnable stops the loop; clearing the field makes the next type
            // 1 config event build a new button through showFloatEntry.
            floatEntry.removeCallbacks(refreshTask);
            floatEntry = null;
        }

    }

    @Override
    protected void requestData() {
        // The presenter is reset to type 2, kept both through setPresenter and in the field, and
        // given the tab_name argument as its source; getArguments must be non-null here.
        DynamicCommentPresenter presenter = new DynamicCommentPresenter(this);
        presenter.resetWithType(2);
        setPresenter(presenter);
        this.presenter = presenter;
        presenter.setSource(getArguments().getString("tab_name"));
    }

    @Override
    protected void onInitEmpty() {
    }

    @Override
    public void showEmptyState() {
        // Both once-only flags are cleared so the next CircleListBuilder fills the header again.
        resetState();

        super.showEmptyState();

        listLoaded = false;
        bannerShown = false;

        if (bannerView != null) {
            bannerView.setAutoScrolling(false);
            bannerView.setData(null);
            bannerContainer.setVisibility(View.GONE);
        }

        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }

        if (adapter != null) {
            // Clearing removes every entry, including the leading non-circle entry the adapter
            // starts with; showCircles adds it back on its next fill.
            adapter.items.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTabChanged(int type) {
    }

    @Override
    public void onPageChanged(final int tabIndex) {
        mode = tabIndex;
        // Tab 2 starts duration timing; moving to any other tab reports and removes whatever
        // timing was stored.
        if (tabIndex == 2) {
            reportPageStat();
        } else {
            loadCachedCircles();
        }
    }

    @Override
    protected void reloadData() {
        // Only a DynamicCommentPresenter can reload; paging restarts at 1 before the refresh.
        if (presenter == null || !(presenter instanceof DynamicCommentPresenter)) {
            return;
        }

        showLoading();
        pageIndex = 1;
        presenter.refresh();
    }

    @Override
    protected String getEmptyText() {
        return "未加载到内容";
    }

    @Override
    protected void onRefreshData() {
        super.onRefreshData();
        // Each call inflates a fresh header and repoints every header view field at it, then sends
        // the APM key.
        initCircleHeader();
        reportPerf();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (bannerView != null) {
            // The carousel scrolls only while the fragment is visible to the user.
            bannerView.setAutoScrolling(isVisibleToUser);
        }
    }

    @Override
    protected String getTitle() {
        return "圈子发现页";
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public void onEditModeChanged(boolean isEditMode) {
    }

    @Override
    public boolean isMenuOpen() {
        return false;
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();

        if (bannerView != null) {
            bannerView.setAutoScrolling(false);
        }
        // The entry animation flag is reset and its loop unposted, so a later resume starts it
        // again cleanly.
        MusicCircleUtils.resetAnimationFlag(floatEntry);
        if (floatEntry != null) {
            floatEntry.removeCallbacks(refreshTask);
        }

        // Reports the duration started by reportPageStat, if one was stored.
        loadCachedCircles();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        if (bannerView != null) {
            bannerView.setAutoScrolling(true);
        }

        MusicCircleUtils.loadEntryImage(getContext(), floatEntry);

        if (floatEntry != null) {
            floatEntry.post(refreshTask);
        }

        // Starts a new duration entry; this does something only when mode is 2.
        reportPageStat();;
    }

    @Override
    public void onPause() {
        super.onPause();
        MusicCircleUtils.resetAnimationFlag(floatEntry);
        loadCachedCircles();
    }

    @Override
    public void onResume() {
        super.onResume();
        MusicCircleUtils.loadEntryImage(getContext(), floatEntry);
        reportPageStat();
        // Passes the page_name argument stored in onCreate.
        MusicCircleUtils.finishImageViewer(getArguments().getString("page_name"));
    }

    /**
     * Page-stat pause and resume events mirror onFragmentPause and onFragmentResume for duration
     * timing.
     */
    public void onEventMainThread(PageStatPauseEvent event) {
        loadCachedCircles();
    }

    public void onEventMainThread(PageStatResumeEvent event) {
        reportPageStat();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape the banner container is invalidated and laid out again.
        if (bannerContainer != null && newConfig.screenWidthDp > newConfig.screenHeightDp) {
            bannerContainer.invalidate();
            bannerContainer.requestLayout();
        }

        // Back in portrait a visible promo image is reloaded so its height is recomputed from the
        // screen width.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && promoView != null && promoView.getVisibility() == View.VISIBLE) {
            loadPromoImage();
        }
    }

    /**
     * Order matters: initRecyclerView creates the adapter, recycler, empty image and well-chosen
     * views that the show methods use without null checks; initBanner and initPlaceholder follow;
     * then the header is added to the list.
     */
    private void initCircleHeader() {
        // header container
        View header = LayoutInflater.from(getContext()).inflate(R.layout.xn, null);

        initRecyclerView(header);
        initBanner(header);
        initPlaceholder(header);

        combinationEntry = header.findViewById(R.id.g8j);
        combinationEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    // Click collection is wrapped so any failure in it cannot stop the navigation
                    // below.
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                // Every click path here returns early when MusicStoreUtils.checkEnabled refuses.
                if (!MusicStoreUtils.checkEnabled(getContext())) {
                    return;
                }
                Bundle args = new Bundle();
                // This entry opens the combination page with def_index 1, while the adapter's
                // openCombination passes no index.
                args.putInt("def_index", 1);
                startFragment(DynamicCircleCombinationFragment.class, args);
            }
        });
        combinationTitle = (TextView) header.findViewById(R.id.g8i);
        combinationTitle.getPaint().setFakeBoldText(true);

        listView.addHeaderView(header);
    }

    public void onEventMainThread(ReleasePendingCircleEvent event) {
        // Re-posting with the flag cleared sends the held builder down the applying branch of the
        // CircleListBuilder handler, which also clears this field.
        if (pendingBannerEvent != null) {
            pendingBannerEvent.setFlag(false);
            EventBus.getDefault().post(pendingBannerEvent);
        }
    }

    public void onEventMainThread(DynamicCircleListHolder holder) {
        // A non-empty list first releases any held builder, then shows the dialog; the list is
        // refreshed only after the dialog is dismissed.
        if (!CollectionUtils.isEmpty(holder.getDynamicCircles())) {
            if (pendingBannerEvent != null) {
                pendingBannerEvent.setFlag(false);
                EventBus.getDefault().post(pendingBannerEvent);
            }

            // 弹框
            DynamicCircleDialog dialog = new DynamicCircleDialog(getContext(), holder.getDynamicCircles());
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clearing both flags lets the refresh that follows rebuild the banner and
                    // circle row.
                    bannerShown = false;
                    listLoaded = false;
                    EventBus.getDefault().post(new CircleAutoRefreshEvent());
                }
            });
            dialog.show();
        } else {
            // With no circles to show in a dialog, auto refresh is requested at once.
            EventBus.getDefault().post(new CircleAutoRefreshEvent());
        }
    }

    public void onEventMainThread(CircleAutoRefreshEvent event) {
        // No auto refresh without a valid user.
        if (!UserPrefs.hasValidUser()) {
            return;
        }

        if (throttle == null) {
            throttle = new Throttle(1000L);
        }

        // 当前fragment visible且parentFragment visible时才会自动刷新一次数据
        if (getUserVisibleHint() && getParentFragment() != null && getParentFragment().getUserVisibleHint()) {
            if (listAdapter != null && listAdapter.getCount() > 0) {
                if (refreshLayout != null && !refreshLayout.isRefreshing()) {
                    refreshLayout.onRefreshing();
                }

                resetState();
            }
        }
    }

    public void onEventMainThread(DynamicCircleHolder holder) {
        // A new circle goes to the front of the circle entries, replacing any entry with the same
        // id.
        if (holder.getCircle() == null) {
            return;
        }
        if (adapter != null) {
            adapter.addCircle(holder.getCircle());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHidden() {
        if (isBannerReady()) {
            bannerView.setAutoScrolling(false);
        }
        super.onHidden();
    }

    @Override
    public void onShown() {
        super.onShown();
        if (isBannerReady()) {
            bannerView.setAutoScrolling(true);
        }
    }

    private boolean isBannerReady() {
        // Ready means the container is visible and the banner holds a non-empty list, so hide and
        // show only toggle scrolling for a live carousel.
        return bannerContainer != null && bannerContainer.getVisibility() == View.VISIBLE && bannerView != null && !CollectionUtils.isEmpty(bannerView.getData());
    }

    public void onEventMainThread(CircleListBuilder builder) {
        // A flagged builder with an outdated stored timestamp shows the placeholder and waits;
        // otherwise all three sections fill and any held builder is dropped.
        if (builder.isFlag() && MusicCircleUtils.isOutdated(PreferenceManager2.getInstance().getLastTimestamp())) {
            setPlaceholderVisible(true);
            pendingBannerEvent = builder;
        } else {
            setPlaceholderVisible(false);
            showBanner(builder.getBanner());
            showWellChosen(builder.getItems());
            showCircles(builder.getCircles());
            pendingBannerEvent = null;
        }

    }

    public void showBanner(DynamicCircleBanner banner) {
        // Returns early once a banner has been applied, or before initBanner has run.
        if (bannerShown || bannerContainer == null || bannerView == null) {
            return;
        }

        List<DynamicCircleBanner.BannerItem> list;
        // The list is taken inside the condition, so a null banner, null list or empty list all
        // hide the container.
        if (banner == null || (list = banner.getList()) == null || list.size() <= 0) {
            bannerContainer.setVisibility(View.GONE);

            bannerView.setAutoScrolling(false);

        } else {
            bannerContainer.setVisibility(View.VISIBLE);
            // Auto scroll is turned off before new data goes in; configureAutoScroll then restarts
            // it with the period converted to milliseconds, e.g. 5 rotate seconds become 5000.
            bannerView.setAutoScrolling(false);

            // At most ten banners are shown: a 14-item list becomes its first 10 through subList.
            bannerView.setData(list.size() > 10 ? list.subList(0, 10) : list);
            // bannerShown is set even when the banner was hidden, so an empty banner also blocks
            // later calls until a reset.
            bannerView.configureAutoScroll(true, banner.getRotateSeconds() * 1000);
        }

        bannerShown = true;
    }

    public void showWellChosen(List<WellChosenUnit> units) {

        // A null or empty list clears the view's data and hides its scroll container.
        if (units == null || units.size() < 1) {
            chosenView.setData(null, null);
            chosenScrollView.setVisibility(View.GONE);
        } else {
            chosenView.setData(units, new DynamicWellChosenUnitView.UnitClickListener() {
                @Override
                public void onHeaderClick(DynamicWellChosenUnitView.HeaderItem header) {

                    if (!MusicStoreUtils.checkEnabled(getContext())) {
                        return;
                    }
                    if ((header instanceof WellChosenUnit)) {
                        WellChosenUnit unit = (WellChosenUnit) header;
                        StringBuilder builder = new StringBuilder();
                        // The click statistic joins jump type, circle id, activity id and url with
                        // commas.
                        if (unit != null)
                            builder.append(unit.getJumpType() + "," + unit.getCircleId() + "," + unit.getActivityId() + "," + unit.getUrl());
                        if (builder.length() > 0)
                            StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.WELL_CHOSEN_CLICK).setSvar2(builder.toString()));
                        // An entry with no jump type is only counted, not opened.
                        if (TextUtils.isEmpty(unit.getJumpType())) {
                            return;
                        }

                        // activity opens an activity page by id, circle opens circle details by
                        // id, and h5 opens the url only when it is non-empty; any other jump type
                        // does nothing.
                        switch (unit.getJumpType()) {
                            case "activity":
                                DynamicActivityEntity activity = new DynamicActivityEntity();
                                activity.setId(unit.getActivityId());
                                MusicCircleHelper.openActivityFragment(activity, null);
                                break;
                            case "circle":
                                DynamicCircle circle = new DynamicCircle();
                                circle.setId(unit.getCircleId());
                                MusicCircleUtils.openCircleDetail(circle, null);
                                break;
                            case "h5":
                                if (!TextUtils.isEmpty(unit.getUrl())) {
                                    CommentUtils.openWebPage(DynamicCircleNewFragment.this, unit.getUrl());
                                }
                                break;
                        }
                    }

                }

                @Override
                public void onUnitClick(DynamicWellChosenUnitView.UnitItem item) {

                    // Unit clicks follow the same enabled check, statistic and jump-type dispatch
                    // as header clicks, reading the fields of a WellChosenItem.
                    if (!MusicStoreUtils.checkEnabled(getContext())) {
                        return;
                    }
                    if ((item instanceof WellChosenItem)) {
                        WellChosenItem wellChosenItem = (WellChosenItem) item;
                        StringBuilder builder = new StringBuilder();
                        if (wellChosenItem != null)
                            builder.append(wellChosenItem.getJumpType() + "," + wellChosenItem.getCircleId() + "," + wellChosenItem.getActivityId() + "," + wellChosenItem.getUrl());
                        if (builder.length() > 0)
                            StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.WELL_CHOSEN_CLICK).setSvar2(builder.toString()));
                        if (TextUtils.isEmpty(wellChosenItem.getJumpType())) {
                            return;
                        }
                        switch (wellChosenItem.getJumpType()) {
                            case "activity":
                                DynamicActivityEntity activity = new DynamicActivityEntity();
                                activity.setId(wellChosenItem.getActivityId());
                                MusicCircleHelper.openActivityFragment(activity, null);
                                break;
                            case "circle":
                                DynamicCircle circle = new DynamicCircle();
                                circle.setId(wellChosenItem.getCircleId());
                                MusicCircleUtils.openCircleDetail(circle, null);
                                break;
                            case "h5":
                                if (!TextUtils.isEmpty(wellChosenItem.getUrl())) {
                                    CommentUtils.openWebPage(DynamicCircleNewFragment.this, wellChosenItem.getUrl());
                                }
                                break;
                        }
                    }

                }
            });

            chosenScrollView.setVisibility(View.VISIBLE);
        }
    }

    public void showCircles(List<DynamicCircle> circles) {
        // After the first fill, later lists are ignored until listLoaded is cleared.
        if (listLoaded) {
            return;
        }

        if (!CollectionUtils.isEmpty(circles)) {
            // The row is rebuilt with the non-circle entry first, followed by one entry for each
            // circle.
            adapter.items.clear();
            adapter.items.add(DynamicCircleItem.of(2, null));
            adapter.items.addAll(DynamicCircleItem.fromCircles(circles));
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
        } else {
            // With no circles, the row is hidden and a fixed image is shown instead; tapping it
            // opens the combination page.
            recyclerView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
            Glide.with(this).load("http://images.example/commendpic/20200603/20200603152540551686.png").into(emptyImage);
        }

        // Set even on the empty path, so an empty result also blocks later fills.
        listLoaded = true;

    }

    /**
     * True hides every other header section and shows the promo image; false hides only the promo,
     * because the CircleListBuilder handler fills the other sections right after it.
     */
    public void setPlaceholderVisible(boolean singlePerson) {
        if (singlePerson) {
            if (promoView == null) {
                // The stub is inflated only the first time; promoView keeps the inflated view, and
                // later calls reuse it.
                promoView = placeholderStub.inflate();
                promoImage = (RoundedImageView) promoView.findViewById(R.id.mg8);
            }

            if (bannerContainer != null) {
                bannerView.setAutoScrolling(false);
                bannerContainer.setVisibility(View.GONE);
            }

            if (chosenScrollView != null) {
                chosenScrollView.setVisibility(View.GONE);
            }

            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }

            if (emptyImage != null) {
                emptyImage.setVisibility(View.GONE);
            }

            // The promo view itself becomes visible only once its image has loaded.
            loadPromoImage();
        } else {
            if (promoView != null) {
                promoView.setVisibility(View.GONE);
            }
        }
    }

    private void loadPromoImage() {
        // Nothing can load before the stub is inflated.
        if (promoImage == null) {
            return;
        }
        Glide.with(getContext()).load("http://images.example/commendpic/20200824/20200824161029943354.png").into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable bitmap, GlideAnimation<? super GlideDrawable> glideAnimation) {
                if (bitmap != null) {

                    ViewGroup.LayoutParams layoutParams = promoImage.getLayoutParams();
                    if (layoutParams != null && bitmap.getIntrinsicWidth() > 0 && bitmap.getIntrinsicHeight() > 0) {
                        // Height keeps the image's aspect ratio across the width minus sideMargin;
                        // multiplying before dividing keeps integer precision, e.g. (1080 − 90) ×
                        // 300 / 690 = 430.
                        layoutParams.height = (DisplayUtils.getScreenWidth() - sideMargin) * bitmap.getIntrinsicHeight() / bitmap.getIntrinsicWidth();
                        promoImage.setLayoutParams(layoutParams);
                    }
                    promoImage.setImageDrawable(bitmap);
                    promoImage.setVisibility(View.VISIBLE);
                    promoView.setVisibility(View.VISIBLE);
                    promoImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                DataCollector.getInstance().onViewClick(v);
                            } catch (Throwable e) {
                            }
                            if (!MusicStoreUtils.checkEnabled(v.getContext())) {
                                return;
                            }
                            // Four images are preloaded before the personas page opens.
                            Glide.with(KGApplication.getContext()).load("http://images.example/commendpic/20200824/20200824161029943354.png").preload();
                            Glide.with(KGApplication.getContext()).load("http://images.example/commendpic/20200825/20200825115833783570.png").preload();
                            Glide.with(KGApplication.getContext()).load("http://images.example/commendpic/20200824/20200824160954364245.png").preload();
                            Glide.with(KGApplication.getContext()).load("http://images.example/commendpic/20200824/20200824160941284642.png").preload();
                            startFragment(CirclePersonasFragment.class, null);
                        }
                    });
                }
            }
        });
    }

    public void reportPageStat() {
        // Only on tab 2: the event is stored under a key built from the prefix and this instance's
        // hash code, so each fragment instance times itself.
        if (mode == 2) {
            String code = TimedCache.joinNonEmpty("circle_combination_", hashCode() + "");
            StatisticsEvent event = new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.CIRCLE_DISCOVER_PAGE_DURATION);
            event.setSvar1("圈子发现页");
            TimedCache.getInstance().put(code, event);
        }
    }

    public void loadCachedCircles() {
        // Uses the same key as reportPageStat and hands the removed entry to reportViewDuration.
        String code = TimedCache.joinNonEmpty("circle_combination_", hashCode() + "");
        MusicCircleUtils.reportViewDuration(TimedCache.getInstance().take(code));
    }

    @Override
    protected void onListRefresh() {
        super.onListRefresh();
        if (adapter != null) {
            // The circle row is redrawn whenever the list refreshes.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the views of one row tile; badgeView is visible only on the "more" tile, and animateIn
     * checks it to skip that tile's fade.
     */
    private class CircleViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView cover;
        TextView title;
        ImageView moreBackground;
        View badgeView;

        public CircleViewHolder(View itemView) {
            super(itemView);
            cover = (RoundedImageView) itemView.findViewById(R.id.aym);
            title = (TextView) itemView.findViewById(R.id.e38);
            moreBackground = (ImageView) itemView.findViewById(R.id.hbu);
            badgeView = itemView.findViewById(R.id.mik);
        }
    }

    private void initBanner(View header) {
        bannerContainer = (FrameLayout) header.findViewById(R.id.fv2);
        bannerView = (CirclePageBannerView) header.findViewById(R.id.fv3);
        bannerIndicator = (BannerViewIndicator) header.findViewById(R.id.gj);
        bannerView.setBannerViewIndicator(bannerIndicator);

        ViewGroup.LayoutParams layoutParams = bannerContainer.getLayoutParams();
        // Banner height is (width − sideMargin) × 25 / 69, e.g. 990 × 25 / 69 = 358 pixels.
        layoutParams.height = (DisplayUtils.getScreenWidth() - sideMargin) * 25 / 69;
        bannerContainer.setLayoutParams(layoutParams);
        // Stays hidden and still until showBanner gets data.
        bannerContainer.setVisibility(View.GONE);

        bannerView.setAutoScrolling(false);
        // Registered here and unregistered in onDestroyView.
        addIgnoredView(bannerView);
    }

    private void initPlaceholder(View header) {
        // Only kept here; setPlaceholderVisible inflates it on demand.
        placeholderStub = (ViewStub) header.findViewById(R.id.g8d);
    }

    private void initRecyclerView(View header) {
        recyclerView = (RecyclerView) header.findViewById(R.id.g8e);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new CircleAdapter();
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        emptyImage = (ImageView) header.findViewById(R.id.g8f);
        emptyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onViewClick(v);
                } catch (Throwable e) {
                }
                // The fallback image shares the "more" tile's navigation.
                adapter.openCombination();
            }
        });
        chosenView = (DynamicWellChosenView) header.findViewById(R.id.g8h);
        chosenScrollView = (DynamicWellChosenScrollView) header.findViewById(R.id.g8g);
        chosenScrollView.setVisibility(View.GONE);
        ViewGroup.LayoutParams params = emptyImage.getLayoutParams();
        if (params != null) {
            // Height is (width − 30dp) × 60 / 345, e.g. 990 × 60 / 345 = 172 pixels.
            params.height = (DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dip2px(30.0F)) * 60 / 345;
        }

        exposureReporter = new CircleExposureHandler(EasyTraceKeys.RECOMMEND_CIRCLE_EXPOSE);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Scroll state changes and visible ranges are both forwarded to the exposure
                // handler.
                exposureReporter.sendRecyclerScrollState(recyclerView.getAdapter(), newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                final int position = layoutManager.findFirstVisibleItemPosition();
                // Count covers both ends: first 2 and last 5 give 4 visible items, sent with the
                // total item count.
                final int count = layoutManager.findLastVisibleItemPosition() - position + 1;
                exposureReporter.sendRecyclerExposure(recyclerView.getAdapter(), position, count, layoutManager.getItemCount());
            }

        });
        // Both stay hidden until showCircles picks one of them.
        recyclerView.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
    }

    /**
     * Entries with position 0 carry a circle; any other entry renders as the "more" tile.
     */
    private class CircleAdapter extends BaseItemAdapter {
        ArrayList<DynamicCircleItem> items = new ArrayList<>();

        {
            // Every new adapter starts with one non-circle entry, built with 2 and no circle.
            items.add(DynamicCircleItem.of(2, null));
        }

        public void removeCircle(long id) {
            // Ids below 1 are never looked up; only circle entries are compared, and only the
            // first match is removed.
            if (items == null || id < 1) {
                return;
            }

            DynamicCircleItem itemToRemove = null;
            for (DynamicCircleItem item : items) {
                if (item.getPosition() == 0 && item.getCircle().getId() == id) {
                    itemToRemove = item;
                    break;
                }
            }

            if (itemToRemove != null) {
                items.remove(itemToRemove);
            }
        }

        public void addCircle(DynamicCircle circle) {
            if (circle == null || items == null) {
                return;
            }

            // Removing first keeps ids unique: for [more, C, A, B], adding A gives [more, C, B]
            // and then [more, A, C, B].
            removeCircle(circle.getId());

            boolean added = false;
            for (int i = 0; i < items.size(); ++i) {
                // Inserting before the first circle entry keeps the new circle behind the leading
                // non-circle entry and ahead of older circles; with no circles it is appended.
                if (items.get(i).getPosition() == 0) {
                    items.add(i, DynamicCircleItem.of(0, circle));
                    added = true;
                    break;
                }
            }

            if (!added) {
                items.add(DynamicCircleItem.of(0, circle));
            }
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions yield null instead of throwing.
            if (position >= items.size() || position < 0) {
                return null;
            }

            return items.get(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createItemHolder builds every holder.
            bindItem((CircleViewHolder) holder, position);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            animateIn((CircleViewHolder) holder);
        }

        public void bindItem(final CircleViewHolder holder, int position) {
            // Holders are recycled, so each branch sets cover visibility, badge, click listener
            // and left padding explicitly.
            if (items.get(position).getPosition() == 0) {
                final DynamicCircle circle = items.get(position).getCircle();
                holder.title.setText(circle.getTitle());
                holder.cover.setVisibility(View.VISIBLE);

                com.bumptech.glide.Glide.with(DynamicCircleNewFragment.this).load(
                        MusicCircleHelper.appendImageSizeSuffix(circle.getCover(), holder.cover)).placeholder(R.drawable.dwp).into(holder.cover);
                holder.badgeView.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().onViewClick(v);
                        } catch (Throwable e) {
                        }
                        if (!MusicStoreUtils.checkEnabled(v.getContext())) {
                            return;
                        }
                        MusicCircleUtils.openCircleDetail(circle, null);
                        // A circle click is counted with its id after the detail page opens.
                        StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.RECOMMEND_CIRCLE_CLICK).setAbsSvar5(circle.getId() + ""));
                    }
                });

                // Circle tiles get no left padding; the "more" tile gets 15dp.
                holder.itemView.setPadding(0, holder.itemView.getPaddingTop(), holder.itemView.getPaddingRight(), holder.itemView.getPaddingBottom());

            } else {
                holder.title.setText("发现更多");
                holder.cover.setVisibility(View.GONE);
                holder.badgeView.setVisibility(View.VISIBLE);
                GradientDrawable drawable = new GradientDrawable();
                // The "more" background is a fresh rounded rectangle with 15dp corners, filled
                // with the bold line color.
                drawable.setColor(MusicCircleHelper.getBoldLineColor());
                drawable.setCornerRadius(DisplayUtils.dip2px(15.0F));
                holder.moreBackground.setBackground(drawable);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.getInstance().onViewClick(v);
                        } catch (Throwable e) {
                        }
                        openCombination();
                    }
                });
                holder.itemView.setPadding(DisplayUtils.dip2px(15.0F), holder.itemView.getPaddingTop(), holder.itemView.getPaddingRight(), holder.itemView.getPaddingBottom());
            }
        }

        public void openCombination() {
            // Opens the combination page with empty arguments, so no default index is set.
            if (!MusicStoreUtils.checkEnabled(DynamicCircleNewFragment.this.getContext())) {
                return;
            }
            Bundle args = new Bundle();
            startFragment(DynamicCircleCombinationFragment.class, args);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public CircleViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return new CircleViewHolder(LayoutInflater.from(DynamicCircleNewFragment.this.getContext()).inflate(R.layout.coo, parent, false));
        }

        public void animateIn(final CircleViewHolder holder) {
            // Only circle tiles fade alpha from 0 to 1 when attached; the "more" tile, whose badge
            // is visible, skips it.
            super.onViewAttachedToWindow(holder);

            if (holder.badgeView != null && holder.badgeView.getVisibility() == View.VISIBLE) {
                return;
            }

            ValueAnimator va = ValueAnimator.ofFloat(0.0F, 1.0F);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (Float) animation.getAnimatedValue();
                    holder.itemView.setAlpha(alpha);
                }
            });

            va.start();
            va.setDuration(300L);
        }
    }

    @Override
    public void onPageReady() {
        super.onPageReady();
        // For a valid user this posts a type 1 config event, which this fragment's own handler
        // receives to show the floating button.
        if (UserPrefs.hasValidUser()) {
            EventBus.getDefault().post(new CircleConfigEvent(new DynamicConfigInfo(0, 0, 0, 0, "", "", "", ""), 1));
        }
    }

    public void reportPerf() {
        ApmManager.getInstance().reportKey("42295");
    }

    public void onEventMainThread(CircleConfigEvent event) {
        // Type 1 creates the button or shows and reloads an existing one; type 2 hides it and
        // drops any held builder, so it is never released later.
        switch (event.getType()) {
            case 1: {
                if (floatEntry == null) {
                    showFloatEntry(event.getConfigInfo());
                } else {
                    floatEntry.setVisibility(View.VISIBLE);
                    MusicCircleUtils.loadEntryImage(getContext(), floatEntry);
                }
                break;
            }
            case 2: {
                if (floatEntry != null) {
                    floatEntry.setVisibility(View.GONE);
                }

                pendingBannerEvent = null;
                break;
            }
        }
    }

    private void showFloatEntry(DynamicConfigInfo entryInfo) {
        // The button is built only once for each view; the loop runnable starts right after
        // creation.
        if (floatEntry == null) {
            floatEntry = new ImageView(getContext());
            refreshTask = new MusicCircleUtils.LoopAnimationRunnable(new WeakReference<>(floatEntry));
            if (floatEntry != null) {
                floatEntry.post(refreshTask);
            }

            int width = DisplayUtils.dip2px(55.0F);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width);
            // It is a 55dp square pinned bottom-right with a 16dp right margin; the bottom margin
            // is set in adjustFloatEntryMargin.
            params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            params.rightMargin = DisplayUtils.dip2px(16.0F);
            floatEntry.setLayoutParams(params);
            floatEntry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().onViewClick(v);
                    } catch (Throwable e) {
                    }
                    if (!MusicStoreUtils.checkEnabled(v.getContext())) {
                        return;
                    }

                    // A tap counts the click, opens the publish page with an empty image list, and
                    // requests the posting configuration.
                    StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.PUBLISH_ENTRY_CLICK));
                    Bundle bundle = new Bundle();
                    bundle.putString("BI_FO", "音乐圈X");
                    bundle.putInt("from_", 11);
                    bundle.putString("soruce_to_search", "circle_page");
                    bundle.putInt("PAGE_FROM", 2);
                    bundle.putParcelableArrayList("extra_key_imageentry_list", new ArrayList<>());
                    bundle.putBoolean("extra_key_camera_pic_mix_gallery", true);
                    bundle.putInt("extra_key_entrance", 4);
                    bundle.putInt("PAGE_INIT", 1);
                    FragmentLauncher.launch(NewMusicZoneDynamicFragment.class, bundle);
                    PostingConfManager.getInstance().requestPostingConf();
                }

            });
            ((FrameLayout) getView()).addView(floatEntry);

            floatEntry.setScaleType(ImageView.ScaleType.CENTER_CROP);
            floatEntry.setImageResource(R.drawable.dz3);
            floatEntry.setBackground(getResources().getDrawable(R.drawable.dz4));

            MusicCircleUtils.loadEntryImage(getContext(), floatEntry);
            adjustFloatEntryMargin();
        }
    }

    private void adjustFloatEntryMargin() {
        if (floatEntry == null) {
            return;
        }
        ViewGroup.LayoutParams params = floatEntry.getLayoutParams();
        if (params != null && params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) params;
            // Bottom margin is 44dp with the mini bar shown or 16dp without it, plus 15dp unless
            // the skin is dark, plus a dimension; e.g. at 3x with the mini bar and a light skin,
            // 132 + 45 pixels plus that dimension.
            layoutParams.bottomMargin = DisplayUtils.dip2px(PlaybackServiceUtil.isMiniBarShown() ? 44.0F : 16.0F) +
                    (MusicCircleUtils.isDarkSkin() ? 0 : DisplayUtils.dip2px(15.0F)) +
                    getResources().getDimensionPixelSize(R.dimen.c_);

            floatEntry.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK (-1) is handled here; everything else goes to the
        // superclass.
        if (requestCode != 1 ||
                resultCode != -1) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Both lists are read from the result; the MediaItem list is only logged, while the
        // ChatImageItem list is copied into the publish page's arguments.
        List list = DisplayUtil.getSerializableList(
                data.getSerializableExtra("result_image_info_list"), MediaItem.class);

        List compatList = DisplayUtil.getSerializableList(
                data.getSerializableExtra("key_send_multi_images"), ChatImageItem.class);
        if (DebugLog.enabled) {
            DebugLog.log("DynamicCircleNewFragment", "ensureMultiImage,compatList:" + compatList);
            DebugLog.log("DynamicCircleNewFragment", "ensureMultiImage,list:" + list);
        }

        Bundle bundle = new Bundle();
        bundle.putString("BI_FO", "音乐圈X");
        bundle.putInt("from_", 11);
        bundle.putParcelableArrayList("extra_key_imageentry_list", new ArrayList<>(compatList));
        bundle.putBoolean("extra_key_camera_pic_mix_gallery", true);
        bundle.putInt("extra_key_entrance", 4);
        bundle.putInt("PAGE_INIT", 1);
        FragmentLauncher.launch(NewMusicZoneDynamicFragment.class, bundle);
    }

}
