/*
 * Tints a TextView's compound drawables with the skin's primary text color and dims the whole view
 * according to its state. updateSkin takes a snapshot of the current compound drawables, builds a
 * color filter and applies it. drawableStateChanged reapplies that filter and updates the alpha.
 * No filter is applied until updateSkin has run, and drawables set afterwards stay untinted until
 * the next updateSkin.
 */
package com.zaltatro.android.app.fanxing;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SkinSecondaryIconText extends TextView implements SkinAware {
   private ColorFilter skinColorFilter;
   private Drawable[] compoundDrawables;

   public SkinSecondaryIconText(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public SkinSecondaryIconText(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   private void refreshSkinFilter() {
      // The array is a snapshot, so later changes to the compound drawables do not reach it.
      this.compoundDrawables = this.getCompoundDrawables();
      int skinColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
      SkinManager2.getInstance();
      this.skinColorFilter = SkinManager2.getColorFilter(skinColor);
   }

   protected void drawableStateChanged() {
      super.drawableStateChanged();
      this.applyColorFilter();
      // Alpha is 0.4 at rest and drops to 0.1 while pressed, focused or selected, unless
      // setPressAlpha gave another pressed alpha.
      this.setAlpha(!this.isPressed() && !this.isFocused() && !this.isSelected()?0.4F:pressAlpha);
   }

   private float pressAlpha = 0.1F;

   /** The alpha while pressed, focused or selected. */
   public void setPressAlpha(float alpha) {
      this.pressAlpha = alpha;
      // Refreshing the drawable state calls drawableStateChanged, so the new alpha takes effect at
      // once if the view is pressed, focused or selected.
      refreshDrawableState();
   }

   private void applyColorFilter() {
      Drawable[] drawables = this.compoundDrawables;
      // Before the first updateSkin there is no snapshot, so nothing is tinted.
      if(drawables == null) {
         return;
      }
      int count = drawables.length;
      for(int i = 0; i < count; ++i) {
         Drawable drawable = drawables[i];
         if(drawable != null) {
            // mutate gives this drawable its own state, so the filter does not tint other views
            // that share the same drawable resource.
            drawable.mutate().setColorFilter(this.skinColorFilter);
         }
      }
   }

   @Override
   public void updateSkin() {
      this.refreshSkinFilter();
      this.applyColorFilter();
   }
}
