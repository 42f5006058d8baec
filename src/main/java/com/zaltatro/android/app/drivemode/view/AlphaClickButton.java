/*
 * A radio button whose opacity is a base alpha, read from a layout attribute or set in code,
 * multiplied by 0.3 while pressed or focused.
 */
package com.zaltatro.android.app.drivemode.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.zaltatro.android.remix.ResourceIds;

/**
 * 带透明度渐变的Button
 */
public class AlphaClickButton extends RadioButton {

	public AlphaClickButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AlphaClickButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadAttributes(context, attrs);
	}

	/**
	 * 加载布局属性
	 */
	private void loadAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				ResourceIds.Styleable.AlphaClickButton);

		// Index 0 of the styleable array. It defaults to fully opaque 1.0 when the attribute is
		// absent.
		defaultAlpha = a
				.getFloat(0, 1.0f);

		a.recycle();
	}

	/**
	 * Base opacity. setDefaultAlpha applies it at once, and drawableStateChanged applies the
	 * dimming on top of it.
	 */
	protected float defaultAlpha;
	
	/**
	 * 设置按钮正常状态下的Alpha值
	 */
	public void setDefaultAlpha(float alpha) {
		defaultAlpha = alpha;
		setAlpha(alpha);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		
		float alpha = isPressed() || isFocused() ? 0.3f : 1.0f;
		
		// Example: a base of 0.8 gives 0.24 while pressed and 0.8 otherwise.
		setAlpha(defaultAlpha * alpha);
	}

}
