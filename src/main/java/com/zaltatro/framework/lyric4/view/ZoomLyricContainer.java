/*
 * Assigns zoom modes to children by index. The zoom-out child is drawn shrunk and the zoom-in
 * child enlarged. Every child fades by its distance from the vertical centre of scrollView, which
 * is inherited from ZoomableLyricContainer. Alpha is changed only for the duration of each child's
 * draw and then restored.
 */
package com.zaltatro.framework.lyric4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class ZoomLyricContainer extends ZoomableLyricContainer {

	/**
	 * Factor in the divisor of the fade distance; the constructor replaces it.
	 */
	private float x = 1.3f;
    
    
    
    public ZoomLyricContainer(Context context, View view, float x) {
		super(context, view);
		
		this.x = x;
	}

	@Override
	public void onMeasureZoomedMode(int widthMeasureSpec,
			int heightMeasureSpec, float scale) {
        int size = 0;
        // 子元素（单行歌词）
        for (LyricElement child : children) {
        	
        	// zoomOutIndex is checked first, so it wins when both indexes are equal. With both
        	// fields at their default of 0, a child with index 0 counts as zooming out.
        	if (child.getIndex() == zoomOutIndex) {
            	child.setZoomMode(ZoomMode.ZOOM_OUT);
        	} else if (child.getIndex() == zoomInIndex) {
            	child.setZoomMode(ZoomMode.ZOOM_IN);
        	} else {
            	child.setZoomMode(ZoomMode.STANDARD);
        	}
            child.measureZoomedMode(widthMeasureSpec - getMarginLeft() - getMarginRight(), heightMeasureSpec, scale);
            // 子元素高度（paddingTop + height + paddingBottom）
            size += child.getHeight() + child.getPaddingTop() + child.getPaddingBottom();
        }
        
        // 测量自身(整个歌词容器)元素大小
        setSize( widthMeasureSpec, size + getMarginTop() + getMarginBottom());
	}

	@Override
    public void onDraw(Canvas canvas) {

        for (int i = 0; i < children.size(); i++) {
            LyricElement child = children.get(i);
            // Each child's visible range is refreshed from the current scroll position before it
            // is drawn.
            child.setVisibleTop(scrollView.getScrollY());
            child.setVisibleBottom(scrollView.getScrollY() + scrollView.getHeight());
            int originalAlpha = child.getAlpha();
            child.setAlpha(getDistanceAlpha(child));
            child.draw(canvas);
            child.setAlpha(originalAlpha);
        }
    }
    
    @Override
    protected void onDrawScaled(Canvas canvas, float scale) {

        for (LyricElement child : children) {
            child.setVisibleTop(scrollView.getScrollY());
            child.setVisibleBottom(scrollView.getScrollY() + scrollView.getHeight());
            int originalAlpha = child.getAlpha();
            child.setAlpha(getDistanceAlpha(child));
            
        	// With scale 1.25, the zoom-out child is drawn at 0.8, the zoom-in child at 1.25 and
        	// the others at 1.
        	if (child.getIndex() == zoomOutIndex) {
        		child.drawScaled(canvas, 1 / scale);
        	} else if (child.getIndex() == zoomInIndex) {
        		child.drawScaled(canvas, scale);
        	} else {
       			child.drawScaled(canvas, 1.0f);
        	}
            
            child.setAlpha(originalAlpha);
        }
    }
    /**
     * 获取alpha值（按元素与可视区域中心的距离）
     */
    private int getDistanceAlpha(LyricElement element) {
        // The offset of the element's centre from the viewport centre, divided by the viewport
        // height times x. E.g. height 1000, x 1.3 and an offset of 650 give 0.5, which yields
        // alpha 127.
        float distance =
                Math.abs(element.getBounds().centerY() - scrollView.getScrollY() - scrollView.getHeight() / 2) * 1.f
                        / (scrollView.getHeight() * x);

        // Capped at 0.9, so even distant items keep an alpha of about 25 instead of vanishing.
        if (distance > 0.9f) {
            distance = 0.9f;
        }

        int result = (int) (255 - (distance < 0 ? 0 : distance) * 255);

        result = (result < 0) ? 0 : ((result > 255) ? 255 : result);
        return result;
    }

	
}
