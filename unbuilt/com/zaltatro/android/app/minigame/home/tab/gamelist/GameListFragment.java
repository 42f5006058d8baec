/*
 * Drives the mini-game list page. It observes GameHomeManager's state, and each change switches
 * between the loading, error and content views, rebuilds the new-games grid and, once, builds one
 * GameClassifyFragment tab per category. The first state with content also fetches the rank
 * activity config, the banners and the two wallet counts that CoinCountHolder displays. One-shot
 * global-layout listeners size the ViewPager and the KtvScrollableLayout header once real heights
 * exist. The tab colors depend on whether the banner and new-games sections are both hidden.
 * Clicks that need an account go through login and retry through a LoginCompleteEvent runnable.
 */
package com.zaltatro.android.app.minigame.home.tab.gamelist;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.google.gson.Gson;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.miniapp.MiniAppLauncher;
import com.zaltatro.android.app.miniapp.widget.LoopBannerView;
import com.zaltatro.android.app.minigame.GameHomeManager;
import com.zaltatro.android.app.minigame.GameHomeState;
import com.zaltatro.android.app.minigame.GameLauncher;
import com.zaltatro.android.app.minigame.api.KCoinEntity;
import com.zaltatro.android.app.minigame.api.KDouEntity;
import com.zaltatro.android.app.minigame.api.MiniAppApi;
import com.zaltatro.android.app.minigame.api.RankActivityInfoEntity;
import com.zaltatro.android.app.minigame.api.RecBannerEntity;
import com.zaltatro.android.app.minigame.api.WalletApi;
import com.zaltatro.android.app.minigame.classify.GameClassifyFragment;
import com.zaltatro.android.app.minigame.data.AllGamesLoader;
import com.zaltatro.android.app.minigame.data.CodeResult;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.minigame.gift.GiftQueue;
import com.zaltatro.android.app.minigame.home.LoginCompleteEvent;
import com.zaltatro.android.app.minigame.home.MgrFragment;
import com.zaltatro.android.app.minigame.home.a.AppItemListAdapter;
import com.zaltatro.android.app.minigame.home.b.GameCardHolder;
import com.zaltatro.android.app.minigame.home.b.GameCategory;
import com.zaltatro.android.app.minigame.home.b.RoundedStrokeDrawable;
import com.zaltatro.android.app.minigame.home.tab.BaseTabFragment;
import com.zaltatro.android.app.minigame.home.tab.gamelist.banner.RecBannerItem;
import com.zaltatro.android.app.minigame.home.tab.gamelist.event.ClassifyChangedEvent;
import com.zaltatro.android.app.minigame.home.tab.gamelist.event.FlagHolder;
import com.zaltatro.android.app.minigame.home.tab.gamelist.event.RefreshEvent;
import com.zaltatro.android.app.minigame.home.tab.square.RechargeFragment;
import com.zaltatro.android.app.minigame.rank.RankDialogs;
import com.zaltatro.android.app.minigame.rank.RankMainFragment;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.audiobook.banner.BannerItem;
import com.zaltatro.android.audiobook.banner.DefaultBannerLayout;
import com.zaltatro.android.audiobook.banner.ImageLoopSlideView;
import com.zaltatro.android.audiobook.widget.SwipeScrollTabView;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.PageTitle;
import com.zaltatro.common.base.uiframe.FragmentViewBase;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.glide.CircleTransformation;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

@FragmentId(id = 388370867)
@PageTitle(title = "游戏列表页")
public class GameListFragment extends BaseTabFragment implements android.arch.lifecycle.Observer, DelegateHelper.DelegateListener,
        KtvScrollableLayout.OnScrollListener, ScrollableHelper.ScrollableContainer {
    /**
     * One entry per tab, appended in tab order by setupTabs; getScrollableView indexes this list
     * with currentTab.
     */
    private List<GameClassifyFragment> classifyFragments = new ArrayList();
    private LoopBannerView bannerView;
    /**
     * Last tab position passed to setCurrentTab; stays 0 until a tab is selected.
     */
    private int currentTab = 0;

    private View newGamesHeader;
    private LinearLayout newGamesContainer;
    private View loadingView;
    private View entryLayout;
    private SwipeScrollTabView classifyTabView;
    private View errorView;
    private KtvScrollableLayout scrollableLayout;
    private Button retryButton;
    private View bannerContainer;
    private AppItemListAdapter newGamesAdapter;
    private View topLayout;
    /**
     * resumeTime holds elapsedRealtime from the last onResume and is reset to 0 in onPause.
     * stayDuration adds up each resumed span and is reported once from onDestroyView.
     */
    private long resumeTime = 0;
    private long stayDuration = 0L;
    /**
     * Set by startRecharge and cleared in onFragmentResumeAfterPause, so the wallet counts refresh
     * once when the page comes back from recharging.
     */
    private boolean rechargeStarted = false;
    /**
     * Makes applyGameState request the rank activity, banners and counts only for the first state
     * that has content.
     */
    private boolean firstLoad = true;
    /**
     * Makes setupTabs a one-time step; later state changes never rebuild the tabs.
     */
    private boolean tabsInitialized = false;
    /**
     * Taken when the fragment object is created; computeRefreshDelay measures elapsed time from
     * here.
     */
    private long createTime = SystemClock.elapsedRealtime();
    private CoinCountHolder kCoinHolder;
    private CoinCountHolder kDouHolder;

    /**
     * Wraps one count row: a root view, two icons and a count text. bindViews must run before the
     * other methods, because each of them uses the views it looks up.
     */
    private static class CoinCountHolder {
        private View rootView;
        private ImageView mainIcon;
        private ImageView extraIcon;
        private TextView countText;
        /**
         * Grouping with no decimals: 1234567 becomes "1,234,567" and 0 becomes "0".
         */
        private DecimalFormat countFormat = new DecimalFormat("###,##0");

        CoinCountHolder() {
        }

        void bindViews(View root) {
            rootView = root;
            mainIcon = (ImageView) root.findViewById(R.id.kyv);
            extraIcon = (ImageView) root.findViewById(R.id.kyx);
            countText = (TextView) root.findViewById(R.id.kyw);
        }

        /**
         * The row is made visible each time a count arrives, not when it is bound.
         */
        void showCount(int cnt) {
            rootView.setVisibility(View.VISIBLE);
            countText.setText(countFormat.format(cnt));
        }

        void setIcons(int main, int extra) {
            mainIcon.setImageResource(main);
            extraIcon.setImageResource(extra);
        }

        void setClickListener(View.OnClickListener setClick) {
            rootView.setOnClickListener(setClick);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so there is one EventBus registration
        // per view lifetime; onEvent and onEventMainThread receive the posted events.
        de.greenrobot.event.EventBus.getDefault().register(this);
        return SkinManager.getLayoutInflater(viewGroup.getContext())
                .inflate(R.layout.bye, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DisplayUtils.a(findViewById(R.id.l3g), this.getContext());
        if (DebugLog.e) {
            DebugLog.b("kg_miniapp", "----> start get all data onViewCreated");
        }
        // The order matters. setupTitleBar enables the swipe delegate that bindViews (through
        // updateContentHeight) and later setupTabs use. bindViews and setupScrollLayout must both
        // finish before updateLayoutState, which reads topLayout, bannerView, newGamesContainer
        // and scrollableLayout.
        setupTitleBar();
        bindViews(view);
        setupScrollLayout();
        updateLayoutState();
        // From here on each state change reaches onChanged, until unobserve in onDestroyView.
        GameHomeManager.getInstance().observe(this);
        if (!EnvManager.isOnline()) {
            DisplayUtils.T(this.getContext());
        }
        // Starts the full game load with (1, 0), the same call the retry button makes. The loading
        // view then stays until applyGameState sees content or a loaded-but-empty state.
        GameHomeManager.getInstance().getCallback().execute(AllGamesLoader.loadAllGames(1, 0));
        loadingView.setVisibility(View.VISIBLE);
        StatisticsReporter.a(
                new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.jZ));
        if (DebugLog.e) {
            DebugLog.b("kg_miniapp", "statistics: " + StatisticsKeys.jZ.a());
        }
        // Count holders are bound last; refreshCoinCounts and the two count-row click listeners
        // write into or act on them.
        bindCountViews(view);
    }

    @Override
    public void onChanged(Object state) {
        // The observed value is cast to GameHomeState, so the observed source has to deliver that
        // type.
        onGameDataChanged((GameHomeState) state);
    }

    /**
     * Each holder is paired with its row. kyu gets GameListFragment$1 (recharge path) and kyt gets
     * GameListFragment$12 (property page path). Both rows share the d59 extra icon.
     */
    public void bindCountViews(View root) {
        kCoinHolder = new CoinCountHolder();
        kDouHolder = new CoinCountHolder();
        kCoinHolder.bindViews(root.findViewById(R.id.kyu));
        kDouHolder.bindViews(root.findViewById(R.id.kyt));
        kCoinHolder.setIcons(R.drawable.d57, R.drawable.d59);
        kDouHolder.setIcons(R.drawable.d58, R.drawable.d59);
        kCoinHolder.setClickListener(new GameListFragment$1(this));
        kDouHolder.setClickListener(new GameListFragment$12(this));
    }

    final void startRecharge() {
        // When teen mode intercepts, nothing changes. Otherwise rechargeStarted is set before
        // RechargeFragment opens, so the counts refresh when this page resumes.
        if (DisplayUtils.interceptInTeenMode(
                getContext(), "青少年模式下，无法进行充值", null, true, false)) {
            return;
        }
        this.rechargeStarted = true;
        startFragment(RechargeFragment.class, (Bundle) null);
    }

    private void setupTitleBar() {
        // enableSwipeDelegate has to come before anything that calls getSwipeDelegate.
        enableRxLifeDelegate();
        G_();
        enableSwipeDelegate(this);
        initDelegates();
        // The colors are ARGB ints: -16777216 is opaque black and -1 is white. v starts as black
        // here, and applyGameState switches it to white for content and back to black for the
        // error screen.
        getTitleDelegate().m(-16777216);
        getTitleDelegate().z();
        getTitleDelegate().a(R.color.cl);
        getTitleDelegate().setBackgroundAlpha(0);
        getTitleDelegate().f(false);
        getTitleDelegate().c(true);
        getTitleDelegate().m(-1);
        getTitleDelegate().v(-16777216);
        adjustTitleButtons();
    }

    private void adjustTitleButtons() {
        // Gives the title's I() and X() views the same width (am6) and right margin (am5), then
        // loads the avatar into I() and makes I() open the game-life page.
        LinearLayout.LayoutParams incompleteParams = (LinearLayout.LayoutParams) getTitleDelegate().I().getLayoutParams();
        incompleteParams.width = getResources().getDimensionPixelSize(R.dimen.am6);
        incompleteParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.am5);
        LinearLayout.LayoutParams failureParams = (LinearLayout.LayoutParams) getTitleDelegate().X().getLayoutParams();
        failureParams.width = getResources().getDimensionPixelSize(R.dimen.am6);
        failureParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.am5);
        loadTitleAvatar();
        getTitleDelegate().I().setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                // A logged-in user opens the game-life page at once with id, nickname and bound
                // phone. Anyone else goes to login, and the LoginCompleteEvent runnable checks
                // hasValidUser again, so nothing opens if login left no user.
                if (UserPrefs.hasValidUser()) {
                    MgrFragment.openGameLife(
                            getContext(),
                            String.valueOf(UserPrefs.getValidUserId()),
                            UserPrefs.getNickname(),
                            UserPrefs.getBoundPhone()
                    );
                    return;
                }
                NavigationUtils.startLoginFragment(getContext(), "其他");
                de.greenrobot.event.EventBus.getDefault().post(
                        new LoginCompleteEvent(new Runnable() {
                            @Override
                            public void run() {
                                if (UserPrefs.hasValidUser()) {
                                    MgrFragment.openGameLife(
                                            getContext(),
                                            String.valueOf(UserPrefs.getValidUserId()),
                                            UserPrefs.getNickname(),
                                            UserPrefs.getBoundPhone()
                                    );
                                }
                            }
                        })
                );
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.a().a(v);
                } catch (Throwable t) {
                }
                handleClick(v);
            }
        });
    }

    private void loadTitleAvatar() {
        // Loads whatever UserPrefs.getBoundPhone returns into the title's I() view, cropped by
        // CircleTransformation, with drawable euk passed to b. onEvent(ClassifyChangedEvent) calls
        // this again to refresh it.
        com.bumptech.glide.g_2.a(getTitleDelegate().I().getContext())
                .load(
                        UserPrefs.getBoundPhone()
                ).b(R.drawable.euk)
                .transform(new BitmapTransformation[]{
                        new CircleTransformation(getTitleDelegate().I().getContext())
                })
                .into(getTitleDelegate().I());
    }

    private void setupScrollLayout() {
        scrollableLayout = (KtvScrollableLayout) findViewById(R.id.jfp);
        // A first header scroll limit; updateLayoutState later replaces it with the measured
        // topLayout height minus the title bar.
        scrollableLayout.setMaxY(
                DisplayUtil.b(KGCommonApplication.getContext(), 100.0F), true);
        // The layout asks this fragment for its scrollable view, and getScrollableView forwards to
        // the current tab's fragment.
        scrollableLayout.getHelper().setCurrentScrollableContainer(this);
        scrollableLayout.setOnScrollListener(this);
    }

    private void setupTabs() {
        // Runs from refreshRunnable on every state change, but does its work only once, and only
        // after at least one category game exists.
        GameHomeState state = (GameHomeState)
                GameHomeManager.getInstance().getCallback().getState();
        List<AppItem> list = state.getCategoryGames();
        if (this.tabsInitialized || list.size() <= 0) {
            return;
        }
        this.tabsInitialized = true;
        // -1 is always a tab. Classify values of 0 or below are dropped, and duplicates collapse.
        // For example, games with classify 3, 1, 3 and 0 give {-1, 1, 3}.
        Set<Integer> inputSet = new HashSet();
        inputSet.add(-1);
        for (AppItem item : list) {
            if (item.appClassify <= 0) {
                continue;
            }
            inputSet.add(item.appClassify);
        }

        // 创建TreeSet，传入自定义比较器
        TreeSet<Integer> output = new TreeSet<>(new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                // 按数字升序排列
                return a.compareTo(b);
            }
        });
        // The comparator is plain ascending order, so -1 always lands at position 0, followed by
        // the categories in numeric order. While no creation fails, each position also matches its
        // classifyFragments index.
        output.addAll(inputSet);

        classifyTabView.setTabLength(output.size());
        classifyTabView.getSwipeTabView().setCustomWidth(
                DisplayUtils.a(getContext(), 74.0F));
        classifyTabView.getSwipeTabView().setBottomLineVisible(false);
        SwipeDelegate.PageAdapter adapter =
                new SwipeDelegate.PageAdapter();
        // The tab count is given to both the tab view and the swipe delegate before any page is
        // added.
        getSwipeDelegate().f(output.size());
        for (Integer id : output) {
            DebugLog.b("lmf", "" + id);
            String category = GameCategory.getCategoryName(id);
            Bundle args = new Bundle();
            // classify_type is the id mapped to its category name and back through GameCategory,
            // not the raw id.
            args.putInt("classify_type", GameCategory.parseCategory(category));
            try {
                GameClassifyFragment fragment =
                        GameClassifyFragment.class.newInstance();
                classifyFragments.add(fragment);
                fragment.setArguments(args);
                adapter.a(fragment, category, category);
            } catch (Exception e) {
                // A failed instantiation finishes this page; fragments created before the failure
                // remain in classifyFragments.
                e.printStackTrace();
                finish();
            }
        }
        getSwipeDelegate().c(false);
        getSwipeDelegate().a(adapter, 0);
        getSwipeDelegate().b(0, false);
        getSwipeDelegate().getTabView().setIndicatorWidth(getContext().getResources()
                .getDimensionPixelSize(R.dimen.als));
        // Starts with the with-header color scheme; updateLayoutState switches it when both header
        // sections are hidden.
        updateTabColors(false);
        getSwipeDelegate().getTabView().setOnTabSelectedListener(
                new SwipeTabView.OnTabSelectedListener() {
                    @Override
                    public void c_(int position) {
                        // Only taps on the first tab count as firstTabClick; every tap, first or
                        // not, is then forwarded to the swipe delegate.
                        if (position == 0) {
                            StatisticsReporter.a(
                                    new StatisticsEvent(KGCommonApplication.getContext(),
                                            StatisticsKeys.firstTabClick));
                        }
                        getSwipeDelegate().b(position, true);
                    }
                }
        );

    }

    private void updateTabColors(boolean headerEmpty) {
        // headerEmpty is true when neither the banner nor the new-games grid shows. The two
        // schemes swap the ai4 and aus backgrounds between topLayout and scrollableLayout and use
        // different tab item and indicator colors.
        if (headerEmpty) {
            getSwipeDelegate().getTabView().setTabItemColor(
                    DisplayUtil.a(getResources()
                            .getColor(com.zaltatro.common.R.color.white_60alpha),
                            getResources().getColor(R.color.a63)));
            getSwipeDelegate().getTabView().setTabIndicatorColor(
                    getResources().getColor(R.color.a63));
            topLayout.setBackgroundResource(R.drawable.aus);
            scrollableLayout.setBackgroundResource(R.drawable.ai4);
        } else {
            getSwipeDelegate().getTabView().setTabItemColor(
                    DisplayUtil.a(getResources()
                            .getColor(com.zaltatro.common.R.color.v8_edit_text_hint),
                            getResources().getColor(R.color.yd)));
            getSwipeDelegate().getTabView().setTabIndicatorColor(
                    getResources().getColor(R.color.yd));
            topLayout.setBackgroundResource(R.drawable.ai4);
            scrollableLayout.setBackgroundResource(R.drawable.aus);
        }
    }

    private void bindViews(View parent) {
        // Views are looked up in a fixed order. retryButton must be assigned before
        // setupClickListeners attaches to it, and setupBanner must run before updateLayoutState
        // reads bannerView.
        loadingView = parent.findViewById(R.id.c6p);
        ((CommonLoadingView) loadingView.findViewById(R.id.d13))
                .getTipView().setTextColor(
                        getResources().getColor(R.color.skin_secondary_text));
        errorView = parent.findViewById(R.id.d5n);
        retryButton = (Button) parent.findViewById(R.id.ml);
        classifyTabView = (SwipeScrollTabView) parent.findViewById(R.id.emy);
        topLayout = parent.findViewById(R.id.jfq);

        ((KGLoadFailureCommonView1)
                parent.findViewById(R.id.igg)).setTextColor(
                getResources().getColor(R.color.skin_primary_text));
        entryLayout = parent.findViewById(R.id.kyl);
        setupClickListeners(parent);
        ImageView r = (ImageView) parent.findViewById(R.id.kyn);
        // The icon views kyn and kyq get stroke drawables in colors y0 and xx.
        r.setImageDrawable(RoundedStrokeDrawable.createStrokeDrawable(r.getResources(), R.color.y0));
        r = (ImageView) parent.findViewById(R.id.kyq);
        r.setImageDrawable(RoundedStrokeDrawable.createStrokeDrawable(r.getResources(), R.color.xx));
        newGamesHeader =
                parent.findViewById(R.id.kyp);
        newGamesContainer =
                (LinearLayout) parent.findViewById(R.id.kys);
        setupBanner(parent);
        updateContentHeight();
    }

    private void updateContentHeight() {
        // A one-shot listener: it fires after the next layout pass, when real heights exist, and
        // then removes itself. Example: with a 2000 px fragment view, a 150 px title bar, a67 of
        // 100 px and DisplayUtils.c(65.0F) returning 195, the ViewPager gets 2000 - 150 - 100 -
        // 195 = 1555 px.
        final View view = getSwipeDelegate().getViewPager();
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int h = GameListFragment.this.getView().getHeight()
                                - GameListFragment.this.getTitleDelegate().getTitleBar().getHeight()
                                - GameListFragment.this.getResources()
                                .getDimensionPixelSize(R.dimen.a67) - DisplayUtils.c(65.0F);
                        LinearLayout.LayoutParams set = (LinearLayout.LayoutParams)
                                GameListFragment.this.getSwipeDelegate().getViewPager().getLayoutParams();
                        set.height = h;
                        GameListFragment.this.getSwipeDelegate().getViewPager().setLayoutParams(set);
                        GameListFragment.this.getSwipeDelegate().getViewPager().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // After the resize, the new-games grid is rebuilt from the current manager
                        // state.
                        GameListFragment.this.updateRecommendList(GameHomeManager.getInstance().getCallback().getState());
                    }
                }
        );
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change can alter the available height, so the ViewPager height is
        // measured again with a fresh one-shot listener.
        updateContentHeight();
    }

    private void setupBanner(View parent) {
        bannerContainer = parent.findViewById(R.id.kym);
        bannerView = (LoopBannerView) parent.findViewById(R.id.iwn);
        bannerView.setBannerAdapter(new DefaultBannerLayout(true));
        bannerView.setDotSpace(13);
        bannerView.setDotSize(15);
        bannerView.setDelay(5000);
        bannerView.setSlideTouchListener(new ImageLoopSlideView.OnSlideTouchListener() {
            @Override
            public void onSlideTouch(boolean b) {
            }
        });
        int padding = DisplayUtils.c(7.5F);
        bannerView.setPadding(padding, 0, padding, 0);
    }

    private void setupClickListeners(View parent) {
        retryButton.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                // The checks run in order and the first failure ends the tap. NetworkUtils.o
                // failing shows toast n1, and being offline shows DisplayUtils.T. Only then is the
                // game load restarted and a RefreshEvent posted for other EventBus subscribers.
                if (!NetworkUtils.o(v.getContext())) {
                    ToastUtils.c(getContext(), R.string.n1);
                    return;
                }
                if (!EnvManager.isOnline()) {
                    DisplayUtils.T(getContext());
                    return;
                }
                GameHomeManager.getInstance().getCallback().execute(AllGamesLoader.loadAllGames(1, 0));
                de.greenrobot.event.EventBus.getDefault().post(new RefreshEvent());
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.a().a(v);
                } catch (Throwable t) {
                }
                handleClick(v);
            }
        });
        // ksr starts the activity entry flow, and kss opens the rank page using the same
        // login-then-retry pattern as the title avatar.
        parent.findViewById(R.id.ksr).setOnClickListener(
                new View.OnClickListener() {
                    public void handleClick(View v) {
                        onActivityEntryClick();
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.a().a(v);
                        } catch (Throwable t) {
                        }
                        handleClick(v);
                    }
                });
        parent.findViewById(R.id.kss).setOnClickListener(
                new View.OnClickListener() {
                    public void handleClick(View v) {
                        if (UserPrefs.hasValidUser()) {
                            openRankPage();
                        } else {
                            NavigationUtils.startLoginFragment(
                                    getContext(), "其他");
                            de.greenrobot.event.EventBus.getDefault().post(
                                    new LoginCompleteEvent(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (UserPrefs.hasValidUser()) {
                                                openRankPage();
                                            }
                                        }
                                    }));
                        }
                    }

                    @Override
                    public void onClick(View v) {
                        try {
                            DataCollector.a().a(v);
                        } catch (Throwable t) {
                        }
                        handleClick(v);
                    }
                });
    }

    private List<BannerItem> convertBannerItems(List<RecBannerEntity.DataBean> beans) {
        // When CollectionUtils.a rejects the list, the shared immutable empty list comes back.
        // Otherwise a new ArrayList holds one RecBannerItem per bean, in order, so the caller may
        // add to it.
        if (!CollectionUtils.a(beans)) {
            return Collections.emptyList();
        }
        List<BannerItem> out = new ArrayList();
        for (int i = 0; i < beans.size(); i++) {
            RecBannerEntity.DataBean b = beans.get(i);
            out.add(new RecBannerItem(b));
        }
        return out;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DebugLog.e) {
            DebugLog.b("kg_miniapp", getClass().getSimpleName() + " onResume");
        }
        if (bannerView != null) {
            // The banner is restarted through a(), and the resume time is recorded for onPause's
            // duration sum.
            bannerView.a();
        }
        resumeTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (DebugLog.e) {
            DebugLog.b("kg_miniapp", getClass().getSimpleName() + " onPause");
        }
        if (bannerView != null) {
            bannerView.b();
        }
        // Adds the span since onResume to the total. For example, resuming at 1000 ms and pausing
        // at 4000 ms adds 3000, and a later 10000–12000 span brings the total to 5000.
        this.stayDuration = SystemClock.elapsedRealtime() - resumeTime + this.stayDuration;
        resumeTime = 0L;
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // The banner is also paused on the fragment-level pause, and it restarts in
        // onFragmentResume.
        if (bannerView != null) {
            bannerView.b();
        }
    }

    private void reportPlayDuration() {
        if (DebugLog.e) {
            DebugLog.b("kg_miniapp", "statistics: " +
                    StatisticsKeys.jV.a() + " " + this.stayDuration);
        }
        // A zero total sends nothing. Otherwise the summed milliseconds go out as the spt value of
        // event jV.
        if (this.stayDuration > 0L) {
            StatisticsReporter.a(
                    new StatisticsEvent(
                            KGCommonApplication.getContext(), StatisticsKeys.jV)
                            .setSpt(String.valueOf(this.stayDuration)));
        }
    }

    @Override
    public void onFragmentResumeAfterPause() {
        super.onFragmentResumeAfterPause();
        // Only a return from recharging refreshes the counts. The flag is cleared first, so each
        // recharge visit causes one refresh.
        if (this.rechargeStarted) {
            this.rechargeStarted = false;
            refreshCoinCounts();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Duration is reported before teardown; the EventBus and GameHomeManager subscriptions
        // made when the view was created are both undone here.
        reportPlayDuration();
        if (bannerView != null) {
            bannerView.c();
        }
        EventBus.getDefault().unregister(this);
        GameHomeManager.getInstance().unobserve(this);
    }

    public void onGameDataChanged(GameHomeState arg) {
        // After the first start, the state is applied at once. Before that, the refresh is posted
        // on the root view after computeRefreshDelay, and any pending post is removed first, so a
        // burst of changes applies the latest state only once. With no root view, nothing is
        // scheduled.
        if (isFragmentFirstStartInvoked()) {
            refreshRunnable.run();
        } else {
            View root = getView();
            if (root != null) {
                root.removeCallbacks(refreshRunnable);
                root.postDelayed(refreshRunnable, computeRefreshDelay());
            }
        }
    }

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // A delayed post can arrive late, so all work is skipped when isAlive is false. The
            // latest state is read from the manager rather than taken from the triggering change.
            if (GameListFragment.this.isAlive()) {
                applyGameState(GameHomeManager.getInstance().getCallback().getState());
                setupTabs();
            }
        }
    };

    private long computeRefreshDelay() {
        return Math.max(FragmentViewBase.a,
                FragmentViewBase.a -
                        (SystemClock.elapsedRealtime() - this.createTime));
    }

    /**
     * 返回礼物队列是否暂停。
     */
    final boolean isGiftLocked() {
        return GiftQueue.getInstance().isPaused();
    }

    public void applyGameState(GameHomeState state) {
        if (state == null) return;
        // The state counts as content when buildHomeItems, fed the recent, hot and category games
        // with an empty second list, yields more than one item. Otherwise a loaded state shows the
        // error view, and a not-yet-loaded state leaves the loading view as it is.
        if (GameHomeManager.buildHomeItems(
                state.getRecentGames(), new ArrayList(), state.getHotGames(), state.getCategoryGames()).size() > 1) {
            loadingView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            getTitleDelegate().v(-1);
            scrollableLayout.setVisibility(View.VISIBLE);
            // Only the first content state requests the rank activity, banners and wallet counts;
            // later states just redraw the grid and layout.
            if (this.firstLoad) {
                this.firstLoad = false;
                loadRankActivity(false);
                loadBanners();
                refreshCoinCounts();
            }
        } else if (state.isLoaded()) {
            errorView.setVisibility(View.VISIBLE);
            getTitleDelegate().v(-16777216);
            TextView errorMsg = (TextView) errorView.findViewById(
                    R.id.d5s);
            errorMsg.setTextColor(getResources().getColor(
                    R.color.skin_primary_text));
            errorMsg.setText("加载失败，轻触屏幕重试");
            loadingView.setVisibility(View.GONE);
            scrollableLayout.setVisibility(View.GONE);
        }
        // These run for every non-null state, whichever branch was taken above.
        updateRecommendList(state);
        updateLayoutState();
    }

    private void updateRecommendList(GameHomeState state) {
        if (state == null) return;
        // Old rows are cleared before each rebuild, so repeated states never stack rows. With no
        // new games, header and container are both hidden, and updateLayoutState reads that when
        // picking tab colors.
        newGamesContainer.removeAllViews();
        if (state.getNewGames().size() > 0) {
            newGamesHeader.setVisibility(View.VISIBLE);
            newGamesContainer.setVisibility(View.VISIBLE);
            populateGameGrid(state.getNewGames());
            return;
        }
        newGamesHeader.setVisibility(View.GONE);
        newGamesContainer.setVisibility(View.GONE);
    }

    public void onEvent(ClassifyChangedEvent event) {
        // A ClassifyChangedEvent refreshes both wallet counts and the title avatar.
        refreshCoinCounts();
        loadTitleAvatar();
    }

    public void onEventMainThread(FlagHolder flagHolder) {
        // EventBus delivers this on the main thread; flag true calls D_() and false calls lF_().
        if (flagHolder.flag) {
            D_();
        } else {
            lF_();
        }
    }

    public void refreshCoinCounts() {
        String userId = String.valueOf(UserPrefs.getValidUserId());
        // combineLatest emits once both wallet requests have produced a value and pairs them as
        // (coin total, dou count). A missing entity or missing data counts as 0; for example, a
        // null coin result and a dou result with kNum 30 give (0, 30).
        Observable.combineLatest(
                WalletApi.fetchKcoin(userId),
                WalletApi.fetchKdou(userId),
                new Func2() {
                    @Override
                    public Object call(Object o, Object o2) {
                        return combineCounts((KCoinEntity) o, (KDouEntity) o2);
                    }

                    public Pair<Integer, Integer> combineCounts(KCoinEntity kCoinEntity, KDouEntity kDouEntity) {
                        int i = 0;
                        int i2 = (kCoinEntity == null || kCoinEntity.getData() == null) ? 0 : kCoinEntity.getData().getTotalKb();
                        if (!(kDouEntity == null || kDouEntity.getData() == null)) {
                            i = kDouEntity.getData().getKNum();
                        }
                        return new Pair(i2, i);
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object pair) {
                        applyCounts((Pair) pair);
                    }

                    public void applyCounts(Pair<Integer, Integer> pair) {
                        kCoinHolder.showCount(pair.first);
                        kDouHolder.showCount(pair.second);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        DebugLog.c((Throwable) o);
                    }
                });
    }

    private void populateGameGrid(List<AppItem> apps) {
        newGamesAdapter = new AppItemListAdapter(apps);
        int count = newGamesAdapter.getCount();
        // Builds one row per pair of items: i steps by two, with item i on the left and item i + 1
        // on the right. For example, six items make three rows: 0–1, 2–3 and 4–5.
        for (int i = 0; i < count; i += 2) {
            GameCardHolder holder = newGamesAdapter.createViewHolder(newGamesContainer, i);
            AppItem left = newGamesAdapter.getItem(i);
            AppItem right = newGamesAdapter.getItem(i + 1);
            holder.bind(left, right);
            newGamesContainer.addView(holder.getRoot());
            // Each icon keeps its AppItem as the view tag, and the click listener reads it back,
            // so tag and listener have to be set together.
            holder.getLeftIcon().setTag(left);
            holder.getRightIcon().setTag(right);
            holder.getLeftIcon().setOnClickListener(createItemClickListener());
            holder.getRightIcon().setOnClickListener(createItemClickListener());
        }
    }

    private View.OnClickListener createItemClickListener() {
        return new View.OnClickListener() {
            public void handleClick(View v) {
                Object tag = v.getTag();
                // A view without a tag is ignored; otherwise the tagged AppItem is launched from
                // the clicked view.
                if (tag == null) {
                    return;
                }
                GameLauncher.launchGameFromView(v, (AppItem) tag);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.a().a(v);
                } catch (Throwable t) {
                }
                handleClick(v);
            }
        };
    }

    private void loadBanners() {
        MiniAppApi.getRecommendBanners().b(Schedulers.io())
                .a(AndroidSchedulers.mainThread())
                .a(bindToLifecycle())
                .a(new Action1() {
                    @Override
                    public void call(Object o) {
                        applyBanners((RecBannerEntity) o);
                    }

                    public void applyBanners(RecBannerEntity entity) {
                        // A null entity, null data or an empty list hides the banner. Either way
                        // updateLayoutState runs afterwards, because banner visibility decides the
                        // tab color scheme.
                        if (entity != null && entity.getData() != null
                                && entity.getData().size() > 0) {
                            bannerContainer.setVisibility(View.VISIBLE);
                            bannerView.setVisibility(View.VISIBLE);
                            List<BannerItem> banners = convertBannerItems(entity.getData());
                            // With exactly two banners, the list is appended to itself to give A,
                            // B, A, B, and the double-expand size is turned on. Any other count is
                            // used as is, with it off.
                            if (banners.size() == 2) {
                                bannerView.setDoubleExpandItemSize(true);
                                banners.addAll(banners);
                            } else {
                                bannerView.setDoubleExpandItemSize(false);
                            }
                            bannerView.setDataList(banners);
                            // The new list is handed over first, then d() and a() are called on
                            // the banner.
                            bannerView.d();
                            bannerView.a();
                        } else {
                            hideBanner();
                        }
                        updateLayoutState();
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable throwable) {
                        // A failed request hides the banner just like an empty result does.
                        DebugLog.c(throwable);
                        hideBanner();
                        updateLayoutState();
                    }
                });
    }

    public void hideBanner() {
        bannerContainer.setVisibility(View.GONE);
        bannerView.setVisibility(View.GONE);
    }

    /**
     * 拉取冲榜活动信息，按本地记录决定是否弹出活动弹框。
     *
     * @param fromLink 为 true 时直接弹框。
     */
    private void loadRankActivity(final boolean fromLink) {
        // The config applies only when errcode is 0 and game_id is non-zero. The game id is then
        // dispatched to GameHomeManager as a CodeResult and the entry text is set, before any
        // dialog decision is made.
        DebugLog.d("kg_miniapp", "RankActivityInfoEntity");
        MiniAppApi.getActivityConfig().b(Schedulers.io())
                .a(AndroidSchedulers.mainThread())
                .b(Schedulers.io())
                .a(bindToLifecycle())
                .a(new Action1() {
                    @Override
                    public void call(Object o) {
                        applyActivityInfo((RankActivityInfoEntity) o);
                    }

                    public void applyActivityInfo(RankActivityInfoEntity info) {
                        TextView entryText = (TextView) findViewById(R.id.ksy);
                        if (info != null && info.getErrcode() == 0) {
                            if (DebugLog.e) {
                                DebugLog.d("kg_miniapp", "RankActivityInfoEntity gson:" + new Gson().toJson(info));
                            }

                            if (info.getData() != null && info.getData().getGame_id() != 0) {
                                int gameId = info.getData().getGame_id();
                                CodeResult cacheBean = new CodeResult(gameId);
                                GameHomeManager.getInstance().getCallback().dispatch(cacheBean);
                                entryText.setText("冲榜送VIP");
                                // rightViewClick is given to every rank dialog shown below. It
                                // opens the rank page, going through login first when there is no
                                // valid user.
                                View.OnClickListener rightViewClick = new View.OnClickListener() {
                                    public void handleClick(View v) {
                                        if (UserPrefs.hasValidUser()) {
                                            openRankPage();
                                            return;
                                        }
                                        NavigationUtils.startLoginFragment(getContext(), "其他");
                                        EventBus.getDefault().post(
                                                new LoginCompleteEvent(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (UserPrefs.hasValidUser()) {
                                                            openRankPage();
                                                        }
                                                    }
                                                })
                                        );
                                    }

                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            DataCollector.a().a(v);
                                        } catch (Throwable localThrowable) {
                                        }
                                        handleClick(v);
                                    }
                                };
                                // Dialog bookkeeping lives in these preferences. timestamp holds
                                // when the last dialog was shown (-1 when none), knownFromLink is
                                // set by link-triggered loads, and knownEnd (default true) records
                                // that the end dialog was already shown.
                                SharedPreferences rank = getActivity().getSharedPreferences("miniapp_rank_activity_info", 0);
                                SharedPreferences.Editor editor = rank.edit();
                                // A link-triggered load always shows the dialog and sets
                                // knownFromLink, which makes later ordinary loads skip all the
                                // dialog logic below.
                                if (fromLink) {
                                    RankDialogs.showRankDialog(getContext(), info.getData(), rightViewClick, false);
                                    editor.putBoolean("knownFromLink", true);
                                    editor.apply();
                                    return;
                                }
                                long timestamp = rank.getLong("timestamp", -1L);
                                boolean knownFromLink = rank.getBoolean("knownFromLink", false);
                                boolean knownEnd = rank.getBoolean("knownEnd", true);
                                Calendar calendar2 = Calendar.getInstance();
                                calendar2.setTimeInMillis(System.currentTimeMillis());
                                // Calendar field 6 is DAY_OF_YEAR. The year is folded in as
                                // year * 1000 + day, so saved day 365 followed by day 1 of the
                                // next year counts as curDay > saveDay.
                                int curDay = calendar2.get(Calendar.YEAR) * 1000 + calendar2.get(6);
                                calendar2.setTimeInMillis(timestamp);
                                int saveDay = calendar2.get(Calendar.YEAR) * 1000 + calendar2.get(6);
                                if (DebugLog.e) {
                                    DebugLog.b("kg_miniapp", "curDay:" + curDay + " saveDay:" + saveDay);
                                }
                                // Ordinary loads decide by lefttime: 0 or less is treated as
                                // ended, above 0 as running.
                                if (!knownFromLink) {
                                    if (info.getData().getLefttime() <= 0) {
                                        // An ended activity is skipped only when a dialog was
                                        // recorded, the saved day is today or later, and knownEnd
                                        // is true. For example, a running-dialog visit on day 100
                                        // sets knownEnd false, so the first day-100 visit after
                                        // the end still shows the end dialog; a second visit that
                                        // day is skipped.
                                        if (timestamp != -1L && curDay <= saveDay && knownEnd) {
                                            if (DebugLog.e) {
                                                DebugLog.b("kg_miniapp", "结束后再次进入不弹");
                                            }
                                            return;
                                        }
                                        // 活动已结束：未提示过结束则弹一次，礼物队列暂停时不弹。
                                        if (isGiftLocked()) return;
                                        editor.putLong("timestamp", System.currentTimeMillis());
                                        editor.remove("knownFromLink");
                                        editor.putBoolean("knownEnd", true);
                                        editor.apply();
                                        RankDialogs.showRankDialog(getContext(), info.getData(), rightViewClick, false);
                                        return;
                                    }

                                    // A running activity shows its dialog when none was recorded
                                    // or the saved day is before today. Later visits on the same
                                    // day only log.
                                    if (timestamp == -1L || curDay > saveDay) {
                                        // 活动进行中：当天首次进入弹一次，礼物队列暂停时不弹。
                                        if (isGiftLocked()) return;
                                        editor.putLong("timestamp", System.currentTimeMillis());
                                        editor.remove("knownFromLink");
                                        RankDialogs.showRankDialog(getContext(), info.getData(), rightViewClick, false);
                                    } else if (DebugLog.e) {
                                        DebugLog.b("kg_miniapp", "活动中再次进入不弹");
                                    }
                                    // Every running-activity visit that reaches this point marks
                                    // knownEnd false, so the end dialog becomes due again once
                                    // lefttime drops to 0. A gift-locked return skips this write.
                                    editor.putBoolean("knownEnd", false);
                                    editor.apply();
                                }
                            }
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleError((Throwable) o);
                    }

                    // Failures are only logged; the entry text stays as it was and no dialog
                    // appears.
                    public void handleError(Throwable throwable) {
                        if (DebugLog.e) {
                            DebugLog.d("kg_miniapp", "RankActivityInfoEntity gameListFragment:failed" + throwable.getMessage());
                        }
                        DebugLog.c(throwable);
                    }
                });
    }

    private void onActivityEntryClick() {
        // The checks run in order and the first failure ends the tap: DisplayUtils.Q, then the
        // online state, then an API level below 21 (Android 5.0), which shows a toast. Only after
        // these does the web page open, or login run first when there is no valid user.
        if (!DisplayUtils.Q(getActivity())) {
            ToastUtils.b(getActivity(), getActivity().getResources().getString(R.string.c2a));
        } else if (!EnvManager.isOnline()) {
            DisplayUtils.a(getActivity(),
                    null, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    });
        } else if (Build.VERSION.SDK_INT < 21) {
            ToastUtils.a(getActivity(), "安卓 5.0 以下系统不支持该功能");
        } else if (UserPrefs.hasValidUser()) {
            openWebActivity();
        } else {
            NavigationUtils.startLoginFragment(getActivity(), "其他");
            EventBus.getDefault().post(new LoginCompleteEvent(new Runnable() {
                @Override
                public void run() {
                    if (UserPrefs.hasValidUser()) {
                        openWebActivity();
                    }
                }
            }));
        }
    }

    private void openWebActivity() {
        // The page address and display flags reach KGFelxoWebFragment through the bundle keys. The
        // matchEntryClick statistic is sent after the fragment is started.
        Bundle bundle = new Bundle();
        bundle.putString(
                "web_url", "https://activity.example/vo-activity/e8e3f580-56e3-11ea-bdd6-2938438cfef4/match.html"
        );
        bundle.putBoolean("felxo_fragment_has_playing_bar", false);
        bundle.putBoolean("is_hide_titlebar", true);
        bundle.putBoolean("is_show_title_back_arrow", true);
        bundle.putBoolean("skin_change", false);
        FragmentLauncher.startFragment(KGFelxoWebFragment.class, bundle);
        StatisticsReporter.a(
                new StatisticsEvent(
                        KGCommonApplication.getContext(),
                        StatisticsKeys.matchEntryClick));
    }

    /**
     * Requires network access and the online environment. The rank page is started from the
     * current top fragment. When there is none, AppUtils.reportUnexpectedState() is called instead.
     */
    final void openRankPage() {
        if (!NetworkUtils.o(KGCommonApplication.getContext())) {
            ToastUtils.b(getActivity(), getActivity().getResources().getString(R.string.c2a));
        } else if (!EnvManager.isOnline()) {
            DisplayUtils.T(getContext());
        } else {
            AbsFrameworkFragment fragment = MiniAppLauncher.getTopFragment();
            if (fragment != null) {
                fragment.startFragment(RankMainFragment.class, (Bundle) null);
                // Sent only when a top fragment existed to start the rank page from.
                StatisticsReporter.a(new EasyTraceTask(StatisticsKeys.jX));
                if (DebugLog.e) {
                    DebugLog.b("kg_miniapp", "statistics: " + StatisticsKeys.jX.a());
                }
            } else {
                AppUtils.reportUnexpectedState();
            }
        }
    }

    public void setCurrentTab(int position) {
        this.currentTab = position;
        // currentTab is kept in step with the tab view, so getScrollableView follows the selected
        // tab.
        this.classifyTabView.setCurrentItem(position);
    }

    /**
     * Returns null while classifyFragments holds no entry at currentTab.
     */
    @Override
    public View getScrollableView() {
        if (this.currentTab < this.classifyFragments.size()
                && this.classifyFragments.get(this.currentTab) != null) {
            return this.classifyFragments.get(this.currentTab).getScrollableView();
        }
        return null;
    }

    @Override
    public void onScroll(int maxY, int distance, int startY) {
        // Title background alpha follows the scroll position with integer division. For example,
        // maxY 50 with distance 100 gives 50 * 255 / 100 = 127; maxY 0 gives 0 and maxY equal to
        // distance gives 255.
        getTitleDelegate().setBackgroundAlpha(maxY * 255 / distance);
    }

    private void updateLayoutState() {
        // A one-shot layout listener, like the one in updateContentHeight. After the next layout
        // the header scroll limit becomes topLayout's height minus the title bar, for example 600
        // - 150 = 450 px. Each call adds a fresh listener, so it runs on every applyGameState and
        // banner result.
        this.topLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = GameListFragment.this.topLayout.getHeight() - GameListFragment.this.getTitleDelegate().getTitleBar().getHeight();
                GameListFragment.this.scrollableLayout.setMaxY(height, true);
                GameListFragment.this.topLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // The empty-header scheme applies only when both the banner and the new-games container
        // are GONE; INVISIBLE still counts as shown.
        if (this.bannerView.getVisibility() == View.GONE
                && this.newGamesContainer.getVisibility() == View.GONE) {
            updateTabColors(true);
        } else {
            updateTabColors(false);
        }
    }

    @Override
    public void onFragmentResume() {
        if (this.bannerView != null) {
            // The banner paused in onFragmentPause restarts before the superclass resume runs.
            this.bannerView.a();
        }
        super.onFragmentResume();
    }

    @Override
    public void d_(int position) {
        try {
            // The selection is recorded with DataCollector, any failure ignored, and then becomes
            // currentTab.
            DataCollector.a().a((Object) this);
        } catch (Throwable localThrowable) {
        }
        setCurrentTab(position);
    }

    /**
     * These callbacks and the tab and action hooks below have empty bodies, so they have no effect
     * on this page.
     */
    @Override
    public void b_(int position) {

    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public int getStatusBarActionType() {
        return 1;
    }

    @Override
    public void h_(int state) {

    }

    @Override
    public void setTabVisible(boolean show) {

    }

    @Override
    public void setOnTabChangeListener(MgrFragment.TabListener l) {

    }

    @Override
    public void onAction(MotionEvent ev, int id, int position, int action) {

    }
}
