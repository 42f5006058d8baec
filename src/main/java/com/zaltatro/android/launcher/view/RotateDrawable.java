/*
 * Wraps another drawable and draws it rotated by an angle that follows the drawable level.
 * onLevelChange maps the level onto the range from fromDegrees to toDegrees and stores the result
 * in RotateState, and draw rotates the canvas about a pivot before drawing the wrapped drawable.
 * Drawables made from the same RotateState share its angles and pivot until createConstantState
 * swaps in a copy.
 */
package com.zaltatro.android.launcher.view;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.badlogic.gdx.math.MathUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RotateDrawable extends DrawableWrapper2 {
    private RotateState state;
    
    /**
     * Starts from a default state: pivot at the centre, range 0 to 360 degrees, current angle 0.
     */
    public RotateDrawable() {
    	this(new RotateState(null), null);
    }
    
    @Override
    public void applyTheme(Resources.Theme t) {
    	 if (state == null) {
			
		}
    }
    
    @Override
    public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs,
            Resources.Theme theme) throws XmlPullParserException, IOException {
    }

    
    /**
     * Changing the range redraws but leaves currentDegrees as it was; the new range takes effect
     * only at the next level change.
     */
    public void setFromDegrees(float degrees) {
        if (state.fromDegrees != degrees) {
            state.fromDegrees = degrees;
            invalidateSelf();
        }
    }
    
    public void setToDegrees(float degrees) {
        if (state.toDegrees != degrees) {
            state.toDegrees = degrees;
            invalidateSelf();
        }
    }
    
    public float getToDegrees() {
		return state.toDegrees;
	}
    
    @Override
    protected boolean onLevelChange(int level) {
        super.onLevelChange(level);
        
        final float fromDegrees = state.fromDegrees;
        final float toDegrees = state.toDegrees;
        
        // Level 0 maps to fromDegrees and 10000 to toDegrees; with the default 0 to 360 range,
        // level 2500 gives 0.25 and so 90 degrees.
        final float normalLrvel = level / 10000f;
        
        float degrees = MathUtils.lerp(fromDegrees, toDegrees, normalLrvel);

        state.currentDegrees = degrees;
        invalidateSelf();
        return true;
    }

    @Override
    DrawableWrapper2.WrapperState createConstantState() {
    	// Replaces this drawable's state with a copy of itself and returns the copy, so later
    	// angle changes on this drawable no longer reach drawables that shared the old state.
    	state = new RotateState(state);
    	return state;
    }
    
    private RotateDrawable(RotateState state, Resources res) {
        super(state, res);

        this.state = state;
    }
    
	@Override
	public void setTint(int tintColor) {

	}
	
	@Override
	public void setTintList(ColorStateList tint) {

	}
	
	@Override
	public void setTintMode(PorterDuff.Mode tintMode) {

	}
	
	static final class RotateState extends DrawableWrapper2.WrapperState {
		
		boolean pivotXRelative = true;
		float pivotX = 0.5f;
		boolean pivotYRelative = true;
		float pivotY = 0.5f;
		float fromDegrees = 0;
		float toDegrees = 360;
		float currentDegrees = 0;
		
		RotateState(RotateState copy) {
			super(copy);
			// A null copy keeps the field defaults above.
			if (copy != null) {
				pivotXRelative = copy.pivotXRelative;
				pivotX = copy.pivotX;
				pivotYRelative = copy.pivotYRelative;
				pivotY = copy.pivotY;
				fromDegrees = copy.fromDegrees;
				toDegrees = copy.toDegrees;
				currentDegrees = copy.currentDegrees;
			}
			
		}

		@Override
		public Drawable newDrawable(Resources res) {
			// The new drawable is given this same state object, not a copy.
			return new RotateDrawable(this, res);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		Drawable d = getWrappedDrawable();
		Rect bounds = d.getBounds();
		
		final int w = bounds.right - bounds.left;
        final int h = bounds.bottom - bounds.top;
        final RotateState st = state;
        
        // Relative pivots are fractions of the wrapped drawable's size, absolute ones are pixels.
        // For bounds 100 by 50 at left 10, top 20 with the default 0.5 pivots, px is 50 and py is
        // 25, so the canvas turns about (60, 45).
        final float px = st.pivotXRelative ? (w * st.pivotX) : st.pivotX;
        final float py = st.pivotYRelative ? (h * st.pivotY) : st.pivotY;
        
        // Saving and restoring the canvas keeps the rotation from carrying over to whatever draws
        // on the canvas afterwards.
        final int saveCount = canvas.save();
        final float degrees = st.currentDegrees;
        
        canvas.rotate(degrees, px + bounds.left, py + bounds.top);
        
        d.draw(canvas);
        
        canvas.restoreToCount(saveCount);
	}
}
