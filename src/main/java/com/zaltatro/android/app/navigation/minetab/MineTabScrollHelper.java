/*
 * Keeps the maximum scroll Y of a pull-to-refresh scroll layout equal to the height of an observed
 * view, and fans that layout's scroll, touch and stop callbacks out to registered listeners. bind
 * must run first: it stores the two views, finds the layout inside the header view, attaches its
 * listeners, syncs max Y once, and installs a global-layout observer that re-syncs when the
 * observed view's height changes. resetMaxY also runs on every scroll and, when the owning
 * fragment has a tab helper, rewrites that helper's header offset. release detaches the layout
 * observer.
 */
package com.zaltatro.android.app.navigation.minetab;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zaltatro.android.app.NavigationFragment;
import com.zaltatro.android.musiccircle.event.ScrollTopEvent;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.main.widget.KtvMainPullToRefreshScrollableLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MineTabScrollHelper {
    private KtvMainPullToRefreshScrollableLayout pullToRefreshLayout;
    private KtvScrollableLayout scrollableLayout;

    private View headerView;
    private View observedView;
    /**
     * Observed view height seen at the previous global layout; it stays -1 until the first layout,
     * so that pass only records a height.
     */
    private int lastHeight = -1;
    /**
     * The first positive header offset read from the helper, or -1 before one is seen.
     */
    private int baseHeaderOffset = -1;
    private ViewTreeObserverRegister layoutObserver;
    /**
     * Replaced by a new list on each add rather than changed in place, so a dispatch loop already
     * iterating the old list keeps its snapshot and cannot hit a ConcurrentModificationException.
     */
    private List<ScrollCallback> listeners = new ArrayList<>();

    private NavigationFragment fragment;

    public MineTabScrollHelper(NavigationFragment fragment){
        this.fragment = fragment;
    }

    /**
     * Forwarded events: onScroll2 and onAction2 mirror the scroll layout's scroll listener, and
     * onStop mirrors its onRealStop callback.
     */
    public interface ScrollCallback {
        void onScroll2(int yPos, int range, int type);
        void onAction2(MotionEvent event, int yPos, int range, int type);
        void onStop(int yPos, int range);
    }

    /**
     * headerView must contain the view with id i9q, of type KtvMainPullToRefreshScrollableLayout,
     * because findView searches only inside headerView and initScrollLayout casts and uses the
     * result directly.
     */
    public void bind(View headerView, View observedView){
        this.headerView = headerView;
        this.observedView = observedView;
        initScrollLayout();
        resetMaxY();
        layoutObserver = new ViewTreeObserverRegister();
        layoutObserver.observe(this.observedView, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = MineTabScrollHelper.this.observedView.getHeight();
                // A height change such as 300 to 420 after the first recorded layout schedules a
                // max-Y sync; layouts with an unchanged height do nothing.
                if (lastHeight != -1 && lastHeight != height) {
                    postMaxY();
                }
                lastHeight = height;
            }
        });
    }

    /**
     * Posted to the observed view so it runs after the current layout pass, when the new height is
     * final; it only resets max Y and scrolls to top while the layout reports isSticked.
     */
    private void postMaxY() {
        if (scrollableLayout != null) {
            observedView.post(new Runnable() {
                @Override
                public void run() {
                    if (scrollableLayout.isSticked()) {
                        scrollableLayout.setMaxY(getHeaderHeight());
                        scrollableLayout.scrollTop();
                    }
                }
            });
        }
    }

    /**
     * Falls back to 0 before bind has stored an observed view.
     */
    private int getHeaderHeight(){
        if (observedView != null){
            return observedView.getHeight();
        }
        else {
            return 0;
        }
    }

    private void initScrollLayout() {
        pullToRefreshLayout = (KtvMainPullToRefreshScrollableLayout) findView(R.id.i9q);
        // Pull-to-refresh is switched off in both overscroll and mode, so the wrapper only
        // supplies the inner scrollable layout.
        pullToRefreshLayout.setPullToRefreshOverScrollEnabled(false);
        pullToRefreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);

        scrollableLayout = pullToRefreshLayout.getRefreshableView();
        setScrollListeners();
    }

    public KtvScrollableLayout getScrollLayout() {
        return scrollableLayout;
    }

    private void setScrollListeners() {
        scrollableLayout.setOnScrollListener(new KtvScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int yPos, int range, int type) {
                // Re-checks max Y on each scroll step before listeners are told, so they see
                // positions against the current header height.
                resetMaxY();
                dispatchScroll(yPos, range, type);
            }

            @Override
            public void onAction(MotionEvent event, int yPos, int range, int type) {
                dispatchAction(event, yPos, range, type);
            }
        });
        scrollableLayout.setOnCustomListener(new KtvScrollableLayout.OnCustomListener() {
            @Override
            public boolean canExceedMinY(int currentY, int direction, int minY, float[] distanceYArray) {
                // Always false, so the layout never scrolls past its minimum Y.
                return false;
            }

            @Override
            public void onRealStop(int yPos, int range) {
                dispatchStop(yPos, range);
                // Listeners are told first; a stop exactly at position 0 additionally broadcasts a
                // ScrollTopEvent on the default EventBus.
                if (yPos == 0) {
                    EventBus.getDefault().post(new ScrollTopEvent());
                }
            }
        });
    }

    /**
     * Only posts a setMaxY when the stored maximum differs from the observed height, and the
     * posted task reads the height again when it runs, so a change in between is still picked up.
     */
    public void resetMaxY(){
        if (scrollableLayout == null){
            return;
        }
        int height = getHeaderHeight();
        int maxY = scrollableLayout.getMaxY();
        if (DebugLog.enabled){
            Log.e("minetab_getMaxY", "resetKtvScrollableLayoutMaxY1: " + maxY);
        }
        if (maxY != height){
            scrollableLayout.post(new Runnable() {
                @Override
                public void run() {
                    scrollableLayout.setMaxY(getHeaderHeight(), true);
                    if (DebugLog.enabled){
                        Log.e("minetab_getMaxY", "resetKtvScrollableLayoutMaxY2: " + getHeaderHeight());
                    }
                }
            });
        }

        // The first positive offset is kept as a fixed base, and later calls subtract that base
        // from the current header height: with base 40, a 200 px header sets 160 and a later 260
        // px header sets 220.
        if(fragment != null && headerView != null && fragment.getMineTabHelper() != null){
            int maxTopY = headerView.getHeight();
            int headerOffset = fragment.getMineTabHelper().getHeaderOffset();
            if(maxTopY>0 && headerOffset>0){
                if (baseHeaderOffset == -1) {
                    baseHeaderOffset = headerOffset;
                }
                fragment.getMineTabHelper().setHeaderOffset(maxTopY - baseHeaderOffset);
            }
        }

    }

    public void dispatchScroll(int yPos, int range, int type){
        for(ScrollCallback callback: listeners){
            callback.onScroll2(yPos, range, type);
        }
    }

    public void dispatchAction(MotionEvent event, int yPos, int range, int type){
        for(ScrollCallback callback: listeners){
            callback.onAction2(event, yPos, range, type);
        }
    }

    public void dispatchStop(int yPos, int range){
        for(ScrollCallback callback: listeners){
            callback.onStop(yPos, range);
        }
    }

    public void addListener(ScrollCallback callback){
        // copy on write, like CopyOnWriteArrayList
        List<ScrollCallback> copy = new ArrayList<>(listeners);
        copy.add(callback);
        listeners = copy;
    }

    /**
     * Searches only inside headerView, so it cannot be used before bind stores that view.
     */
    private View findView(int id){
        return headerView.findViewById(id);
    }

    /**
     * Only the layout observer is detached; listeners and the scroll layout callbacks stay
     * attached, and a second call does nothing.
     */
    public void release(){
        if (layoutObserver != null) {
            layoutObserver.destroy();
            layoutObserver = null;
        }
    }
}
