/*
 * Sticky layout variant that binds its content container, pager and floating header to its own
 * view ids and, on API 19 and above, counts the status bar height as part of the header, which
 * shortens how far the content can scroll away.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;

public class NewSongPublishStickyLayout extends StickyLayout {
    public NewSongPublishStickyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewSongPublishStickyLayout(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Runs after super.onFinishInflate, so these lookups replace the views StickyLayout found
        // under its default ids.
        contentContainer = (ViewGroup) findViewById(R.id.ifj);
        viewPager = findViewById(R.id.vf);
        headerFloatingView = findViewById(R.id.ifv);
    }

    /**
     * 新歌首发页的TitleBar在Android 4.4及以上版本都是贴顶的
     */
    @Override
    public int getHeaderFloatingViewHeight() {
        // Example: a 60 px status bar and a 100 px header give 160, so with an 800 px container
        // calculateMaxScroll yields 640 instead of 700.
        int paddingTop = Build.VERSION.SDK_INT >= 19 ? DisplayUtils.getStatusBarHeight() : 0;
        return paddingTop + super.getHeaderFloatingViewHeight();
    }
}
