/*
 * Text view that paints its text and compound drawables in the skin secondary text colour and
 * lowers its alpha while pressed, selected or focused. refresh captures the current drawables,
 * builds a filter from that colour and applies it. Both the constructors and the resource-id
 * drawable setter run it, so icons set either way are tinted.
 */
package com.zaltatro.android.aiRead.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.manager.SkinManager2;

public class AiSecondaryIconText extends TextView {
  private Drawable[] drawables;
  private ColorFilter colorFilter;

  public AiSecondaryIconText(Context context, AttributeSet attrs) {
    super(context, attrs);
    refresh();
  }

  public AiSecondaryIconText(Context context, AttributeSet attrs,
                             int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    refresh();
  }

  private void refreshTint() {
    drawables = getCompoundDrawables();
    // Read from resources on every call; nothing is kept between refreshes apart from the filter
    // and the drawable snapshot.
    int color = KGCommonApplication
        .getContext().getResources().getColor(R.color.skin_secondary_text);
    colorFilter = SkinManager2.getInstance().createColorFilter(color);
    setTextColor(color);
  }

  /**
   * Defaults are 1 at rest and 0.3 while pressed, selected or focused; the setters change them for
   * the next state change.
   */
  private float normalAlpha = 1f;
  private float pressAlpha = 0.3f;

  private void refresh() {
    refreshTint();
    // Order matters: applyColorFilter uses the array and the filter that refreshTint has just
    // stored.
    applyColorFilter();
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();
    if (isPressed() || isSelected() || isFocused()) {
      setAlpha(pressAlpha);
    } else {
      setAlpha(normalAlpha);
    }
  }

  private void applyColorFilter() {
    if (drawables == null) {
      return;
    }
    for (Drawable drawable : drawables) {
      if (drawable == null) {
        continue;
      }
      // Mutating before filtering keeps the tint from reaching other drawables loaded from the
      // same resource.
      drawable.mutate();
      drawable.setColorFilter(colorFilter);
    }
  }

  public void setNormalAlpha(float alpha) {
    normalAlpha = alpha;
  }

  public void setPressAlpha(float alpha) {
    pressAlpha = alpha;
  }

  @Override
  public void setCompoundDrawablesWithIntrinsicBounds(int left, int top,
                                                      int right, int bottom) {
    // Drawables set through the Drawable-based setters bypass this override and are not tinted
    // again.
    super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);

    refreshTint();
    applyColorFilter();
  }

}
