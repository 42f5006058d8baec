/*
 * Full-width list row of view type 7 that holds VIP recommendation data, a text size and padding
 * for display, and a feature plus style used for click statistics. As a ResultCallback, each
 * onResult reports a feature click through NavStatistics with the current feature and style.
 */
package com.zaltatro.android.audiobook;

import com.zaltatro.android.audiobook.entity.AudioRecVipDataEntity;
import com.zaltatro.android.audiobook.mainv2.navigation.NavStatistics;
import com.zaltatro.android.audiobook.mainv2.navigation.ResultCallback;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;

public class VipDataItem implements ResultCallback, RadioItem {

    private AudioRecVipDataEntity data;
    /**
     * Defaults are text size 28, padding 0 and style 1 until setSizes or setStyle change them.
     */
    private float textSize = 28;
    private float padding = 0;
    private int style = 1;

    public AudioRecVipDataEntity getData() {
        return data;
    }

    public void setData(AudioRecVipDataEntity data) {
        this.data = data;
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

    AudioRecVipDataEntity.DataBean.FeatureBean feature;

    public void setFeature(AudioRecVipDataEntity.DataBean.FeatureBean feature) {
        this.feature = feature;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    @Override
    public void onResult(Object result) {
        // The result is turned into text with String.valueOf, so a null result is reported as
        // "null". feature stays null unless setFeature was called.
        NavStatistics.reportRecFeatureClick(String.valueOf(result), feature, style);
    }

    @Override
    public int getSpanSize() {
        return 12;
    }

    @Override
    public int getViewType() {
        return 7;
    }
}
