package com.zaltatro.android.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A grid of cells (countX columns by countY rows) that holds shortcut views, each at its cell.
 * The cells take the size that the device profile gives them.
 */
public class CellLayout extends ViewGroup {

    /** Where a dragged shortcut came from: its view and the layout entry it shows. */
    public static class ItemPosition {
        public final View view;
        public final ItemInfo2 info;
        public final int cellX;
        public final int cellY;
        public final int spanX;
        public final int spanY;
        public final long container;
        public final long screenId;

        public ItemPosition(View view, ItemInfo2 info) {
            this.view = view;
            this.info = info;
            this.cellX = info.cellX;
            this.cellY = info.cellY;
            this.spanX = info.spanX;
            this.spanY = info.spanY;
            this.container = info.container;
            this.screenId = info.screenId;
        }
    }

    private final ShortcutAndWidgetContainer shortcuts;
    private int countX = 1;
    private int countY = 1;
    private int cellWidth;
    private int cellHeight;

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        shortcuts = new ShortcutAndWidgetContainer(context);
        addView(shortcuts);
    }

    public ShortcutAndWidgetContainer getShortcutsAndWidgets() {
        return shortcuts;
    }

    public void setGridSize(int countX, int countY) {
        this.countX = Math.max(countX, 1);
        this.countY = Math.max(countY, 1);
        shortcuts.setCellDimensions(cellWidth, cellHeight, this.countX, this.countY);
        requestLayout();
    }

    public void setCellSize(int cellWidth, int cellHeight) {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        shortcuts.setCellDimensions(cellWidth, cellHeight, countX, countY);
        requestLayout();
    }

    public int getCountX() {
        return countX;
    }

    public int getCountY() {
        return countY;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    /** The width the grid needs: every column at the cell width. */
    public int getDesiredWidth() {
        return countX * cellWidth;
    }

    /** Puts the view at the cell, growing the grid when the cell lies outside it. */
    public void addViewToCell(View child, int cellX, int cellY, int spanX, int spanY) {
        if (cellX + spanX > countX || cellY + spanY > countY) {
            setGridSize(Math.max(countX, cellX + spanX), Math.max(countY, cellY + spanY));
        }
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        shortcuts.addView(child, new ShortcutAndWidgetContainer.LayoutParams(cellX, cellY, spanX, spanY));
    }

    /** The cell under the point (in this layout's coordinates), clamped to the grid. */
    public int[] pointToCell(int x, int y) {
        int cellX = cellWidth > 0 ? x / cellWidth : 0;
        int cellY = cellHeight > 0 ? y / cellHeight : 0;
        return new int[]{Math.max(0, Math.min(cellX, countX - 1)), Math.max(0, Math.min(cellY, countY - 1))};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        shortcuts.measure(MeasureSpec.makeMeasureSpec(getDesiredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(countY * cellHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(resolveSize(getDesiredWidth(), widthMeasureSpec),
                resolveSize(countY * cellHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        shortcuts.layout(0, 0, shortcuts.getMeasuredWidth(), shortcuts.getMeasuredHeight());
    }
}
