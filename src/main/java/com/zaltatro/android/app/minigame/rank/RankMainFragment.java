/*
 * Shows the ranking home page: a game carousel above swipeable ranking tabs, with a blurred
 * background and an optional ranking-activity banner. GameHomeManager state reaches
 * onGameListUpdated, which runs or defers refreshTask. That task calls showGameList, which orders
 * the list once in updateGameList and builds the carousel in setupScrollView. Carousel selection
 * goes through showSelectItem, which records the focused game in the item adapter, swaps the
 * background and refreshes the current tab. Activity info from loadRankActivityInfo is applied by
 * RankMainFragment$1, which shares gameList, scrollView, wrapperAdapter and the activity fields
 * through package-private access.
 */
package com.zaltatro.android.app.minigame.rank;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.arch.lifecycle.Observer;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.app.miniapp.widget.discretescrollview.DiscreteScrollView;
import com.zaltatro.android.app.miniapp.widget.discretescrollview.InfiniteScrollAdapter;
import com.zaltatro.android.app.miniapp.widget.discretescrollview.transform.ItemScaleTransformer;
import com.zaltatro.android.app.minigame.GameBaseFragment;
import com.zaltatro.android.app.minigame.GameHomeManager;
import com.zaltatro.android.app.minigame.GameHomeState;
import com.zaltatro.android.app.minigame.GameLauncher;
import com.zaltatro.android.app.minigame.api.MiniAppApi;
import com.zaltatro.android.app.minigame.api.RankActivityInfoEntity;
import com.zaltatro.android.app.minigame.data.PlayedGamesLoader;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.minigame.rank.detail.RankListFragmentMiniGame;
import com.zaltatro.android.app.minigame.utils.PageStayTimer;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.PageTitle;
import com.zaltatro.common.base.uiframe.FragmentViewBase;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BitmapBlurUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 排行榜首页
 *
 */
@FragmentId(id = 333297363)
@PageTitle(title = "")
public class RankMainFragment extends GameBaseFragment implements Observer<GameHomeState>,
        DelegateHelper.DelegateListener {
    /**
     * Stays null until setupScrollView runs, which is why showGameList and showContent check it.
     */
    private GameListAdapter itemAdapter;
    /**
     * The two background views take turns; fadeInBackground crossfades from whichever is visible
     * to the other.
     */
    private ImageView bgImageFirst;
    private ImageView bgImageSecond;
    private View contentView;
    private View loadingView;
    private View errorView;
    private Button retryButton;
    /**
     * At most one countdown runs: showRankActivityCountdown cancels the previous one and onDestroy
     * cancels the last.
     */
    private CountDownTimer activityTimer;
    /**
     * Each row holds a value passed as showRank's first argument at [0], and a string resource id
     * for the tab title at [1].
     */
    private int[][] tabs = {
    };
    /**
     * One child ranking fragment per tabs row, filled in setupTabs; index 1 is the one told about
     * the ranking activity.
     */
    RankListFragmentMiniGame[] tabFragments = new RankListFragmentMiniGame[tabs.length];

    DiscreteScrollView scrollView;

    /**
     * Converts between carousel positions and gameList indices with toRealPosition and
     * toAdapterPosition.
     */
    InfiniteScrollAdapter wrapperAdapter;

    /**
     * Set by the delayed initial scroll; until then showContent does nothing.
     */
    private boolean contentReady = false;
    /**
     * Consumed by the first item-changed callback, which is skipped.
     */
    private boolean ignoreFirstScroll = true;
    /**
     * Initial swipe page, applied in setupTabs.
     */
    private int currentTab = 1;

    /**
     * Carousel order built once by updateGameList; later updates replace entries in place, so
     * indices captured by posted runnables keep pointing at the same games.
     */
    List<AppItem> gameList = new ArrayList<>();
    /**
     * Index in gameList of the first merged item, where the carousel starts.
     */
    private int centerPosition = 0;
    /**
     * Taken when the fragment object is constructed, not when its view is created.
     */
    private long createTime = SystemClock.elapsedRealtime();
    // 排行活动对应的游戏id
    int rankActivityGameId = 0;
    ConstraintLayout rankActivityBanner;
    RelativeLayout hintLayout;
    /**
     * Read by the carousel listener and the posted runnables to choose refreshRankActivity's flag.
     */
    boolean rankActivityEnded = false;//活动是否已经结束
    /**
     * Updated only from DialogVisibilityEvent; every dialog-opening path checks it.
     */
    boolean dialogShown = false;//弹窗是否已经显示
    /**
     * Started and stopped from both the activity-level and the fragment-level resume and pause
     * callbacks.
     */
    private PageStayTimer statisticsHelper = new PageStayTimer(getClass());

    @Override
    public void onChanged(GameHomeState gameHomeState) {
        // Every state change goes through the same immediate-or-deferred refresh path.
        onGameListUpdated(gameHomeState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bzs, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        statisticsHelper.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        statisticsHelper.stop();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        statisticsHelper.start();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        statisticsHelper.stop();
    }

    /**
     * Fetches activity config off the main thread and applies it on the main thread through
     * RankMainFragment$1; showDialog true also opens the dialog. Failures are only logged, leaving
     * banner and hint as they were.
     */
    private void loadRankActivityInfo(final boolean showDialog) {
        MiniAppApi.getActivityConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new RankMainFragment$1(this, showDialog), new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.d("kg_miniapp", "RankActivityInfoEntity:failed");
                        DebugLog.printStackTrace(throwable);
                    }
                });
    }

    /**
     * With an empty gameList nothing is shown, since findSelectedIndex then returns 0 and the size
     * check fails.
     */
    private void updateTabContent(int position) {
        int selectIndex = findSelectedIndex();
        if (gameList.size() > selectIndex) {
            tabFragments[position].showRank(tabs[position][0],
                    gameList.get(selectIndex));
        }
    }

    /**
     * A focused id of 0 means no focus; both that and an id not found in gameList fall back to
     * index 0.
     */
    private int findSelectedIndex() {
        int selectedGameId = itemAdapter.getFocusedGameId();
        if (selectedGameId == 0) {
            return 0;
        }

        for (int i = 0; i < gameList.size(); i++) {
            if (gameList.get(i).gameId == selectedGameId) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Before the fragment's first start, updates are debounced: each one removes the pending task
     * and reposts it, so a burst collapses into one run. Without a view the update is dropped.
     */
    public void onGameListUpdated(GameHomeState gameHomeState) {
        if (isFragmentFirstStartInvoked()) {
            refreshTask.run();
        } else {
            View view = getView();
            if (view != null) {
                view.removeCallbacks(refreshTask);
                view.postDelayed(refreshTask, getRefreshDelay());
            }
        }
    }

    /**
     * Reads the latest state from GameHomeManager rather than the one that triggered it, so a
     * delayed run uses current data. It does nothing once the fragment is no longer alive.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (RankMainFragment.this.isAlive()) {
                showGameList(GameHomeManager.getInstance().getCallback().getState());
            }
        }
    };

    private long getRefreshDelay() {
        return Math.max(FragmentViewBase.LIFECYCLE_DELAY, FragmentViewBase.LIFECYCLE_DELAY - (SystemClock.elapsedRealtime() -
                createTime));
    }

    /**
     * A null state changes nothing. A refreshing state shows the content and reapplies the list.
     * Any other state shows the error view, with the retry title only when the network is
     * unavailable.
     */
    private void showGameList(GameHomeState state) {
        if (state != null) {
            if (state.isRefreshing()) {
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                updateGameList(state.getCategoryGames());
                if (itemAdapter != null) {
                    itemAdapter.setItems(gameList);
                    // Rebinds the carousel after updateGameList replaced entries.
                    scrollView.getAdapter().notifyDataSetChanged();
                    int selectIndex = findSelectedIndex();
                    if (gameList.size() > selectIndex) {
                        loadBackground(gameList.get(selectIndex));
                    }
                }
                // Activity info is fetched without a dialog, and only until a game id is known.
                if (rankActivityGameId == 0) {
                    loadRankActivityInfo(false);
                }
            } else {
                contentView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                TextView tv = errorView.findViewById(R.id.d5s);
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    tv.setText("");
                } else {
                    tv.setText(com.zaltatro.common.R.string.commond_retry_title);
                }
                loadingView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        enableSwipeDelegate(this);
        setupFragmentViews();
        setupTabs(savedInstanceState);
        initScrollView(v);
        bgImageFirst = v.findViewById(R.id.l50);
        bgImageSecond = v.findViewById(R.id.l52);
        rankActivityBanner = v.findViewById(R.id.l53);
        hintLayout = v.findViewById(R.id.l5_);
        contentView = v.findViewById(R.id.l58);
        loadingView = v.findViewById(R.id.c6p);
        errorView = v.findViewById(R.id.d5n);
        retryButton = v.findViewById(R.id.ml);
        retryButton.setOnClickListener(new View.OnClickListener() {
            public void onRetryClick(View v) {
                // Reruns the same played-games load that onViewCreated starts.
                GameHomeManager.getInstance().getCallback().execute(PlayedGamesLoader.loadPlayedGames());
            }

            @Override
            public void onClick(View v) {
                // Tracking failures are swallowed so the retry still runs.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable throwable) {

                }
                onRetryClick(v);
            }
        });
        // Observation starts before the load; it is paired with unobserve in onDestroyView.
        GameHomeManager.getInstance().observe(this);
        GameHomeManager.getInstance().getCallback().execute(PlayedGamesLoader.loadPlayedGames());
        // The loading view stays until showGameList switches to content or error.
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        // Delivers DialogVisibilityEvent to onEventMainThread; paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    private void setupFragmentViews() {
        enableTitleDelegate();
        initDelegates();
        setupTitleBar();
        getTitleDelegate().setBackButtonVisible(false);
        getTitleDelegate().setTitle((CharSequence) "");
    }

    /**
     * After a restore, the child fragments are found by their title tag instead of being
     * recreated, so two tabs with the same title would resolve to one fragment. A fresh start
     * creates them with this fragment's arguments.
     */
    private void setupTabs(Bundle savedInstanceState) {
        getSwipeDelegate().setTabCount(tabs.length);
        SwipeDelegate.PageAdapter adapter = new SwipeDelegate.PageAdapter();
        for (int i = 0; i < tabs.length; i++) {
            String title = getString(tabs[i][1]);
            RankListFragmentMiniGame fragment;
            if (savedInstanceState != null) {
                fragment = (RankListFragmentMiniGame) getChildFragmentManager().findFragmentByTag(title);
            } else {
                fragment = new RankListFragmentMiniGame();
                fragment.setArguments(getArguments());
            }
            tabFragments[i] = fragment;
            adapter.addPage(fragment, title, title);
        }
        // currentTab becomes both the adapter's initial page and the selected item, without
        // animation.
        getSwipeDelegate().setAdapter(adapter, currentTab);
        getSwipeDelegate().setCurrentItem(currentTab, false);
        RankTabView tabView = (RankTabView) getSwipeDelegate().getTabView();
        tabView.applyTabColors();
    }

    private void initScrollView(View v) {
        scrollView = v.findViewById(R.id.l51);
        addIgnoredView(scrollView);
    }

    /**
     * Runs once, from updateGameList, when the first non-empty list arrives. It wraps a new
     * GameListAdapter around gameList, schedules the initial scroll and wires the listeners.
     * Because that scroll is posted, contentReady is still false when the closing onPageSelected
     * runs, so that call only tracks the page.
     */
    private void setupScrollView() {
        scrollView.setSlideOnFling(true);
        // updateGameList reassigns gameList before calling this, so the adapter gets the ordered
        // list.
        wrapperAdapter = InfiniteScrollAdapter.wrap(itemAdapter = new GameListAdapter(gameList));
        scrollView.setAdapter(wrapperAdapter);
        scrollToPositionDelayed(centerPosition);
        scrollView.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<GameListAdapter.GameViewHolder>() {
            @Override
            public void onCurrentItemChanged(GameListAdapter.GameViewHolder gameViewHolder, int position) {
                // Null holders and an empty list are ignored.
                if (gameViewHolder != null && gameList.size() != 0) {
                    // The first change after setup is skipped; the posted initial scroll selects
                    // its item itself through showSelectItem.
                    if (ignoreFirstScroll) {
                        ignoreFirstScroll = false;
                        return;
                    }
                    DebugLog.d("kg_miniapp", "rankActivityGameId" + rankActivityGameId + " ========>" + gameList.get(wrapperAdapter.toRealPosition(position)).gameId);
                    // Tab 1 shows the activity only while the centered game is the activity game
                    // and the countdown has not ended.
                    if (rankActivityGameId == gameList.get(wrapperAdapter.toRealPosition(position)).gameId && !rankActivityEnded) {
                        tabFragments[1].refreshRankActivity(true);
                    } else {
                        tabFragments[1].refreshRankActivity(false);
                    }
                    // position is a wrapper position, so it is converted before it indexes
                    // gameList.
                    showSelectItem(wrapperAdapter.toRealPosition(position));

                }
            }
        });

        scrollView.addScrollStateChangeListener(new DiscreteScrollView.ScrollStateChangeListener<GameListAdapter.GameViewHolder>() {
            @Override
            public void onScrollStart(GameListAdapter.GameViewHolder currentItemHolder, int adapterPosition) {
                if (gameList.size() == 0) {
                    return;
                }
                if (DebugLog.enabled) {
                    DebugLog.log("kg_miniapp", "onScrollStart: " + adapterPosition);
                }
                // The holder is rebound with false when scrolling starts and with true when it
                // ends, each time with the game at the converted index.
                currentItemHolder.bind(false, gameList.get(wrapperAdapter.toRealPosition(adapterPosition)));
            }

            @Override
            public void onScrollEnd(GameListAdapter.GameViewHolder currentItemHolder, int adapterPosition) {
                if (gameList.size() == 0) {
                    return;
                }
                if (DebugLog.enabled) {
                    DebugLog.log("kg_miniapp", "onScrollEnd: " + adapterPosition);
                }
                currentItemHolder.bind(true, gameList.get(wrapperAdapter.toRealPosition(adapterPosition)));
            }

            @Override
            public void onScroll(float scrollPosition, int currentPosition, int newPosition,
                                 GameListAdapter.GameViewHolder currentHolder, GameListAdapter.GameViewHolder newCurrent) {
            }
        });

        scrollView.setItemTransformer(new ItemScaleTransformer.Builder(new ScaleTransformer())
                .setMinScale(1f)
                .setMaxScale(1.2f)
                .build());

        onPageSelected(getSwipeDelegate().getCurrentItem());
    }

    /**
     * Runs 50 ms later: it marks content ready, selects the item by gameList index, then jumps
     * without animation to the matching wrapper position.
     */
    private void scrollToPositionDelayed(final int position) {
        DebugLog.d("kg_miniapp", "init scroll");
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                contentReady = true;
                showSelectItem(position);
                int pos = wrapperAdapter.toAdapterPosition(position);
                scrollView.scrollToPosition(pos);
                DebugLog.d("kg_miniapp", "init scroll");
            }
        }, 50);

    }

    /**
     * Takes a gameList index. Negative indices are ignored, and so is re-selecting the focused
     * game, which keeps background and tab from reloading. Otherwise it shows the hint only for
     * the activity game, records the focus, swaps the background and refreshes the current tab.
     */
    final void showSelectItem(int position) {
        if (position < 0) {
            return;
        }
        if (DebugLog.enabled) {
            DebugLog.log("kg_miniapp", "showSelectItem: " + position);
            DebugLog.log("kg_miniapp", "showSelectItem: destination" + wrapperAdapter.toAdapterPosition(position));
        }
        // The index must be below gameList.size(); callers pass converted wrapper positions or
        // indices found by scanning gameList.
        AppItem item = gameList.get(position);
        int selectedGameId = itemAdapter.getFocusedGameId();
        if (item.gameId == selectedGameId) {
            return;
        }
        if (DebugLog.enabled) {
            DebugLog.log("kg_miniapp", "gameId: " + item.gameId);
        }
        if (item.gameId == rankActivityGameId) {
            hintLayout.setVisibility(View.VISIBLE);
        } else {
            hintLayout.setVisibility(View.GONE);
        }
        // Focus must be recorded before updateTabContent, which finds the game again through
        // findSelectedIndex.
        itemAdapter.setFocusedGameId(item.gameId);
        loadBackground(item);
        updateTabContent(getSwipeDelegate().getCurrentItem());
    }

    /**
     * Linear search returning the first entry with that id, or null when none has it.
     */
    final AppItem findGameById(int gameId) {
        for (AppItem item : gameList) {
            if (item.gameId == gameId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Rebinds the hint click to reload activity info with the dialog, then starts or replaces the
     * countdown. lefttime is used directly as CountDownTimer milliseconds; 0 or below marks the
     * activity ended at once, without refreshing tab 1.
     */
    final void showRankActivityCountdown(RankActivityInfoEntity.DataBean dataBean) {
        final TextView rankActivity = hintLayout.findViewById(R.id.l5b);
        hintLayout.setOnClickListener(new View.OnClickListener() {
            public void onHintClick(View v) {
                loadRankActivityInfo(true);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable throwable) {

                }
                onHintClick(v);
            }
        });
        if (activityTimer != null) {
            activityTimer.cancel();
        }
        if (dataBean.getLefttime() > 0) {
            rankActivityEnded = false;
            // Ticks once a minute, matching the minute resolution of the text.
            activityTimer = new CountDownTimer(dataBean.getLefttime(), 60 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Example: 5,400,000 ms left gives hour 1 and minu 90 - 60 = 30.
                    int hour = (int) (millisUntilFinished / (60 * 60 * 1000));
                    int minu = (int) (millisUntilFinished / (60 * 1000) - hour * 60);

                    String countdownText = "距离活动结束：" + hour + "" + minu + "";
                    SpannableStringBuilder spannableString = new SpannableStringBuilder(countdownText);
                    spannableString.setSpan(new AbsoluteSizeSpan(20, true), countdownText.indexOf("") + 1, countdownText.indexOf(""), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    spannableString.setSpan(new AbsoluteSizeSpan(20, true), countdownText.indexOf("") + 1, countdownText.indexOf(""), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    rankActivity.setText(spannableString);
                }

                @Override
                public void onFinish() {
                    String end = "活动已经结束，查看获奖名单 >";
                    SpannableStringBuilder spannableString = new SpannableStringBuilder(end);
                    // Characters 7 to 13 are bold: the text after the comma, up to the final >.
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD), 7, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    rankActivity.setText(spannableString);
                    // From here on, the carousel listener and the posted runnables also stop
                    // showing the activity in tab 1.
                    rankActivityEnded = true;
                    tabFragments[1].refreshRankActivity(false);
                }
            };
            activityTimer.start();
        } else {
            rankActivityEnded = true;
            String end = "活动已经结束，查看获奖名单 >";
            SpannableStringBuilder spannableString = new SpannableStringBuilder(end);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 7, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            rankActivity.setText(spannableString);
        }
    }


    @Override
    public void onDestroy() {
        // Cancelling stops any further ticks or finish callback from touching the views.
        if (activityTimer != null) {
            activityTimer.cancel();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(RankDialogs.DialogVisibilityEvent event) {
        // EventBus calls this on the main thread, keeping dialogShown in step with dialog
        // visibility.
        dialogShown = event.shown;
    }

    private void updateGameList(List<AppItem> gameList) {
        // While gameList is empty, each call builds the carousel order from scratch; once it holds
        // items, calls only refresh existing entries.
        if (this.gameList.size() <= 0) {
            List<AppItem> playedList = new ArrayList<>();
            List<AppItem> allList = new ArrayList<>();
            for (AppItem item : gameList) {
                if (item.isPlayed()) {
                    playedList.add(item);
                } else {
                    allList.add(item);
                }
            }
            DebugLog.log("kg_miniapp", "played size: " + playedList.size() + " gameList: " + gameList.size());
            // Both groups sort by hotNum descending, ties by gameId descending.
            Collections.sort(playedList, getHotNumComparator());
            Collections.sort(allList, getHotNumComparator());

            // The last launched game, if played, is swapped to the front; the former front item
            // takes its old slot rather than shifting down.
            for (int i = 0; i < playedList.size(); i++) {
                if (playedList.get(i).gameId == GameLauncher.lastGameId) {
                    Collections.swap(playedList, i, 0);
                    break;
                }
            }

            List<AppItem> mergedList = new ArrayList<>();
            List<AppItem> newList = new ArrayList<>();

            mergedList.addAll(playedList);
            mergedList.addAll(allList);
            int size = mergedList.size();
            // Even merged indices go in from last to first, then odd ones in order, so the first
            // merged item sits in the middle with neighbours alternating around it. Example: A B C
            // D E becomes E C A B D, with centerPosition 2 pointing at A.
            for (int i = size - 1; i >= 0; i--) {
                if (i % 2 == 0) {
                    newList.add(mergedList.get(i));
                }
            }
            centerPosition = newList.size() - 1;
            for (int i = 0; i < size; i++) {
                if (i % 2 != 0) {
                    newList.add(mergedList.get(i));
                }
            }

            this.gameList = newList;
            if (DebugLog.enabled) {
                StringBuilder sb = new StringBuilder();
                sb.append("centerPos: ").append(centerPosition);
                for (AppItem item : playedList) {
                    sb.append(" ").append(item.label);
                }
                sb.append("\n");
                for (AppItem item : this.gameList) {
                    sb.append(" ").append(item.label);
                }
                DebugLog.log("kg_miniapp", sb.toString());
            }

            if (DebugLog.enabled) {
                DebugLog.log("kg_miniapp", "======> " + centerPosition);
            }
            // The carousel is built only once, when the first non-empty list arrives.
            if (scrollView.getAdapter() == null && this.gameList.size() > 0) {
                setupScrollView();
            }
        } else {
            // Items with a matching gameId are replaced in place. New ids are not added and
            // missing ones are not removed, so the order and centerPosition stay as built.
            for (int i = 0; i < gameList.size(); i++) {
                for (int j = 0; j < this.gameList.size(); j++) {
                    if (gameList.get(i).gameId == this.gameList.get(j).gameId) {
                        this.gameList.set(j, gameList.get(i));
                        break;
                    }
                }
            }
        }
    }

    private Comparator<AppItem> getHotNumComparator() {
        return new Comparator<AppItem>() {
            @Override
            public int compare(AppItem o1, AppItem o2) {
                return compareByHotNum(o1, o2);
            }

            public int compareByHotNum(AppItem o1, AppItem o2) {
                // Higher hotNum first; equal hotNum falls back to higher gameId first.
                int delta = o2.hotNum - o1.hotNum;
                return delta == 0 ? (o2.gameId - o1.gameId) : delta;
            }
        };
    }

    private void loadBackground(AppItem item) {
        // Nothing happens before onViewCreated binds the background views. After that, the icon is
        // loaded as a bitmap, shrunk and blurred on an io thread, and crossfaded in on the main
        // thread.
        if (bgImageFirst == null || bgImageSecond == null) {
            return;
        }
        if (DebugLog.enabled) {
            DebugLog.log("kg_miniapp", "scroll Center: fitListBg");
        }
        com.bumptech.glide.Glide.with(getContext())
                .load(item.iconUrl)
                .asBitmap()
                .into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object o, GlideAnimation glideAnimation) {
                        onBitmapReady((Bitmap) o, glideAnimation);
                    }

                    public void onBitmapReady(Bitmap bitmap, final GlideAnimation<? super Bitmap> animation) {
                        rx.Observable.just(bitmap)
                                .map(new Func1<Bitmap, Drawable>() {
                                    @Override
                                    public Drawable call(Bitmap bitmap) {
                                        // Width is a sixth of the source, capped at 100, and
                                        // height keeps the aspect ratio with integer division.
                                        // Example: a 900 by 600 icon gives 100 by 66, and a 300 by
                                        // 300 icon gives 50 by 50.
                                        int scaled = Math.min(bitmap.getWidth() / 6, 100);
                                        int height = scaled * bitmap.getHeight() / bitmap.getWidth();
                                        bitmap = BitmapBlurUtil.blurWithAlphaOverlayFast(bitmap, scaled,
                                                height, 10, 1);
                                        return new BitmapDrawable(getResources(), bitmap);
                                    }
                                })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Drawable>() {
                                    @Override
                                    public void call(Drawable drawable) {
                                        fadeInBackground(drawable);
                                    }

                                    public void fadeInBackground(Drawable drawable) {
                                        final ImageView outgoing;
                                        final ImageView incoming;
                                        // Whichever view is visible fades out and the other fades
                                        // in, so consecutive loads alternate between them.
                                        if (bgImageFirst.getVisibility() == View.VISIBLE) {
                                            outgoing = bgImageFirst;
                                            incoming = bgImageSecond;
                                        } else {
                                            outgoing = bgImageSecond;
                                            incoming = bgImageFirst;
                                        }
                                        // The incoming view starts transparent so the new image
                                        // does not appear before the animation.
                                        incoming.setAlpha(0f);
                                        incoming.setImageDrawable(drawable);

                                        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
                                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator animation) {
                                                float alpha = (Float) animation.getAnimatedValue();
                                                outgoing.setAlpha(alpha);
                                                incoming.setAlpha(1 - alpha);
                                            }
                                        });
                                        animator.addListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                incoming.setVisibility(View.VISIBLE);
                                                outgoing.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                                super.onAnimationStart(animation);
                                                // Both views are visible during the fade; at the end
                                                // only the incoming one stays visible, which the
                                                // next call uses to pick its outgoing view.
                                                incoming.setVisibility(View.VISIBLE);
                                                outgoing.setVisibility(View.VISIBLE);
                                            }
                                        });
                                        animator.start();
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        onError(throwable);
                                    }

                                    public void onError(Throwable throwable) {
                                        DebugLog.printStackTrace(throwable);
                                    }
                                });
                    }
                });
    }

    /**
     * Ignored until setupScrollView has created itemAdapter and the delayed initial scroll has set
     * contentReady. It then loads the focused game's ranking into the tab at position and reports
     * a tab-click statistic with that tab's title.
     */
    public void showContent(int position) {
        if (itemAdapter == null) {
            return;
        }
        if (!contentReady) {
            return;
        }
        if (DebugLog.enabled) {
            DebugLog.log("kg_miniapp", String.format("rank showContent pos: %s, index: %s", position,
                    findSelectedIndex()));
        }
        updateTabContent(position);
        StatisticsReporter.report(new EasyTraceTask(StatisticsKeys.RANK_TAB_CLICK)
                .setSvar1(getResources().getString(tabs[position][1])));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with observe in onViewCreated, so state updates stop reaching a destroyed view.
        GameHomeManager.getInstance().unobserve(this);
    }

    @Override
    public boolean hasFakeNavigationBar() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getStatusBarActionType() {
        return 1;
    }

    @Override
    public void onPageReselected(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        try {
            DataCollector.getInstance().trackPage(this);
        } catch (Throwable throwable) {

        }
        showContent(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
