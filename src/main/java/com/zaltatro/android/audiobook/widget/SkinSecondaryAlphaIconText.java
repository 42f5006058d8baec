/*
 * Text view whose compound icons are tinted with the skin's secondary text color at iconAlpha. The
 * alpha of the whole view drops from normalAlpha to pressAlpha while it is pressed, selected or
 * focused. updateIconColor snapshots the drawables and builds the filter, then applyColorFilter
 * sets it on each drawable, so the two must run in that order.
 */
package com.zaltatro.android.audiobook.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * 包含图标的TextView，根据换肤更新主题，还带有按下效果
 */
public class SkinSecondaryAlphaIconText extends TextView implements
		SkinAware
{
	private float normalAlpha = 1.0f;
	
	private float pressAlpha = 0.3f;
	
	private float iconAlpha = 0.6f;
	
	private ColorFilter colorFilter;
	
	private Drawable[] compoundDrawables;
	public SkinSecondaryAlphaIconText(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public SkinSecondaryAlphaIconText(Context context,
			AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	private void updateIconColor()
	{
		// The snapshot is refreshed only here, so drawables set through other setters are tinted
		// at the next updateSkin, setIconAlpha or int-resource
		// setCompoundDrawablesWithIntrinsicBounds call.
		compoundDrawables = this.getCompoundDrawables();
		
		int textColor = SkinManager2.getInstance().getColor(
				SkinColorType.SECONDARY_TEXT);
		int filterColor = SkinColorUtils.withAlpha(textColor, iconAlpha);
		colorFilter = SkinManager2.getInstance().getColorFilter(filterColor);
	}
	
	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();
		if (!isPressed() && !isSelected() && !isFocused())
		{
			this.setAlpha(normalAlpha);
		}
		else
		{
			this.setAlpha(pressAlpha);
		}
	}
	
	private void applyColorFilter()
	{
		if (compoundDrawables == null)
		{
			return;
		}
		for (Drawable drawable : compoundDrawables)
		{
			if (drawable != null)
			{
				// mutate gives this drawable its own state, so the filter does not reach other
				// views sharing the same resource.
				drawable.mutate();
				drawable.setColorFilter(colorFilter);
			}
		}
	}
	
	@Override
	public void updateSkin()
	{
		updateIconColor();
		applyColorFilter();
	}
	
	public void setIconAlpha(float alpha)
	{
		iconAlpha = alpha;
		updateSkin();
	}
	
	public void setNormalAlpha(float normal)
	{
		// New normal and press alphas take effect at the next drawable state change.
		this.normalAlpha = normal;
	}
	
	public void setPressAlpha(float press)
	{
		this.pressAlpha = press;
	}
	
	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(int left, int top,
			int right, int bottom)
	{
		super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
		updateIconColor();
		applyColorFilter();
	}
}
