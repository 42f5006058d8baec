/*
 * Covers an entire image with a single color, drawn straight onto the bitmap Glide passes in, and
 * returns that same bitmap.
 */
package com.zaltatro.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public class MaskColorTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {

	int color;

	public MaskColorTransformation(Context context, int color) {

		super(context);
		this.color = color;
	}

	@Override
	protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

		Bitmap source = toTransform;
		// Draws in place, so the incoming bitmap must be mutable; a Canvas cannot be created over
		// an immutable one.
		Canvas cv = new Canvas(source);
		cv.drawColor(color);

		return source;
	}

	@Override
	public String getId() {

		 // The color is part of the key.
		 return "com.zaltatro.glide.GlideMaskTransform" + color;
	}

}
