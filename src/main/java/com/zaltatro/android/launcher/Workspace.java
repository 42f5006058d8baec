package com.zaltatro.android.launcher;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The desk of the home screen: one page (screen 0) holding the desk row of shortcuts (container
 * -100), over which the hot seats (container -101) open. A long-pressed shortcut is dragged with
 * the drag controller and dropped on a cell of the desk row or the hot seats; the new place is
 * stored with ItemDbWriter.
 */
public class Workspace extends FrameLayout implements DragSource, DragTarget, MiniAppStackManager.DragListener {

    private final CellLayout layout;
    private MiniAppStackManager dragController;
    private MiniAppStackManager.DragListener onDragListener;
    private final List<DragObject> dragObjectListeners = new ArrayList<>();
    private final List<DragObject> scrollListeners = new ArrayList<>();
    private CellLayout.ItemPosition dragItem;
    private boolean dragging;

    public Workspace(Context context) {
        this(context, null);
    }

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        layout = new CellLayout(context);
        addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The icon of a shortcut view: its top drawable. */
    public static Drawable getIconDrawable(TextView view) {
        return view.getCompoundDrawables()[1];
    }

    /** A copy of the drawable's bounds (empty for none). */
    public static Rect getDrawableBounds(Drawable drawable) {
        return drawable == null ? new Rect() : new Rect(drawable.getBounds());
    }

    /** The size of a shortcut's title text, in pixels. */
    public static float getIconTextSize(TextView view) {
        return view.getTextSize();
    }

    public void setup(MiniAppStackManager dragController) {
        this.dragController = dragController;
    }

    public void setOnDragListener(MiniAppStackManager.DragListener listener) {
        this.onDragListener = listener;
    }

    /** The desk row. */
    public CellLayout getLayout() {
        return layout;
    }

    public CellLayout getCurrentDropLayout() {
        return layout;
    }

    /** The page of the screen, -1 for none: the desk has the one page of screen 0. */
    public int getPageIndexForScreenId(long screenId) {
        return screenId == 0 ? 0 : -1;
    }

    public long getScreenIdForPage(int page) {
        return page == 0 ? 0 : -1;
    }

    public CellLayout getScreenWithId(long screenId) {
        return screenId == 0 ? layout : null;
    }

    public int getCurrentPage() {
        return 0;
    }

    public int getNextPage() {
        return 0;
    }

    /** The desk is one page, so it never moves between pages. */
    public boolean isPageMoving() {
        return false;
    }

    public void snapToPage(int page) {
        requestLayout();
    }

    public void snapToScreenId(long screenId) {
        snapToPage(getPageIndexForScreenId(screenId));
    }

    public void stopScroll() {
        cancelLongPress();
    }

    public void onPause() {
        if (dragging && dragController != null) {
            dragController.cancelDrag();
        }
    }

    public boolean isBusy() {
        return dragging;
    }

    /** Shortcuts open on a click only while nothing is dragged. */
    public boolean canClick() {
        return !dragging && !MiniAppStackManager.isDragging();
    }

    /** Puts a shortcut view at its place: the hot seats for container -101, else the desk row. */
    public void addItemView(View view, long container, long screenId, int cellX, int cellY, int spanX, int spanY) {
        CellLayout target = layout;
        if (container == -101L) {
            Hotseat hotseat = Launcher.getInstance(getContext()).getHotseat();
            if (hotseat == null) {
                return;
            }
            target = hotseat.getLayout();
        }
        target.addViewToCell(view, cellX, cellY, spanX, spanY);
        if (view instanceof BubbleTextView) {
            ((BubbleTextView) view).setContainer((int) container);
        }
    }

    public void removeItemById(long id, boolean includeHotseat) {
        removeById(layout, id);
        if (includeHotseat) {
            Hotseat hotseat = Launcher.getInstance(getContext()).getHotseat();
            if (hotseat != null) {
                removeById(hotseat.getLayout(), id);
            }
        }
    }

    private static void removeById(CellLayout cellLayout, long id) {
        ShortcutAndWidgetContainer container = cellLayout.getShortcutsAndWidgets();
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            Object tag = container.getChildAt(i).getTag();
            if (tag instanceof ItemInfo2 && ((ItemInfo2) tag).id == id) {
                container.removeViewAt(i);
            }
        }
    }

    /** Drops the shortcuts of the desk and the hot seats. */
    public void clearItems() {
        layout.getShortcutsAndWidgets().removeAllViews();
        Hotseat hotseat = Launcher.getInstance(getContext()).getHotseat();
        if (hotseat != null) {
            hotseat.getLayout().getShortcutsAndWidgets().removeAllViews();
        }
    }

    public void removeAllScreens() {
        clearItems();
        layout.setGridSize(1, 1);
    }

    /** Shows every desk shortcut's item again (title and icon). */
    public void refreshItems() {
        ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof BubbleTextView && child.getTag() instanceof ItemInfo) {
                ((BubbleTextView) child).applyItemInfo((ItemInfo) child.getTag(), false);
            }
        }
    }

    public void refreshIcons() {
        ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof BubbleTextView) {
                ((BubbleTextView) child).updateSkin();
            }
        }
    }

    public void refreshLayout() {
        requestLayout();
        invalidate();
    }

    public void updateSkin() {
        refreshIcons();
    }

    public void addDragObjectListener(DragObject listener) {
        if (!dragObjectListeners.contains(listener)) {
            dragObjectListeners.add(listener);
        }
    }

    public void removeDragObjectListener(DragObject listener) {
        dragObjectListeners.remove(listener);
    }

    public void addScrollListener(DragObject listener) {
        if (!scrollListeners.contains(listener)) {
            scrollListeners.add(listener);
        }
    }

    /** Starts dragging the shortcut at the position; it hides from its cell while dragged. */
    public void startDrag(CellLayout.ItemPosition position) {
        if (dragController == null || position == null || position.view == null) {
            return;
        }
        dragItem = position;
        position.view.setVisibility(View.INVISIBLE);
        dragController.startDrag(position.view, this, position.info, 0);
    }

    /** Ends the drag state; with animate the dragged shortcut fades back in. */
    public void resetDrag(boolean animate) {
        if (dragItem != null && dragItem.view != null) {
            dragItem.view.setVisibility(View.VISIBLE);
            if (animate) {
                dragItem.view.setAlpha(0f);
                dragItem.view.animate().alpha(1f).setDuration(200).start();
            }
        }
        dragItem = null;
        dragging = false;
        showDottedLines(false);
    }

    private void showDottedLines(boolean show) {
        layout.getShortcutsAndWidgets().setShowDottedLine(show);
        Hotseat hotseat = Launcher.getInstance(getContext()).getHotseat();
        if (hotseat != null) {
            hotseat.getLayout().getShortcutsAndWidgets().setShowDottedLine(show);
        }
    }

    private void notifyDragObjects(List<DragObject> targets, int type) {
        MainTaskRunner event = new MainTaskRunner();
        event.type = type;
        event.data = dragItem;
        for (DragObject target : new ArrayList<>(targets)) {
            target.onEvent(event);
        }
    }

    // ---- drag listener

    @Override
    public void onDragBegin(DragSource source, Object info, int dragAction) {
        dragging = true;
        showDottedLines(true);
        notifyDragObjects(dragObjectListeners, 3);
        if (onDragListener != null) {
            onDragListener.onDragBegin(source, info, dragAction);
        }
    }

    @Override
    public void onDragStop() {
        notifyDragObjects(dragObjectListeners, 4);
        resetDrag(false);
        if (onDragListener != null) {
            onDragListener.onDragStop();
        }
    }

    // ---- drop target

    @Override
    public boolean isDropTarget() {
        return true;
    }

    @Override
    public boolean acceptsDrop(DragObject dragObject) {
        return dragObject.info instanceof ItemInfo2;
    }

    @Override
    public boolean acceptsDragFrom() {
        return true;
    }

    @Override
    public void onDragEnter(DragObject dragObject) {
        showDottedLines(true);
    }

    @Override
    public void onDragOver(DragObject dragObject) {
    }

    @Override
    public void onDragExit(DragObject dragObject) {
    }

    @Override
    public void onDragMove(DragObject dragObject, PointF point) {
        notifyDragObjects(scrollListeners, 5);
    }

    @Override
    public void getHitRectInDragLayer(Rect outRect) {
        DragLayer dragLayer = Launcher.getInstance(getContext()).getDragLayer();
        if (dragLayer != null) {
            dragLayer.getDescendantRect(this, outRect);
        } else {
            getHitRect(outRect);
        }
    }

    /**
     * Puts the dragged shortcut at the cell under the finger, in the desk row or the hot seats.
     * A shortcut already there takes the dragged one's old place. Both places are stored.
     */
    @Override
    public void onDrop(DragObject dragObject) {
        if (dragItem == null || !(dragObject.info instanceof ItemInfo2)) {
            return;
        }
        Launcher launcher = Launcher.getInstance(getContext());
        DragLayer dragLayer = launcher.getDragLayer();
        Hotseat hotseat = launcher.getHotseat();
        Rect rect = new Rect();
        CellLayout target = layout;
        long container = -100L;
        if (hotseat != null && hotseat.getVisibility() == View.VISIBLE && dragLayer != null) {
            dragLayer.getDescendantRect(hotseat, rect);
            if (rect.contains(dragObject.x, dragObject.y)) {
                target = hotseat.getLayout();
                container = -101L;
            }
        }
        if (dragLayer != null) {
            dragLayer.getDescendantRect(target, rect);
        } else {
            rect.set(0, 0, target.getWidth(), target.getHeight());
        }
        int scrollX = container == -101L && hotseat != null ? hotseat.getScrollX() : 0;
        int[] cell = target.pointToCell(dragObject.x - rect.left + scrollX, dragObject.y - rect.top);
        ItemInfo2 item = (ItemInfo2) dragObject.info;
        View occupant = target.getShortcutsAndWidgets().getChildAt(cell[0], cell[1]);
        if (occupant != null && occupant != dragItem.view && occupant.getTag() instanceof ItemInfo2) {
            ItemInfo2 other = (ItemInfo2) occupant.getTag();
            moveItem(launcher, occupant, other, dragItem.container, dragItem.cellX, dragItem.cellY);
        }
        moveItem(launcher, dragItem.view, item, container, cell[0], cell[1]);
    }

    private void moveItem(Launcher launcher, View view, ItemInfo2 item, long container, int cellX, int cellY) {
        ItemDbWriter.update(launcher, item, container, 0L, cellX, cellY, item.spanX, item.spanY, false);
        addItemView(view, container, 0L, cellX, cellY, item.spanX, item.spanY);
    }
}
