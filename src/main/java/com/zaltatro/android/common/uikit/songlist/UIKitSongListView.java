/*
 * Hosts a song list: a FrameLayout that inflates a KGRecyclerView and an empty view and hands
 * adapter, edit-mode, tip and data work to a SongListDelegate. setFragment must run before setData
 * or scrolling, since it creates the scroll listener and fee footer those paths use. Scrolling
 * flows from ScrollListener.onScrolled into onVisibleItemsChanged. That method turns adapter
 * positions into data indexes, pushes the visible songs to the delegate and fires LoadListener
 * callbacks, each latched by a flag until reset. Listeners arrive through handleEvent and go to
 * the delegate by type.
 */
package com.zaltatro.android.common.uikit.songlist;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.uikit.songlist.editmode.SongListDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.lifecycle.LifeCycleEvent;
import com.zaltatro.common.base.lifecycle.LifeCycleObserver;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGLinearLayoutManager;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.musicfees.musicv3.ListenPartFooterDelegate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class UIKitSongListView extends FrameLayout implements SongListCallbacks {

    private String logTag = "UIKitSongListView";
    private DelegateFragment fragment;
    private SongListDelegate songListDelegate;
    private KGRecyclerView recyclerView;
    private View emptyView;
    private LoadListener loadListener;
    private View statusView;
    private ListenPartFooterDelegate musicFeeHelper;
    private ScrollListener scrollListener;
    /**
     * Visible range as data indexes, with header and footer rows removed and clamped to [0, data
     * size]. The end is inclusive unless it was clamped to the size.
     */
    private int visibleDataStart;
    private int visibleDataEnd;
    /**
     * Raw adapter positions from the last recompute. -1 never equals a real position, so after a
     * reset the next onScrolled always recomputes.
     */
    private int firstVisibleItem = -1;
    private int lastVisibleItem = -1;
    /**
     * Latches that let each load callback fire once per approach to the end. A scroll toward the
     * start (dy < 0) clears both; setData clears only hasAutoLoad.
     */
    private boolean hasAutoLoad = false;
    private boolean hasPreAutoLoad = false;

    public UIKitSongListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips its own draw() by default; turning that off lets the draw override
        // paint the tip helper's location view.
        setWillNotDraw(false);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        View root = LayoutInflater.from(context).inflate(R.layout.cln, this, true);
        LinearLayoutManager mgr = new KGLinearLayoutManager(context);
        recyclerView = (KGRecyclerView) root.findViewById(android.R.id.list);
        recyclerView.setLayoutManager(mgr);
        emptyView = root.findViewById(R.id.mbz);
        songListDelegate = new SongListDelegate(attrs, recyclerView, this);
    }

    private SongListDelegate getSongListDelegate() {
        return songListDelegate;
    }

    /**
     * Only the first fragment is taken. Later calls return at once, so observers, scroll listeners
     * and footers are not added twice.
     */
    public void setFragment(DelegateFragment fragment) {
        if (this.fragment != null) {
            return;
        }

        this.fragment = fragment;
        fragment.addLifeCycleObserver(new LifeCycleObserver() {
            @Override
            public void onLifeCycleEvent(LifeCycleEvent lifeCycleEvent, int lifecycle) {
                // On lifecycle code 7 (destroy) the fee footer is released before the event goes to the
                // delegate.
                if (lifecycle == 7 && musicFeeHelper != null) {
                    musicFeeHelper.release();
                }

                getSongListDelegate().onFragmentEvent(lifeCycleEvent,
                        lifecycle);
            }
        });

        getSongListDelegate().init(fragment, new ArrayList<View>() {
            {
                add(emptyView);
            }
        });

        // The scroll listener holds the fragment weakly and stops reacting once it is gone or no
        // longer alive.
        scrollListener = new ScrollListener(fragment);
        recyclerView.addOnScrollListener(scrollListener);
        musicFeeHelper = new ListenPartFooterDelegate(fragment, recyclerView);
    }

    // 处理播放条和付费试听内容
    private void updateFooter(KGRecyclerView recyclerView) {
        // With no fragment nothing happens, which also keeps musicFeeHelper (created only in
        // setFragment) from being used while null.
        if (fragment != null) {
            // 添加播放条占位底部
            if (fragment.hasPlayingBar() && recyclerView != null) {
                // If the placeholder is already in the footer area it is removed and added again
                // rather than duplicated; otherwise a new one is inflated.
                View playingBarHolder = recyclerView.findViewInFooterArea(R.id.ctx);
                if (playingBarHolder == null) {
                    playingBarHolder = fragment.getLayoutInflater().inflate(R.layout.c8g, null);
                } else {
                    recyclerView.removeFooterView(playingBarHolder);
                }
                recyclerView.addFooterView(playingBarHolder);
            }

            // 添加付费试听
            musicFeeHelper.removeFooterView2();
            musicFeeHelper.showIfPlaying();
        }
    }

    /**
     * Makes the next onScrolled see a change and call onVisibleItemsChanged, even if the rows on
     * screen are the same.
     */
    private void resetVisibleRange() {
        firstVisibleItem = -1;
        lastVisibleItem = -1;
    }

    /**
     * 滚动监听
     */
    public void onVisibleItemsChanged(int firstVisibleItem, int lastVisibleItem, int dx, int dy) {
        final ArrayList<KGMusic> datas = getSongListDelegate().getMusicList();

        this.firstVisibleItem = firstVisibleItem;
        this.lastVisibleItem = lastVisibleItem;
        getSongListDelegate().getTipHelper().setVisibleRange(this.firstVisibleItem, this.lastVisibleItem);

        // Example: 1 header, 10 songs, 2 footers, so 13 rows. Raw range 0..12 gives first 0 and
        // last 12 → 10 → 9, so visibleDataEnd is 9 and onLastItemReached fires. Raw range 5..8
        // gives data range 4..7.
        int headerCount = recyclerView.headerAreaCount();
        int footerCount = recyclerView.footerAreaCount();
        boolean isLastVisibleItem = false;

        // 第一个可见 position
        if (firstVisibleItem >= headerCount) {
            firstVisibleItem = firstVisibleItem - headerCount;
        } else {
            firstVisibleItem = 0;
        }

        // 判断是否是最后一个 position
        if (lastVisibleItem == recyclerView.getLinearLayoutManager().getItemCount() - 1) {
            isLastVisibleItem = true;
            lastVisibleItem = lastVisibleItem - footerCount;
        }

        // 计算最后一个可见 position
        if (lastVisibleItem >= headerCount) {
            lastVisibleItem = lastVisibleItem - headerCount;
        }

        // 越界处理
        if (firstVisibleItem < 0) {
            firstVisibleItem = 0;
        } else if (firstVisibleItem >= datas.size()) {
            firstVisibleItem = datas.size();
        }

        this.visibleDataStart = firstVisibleItem;

        if (lastVisibleItem >= datas.size()) {
            this.visibleDataEnd = datas.size();
        } else {
            this.visibleDataEnd = lastVisibleItem;
        }

        getSongListDelegate().getTipHelper().setVisibleRange(visibleDataStart, visibleDataEnd);

        // 监听加载到底部
        if (isLastVisibleItem) {
            if (loadListener != null) {
                loadListener.onLastItemReached();
            }
        }

        // With no songs it asks for a pre-load on every call and stops, so no range push or
        // auto-load logic runs.
        if (getData().size() == 0) {
            if (loadListener != null) {
                loadListener.onPreLoad();
            }

            // 退出，不需往下执行
            if (DebugLog.isDebug) {
                DebugLog.log(logTag + " 曝光",
                        "visibleItem: " + this.firstVisibleItem + ", " + this.lastVisibleItem
                                + ", visibleDataItem: " + visibleDataStart + ", " + visibleDataEnd
                                + ", size() = 0，不需继续执行");
            }
            return;
        }

        // 如果第一个可见的已经不是数据了，不触发加载更多逻辑，例如 footer、头部曝光等
        if (visibleDataStart > datas.size() - 1) {
            if (DebugLog.isDebug) {
                DebugLog.log(logTag + " 曝光",
                        "visibleItem: " + this.firstVisibleItem + ", "
                                + this.lastVisibleItem + ", visibleDataItem: "
                                + visibleDataStart + ", " + visibleDataEnd
                                + ", 第一个可见的已经不是数据了，不需继续执行");
            }
            return;
        }

        if (DebugLog.isDebug) {
            DebugLog.log(logTag + " 曝光",
                    "visibleItem: " + this.firstVisibleItem + ", "
                            + this.lastVisibleItem + ", visibleDataItem: "
                            + visibleDataStart + ", " + visibleDataEnd + ", datas.size: " + datas.size());
        }

        // visibleDataEnd + 1 turns the inclusive end into subList's exclusive bound. When the end
        // was clamped to the size, it is already exclusive, so it is used as is. Range 4..7 passes
        // songs 4 to 7.
        getSongListDelegate().notifyDataChanged(datas.subList(this.visibleDataStart, this.visibleDataEnd < datas.size() ? this.visibleDataEnd + 1 : this.visibleDataEnd), this.visibleDataStart, this.visibleDataEnd);

        // 判断是否触发滚动到底部的加载数据逻辑
        boolean needOnAutoLoadData = (this.visibleDataEnd >= datas.size() - 1) ? true : false;

        // 是否未到底部，提前触发加载数据
        boolean needOnPreAutoLoadData = (this.visibleDataEnd >= datas.size() - 4) ? true : false;

        // dy > 0 means the list moved toward its end. dy == 0, as sent by setData, also continues.
        boolean isScrollY_ToUp = (dy > 0) ? true : false;
        DebugLog.log(logTag + " 曝光",
                "isScrollY_ToUp: " + isScrollY_ToUp+", dy: " + dy + ", needOnAutoLoadData: " + needOnAutoLoadData
                        + ", hasOnAutoLoadData: " + hasAutoLoad
                        + ", needOnPreAutoLoadData: " + needOnPreAutoLoadData
                        + ", hasOnPreAutoLoadData: " + hasPreAutoLoad);

        // 小于 0 为向下滑动恢复
        if (!isScrollY_ToUp && dy < 0) {
            setHasOnAutoLoadData(false);
            setHasOnPreAutoLoadData(false);
            return;
        }

        if (needOnAutoLoadData && !hasAutoLoad) {
            DebugLog.log(logTag + " 曝光 - 滚动到底部", "do OnAutoLoadData");
            setHasOnAutoLoadData(true); // 不要重复触发
            // Offline, a tip replaces onAutoLoad, but the latch stays set, so the tip is not
            // repeated until a reset.
            if (DisplayUtils.isOfflineMode(KGCommonApplication.getContext())) {
                DisplayUtils.showOfflineTip(getContext());
            } else {
                if (loadListener != null) {
                    loadListener.onAutoLoad();
                }
            }
        }

        // The pre-load does not check offline mode, and it can fire in the same call as the
        // auto-load.
        if (needOnPreAutoLoadData && !hasPreAutoLoad) {
            DebugLog.log(logTag + " 曝光 - 滚动到底部", "do OnPreAutoLoadData");
            setHasOnPreAutoLoadData(true);
            if (loadListener != null) {
                loadListener.onPreLoad();
            }
        }
    }

    private void setHasOnAutoLoadData(boolean hasOnAutoLoadData) {
        this.hasAutoLoad = hasOnAutoLoadData;
        DebugLog.log("" + logTag, "setHasOnAutoLoadData() " + hasOnAutoLoadData);
    }

    private void setHasOnPreAutoLoadData(boolean hasOnPreAutoLoadData) {
        this.hasPreAutoLoad = hasOnPreAutoLoadData;
        DebugLog.log("" + logTag, "setHasOnPreAutoLoadData() " + hasOnPreAutoLoadData);
    }

    public void onDataRangeChanged(int start, int end) {
        songListDelegate.notifyScroll(start, end);
    }

    /**
     * Replaces any previous status view, shows the new one full-size and centred, and hides the
     * list. setData removes it again.
     */
    public void setStatusView(View view) {
        if (statusView != null) {
            removeView(statusView);
            statusView = null;
        }

        statusView = view;
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(statusView, layoutParams);
        statusView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
    }

    public void addFooterView(View view) {
        recyclerView.addFooterView(view);
        // Called after the new footer so the playing-bar placeholder and fee footer are re-added
        // after it.
        updateFooter(recyclerView);
    }

    /**
     * Songs go through the delegate's appendMusics. After that, the range reset and the zero-delta
     * onScrolled call recompute the visible range and load callbacks for the new data. This needs
     * setFragment first, because scrollListener is created there.
     */
    public void setData(ArrayList<KGMusic> data) {
        setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        resetVisibleRange();
        getSongListDelegate().appendMusics(data);
        updateFooter(recyclerView);
        if (statusView != null) {
            removeView(statusView);
            statusView = null;
        }
        // Only the auto-load latch is cleared here; the pre-load latch waits for a scroll toward
        // the start.
        setHasOnAutoLoadData(false);
        scrollListener.onScrolled(recyclerView, 0, 0);
    }

    public ArrayList<KGMusic> getData() {
        return getSongListDelegate().getMusicList();
    }

    public void releaseResources() {
        getSongListDelegate().getAdapter().release();
    }

    public void setMenu(Menu menu) {
        getSongListDelegate().setMenu(menu);
    }

    public void setEditable() {
        getSongListDelegate().getTipHelper().setTipEnabled(true);
    }

    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    /** Puts the row at position the given offset (px) below the list's top. */
    public void scrollToPositionWithOffset(int position, int offset) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // init always installs a KGLinearLayoutManager, so this branch applies. Any other manager
        // falls back to a plain scroll that ignores the offset.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    /** Enters the edit (multi-select) mode from the plain list, or leaves it back to the plain list. */
    public void toggleEditMode() {
        // Mode 0 maps to 1; any other mode, not only 1, maps to 0.
        setEditMode(getSongListDelegate().getItemHelper().getMode() == 0 ? 1 : 0);
    }

    /**
     * 事件处理
     */
    public void handleEvent(SongListEvent event) {
        // Checked in this order and the first match wins. Event types with no branch here are not
        // stored.
        if (event instanceof SongsListener) {
            getSongListDelegate().addDataListener((SongsListener) event);
        } else if (event instanceof StateListener) {
            getSongListDelegate().getItemHelper().setListener((StateListener) event);
        } else if (event instanceof BatchActionListener) {
            getSongListDelegate().getItemHelper().setSelectionListener((BatchActionListener) event);
        } else if (event instanceof CheckedListener) {
            getSongListDelegate().setItemClickListener((CheckedListener) event);
        } else if (event instanceof LoadListener) {
            // Kept on the view, not the delegate, because onVisibleItemsChanged calls it directly;
            // a later one replaces the earlier.
            loadListener = (LoadListener) event;
        } else if (event instanceof ItemActionListener) {
            getSongListDelegate().setDeleteCallback((ItemActionListener) event);
        } else if (event instanceof RangeActionListener) {
            getSongListDelegate().setLayoutListener((RangeActionListener) event);
        }
    }

    // 设置排序、添加模式
    public void setEditMode(int mode) {
        getSongListDelegate().getItemHelper().changeMode(mode);
    }

    // 设置排序模式下提示栏是否显示
    public void setShowEditModeLayout(boolean show) {
        getSongListDelegate().getItemHelper().setEditModeEnabled(show);
    }

    // 设置编辑模式下的头部 View
    public void setEditModeHeaderFront(View headerView) {
        getSongListDelegate().getItemHelper().setContentView(headerView);
    }

    // 处理焦点框绘制
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawn after the children, so the location view sits on top of the list.
        getSongListDelegate().getTipHelper().drawLocationView2(canvas);
    }

    // 处理焦点框事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The tip helper sees each touch first; if it consumes one, the list and other children
        // never receive it.
        if (getSongListDelegate().getTipHelper().onTouch2(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {

        /**
         * A weak reference, so the listener on the RecyclerView does not keep the fragment alive.
         */
        private WeakReference<DelegateFragment> fragmentRef;

        public ScrollListener(DelegateFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            DelegateFragment fragment = fragmentRef.get();
            if (fragmentRef == null || fragment == null || !fragment.isAlive()) {
                return;
            }
            // Scroll state changes reach the delegate with zero delay, and then as a position
            // change.
            getSongListDelegate().scheduleUpdate(newState, 0L);
            getSongListDelegate().notifyPositionChanged(newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            DelegateFragment fragment = fragmentRef.get();
            if (fragmentRef == null || fragment == null || !fragment.isAlive()) {
                return;
            }

            fragment.onListScrolled();

            KGRecyclerView list = (KGRecyclerView) recyclerView;
            LinearLayoutManager mgr = list.getLinearLayoutManager();

            int first = mgr.findFirstVisibleItemPosition();

            int last = mgr.findLastVisibleItemPosition();

            // Negative positions, as when no row is laid out, are treated as 0.
            first = (first < 0) ? 0 : first;

            last = (last < 0) ? 0 : last;

            // Only a change in the first or last row triggers the recompute, which also stores the
            // new raw positions; smaller scrolls only notify the fragment.
            if (firstVisibleItem != first || lastVisibleItem != last) {
                onVisibleItemsChanged(first, last, dx, dy);
            }
        }
    }
}
