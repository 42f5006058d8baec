package com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video;

import android.text.TextUtils;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * The page a moments video list plays in, reported under the page's source path unless a title is
 * given.
 */
public class MomentsVideoHost extends BaseMomentsTab {

    private final String title;

    public MomentsVideoHost(DelegateFragment fragment) {
        this(fragment, null);
    }

    public MomentsVideoHost(DelegateFragment fragment, String title) {
        super(fragment);
        this.title = title;
    }

    @Override
    public String getTitle() {
        return !TextUtils.isEmpty(title) ? title : fragment.getSourcePath();
    }
}
