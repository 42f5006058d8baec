/*
 * Drives a dropdown filter panel. A toggle view from the FilterPanelCallback opens and closes a
 * panel holding a four-column grid of FilterItem choices, with a mask behind it that closes the
 * panel when touched. The adapter reports picks back through this class's onFilterChanged, which
 * marks the item, forwards it to the outer listener and hides the panel, and visibility changes go
 * to the callback. setVisibilityListener must be called before initViews, which reads the toggle
 * view from it. initViews must run before setItems or showPanel, which use the adapter it creates.
 */
package com.zaltatro.android.audiobook.category.filter.panel;

import android.support.v7.widget.GridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

/**
 * 筛选面板模块控制器
 */
public class FilterPanelController implements FilterChangeListener {
    public void selectPosition(int position) {
        // Before any items exist, the position is stored and applied by the next setItems call.
        // pendingPosition stays set afterwards, so every later setItems applies it as well.
        if (this.adapter != null && this.adapter.getItemCount() > 0) {
            this.adapter.selectPosition(position);
            this.adapter.notifyDataSetChanged();
            return;
        }
        this.pendingPosition = position;
    }

    private class PanelTouchListener implements View.OnTouchListener {
        private PanelTouchListener() {
        }

        public boolean handleTouch(View v, MotionEvent event) {
            if (FilterPanelController.this.isPanelShowing()) {
                // a touch on the mask itself is consumed and closes the panel
                if (v.getId() == R.id.e8z) {
                    FilterPanelController.this.hidePanel(true);
                    return true;
                }
                v.getParent().requestDisallowInterceptTouchEvent(true);
                FilterPanelController.this.hidePanel(true);
                return false;
            }
            return false;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                // Tracking errors are swallowed so touch handling always proceeds.
                DataCollector.getInstance().trackTouch(v, event);
            } catch (Throwable ignored) {
            }
            return handleTouch(v, event);
        }
    }

    private GridSpacingDecoration decoration;
    private DelegateFragment fragment;
    private FilterAdapter adapter;
    private FilterChangeListener changeListener;
    private FilterPanelCallback visibilityListener;
    private View panelView;
    private View maskView = null;
    private View toggleView;
    private SkinMainFramLyout contentLayout = null;
    private Animation slideAnimation = null;
    private KGBookRecRecyclerView recyclerView = null;
    private int pendingPosition = -1;
    private boolean multiSelect = false;
    private GridLayoutManager createLayoutManager() {
        // Four spans with each item taking one give four items a row, so 10 items lay out as rows
        // of 4, 4 and 2.
        GridLayoutManager layoutManager = new GridLayoutManager(KGCommonApplication.getContext(), 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        return layoutManager;
    }

    private void addDecoration() {
        // Built with the same span count of 4 as the layout manager.
        this.decoration = new GridSpacingDecoration(4);
        recyclerView.addItemDecoration(this.decoration);
    }


    public FilterPanelController(DelegateFragment delegate, boolean allowMultiSelect) {
        this.fragment = delegate;
        this.multiSelect = allowMultiSelect;
    }

    public void initViews(View root) {
        findViews(root);
        setupRecyclerView();
        setupListeners();
    }

    @Override
    public void onFilterChanged(FilterItem item, int position) {
        // Selection is matched by tag id rather than by position. The outer listener then gets the
        // same arguments, and the panel closes.
        if (this.adapter != null && item != null) {
            this.adapter.selectById(item.getTagId());
            this.adapter.notifyDataSetChanged();
        }
        if (this.changeListener != null) {
            this.changeListener.onFilterChanged(item, position);
        }
        hidePanel(false);
    }

    public void setItems(List<FilterItem> items) {
        if (CollectionUtils.isNotEmpty(items)) {
            // The first item is marked as the default before the adapter gets the list, and any
            // stored pendingPosition is passed to the adapter after that.
            items.get(0).setSelected(true);
        }
        this.adapter.setItems(items);
        if (this.pendingPosition > -1) {
            this.adapter.selectPosition(this.pendingPosition);
        }
        this.adapter.notifyDataSetChanged();
    }

    private void findViews(View root) {
        toggleView = this.visibilityListener.getPanelView();
        panelView = root.findViewById(R.id.c19);
        // The panel and mask start hidden, so isPanelShowing is false until showPanel runs.
        panelView.setVisibility(View.GONE);
        contentLayout = (SkinMainFramLyout) root.findViewById(R.id.da2);
        maskView = root.findViewById(R.id.e8z);
        maskView.setVisibility(View.GONE);
        recyclerView = (KGBookRecRecyclerView) root.findViewById(R.id.ap0);
    }

    private void setupRecyclerView() {
        // The adapter gets this controller as its FilterChangeListener, so item picks come back
        // through onFilterChanged.
        this.adapter = new FilterAdapter(this.fragment, this, multiSelect);
        this.adapter.onAttachedToRecyclerView(recyclerView);
        this.recyclerView.setAdapter(this.adapter);
        addDecoration();
        this.recyclerView.setLayoutManager(createLayoutManager());
        this.recyclerView.setHorizontalFadingEdgeEnabled(true);
        // 0 is View.OVER_SCROLL_ALWAYS.
        this.recyclerView.setOverScrollMode(0);
    }

    private void setupListeners() {
        maskView.setOnTouchListener(new PanelTouchListener());
        toggleView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                FilterPanelController.this.onToggleClicked();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable ignored) {
                }
                handleClick(v);
            }
        });
    }

    /**
     * Each toggle click flips the panel between shown and hidden.
     */
    private void onToggleClicked() {
        if (isPanelShowing()) {
            hidePanel(true);
            return;
        }
        showPanel();
    }

    public boolean isPanelShowing() {
        // The panel's visibility is the only open state kept, and before initViews it reports
        // closed.
        if (this.panelView == null) {
            return false;
        }
        return this.panelView.getVisibility() == View.VISIBLE;
    }

    public void hidePanel(boolean animate) {
        // Returning early when already hidden keeps the callback from being told twice, and the
        // mask and panel are hidden together.
        if (!isPanelShowing()) {
            return;
        }
        this.maskView.setVisibility(View.GONE);
        this.panelView.setVisibility(View.GONE);
        notifyVisibility(false);
    }

    public void showPanel() {
        // Does nothing while open. Otherwise it shows the panel, starts the slide animation and
        // the mask, notifies the callback and refreshes the adapter so the current selection is
        // drawn.
        if (isPanelShowing()) {
            return;
        }
        this.panelView.setVisibility(View.VISIBLE);
        startShowAnimation();
        notifyVisibility(true);
        this.adapter.notifyDataSetChanged();
    }

    private void startShowAnimation() {
        // The animation is loaded once and reused on later openings.
        if (this.slideAnimation == null) {
            this.slideAnimation = AnimationUtils.loadAnimation(KGCommonApplication.getContext(), R.anim.cm);
        }
        this.contentLayout.startAnimation(this.slideAnimation);
        this.contentLayout.updateSkin();
        // The mask is shown only here and hidden in hidePanel, so it is visible exactly while the
        // panel is open.
        this.maskView.setVisibility(View.VISIBLE);
    }

    private void notifyVisibility(boolean visible) {
        if (this.visibilityListener != null) {
            // The toggle view is passed as the guide view.
            this.visibilityListener.onPanelVisibilityChanged(visible, this.toggleView);
        }
    }

    public void setVisibilityListener(FilterPanelCallback callback) {
        this.visibilityListener = callback;
    }

    public void setChangeListener(FilterChangeListener listener) {
        this.changeListener = listener;
    }

    public void release() {
    }
}
