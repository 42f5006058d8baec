/*
 * Base for popups that position themselves relative to an anchor view. Each show method first runs
 * showAnchored, which records the anchor's screen rectangle and calls the subclass hooks in the
 * order onMeasureAndLayout, onPrepare, onLayoutFinished, before the PopupWindow itself is shown;
 * dismiss calls onDismissed before closing. Subclasses must call setWidgetSpecs from
 * onMeasureAndLayout, or showing throws.
 */
package com.zaltatro.common.fxdialog;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zaltatro.common.R;
import com.zaltatro.common.utils.DisplayUtils;

public abstract class AnchoredPopupWindow extends PopupWindow {
	private final int[] screenLocation = new int[2];

	private int specFlags;
	private int anchorGravity;
	protected final Rect anchorRect = new Rect();
	private int offsetX = 0;
	private int offsetY = 0;
	private int screenWidth;
	private int screenHeight;
	private Context context;
	private ListView listView;

	public AnchoredPopupWindow(Context context, int width, int height) {
		super(context);
		this.context = context;
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setWidth(width);
		setHeight(height);
		// A transparent background is set so that, with outside touches enabled, a touch outside
		// the popup can dismiss it.
		setBackgroundDrawable(new ColorDrawable(0));
		int[] sizes = DisplayUtils.getScreenSize(this.context);
		// If the size lookup returns null, screenWidth and screenHeight stay 0.
		if (sizes != null) {
			this.screenWidth = sizes[0];
			this.screenHeight = sizes[1];
		}
	}

	public void setContentViewRes(int res) {
		View contentView = LayoutInflater.from(this.context).inflate(res, null);
		setContentView(contentView);
	}

	protected void showAnchored(View anchor) {
		View contentView = getContentView();
		if (contentView == null) {
			throw new IllegalStateException("You need to set the content view using the setContentView method");
		}
		setBackgroundDrawable(new ColorDrawable(0));
		anchor.getLocationOnScreen(this.screenLocation);
		// anchorRect holds the anchor's bounds in screen coordinates; an anchor at (40, 300) sized
		// 100x50 gives (40, 300, 140, 350).
		this.anchorRect.set(this.screenLocation[0], this.screenLocation[1],
				this.screenLocation[0] + anchor.getWidth(), this.screenLocation[1] + anchor.getHeight());

		onMeasureAndLayout(this.anchorRect, contentView);
		// specFlags is never cleared, so after one show that called setWidgetSpecs, later shows
		// pass this check even if the hook skips the call.
		if ((this.specFlags & 0x2) != 2) {
			throw new IllegalStateException(
					"onMeasureAndLayout() did not set the widget specification by calling setWidgetSpecs()");
		}

		onPrepare();
		onLayoutFinished();
	}

	public void showAtLocation(View anchor, int gravity, int x, int y) {
		showAnchored(anchor);
		// The y position is raised by 13dp; update applies the same shift, so later moves line up
		// with the first placement.
		super.showAtLocation(anchor, gravity, x, y - DisplayUtils.dip2px(getAnchorContext(), 13));
	}

	public void update(int x, int y, int width, int height) {
		super.update(x, y - DisplayUtils.dip2px(getAnchorContext(), 13), width, height);
	}

	public void showAsDropDown(View anchor, int xoff, int yoff) {
		showAnchored(anchor);
		super.showAsDropDown(anchor, xoff, yoff);
	}

	public void showAsDropDown(View anchor) {
		showAnchored(anchor);
		super.showAsDropDown(anchor);
	}

	protected abstract void onPrepare();

	protected abstract void onMeasureAndLayout(Rect rect, View contentView);

	protected abstract void onLayoutFinished();

	protected abstract void onDismissed();

	protected void setWidgetSpecs(int gravity, boolean animate) {
		this.anchorGravity = gravity;
		this.specFlags |= 2;
	}

	protected Context getAnchorContext() {
		return this.context;
	}

	public ListView getListView() {
		if (this.listView == null) {
			this.listView = ((ListView) findContentView(R.id.anchorlist_list));
		}
		return this.listView;
	}

	protected View findContentView(int id) {
		return getContentView().findViewById(id);
	}

	public void dismiss() {
		onDismissed();
		super.dismiss();
	}
}
