/*
 * Places inflated point items, each a ringed circle icon with a title, at fixed fractions of the
 * view's size and draws straight connector lines between them. The items are built in
 * onFinishInflate and sized from a styled radius attribute, and each tap forwards the item's
 * current title to a TitleClickListener. onMeasure records the view size and caps each icon,
 * onLayout places the five items that indexOrder assigns to slots using one of two patterns chosen
 * by setType, and dispatchDraw draws the lines over the children. indexOrder is first created by
 * the setTitles call inside initItems, so the view has to go through XML inflation before it is
 * laid out or drawn.
 */
package com.zaltatro.android.netmusic.search.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.common.widget.shape.RoundShape;
import com.zaltatro.android.remix.AttrResources;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DrawableUtils;
import com.zaltatro.common.utils.EditTextUtils;

public class ConstellationView extends RelativeLayout {
    /**
     * One seventh of the radius attribute or of the default dimension, so the large point's 7
     * units equal the full radius; for example, a 70px radius gives unitSize 10 and item sizes 70,
     * 60 and -30.
     */
    private int unitSize;
    /**
     * Always 12 items, a count every loop in this class assumes.
     */
    private PointItem[] items;
    /**
     * Default opaque and translucent point colours; setPointsCorlor replaces both while keeping
     * the same last six hex digits in each.
     */
    private String solidColor = "#FF259EF7";
    private String translucentColor = "#4C259EF7";
    /**
     * Maps layout slot to item index, so slot k is drawn by items[indexOrder[k]]; layout and
     * connector drawing read only slots 0 to 4.
     */
    private int[] indexOrder;
    private Paint linePaint = new Paint();
    private int viewWidth;
    private int viewHeight;
    /**
     * Half the measured width of item 0, subtracted from every slotted item's centerX, so all item
     * views are treated as having that width.
     */
    private int centerOffset;
    /**
     * Only 0 selects layoutItemsMode0; any other value selects the mode-1 pattern.
     */
    private int layoutType = 0;

    public ConstellationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConstellationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrResources.Styleable.constellationView,
                defStyle, 0);
        unitSize = typedArray.getDimensionPixelSize(0, getResources().getDimensionPixelSize(
                R.dimen.consteelation_radius)) / 7;
        typedArray.recycle();
        setFocusable(true);
        setClickable(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Built after XML inflation completes, so the twelve items are added after any children
        // declared in the XML.
        items = new PointItem[12];
        initItems();
    }

    //type 0: 0 在1的上面。type=1,1在0上面
    public void setType(int type) {
        // Only stored here; it takes effect at the next layout pass, and setType requests none
        // itself.
        layoutType = type;
    }

    /**
     * Pads the titles to 12: missing or null entries become empty strings, so a null array or a
     * 5-element array leaves the remaining items blank. Each call also replaces indexOrder, which
     * decides which item fills each layout slot.
     */
    public void setTitles(String[] titles) {
        for (int i = 0; i < 12; i++) {
            String title = null;
            if (titles != null && i < titles.length) {
                title = titles[i];
            }
            // The click listener reads this stored title at tap time, so it always matches the
            // text shown.
            items[i].title = title == null ? "" : title;
            items[i].titleView.setText(items[i].title);
        }
        this.indexOrder = EditTextUtils.createIndexArray(12);
    }

    public void setPointsCorlor(String color) {
        // Keeps only the last six characters, so the input needs at least six of them; for
        // example, "#80123456" gives "123456", then solid "#FF123456" and translucent "#4C123456".
        String colorCode = color.substring(color.length() - 6, color.length());
        solidColor = "#FF" + colorCode;
        translucentColor = "#4C" + colorCode;
        refreshBackgrounds();
        // Redraws so the connector lines pick up the new line paint colour.
        postInvalidate();
    }

    private void initItems() {
        for (int i = 0; i < 12; i++) {
            items[i] = new PointItem();
            items[i].itemView = LayoutInflater.from(getContext()).inflate(com.zaltatro.android.remix.R.layout.cbv, null);
            items[i].iconView = (ImageView) items[i].itemView.findViewById(com.zaltatro.android.remix.R.id.qs);
            //0号点是大点
            if (i == 0) {
                // size is the outer ring radius in pixels: 7 units for item 0, -3 units for item
                // 11 and 6 units for all the others.
                items[i].size = (unitSize * 7);
            } else if (i == 11) {
                items[i].size = -(unitSize * 3);
            } else {
                items[i].size = (unitSize * 6);
            }
            // The minimum width and height are twice size, the diameter; for example, 60 << 1
            // gives 120.
            items[i].iconView.setMinimumWidth(items[i].size << 1);
            items[i].iconView.setMinimumHeight(items[i].size << 1);
            items[i].titleView = (TextView) items[i].itemView.findViewById(com.zaltatro.android.remix.R.id.dvk);

            // The tag holds the item index so the shared listener looks up the current title when
            // tapped instead of one fixed when the listener was built.
            items[i].itemView.setTag(i);
            items[i].itemView.setOnClickListener(new View.OnClickListener() {
                public void onItemTap(View view) {
                    if (ConstellationView.this.clickListener != null) {
                        int itemIndex = (Integer) view.getTag();
                        ConstellationView.this.clickListener.onTitleClick(items[itemIndex].title);
                    }
                }

                @Override
                public void onClick(View view) {
                    // Any Throwable from click tracking is swallowed so the title callback below
                    // still runs.
                    try {
                        DataCollector.getInstance().recordClick(view);
                    } catch (Throwable ignored) {
                    }
                    onItemTap(view);
                }
            });
            addView(items[i].itemView);
        }
        // Sets blank titles and creates indexOrder before the first layout, which reads it.
        setTitles(new String[]{"", "", "", "", ""});
        refreshBackgrounds();
    }

    /**
     * For each item, builds two layered circles that share one solid inner dot of radius size/4:
     * one with a translucent circle of radius size over it, the other with one of radius 3*size/4.
     * The smaller stack is passed to DrawableUtils.createStateDrawable first and the larger
     * second. For example, size 60 gives an inner radius of 15 and outer radii of 60 and 45.
     */
    private void refreshBackgrounds() {
        for (int i = 0; i < 12; i++) {
            int innerSize = (items[i].size >> 2);
            ShapeDrawable shapeDrawable1 = new ShapeDrawable();
            RoundShape roundShape1 = new RoundShape();
            roundShape1.setColor(Color.parseColor(solidColor));
            roundShape1.setRadius(innerSize);
            shapeDrawable1.setShape(roundShape1);

            ShapeDrawable shapeDrawable2 = new ShapeDrawable();
            RoundShape roundShape2 = new RoundShape();
            roundShape2.setColor(Color.parseColor(translucentColor));
            roundShape2.setRadius(items[i].size);
            shapeDrawable2.setShape(roundShape2);

            LayerDrawable layerDrawable1 = new LayerDrawable(new Drawable[]{shapeDrawable1, shapeDrawable2});

            ShapeDrawable shapeDrawable3 = new ShapeDrawable();
            RoundShape roundShape3 = new RoundShape();
            roundShape3.setColor(Color.parseColor(translucentColor));
            roundShape3.setRadius(innerSize * 3);
            shapeDrawable3.setShape(roundShape3);

            LayerDrawable layerDrawable2 = new LayerDrawable(new Drawable[]{shapeDrawable1, shapeDrawable3});

            items[i].iconView.setBackgroundDrawable(DrawableUtils.createStateDrawable(layerDrawable2, layerDrawable1));
        }
        // The connector lines use the translucent colour and are 2dp wide; only this method sets
        // the paint, so it must rerun whenever the colour changes.
        linePaint.setColor(Color.parseColor(translucentColor));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(com.zaltatro.common.utils.DisplayUtil.dip2px(getContext(), 2.0F));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after super.dispatchDraw, so the lines appear on top of the item views.
        drawConnectors(canvas);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    /**
     * Draws four segments: slot 1 to slot 0, slot 2 to slot 0, slot 2 to slot 3 and slot 4 to slot
     * 3. Each end point lies half the item's measured width right of its left edge and half the
     * icon's measured height below its top.
     */
    private void drawConnectors(Canvas canvas) {
        canvas.drawLine(items[indexOrder[1]].itemView.getLeft() + items[indexOrder[1]].itemView.getMeasuredWidth() / 2,
                items[indexOrder[1]].itemView.getTop() + items[indexOrder[1]].iconView.getMeasuredHeight() / 2, items[indexOrder[0]].itemView.getLeft() + items[indexOrder[0]].itemView.getMeasuredWidth() / 2,
                items[indexOrder[0]].itemView.getTop() + items[indexOrder[0]].iconView.getMeasuredHeight() / 2, linePaint);
        canvas.drawLine(items[indexOrder[2]].itemView.getLeft() + items[indexOrder[2]].itemView.getMeasuredWidth() / 2,
                items[indexOrder[2]].itemView.getTop() + items[indexOrder[2]].iconView.getMeasuredHeight() / 2, items[indexOrder[0]].itemView.getLeft() + items[indexOrder[0]].itemView.getMeasuredWidth() / 2,
                items[indexOrder[0]].itemView.getTop() + items[indexOrder[0]].iconView.getMeasuredHeight() / 2, linePaint);

        canvas.drawLine(items[indexOrder[2]].itemView.getLeft() + items[indexOrder[2]].itemView.getMeasuredWidth() / 2,
                items[indexOrder[2]].itemView.getTop() + items[indexOrder[2]].iconView.getMeasuredHeight() / 2, items[indexOrder[3]].itemView.getLeft() + items[indexOrder[3]].itemView.getMeasuredWidth() / 2,
                items[indexOrder[3]].itemView.getTop() + items[indexOrder[3]].iconView.getMeasuredHeight() / 2, linePaint);

        canvas.drawLine(items[indexOrder[4]].itemView.getLeft() + items[indexOrder[4]].itemView.getMeasuredWidth() / 2,
                items[indexOrder[4]].itemView.getTop() + items[indexOrder[4]].iconView.getMeasuredHeight() / 2, items[indexOrder[3]].itemView.getLeft() + items[indexOrder[3]].itemView.getMeasuredWidth() / 2,
                items[indexOrder[3]].itemView.getTop() + items[indexOrder[3]].iconView.getMeasuredHeight() / 2, linePaint);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The raw spec sizes, whatever the spec mode, feed the layout math in onLayout.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        //测量图标宽高
        for (int i = 0; i < 12; i++) {
            // super.onMeasure has already measured the item views; this measures each icon again
            // with an AT_MOST cap of its diameter, and drawConnectors uses the resulting icon
            // height.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(items[i].size << 1, MeasureSpec.AT_MOST);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(items[i].size << 1, MeasureSpec.AT_MOST);
            items[i].iconView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super.onLayout first positions every child by RelativeLayout rules, and the mode methods
        // then move the five slotted items.
        super.onLayout(changed, left, top, right, bottom);
        //条目宽度的一半
        centerOffset = items[0].itemView.getMeasuredWidth() / 2;
        if (layoutType == 0) {
            layoutItemsMode0(changed, left, top, right, bottom);
        } else {
            layoutItemsMode1(changed, left, top, right, bottom);
        }
    }

    /**
     * Mode 0 uses quarter-width columns and rows of height/6.10, truncated. For example, width 400
     * and height 640 give col 100 and row 104, which place the slot centres at slot 1 (92,121),
     * slot 0 (308,104), slot 2 (292,312), slot 3 (108,337) and slot 4 (250,520). Each item's top
     * sits size pixels above its centreY.
     */
    private void layoutItemsMode0(boolean changed, int l, int t, int r, int b) {
        int col = (viewWidth >> 2);
        int row = (int) (viewHeight / 6.10);
        int x;
        int left;
        int top;
        int width;
        int height;
        //第二个位置
        x = indexOrder[1];
        items[x].centerX = col - col / 12;
        items[x].centerY = row + row / 6;
        left = items[x].centerX - centerOffset;
        top = items[x].centerY - items[x].size;

        // width and height hold the right and bottom edges, not sizes: the measured size added to
        // left and top.
        width = items[x].itemView.getMeasuredWidth() + left;
        height = items[x].itemView.getMeasuredHeight() + top;
        items[x].itemView.layout(left, top, width, height);

        //第0个位置
        x = indexOrder[0];
        items[x].centerX = (viewWidth >> 2) * 3 + col / 12;
        items[x].centerY = row;
        left = items[x].centerX - centerOffset;
        top = items[x].centerY - items[x].size;
        width = items[x].itemView.getMeasuredWidth() + left;
        height = items[x].itemView.getMeasuredHeight() + top;
        items[x].itemView.layout(left, top, width, height);

        //第2个位置
        x = indexOrder[2];
        items[x].centerX = (viewWidth >> 2) * 3 - col / 12;
        items[x].centerY = (row << 1) + row;
        left = items[x].centerX - centerOffset;
        top = items[x].centerY - items[x].size;
        width = items[x].itemView.getMeasuredWidth() + left;
        height = items[x].itemView.getMeasuredHeight() + top;
        items[x].itemView.layout(left, top, width, height);

        //第3个位置
        x = indexOrder[3];
        items[x].centerX = (viewWidth >> 2) + col / 12;
        items[x].centerY = (row << 1) + row + col / 4;
        left = items[x].centerX - centerOffset;
        top = items[x].centerY - items[x].size;
        width = items[x].itemView.getMeasuredWidth() + left;
        height = items[x].itemView.getMeasuredHeight() + top;
        items[x].itemView.layout(left, top, width, height);

        //第4个位置
        x = indexOrder[4];
        items[x].centerX = (viewWidth >> 2) * 2 + (viewWidth >> 2) / 2;
        items[x].centerY = row * 5;
        left = items[x].centerX - centerOffset;
        top = items[x].centerY - items[x].size;
        width = items[x].itemView.getMeasuredWidth() + left;
        height = items[x].itemView.getMeasuredHeight() + top;
        items[x].itemView.layout(left, top, width, height);
    }

    /**
     * Mode 1 uses quarter-width columns and rows of height/5.30, truncated. For example, width 400
     * and height 560 give col 100 and row 105, which place the slot centres at slot 1 (84,88),
     * slot 0 (308,121), slot 2 (184,280), slot 3 (100,436) and slot 4 (300,420).
     */
    private void layoutItemsMode1(boolean changed, int l, int t, int r, int b) {
        int col = (viewWidth >> 2);
        int row = (int) (viewHeight / 5.30);
        int x;
        int left;
        int top;
        int width;
        int height;
        //第二个位置
        x = indexOrder[1];
        items[x].centerX = col - col / 6;
        items[x].centerY = row - row / 6;
        left = items[x].centerX - centerOffset;
        top = items[x].centerY - items[x].size;

        width = items[x].itemView.getMeasuredWidth() + left;
        height = items[x].itemView.getMeasuredHeight() + top;
        items[x].itemView.layout(left, top, width, height);

        //第0个位置
        x = indexOrder[0];
        items[x].centerX = (viewWidth >> 2) * 3 + col / 12;
        items[x].centerY = row + col / 6;
        left = items[x].centerX - centerOffset;
        top = items[x].centerY - items[x].size;
        width = items[x].itemView.getMeasuredWidth() + left;
        height = items[x].itemView.getMeasuredHeight() + top;
        items[x].itemView.layout(left, top, width, height);

        //第2个位置
        x = indexOrder[2];
        items[x].centerX = (viewWidth >> 2) * 2 - col / 6;
        items[x].centerY = (row << 1) + row - row / 3;
        left = items[x].centerX - centerOffset;
        top = items[x].centerY - items[x].size;
        width = items[x].itemView.getMeasuredWidth() + left;
        height = items[x].itemView.getMeasuredHeight() + top;
        items[x].itemView.layout(left, top, width, height);

        //第3个位置
        x = indexOrder[3];
        items[x].centerX = (viewWidth >> 2);
        items[x].centerY = (row << 2) + col / 6;
        left = items[x].centerX - centerOffset;
        top = items[x].centerY - items[x].size;
        width = items[x].itemView.getMeasuredWidth() + left;
        height = items[x].itemView.getMeasuredHeight() + top;
        items[x].itemView.layout(left, top, width, height);

        //第4个位置
        x = indexOrder[4];
        items[x].centerX = (viewWidth >> 2) * 3;
        items[x].centerY = row * 4;
        left = items[x].centerX - centerOffset;
        top = items[x].centerY - items[x].size;
        width = items[x].itemView.getMeasuredWidth() + left;
        height = items[x].itemView.getMeasuredHeight() + top;
        items[x].itemView.layout(left, top, width, height);
    }

    /**
     * Null until setClickListener is called; until then a tap only records the click.
     */
    private TitleClickListener clickListener;

    public void setClickListener(ConstellationView.TitleClickListener listener) {
        clickListener = listener;
    }

    public interface TitleClickListener {
        /**
         * Receives the tapped item's current title, which can be an empty string but never null
         * once setTitles has run.
         */
        public void onTitleClick(String t);
    }

    /**
     * size is the ring radius in pixels; centerX and centerY are set only during layout and only
     * for the five slotted items.
     */
    private class PointItem {
        private int size;
        private int centerX;
        private int centerY;
        private String title;

        View itemView;
        ImageView iconView;
        TextView titleView;
    }
}
