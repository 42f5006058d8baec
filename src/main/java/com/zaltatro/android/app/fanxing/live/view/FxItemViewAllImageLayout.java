/*
 * Wraps an item image with a ViewStub placeholder and implements ViewSwapper. swapIn puts an
 * outside view in the stub's place at the same child index with the stub's layout params, and
 * swapOut puts the stub back where that view was. isMostlyHidden checks how much of the image is
 * scrolled out of view. All three methods depend on the stub and image found in onFinishInflate.
 */
package com.zaltatro.android.app.fanxing.live.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.fanxing.live.gifplay.view.ViewSwapper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;

public class FxItemViewAllImageLayout extends RelativeLayout implements ViewSwapper {

    private ViewStub placeholderStub;
    private ImageView imageView;
    private Rect visibleRect;


    public FxItemViewAllImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FxItemViewAllImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The stub is what the swap methods move in and out; the image is what isMostlyHidden
        // measures.
        placeholderStub = (ViewStub) findViewById(R.id.hm5);
        imageView = (ImageView) findViewById(com.zaltatro.common.R.id.img);
    }


    // 用传入的view替换占位的ViewStub
    @Override
    public void swapIn(View view) {
        if (placeholderStub != null && view != null) {
            ViewParent parent = placeholderStub.getParent();
            if (parent != null) {
                ViewGroup viewGroup = (ViewGroup) parent;
                // The index is read before removal so the incoming view takes exactly the stub's
                // position.
                int index = viewGroup.indexOfChild(placeholderStub);
                viewGroup.removeViewInLayout(placeholderStub);
                ViewParent contentViewParent = view.getParent();
                // The incoming view is detached from any previous parent first, because addView
                // throws if a child already has a parent.
                if (contentViewParent != null) {
                    ((ViewGroup) contentViewParent).removeViewInLayout(view);
                }
                viewGroup.addView(view, index, placeholderStub.getLayoutParams());
            }
        }
    }


    // 把占位的ViewStub放回传入view的位置
    @Override
    public void swapOut(View view) {
        if (placeholderStub == null || view == null) {
            return;
        }

        ViewParent parent = view.getParent();
        if (parent != null) {
            ViewGroup viewGroup = (ViewGroup) parent;
            int index = viewGroup.indexOfChild(view);
            viewGroup.removeViewInLayout(view);
            ViewParent placeholderStubParent = placeholderStub.getParent();
            if (placeholderStubParent != null) {
                ((ViewGroup) placeholderStubParent).removeViewInLayout(placeholderStub);
            }
            // The stub goes back at the swapped-out view's index and takes that view's layout
            // params.
            viewGroup.addView(placeholderStub, index, view.getLayoutParams());
        }
    }

    // 图片大部分不在可见区域内时返回true
    @Override
    public boolean isMostlyHidden() {
        if (getVisibility() != VISIBLE) {
            return true;
        }
        int viewHeight = imageView.getHeight();
        if (viewHeight == 0) {
            return true;
        }
        if (visibleRect == null) {
            visibleRect = new Rect();
        }
        // Fills visibleRect with the part of the image currently on screen, in the image's own
        // coordinates.
        imageView.getLocalVisibleRect(visibleRect);
        int pullphh = DisplayUtils.dip2px(getContext(), 55);
        int bufferHeight = (viewHeight / 4);
        // With a height of 400 the buffer is 100. The image counts as hidden when its visible top
        // is at or below 300, or its visible bottom is at or above 100 plus 55dp.
        if (visibleRect.top >= (viewHeight - bufferHeight) || visibleRect.bottom <= bufferHeight+ pullphh){
            return true;
        }
        return  false;
    }
}
