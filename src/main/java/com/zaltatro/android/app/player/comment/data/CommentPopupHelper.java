package com.zaltatro.android.app.player.comment.data;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.zaltatro.android.app.common.comment.OnPopupDismissListener;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.widget.CommentMenuPopup;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * Builds the action popup of a comment row (reply, copy, delete or report, share) and works out
 * where it fits: the caller's callback places it with the measures handed over.
 */
public class CommentPopupHelper {
    /** How far the popup overlaps the row it was opened from. */
    public static final int POPUP_OFFSET = DisplayUtils.dpToPx(10f);

    /** Places a popup from the row's window position, the tap point and the screen's measures. */
    public interface PopupCallback {
        void onShow(View v, CommentMenuPopup popup, int[] offsetY, int clickX, int clickY, int entityHeight,
                int windowHeight, int statusBarHeight);
    }

    /**
     * Places a popup: loc is the row's window position, titleBarHeight the bottom of the page's
     * bar, anchorTop the room above the row under that bar, anchorBottom the row's bottom.
     */
    public interface PopupPositionCallback {
        void onPopupReady(View anchor, CommentMenuPopup popup, int[] loc, int titleBarHeight, int anchorTop,
                int anchorBottom, int popupHeight, int anchorHeight);
    }

    /**
     * Builds the popup for entity: copy only where the configuration allows it, delete for the
     * user's own comments and, in a special list, for its owner; others' comments get report.
     */
    private static CommentMenuPopup createPopup(Context context, CommentListCallback listener, View anchor,
            int position, CommentEntity entity, boolean canCopy, boolean special,
            OnPopupDismissListener dismissListener) {
        CommentMenuPopup popup = new CommentMenuPopup(context, listener, CommentUtils.isSelfComment(entity),
                special, true, canCopy, true, false);
        popup.setAnchorView(anchor);
        popup.setPosition(position);
        if (dismissListener != null) {
            popup.setOnDismissListener(dismissListener);
        }
        return popup;
    }

    /** Opens the popup of a row; the callback places it (see {@link #showAt}). */
    public static void show(Context context, CommentListCallback listener, View v, int position,
            CommentEntity entity, boolean fromRow, boolean canCopy, boolean special,
            OnPopupDismissListener dismissListener, PopupCallback callback, boolean highlightable) {
        if (context == null || v == null || entity == null || callback == null) {
            return;
        }
        CommentMenuPopup popup = createPopup(context, listener, v, position, entity, canCopy, special,
                dismissListener);
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        callback.onShow(v, popup, loc, loc[0] + v.getWidth() / 2, loc[1], v.getHeight(),
                DisplayUtils.getScreenHeight(context), DisplayUtils.getStatusBarHeight(context));
    }

    /**
     * Shows popup above the row when it fits under the page's bar, else below the row when that
     * fits on the screen, else in the middle; atClickPoint centres it on the tap's x.
     */
    public static void showAt(View v, CommentMenuPopup popup, int[] offsetY, int clickX, int clickY,
            int entityHeight, int windowHeight, int statusBarHeight, boolean atClickPoint) {
        View parent = v.getParent() instanceof View ? (View) v.getParent() : v;
        int popupHeight = popup.getContentHeight();
        int barBottom = statusBarHeight + DisplayUtils.getTitleBarHeight(v.getContext());
        int x = atClickPoint ? clickX - parent.getWidth() / 2 : 0;
        if (clickY - barBottom - POPUP_OFFSET >= popupHeight) {
            popup.setBackgroundStyle(true);
            popup.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, x,
                    offsetY[1] - popupHeight + POPUP_OFFSET);
        } else if (offsetY[1] + entityHeight + popupHeight - POPUP_OFFSET <= windowHeight) {
            popup.setBackgroundStyle(false);
            popup.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, x,
                    offsetY[1] + entityHeight - POPUP_OFFSET);
        } else {
            popup.setBackgroundStyle(true);
            popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    /** As the form without checkDistance: the placing is left to the callback either way. */
    public static void showPopup(Context context, CommentListCallback listener, View anchor, int position,
            CommentEntity entity, boolean fromRow, boolean canCopy, boolean special,
            OnPopupDismissListener dismissListener, PopupPositionCallback callback, boolean checkDistance) {
        showPopup(context, listener, anchor, position, entity, fromRow, canCopy, special, dismissListener, callback);
    }

    /** Opens the popup of a row; the callback places it with the row's and the bar's measures. */
    public static void showPopup(Context context, CommentListCallback listener, View anchor, int position,
            CommentEntity entity, boolean fromRow, boolean canCopy, boolean special,
            OnPopupDismissListener dismissListener, PopupPositionCallback callback) {
        if (context == null || anchor == null || entity == null || callback == null) {
            return;
        }
        CommentMenuPopup popup = createPopup(context, listener, anchor, position, entity, canCopy, special,
                dismissListener);
        int[] loc = new int[2];
        anchor.getLocationInWindow(loc);
        int titleBarHeight = DisplayUtils.getTopBarHeight(context);
        callback.onPopupReady(anchor, popup, loc, titleBarHeight, loc[1] - titleBarHeight,
                loc[1] + anchor.getHeight(), popup.getContentHeight(), anchor.getHeight());
    }
}
