package com.zaltatro.android.app.common.comment;

import android.widget.PopupWindow;

/** Hears a comment's action popup close (a choice made or a touch outside). */
public interface OnPopupDismissListener extends PopupWindow.OnDismissListener {
}
