/*
 * Static helpers shared by the exposure collectors. They unwrap adapter payloads to a concrete
 * type, count list-adapter items past a header wrapper and decide whether a view counts as seen on
 * screen. They also forward page show and hide to a RightPageLayout's expose delegate. No helper
 * keeps state, and null or mismatched input gives null, 0, false or no action.
 */
package com.zaltatro.android.audiobook.mainv2.expose;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.zaltatro.android.app.player.domain.menu.font.adapter.AdapterWrapper;
import com.zaltatro.android.app.player.rightpage.RightPageLayout;
import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.audiobook.rec.BookRecAdapter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.utils.DeviceUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;

/**
 * Toolkit
 */
public class ExposeHelper {

    /**
     * Returns the argument itself, or the adapter inside an AdapterWrapper, when it is a
     * BookRecAdapter; otherwise returns null, including for null input.
     */
    public static BookRecAdapter getRecAdapter(Object result) {
        if (result instanceof BookRecAdapter) {
            return (BookRecAdapter) result;
        } else if (result instanceof AdapterWrapper) {
            RecyclerView.Adapter wrappedAdapter = ((AdapterWrapper) result).getAdapter();
            if (wrappedAdapter instanceof BookRecAdapter) {
                return (BookRecAdapter) wrappedAdapter;
            }else {
                return null;
            }
        }
        return null;
    }

    public static AbstractKGRecyclerAdapter asRecyclerAdapter(Object obj) {
        if (obj instanceof AbstractKGRecyclerAdapter) {
            return (AbstractKGRecyclerAdapter) obj;
        }
        return null;
    }

    /**
     * For a HeaderViewListAdapter only the wrapped adapter's count is used, so header and footer
     * views are not counted; a missing wrapped adapter gives 0.
     */
    public static int getAdapterCount(ListAdapter adapter) {
        if (adapter == null) {
            return 0;
        }
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * 判断item是否可见
     *
     * @param position       pos,真实的pos下标
     * @param hasBottomTabs  是否有tab
     */
    public static boolean isItemVisible(int position, LinearLayoutManager layoutManager, boolean hasBottomTabs) {
        // A negative position or a null layout manager is reported as not visible without looking
        // up a view.
        if (position < 0 || layoutManager == null) {
            return false;
        }

        View targetView = null;
        try {
            // A NullPointerException from the lookup is caught and treated like an unbound
            // position, so the method returns false.
            targetView = layoutManager.findViewByPosition(position);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (targetView == null) {
            return false;
        }

        boolean result = false;
        Rect rect = new Rect();
        // getGlobalVisibleRect returns false when no part of the view is on screen, and result
        // then stays false.
        boolean hasRect = targetView.getGlobalVisibleRect(rect);
        if (hasRect) {
            int screenHeight = DisplayUtils.getScreenHeight(KGCommonApplication.getContext());
            int bottombarHeight = hasBottomTabs ? DeviceUtil.getBottomBarHeight() : 0;
            int halfHeight = targetView.getMeasuredHeight() / 2;
            // The midpoint (visible top plus half the measured height) must lie between 0 and the
            // screen height minus the bottom bar, and the visible part must be at least half the
            // height: a 200px view visible from 900 to 1000 on a 1920px screen has midpoint 1000
            // and visible height 100, so it counts.
            boolean halfInScreen = rect.top + halfHeight >= 0 && (rect.top + halfHeight) <= (screenHeight -bottombarHeight);
            boolean visibleHeightEnough = rect.bottom - rect.top >= halfHeight;
            result = halfInScreen && visibleHeightEnough;
        }

        return result;
    }

    public static boolean isViewVisible(View view, boolean hasBottomTabs) {
        // Applies the same half-height rule as isItemVisible to a view directly, after first
        // passing PlayerUtils.isViewVisible.
        if (view != null && PlayerUtils.isViewVisible(view)) {
            boolean result = false;
            Rect rect = new Rect();
            boolean hasRect = view.getGlobalVisibleRect(rect);
            if (hasRect) {
                int screenHeight = DisplayUtils.getScreenHeight(KGCommonApplication.getContext());
                int bottombarHeight = hasBottomTabs ? DeviceUtil.getBottomBarHeight() : 0;
                int halfHeight = view.getMeasuredHeight() / 2;
                boolean visibleHeightEnough = rect.bottom - rect.top >= halfHeight;
                boolean halfInScreen = rect.top + halfHeight >= 0 && (rect.top + halfHeight) <= (screenHeight -bottombarHeight);
                result = halfInScreen && visibleHeightEnough;
            }

            return result;
        } else {
            return false;
        }
    }

    public static boolean isViewPartiallyVisible(View view, boolean hasBottomTabs) {

        if (view != null && PlayerUtils.isViewVisible(view)) {
            boolean result = false;
            Rect rect = new Rect();
            boolean hasRect = view.getGlobalVisibleRect(rect);
            if (hasRect) {
                int screenHeight = DisplayUtils.getScreenHeight(KGCommonApplication.getContext());
                int bottombarHeight = hasBottomTabs ? DeviceUtil.getBottomBarHeight() : 0;
                // Looser than isViewVisible: any positive visible height counts, provided the
                // visible top lies in [0, screen height minus bar).
                boolean top = rect.top >= 0 && rect.top < (screenHeight - bottombarHeight);
                boolean visibleHeightEnough = (rect.bottom - rect.top) > 0;
                result = visibleHeightEnough && top;
            }

            return result;
        } else {
            return false;
        }
    }

    public static void onPageShow(RightPageLayout pageLayout) {

        if (pageLayout != null && pageLayout.getViewExposeDelegate() != null) {
            // The delegate is told the page was selected, together with the layout's current
            // user-visible flag.
            pageLayout.getViewExposeDelegate().onParentPageSelect(pageLayout.isUserVisible());
        }
    }

    public static void onPageHide(RightPageLayout pageLayout) {

        if (pageLayout != null && pageLayout.getViewExposeDelegate() != null) {
            pageLayout.getViewExposeDelegate().onPause();
        }
    }


    /**
     * A null fragment counts as not on top.
     */
    public static boolean isFragmentOnTop(AbsFrameworkFragment fragment) {
        if (fragment != null) {
            return fragment.isOnStackTop();
        }
        return false;
    }
}
