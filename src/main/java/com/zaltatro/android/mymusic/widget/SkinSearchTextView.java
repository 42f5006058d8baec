/*
 * Tints the compound drawables of a TextView with the skin's secondary text colour. updateSkin
 * snapshots the drawables and builds the filter; applyColorFilter then puts the filter on each
 * drawable, and it runs again on every drawable state change.
 */
package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SkinSearchTextView extends TextView implements SkinAware {
    private Drawable[] compoundDrawables;
    private ColorFilter normalColorFilter;

    public SkinSearchTextView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public SkinSearchTextView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    private void refreshColorFilter() {
      // Only this snapshot is tinted, so drawables set after it stay untinted until the next
      // updateSkin.
      this.compoundDrawables = getCompoundDrawables();
      int i = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
      SkinManager2.getInstance();
      this.normalColorFilter = SkinManager2.createColorFilter(i);
    }

    @Override
    protected void drawableStateChanged() {
      super.drawableStateChanged();
      // Until updateSkin or setNormalColorFilter has run, the snapshot is null and this does
      // nothing.
      applyColorFilter();
    }

    private void applyColorFilter() {
      if (this.compoundDrawables == null) {
        return;
      }
      for (Drawable localDrawable : this.compoundDrawables) {
        if (localDrawable != null) {
          // mutate() gives the drawable its own state, so the filter does not spread to other
          // users of the same resource.
          localDrawable.mutate().setColorFilter(this.normalColorFilter);
        }
      }
    }

    @Override
    public void updateSkin() {
      refreshColorFilter();
      applyColorFilter();
    }

    /**
     * This keeps an existing snapshot and swaps only the filter. The next updateSkin replaces it
     * with the skin colour again.
     */
    public void setNormalColorFilter(ColorFilter paramColorFilter) {
        if (this.compoundDrawables == null) {
          this.compoundDrawables = getCompoundDrawables();
        }
        this.normalColorFilter = paramColorFilter;
        applyColorFilter();
    }
}
