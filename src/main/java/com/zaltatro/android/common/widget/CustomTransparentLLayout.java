/*
 * A LinearLayout whose view alpha is read as a float from index 0 of ResourceIds.Styleable.w, with
 * 1.0 (opaque) as the default.
 */
package com.zaltatro.android.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.android.remix.ResourceIds;

public class CustomTransparentLLayout extends LinearLayout {

	 private float alpha=1.0f;
	 
	
	 public CustomTransparentLLayout(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        TypedArray a=null;
	        // Any exception while reading is swallowed and the alpha stays at 1.0; the array is
	        // recycled only if it was obtained.
	        try {
	             a = context.obtainStyledAttributes(attrs,ResourceIds.Styleable.w);
	            alpha = a.getFloat(0, 1.0f);
	        } catch (Exception e) {
	        }finally{
	        	 if(a!=null){
	        		 a.recycle();
	 	        	}
	        }
	        setAlpha(alpha);
	       
	    }

}
