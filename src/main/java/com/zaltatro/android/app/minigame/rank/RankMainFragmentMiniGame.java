/*
 * Shows a rank page for mini games: an endlessly wrapping carousel of games sits above swipeable
 * tabs of rank lists, behind a blurred background taken from the focused game's icon. Game data
 * arrives through a GameHomeState observer registered with GameHomeManager. The first refreshing
 * state with games orders them and builds the carousel, and later states replace matching items in
 * place. Every focus change, whether from scrolling or from the activity hint, goes through
 * selectItem, which records the focused game id, toggles the activity banner, crossfades the
 * background and asks the current tab fragment for that game's ranks. While no activity game id is
 * known, each refreshing state fetches the rank activity config, which drives a hint card, a
 * countdown banner, dialogs and the activity state of tab fragment 1.
 */
package com.zaltatro.android.app.minigame.rank;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.zaltatro.android.app.miniapp.MiniAppState;
import com.zaltatro.android.app.miniapp.widget.discretescrollview.DiscreteScrollView;
import com.zaltatro.android.app.miniapp.widget.discretescrollview.InfiniteScrollAdapter;
import com.zaltatro.android.app.miniapp.widget.discretescrollview.transform.ScaleItemTransformer;
import com.zaltatro.android.app.minigame.GameHomeManager;
import com.zaltatro.android.app.minigame.GameHomeState;
import com.zaltatro.android.app.minigame.MiniGameController;
import com.zaltatro.android.app.minigame.MiniGameViewModel;
import com.zaltatro.android.app.minigame.api.MiniAppApi;
import com.zaltatro.android.app.minigame.api.RankActivityInfoEntity;
import com.zaltatro.android.app.minigame.data.MergedGameListLoader;
import com.zaltatro.android.app.minigame.data.PlayedGamesLoader;
import com.zaltatro.android.app.minigame.delegate.MiniGameDelegateFragment;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.app.minigame.entity.AppItem;
import com.zaltatro.android.app.minigame.rank.detail.RankListFragmentMiniGame;
import com.zaltatro.android.app.minigame.rank.detail.RankListViewHolder;
import com.zaltatro.android.app.minigame.utils.PageStayTimer;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.PageTitle;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BitmapBlurUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 小游戏排行主页
 */
@FragmentId(id = 333297363)
@PageTitle(title = "")
public class RankMainFragmentMiniGame extends MiniGameDelegateFragment implements DelegateHelper.DelegateListener {

    /**
     * Carousel of games. It is found in initScrollView, but its adapter is attached only in
     * setupScrollView, once game data exists.
     */
    DiscreteScrollView scrollView;
    ConstraintLayout activityHintLayout;
    MiniGameViewModel rankViewModel;
    /**
     * Wraps rankAdapter so the carousel repeats. Positions it reports are wrapped adapter
     * positions: getRealPosition maps them back to indices in appItems, and getClosestPosition
     * maps an index in appItems to a wrapped position.
     */
    InfiniteScrollAdapter wrapperAdapter;
    GameListAdapter rankAdapter;
    private RelativeLayout activityBannerLayout;
    /**
     * Two stacked background images used for crossfading. The visible one fades out while the
     * other takes the new drawable and fades in, so the two swap roles on every background change.
     */
    private ImageView primaryBgImage, secondaryBgImage;
    private View contentView, loadingView, errorView;
    private Button retryButton;
    /**
     * Each row describes one tab. Index 0 is the rank type passed to showRank. Index 1 is a string
     * resource used as the tab title, the fragment tag and the statistics value.
     */
    private int[][] tabConfigs = new int[][]{};
    /**
     * One rank list fragment per row of tabConfigs, in the same order. The array is sized from
     * tabConfigs when the fragment is constructed and filled in setupTabs.
     */
    RankListFragmentMiniGame[] tabFragments = new RankListFragmentMiniGame[tabConfigs.length];
    /**
     * Set only by the delayed first scroll. Until then showContent returns without refreshing any
     * tab.
     */
    private boolean pageReady = false;
    /**
     * The first item-changed callback after the adapter is attached is dropped, because
     * scrollToPositionDelayed already selects that item itself.
     */
    private boolean skipFirstScroll = true;
    private int defaultTab = 1;
    /**
     * Carousel order built by updateAppItems. The whole list is replaced once, on the first load,
     * and later loads only swap entries in place.
     */
    List<AppItem> appItems = new ArrayList<>();
    /**
     * True when the arguments carry a positive key_game_id. When set, the activity config no
     * longer scrolls the carousel to the activity game.
     */
    boolean hasArgGameId = false;
    private int argGameId = 0;
    /**
     * Index in appItems that the carousel first centers on. It is set in updateAppItems and
     * consumed by setupScrollView.
     */
    private int centerPosition = 0;
    /**
     * Stays 0 until an activity config is received. While it is 0, every refreshing state triggers
     * fetchRankActivityInfo.
     */
    int rankActivityGameId = 0;
    boolean rankActivityEnded = false;
    /**
     * Mirrors DialogVisibilityEvent.shown. While it is true, hint, prize and banner taps open no
     * further rank dialog.
     */
    boolean suppressRankDialog = false;
    /**
     * Created by bindRankActivity and cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bzs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setDelegateListener((DelegateHelper.DelegateListener) this);

        // setupTabs drives the swipe delegate that initTitleBar enables. The tab fragments must
        // also exist before the scroll listeners or the activity config touch tabFragments[1].
        initTitleBar();
        setupTabs(savedInstanceState);
        initScrollView(view);
        primaryBgImage = view.findViewById(R.id.l50);
        secondaryBgImage = view.findViewById(R.id.l52);
        activityHintLayout = view.findViewById(R.id.l53);
        activityBannerLayout = (RelativeLayout) view.findViewById(R.id.l5_);
        contentView = view.findViewById(R.id.l58);
        loadingView = view.findViewById(R.id.c6p);
        errorView = view.findViewById(R.id.d5n);
        retryButton = view.findViewById(R.id.ml);
        retryButton.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               // Tracking sits in a try that swallows any
                                               // Throwable, so a tracking failure does not stop the
                                               // click from being handled.
                                               try {
                                                   DataCollector.getInstance().trackClick(v);
                                               } catch (Throwable e) {
                                               }
                                               // Retry reruns the played-games loader. Its result
                                               // comes back through stateObserver, which switches
                                               // between the error view and the content.
                                               GameHomeManager.getInstance()
                                                       .getCallback()
                                                       .execute(PlayedGamesLoader.loadPlayedGames());
                                           }
                                       }
        );

        // The ViewModel is scoped to this fragment, and its two state holders are bound to
        // GameHomeManager for this fragment's lifetime.
        rankViewModel =
                ViewModelProviders.of(this).get(MiniGameViewModel.class);

        GameHomeManager.getInstance()
                .bind(this, rankViewModel.getGameHomeState(), rankViewModel.getMiniAppState());
        // Removed again in onDestroyView, so each view lifetime holds one registration.
        GameHomeManager.getInstance().observe(stateObserver);
        // Starts the initial game load. The loading view stays up until stateObserver handles the
        // first pending state.
        GameHomeManager.getInstance().getCallback().execute(MergedGameListLoader.loadMergedGames(1, 0));
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        // Needed for onEventMainThread to receive dialog visibility events; it is unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Measures how long the page stays resumed, with start and stop paired to onResume and
     * onPause.
     */
    private PageStayTimer exposureTracker = new PageStayTimer(getClass());

    @Override
    public void onResume() {
        super.onResume();
        exposureTracker.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        exposureTracker.stop();
    }

    /**
     * Fetches the rank activity config on an io thread and handles it on the main thread. A result
     * counts only if it is a RankActivityInfoEntity with errcode 0 and non-null data; anything
     * else is ignored. On success, if the activity game is in appItems, the method wires the hint
     * card, prize clicks and banner, may open the dialog, and focuses the activity game. Otherwise
     * it hides the card and turns the activity off in tab 1. A failure is only logged.
     */
    private void fetchRankActivityInfo(boolean isHintLayout) {
        MiniAppApi.getActivityConfig().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object result) {
                if (result instanceof RankActivityInfoEntity &&
                        ((RankActivityInfoEntity) result).getErrcode() == 0 && ((RankActivityInfoEntity) result).getData() != null) {
                    DebugLog.log("kg_miniapp", "RankActivityInfoEntity:miniGame" + new Gson().toJson((RankActivityInfoEntity) result));
                    final RankActivityInfoEntity entity = (RankActivityInfoEntity) result;
                    // The id is stored even when no item matches. Because it is then non-zero,
                    // stateObserver stops refetching.
                    rankActivityGameId = entity.getData().getGame_id();
                    final AppItem appItem = findAppItemByGameId(rankActivityGameId);
                    DebugLog.log("kg_miniapp", "RankActivityInfoEntity:miniGame appItem == null");
                    // Clears the hint flag on all other games. The activity game's flag is set
                    // only once it is centered or scrolled to below.
                    for (AppItem appItem1 : appItems) {
                        if (appItem1.gameId != rankActivityGameId) {
                            appItem1.rankActivityHintShow = false;
                        }
                    }
                    if (appItem != null) {

                        // Used as the action button of every rank dialog opened here. It flags the
                        // activity game and switches straight to tab 1. After 100 ms it focuses
                        // and scrolls the carousel to that game and sets tab 1's activity state
                        // from rankActivityEnded.
                        final View.OnClickListener hintClickListener = new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    DataCollector.getInstance().trackClick(v);
                                } catch (Throwable e) {
                                }
                                for (int i = 0; i < appItems.size(); i++) {
                                    if (appItems.get(i).gameId == rankActivityGameId) {
                                        appItems.get(i).rankActivityHintShow = true;
                                        final int position = i;
                                        scrollView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // selectItem runs before the smooth scroll. When the
                                                // scroll's item-changed callback then calls
                                                // selectItem again, the focused id already matches
                                                // and it returns early.
                                                selectItem(position);
                                                scrollView.smoothScrollToPosition(wrapperAdapter.getClosestPosition(position));
                                                if (!rankActivityEnded) {
                                                    tabFragments[1].refreshRankActivity(true);
                                                } else {
                                                    tabFragments[1].refreshRankActivity(false);
                                                }
                                            }
                                        }, 100);
                                        break;
                                    }
                                }
                                getSwipeDelegate().setCurrentTab(1, true);
                            }
                        };

                        // A tap on the hint card opens the rank dialog, unless another rank dialog
                        // is already showing.
                        activityHintLayout.setVisibility(View.VISIBLE);
                        activityHintLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    DataCollector.getInstance().trackClick(v);
                                } catch (Throwable e) {
                                }
                                if (!suppressRankDialog) {
                                    RankDialogs.showRankDialog(activityHintLayout.getContext(), entity.getData(), hintClickListener, false);
                                }
                            }
                        });
                        RoundedImageView ivIcon = activityHintLayout.findViewById(R.id.l54);
                        TextView tvTitle = activityHintLayout.findViewById(R.id.l55);
                        TextView tvContent = activityHintLayout.findViewById(R.id.l56);
                        Glide.with(ivIcon.getContext()).load(appItem.iconUrl).into(ivIcon);
                        tvTitle.setText(appItem.label);
                        tvContent.setText(entity.getData().getRank_activity_ad_text());
                        // Prize taps in tab 1's list open the same dialog, under the same
                        // suppression rule.
                        tabFragments[1].getAdapter().setPrizeClickListener(new RankListViewHolder.OnPrizeClickListener() {
                            @Override
                            public void onPrizeClick() {
                                if (!suppressRankDialog) {
                                    RankDialogs.showRankDialog(getHostContext(), entity.getData(), hintClickListener, false);
                                }
                            }
                        });

                        bindRankActivity(entity.getData());

                        // isHintLayout is true only when the call comes from a banner tap, so the
                        // dialog opens on its own only in that case.
                        if (isHintLayout && !suppressRankDialog) {
                            RankDialogs.showRankDialog(activityHintLayout.getContext(), entity.getData(), hintClickListener, false);
                        }

                        // If the centered item is already the activity game, it is flagged and tab
                        // 1 is updated at once. Otherwise, unless a game id came in the arguments,
                        // the activity game is focused and scrolled to after 100 ms. With an
                        // argument id, the carousel stays on that game.
                        if (appItems.get(wrapperAdapter.getCurrentPosition()).gameId == rankActivityGameId) {
                            appItems.get(wrapperAdapter.getCurrentPosition()).rankActivityHintShow = true;
                            if (!rankActivityEnded) {
                                tabFragments[1].refreshRankActivity(true);
                            } else {
                                tabFragments[1].refreshRankActivity(false);
                            }
                        } else if (!hasArgGameId) {
                            for (int i = 0; i < appItems.size(); i++) {
                                if (appItems.get(i).gameId == rankActivityGameId) {
                                    appItems.get(i).rankActivityHintShow = true;
                                    final int position = i;
                                    scrollView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            selectItem(position);
                                            scrollView.smoothScrollToPosition(wrapperAdapter.getClosestPosition(position));
                                            if (!rankActivityEnded) {
                                                tabFragments[1].refreshRankActivity(true);
                                            } else {
                                                tabFragments[1].refreshRankActivity(false);
                                            }
                                        }
                                    }, 100);
                                    break;
                                }
                            }
                        }

                    } else {
                        // No loaded game matches the activity, so the hint card is hidden and tab
                        // 1 shows no activity.
                        activityHintLayout.setVisibility(View.GONE);
                        activityHintLayout.setVisibility(View.GONE);
                        tabFragments[1].refreshRankActivity(false);
                    }
                }
            }
        }, new Action1<Throwable>() {
            // A failed request leaves the hint card, banner and flags as they were.
            @Override
            public void call(Throwable e) {
                DebugLog.log("kg_miniapp", "RankActivityInfoEntity miniGame:failed");
                DebugLog.printError(e);
            }
        });
    }

    /**
     * Binds the banner shown above the activity game. A tap refetches the config and opens the
     * dialog. getLefttime is used in milliseconds as the CountDownTimer length, and the text is
     * refreshed once a minute.
     */
    final void bindRankActivity(RankActivityInfoEntity.DataBean data) {
        final TextView tv = activityBannerLayout.findViewById(R.id.l5b);

        activityBannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                fetchRankActivityInfo(true);
            }
        });

        // A positive time left starts a countdown. Zero or less marks the activity as ended at
        // once, and callers then pass that state on to tab 1.
        if (data.getLefttime() > 0) {
            rankActivityEnded = false;
            countDownTimer = new CountDownTimer(data.getLefttime(), 1 * 60 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                    String strTime = "";
                    // Splits the time left into hours and leftover minutes. For example, 5,400,000
                    // ms gives totalHour 1 and totalMin 90, so m = 90 - 60 = 30.
                    int totalHour = (int) (millisUntilFinished / (1 * 60 * 60 * 1000));
                    int totalMin = (int) (millisUntilFinished / (1 * 60 * 1000));
                    int h = totalHour;
                    int m = totalMin - totalHour * 60;
                    strTime = "距离活动结束：" + h + "" + m + "";
                    final SpannableStringBuilder style = new SpannableStringBuilder(strTime);
                    style.setSpan(new AbsoluteSizeSpan(20, true), strTime.indexOf("") + 1, strTime.indexOf(""), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    style.setSpan(new AbsoluteSizeSpan(20, true), strTime.indexOf("") + 1, strTime.indexOf(""), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    tv.setText(style);

                }

                @Override
                public void onFinish() {
                    // At the end the banner switches to the ended text with characters 7 to 13 in
                    // bold. The flag is set, and tab 1 drops the running activity state.
                    String endTime = "活动已经结束，查看获奖名单 >";
                    final SpannableStringBuilder style = new SpannableStringBuilder(endTime);
                    style.setSpan(new StyleSpan(Typeface.BOLD), 7, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    tv.setText(style);
                    rankActivityEnded = true;
                    tabFragments[1].refreshRankActivity(false);
                }
            };
            countDownTimer.start();
        } else {
            // The activity has already ended, so no timer is created and the ended text is shown
            // directly.
            rankActivityEnded = true;
            String endTime = "活动已经结束，查看获奖名单 >";
            final SpannableStringBuilder style = new SpannableStringBuilder(endTime);
            style.setSpan(new StyleSpan(Typeface.BOLD), 7, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tv.setText(style);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops further ticks from writing to the banner text after the fragment is
        // destroyed.
        if (countDownTimer != null) countDownTimer.cancel();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onChanged(MiniAppState miniAppState) {
        onMiniAppEvent(miniAppState);
    }

    /**
     * EventBus delivers this on the main thread, which keeps suppressRankDialog in step with
     * whether a rank dialog is showing.
     */
    public void onEventMainThread(RankDialogs.DialogVisibilityEvent event) {
        suppressRankDialog = event.shown;
    }

    /**
     * Linear search that returns the first item with the given id, or null when none matches.
     */
    final AppItem findAppItemByGameId(int gameId) {
        for (AppItem item : appItems) {
            if (item.gameId == gameId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Asks the given tab's fragment to show ranks of that row's type for the focused game. It does
     * nothing while appItems is empty.
     */
    private void refreshTab(int currentTab) {
        int index = getSelectedIndex();
        if (appItems.size() > index) {
            tabFragments[currentTab].showRank(tabConfigs[currentTab][0], appItems.get(index));
        }
    }

    /**
     * Returns the index in appItems of the adapter's focused game id. It falls back to 0 when
     * nothing is focused (id 0) or the id is no longer in the list.
     */
    private int getSelectedIndex() {
        int currentId = rankAdapter.getFocusedGameId();
        if (currentId != 0) {
            for (int i = 0; i < appItems.size(); i++) {
                if (appItems.get(i).gameId == currentId) {
                    return i;
                }
            }
        }
        return 0;
    }


    /**
     * Enables the title and swipe delegates, hides the menus and clears the title texts.
     */
    private void initTitleBar() {
        enableTitleDelegate();
        enableSwipeDelegate();
        styleTitleBar();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setTitle("");
        getTitleDelegate().setDoubtMenuVisible(false);
        getTitleDelegate().setSubtitle("");
        getTitleDelegate().getTitleView().setTextColor(Color.BLACK);

        getTitleDelegate().getTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                onTitleClick(v);
            }

            // A title tap only shows a loading toast while the controller's state has no category
            // games yet. A null controller or state shows nothing.
            public void onTitleClick(View v) {
                MiniGameController callback = GameHomeManager.getInstance().getCallback();
                if (callback == null) return;
                GameHomeState state = callback.getState();
                if (state == null) return;
                if (state.getCategoryGames().size() <= 0)
                    ToastUtils.show(getHostContext(), "正在加载，请稍后");
            }
        });
    }

    /**
     * The back icon is decoded from a drawable resource and tinted through a SkinManager2 color
     * filter before the bar is refreshed.
     */
    protected void styleTitleBar() {
        getTitleDelegate().setTitleBarBackground(0);
        Bitmap backBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fm8);
        getTitleDelegate().getBackIcon().setImageBitmap(backBitmap);
        getTitleDelegate().getBackIcon().getDrawable().setColorFilter(SkinManager2.getColorFilter(this.getResources().getColor(R.color.az)));
        getTitleDelegate().setTitleTextColor(Color.BLACK);
        getTitleDelegate().refreshTitleBar();
    }

    /**
     * Registers one RankListFragmentMiniGame page per tabConfigs row. On restore, each fragment is
     * looked up in the child FragmentManager by its title tag. Otherwise a new one is created with
     * this fragment's arguments, and key_game_id is read from them. argGameId is therefore read
     * only on a fresh start.
     */
    private void setupTabs(Bundle savedInstanceState) {
        getSwipeDelegate().setTabCount(tabConfigs.length);
        SwipeDelegate.PageAdapter swipeAdapter = new SwipeDelegate.PageAdapter();
        for (int i = 0; i < tabConfigs.length; i++) {
            int[] config = tabConfigs[i];
            String title = getString(config[1]);
            RankListFragmentMiniGame fragment;
            if (savedInstanceState != null) {
                fragment = (RankListFragmentMiniGame) getChildFragmentManager().findFragmentByTag(title);
            } else {
                fragment = new RankListFragmentMiniGame();
                Bundle arg = getArguments();
                if (arg != null) {
                    this.argGameId = arg.getInt("key_game_id");
                    hasArgGameId = this.argGameId > 0;
                }
                fragment.setArguments(arg);
            }
            tabFragments[i] = fragment;
            swipeAdapter.addPage(fragment, title, title);
        }
        // Installs the pages and opens defaultTab first.
        getSwipeDelegate().setAdapter(swipeAdapter, defaultTab);
        getSwipeDelegate().setCurrentTab(defaultTab, false);
        ((RankTabView) getSwipeDelegate().getTabView()).applyTabColors();
    }

    /**
     * The carousel's adapter is attached later, by setupScrollView, once game data has arrived.
     */
    private void initScrollView(View view) {
        scrollView = view.findViewById(R.id.l51);
        addIgnoredView(scrollView);
    }


    /**
     * Called once, from updateAppItems, when the carousel has no adapter and appItems is
     * non-empty. It wraps the adapter, schedules the first centered scroll, adds focus and scroll
     * listeners and sets a scale range of 1 to 1.2. The closing onTabSelected call tracks the
     * page, but its showContent returns because pageReady is still false.
     */
    private void setupScrollView() {

        scrollView.setSlideOnFling(true);
        rankAdapter = new GameListAdapter(appItems);
        scrollView.setAdapter(wrapperAdapter = InfiniteScrollAdapter.wrap(rankAdapter));
        scrollToPositionDelayed(centerPosition);
        scrollView.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder>() {
            @Override
            public void onCurrentItemChanged(RecyclerView.ViewHolder viewHolder, int adapterPosition) {
                // Callbacks that arrive without a holder, or before any data exists, are ignored.
                if (viewHolder == null || appItems.size() == 0) {
                    return;
                }
                if (skipFirstScroll) {
                    skipFirstScroll = false;
                    return;
                }
                // Tab 1 shows the activity only while the newly centered game is the activity game
                // and the countdown has not ended.
                if (rankActivityGameId == appItems.get(wrapperAdapter.getRealPosition(adapterPosition)).gameId && !rankActivityEnded) {
                    tabFragments[1].refreshRankActivity(true);
                } else {
                    tabFragments[1].refreshRankActivity(false);
                }
                selectItem(wrapperAdapter.getRealPosition(adapterPosition));
            }
        });
        scrollView.addScrollStateChangeListener(new DiscreteScrollView.ScrollStateChangeListener() {
            @Override
            public void onScrollStarted(RecyclerView.ViewHolder viewHolder, int adapterPosition) {
                onScrollStart((GameListAdapter.GameViewHolder) viewHolder, adapterPosition);
            }

            @Override
            public void onScrollEnded(RecyclerView.ViewHolder viewHolder, int adapterPosition) {
                onScrollEnd((GameListAdapter.GameViewHolder) viewHolder, adapterPosition);
            }

            @Override
            public void onScrolled(float currentItemOffset, int adapterPosition,
                          int newPosition, RecyclerView.ViewHolder currentItemHolder, RecyclerView.ViewHolder newCurrentItemHolder) {
                onScroll(currentItemOffset, adapterPosition, newPosition,
                        (GameListAdapter.GameViewHolder) currentItemHolder,
                        (GameListAdapter.GameViewHolder) newCurrentItemHolder);
            }

            // The holder is bound with false when a scroll starts and with true when it ends, for
            // the item at its real position.
            public void onScrollStart(GameListAdapter.GameViewHolder holder, int adapterPosition) {
                if (appItems.size() == 0) {
                    return;
                }
                if (DebugLog.isDebug) {
                    DebugLog.debug("kg_miniapp", "onScrollStart: " + adapterPosition);
                }
                holder.bind(false, appItems.get(wrapperAdapter.getRealPosition(adapterPosition)));
            }

            public void onScrollEnd(GameListAdapter.GameViewHolder holder, int adapterPosition) {
                if (appItems.size() == 0) {
                    return;
                }
                if (DebugLog.isDebug) {
                    DebugLog.debug("kg_miniapp", "onScrollEnd: " + adapterPosition);
                }
                holder.bind(true, appItems.get(wrapperAdapter.getRealPosition(adapterPosition)));
            }

            public void onScroll(float currentItemOffset, int adapterPosition,
                                 int newPosition, GameListAdapter.GameViewHolder currentItemHolder,
                                 GameListAdapter.GameViewHolder newCurrentItemHolder) {
            }
        });
        scrollView.setItemTransformer(
                new ScaleItemTransformer.Builder(new ScaleTransformer()).setMinScale(1f).setMaxScale(1.2f).build());

        onTabSelected(getSwipeDelegate().getCurrentTab());
    }

    /**
     * After 50 ms, marks the page ready, focuses the item at this index and jumps to its wrapped
     * position without animation.
     */
    private void scrollToPositionDelayed(final int position) {
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageReady = true;

                selectItem(position);
                int adapterPosition = wrapperAdapter.getClosestPosition(position);
                scrollView.scrollToPosition(adapterPosition);
            }
        }, 50);
    }

    /**
     * Takes an index into appItems. A negative index is ignored. Reselecting the already focused
     * game returns early, so the repeated calls from scroll callbacks and delayed runnables do not
     * reload the background or the tab.
     */
    final void selectItem(int position) {
        if (position < 0) {
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("kg_miniapp", "showSelectItem: " + position);
        }
        AppItem item = appItems.get(position);
        if (item.gameId == rankAdapter.getFocusedGameId()) {
            //相同的数据
            return;
        }
        // The activity banner is shown only while the activity game is focused.
        if (item.gameId == rankActivityGameId) {
            activityBannerLayout.setVisibility(View.VISIBLE);
        } else {
            activityBannerLayout.setVisibility(View.GONE);
        }
        rankAdapter.setFocusedGameId(item.gameId);

        loadBackground(item);
        refreshTab(getSwipeDelegate().getCurrentTab());
    }

    /**
     * On the first load, when appItems is empty, builds the carousel order. Played games come
     * first and then unplayed ones, each sorted by the hot comparator. Even indices are taken in
     * reverse, then odd indices in ascending order. For example, [A,B,C,D,E] becomes [E,C,A,B,D]
     * with centerPosition 2 on A, the first game, so neighbours alternate around it. On later
     * loads, items with a matching gameId are replaced in place. New games are not added and the
     * order is kept.
     */
    private void updateAppItems(List<AppItem> list) {
        int size = appItems.size();
        if (size > 0) {
            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < appItems.size(); j++) {
                    if (list.get(i).gameId == appItems.get(j).gameId) {
                        appItems.set(j, list.get(i));
                        break;
                    }
                }
            }
        } else {
            List<AppItem> played = new ArrayList<>();
            List<AppItem> unPlayed = new ArrayList<>();
            for (AppItem app : list) {
                if (app.isPlayed()) {
                    played.add(app);
                } else {
                    unPlayed.add(app);
                }
            }
            DebugLog.debug("kg_miniapp", "played size: " + played.size() + " gameList: " + list.size());
            Collections.sort(played, createHotComparator());
            Collections.sort(unPlayed, createHotComparator());

            List<AppItem> _gameList = new ArrayList<>();
            List<AppItem> gameList = new ArrayList<>();
            _gameList.addAll(played);
            _gameList.addAll(unPlayed);
            int len = _gameList.size();
            for (int i = len - 1; i >= 0; i--) {
                if (i % 2 == 0) {
                    gameList.add(_gameList.get(i));
                }
            }
            // This is the last even-index item added, which is _gameList[0]. It is -1 when the
            // list is empty.
            centerPosition = gameList.size() - 1;
            for (int i = 0; i < len; i++) {
                if (i % 2 != 0) {
                    gameList.add(_gameList.get(i));
                }
            }
            appItems = gameList;
            // A game id from the arguments overrides the center when that game is present.
            if (argGameId > 0) {
                for (int i = 0; i < appItems.size(); i++) {
                    if (appItems.get(i).gameId == argGameId) {
                        centerPosition = i;
                        break;
                    }
                }
            }
            if (DebugLog.isDebug) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("centerPos: ").append(centerPosition);
                for (AppItem item : played) {
                    stringBuilder.append(" ").append(item.label);
                }
                stringBuilder.append("\n");
                for (AppItem item : appItems) {
                    stringBuilder.append(" ").append(item.label);
                }
                DebugLog.debug("kg_miniapp", stringBuilder.toString());
            }
            if (DebugLog.isDebug) {
                DebugLog.debug("kg_miniapp", "======> " + centerPosition);
            }
            // Builds the carousel only if it does not exist yet and there is something to show.
            if (scrollView.getAdapter() == null && appItems.size() > 0) {
                setupScrollView();
            }
        }
    }

    /**
     * Orders games by hotNum, highest first, with ties broken by the higher gameId. For example,
     * hotNum 80 sorts before 50, and with equal hotNum id 12 sorts before id 7.
     */
    private Comparator<AppItem> createHotComparator() {
        return new Comparator<AppItem>() {
            @Override
            public int compare(AppItem o1, AppItem o2) {
                int d = o2.hotNum - o1.hotNum;
                if (d == 0) {
                    return o2.gameId - o1.gameId;
                }
                return d;
            }
        };
    }


    /**
     * Loads the focused game's icon as a bitmap with Glide, blurs it on an io thread and
     * crossfades it in on the main thread. It returns early without a host context or the
     * background views.
     */
    private void loadBackground(AppItem focusedItem) {
        Context ctx = getHostContext();
        if (ctx == null) return;
        if (primaryBgImage == null || secondaryBgImage == null) return;
        if (DebugLog.isDebug) {
            DebugLog.debug("kg_miniapp", "scroll Center: fitListBg");
        }
        Glide.with(ctx).load(focusedItem.iconUrl).asBitmap().into(new SimpleTarget() {

            @Override
            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                onBitmapReady((Bitmap) resource, glideAnimation);
            }

            public final void onBitmapReady(Bitmap resource, GlideAnimation<? super Bitmap> gm) {
                Observable.just(resource).map(new Func1<Bitmap, Drawable>() {
                    @Override
                    public Drawable call(Bitmap bitmap) {

                        // Blur width is a sixth of the icon width, capped at 100, and the height
                        // keeps the aspect ratio. For example, a 300x300 icon blurs at 50x50, and
                        // a 900x600 one at 100x66.
                        int scaleX = bitmap.getWidth() / 6;
                        scaleX = Math.min(scaleX, 100);
                        int scaleY = scaleX * bitmap.getHeight() / bitmap.getWidth();
                        Bitmap b = BitmapBlurUtil.blurWithAlphaOverlayFast(bitmap, scaleX, scaleY, 10, 1);
                        return new BitmapDrawable(getResources(), b);
                    }

                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Drawable>() {
                    @Override
                    public void call(Drawable drawable) {
                        showBlurredBackground(drawable);
                    }

                    // The visible image fades out while the other, now holding the new drawable,
                    // fades in. At the end only the new one stays visible, so the next call swaps
                    // their roles.
                    private void showBlurredBackground(Drawable drawable) {
                        final ImageView outView, inView;
                        if (primaryBgImage.getVisibility() == View.VISIBLE) {
                            outView = primaryBgImage;
                            inView = secondaryBgImage;
                        } else {
                            outView = secondaryBgImage;
                            inView = primaryBgImage;
                        }
                        inView.setAlpha(0);
                        inView.setImageDrawable(drawable);
                        // The value runs from 1 to 0. outView's alpha follows the value and
                        // inView's follows 1 - value, so their sum stays 1.
                        ValueAnimator va = ValueAnimator.ofFloat(1f, 0f);
                        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float value = (float) animation.getAnimatedValue();
                                outView.setAlpha(value);
                                inView.setAlpha(1f - value);
                            }
                        });
                        va.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                inView.setVisibility(View.VISIBLE);
                                outView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                // Both images stay visible during the fade so the crossfade can be
                                // seen.
                                inView.setVisibility(View.VISIBLE);
                                outView.setVisibility(View.VISIBLE);
                            }
                        });
                        va.start();
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.printError(throwable);
                    }
                });
            }

        });

    }

    public void onMiniAppEvent(MiniAppState miniAppEvent) {

    }

    /**
     * Ignored until the carousel adapter exists and the first delayed scroll has run. It then
     * refreshes the given tab for the focused game and reports the tab's title string.
     */
    public void showContent(int tab) {
        if (rankAdapter == null) return;
        if (!pageReady) return;
        if (DebugLog.isDebug) {
            DebugLog.debug("kg_miniapp", String.format("rank showContent pos: %s, index: %s", tab, getSelectedIndex()));
        }
        refreshTab(tab);
        StatisticsReporter.report(new EasyTraceTask(StatisticsKeys.RANK_TAB_SELECTED)
                .setSvar1(getResources().getString(tabConfigs[tab][1])));

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the observe call in onViewCreated.
        GameHomeManager.getInstance().unobserve(stateObserver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTabReselected(int i2) {

    }

    @Override
    public void onTabScrolled(int i2, float v, int i3) {
    }

    @Override
    public void onTabScrollStateChanged(int i2) {
    }

    /**
     * Tracks the page and then shows the selected tab's content. setupScrollView also calls it
     * directly.
     */
    @Override
    public void onTabSelected(int i2) {
        try {
            DataCollector.getInstance().trackPage(this);
        } catch (Throwable e) {
        }
        showContent(i2);
    }

    /**
     * Handles only pending states. A refreshing state shows the content and merges the games; any
     * other pending state shows the error view.
     */
    private Observer<GameHomeState> stateObserver = new Observer<GameHomeState>() {
        @Override
        public void onChanged(GameHomeState gameHomeState) {
            onStateChanged(gameHomeState);
        }

        public void onStateChanged(GameHomeState gameHomeState) {
            if (gameHomeState == null || !gameHomeState.isPending()) return;
            if (gameHomeState.isRefreshing()) {
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                // On the first load this builds appItems and the carousel. rankAdapter is still
                // null before that, so the block below is skipped on that pass.
                updateAppItems(gameHomeState.getCategoryGames());
                // Pushes the updated list to the adapter and reloads the background for the
                // focused game, whose entry may have been replaced.
                if (rankAdapter != null) {
                    rankAdapter.setItems(appItems);
                    scrollView.getAdapter().notifyDataSetChanged();
                    int index = getSelectedIndex();
                    if (appItems.size() > index) {
                        loadBackground(appItems.get(index));
                    }
                }

                // Runs the config fetch while no activity game id is known. Once the id is
                // non-zero, later refreshes skip it.
                if (rankActivityGameId == 0) {
                    fetchRankActivityInfo(false);
                }

            } else {
                contentView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                TextView errorText = (TextView) errorView.findViewById(R.id.d5s);
                // With a network the error text is cleared. Without one it shows the retry title
                // string.
                if (NetworkUtils.isNetworkAvailable(getHostContext())) {
                    errorText.setText("");
                } else {
                    errorText.setText(com.zaltatro.common.R.string.commond_retry_title);
                }
                loadingView.setVisibility(View.GONE);
            }
        }
    };
}
