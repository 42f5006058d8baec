/*
 * TextView with its own rounded rectangle GradientDrawable background and an optional left icon,
 * where icon, text and border are recolored together. The constructor sets a 15dp radius and
 * stores a 0.5dp stroke width, and applyCompactStyle switches to 6dp and a 2px width. No border is
 * drawn until applyThemeColor or applyStyle runs. Both tint only the compound drawables present at
 * that moment, so call them after setIconAndText.
 */
package com.zaltatro.android.kuqun;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 带圆角边框背景和左侧图标的文字按钮
 */
public class KuqunBgTransTextView extends TextView {
	
	private GradientDrawable background;
	private int strokeWidth = 2;
	
	public KuqunBgTransTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initBackground(context);
	}
	
	public KuqunBgTransTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private void initBackground(Context context) {
		background = new GradientDrawable();
		background.setShape(GradientDrawable.RECTANGLE);
		background.setCornerRadius(DisplayUtils.dipToPx(context, 15.0f));//圆角
		setBackgroundDrawable(background);
		strokeWidth = DisplayUtils.dipToPx(getContext(), 0.5f);
	}
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
	}
	
	public void setIconAndText(int drawableId, String txt){
		Drawable drawable = getContext().getResources().getDrawable(drawableId);
		if(drawable != null)
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		// Bounds from the drawable's minimum size are set first because setCompoundDrawables uses
		// the bounds as given; a null drawable clears the left icon.
		this.setCompoundDrawables(drawable, null, null, null);  
		this.setText(txt);
	}
	
	public void setIconAndTextRes(int drawableId, int txtResId){
		setIconAndText(drawableId, getContext().getResources().getString(txtResId));
	}
	
	public void applyCompactStyle(){
		background.setCornerRadius(DisplayUtils.dipToPx(getContext(), 6.0f));
		strokeWidth = 2;
	}
	
	public void applyThemeColor(int themeColorId){
		int color = getContext().getResources().getColor(themeColorId);
		for(Drawable drawable : getCompoundDrawables())
			if(drawable != null)
				drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
		setTextColor(color);
		background.setStroke(strokeWidth, color);//边框宽度 线的颜色
	}
	
	public void applyStyle(int txtColor, int strokeColor, int innerBgColor, int iconBgColor, float strokeWidthDp){
		for(Drawable drawable : getCompoundDrawables())
			if(drawable != null)
				drawable.mutate().setColorFilter(iconBgColor, PorterDuff.Mode.SRC_IN);
		setTextColor(txtColor);
		// Uses its own dp argument, not strokeWidth, so applyCompactStyle does not affect this
		// border.
		background.setStroke(DisplayUtil.dpToPx(getContext(), strokeWidthDp), strokeColor);//边框宽度 线的颜色
		background.setColor(innerBgColor);//背景色
	}
	
}
