package com.zaltatro.android.app.common.comment;

import com.zaltatro.android.app.common.comment.widget.CommentMenuPopup;

/** Hears the menu popup of a comment row as it is shown, so the page can close it later. */
public interface MenuPopupCallback {
    void onPopupCreated(CommentMenuPopup popup);
}
