package com.zaltatro.android.app.fanxing.widget.shapeloading;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * The skeleton a live list shows while its first page loads: a grid of placeholder cards laid
 * over the list, built from one item layout. A renderer sizes and pads each card by its place.
 * show lays it over the list (once the list has a parent), hide takes it away.
 */
public class ShapeLoadingHelper {

    /** Sizes and pads one placeholder card; index counts the cards row by row. */
    public interface ShapeLoadingItemRenderer {
        void render(View itemView, int index);
    }

    private final View anchor;
    private final int layoutRes;
    private final int itemCount;
    private final int spanCount;
    private final int rowCount;
    private final ShapeLoadingItemRenderer renderer;
    private final int[] padding = new int[4];
    private FrameLayout overlay;

    private ShapeLoadingHelper(ShapeLoadingBuilder builder) {
        this.anchor = builder.anchor;
        this.layoutRes = builder.layoutRes;
        this.itemCount = builder.itemCount;
        this.spanCount = Math.max(1, builder.spanCount);
        this.rowCount = builder.rowCount;
        this.renderer = builder.renderer;
    }

    /** Space kept free around the grid, in pixels. */
    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        if (overlay != null) {
            overlay.setPadding(left, top, right, bottom);
        }
    }

    public void show() {
        if (overlay == null && !attach()) {
            return;
        }
        overlay.setVisibility(View.VISIBLE);
        overlay.bringToFront();
    }

    public void hide() {
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return overlay != null && overlay.getVisibility() == View.VISIBLE;
    }

    private boolean attach() {
        ViewParent parent = anchor == null ? null : anchor.getParent();
        if (!(parent instanceof ViewGroup) || layoutRes == 0) {
            return false;
        }
        ViewGroup container = (ViewGroup) parent;
        LayoutInflater inflater = LayoutInflater.from(anchor.getContext());
        overlay = new FrameLayout(anchor.getContext());
        overlay.setClickable(true);
        overlay.setPadding(padding[0], padding[1], padding[2], padding[3]);
        LinearLayout grid = new LinearLayout(anchor.getContext());
        grid.setOrientation(LinearLayout.VERTICAL);
        int shown = rowCount > 0 ? Math.min(itemCount, rowCount * spanCount) : itemCount;
        LinearLayout row = null;
        for (int index = 0; index < shown; index++) {
            if (index % spanCount == 0) {
                row = new LinearLayout(anchor.getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                grid.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            View item = inflater.inflate(layoutRes, row, false);
            if (renderer != null) {
                renderer.render(item, index);
            }
            row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        overlay.addView(grid, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(overlay, container.indexOfChild(anchor) + 1, anchor.getLayoutParams());
        return true;
    }

    public static class ShapeLoadingBuilder {
        private final View anchor;
        private int layoutRes;
        private int itemCount;
        private int spanCount = 1;
        private int rowCount;
        private ShapeLoadingItemRenderer renderer;

        /** anchor: the list the skeleton covers. */
        public ShapeLoadingBuilder(View anchor) {
            this.anchor = anchor;
        }

        public ShapeLoadingBuilder setLayoutRes(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public ShapeLoadingBuilder setItemCount(int itemCount) {
            this.itemCount = itemCount;
            return this;
        }

        public ShapeLoadingBuilder setSpanCount(int spanCount) {
            this.spanCount = spanCount;
            return this;
        }

        /** At most this many rows are shown; 0 shows every item. */
        public ShapeLoadingBuilder setRowCount(int rowCount) {
            this.rowCount = rowCount;
            return this;
        }

        public ShapeLoadingBuilder setRenderer(ShapeLoadingItemRenderer renderer) {
            this.renderer = renderer;
            return this;
        }

        public ShapeLoadingHelper build() {
            return new ShapeLoadingHelper(this);
        }
    }
}
