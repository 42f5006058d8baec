/*
 * Orange-red variant of the base tuhao dialog. It sets its own header image, a pale pink action
 * button with red text, and a left-to-right gradient pill on the claim button. It swaps that pill
 * for a grey one whenever toggleSelected leaves the checkbox cleared.
 */
package com.zaltatro.android.userCenter.newest.tuhao;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.zaltatro.android.remix.R;

/**
 * 橙色风格弹窗
 */
public abstract class TuHaoOrangeDialog extends TuHaoDialog {

    private GradientDrawable enabledBackground;
    private GradientDrawable disabledBackground;

    public TuHaoOrangeDialog(Context context) {
        super(context);
        // This builds the two pills before enabledBackground is applied to the claim button below.
        initViews();
        headerImage.setImageResource(R.drawable.ez8);
        GradientDrawable actionBackground = new GradientDrawable();
        actionBackground.setColor(0xffffe7e7);
        actionBackground.setCornerRadius(1000.0f);
        actionButton.setBackground(actionBackground);
        actionButton.setTextColor(0xffff5667);
        claimButton.setBackground(enabledBackground);
        claimButton.setTextColor(Color.WHITE);
    }

    private void initViews(){
        if (enabledBackground == null){
            enabledBackground = new GradientDrawable();
            enabledBackground.setCornerRadius(1000.0f);
            enabledBackground.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            enabledBackground.setColors(new int[]{0xffff7758, 0xffff5581});
        }
        if (disabledBackground == null){
            disabledBackground = new GradientDrawable();
            disabledBackground.setCornerRadius(1000.0f);
            disabledBackground.setColor(0xffd4d4d4);
        }
    }

    @Override
    protected void toggleSelected() {
        super.toggleSelected();
        // super.toggleSelected has already flipped selected, so the check icon is red when the new
        // state is selected and grey when it is not. An unselected state also disables the claim
        // button, so onConfirm cannot fire.
        applyButtonStyle(selected, selected ? 0xffff4f5e : 0xff999999);
        if (selected){
            claimButton.setEnabled(true);
            claimButton.setBackground(enabledBackground);
        }else {
            claimButton.setEnabled(false);
            claimButton.setBackground(disabledBackground);
        }
    }
}
