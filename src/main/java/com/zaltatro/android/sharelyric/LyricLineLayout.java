/*
 * Wraps one inflated TextView that shows a single lyric line. Callers change its text, gravity,
 * width, left padding and typeface through this layout rather than through the layout XML.
 */
package com.zaltatro.android.sharelyric;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;

public class LyricLineLayout extends LinearLayout {
   private TextView textView;
   /**
    * Kept from the inflated TextView so that setTextWidth can change the width in place.
    */
   private ViewGroup.LayoutParams layoutParams;

   public LyricLineLayout(Context context, AttributeSet attrs) {
      super(context, attrs);

      LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
      // Inflating with this as the root makes the text view a child of this layout, so
      // findViewById finds it straight after.
      inflater.inflate(R.layout.bvd, this);
      this.textView = (TextView)this.findViewById(R.id.c_9);
      this.layoutParams = this.textView.getLayoutParams();
   }

   @Override
   protected void onFinishInflate() {
      super.onFinishInflate();
   }

   public void setText(String text) {
      this.textView.setText(text);
   }

   public TextView getTextView() {
      return this.textView;
   }

   public void setTextGravity(int gravity) {
      this.textView.setGravity(gravity);
   }

   public void setTextWidth(int width) {
      this.layoutParams.width = width;
      // Setting the same params object again makes the view lay out again with the new width.
      this.textView.setLayoutParams(this.layoutParams);
   }

   public void setTextPaddingLeft(int left) {
      // Only the left padding changes; top, right and bottom keep their current values.
      this.textView.setPadding(left, this.textView.getPaddingTop(), this.textView.getPaddingRight(), this.textView.getPaddingBottom());
   }

   public void setTypeface(Typeface tf) {
      this.textView.setTypeface(tf);
   }
}
