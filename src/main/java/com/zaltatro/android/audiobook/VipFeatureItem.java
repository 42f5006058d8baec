/*
 * Full-width row of view type 14 that holds one VIP feature, with a text size and padding for
 * display. As a ResultCallback, onResult reports a click on that feature through NavStatistics,
 * together with the style.
 */
package com.zaltatro.android.audiobook;

import com.zaltatro.android.audiobook.entity.AudioRecVipDataEntity;
import com.zaltatro.android.audiobook.mainv2.navigation.NavStatistics;
import com.zaltatro.android.audiobook.mainv2.navigation.ResultCallback;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;

public class VipFeatureItem implements ResultCallback, RadioItem {

    private AudioRecVipDataEntity.DataBean.FeatureBean feature;
    /**
     * Defaults are text size 28, padding 0 and style 1 until setSizes or setStyle change them.
     */
    private float textSize = 28;
    private float padding = 0;
    private int style = 1;

    public AudioRecVipDataEntity.DataBean.FeatureBean getFeature() {
        return feature;
    }

    public void setFeature(AudioRecVipDataEntity.DataBean.FeatureBean feature) {
        this.feature = feature;
    }

    public void setSizes(float textSize, float padding) {
        this.textSize = textSize;
        this.padding = padding;
    }

    public float getTextSize() {
        return textSize;
    }

    public float getPadding() {
        return padding;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    @Override
    public void onResult(Object result) {
        // String.valueOf turns a null result into "null" before it is reported.
        NavStatistics.reportRecFeatureClick(String.valueOf(result), feature, style);
    }

    @Override
    public int getSpanSize() {
        return 12;
    }

    @Override
    public int getViewType() {
        return 14;
    }
}
