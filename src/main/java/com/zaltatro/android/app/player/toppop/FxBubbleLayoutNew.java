/*
 * Shows a live-room entry bubble for a song request and, when several rooms are offered, a
 * collapsible list of them. updateRoomResults stores the query result and room list, features the
 * first room, loads its head image with Glide and then routes by show type into one of three
 * modes: a plain bubble, a bubble with a countdown progress ring, or a bubble with a room-count
 * badge that opens an animated list. expand and collapse switch the list mode between bubble and
 * list panel, notify StateListeners and start or finish exposure reporting. startAnim plays an
 * entry animation ending in a ripple, and stopWaveAnimation cancels all four animator sets. Hiding
 * the view runs onDestroy, which drops state listeners and stops the countdown and animations.
 */
package com.zaltatro.android.app.player.toppop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.zaltatro.android.app.player.domain.fanxing.FanxingValidResult;
import com.zaltatro.android.app.player.toppop.adapter.TopPopAdapter;
import com.zaltatro.android.app.player.view.FxStrokeCircleProgressBar;
import com.zaltatro.android.netmusic.bills.singer.view.FadeOverLinearLayout;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.fanxing.util.ClickThrottle;
import com.zaltatro.common.widget.recyclerview.KGLinearLayoutManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Click handlers and animation callbacks read showType, viewMode, resultList and validResult when
 * they run, not when they were created, so these fields must stay consistent across updates.
 */
public class FxBubbleLayoutNew extends AbstractBubbleLayout {

    private static final String TAG = "FxBubbleLayoutNew";

    /**
     * Starts as "1" and is overwritten with the query result's show type on every updateByShowType
     * call.
     */
    private String showType = "1";// 2:倒计时 3:数量与列表

    private FanxingValidResult validResult;
    private BubbleLayout.OnBubbleClickListener bubbleClickListener;

    private View contentView;
    private View closeView;
    private ImageView headIcon;
    private FxStrokeCircleProgressBar progressBar;
    private TextView titleView;
    private View waveOuter;
    private View waveInner;
    private FadeOverLinearLayout fadeLayout;
    private TextView countView;
    private AnimatorSet bigWaveOutAnimator;
    private AnimatorSet bubbleInAnimator;
    private AnimatorSet collapseAnimator;
    private AnimatorSet expandAnimator;
    private TopPopReporter reporter;
    /**
     * Created lazily by addStateListener and emptied on every updateRoomResults, so listeners must
     * be registered after each update to receive expand or collapse events.
     */
    private List<StateListener> stateListeners;

    /**
     * viewMode holds one of these two values and is passed as-is to StateListener.onStateChanged.
     */
    private static final int VIEW_MODE_COLLAPSED = 31;
    private static final int VIEW_MODE_EXPANDED = 32;
    private FanxingQueryV3Result queryResult;// 查询结果(用于上报信息)
    private List<FanxingValidResult> resultList = new ArrayList<>();// 房间列表
    private FxMaxHeightRecycleView recyclerView;// 用于展示房间列表的recycleview
    private View arrowView;// 列表所在浮层的下箭头
    private View listContainer;// 列表所在的浮层
    private View collapseButton;// 列表所在浮层的收起按钮
    private TopPopAdapter adapter;// top-pop adapter
    private KGLinearLayoutManager layoutManager;
    private CountDownTimer countDownTimer;//点歌倒计时计时器
    private int viewMode = VIEW_MODE_COLLAPSED;// 默认折叠态
    private int collapsedHeight;// 列表折叠态初始高度
    private int expandedHeight;// 列表展开态高度
    private int extraOffset;// 列表展开态涉及动效部分的额外高度
    private TopPopLayout.PopUiListener uiListener;

    private String requestSongName = "";
    /**
     * Hash of the last featured result that a ripple was considered for; -1 means nothing has been
     * recorded yet.
     */
    private long lastResultHash = -1;

    public FxBubbleLayoutNew(Context context) {
        this(context, null);
    }

    public FxBubbleLayoutNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FxBubbleLayoutNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.qt, this, true);
        // The list is capped at 188dp when collapsed; the expanded content height adds 32dp (220dp
        // in all), and 40dp is the fade band used when the list has more than three rooms.
        collapsedHeight = DisplayUtil.dpToPx(context, 188.0f);
        expandedHeight = collapsedHeight + DisplayUtil.dpToPx(context, 32.0f);
        extraOffset = DisplayUtil.dpToPx(context, 40.0f);
        initViews();
    }

    private void initViews() {
        contentView = findViewById(R.id.cwp);
        closeView =  findViewById(R.id.kt);

        headIcon = (ImageView) findViewById(com.tencent.talvarix.R.id.icon);
        progressBar = (FxStrokeCircleProgressBar) findViewById(R.id.fpw);
        titleView = (TextView) findViewById(R.id.fpv);
        titleView.setSingleLine();
        waveOuter = findViewById(R.id.fpm);
        waveInner = findViewById(R.id.fpn);
        headIcon.setImageResource(com.zaltatro.common.R.drawable.fanxing_live_entry_head_icon);
        fadeLayout = (FadeOverLinearLayout) findViewById(R.id.fpr);
        countView = (TextView) findViewById(R.id.fpx);
        listContainer = findViewById(R.id.fpq);// 列表浮层
        collapseButton = findViewById(R.id.fpt);// 浮层右上角切换按钮
        arrowView = findViewById(R.id.fpu);// 浮层的下三角
        // The recycler's maximum height equals collapsedHeight, which is also the distance it
        // slides in expand and collapse.
        recyclerView = (FxMaxHeightRecycleView) findViewById(R.id.fps);// 展示房间列表的recycleview
        // 列表最大高度
        recyclerView.setMaxHeight(collapsedHeight);
    }

    @Override
    public void updateRoomResults(FanxingQueryV3Result queryResult, List<FanxingValidResult> results, boolean force) {
        // A null or empty list, or a null first entry, hides the bubble, the close button and the
        // list panel and clears the progress ring instead of keeping the old content.
        if (results == null || results.size() <= 0 || results.get(0) == null) {
            DebugLog.d(TAG, "roomResults invalid");
            hideAll();
            return;
        }

        // lastSong is captured before requestSongName is overwritten, so lockNew can tell whether
        // this update repeats the previous song; an empty previous name (first update or after
        // resetRoomResult) or force=true leaves lockNew false.
        String lastSong = requestSongName;
        this.queryResult = queryResult;
        this.resultList = results;
        validResult = results.get(0);
        requestSongName = validResult.getRequestSongNameNotNull();

        // 同一首歌且非强制刷新时，头像加载完成后播放波纹
        final boolean lockNew = !TextUtils.isEmpty(lastSong) && requestSongName.equals(lastSong) && !force;

        // An empty validOneText from the query result falls back to the fixed title text.
        titleView.setText(TextUtils.isEmpty(queryResult.getValidOneText()) ? "正在唱" : queryResult.getValidOneText());
        // Clearing state listeners here means every refresh detaches whoever was listening for
        // expand and collapse changes.
        clearStateListeners();
        updateByShowType();
        // 请求头像并启动动画
        final FanxingValidResult requested = validResult;
        // requested pins the result this image belongs to; if another update replaces validResult
        // before the load finishes, the callback drops the image so an older head cannot overwrite
        // a newer one.
        com.bumptech.glide.Glide.with(getContext()).load(validResult.userHeadPic).placeholder(com.zaltatro.common.R.drawable.fanxing_live_entry_head_icon).error(com.zaltatro.common.R.drawable.fanxing_live_entry_head_icon).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> animation) {
                // After resetRoomResult validResult is null, so the image is shown but no ripple
                // logic runs.
                if (validResult == null) {
                    headIcon.setImageDrawable(glideDrawable);
                    return;
                }
                if (validResult != requested) {
                    return;
                }

                headIcon.setImageDrawable(glideDrawable);
                // The ripple plays at most once per distinct result hash and only when lockNew
                // held; startAnim records the hash first, so an image arriving for that same
                // result does not trigger a second ripple.
                if (validResult.hashCode() != lastResultHash) {
                    lastResultHash = validResult.hashCode();
                    if (lockNew) {
                        playWaveOut();
                    }
                }
            }
        });
    }

    /**
     * Any show type other than "2" or "3" falls back to the plain mode one.
     */
    private void updateByShowType() {
        showType = queryResult.getShowType();
        switch(showType) {
            case "1":
                showTypeOne();
                break;

            case "2":
                showTypeTwo();
                break;

            case "3":
                showTypeThree();
                break;

            default:
                showTypeOne();
                break;
        }
    }

    /**
     * Cancels every animator set, so a running expand or collapse fires its cancel callback before
     * the views are hidden here.
     */
    private void hideAll() {
        stopWaveAnimation();
        contentView.setVisibility(GONE);
        closeView.setVisibility(GONE);
        listContainer.setVisibility(GONE);
        if (progressBar != null) {
            progressBar.setPercent(0);
        }
    }

    /**
     * Mode one: stops any countdown, zeroes the progress ring and hides the count badge before
     * showing the bubble and close button.
     */
    private void showTypeOne() {
        if (uiListener != null) {
            uiListener.onBubbleClick();
        }

        stopWaveAnimation();
        showContent();
        stopCounter();
        if (progressBar != null) {
            progressBar.setPercent(0);
        }
        hideCount();
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking failures are swallowed so they never stop the click from being handled.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                // The listener checks showType at click time and does nothing if the mode changed
                // since it was installed.
                if (!("1".equals(showType))) {
                    return;
                }
                if (bubbleClickListener == null) {
                    return;
                }
                bubbleClickListener.onBubbleClick(v, validResult);
            }
        });
    }

    /**
     * Mode two: startCounter runs before showContent, so the progress ring restarts from zero
     * every time this mode is applied.
     */
    private void showTypeTwo() {
        if (this.uiListener != null) {
            this.uiListener.onBubbleClick();
        }

        stopWaveAnimation();
        startCounter();
        showContent();
        hideCount();
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                if (!("2".equals(showType))) {
                    return;
                }
                if (bubbleClickListener == null) {
                    return;
                }
                bubbleClickListener.onBubbleClick(v, validResult);
            }
        });

    }

    /**
     * 展示点歌数量，并存在展开功能.
     */
    private void showTypeThree() {
        // Marks the query result as a list action so that later reports carry it.
        if (queryResult != null) {
            queryResult.setActType("list");
        }

        if (uiListener != null) {
            // When the list is expanded, onBubbleClick fires only for a single room; when
            // collapsed it always fires. updateByShowType only calls this method for "3", so the
            // showType test here does not change the outcome.
            if (viewMode == VIEW_MODE_EXPANDED || !"3".equals(showType)) {
                if (resultList != null && resultList.size() == 1) {
                    uiListener.onBubbleClick();
                }

            } else {
                uiListener.onBubbleClick();
            }
        }
        stopWaveAnimation();//停止动画
        updateCount();
        stopCounter();
        if (progressBar != null) {
            progressBar.setPercent(0);
        }

        // More than one room prepares the recycler and keeps the current mode, so a refresh while
        // expanded stays on the list panel; a single room always shows the plain bubble.
        if (resultList != null && resultList.size() > 1) {
            setupRecycler();
            if (viewMode == VIEW_MODE_EXPANDED) {
                showListPanel();
            } else {
                showContent();
            }
        } else {
            showContent();
        }
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                // Taps that ClickThrottle.isRapidTap(500) rejects are dropped, keeping quick
                // double taps from starting expand twice.
                if (ClickThrottle.isRapidTap(500)) {
                    return;
                }

                // With several rooms a bubble tap opens the list; otherwise it opens the featured
                // room through the bubble listener, if one is set.
                if (("3".equals(FxBubbleLayoutNew.this.showType)) && (FxBubbleLayoutNew.this.resultList != null) && (FxBubbleLayoutNew.this.resultList.size() > 1)) {
                    FxBubbleLayoutNew.this.expand();
                } else if (FxBubbleLayoutNew.this.bubbleClickListener != null) {
                    FxBubbleLayoutNew.this.bubbleClickListener.onBubbleClick(v, FxBubbleLayoutNew.this.validResult);
                }
            }
        });
    }

    /**
     * Returns null unless mode three is active, the list panel is visible and the adapter has
     * items.
     */
    public Rect getListArea() {
        if (!"3".equals(showType) || listContainer == null ||
                listContainer.getVisibility() != View.VISIBLE || recyclerView == null ||
                adapter == null || adapter.getItemCount() <= 0) {
            return null;
        }

        final Rect area = new Rect();
        // If the recycler has not been measured yet, the same Rect is returned at once and is only
        // filled in when the posted runnable runs after layout.
        if (recyclerView.getMeasuredHeight() <= 0) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.getGlobalVisibleRect(area);
                }
            });

        } else {
            recyclerView.getGlobalVisibleRect(area);
        }
        return area;
    }

    /**
     * Restores full alpha because expand fades the bubble and close button to zero; without this
     * they would stay invisible after a switch back.
     */
    private void showContent() {
        if (contentView != null) {
            contentView.setVisibility(VISIBLE);
            contentView.setAlpha(1.0F);
            closeView.setVisibility(VISIBLE);
            closeView.setAlpha(1.0F);
            listContainer.setVisibility(GONE);
        }
    }

    /**
     * 显示列表浮层，隐藏气泡
     */
    private void showListPanel() {
        if (contentView != null) {
            contentView.setVisibility(GONE);
            closeView.setVisibility(GONE);
            listContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * The adapter, layout manager and reporter are built once on first use; later calls only hand
     * over the new items.
     */
    private void setupRecycler() {
        if (resultList == null) {
            resultList = new ArrayList<>();
        }

        if (adapter == null) {
            reporter = new TopPopReporter();
            adapter = new TopPopAdapter(getContext(), new TopPopAdapter.ItemClickListener() {
                @Override
                public void onItemClick(FanxingValidResult item) {
                    if (("3".equals(FxBubbleLayoutNew.this.showType)) && (FxBubbleLayoutNew.this.bubbleClickListener != null)) {
                        FxBubbleLayoutNew.this.bubbleClickListener.onBubbleClick(FxBubbleLayoutNew.this.recyclerView, item);
                    }

                }
            });
            layoutManager = new KGLinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
        // The adapter is limited to 10 items, matching the count badge cap in updateCount.
        adapter.setMaxCount(10);
        adapter.setItems(resultList);

        // Existing scroll listeners are removed first so repeated updates do not stack duplicate
        // exposure reports.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportVisibleItems();
                }
            }
        });
        // Re-arms reporting for the new list; reportVisibleItems reports only if the list is
        // currently expanded.
        setReportFinished(false);
        reportVisibleItems();

        // The collapse button shares the same 500 throttle as the bubble tap, so a quick tap
        // cannot reverse an expand that has just started.
        collapseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                if (ClickThrottle.isRapidTap(500)) {
                    return;
                }
                FxBubbleLayoutNew.this.collapse();
            }
        });
    }

    /**
     * viewMode changes to expanded before the animation, so refreshes and reports during the 250
     * ms already treat the list as open.
     */
    private void expand() {
        viewMode = VIEW_MODE_EXPANDED;// 展开态

        // Cancelling the previous expand runs its cancel callback, which snaps to the list panel
        // before the new run starts.
        cancelAnimator(expandAnimator);
        // Over 250 ms the bubble and close button fade from 1 to 0, the arrow rotates from -90 to
        // 0 degrees and the recycler slides down from -collapsedHeight to 0.
        ObjectAnimator arrowViewAnimator = ObjectAnimator.ofFloat(contentView, "alpha", new float[] { 1.0F, 0.0F });
        ObjectAnimator containerAnimator = ObjectAnimator.ofFloat(closeView, "alpha", new float[] { 1.0F, 0.0F });
        ObjectAnimator listAnimator = ObjectAnimator.ofFloat(arrowView, "rotation", new float[] { -90.0F, 0.0F });
        ObjectAnimator containerAnimator2 = ObjectAnimator.ofFloat(recyclerView, "translationY", new float[] { -collapsedHeight, 0.0F });

        expandAnimator = new AnimatorSet();
        expandAnimator.setDuration(250L);
        expandAnimator.playTogether(new Animator[] { arrowViewAnimator, containerAnimator, containerAnimator2, listAnimator });
        expandAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listContainer != null) {
                    listContainer.setVisibility(VISIBLE);
                    // The fade setup is posted so it runs after listContainer becomes visible;
                    // with more than three rooms (say five) the bottom extraOffset band fades,
                    // with three or fewer the fade height is 0.
                    fadeLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            int viewHeight = expandedHeight;
                            int preCount = 3;
                            if ((resultList != null) && (resultList.size() > preCount)) {
                                fadeLayout.setStartOffset(0).setContentHeight(viewHeight)
                                        .setFadeHeight(extraOffset).apply();
                            } else {
                                fadeLayout.setStartOffset(0).setContentHeight(viewHeight).setFadeHeight(0).apply();
                            }
                        }
                    });
                    if (uiListener != null) {
                        uiListener.onPlayClick();
                    }
                    // Starts a new exposure session before the list is visible; the items
                    // themselves are reported when the animation ends.
                    setReportFinished(false);// 展开时调用，用于开始上报
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Hiding the bubble only at the end lets it fade out on top of the list; the items
                // are reported only once the list is fully in view.
                if (contentView != null) {
                    contentView.setVisibility(GONE);
                    closeView.setVisibility(GONE);
                    reportVisibleItems();// 此处可以上报完全展开时候所展示的列表内容
                    if (stateListeners != null) {
                        Iterator iterator = stateListeners.iterator();
                        while (iterator.hasNext()) {
                            FxBubbleLayoutNew.StateListener listener = (StateListener) iterator.next();
                            listener.onStateChanged(viewMode);
                        }
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled expand jumps straight to the final list-panel state, so
                // stopWaveAnimation never leaves the layout half open.
                showListPanel();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        expandAnimator.start();
    }

    /**
     * Mirrors expand: viewMode changes to collapsed first, then the arrow rotates back to -90, the
     * recycler slides up by collapsedHeight and the bubble and close button fade back in.
     */
    private void collapse() {
        viewMode = VIEW_MODE_COLLAPSED;// 收起态

        cancelAnimator(collapseAnimator);
        ObjectAnimator arrowAnimator = ObjectAnimator.ofFloat(arrowView, "rotation", new float[] { 0.0F, -90.0F });
        ObjectAnimator containerAnimator0 = ObjectAnimator.ofFloat(recyclerView, "translationY", new float[] { 0.0F, -collapsedHeight });
        ObjectAnimator closeAnimator = ObjectAnimator.ofFloat(contentView, "alpha", new float[] { 0.0F, 1.0F });
        ObjectAnimator contentAnimator = ObjectAnimator.ofFloat(closeView, "alpha", new float[] { 0.0F, 1.0F });

        collapseAnimator = new AnimatorSet();
        collapseAnimator.setDuration(250L);
        collapseAnimator.playTogether(new Animator[] { arrowAnimator, closeAnimator, contentAnimator, containerAnimator0 });
        collapseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The bubble is made visible at the start so its fade-in can be seen, and exposure
                // reporting is closed immediately.
                if (contentView != null) {
                    contentView.setVisibility(VISIBLE);
                    closeView.setVisibility(VISIBLE);
                    setReportFinished(true);// 收起时调用，用于结束上报
                    if (uiListener != null) {
                        uiListener.onCloseClick();
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listContainer != null) {
                    listContainer.setVisibility(GONE);
                    // Resets the fade layout to zero height so the next expand starts from an
                    // empty configuration.
                    fadeLayout.setStartOffset(0).setContentHeight(0).setFadeHeight(0).apply();
                    if (stateListeners != null) {
                        Iterator iterator = stateListeners.iterator();
                        while (iterator.hasNext()) {
                            FxBubbleLayoutNew.StateListener listener = (StateListener) iterator.next();
                            listener.onStateChanged(viewMode);
                        }
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled collapse jumps to the bubble state with full alpha and the list
                // panel gone.
                showContent();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        collapseAnimator.start();
    }

    /**
     * Shows the room count only when there are two or more rooms, capped at 10: 14 rooms show
     * "10", 4 rooms show "4", and a single room hides the badge.
     */
    private void updateCount() {
        if ((resultList != null) && (resultList.size() > 1) && (countView != null)) {
            if (countView.getVisibility() != VISIBLE) {
                countView.setVisibility(VISIBLE);
            }
            long num = resultList.size() <= 10 ? resultList.size() : 10;
            countView.setText(num + "");
        } else {
            hideCount();
        }
    }

    private void hideCount() {
        if (countView != null) {
            countView.setVisibility(GONE);
        }
    }

    /**
     * stopCounter runs first so only one timer drives the progress ring.
     */
    private void startCounter() {
        stopCounter();
        if (DebugLog.isDebug) {
            DebugLog.log(TAG, "startCounter");
        }
        final long totalMs = MvPageLoader.getCountdownSeconds() * 1000;
        progressBar.setPercent(0);
        // Ticks every 5 ms; with a 10 s countdown and 7500 ms left, progress is 0.75 and the ring
        // shows 0.25, filling toward 1.
        countDownTimer = new CountDownTimer(totalMs, 5L) {
            float progress = 0.0F;

            @Override
            public void onTick(long millisUntilFinished) {
                if (progressBar != null) {
                    this.progress = (1.0F * (float) millisUntilFinished / (float) totalMs);
                    FxBubbleLayoutNew.this.progressBar.setPercent(1.0F - this.progress);
                }
            }

            @Override
            public void onFinish() {
                if (progressBar != null) {
                    progressBar.setPercent(1.0F);
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Cancelling leaves the ring at its current percent; callers reset it to 0 themselves when
     * needed.
     */
    private void stopCounter() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (DebugLog.isDebug) {
            DebugLog.log(TAG, "stopCounter");
        }
    }

    /**
     * Two rings each grow from scale 1 to 1.364 while fading from 0.8 to 0 over 667 ms; the inner
     * ring lags by a 583 ms start delay.
     */
    private void playWaveOut() {
        if (DebugLog.isDebug) {
            DebugLog.log(TAG, "showBigWaveAnimateOut");
        }

        final ObjectAnimator bigWaveOuter1 = ObjectAnimator.ofFloat(waveOuter, "scaleX", new float[] { 1.0F, 1.364F });
        final ObjectAnimator bigWaveOuter2 = ObjectAnimator.ofFloat(waveOuter, "scaleY", new float[] { 1.0F, 1.364F });
        final ObjectAnimator bigWaveOuter3 = ObjectAnimator.ofFloat(waveOuter, "alpha", new float[] { 0.8F, 0.0F });

        AnimatorSet bigWaveOuter = new AnimatorSet();
        bigWaveOuter.setDuration(667L);
        bigWaveOuter.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (DebugLog.isDebug) {
                    DebugLog.d(TAG, "showBigWaveAnimateOut 1");
                }
            }
        });
        bigWaveOuter.playTogether(bigWaveOuter1, bigWaveOuter2, bigWaveOuter3);
        final ObjectAnimator smallWaveOuter1 = ObjectAnimator.ofFloat(waveInner, "scaleX", new float[] { 1.0F, 1.364F });
        final ObjectAnimator smallWaveOuter2 = ObjectAnimator.ofFloat(waveInner, "scaleY", new float[] { 1.0F, 1.364F });
        final ObjectAnimator smallWaveOuter3 = ObjectAnimator.ofFloat(waveInner, "alpha", new float[] { 0.8F, 0.0F });

        AnimatorSet smallWaveOuter = new AnimatorSet();
        smallWaveOuter.setDuration(667L);
        smallWaveOuter.setStartDelay(583L);
        smallWaveOuter.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (DebugLog.isDebug) {
                    DebugLog.d(TAG, "showBigWaveAnimateOut 2");
                }
            }
        });
        smallWaveOuter.playTogether(smallWaveOuter1, smallWaveOuter2, smallWaveOuter3);
        final ObjectAnimator bigWaveOuter4 = ObjectAnimator.ofFloat(waveOuter, "scaleX", new float[] { 1.0F, 1.364F });
        final ObjectAnimator bigWaveOuter5 = ObjectAnimator.ofFloat(waveOuter, "scaleY", new float[] { 1.0F, 1.364F });
        final ObjectAnimator bigWaveOuter6 = ObjectAnimator.ofFloat(waveOuter, "alpha", new float[] { 0.8F, 0.0F });

        AnimatorSet bigWaveOuterAgain = new AnimatorSet();
        bigWaveOuterAgain.setDuration(667L);
        bigWaveOuterAgain.setStartDelay(917L);
        bigWaveOuterAgain.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (DebugLog.isDebug) {
                    DebugLog.d(TAG, "showBigWaveAnimateOut 3");
                }
            }
        });
        bigWaveOuterAgain.playTogether(bigWaveOuter4, bigWaveOuter5, bigWaveOuter6);
        final ObjectAnimator smallWaveOuter4 = ObjectAnimator.ofFloat(waveInner, "scaleX", new float[] { 1.0F, 1.364F });
        final  ObjectAnimator smallWaveOuter5 = ObjectAnimator.ofFloat(waveInner, "scaleY", new float[] { 1.0F, 1.364F });
        final  ObjectAnimator smallWaveOuter6 = ObjectAnimator.ofFloat(waveInner, "alpha", new float[] { 0.8F, 0.0F });

        AnimatorSet smallWaveOuterAgain = new AnimatorSet();
        smallWaveOuterAgain.setDuration(667L);
        smallWaveOuterAgain.setStartDelay(1500L);
        smallWaveOuterAgain.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (DebugLog.isDebug) {
                    DebugLog.d(TAG, "showBigWaveAnimateOut 4");
                }
            }
        });
        smallWaveOuterAgain.playTogether(smallWaveOuter4, smallWaveOuter5, smallWaveOuter6);
        // Any ripple still running is cancelled before the new set replaces the field, so two
        // ripples never overlap.
        cancelAnimator(bigWaveOutAnimator);
        bigWaveOutAnimator = new AnimatorSet();
        bigWaveOutAnimator.addListener(new AnimatorListenerAdapter() {
            // When the sequence ends, both rings return to scale 1 and alpha 0, ready for the next
            // ripple.
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (waveOuter != null) {
                    waveOuter.setScaleX(1.0F);
                    waveOuter.setScaleY(1.0F);
                    waveOuter.setAlpha(0.0F);
                    waveInner.setScaleX(1.0F);
                    waveInner.setScaleY(1.0F);
                    waveInner.setAlpha(0.0F);
                }
            }
        });
        // Both "Again" sets are tied to bigWaveOuter through the same builder, so each waits for
        // it to end and then applies its own start delay (917 ms and 1500 ms).
        bigWaveOutAnimator.play(bigWaveOuter).with(smallWaveOuter).before(bigWaveOuterAgain).before(smallWaveOuterAgain);
        bigWaveOutAnimator.start();
    }

    /**
     * Restores the default head image and clears the held results; the empty requestSongName makes
     * the next update's lockNew false, so no ripple plays for it.
     */
    @Override
    public void resetRoomResult() {
        if (headIcon != null) {
            headIcon.setImageResource(com.zaltatro.common.R.drawable.fanxing_live_entry_head_icon);
        }
        if (resultList != null) {
            resultList.clear();
        }
        validResult = null;
        requestSongName = "";
    }

    private void cancelAnimator(Animator animator) {
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * Any non-visible value, INVISIBLE as well as GONE, runs onDestroy, so state listeners are
     * lost and the countdown and animations stop whenever the view is hidden.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility != VISIBLE) {
            onDestroy();
        }
        super.setVisibility(visibility);
    }

    /**
     * Unlike onDestroy, pausing keeps the state listeners registered.
     */
    @Override
    public void onPause() {
        if (DebugLog.isDebug) {
            DebugLog.log(TAG, "onPause");
        }
        stopCounter();
        stopWaveAnimation();
    }

    @Override
    public void onDestroy() {
        if (DebugLog.isDebug) {
            DebugLog.log(TAG, "onDestroy");
        }
        clearStateListeners();
        stopCounter();
        stopWaveAnimation();
    }

    /**
     * Recording the featured result's hash here stops the head-image callback from starting a
     * second ripple for the same result; the ripple plays once the entry animation ends.
     */
    @Override
    public void startAnim(final long delay) {
        if (DebugLog.isDebug) {
            DebugLog.log(TAG, "startAnim");
        }
        stopWaveAnimation();
        if (this.validResult != null) {
            lastResultHash = validResult.hashCode();
        }
        // The bubble starts transparent so the first frame shows nothing before the fade-in runs.
        contentView.setAlpha(0);

        // First phase over 217 ms: the bubble fades in and overshoots from scale 0.9 to 1.05; the
        // second phase settles it back to 1.0 in 100 ms.
        final ObjectAnimator outter1 = ObjectAnimator.ofFloat(contentView, "scaleX", new float[]{0.9F, 1.05F});
        final ObjectAnimator outter2 = ObjectAnimator.ofFloat(contentView, "scaleY", new float[]{0.9F, 1.05F});
        final ObjectAnimator outter3 = ObjectAnimator.ofFloat(contentView, "alpha", new float[]{0, 1});

        AnimatorSet outter = new AnimatorSet();
        outter.setDuration(217);
        outter.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (DebugLog.isDebug) {
                    DebugLog.d(TAG, "startAnim 1");
                }
            }
        });
        outter.playTogether(outter1, outter2, outter3);

        final ObjectAnimator inner1 = ObjectAnimator.ofFloat(contentView, "scaleX", new float[]{1.05F, 1.0F});
        final ObjectAnimator inner2 = ObjectAnimator.ofFloat(contentView, "scaleY", new float[]{1.05F, 1.0F});

        AnimatorSet inner = new AnimatorSet();
        inner.setDuration(100);
        inner.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (DebugLog.isDebug) {
                    DebugLog.d(TAG, "startAnim 2");
                }
            }
        });
        inner.playTogether(inner1, inner2);
        // The close button also starts transparent and drops 3dp into place as it fades in over
        // 234 ms.
        closeView.setAlpha(0);
        final ObjectAnimator closeBtn1 = ObjectAnimator.ofFloat(closeView, "translationY", new float[] {
                -DisplayUtils.dpToPx(3.0F), 0.0F });
        final ObjectAnimator closeBtn2 = ObjectAnimator.ofFloat(closeView, "alpha", new float[] { 0, 1});

        AnimatorSet closeBtnSet = new AnimatorSet();
        closeBtnSet.setDuration(234L);
        closeBtnSet.setStartDelay(100L);
        closeBtnSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (DebugLog.isDebug) {
                    DebugLog.d(TAG, "startAnim 3");
                }
            }
        });
        closeBtnSet.playTogether(closeBtn1, closeBtn2);
        cancelAnimator(bubbleInAnimator);
        bubbleInAnimator = new AnimatorSet();
        if (delay > 0L) {
            bubbleInAnimator.setStartDelay(delay);
        }
        // inner and closeBtnSet both follow outter, with the close button waiting an extra 100 ms;
        // the optional delay only holds back the whole set.
        bubbleInAnimator.play(outter).before(inner).before(closeBtnSet);
        bubbleInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Final values are set explicitly so a cancelled or interrupted run still leaves
                // the bubble fully shown at normal scale.
                if (contentView != null) {
                    contentView.setAlpha(1.0F);
                    contentView.setScaleX(1.0F);
                    contentView.setScaleY(1.0F);
                    closeView.setAlpha(1.0F);
                    closeView.setTranslationY(0.0F);
                    playWaveOut();// 入场动画结束后播放波纹
                }
            }
        });
        bubbleInAnimator.start();
        // Passing VISIBLE skips the onDestroy path in the overridden setVisibility.
        setVisibility(VISIBLE);
    }

    /**
     * 列表展开态时，上报列表中可见的内容。
     */
    public void reportVisibleItems() {
        // Reports only while mode three is expanded and the list panel is visible, so collapsed or
        // hidden lists are never counted as seen.
        if (layoutManager != null && adapter != null && listContainer != null && listContainer.getVisibility() == VISIBLE
                && "3".equals(showType) && viewMode == VIEW_MODE_EXPANDED) {
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            int lastVisible = layoutManager.findLastVisibleItemPosition();

            // A negative position means the layout manager has no visible item yet; a last index
            // at or beyond the item count means the layout is out of date, so nothing is reported.
            if (firstVisible < 0 || lastVisible < 0 || lastVisible >= adapter.getItemCount()) {
                return;
            }
            if (reporter != null) {
                List<FanxingValidResult> visibles = new ArrayList<>();
                // Collects the inclusive visible range, for example positions 0 to 2 give three
                // items.
                for (int i = firstVisible; i <= lastVisible; i++) {
                    visibles.add(adapter.getItems().get(i));
                }
                reporter.reportExposeList(queryResult, visibles);
            }
        }
    }

    /**
     * Does nothing until setupRecycler has created the reporter.
     */
    public void setReportFinished(boolean finish) {
        if (reporter != null) {
            reporter.finishShow(finish);
        }
    }

    /**
     * Cancels all four animator sets; cancelling an expand or collapse snaps the layout to that
     * animation's final state through its cancel callback.
     */
    @Override
    public void stopWaveAnimation() {
        cancelAnimator(bubbleInAnimator);
        cancelAnimator(bigWaveOutAnimator);
        cancelAnimator(collapseAnimator);
        cancelAnimator(expandAnimator);
    }

    @Override
    public void setOnBubbleClickListener(BubbleLayout.OnBubbleClickListener clickListener) {
        bubbleClickListener = clickListener;
    }

    @Override
    public void setOnCloseListener(View.OnClickListener closeListener) {
        closeView.setOnClickListener(closeListener);
    }

    @Override
    void setUIListener(TopPopLayout.PopUiListener listener) {
        uiListener = listener;
    }

    /**
     * Registering the same listener twice keeps a single entry, so it is notified once per state
     * change.
     */
    public void addStateListener(StateListener listener) {
        if (stateListeners == null) {
            stateListeners = new ArrayList<>();
        }
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void clearStateListeners() {
        if (stateListeners != null) {
            stateListeners.clear();
        }
    }

    /**
     * Receives VIEW_MODE_EXPANDED or VIEW_MODE_COLLAPSED when the matching animation ends.
     */
    public interface StateListener {

        void onStateChanged(int viewMode);
    }

}
