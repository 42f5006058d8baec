/*
 * Base class for lyric items that are measured, positioned and drawn by adapters and containers. A
 * caller measures first, which stores width and height through setSize. It then calls layout with
 * a box, which fills bounds and contentBounds and hands the inner box to onLayoutContent. Drawing
 * comes last. Subclasses supply the hooks for standard, zoomed and zoom-mode measuring and for
 * plain and scaled drawing. The public wrappers add padding handling and the background drawn
 * while selected.
 */
package com.zaltatro.framework.lyric4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public abstract class LyricElement {

	
	public enum ZoomMode {
		ZOOM_IN,
		ZOOM_OUT,
		STANDARD
	}
	
	protected Context context;
	
	/**
	 * left to bottom store the whole box passed to layout, margins included; bounds holds the same
	 * values.
	 */
	protected int left;// 条目布局位置
    
    protected int top;

    protected int right;

    protected int bottom;

    // 内容（自身）的长度（宽度和高度）
    protected int width;// 测量后内容长度（宽度）contentWidth

    // 测量后内容长度（高度）,单行歌词高度+内部空间(paddingTop/paddingBottom) contentHeight
    protected int height;

    /**
     * Only paddingTop has a setter here; the other paddings stay 0 unless a subclass assigns them.
     */
    protected int paddingLeft;

    protected int paddingTop;

    protected int paddingRight;

    protected int paddingBottom;

    protected int marginTop;

    protected int marginLeft;

    protected int marginRight;

    protected int marginBottom;

    protected Rect bounds = new Rect();

    protected Rect contentBounds = new Rect();

    protected boolean selected = false;

    protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Drawn only while selected, over the whole bounds including the margins.
     */
    protected int backgroundColor = Color.BLACK;

    protected int alpha = 255;

    protected boolean visible = false;

    /**
     * Stays -1 until setIndex is called; ZoomLyricContainer compares it with its zoom indexes.
     */
    protected int index = -1;
    
    private ZoomMode zoomMode = ZoomMode.STANDARD;

    /**
     * Both visible edges stay -1 until a container assigns the visible range.
     */
    protected int visibleTop = -1;// 可视区域顶部坐标

    protected int visibleBottom = -1;// 可视区域底部坐标
    
    public LyricElement(Context context) {
        this.context = context;
    }

    /**
     * The content hook sees the specs less this element's own padding, e.g. width 500 with
     * paddingLeft 10 and paddingRight 10 gives 480. The size is whatever the hook stored with
     * setSize, written back unchanged.
     */
    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        onMeasureContent(widthMeasureSpec - getPaddingLeft()
                - getPaddingRight(), heightMeasureSpec - getPaddingTop()
                - getPaddingBottom());
        setSize(getWidth(), getHeight());
	}
    
    /**
     * Unlike measure, the zoomed variants pass the specs on without subtracting padding.
     */
    public void measureZoomed(int widthMeasureSpec, int heightMeasureSpec, float scale) {
        onMeasureZoomed(widthMeasureSpec, heightMeasureSpec, scale);
        setSize(getWidth(), getHeight());
	}
    public void measureZoomedMode(int widthMeasureSpec, int heightMeasureSpec, float scale) {
        onMeasureZoomedMode(widthMeasureSpec, heightMeasureSpec, scale);
        setSize(getWidth(), getHeight());
	}

    /**
     * contentBounds is the box shrunk by the margins. E.g. layout(0, 100, 500, 160) with top and
     * bottom margins of 7 gives a content top of 107 and bottom of 153, and that inner box is what
     * onLayoutContent receives.
     */
    public void layout(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        bounds.left = left;
        bounds.top = top;
        bounds.right = right;
        bounds.bottom = bottom;

        contentBounds.left = left + getMarginLeft();
        contentBounds.top = top + getMarginTop();
        contentBounds.right = right - getMarginRight();
        contentBounds.bottom = bottom - getMarginBottom();

        onLayoutContent(contentBounds.left, contentBounds.top,
                contentBounds.right, contentBounds.bottom);
    }

	/**
	 * The background is drawn beneath the content, and only while selected.
	 */
	public void draw(Canvas canvas) {
		if (selected) {
			drawBackground(canvas);
		}
		onDraw(canvas);
	}
	
	public void drawScaled(Canvas canvas, float scale) {
		if (selected) {
			drawBackground(canvas);
		}
		onDrawScaled(canvas, scale);
	}
	
	public abstract void onMeasureContent(int widthMeasureSpec, int heightMeasureSpec);
	
	public abstract void onMeasureZoomed(int widthMeasureSpec, int heightMeasureSpec, float scale);
	
	public abstract void onMeasureZoomedMode(int widthMeasureSpec, int heightMeasureSpec, float scale);
	
	public abstract void onLayoutContent(int left, int top, int right, int bottom);
	
	public abstract void onDraw(Canvas canvas);
	protected abstract void onDrawScaled(Canvas canvas, float scale);

	public boolean hitTest(float x, float y) {
		return false;
	}
	
	public void drawBackground(Canvas canvas) {
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(getBounds(), paint);
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Checks only y, inclusive at both edges; x is ignored.
     */
    public boolean isWithinVertical(float x, float y) {
        return bounds.top <= y && bounds.bottom >= y;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public Context getContext() {
        return context;
    }

    public Rect getBounds() {
        return bounds;
    }

    public Rect getContentBounds() {
        return contentBounds;
    }


    /**
	 * 设置歌词是否选中
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * The default measured height is the stored height; LyricContainer overrides this to sum its
     * children.
     */
    public int getMeasuredHeight() {
        return getHeight();
    }

    public void setVisibleTop(int visibleTop) {
        this.visibleTop = visibleTop;
    }

    public void setVisibleBottom(int visibleBottom) {
        this.visibleBottom = visibleBottom;
    }

    public int getVisibleTop() {
        return visibleTop;
    }

    public int getVisibleBottom() {
        return visibleBottom;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

	public void setZoomMode(ZoomMode zoomMode) {
		this.zoomMode = zoomMode;
	}

	public ZoomMode getZoomMode() {
		return zoomMode;
	}

}
