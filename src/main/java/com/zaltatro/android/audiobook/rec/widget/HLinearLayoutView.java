/*
 * Lays out tag strings as one or two rows of equal-width chips, four per row by default, and
 * reports the index of a tapped chip to an OnTabSelectedListener. initSizes fixes the chip size
 * and gaps from the screen width once, at construction. setTagDatas rebuilds all children: up to
 * eight tags go into a plain vertical container, and more go into a horizontally scrolling
 * HScrollView split evenly over two rows. addTagRow inflates each chip and tags it with its index
 * in tagList; clicks pass through DataCollector before onTagClick.
 */
package com.zaltatro.android.audiobook.rec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zaltatro.android.audiobook.widget.SkinTextViewCorner;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.List;

public class HLinearLayoutView extends LinearLayout implements View.OnClickListener {

    /**
     * Kept so addTagRow can read tag names by index.
     */
    private List<String> tagList = null;
    private Context context;
    private int itemWidth;
    private int itemHeight;
    private int horizontalGap;
    private int verticalGap;
    private int screenWidth;

    /**
     * Vertical container for the one or two horizontal rows; a new one is created on each
     * setTagDatas.
     */
    private LinearLayout rowLayout;
    /**
     * Must be set before any chip is tapped, since onTagClick calls it without a null check.
     */
    protected OnTabSelectedListener tabListener;
    private int columnCount = 4;
    private int firstRowSize = 0;
    private int secondRowSize = 0;
    private boolean hasScroll = false;
    private int padding;
    private HScrollView  scrollView;
    private int tagCount;

    public HLinearLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HLinearLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initSizes();
    }

    private void initSizes() {
        itemWidth = DisplayUtils.dip2px(76.0f);
        itemHeight = DisplayUtils.dip2px(28.0f);
        horizontalGap = DisplayUtils.dip2px(7.0f);
        verticalGap = DisplayUtils.dip2px(12.0f);
        screenWidth = DisplayUtils.getScreenWidth(context);
        padding  = DisplayUtils.dip2px(15.0f);
        // This overrides the 76dp width so that four columns fill the screen minus three gaps and
        // both side paddings; for example a 1080 px screen with a 21 px gap and 45 px padding
        // gives (1080 - 63 - 90) / 4 = 231 px.
        itemWidth = (screenWidth - (columnCount - 1) * horizontalGap - padding*2) / columnCount;
    }

    public void setTagDatas(List<String> tags){
        // A null or empty list returns before anything is cleared, so the previous chips and
        // tagList stay.
        if (tags == null || tags.size() == 0) return;
        tagList = tags;
        // Old rows and any old scroll wrapper are removed before rebuilding.
        removeAllViews();
        rowLayout = new LinearLayout(context);
        rowLayout.setOrientation(LinearLayout.VERTICAL);
        tagCount = tagList.size();
        // More than eight tags scroll horizontally, with the extra tag of an odd count going to
        // the first row; for example 11 tags give rows of 6 and 5.
        if(tagCount > columnCount*2) {
            addScrollRow();
            // FrameLayout params are used because the container's parent here is the
            // HorizontalScrollView, which is a FrameLayout.
            rowLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            firstRowSize = (int)Math.ceil(tagCount * 1.0f / 2);
            secondRowSize = tagCount / 2;
        }else if (tagCount >= columnCount && tagCount <= columnCount * 2){
            addView(rowLayout);
            firstRowSize = columnCount;
            secondRowSize = tagCount - firstRowSize ;
        }else {
            addView(rowLayout);
            firstRowSize = tagCount;
            secondRowSize = 0;
        }
        if (firstRowSize > 0) {
            addTagRow(firstRowSize, true);
        }

        if (secondRowSize > 0) {
            addTagRow(secondRowSize, false);
        }
    }

    private void addScrollRow() {

        scrollView = new HScrollView(context);
        addView(scrollView);
        scrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        scrollView.addView(rowLayout);
        // With true, the scroll view asks its parent not to intercept from the start of each
        // touch.
        scrollView.setDisallowIntercept(true);
        scrollView.setHorizontalScrollBarEnabled(false);
    }

    private void addTagRow(int rowSize, boolean first) {
        LinearLayout tmpLayout = new LinearLayout(context);
        // The row is added to rowLayout first, so getLayoutParams returns the LinearLayout params
        // its parent generated and the cast succeeds.
        rowLayout.addView(tmpLayout);
        tmpLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tmpLayout.getLayoutParams();
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        tmpLayout.setLayoutParams(params);

        for (int i = 0; i < rowSize; i++)
        {
            // Inflating with a null root leaves the chip without params until addView supplies
            // them, which the cast below relies on.
            SkinTextViewCorner itemView =  (SkinTextViewCorner)LayoutInflater.from(context).inflate(R.layout.b5h, null);
            tmpLayout.addView(itemView);

            // Second-row chips are offset by firstRowSize; for example with a first row of 6, the
            // third chip of the second row shows tag 8.
            String tagName = tagList.get(first?i:firstRowSize+i);
            int index= first?i:firstRowSize+i;
            itemView.setText(tagName);

            itemView.setOnClickListener(this);
            itemView.setTag(index);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)itemView.getLayoutParams();
            // The horizontal gap goes only between chips, never before the first one in a row.
            if(i != 0)
            {
                layoutParams.leftMargin = horizontalGap;
            }
            // Only second-row chips get the vertical gap, which separates the two rows.
            if(!first) {
                layoutParams.topMargin = verticalGap;
            }
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.tabListener = listener;
    }

    public void onTagClick(View v) {
        // The tag is the Integer index set in addTagRow, unboxed here.
        int position = (int) v.getTag();
        tabListener.onTabSelected(position);
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().collect(v);
        } catch (Throwable t) {
        }
        onTagClick(v);
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }
}
