/*
 * Builds placeholder and split cover bitmaps for the cloud-drive page. loadCover makes an initial
 * blurredBitmap: a color bitmap under a custom skin, otherwise a gradient built from the display
 * width and the top and bottom weights. It hands that bitmap to onLoading at once, then runs
 * processCover on the RxJava io scheduler and delivers the result to onLoaded on the Android main
 * thread. processCover picks a source bitmap, may crop and blur it, then cuts it into blurred, top
 * and bottom parts by the three weights. The weights must be set before loadCover, and one
 * CoverBitmaps object is changed in place and passed to both callbacks.
 */
package com.zaltatro.android.musiccloud.ui.batch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;

import com.zaltatro.android.netmusic.bills.special.superior.action.CoverBitmapUtil;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 云盘模糊封面分割及模糊处理
 */
public class CoverBlurSplitter {

	private Context context;
	private Callback callback;
	/**
	 * Relative slice heights; when the source bitmap is valid, processCover divides by topWeight +
	 * bottomWeight, so that sum must not be zero.
	 */
	private int topWeight;
	private int middleWeight;
	private int bottomWeight;

	public CoverBlurSplitter(Context context, Callback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void setTopWeight(int weight) {
		this.topWeight = weight;
	}

	public void setMiddleWeight(int weight) {
		this.middleWeight = weight;
	}

	public void setBottomWeight(int weight) {
		this.bottomWeight = weight;
	}

	public void loadCover(int width, int height) {
		int mergeRadius = DisplayUtil.getDisplayWidth(this.context);
		// Only the top and bottom weights feed the gradient; middleWeight is later measured as a
		// share of this same sum.
		int weightSum = topWeight + bottomWeight;
		final CoverBitmaps coverBitmaps = new CoverBitmaps();

		if (SkinUtils.isCustomSkin()) {
			coverBitmaps.blurredBitmap = BitmapUtils
					.createColorBitmap(0);
		} else {
			coverBitmaps.blurredBitmap = BitmapUtils.createGradientBitmap(width, height,
					GradientDrawable.Orientation.TL_BR, mergeRadius, weightSum);
		}

		// onLoading gets the placeholder synchronously on the caller's thread before any slicing,
		// and the same object later reaches onLoaded.
		if (callback != null) {
			callback.onLoading(coverBitmaps);
		}

		// 在 io 线程切图，主线程回调结果
		Observable.just(coverBitmaps)
				.subscribeOn(Schedulers.io())
				.map(new Func1() {
					// Runs on the io scheduler; the raw Func1 type needs the cast back to
					// CoverBitmaps.
					@Override
					public Object call(Object obj) {
						return processCover((CoverBitmaps) obj);
					}

					public CoverBitmaps processCover(CoverBitmaps obj) {
						return CoverBlurSplitter.this.processCover(obj);
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe((new Action1() {
					@Override
					public void call(Object obj) {
						notifyLoaded((CoverBitmaps) obj);
					}

					public void notifyLoaded(CoverBitmaps bitmaps) {
						// callback is read again on the main thread, so with no callback the
						// finished bitmaps are dropped.
						if (callback != null) {
							callback.onLoaded(bitmaps);
						}

					}
				}),
						(new Action1() {
					@Override
					public void call(Object obj) {
						notifyError((Throwable) obj);
					}

					public void notifyError(Throwable t) {
					}
				}));
	}

	private CoverBitmaps processCover(CoverBitmaps coverBitmaps) {
		int screenHeight = DisplayUtil.getDisplayHeight(this.context);
		int mergeRadius = DisplayUtil.getDisplayWidth(this.context);
		Bitmap source = null;

		// Without a custom skin the gradient placeholder itself is sliced; with one, the bitmap is
		// used only when cover blur is enabled and the bitmap is valid, otherwise source stays
		// null and no slicing happens.
		try {
			if (!SkinUtils.isCustomSkin()) {
				source = coverBitmaps.blurredBitmap;
			} else if (PreferenceManager2.getInstance().isCoverBlurEnabled()
					&& isValidBitmap(coverBitmaps.blurredBitmap)) {
				// Keeps the upper part of the bitmap in the ratio (middle + bottom) /
				// screenHeight, multiplying first to keep precision; e.g. height 1000, middle 300,
				// bottom 200, screen 2000 gives 1000 * 500 / 2000 = 250.
				int cropHeight = coverBitmaps.blurredBitmap.getHeight() * (middleWeight + bottomWeight) / screenHeight;
				source = BitmapUtils.cropBitmap(coverBitmaps.blurredBitmap, 0, 0,
						coverBitmaps.blurredBitmap.getWidth(), cropHeight);

				source = CoverBitmapUtil.blurBitmap(source);
			}
		} catch (OutOfMemoryError error) {
			if (DebugLog.DEBUG) {
				DebugLog.e(error);
			}
		}

		if (isValidBitmap(source)) {
			// 按权重把封面切成上、中、下三部分
			int width = source.getWidth();
			int height = source.getHeight();
			// All three heights share the divisor topWeight + bottomWeight; e.g. height 600 with
			// weights 2, 1, 1 gives top 400, bottom 200, middle 200.
			int topHeight = height * topWeight / (topWeight + bottomWeight);
			int bottomHeight = height * bottomWeight / (topWeight + bottomWeight);
			int middleHeight = height * middleWeight / (topWeight + bottomWeight);
			// blurredBitmap is replaced by the top slice, so the placeholder is no longer held by
			// coverBitmaps.
			coverBitmaps.blurredBitmap = BitmapUtils.cropBitmap(source, 0, 0, width,
					topHeight);
			// With blur on under a custom skin, the top and bottom slices stack from y = 0;
			// otherwise top is the middleHeight strip ending at topHeight and bottom starts at
			// topHeight.
			if (SkinUtils.isCustomSkin() && PreferenceManager2.getInstance().isCoverBlurEnabled()) {
				coverBitmaps.topBitmap = BitmapUtils.cropBitmap(source, 0, 0, width,
						middleHeight);
				coverBitmaps.bottomBitmap = BitmapUtils.cropBitmap(source, 0, middleHeight, width,
						bottomHeight);
			} else {
				coverBitmaps.topBitmap = BitmapUtils.cropBitmap(source, 0,
						topHeight - middleHeight, width, middleHeight);
				coverBitmaps.bottomBitmap = BitmapUtils.cropBitmap(source, 0, topHeight,
						width, bottomHeight);
			}

			// Non-custom skins run the bottom slice through scaleBitmap with the display width and
			// bottomWeight, round it by 15 dp, then merge it with the TAB skin image; if the merge
			// runs out of memory, the rounded slice is kept.
			if (!SkinUtils.isCustomSkin()) {
				coverBitmaps.bottomBitmap = BitmapUtils
						.scaleBitmap(coverBitmaps.bottomBitmap, mergeRadius, bottomWeight);

				int cornerRadius = DisplayUtil.dipToPx(this.context, 15f);
				coverBitmaps.bottomBitmap = CoverBitmapUtil
						.roundCorners(coverBitmaps.bottomBitmap, cornerRadius, false, 0);
				Bitmap glassBitmap = BitmapUtils
						.scaleBitmap(SkinManager2.getInstance().getSkinImage(SkinColorType.TAB), mergeRadius, bottomWeight);
				try {
					coverBitmaps.bottomBitmap = CoverBitmapUtil.overlayBitmap(
							glassBitmap, coverBitmaps.bottomBitmap);
				} catch (OutOfMemoryError error) {
					if (DebugLog.DEBUG) {
						DebugLog.e(error);
					}
				}
			}

		} else if (isValidBitmap(source)) {
			int topCropHeight = source.getHeight() * middleWeight / screenHeight;
			coverBitmaps.topBitmap = BitmapUtils.cropBitmap(source, 0, 0,
					source.getWidth(), topCropHeight);

			coverBitmaps.bottomBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
			coverBitmaps.blurredBitmap = coverBitmaps.bottomBitmap;
		}

		return coverBitmaps;
	}

	/**
	 * When this returns false, processCover skips all slicing and onLoaded receives the untouched
	 * placeholder.
	 */
	public boolean isValidBitmap(Bitmap bmp) {
		return BitmapUtils
				.isAvailable(bmp);
	}

	public interface Callback {
		void onLoaded(CoverBitmaps coverBitmaps);

		void onLoading(CoverBitmaps coverBitmaps);
	}

	/**
	 * Filled on the io thread and read after observeOn moves to the main thread.
	 */
	public static class CoverBitmaps {
		public Bitmap topBitmap;
		public Bitmap bottomBitmap;
		public Bitmap blurredBitmap;
	}
}
