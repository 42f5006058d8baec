/*
 * A full-width entry in the radio list that carries one feature bean. getSpanSize and getViewType
 * tell the list how to lay it out, and onResult reports a click on it to NavStatistics. Call
 * setFeature before a result arrives, or the report carries a null feature.
 */
package com.zaltatro.android.audiobook;

import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.audiobook.mainv2.navigation.NavStatistics;
import com.zaltatro.android.audiobook.mainv2.navigation.ResultCallback;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;

public class AudiobookFeatureItem implements ResultCallback, RadioItem {

    private ProgramPartitionsContentBean.FeatureBean feature;

    /**
     * Stays 1 unless setSourceType changes it, and is passed unchanged into every click report.
     */
    private int sourceType = 1;

    public ProgramPartitionsContentBean.FeatureBean getFeature() {
        return this.feature;
    }

    @Override
    public int getSpanSize() {
        return 12;
    }

    @Override
    public int getViewType() {
        return 14;
    }

    @Override
    public void onResult(Object obj) {
        // String.valueOf turns a null result into the text "null" rather than failing.
        NavStatistics.reportFeatureClick(String.valueOf(obj), this.feature, this.sourceType);
    }

    public void setFeature(ProgramPartitionsContentBean.FeatureBean featureBean) {
        this.feature = featureBean;
    }

    public void setSourceType(int i) {
        this.sourceType = i;
    }
}
