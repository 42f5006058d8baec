package com.zaltatro.android.audiobook.detail.bottom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The block of recommended albums shown under the last chapter of an album's list, in place of the
 * load-more footer. It counts as having content once recommendation views were added to it.
 */
public class BookAlbumRecBottomLayout extends LinearLayout {

    public BookAlbumRecBottomLayout(Context context) {
        this(context, null);
    }

    public BookAlbumRecBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Recommendations were added to the block. */
    public boolean hasContent() {
        return getChildCount() > 0;
    }
}
