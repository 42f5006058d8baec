/*
 * Describes a grid cell (column, row, screen) plus the sizing values of the launcher grid, and
 * notifies a registered callback when the cell changes. The Context constructor reads the display
 * metrics, copies position and sizes from default instances, and converts the width to pixels. It
 * then passes itself, with the real display size, to a new LauncherScreen.
 */
package com.zaltatro.android.launcher;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class CellPosition {

    public int cellX;
    public int cellY;
    public int screen;
    public static float defaultCellSize = 40;
    int pixelWidth;
    float spacing;
    float width;
    float margin;
    float cellSize;
    int halfSize;
    LauncherScreen layout;
    private CellCallback callback;
    private CellCallback listener;

    /**
     * Plain value constructor: pixelWidth, halfSize and layout keep their default values.
     */
    CellPosition(int cellX, int cellY, float width, float spacing, float cellSize, float margin) {
        this.cellX = cellX;
        this.cellY = cellY;
        this.width = width;
        this.spacing = spacing;
        this.cellSize = cellSize;
        this.margin = margin;
    }

    CellPosition(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        Point point = new Point();
        Point point2 = new Point();
        display.getSize(point);
        display.getRealSize(point2);

        Point realSize = point2;

        CellPosition pagedView = createDefault();
        CellPosition cell = createDefault();

        this.cellX = pagedView.cellX;
        this.cellY = pagedView.cellY;
        //计算cell宽高边距
        this.cellSize = pagedView.cellSize;
        // Integer half of the cell size, truncated, so 45 gives 22.
        halfSize = (int) (cellSize / 2);
        width = cell.width;
        pixelWidth = DensityUtil.toPixels(width, dm);
        spacing = cell.spacing;
        margin = cell.margin;

        // getRealSize reports the full display, including areas that getSize leaves out.
        layout = new LauncherScreen(context, this, realSize, false);
    }

    CellPosition createDefault() {
        return new CellPosition(DefaultScreenConfig.firstScreenId,
                DefaultScreenConfig.hotSeatLimit,
                defaultCellSize, 11, DefaultScreenConfig.maxItemsPerScreen, defaultCellSize);
    }

    public void setCallback(CellCallback callback) {
        this.callback = callback;
    }

    /**
     * Arguments come row first. Does nothing when all three values already match. Otherwise it
     * stores them and notifies only the callback set through setCallback, with mode 0.
     */
    public void setCell(int cellY, int cellX, int screen) {
        if (cellY == this.cellY && cellX == this.cellX && screen == this.screen)
            return;
        this.cellY = cellY;
        this.cellX = cellX;
        this.screen = screen;
        if (callback != null)
            callback.onCellChanged(this, 0);
    }

    public interface CellCallback {
        void onCellChanged(CellPosition cellPosition, int modeChanged);
    }
}
