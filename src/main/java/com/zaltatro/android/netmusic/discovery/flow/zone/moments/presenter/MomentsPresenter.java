package com.zaltatro.android.netmusic.discovery.flow.zone.moments.presenter;

import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.MomentsContract;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.mvdownload.MvQualityHost;

/**
 * The controller of a list page's video panel: MvQualityHost's playback, keys and release, for a
 * page that names its type.
 */
public class MomentsPresenter extends MvQualityHost {

    private int pageType;

    public MomentsPresenter(MomentsContract.MomentsPage host, MomentsContract.MomentsVideoFrame frame) {
        super(host, frame);
    }

    /** The page the videos play in (13: the listen tab's recommend list). */
    public void setPageType(int pageType) {
        this.pageType = pageType;
    }
}
