/*
 * Holds the text views of a run result or share card and derives layout numbers from them. The two
 * margin helpers read measured sizes, so they give useful values only after layout. The private
 * text-size switch picks either the large result sizes or the small share sizes for every field at
 * once.
 */
package com.zaltatro.android.app.player.runmode;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;

public class RunShareCutViewGroup extends FrameLayout {
    private TextView distanceText;
    private TextView dateText;
    private TextView rateText;
    private TextView recordText;
    private TextView speedText;

    private TextView distanceLabelText;
    private TextView durationLabelText;
    private TextView runSpeedLabelText;

    private TextView songNameText;
    private TextView songNameAltText;

    public RunShareCutViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Distance in pixels from the speed label's right edge to this group's right edge, both taken
     * as visible rects in global coordinates. Example: a group right edge of 1080 and a label
     * right edge of 1000 give 80. If the label is clipped, its visible rect changes, and so does
     * the result.
     */
    public int getRunSpeed_tvMarginRight(){
        Rect parentRect = new Rect();
        Rect childRect = new Rect();
        getGlobalVisibleRect(parentRect);
        runSpeedLabelText.getGlobalVisibleRect(childRect);
        return parentRect.right - childRect.right;
    }

    /**
     * Treats the screen as three equal columns and returns the margin that centres rateText within
     * one of them. Example: a width of 1080 and a 200 px text give (360 - 200) / 2 = 80. A 400 px
     * text gives -20.
     */
    public int  getBottomAdjustMarginRight(){
        int screenWidth = DisplayUtils.getScreenWidth(KGCommonApplication.getContext());
        int rateTextWidth = rateText.getWidth();


        return (screenWidth / 3 - rateTextWidth) / 2;
    }


    public ScrollView getScrollView(){
        // Looked up on each call; findViewById returns null when no such child exists.
        ScrollView runShareScrollView =  (ScrollView) findViewById(R.id.dh1);


        return  runShareScrollView;
    }

    /**
     * true selects the result sizes and false the smaller share sizes. Rate, record and speed
     * share one size, as do the three labels and the two song names.
     */
    private void setTextSize(boolean isShowResult){
        setViewTextSize(distanceText, getResources().getDimension(isShowResult ?
                com.zaltatro.common.R.dimen.runmode_result_distance_tv_size: com.zaltatro.common.R.dimen.runmode_share_distance_small));
        setViewTextSize(dateText, getResources().getDimension(isShowResult ?
                com.zaltatro.common.R.dimen.runmode_result_distance_data_size: com.zaltatro.common.R.dimen.runmode_share_date_small));
        setViewTextSize(rateText, getResources().getDimension(isShowResult ?
                com.zaltatro.common.R.dimen.runmode_result_record_tv_size: com.zaltatro.common.R.dimen.runmode_share_rate_small));
        setViewTextSize(recordText, getResources().getDimension(isShowResult ?
                com.zaltatro.common.R.dimen.runmode_result_record_tv_size: com.zaltatro.common.R.dimen.runmode_share_rate_small));
        setViewTextSize(speedText, getResources().getDimension(isShowResult ?
                com.zaltatro.common.R.dimen.runmode_result_record_tv_size: com.zaltatro.common.R.dimen.runmode_share_rate_small));
        setViewTextSize(distanceLabelText, getResources().getDimension(isShowResult ?
                R.dimen.el: com.zaltatro.common.R.dimen.runmode_share_label_small));
        setViewTextSize(durationLabelText, getResources().getDimension(isShowResult ?
                R.dimen.el: com.zaltatro.common.R.dimen.runmode_share_label_small));
        setViewTextSize(runSpeedLabelText, getResources().getDimension(isShowResult ?
                R.dimen.el: com.zaltatro.common.R.dimen.runmode_share_label_small));
        setViewTextSize(songNameText, getResources().getDimension(isShowResult ?
                com.zaltatro.common.R.dimen.runmode_share_songname_big: com.zaltatro.common.R.dimen.runmode_share_songname_small));
        setViewTextSize(songNameAltText, getResources().getDimension(isShowResult ?
                com.zaltatro.common.R.dimen.runmode_share_songname_big: com.zaltatro.common.R.dimen.runmode_share_songname_small));
    }

    private void setViewTextSize(TextView textView, float size){
        // getDimension already returns pixels, so the unit is PX to avoid scaling the size a
        // second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

}
