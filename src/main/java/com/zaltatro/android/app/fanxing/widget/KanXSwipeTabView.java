/*
 * Customizes the shared swipe tab strip: a 40dp tab row with a rounded indicator 28dp tall, and
 * tabs sized from a page count. Unless favView is set, it inflates its own tab views, puts the
 * click listener and index tag on an inner view, and sets the selection state itself. onDraw moves
 * the indicator between the current tab and the next one, using the fraction recorded in
 * onPageScrolled. A skin update only clears the background.
 */
package com.zaltatro.android.app.fanxing.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.KGXMainpageTabTextView;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DisplayUtils;

public class KanXSwipeTabView extends SwipeTabView {

    public KanXSwipeTabView(Context context) {
        super(context);
    }

    public KanXSwipeTabView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
    }

    public KanXSwipeTabView(Context context, AttributeSet attributeset, int i) {
        super(context, attributeset, i);
    }

    @Override
    protected void initView() {
        super.initView();
        // The parent setup must run first so that tabContainer exists before its height is set to
        // 40dp.
        tabContainer.getLayoutParams().height = DisplayUtils.dip2px(40.0F);
        // Taken from the skin's line color once, when the view is set up.
        indicatorColor =  SkinManager2.getInstance().getColor(SkinColorType.LINE);
        indicatorHeight = DisplayUtils.dip2px(28.0F);
        // Radius is half the height, so the indicator's ends are fully round.
        indicatorRadius = (int) (DisplayUtils.dip2px(28.0F) / 2.0);

        // The cast applies to the difference before the division by 2. Example: a 19.5px
        // difference becomes 19, then 9.
        indicatorBottomMargin = (int) (getResources().getDimension(R.dimen.a6e) - getResources().getDimension(R.dimen.ah4)) / 2;
    }

    public int pageSize;
    public int itemWidth;
    /** When set, the strip keeps the parent's own tabs and selection. */
    protected boolean favView;
    
    // 每个 tab 的宽度按每页显示的数量均分
    public void setPageSize(int total_count, int page_size) {
    	pageSize = page_size;
    	itemWidth = (int) Math.ceil(1.0D * total_count / page_size);
        indicatorWidth = itemWidth;
    	setPadding(0, 0, 0, 0);
    }
    
    @Override
    protected View getItemView() {
        // Inflated without a parent; the layout params come from addItemView.
        return LayoutInflater.from(getContext()).inflate(com.zaltatro.common.R.layout.kan_x_common_swipe_tabview_md, null);
    }
    
    protected void addItemView(View view, int position) {
        android.widget.LinearLayout.LayoutParams p;
        // With more tabs than pageSize, each tab wraps its content. Otherwise each tab gets a
        // fixed itemWidth; for example, pageSize 4 with 3 tabs gives three tabs of itemWidth each.
        if (tabs != null && tabs.size() > pageSize) {
            p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            p = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        p.gravity = Gravity.CENTER;
        
        if (position == 0) {
        	p.setMargins(0, 0, 0, 0);
        } else {
        	p.setMargins(0, 0, 0, 0);
        }
        
        

        tabContainer.addView(view, p);
    }
    
    @Override
    protected void addTab(SwipeTabView.TabItem item) {
        if (favView) {
            super.addTab(item);
        } else {
            View tabView = getItemView();
            final TextView textView = (TextView) tabView.findViewById(R.id.dt1);
            textView.setText(item.title);
            // The index is stored on both the tab root and the inner clickable view, which is the
            // view that tabClickListener receives.
            tabView.setTag(Integer.valueOf(item.getIndex()));
            addItemView(tabView, item.getIndex());
            int padding = DisplayUtils.dip2px(6.0F);
            RelativeLayout observableView = (RelativeLayout)tabView.findViewById(R.id.gcj);
            observableView.setPadding(padding, 0, padding, 0);
            // The minimum width keeps even wrapped tabs at least one page slot wide.
            observableView.setMinimumWidth(itemWidth);
            observableView.setOnClickListener(tabClickListener);
            observableView.setTag(item.getIndex());
        } 
    }
    
    @Override
    public void updateTabSelection(int index) {
        if (favView) {
            super.updateTabSelection(index);
        } else {
            // Stops at the first child without R.id.gcj and leaves the children after it
            // untouched. The content description appends "已选中" for scrollPosition, not for
            // index.
            for (int i = 0; i < this.tabContainer.getChildCount(); i++) {
                RelativeLayout r = (RelativeLayout) this.tabContainer.getChildAt(i).findViewById(R.id.gcj);
                KGXMainpageTabTextView kgxMainpageTabTextView =
                    (KGXMainpageTabTextView) this.tabContainer.getChildAt(i).findViewById(R.id.dt1);
                if (r != null) {
                    if (i == index)
                        r.setSelected(true);
                    else
                        r.setSelected(false);

                    if (i == this.scrollPosition)
                        r.setContentDescription(kgxMainpageTabTextView.getText().toString() + "已选中");
                    else
                        r.setContentDescription(kgxMainpageTabTextView.getText().toString());
                } else
                    return;
            }
        }
    }

    @Override
    public void onPageScrolled(int index, float f, int offsetPixels) {
    	super.onPageScrolled(index, f, offsetPixels);
        // Stored for onDraw, which uses it to place the indicator between two tabs.
        this.positionOffset = f;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);

        int count = this.tabContainer.getChildCount();
        if(count > 0)
        {
            // indicatorWidth is replaced by the measured width of the child on every draw.
            View child = this.tabContainer.getChildAt(this.scrollPosition);
            if (child != null) {
                this.indicatorWidth = child.getWidth();
                int start = getIndicatorLeft(child);
                int end = getIndicatorRight(child);

                // 滑动过程中指示器在当前 tab 与下一个 tab 之间插值
                if(this.positionOffset > 0 && scrollPosition < count-1) {
                    float left = this.positionOffset;
                    float right = this.positionOffset;
                    View child1 = this.tabContainer.getChildAt(this.scrollPosition+1);
                    this.indicatorWidth = child1.getWidth();
                    start = (int)(left * getIndicatorLeft(child1) + (1.f-left) * start);
                    end = (int)(right * getIndicatorRight(child1) + (1.f-right) * end);
                }

                this.indicatorPaint.setColor(this.indicatorColor);
                this.indicatorPaint.setStyle(Paint.Style.FILL);

                // The rectangle is indicatorHeight tall, sits indicatorBottomMargin above the view's bottom,
                // and is shifted right by indicatorOffsetX.
                float left = (this.indicatorOffsetX + start);
                float top = (getHeight() - this.indicatorBottomMargin - this.indicatorHeight);
                float right = (this.indicatorOffsetX + end);
                float bottom = (getHeight() - this.indicatorBottomMargin);
                this.indicatorRect.set(left, top, right, bottom);
                canvas.drawRoundRect(this.indicatorRect, this.indicatorRadius, this.indicatorRadius, this.indicatorPaint);
            }
        }
    }
    
    @Override
    public void updateSkin() {
        // Only the background is reset; indicatorColor keeps the value read in initView.
        updateBackground();
    }
    
    @Override
    protected void updateBackground() {
    	setBackgroundDrawable(null);
    }

}
