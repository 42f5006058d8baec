/*
 * Builds a full-screen popup from an inflated layout, and tapping anywhere on that layout
 * dismisses the popup. It then sizes and colors three child views: an image with a fixed width
 * from a dimension resource, a label whose margins are computed from the screen width, and a
 * rounded button whose gradient color depends on the active skin. All setup runs once in the
 * constructor, so callers only need to show the window.
 */
package com.zaltatro.android.netmusic.discovery.special.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAlphaCommonRoundedTextView;
import com.zaltatro.common.utils.DisplayUtils;

public class AdvPopupWindow extends PopupWindow {
    private Context context;
    private TextView labelView;

    public AdvPopupWindow(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        View popupWindowView = LayoutInflater.from(context).inflate(R.layout.adv, null);
        setContentView(popupWindowView);
        // A non-null background drawable lets a PopupWindow react to outside touches and the back
        // key. Together with the focusable and outside-touchable flags, this allows dismissal
        // without tapping the content.
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(0);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        // With clipping off, the window may extend past the screen edges instead of being pushed
        // inside them.
        setClippingEnabled(false);

        popupWindowView.setOnClickListener(new View.OnClickListener() {
            public void dismissPopup(View view) {
                if (AdvPopupWindow.this.isShowing()) {
                    AdvPopupWindow.this.dismiss();
                }
            }

            @Override
            public void onClick(View view) {
                // Analytics failures are swallowed so that a throw from the collector cannot skip
                // the dismissal below.
                try {
                    DataCollector.getInstance().onClick(view);
                } catch (Throwable e) {
                }
                dismissPopup(view);
            }
        });
        View advImageView = popupWindowView.findViewById(R.id.h5n);
        int width = context.getResources().getDimensionPixelSize(R.dimen.oh);
        DisplayUtils.setViewWidth(advImageView, width);
        //标签
        labelView = (TextView) popupWindowView.findViewById(R.id.h5q);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) labelView.getLayoutParams();
        // Example with a 1080px screen and dip2px returning three times its argument: left is
        // 540+15=555, width is (540-90)/2=225, height is 105, and top is 180+105+30=315.
        int labelLeft = DisplayUtils.getScreenWidth(context) / 2 + DisplayUtils.dip2px(5.0F);
        int labelHeight = DisplayUtils.dip2px(35.0F);
        int labelWidth = (DisplayUtils.getScreenWidth(context) / 2 - DisplayUtils.dip2px(30.0F)) / 2;
        int labelTop = DisplayUtils.dip2px(60.0F) + labelHeight + DisplayUtils.dip2px(10.0F);
        // When the label has no layout params, the computed geometry is skipped and only the
        // background below is applied.
        if (layoutParams != null) {
            layoutParams.width = labelWidth;
            layoutParams.height = labelHeight;
            layoutParams.leftMargin = labelLeft;
            layoutParams.topMargin = labelTop;
            labelView.setLayoutParams(layoutParams);
        }
        GradientDrawable labelBg = new GradientDrawable();
        labelBg.setCornerRadius(DisplayUtils.dip2px(4.0F));
        labelBg.setColor(SkinManager2.getInstance().getColor(SkinColorType.LABEL));
        labelView.setBackground(labelBg);

        SkinAlphaCommonRoundedTextView buttonView = (SkinAlphaCommonRoundedTextView) popupWindowView.findViewById(R.id.h5o);
        buttonView.setAlphaEnable(false);
        int colorId;
        // Either special skin picks one color resource and every other skin picks the other; the
        // variable holds the resolved color value that the button receives.
        if (SkinUtils.isSpecialSkin() || SkinUtils.isSpecialSkinAlt()) {
            colorId = context.getResources().getColor(R.color.a63);
        } else {
            colorId = context.getResources().getColor(R.color.a44);
        }
        buttonView.setGradientDrawableColor(colorId);
    }

}
