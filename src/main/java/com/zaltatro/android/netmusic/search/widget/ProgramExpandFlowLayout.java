/*
 * Measures tag children left to right, wrapping to a new line when one would cross the right edge,
 * for up to maxLines lines (one by default). It then fills the inherited layoutViews list with the
 * children chosen for display. The inherited expand view is appended, swapped in, or hidden
 * depending on edit mode, the expanded flag and whether every tag fit. The spacing, line-limit,
 * mode and counter fields it uses all belong to the superclass.
 */
package com.zaltatro.android.netmusic.search.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * 定义一行标签的流式容器
 *
 */
public class ProgramExpandFlowLayout extends ExpandFlowLayout {

    public ProgramExpandFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgramExpandFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initLayout(Context ctx, AttributeSet attrs) {
        // The gap is 6dp between tags on a line and 8dp between lines; setMaxLines is called so
        // the active line limit starts equal to the default.
        horizontalSpacing = DisplayUtils.dipToPx(getContext(), 6F);
        verticalSpacing = DisplayUtils.dipToPx(getContext(), 8F);
        defaultMaxLines = 1;
        setMaxLines(defaultMaxLines);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The expand view is hidden before the loop, so the loop measures it (its width is needed
        // below) but neither counts it nor advances x for it.
        if (expandView != null) {
            expandView.setVisibility(GONE);
        }

        final int count = getChildCount();
        // maxRWidth is the rightmost x a child may reach; xOrientation and yOrientation track
        // where the next child would start.
        int maxRWidth = widthSize - getPaddingRight();//最大右边界
        int xOrientation = getPaddingLeft();//X轴坐标 开始与内框左边一致

        int yOrientation = getPaddingTop();//Y轴坐标 开始于内框上边一致
        int rowHeight = 0;//这一行需要的高度
        int lineCount = 0;
        // Reset on each pass; after the loop it holds how many visible children fit in the allowed
        // lines.
        this.measuredChildCount = 0;
        // The loop also stops as soon as the line limit is reached, so children past that point
        // are never measured in this pass.
        for (int i = 0; i < count && lineCount < maxLines; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                child.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width),
                        getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
            } else {
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                child.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width),
                        getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));

                final int childWidth = child.getMeasuredWidth();
                // rowHeight is never reset on a new line, so it holds the tallest child measured
                // so far on any line.
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight());

                // Example: width 360 with 15px padding gives maxRWidth 345. A 60px child at x =
                // 300 reaches 360 and wraps if another line is allowed; otherwise the loop breaks
                // and that child is left uncounted.
                if (xOrientation + childWidth > maxRWidth) {
                    if (lineCount + 1 >= maxLines) {//超过最大行数时停止测量
                        break;
                    }
                    lineCount++;
                    xOrientation = getPaddingLeft();
                    yOrientation = yOrientation + verticalSpacing + rowHeight;
                }

                // x advances past the child and one spacing, so after the loop it includes a
                // trailing gap; the expand-button fit checks below start from that x.
                xOrientation += childWidth + horizontalSpacing;
                this.measuredChildCount++;
            }
        }

        // The list is rebuilt on every measure pass, so it never keeps choices from an earlier
        // width or state.
        layoutViews.clear();

        if (expandView != null) {
            // In edit mode the button is hidden and every child goes into the list, including the
            // expand view itself.
            if (editMode) {
                // 去除展开按钮的访问
                expandView.setVisibility(GONE);

                for (int i = 0; i < getChildCount(); i++) {
                    layoutViews.add(getChildAt(i));
                }
            } else {
                if (!expand) {// 收起状态
                    // With the expand view as a child, a count one less than the child count means
                    // every other child fit. Example: five tags plus the button are six children,
                    // and five were counted.
                    if (measuredChildCount == getChildCount() - 1) {//data全展示 去除展开按钮
                        expandView.setVisibility(GONE);

                        for (int i = 0; i < getChildCount(); i++) {
                            if (getChildAt(i) != expandView) {
                                layoutViews.add(getChildAt(i));
                            }
                        }

                    } else {//There are more data
                        expandView.setVisibility(VISIBLE);

                        // If the button would cross the edge, the list holds indices 0 to
                        // measuredChildCount - 1 and then the button; otherwise it holds indices 0
                        // to measuredChildCount and then the button. Either way the expand view
                        // itself is skipped where it falls among those indices.
                        if ((xOrientation + expandView.getMeasuredWidth()) > maxRWidth) {
                            for (int i = 0; i <= measuredChildCount; i++) {//屏蔽不需要显示的data
                                if (i == measuredChildCount) {//最后一个换成展开按钮
                                    layoutViews.add(expandView);
                                } else {
                                    if (getChildAt(i) != expandView) {
                                        layoutViews.add(getChildAt(i));
                                    }
                                }
                            }
                        } else {
                            for (int i = 0; i <= measuredChildCount; i++) {//屏蔽不需要显示的data
                                if (getChildAt(i) != expandView) {
                                    layoutViews.add(getChildAt(i));
                                }
                            }

                            // 添加展开节点（数据的结尾）
                            layoutViews.add(expandView);
                        }
                    }

                } else {// 展开状态
                    expandView.setVisibility(VISIBLE);
                    if (measuredChildCount == getChildCount() - 1) {//data全展示
                        // When all tags fit within the default line count, there is nothing to
                        // collapse, so the button is hidden even in the expanded state.
                        if (lineCount + 1 <= defaultMaxLines) {//没数据了，不显示展开
                            expandView.setVisibility(GONE);

                            for (int i = 0; i < getChildCount(); i++) {
                                if (getChildAt(i) != expandView) {
                                    layoutViews.add(getChildAt(i));
                                }
                            }
                        } else {
                            if ((xOrientation + expandView.getMeasuredWidth()) > maxRWidth) {
                                for (int i = 0; i <= measuredChildCount; i++) {//屏蔽不需要显示的data
                                    if (i == measuredChildCount) {//最后一个换成展开按钮
                                        layoutViews.add(expandView);
                                    } else {
                                        if (getChildAt(i) != expandView) {
                                            layoutViews.add(getChildAt(i));
                                        }
                                    }
                                }
                            } else {
                                for (int i = 0; i < getChildCount(); i++) {
                                    if (getChildAt(i) != expandView) {
                                        layoutViews.add(getChildAt(i));
                                    }
                                }

                                layoutViews.add(expandView);
                            }
                        }

                    } else {//There are more data
                        // Once the expanded lines overflow too, the list holds indices up to
                        // measuredChildCount - 1 and ends with the expand view.
                        for (int i = 0; i <= measuredChildCount; i++) {//屏蔽不需要显示的data
                            if (i == measuredChildCount) {//最后一个换成展开按钮
                                layoutViews.add(expandView);
                            } else {
                                if (getChildAt(i) != expandView) {
                                    layoutViews.add(getChildAt(i));
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // getChildAt returns null past the last index, so the null check skips index
            // measuredChildCount when every child was counted.
            for (int i = 0; i <= measuredChildCount; i++) {//屏蔽不需要显示的data
                if (getChildAt(i) != null) {
                    layoutViews.add(getChildAt(i));
                }
            }
        }

        // 设置整个view的高
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            // Content height is the top of the last line plus rowHeight plus bottom padding;
            // AT_MOST caps it at the given size, EXACTLY keeps the given size, and the width is
            // always the spec size.
            heightSize = yOrientation + rowHeight + getPaddingBottom();
        } else if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = Math.min(yOrientation + rowHeight + getPaddingBottom(), heightSize);
        }

        setMeasuredDimension(widthSize, heightSize);
    }
}
