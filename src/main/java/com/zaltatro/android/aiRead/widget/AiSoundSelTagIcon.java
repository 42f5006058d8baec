/*
 * Image view used as a selected-tag marker. If its XML background is a GradientDrawable, it
 * recolours that shape with the skin common widget colour, adds a white stroke 1 dp wide and shows
 * the selection image on top.
 */
package com.zaltatro.android.aiRead.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtil;

public class AiSoundSelTagIcon extends ImageView {
  public AiSoundSelTagIcon(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public AiSoundSelTagIcon(Context context, AttributeSet attrs,
                           int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    updateBackground();
  }

  private int getCCColor() {
			return getResources().getColor(R.color.skin_common_widget);
  }

  private void updateBackground() {
    Drawable bg = getBackground();
    GradientDrawable gradientDrawable = null;
    // Only a GradientDrawable offers setColor and setStroke. With any other background, or none,
    // the method does nothing, and that includes not setting the image.
    if (bg instanceof GradientDrawable) {
      gradientDrawable = (GradientDrawable) getBackground();
    }
    if (gradientDrawable != null) {
      gradientDrawable.setColor(getCCColor());
      setImageResource(R.drawable.skin_pre_special_color_select);
      // The stroke width is 1 dp converted to pixels through DisplayUtil.dip2px with the
      // application context.
      gradientDrawable.setStroke(
          DisplayUtil.dip2px(KGCommonApplication.getContext(), 1.0f), Color.WHITE);
      setBackgroundDrawable(gradientDrawable);
    }
  }
}
