/*
 * Stacks a play/pause icon and a number label in the center of a list item's leading slot and
 * shows one of the two. Both children are created in code, and the label is shown first with the
 * icon hidden. setPlayState later switches to the icon with a play or pause image, or back to the
 * label. updateSkin recolors the icon through its own updateSkin and sets the label to the skin's
 * SECONDARY_TEXT color.
 */
package com.zaltatro.android.audiobook.detail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class LongAudioItemPlayTagIcon extends RelativeLayout implements SkinAware {

    public LongAudioItemPlayTagIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LongAudioItemPlayTagIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);

        showLabel();
    }

    private SkinHTIcon icon;
    private TextView label;

    private void initViews(Context context) {

        // The icon is a square whose side comes from the shared front-tag dimension.
        int mSize = getResources().getDimensionPixelSize(R.dimen.kg_longaudio_list_front_tag_size);

        icon = new SkinHTIcon(context);

        LayoutParams params = new LayoutParams(mSize, mSize);
        // Icon and label are both centered, so they overlap and visibility decides which one
        // appears.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, TRUE);

        icon.setBackgroundResource(com.zaltatro.android.remix.R.drawable.aus);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        icon.setClickable(false);

        addView(icon, params);

        label = new TextView(context);
        LayoutParams labelP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelP.addRule(RelativeLayout.CENTER_IN_PARENT, TRUE);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setText("1");
        label.setIncludeFontPadding(false);

        icon.setClickable(false);

        addView(label, labelP);

        // Colors are applied once at construction, so the label is skinned before any skin change
        // arrives.
        updateSkin();

    }

    private void showLabel() {
        // INVISIBLE keeps the icon's size in the layout, whereas setPlayState hides views with
        // GONE.
        icon.setVisibility(INVISIBLE);
        label.setVisibility(VISIBLE);
    }

    @Override
    public void updateSkin() {
        icon.updateSkin();
        label.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
    }

    public final void setText(int resId) {
        label.setText(resId);
    }

    public final void setText(CharSequence text) {
        label.setText(text);
    }

    public void setImageResource(int resId) {
        icon.setImageResource(resId);
    }


    /**
     * 设置显示状态
     * @param isPlay 播放图标/序号
     * @param isPlaying 播放状态
     */
    public void setPlayState(boolean isPlay,boolean isPlaying){
        // isPlay chooses between the icon and the number. isPlaying matters only when isPlay is
        // true: it selects the pause image while playing and the play image otherwise.
        if (isPlay) {
            icon.setVisibility(View.VISIBLE);
            label.setVisibility(View.GONE);
            if (isPlaying) {
                icon.setImageResource(R.drawable.skin_kg_ic_playing_bar_pause_default);
            } else {
                icon.setImageResource(R.drawable.skin_kg_ic_playing_bar_play_default);
            }
        } else {
            icon.setVisibility(View.GONE);
            label.setVisibility(View.VISIBLE);
        }
    }


}
