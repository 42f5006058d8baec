/*
 * A custom ImageView that, after its normal drawing, can paint a bitmap clipped to a rounded
 * rectangle covering the whole view. It fills the rounded shape first and then draws the bitmap
 * through an SRC_IN paint, so only the bitmap pixels inside that shape remain.
 */
package com.zaltatro.framework.musicfees;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.remix.R;

public class ArcRroundImageView extends ImageView {
	private static final Bitmap bitmap = null;
	private Paint bitmapPaint;
	private Paint backgroundPaint;
	private RectF imageRect;
	private float cornerRadius;

	public ArcRroundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public ArcRroundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		// SRC_IN keeps source pixels only where the destination already has content, so the
		// rounded rectangle must be drawn before the bitmap.
		bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		backgroundPaint = new Paint();
		imageRect = new RectF();
		cornerRadius = KGApplication.getContext().getResources().getDimension(R.dimen.cb);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A recycled bitmap cannot be drawn, so both cases skip the custom drawing.
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		canvas.save();
		imageRect.set(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(imageRect, cornerRadius, cornerRadius, backgroundPaint);
		canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
		canvas.restore();
	}

}
