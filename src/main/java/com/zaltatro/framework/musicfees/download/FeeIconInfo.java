/*
 * Carries FeeIconFactory's result with no setters: a badge resource id (-1 when there is none),
 * the VIP flag and a drawable that may be null.
 */
package com.zaltatro.framework.musicfees.download;

import android.graphics.drawable.Drawable;

public class FeeIconInfo {
	
	private Drawable drawable;
	
	private int iconRes;
	
	private boolean isVip;

	public FeeIconInfo(int iconRes, boolean isVip, Drawable drawable) {
		this.iconRes = iconRes;
		this.isVip = isVip;
		this.drawable = drawable;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public int getIconRes() {
		return iconRes;
	}

	public boolean isVip() {
		return isVip;
	}

}
