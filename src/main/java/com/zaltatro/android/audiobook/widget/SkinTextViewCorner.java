/*
 * Text view with a rounded rectangle background in the skin's line color, rebuilt on every skin
 * change. It fades to 0.3 alpha while pressed, selected or focused.
 */
package com.zaltatro.android.audiobook.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SkinTextViewCorner extends TextView implements SkinAware
{
	public SkinTextViewCorner(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		initBackground();
	}
	
	public SkinTextViewCorner(Context context,
			AttributeSet attrs)
	{
		super(context, attrs);
		initBackground();
	}
	
	private void updateAlpha(){
		// Runs on every drawable state change, so releasing or deselecting restores full alpha.
		if (this.isPressed() || this.isSelected()
				|| this.isFocused())
		{
			this.setAlpha(0.3f);
		}
		else
		{
			this.setAlpha(1.0f);
		}
	}
	
	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();
		updateAlpha();
	}
	
	private void initBackground(){
		// Skipped in the layout editor preview, which leaves the default background in place.
		if(!isInEditMode()){
			int padding = getResources().getDimensionPixelSize(R.dimen.aet);
			int backGroundColor = SkinManager2.getInstance().getColor(SkinColorType.LINE);
			GradientDrawable gd=new GradientDrawable();
			gd.setShape(GradientDrawable.RECTANGLE);
			// The dimension aet serves as the corner radius in pixels.
			gd.setCornerRadius( padding);
			gd.setColor(backGroundColor);
			setBackgroundDrawable(gd);
		}
	}
	
	@Override
	public void updateSkin()
	{
		initBackground();
	}
	
}
