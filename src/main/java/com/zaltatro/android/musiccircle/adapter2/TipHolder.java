/*
 * Holds the content row and empty-text view found by id in one inflated tip layout, with no
 * behaviour beyond those lookups.
 */
package com.zaltatro.android.musiccircle.adapter2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;

public class TipHolder {
  public LinearLayout contentRow;
  public TextView emptyText;

  public TipHolder(View view) {
    this.contentRow = view.findViewById(R.id.fl_);
    this.emptyText = view.findViewById(R.id.fla);
  }
}
