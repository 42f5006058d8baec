/*
 * An ImageView toggle that shows a favourite or non-favourite drawable, read from XML with common
 * favour and unfavour drawables as defaults. Only the non-favourite drawable is tinted, using a
 * skin colour filter built from the BASIC_WIDGET colour and an alpha. updateSkin rebuilds that
 * filter, and setFav calls it when switching to non-favourite while skin updates are enabled.
 */
package com.zaltatro.android.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class FavButton extends ImageView implements SkinAware{

	private Drawable favDrawable;
	private Drawable notFavDrawable;
	private boolean fav=false;
	private boolean enableUpdateSkin = true;
	/**
	 * Field initialisers run before the constructor body, so loadStyle always builds its first
	 * filter with 1.0. Values set later take effect at the next updateSkin.
	 */
	private float drawableAlpha = 1.0f;
	private int favResId;
    private int notFavResId;
    
    
	public void setDrawableAlpha(float drawableAlpha)
	{
		this.drawableAlpha = drawableAlpha;
	}
	public FavButton(Context context, AttributeSet attrs) {
		super(context,attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FavButton);
	    loadStyle(a);
		a.recycle();
	}
	public FavButton(Context context,AttributeSet attrs,int defStyle){
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FavButton,
                defStyle, 0);
		loadStyle(a);
		a.recycle();
	}
	
	private void loadStyle(TypedArray a){
		favResId = a
                .getResourceId(
                		R.styleable.FavButton_fav_src,
                        R.drawable.svg_kg_common_btn_favor);
		notFavResId = a
                .getResourceId(
                        R.styleable.FavButton_notfav_src,
                        R.drawable.svg_kg_common_btn_unfavor);
		favDrawable = getResources().getDrawable(favResId);
		// The resource must be a BitmapDrawable for the cast. The tint is applied to a new
		// BitmapDrawable that wraps the same bitmap.
		notFavDrawable = new BitmapDrawable(((BitmapDrawable)getResources().getDrawable(
                notFavResId)).getBitmap());
		// Unlike updateSkin, this does not check shouldIgnoreAlpha.
		ColorFilter cf = SkinManager2.getInstance().getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET),drawableAlpha);
		notFavDrawable.setColorFilter(cf);
	}
	

	public boolean isFav() {
		return fav;
	}

	public void setFav(boolean fav) {
		this.fav = fav;
		// The tint is refreshed before the non-favourite drawable is shown; the favourite drawable
		// is never tinted here.
		if(!this.fav && enableUpdateSkin){
			updateSkin();
		}
		this.setImageDrawable(this.fav?favDrawable:notFavDrawable);
	}
	
	public void setEnableUpdateSkin(boolean enable){
		this.enableUpdateSkin = enable;
	}
	
	/**
	 * The displayed image changes only at the next setFav.
	 */
	public void setFavDrawable(Drawable drawable){
		this.favDrawable = drawable;
	}
	
	public void setNotFavDrawableColorFilter(ColorFilter cf){
		notFavDrawable.setColorFilter(cf);
	}
	@Override
	public void updateSkin() {
		// When shouldIgnoreAlpha is true, full opacity replaces drawableAlpha.
		float alpha = SkinUtils.shouldIgnoreAlpha()?1.0f:drawableAlpha;
		ColorFilter cf = SkinManager2.getInstance().getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET),alpha);
		notFavDrawable.setColorFilter(cf);
	}
}
