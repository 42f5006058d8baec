package com.zaltatro.common.font;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Hands out the app's number typeface (play counts, dates, values) to the views that show figures.
 * The typeface itself is loaded once by AkrobatFont.
 */
public class FontManager {

	private static final FontManager INSTANCE = new FontManager();

	public static FontManager getInstance() {
		return INSTANCE;
	}

	public static FontManager getInstance(Context context) {
		return INSTANCE;
	}

	public static FontManager get(Context context) {
		return INSTANCE;
	}

	public Typeface getTypeface() {
		return AkrobatFont.getInstance().getTypeface();
	}

	public Typeface getNumberTypeface() {
		return getTypeface();
	}
}
