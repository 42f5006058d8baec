/*
 * A relative layout that draws a row of page dots above a thin divider line. It builds its child
 * views only in onFinishInflate: a 1 dp line placed 30 dp above the bottom, and a 30 dp high dot
 * container aligned to the bottom. setPageCount rebuilds one dot per page when there is more than
 * one page, and otherwise hides both the line and the dots. setPage marks the dot at the given
 * index as selected. Dot size, spacing and colours are read only when dots are created, so changes
 * to them take effect at the next setPageCount.
 */
package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DensityUtil;
import com.zaltatro.common.utils.DisplayUtil;

public class PlayerQueueSpotter extends RelativeLayout {
   private int pageCount = 0;
   private int dotColor = 0xFF808080; //普通点颜色alpha:255 RGB:808080
   private int selectedDotColor = 0xFFA8A8A8; //点击后颜色alpha:255 RGB:A8A8A8
   private LinearLayout dotsContainer = null;
   private View lineView = null;

   /**
    * Replaced on each rebuild for a count above 1. When the count drops to 1 or less, the old dots
    * are kept but hidden along with their container.
    */
   private DotView[] dots = null;

   /**
    * Measured in dp and converted to pixels in createDot.
    */
   private float dotSize = 5;
   //点左右两侧的间距
   private float dotSpacing = 3;

   public PlayerQueueSpotter(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   public PlayerQueueSpotter(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   @Override
   protected void onFinishInflate() {
      super.onFinishInflate();
      // Child views are created only here, after the layout is inflated from XML.
      initViews();
   }

   /**
    * 初始化点布局
    */
   private void initViews() {
      lineView = new View(getContext());
      RelativeLayout.LayoutParams lineLp = new RelativeLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(getContext(), 1));
      lineLp.addRule(ALIGN_PARENT_BOTTOM);
      // The line sits 30 dp from the bottom, directly above the 30 dp dot container, so it marks
      // the top edge of the dot row.
      lineLp.bottomMargin = DensityUtil.dp2px(getContext(), 30);
      lineView.setBackgroundColor(getContext().getResources().getColor(R.color.skin_bold_line));
      lineView.setLayoutParams(lineLp);
      addView(lineView);
      dotsContainer = new LinearLayout(getContext());
      dotsContainer.setId(R.id.d2p);
      addView(dotsContainer);

      RelativeLayout.LayoutParams fixDotLineLP = new RelativeLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              DensityUtil.dp2px(getContext(), 30));
      fixDotLineLP.addRule(RelativeLayout.CENTER_HORIZONTAL,
              RelativeLayout.TRUE);
      fixDotLineLP.addRule(ALIGN_PARENT_BOTTOM);
      dotsContainer.setLayoutParams(fixDotLineLP);
      dotsContainer.setBackgroundColor(Color.TRANSPARENT);
      dotsContainer.setGravity(Gravity.CENTER);
      dotsContainer.setClickable(true);
   }

   public void setCommonDotSize(float size) {
      dotSize = size;
   }

   public void setDotColors(int dotColor, int selectedDotColor) {
      this.selectedDotColor = selectedDotColor;
      this.dotColor = dotColor;
      // Existing dots keep the colours they were created with. New colours reach only the dots
      // built by the next setPageCount.
      invalidate();
   }

   public void setLineColor(int color) {
      lineView.setBackgroundColor(color);
   }


   public void setSpotterLayoutOnTouchListener(View.OnTouchListener listener) {
      dotsContainer.setOnTouchListener(listener);
   }

   public void setPageCount(int cnt) {
      pageCount = cnt;
      refreshDots();
   }

   /**
    * Selects only the dot whose position equals idx. An index outside the range, such as -1,
    * leaves every dot unselected.
    */
   public void setPage(int idx) {
      if (dots != null) {
         for (int i = 0; i < dots.length; i++) {
            if (i == idx)
               dots[i].setSelected(true);
            else
               dots[i].setSelected(false);
         }
      }
   }

   private void refreshDots() {
      // Returns when onFinishInflate has not yet created the container.
      if (dotsContainer == null) {
         return;
      }
      // With 0 or 1 page, the line and dots are hidden. With 3 pages, three new dots are built.
      if (pageCount > 1) {
         dotsContainer.setVisibility(View.VISIBLE);
         lineView.setVisibility(View.VISIBLE);
         // Only the previous dots are removed, so any other children of the container stay in
         // place.
         if (dots != null) {
            for (DotView dot : dots) {
               if (dotsContainer != null) {
                  dotsContainer.removeView(dot);
               }
            }
         }
         dots = new DotView[pageCount];
         for (int i = 0; i < pageCount; i++) {
            DotView dot = createDot();
            if (dotsContainer != null) {
               dotsContainer.addView(dot);
            }
            dots[i] = dot;
         }
      } else {
         dotsContainer.setVisibility(View.GONE);
         lineView.setVisibility(View.GONE);
      }
   }

   public ViewGroup getDotsParent() {
      return dotsContainer;
   }

   public void setDotInterval(float interval) {
      // The interval is split between the two sides of each dot. For example, an interval of 6
      // gives 3 dp on each side, so adjacent dots end up 6 dp apart.
      dotSpacing = interval / 2;
   }

   private DotView createDot() {
      DotView view = new DotView(getContext());
      // This local value shadows the field and holds the dp size converted to pixels for the
      // square dot.
      int dotSize = DisplayUtil.dip2px(getContext(), this.dotSize);
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
              dotSize, dotSize);
      view.setColors(dotColor, selectedDotColor);
      layoutParams.leftMargin = layoutParams.rightMargin = DisplayUtil.dip2px(getContext(), dotSpacing);
      view.setLayoutParams(layoutParams);
      return view;
   }

   public int getPageCount() {
      return pageCount;
   }
}
