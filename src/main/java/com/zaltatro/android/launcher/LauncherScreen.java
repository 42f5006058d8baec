package com.zaltatro.android.launcher;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * The sizes of the home screen on this device: the shortcut icon, the cell that holds a shortcut
 * (a fifth of the screen width, the icon and its title high) and the grids of the desk row and the
 * hot seats. layout(Launcher) applies them to the launcher's views.
 */
public class LauncherScreen {

    /** The visible grid of the hot seats. */
    public static class Grid {
        public int numColumns;
        public int numRows;
    }

    public final Grid grid = new Grid();
    public int iconSizePx;
    public int iconDrawablePadding;
    public int cellWidthPx;
    public int cellHeightPx;
    public final boolean landscape;

    public LauncherScreen(Context context, CellPosition cells, Point realSize, boolean landscape) {
        this.landscape = landscape;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        iconSizePx = DensityUtil.toPixels(CellPosition.defaultCellSize, dm);
        iconDrawablePadding = DensityUtil.toPixels(4, dm);
        int columns = Math.max(DefaultScreenConfig.hotSeatCount, 1);
        cellWidthPx = Math.max(realSize.x, dm.widthPixels) / columns;
        float titleHeight = 14 * dm.scaledDensity * 1.5f;
        cellHeightPx = iconSizePx + iconDrawablePadding + Math.round(titleHeight) + DensityUtil.toPixels(12, dm);
        grid.numColumns = columns;
        grid.numRows = DefaultScreenConfig.rowCount;
    }

    /**
     * Sizes the desk row (one row of cells) and the hot seats (rowCount rows, as many columns as
     * their shortcuts need, at least a screen wide). The desk area is the desk row plus, while
     * they show, the hot seats under it.
     */
    public void layout(Launcher launcher) {
        Workspace workspace = launcher.getWorkspace();
        Hotseat hotseat = launcher.getHotseat();
        if (workspace == null) {
            return;
        }
        CellLayout desk = workspace.getLayout();
        desk.setCellSize(cellWidthPx, cellHeightPx);
        desk.setGridSize(grid.numColumns, 1);
        int height = cellHeightPx;
        if (hotseat != null) {
            CellLayout seats = hotseat.getLayout();
            seats.setCellSize(cellWidthPx, cellHeightPx);
            int count = seats.getShortcutsAndWidgets().getChildCount();
            int columns = (count + grid.numRows - 1) / grid.numRows;
            seats.setGridSize(Math.max(columns, grid.numColumns), grid.numRows);
            ViewGroup.LayoutParams seatParams = hotseat.getLayoutParams();
            if (seatParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) seatParams).topMargin = cellHeightPx;
            }
            if (seatParams != null) {
                seatParams.height = grid.numRows * cellHeightPx;
                hotseat.setLayoutParams(seatParams);
            }
            if (hotseat.getVisibility() == View.VISIBLE) {
                height += grid.numRows * cellHeightPx;
            }
        }
        setHeight(workspace, height);
        setHeight(launcher.getDragLayer(), height);
    }

    private static void setHeight(View view, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }
}
