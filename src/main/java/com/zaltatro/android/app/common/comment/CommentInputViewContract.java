package com.zaltatro.android.app.common.comment;

/** The comment input as its presenter and page drive it. */
public interface CommentInputViewContract {

    /** What the input does on request: style and skin, clearing, copy and paste, the sync box, its icon. */
    interface Callback {
        void applyButtonStyle(int sendBtnBg, int sendTextColor);

        void applySkin();

        void clearInput();

        void onCopyRequested();

        void onPasteRequested();

        void setSyncChecked(boolean enabled);

        /** The icon at the start of the input (the writer's avatar or the hint's icon). */
        android.widget.ImageView getIconView();
    }
}
