/*
 * Pull-to-refresh list that forwards each refresh state to a KanHomeFakeLoadingHeader once one is
 * attached. Every override calls super first, then updates the header if it is set. Until
 * setLoadingHeader runs, the list behaves exactly like its base class. updateHeaderBackground
 * separately recolors the built-in header by skin.
 */
package com.zaltatro.android.app.fanxing.live.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.fanxing.widget.ptr.AdPullToRefreshListView;

/**
 * 刷新特殊处理：将下拉状态同步到伪刷新Header
 */

public class KanHomePullToRefreshListView extends AdPullToRefreshListView {


    private KanHomeFakeLoadingHeader loadingHeader;

    public KanHomePullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onReset() {
        super.onReset();
        if (loadingHeader != null) {
            loadingHeader.hideAll();
        }
    }

    /**
     * 设置伪刷新Header，并隐藏原刷新头部中的部分控件
     */
    public void setLoadingHeader(KanHomeFakeLoadingHeader loadingHeader) {
        this.loadingHeader = loadingHeader;
        // The ad header layout is passed along so the fake header's release state can read its
        // pull-to-end tip.
        this.loadingHeader.setRealHeader(getAdHeaderLayout());
        loadingHeader.setVisibility(View.VISIBLE);
        // Two views in the built-in header are set INVISIBLE, keeping their layout space.
        getHeaderLayout().findViewById(R.id.dv8).setVisibility(INVISIBLE);
        getHeaderLayout().findViewById(R.id.avj).setVisibility(INVISIBLE);
    }

    /**
     * 根据皮肤设置刷新头部背景色
     */
    public void updateHeaderBackground() {
        if (getHeaderLayout() != null)  {
            View header = getHeaderLayout().findViewById(R.id.abs);
            // Default, solid-color and custom skins get an opaque #FAFAFA header; any other skin
            // gets a transparent one.
            if (SkinUtils.isDefaultSkin() || SkinUtils.isSolidColorSkin() || SkinUtils.isCustomSkin()) {
                header.setBackgroundColor(Color.parseColor("#FAFAFA"));
            } else {
                header.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public void setEnablePullToEnd(boolean enabled) {
        super.setEnablePullToEnd(enabled);
        // 设置额外广告条是否可显示
        if (loadingHeader != null) {
            loadingHeader.setAdLoadingVisible(enabled);
        }
    }

    @Override
    protected void onPullToRefresh() {
        super.onPullToRefresh();
        if (loadingHeader != null) {
            loadingHeader.showPullState();
        }
    }

    @Override
    protected void onRefreshing(boolean pullToEnd) {
        super.onRefreshing(pullToEnd);
        if (loadingHeader != null) {
            loadingHeader.showLoadingState();
        }
    }

    @Override
    protected void onReleaseToRefresh() {
        super.onReleaseToRefresh();
        if (loadingHeader != null) {
            loadingHeader.showReleaseState();
        }
    }

    @Override
    protected void onPullToEnd() {
        super.onPullToEnd();
        if (loadingHeader != null) {
            // The current ad header is passed on each call, so the tip text reflects its state at
            // that moment.
            loadingHeader.showPullToEndTips(getAdHeaderLayout());
        }
    }

    @Override
    protected void onReleaseToEnd() {
        super.onReleaseToEnd();
        if (loadingHeader != null) {
            loadingHeader.showReleaseToEndTips(getAdHeaderLayout());
        }
    }
}
