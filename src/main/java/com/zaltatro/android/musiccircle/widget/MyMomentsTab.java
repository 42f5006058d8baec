/*
 * A moments tab whose title defaults to a fixed string and can be replaced; setTitle returns the
 * tab itself, so the call can be chained after construction.
 */
package com.zaltatro.android.musiccircle.widget;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.video.BaseMomentsTab;

public class MyMomentsTab extends BaseMomentsTab {

    private String title = "\u6211\u7684\u52a8\u6001";

    public MyMomentsTab(DelegateFragment dlg) {
        super(dlg);
    }

    @Override
    public String getTitle() {
        return title;
    }

    public MyMomentsTab setTitle(String title) {
        this.title = title;
        return this;
    }
}
