/*
 * Groups several lyric elements into one list item stacked vertically, such as an original line
 * and its translation. Measuring sums each child's height and paddings plus the container's own
 * vertical margins. Layout places children top to bottom in insertion order using the same sums,
 * so measuring must come first for child heights to be current. Drawing, alpha, the visible range
 * and hit testing are forwarded to the children in order.
 */
package com.zaltatro.framework.lyric4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 歌词容器（歌词条目元素）
 */
public class LyricContainer extends LyricElement {

	/**
	 * 孩子元素
	 */
	protected List<LyricElement> children = new ArrayList<LyricElement>();

	public boolean clipChildren = false;

	/**
	 * zoomOutIndex and zoomInIndex are compared with child indexes by ZoomLyricContainer; both
	 * start at 0.
	 */
	public int zoomOutIndex;

	public int zoomInIndex;

	public LyricContainer(Context context) {
		super(context);
	}

	@Override
	public void onMeasureContent(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: children 40 and 30 high, the second with top padding 8, and container margins
		// of 7 each give 40 + 38 + 14 = 92.
		int size = 0;
		// 子元素（单行歌词）
		for (LyricElement child : children) {
			// Children are given the width less the container's left and right margins; the height
			// spec passes through unchanged.
			child.measure(widthMeasureSpec - getMarginLeft() - getMarginRight(), heightMeasureSpec);
			// 子元素高度（paddingTop + height + paddingBottom）
			size += child.getHeight() + child.getPaddingTop() + child.getPaddingBottom();
		}
		
		// 测量自身(整个歌词容器)元素大小
		setSize( widthMeasureSpec, size + getMarginTop() + getMarginBottom());
	}
	
	@Override
	public void onMeasureZoomed(int widthMeasureSpec, int heightMeasureSpec, float scale) {
		int size = 0;
		// 子元素（单行歌词）
		for (LyricElement child : children) {
			child.measureZoomed(widthMeasureSpec - getMarginLeft() - getMarginRight(), heightMeasureSpec, scale);
			// 子元素高度（paddingTop + height + paddingBottom）
			size += child.getHeight() + child.getPaddingTop() + child.getPaddingBottom();
		}
		
		// 测量自身(整个歌词容器)元素大小
		setSize( widthMeasureSpec, size + getMarginTop() + getMarginBottom());
	}

	@Override
	public void onMeasureZoomedMode(int widthMeasureSpec,
			int heightMeasureSpec, float scale) {
        int size = 0;
        // 子元素（单行歌词）
        for (LyricElement child : children) {
        	// The container's zoom mode is copied to each child before measuring, so all children
        	// measure in the same mode.
        	child.setZoomMode(getZoomMode());
            child.measureZoomedMode(widthMeasureSpec - getMarginLeft() - getMarginRight(), heightMeasureSpec, scale);
            // 子元素高度（paddingTop + height + paddingBottom）
            size += child.getHeight() + child.getPaddingTop() + child.getPaddingBottom();
        }
        
        // 测量自身(整个歌词容器)元素大小
        setSize( widthMeasureSpec, size + getMarginTop() + getMarginBottom());
	}
	
	@Override
	public void onLayoutContent(int left, int top, int right, int bottom) {
		// Running offset from the content top, grown after each child by its height plus both
		// paddings. E.g. with content top 100, a first child of height 40 spans 100 to 140, and a
		// second with top padding 8 and height 30 spans 148 to 178.
		int paddingTop = 0;

		// 子元素（单行歌词）
		for (LyricElement child : children) {
			int l = left + child.getPaddingLeft();
			int t = top + paddingTop + child.getPaddingTop();
			// The right edge comes from the child's measured width, counted from its left padding,
			// not from the container's right edge.
			int r = l + child.getWidth();
			int b = t + child.getHeight();

			child.layout(l, t, r, b);

			paddingTop = paddingTop + child.getHeight() + child.getPaddingTop() + child.getPaddingBottom();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		for (LyricElement child : children) {
			child.draw(canvas);
		}
	}
	
	@Override
	protected void onDrawScaled(Canvas canvas, float scale) {
		for (LyricElement child : children) {
			child.drawScaled(canvas, scale);
		}
	}

	/**
	 * 添加孩子元素
	 */
	public void addChild(LyricElement child) {
		children.add(child);
	}

	/**
	 * 获取Index位置的LyricElement
	 */
	public LyricElement getChild(int index) {
		if (children == null || children.isEmpty()) {
			return null;
		}

		if (index < 0 || index >= children.size()) {
			return null;
		}

		return children.get(index);
	}

	/**
	 * 子控件数量
	 */
	public int getChildCount() {
		if (children == null || children.isEmpty()) {
			return 0;
		}
		return children.size();
	}

	/**
	 * 判断为空
	 */
	public boolean isEmpty() {
		return children == null || children.isEmpty();
	}

	/**
	 * Marks the child and invalidates the given view so that it redraws; a null child changes
	 * nothing and nothing is invalidated.
	 */
	public void setChildSelected(LyricElement child, boolean isSelected,
			View view) {
		if (child != null) {
            child.setSelected(isSelected);
            view.invalidate();
		}
	}
	
	@Override
	public void setAlpha(int alpha) {
		super.setAlpha(alpha);
		
		// The same alpha is pushed to every child, so the item fades as a unit.
		for (LyricElement child : children) {
			child.setAlpha(alpha);
		}
	}
	
	@Override
	public int getMeasuredHeight() {
		// With no children, falls back to LyricElement's stored height.
		if (children == null || children.isEmpty()) {
			return super.getMeasuredHeight();
		}
		
		int height = 0;
		for (LyricElement child : children) {
			// Uses each child's getMeasuredHeight, so nested containers are summed recursively.
			height += child.getMeasuredHeight() + child.getPaddingTop() + child.getPaddingBottom();
		}
		
		return height + getMarginTop() + getMarginBottom();
	}
	
	@Override
	public void setVisibleTop(int visibleTop) {
		super.setVisibleTop(visibleTop);
		if (children == null || children.isEmpty()) {
			return;
		}
		
		for (LyricElement child : children) {
			child.setVisibleTop(visibleTop);
		}
	}
	
	@Override
	public void setVisibleBottom(int visibleBottom) {
		super.setVisibleBottom(visibleBottom);
		if (children == null || children.isEmpty()) {
			return;
		}
		
		for (LyricElement child : children) {
			child.setVisibleBottom(visibleBottom);
		}
	}
	
	@Override
	public boolean hitTest(float x, float y) {
		if (children == null || children.isEmpty()) {
			return false;
		}
		
		// LyricElement.hitTest returns false, so a hit is reported only when some child overrides
		// it; the first matching child ends the search.
		for (LyricElement child : children) {
			if (child.hitTest(x, y)) {
				return true;
			}
		}
		
		return false;
	}

}
