/*
 * Supplies one shared Typeface for the Manrope medium asset, created lazily on the first
 * getInstance call through the holder class, which the JVM initializes once. Small screens, or a
 * failed asset load, get Typeface.DEFAULT instead.
 */
package com.zaltatro.common.font;

import android.content.Context;
import android.graphics.Typeface;

import com.zaltatro.android.mymusic.playing.PlayingViewDimens;
import com.zaltatro.common.app.KGCommonApplication;

public class ManropeMediumFont {

	private static class InstanceHolder {
		public static ManropeMediumFont INSTANCE = new ManropeMediumFont();
	}

	public static ManropeMediumFont getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private Typeface typeface;

	private ManropeMediumFont() {
		// The application context must already be available when getInstance is first called.
		Context appContext = KGCommonApplication.getContext();
		if (!PlayingViewDimens.isSmallScreen()) {
			try {
				typeface = Typeface.createFromAsset(appContext.getAssets(), "fonts/Manrope-Medium.otf");
			} catch (Exception e) {
				typeface = Typeface.DEFAULT;
			}
		} else {
			typeface = Typeface.DEFAULT;
		}
	}

	public Typeface getTypeface() {
		return typeface;
	}

}
