/*
 * Text view for menu items whose text takes one colour and whose compound drawables are tinted
 * with a filter built from a second colour. Both colours start from the skin resources and can be
 * overridden per view from the AiReadAttrs styleable. The constructor reads the attributes, sets
 * the text colour, builds the filter and then tints. Every later setCompoundDrawables call tints
 * again with the same filter.
 */
package com.zaltatro.android.aiRead.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.zaltatro.android.remix.R;
import com.zaltatro.android.remix.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.widget.KGTransTextView;

public class AIMenuItemTextView extends KGTransTextView {
  /**
   * Defaults come from the application context; applyAttributes replaces them only when the XML
   * supplies the matching attribute.
   */
  private int primaryTextColor = KGCommonApplication
      .getContext().getResources().getColor(R.color.skin_primary_text);
  private int secondaryTextColor = KGCommonApplication
      .getContext().getResources().getColor(R.color.skin_secondary_text);
  private Drawable[] compoundDrawables;
  /**
   * Built once in the constructor from secondaryTextColor and null until then, so any tint applied
   * before that point sets a null filter.
   */
  private ColorFilter colorFilter;

  public AIMenuItemTextView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AIMenuItemTextView(Context context, AttributeSet attrs,
                            int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    applyAttributes(attrs);
    setTextColor(primaryTextColor);
    // Must run before tintCompoundDrawables, which applies whatever colorFilter holds at that
    // moment.
    applyColorFilter();
    tintCompoundDrawables();
  }

  private void applyColorFilter() {
    colorFilter = SkinManager2.getInstance().createColorFilter(secondaryTextColor);
  }

  private void applyAttributes(AttributeSet attrs) {
    if (attrs == null) {
      return;
    }
    TypedArray a = getResources().obtainAttributes(attrs,
                                                   ResourceIds.Styleable.AiReadAttrs);
    if (a == null) {
      return;
    }
    // Entries 1 and 2 of AiReadAttrs; an absent entry keeps the current default.
    primaryTextColor = a
        .getColor(1, primaryTextColor);
    secondaryTextColor = a.getColor(2,
                                    secondaryTextColor);
    a.recycle();
  }

  @Override
  public void setCompoundDrawables(Drawable left, Drawable top, Drawable right,
                                   Drawable bottom) {
    super.setCompoundDrawables(left, top, right, bottom);
    tintCompoundDrawables();
  }

  private void tintCompoundDrawables() {
    compoundDrawables = this.getCompoundDrawables();
    for (Drawable drawable : compoundDrawables) {
      if (drawable == null) {
        continue;
      }
      // mutate() gives this view its own drawable state, so the filter does not spread to other
      // users of the same drawable resource.
      drawable.mutate().setColorFilter(colorFilter);
    }
  }
}
