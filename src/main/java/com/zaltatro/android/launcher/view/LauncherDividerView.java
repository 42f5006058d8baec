/*
 * A drag target placed in the launcher. It accepts drops only of items in one container. It passes
 * enter, exit and drop events for the dragged object to the Launcher given by setLauncher.
 */
package com.zaltatro.android.launcher.view;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaltatro.android.launcher.DragTarget;
import com.zaltatro.android.launcher.ItemInfo2;
import com.zaltatro.android.launcher.Launcher;
import com.zaltatro.common.utils.DebugLog;

public class LauncherDividerView extends RelativeLayout implements
		DragTarget {
	
	private Launcher launcher;

	public LauncherDividerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LauncherDividerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Must be called before any drag callback or getHitRectInDragLayer reaches this view, since
	 * those use launcher without a null check.
	 */
	public void setLauncher(Launcher launcher) {
		this.launcher = launcher;
	}

	@Override
	public boolean isDropTarget() {
		return true;
	}

	@Override
	public void onDrop(DragObject dragObject) {
		launcher.addScrollListener(dragObject);
	}

	@Override
	public void onDragEnter(DragObject dragObject) {
		// The drag's info is cast to ItemInfo2, so a drag carrying any other kind of info throws
		// here; onDragExit and acceptsDrop rely on the same cast.
		ItemInfo2 item = (ItemInfo2) dragObject.info;
		if (DebugLog.isDebug) {
			DebugLog.debug("LauncherDividerView", "onDragEnter:  container: " + item.container);
		}
		launcher.postEvent(5, 3, dragObject);
		// Entering registers a workspace listener for this drag; onDragExit removes it for the
		// same drag object.
		launcher.addWorkspaceListener(dragObject);
	}

	@Override
	public void onDragOver(DragObject dragObject) {

	}

	@Override
	public void onDragExit(DragObject dragObject) {
		ItemInfo2 item = (ItemInfo2) dragObject.info;
		if (DebugLog.isDebug) {
			DebugLog.debug("LauncherDividerView", "onDragExit:  container: " + item.container);
		}
		launcher.removeWorkspaceListener(dragObject);
	}

	@Override
	public boolean acceptsDrop(DragObject dragObject) {
		ItemInfo2 item = (ItemInfo2) dragObject.info;
		// only items whose container id is -100 are accepted
		return item.container == -100L;
	}

	@Override
	public boolean acceptsDragFrom() {
		return true;
	}

	@Override
	public void onDragMove(DragObject dragObject, PointF point) {
	}

	@Override
	public void getHitRectInDragLayer(Rect outRect) {
		// Fills outRect with this view's bounds in the drag layer's coordinates rather than in its
		// own.
		launcher.getDragLayer().getDescendantRect(this, outRect);
	}
}
