package com.zaltatro.fanxing.allinone.base.famp.ui.popup;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A pop-up window built around a content view (the mini program's "more" menu), shown beside an
 * anchor view.
 */
public class PopupBuilder {

    private View contentView;
    private boolean focusable;
    private PopupWindow popupWindow;

    public static PopupBuilder create() {
        return new PopupBuilder();
    }

    public PopupBuilder setView(View view) {
        contentView = view;
        return this;
    }

    /** A focusable pop-up takes key events and closes on a touch outside it. */
    public PopupBuilder setFocusable(boolean focusable) {
        this.focusable = focusable;
        return this;
    }

    public PopupBuilder build() {
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
        popupWindow.setOutsideTouchable(focusable);
        // Outside touches reach the window only with a background set.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        return this;
    }

    /**
     * Shows the pop-up against anchor. vertical: 0 centred on it, 1 above, 2 below, 3 top edges
     * aligned, 4 bottom edges aligned. horizontal: 0 centred, 1 left of it, 2 right of it, 3 left
     * edges aligned, 4 right edges aligned.
     */
    public void show(View anchor, int vertical, int horizontal) {
        if (popupWindow == null || anchor == null) {
            return;
        }
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        // showAsDropDown places the pop-up's top-left at the anchor's bottom-left, plus the offsets.
        int y;
        switch (vertical) {
            case 1:
                y = -anchor.getHeight() - height;
                break;
            case 2:
                y = 0;
                break;
            case 3:
                y = -anchor.getHeight();
                break;
            case 4:
                y = -height;
                break;
            default:
                y = -(anchor.getHeight() + height) / 2;
                break;
        }
        int x;
        switch (horizontal) {
            case 1:
                x = -width;
                break;
            case 2:
                x = anchor.getWidth();
                break;
            case 3:
                x = 0;
                break;
            case 4:
                x = anchor.getWidth() - width;
                break;
            default:
                x = (anchor.getWidth() - width) / 2;
                break;
        }
        popupWindow.showAsDropDown(anchor, x, y);
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
