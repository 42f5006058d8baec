package com.zaltatro.android.app.fanxing.live.hall.state;

import com.zaltatro.fanxing.guidedownload.entity.GuidedDownload1003Entity;

/** The live hall's download guide (entity 1003): loads it once and hands out what it loaded. */
public interface GuideApi {

    /** Loads the guide unless it is loading or was loaded. */
    void refreshGuide();

    /** The guide loaded; null before. */
    GuidedDownload1003Entity getGuideEntity();
}
