/*
 * Positions the drawer's handle across its axis by a gravity attribute and reports handle movement
 * to an optional listener. The constructor reads the drawer attributes by index from
 * ResourceIds.Styleable.al into inherited fields and requires distinct, non-zero handle and
 * content ids. onLayout, when not tracking, lays out the handle and content itself; moveHandle
 * passes each position to the listener after the base moves the handle.
 */
package com.zaltatro.android.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

/**
 * 继承自SlidingDrawer，新增gravity与DrawerScrollingListener
 *
 */
public class GravitibleSlidingDrawer extends SlidingDrawer {

	// 0：靠起始边，2：靠末尾边，其他：居中
	private int gravity;
	
	/**
	 * Null until set; a null listener skips the callback.
	 */
	private DrawerScrollingListener scrollingListener;
	
	public GravitibleSlidingDrawer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public GravitibleSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        
        TypedArray a = context.obtainStyledAttributes(attrs, com.zaltatro.android.remix.ResourceIds.Styleable.al, defStyle, 0);
        
        // The default of 1 centres the handle, since only 0 and 2 are handled specially.
        gravity = a.getInt(7, 1);
        // A value of 1 means vertical; any other value means horizontal.
        vertical = a.getInt(2, 1) == 1;
        // getDimension returns pixels, and the cast truncates them to an int.
        bottomOffset = (int) a.getDimension(3, 0.0f);
        topOffset = (int) a.getDimension(4, 0.0f);
        allowSingleTap = a.getBoolean(5, true);
        animateOnClick = a.getBoolean(6, true);
        int handleId = a.getResourceId(0, 0);
        // The checks run in order: missing handle, missing content, then handle and content the
        // same.
        if (handleId == 0) {
            throw new IllegalArgumentException("The handle attribute is required and must refer "
                    + "to a valid child.");
        }

        int contentId = a.getResourceId(1, 0);
        if (contentId == 0) {
            throw new IllegalArgumentException("The content attribute is required and must refer "
                    + "to a valid child.");
        }
        
        if (handleId == contentId) {
            throw new IllegalArgumentException("The content and handle attributes must refer "
                    + "to different children.");
        }

        this.handleId = handleId;
        this.contentId = contentId;
        a.recycle();
    }
	
	 @Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		    // While tracking, nothing is repositioned, so the handle stays where the drag put it.
		    if (!tracking) {
		        final int width = right - left;
		        final int height = bottom - top;
		        final View handle = handleView;
		        final View content = contentView;
		        final int childWidth = handle.getMeasuredWidth();
		        final int childHeight = handle.getMeasuredHeight();
		        int childLeft;
		        int childTop;
		        
		        if (vertical) {
		            // For example, with a width of 400 and a 100 px handle, gravity 0 gives 0,
		            // gravity 2 gives 300, and any other value gives 150.
		            childLeft = gravity == 0?0:gravity==2?width-childWidth:(width - childWidth) / 2;
		          
	                // An expanded drawer puts the handle at topOffset, and a collapsed one at
	                // height minus handle height plus bottomOffset. The content always starts just
	                // after topOffset plus the handle height.
	                childTop = expanded ? topOffset
	                        : height - childHeight + bottomOffset;

	                content.layout(0,
	                        topOffset + childHeight,
	                        content.getMeasuredWidth(),
	                        topOffset + childHeight + content.getMeasuredHeight());
		        } else {
		            // In the horizontal case, topOffset and bottomOffset apply along x.
		            childLeft = expanded ? topOffset
		                    : width - childWidth + bottomOffset;
		            childTop = gravity == 0?0:gravity==2?height-childHeight:(height - childHeight) / 2;

		            content.layout(topOffset + childWidth,
		                    0,
		                    topOffset + childWidth + content.getMeasuredWidth(),
		                    content.getMeasuredHeight());
		        }
		        handle.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
		 
		       // The handle size is stored after layout in the inherited fields.
		       handleHeight = handle.getHeight();
		       handleWidth = handle.getWidth();
		    }
	}
	
	
	@Override
	protected void moveHandle(int topPostition) {
		// The listener is called after the base call, with the same position.
		super.moveHandle(topPostition);
		if(scrollingListener!=null)
		scrollingListener.onScrolling(topPostition);
	}

	
	
	
	
	public void setOnDrawerScrollingListener(DrawerScrollingListener scrollingListener) {
		this.scrollingListener = scrollingListener;
	}
	
	public interface DrawerScrollingListener{
		public void onScrolling (int offset);
	}
	
	
	
	
}
