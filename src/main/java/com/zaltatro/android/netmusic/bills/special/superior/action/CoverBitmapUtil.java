/*
 * Builds bitmaps from a cover image: corner-cut masks, a dominant-colour wash, downscaled blurs
 * and solid fills. buildBlurredBackground chains pickDominantColor, BitmapUtils fills and two
 * overlayBitmap passes, while the blur methods chain scaling, tinting and BlurUtils. The methods
 * are static and share no state.
 */
package com.zaltatro.android.netmusic.bills.special.superior.action;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.graphics.Palette;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.BitmapUtils;

import java.util.List;

public class CoverBitmapUtil {
	/**
	 * Only the two top pixels-by-pixels squares are copied into a new transparent bitmap, and a
	 * circle of radius pixels is then cleared in each, leaving just the part outside each arc. For
	 * width 100 and pixels 10 the squares span x 0–10 and 90–100 and the cleared ovals x 0–20 and
	 * 80–100, y 0–20.
	 */
	public static Bitmap roundCorners(Bitmap bitmap, int pixels,
			boolean bgDrawable, int bgColor) {
		if (bitmap == null) {
			return null;
		}

		try {
			// This paints onto the caller's own bitmap; an immutable input makes Canvas throw,
			// which lands in the catch and yields a 1x1 ALPHA_8 bitmap instead of null.
			if (bgDrawable) {
				Canvas canvasTemp = new Canvas(bitmap);
				canvasTemp.drawColor(bgColor);
			}

			Bitmap result = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(result);

			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);

			RectF rectF = new RectF(0, 0, pixels, pixels);
			canvas.drawBitmap(bitmap, new Rect(0, 0, pixels, pixels), rectF,
					paint);

			rectF = new RectF(bitmap.getWidth() - pixels, 0,
					bitmap.getWidth(), pixels);
			canvas.drawBitmap(bitmap, new Rect(bitmap.getWidth() - pixels, 0,
					bitmap.getWidth(), pixels), rectF, paint);


			Paint paintCircle = new Paint();
			paintCircle.setStyle(Paint.Style.FILL);
			paintCircle.setAntiAlias(true);
			paintCircle.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

			canvas.drawOval(new RectF(0, 0, pixels + pixels, pixels + pixels), paintCircle);
			canvas.drawOval(new RectF(bitmap.getWidth() - pixels - pixels, 0, bitmap.getWidth(), pixels + pixels), paintCircle);

			return result;
		}
		catch (Exception e) {
			return Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
		}
	}

	/**
	 * Stacks a fill of the dominant colour at the cover's size, then a translucent black layer and
	 * a diagonal gradient, both created at w by h and stretched by overlayBitmap to the cover's
	 * size. No blur is applied here.
	 */
	public static Bitmap buildBlurredBackground(Bitmap bitmap, int w, int h) {
		Bitmap grad = BitmapUtils.createGradientBitmap(
				Color.parseColor("#80000000"),
				Color.parseColor("#14FFFFFF"),
				GradientDrawable.Orientation.TL_BR,w,h);
		Bitmap darken = BitmapUtils.createColorBitmap(
				Color.parseColor("#33000000"), w, h);
		Bitmap dominant = BitmapUtils.createColorBitmap(
				pickDominantColor(bitmap), bitmap.getWidth(), bitmap.getHeight());
		try {
			Bitmap overlayed = overlayBitmap(dominant, darken);
			overlayed = overlayBitmap(overlayed, grad);
			return overlayed;
		} catch (OutOfMemoryError e) {
			if (DebugLog.isDebug) {
				DebugLog.e(e);
			}
		}
		return bitmap;
	}

	/**
	 * Sums all swatch populations and remembers the largest (the first wins ties), then returns
	 * the first of six named swatches, in the order below, holding at least 2% of the total. For
	 * total 5000, vibrant 80 gives 0.016 and is skipped; dark vibrant 150 gives 0.03 and wins. If
	 * none qualifies, the largest swatch is used.
	 */
	public static int pickDominantColor(Bitmap coverBitmap) {
		Palette palette = Palette.generate(coverBitmap);
		List<Palette.Swatch> swatches = palette.getSwatches();
		int maxIndex = 0;
		float count = 0;
		int sel = 0;
		for (int i = 0; i < swatches.size(); i++) {
			float cnt = swatches.get(i).getPopulation();
			count += cnt;
			if (cnt > sel) {
				maxIndex = i;
				sel=(int)cnt;
			}
		}
		Palette.Swatch tmp = palette.getVibrantSwatch();
		if (tmp != null && tmp.getPopulation() / count >= 0.02f) {
			return tmp.getRgb();
		}
		tmp = palette.getDarkVibrantSwatch();
		if (tmp != null && tmp.getPopulation() / count >= 0.02f) {
			return tmp.getRgb();
		}
		tmp = palette.getLightVibrantSwatch();
		if (tmp != null && tmp.getPopulation() / count >= 0.02f) {
			return tmp.getRgb();
		}
		tmp = palette.getMutedSwatch();
		if (tmp != null && tmp.getPopulation() / count >= 0.02f) {
			return tmp.getRgb();
		}
		tmp = palette.getDarkMutedSwatch();
		if (tmp != null && tmp.getPopulation() / count >= 0.02f) {
			return tmp.getRgb();
		}
		tmp = palette.getLightMutedSwatch();
		if (tmp != null && tmp.getPopulation() / count >= 0.02f) {
			return tmp.getRgb();
		}
		return swatches.get(maxIndex).getRgb();
	}

	/**
	 * The result has bitmap1's size and the overlay is stretched over all of it, so a 100x50
	 * overlay on a 200x200 base fills 200x200. Either input null gives null; a drawing exception
	 * returns bitmap1 itself.
	 */
	public static Bitmap overlayBitmap(Bitmap bitmap1, Bitmap overlayBitmap) {
		if (bitmap1 == null || overlayBitmap == null) {
			return null;
		}
		Bitmap bitmap2 = null;
		try {
			bitmap2 = Bitmap.createBitmap(bitmap1.getWidth(),
					bitmap1.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap2);
			Paint paint = new Paint();
			RectF rectF = new RectF(0, 0, bitmap1.getWidth(), bitmap1.getHeight());
			Rect rect = new Rect(0, 0, bitmap1.getWidth(), bitmap1.getHeight());
			paint.setAntiAlias(true);
			paint.setColor(0xffffffff);
			canvas.drawBitmap(bitmap1, rect, rectF, paint);
			rect = new Rect(0, 0, overlayBitmap.getWidth(),
					overlayBitmap.getHeight());
			canvas.drawBitmap(overlayBitmap, rect, rectF, paint);
		} catch (Exception e) {
			bitmap2 = bitmap1;
		}
		return bitmap2;
	}

	/**
	 * Each side is capped at 100 on its own, so 640x360 becomes 100x100 and the aspect ratio is
	 * not kept, and floored at 1; the small copy is darkened and then blurred with 65.
	 */
	public static Bitmap blurBitmap(Bitmap scaledSmallBitmap) {
		int width = Math.min(scaledSmallBitmap.getWidth(), 100);
		int height = Math.min(scaledSmallBitmap.getHeight(), 100);
		Bitmap result = Bitmap.createScaledBitmap(scaledSmallBitmap,Math.max(width,1),Math.max(height,1), true);
		result = BitmapUtils.overlayColor(result, Color.parseColor("#30000000"));
		result = com.zaltatro.common.base.BlurUtils.blur(
				KGCommonApplication.getContext(), result, 65);
		return result;
	}

	/**
	 * Returns the input when the blur preference is off. Otherwise it scales as blurBitmap does,
	 * but blurs with 25 before lightening, doubles both sides (100x100 to 200x200) and ends with
	 * adjustColor.
	 */
	public static Bitmap blurIfEnabled(Bitmap bitmap) {
		if(PreferenceManager2.getInstance().isBackgroundBlurEnabled()) {
			int width = Math.min(bitmap.getWidth(), 100);
			int height = Math.min(bitmap.getHeight(), 100);
			Bitmap result = Bitmap.createScaledBitmap(bitmap, Math.max(width, 1), Math.max(height, 1), true);
			result = com.zaltatro.common.base.BlurUtils.blur(KGCommonApplication.getContext(), result, 25);
			result = BitmapUtils.overlayColor(result, Color.parseColor("#19ffffff"));
			result = Bitmap.createScaledBitmap(result, Math.max(result.getWidth()*2,1), Math.max(result.getHeight()*2,1), true);
			result = BitmapUtils.adjustColor(result, 0.0F, 0.8f , 1.0F);
			return result;
		}
		return bitmap;
	}

	/**
	 * Width or height of zero or less makes createBitmap throw.
	 */
	public static Bitmap createSolidBitmap(int color, int w, int h){
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		final int left = 0;
		final int top = 0;
		Rect rect = new Rect(left, top, w, h);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(rect, paint);
		return bitmap;
	}
}
