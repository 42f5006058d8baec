/*
 * Image view that tells an optional OnSourceChangeListener when it gains or loses a usable image,
 * and that pauses, tracks and recycles the GIF drawables shown in it. Each setImage override posts
 * refreshRunnable, which calls the listener only when the visible state has changed.
 * setImageDrawable keeps weak references to GIFs: recycleGifDrawables frees the detached ones, and
 * release frees all of them. focusOn, set through setFocusOn, decides whether a GIF may animate.
 */
package com.zaltatro.android.denpant.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.android.denpant.callback.PendantViewCallback;
import com.zaltatro.android.share.dynamic.ui.view.DynamicShareRoundImageView;
import com.zaltatro.common.utils.CollectionUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class PendantCallbackImageView extends DynamicShareRoundImageView implements PendantViewCallback {
	/**
	 * Starts false, so the first check that finds a shown, VISIBLE image reports true once.
	 */
	private boolean lastVisible = false;
	private boolean scrollRemove = false;
	/**
	 * Weak references, so this list never keeps a GIF alive by itself; entries are removed only by
	 * release.
	 */
	private List<WeakReference<GifDrawable>> gifDrawables = new ArrayList<>();

	/**
	 * Posted rather than run directly, so the check runs from the view's message queue after the
	 * new image is in place.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			checkVisibility();
		}
	};

	public interface OnSourceChangeListener {
		void onVisibleChanged(boolean visiable);
	}

	private OnSourceChangeListener sourceChangeListener = null;

	public PendantCallbackImageView(Context context) {
		super(context);
	}

	public PendantCallbackImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PendantCallbackImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void initShowRound() {
		setShowRound(false);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		postVisibilityCheck();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Recording first recycles earlier GIFs that super.setImageDrawable has just detached; the
		// new GIF is then paused if the view is out of focus.
		recordGifDrawable(drawable);
		pauseGifIfHidden(drawable);
		postVisibilityCheck();
	}

	@Override
	public void invalidateDrawable(Drawable who) {
		super.invalidateDrawable(who);
		pauseGifIfHidden(who);
	}

	/**
	 * 图片被隐藏时，暂停gif播放
	 */
	private void pauseGifIfHidden(Drawable who) {
		if (!focusOn && who instanceof GifDrawable) {
			((GifDrawable) who).setVisible(false, false);
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		postVisibilityCheck();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		postVisibilityCheck();
	}

	private void postVisibilityCheck() {
		if (sourceChangeListener != null) {
			post(refreshRunnable);
		}
	}

	private void checkVisibility() {
		if (sourceChangeListener != null) {
			// Example: lastVisible is false, a bitmap is set and the view is VISIBLE, so true is
			// sent; setting another bitmap yields true again and nothing is sent.
			boolean newVisible = hasDrawable() && getVisibility() == View.VISIBLE;
			if (lastVisible != newVisible) {
				lastVisible = newVisible;
				sourceChangeListener.onVisibleChanged(lastVisible);
			}
		}
	}

	/**
	 * A BitmapDrawable without a bitmap counts as no image; any other non-null drawable counts as
	 * one.
	 */
	private boolean hasDrawable() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return false;
		} else if(drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap == null) {
				return false;
			}
		}
		return true;
	}

	public void setOnSourceChangeListener(OnSourceChangeListener listener) {
		sourceChangeListener = listener;
	}

	private boolean focusOn = true;

	@Override
	public void setFocusOn(boolean on) {
		// The flag is stored for drawables set later, and it is applied at once to a GIF that is
		// already shown.
		Drawable drawable = getDrawable();
		focusOn = on;
		if (drawable instanceof GifDrawable) {
			((GifDrawable) drawable).setVisible(on, false);
		}
	}

	/**
	 * 记录gif
	 */
	private void recordGifDrawable(Drawable drawable) {
		recycleGifDrawables();
		if (drawable instanceof GifDrawable) {
			gifDrawables.add(new WeakReference<GifDrawable>((GifDrawable) drawable));
		}
	}

	/**
	 * 回收移除掉的gif
	 */
	public void recycleGifDrawables() {
		// Only GIFs whose callback is null, so no longer attached to a drawable host, are
		// recycled; cleared references yield null and are skipped.
		if (!CollectionUtils.isNotEmpty(gifDrawables)) return;
		for (WeakReference<GifDrawable> drawable : gifDrawables) {
			recycleGifDrawable(drawable.get(), true);
		}
	}

	protected void recycleGifDrawable(GifDrawable drawable, boolean autoCheck) {
		if (autoCheck) {
			if (drawable != null && !drawable.isRecycled() && drawable.getCallback() == null) {
				drawable.recycle();
			}
		} else {
			// Forced mode detaches and recycles even a GIF still in use, then clears the image,
			// which can make the listener report false.
			if (drawable != null) {
				drawable.setCallback(null);
				if (!drawable.isRecycled()) {
					drawable.recycle();
				}
			}
			setImageDrawable(null);
		}
	}

	@Override
	public void release() {
		// With an empty list this returns before setFocusOn(false) is reached.
		if (!CollectionUtils.isNotEmpty(gifDrawables)) return;
		for (WeakReference<GifDrawable> drawable : gifDrawables) {
			recycleGifDrawable(drawable.get(), false);
		}
		gifDrawables.clear();
		setFocusOn(false);
	}

	public void setScrollRemove(boolean scrollRemove) {
		this.scrollRemove = scrollRemove;
	}

	@Override
	public boolean isScrollRemove() {
		return scrollRemove;
	}

	private SimpleTarget<com.bumptech.glide.load.resource.gif.GifDrawable> simpleTarget = null;
	public boolean hasSimpleTarget() {
		return simpleTarget != null;
	}
	public SimpleTarget<com.bumptech.glide.load.resource.gif.GifDrawable> getSimpleTarget() {
		// Created once, so every Glide GIF load aimed at this view shares one target.
		if (simpleTarget == null) {
			simpleTarget = new SimpleTarget<com.bumptech.glide.load.resource.gif.GifDrawable>() {
				@Override
				public void onResourceReady(com.bumptech.glide.load.resource.gif.GifDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.gif.GifDrawable> glideAnimation) {
					try {
						// Rebuilds the GIF from Glide's raw bytes as the other library's
						// GifDrawable, so it passes through the tracking in setImageDrawable; on a
						// read error the old image stays.
						GifDrawable gifFromStream = new GifDrawable(resource.getData());
						setImageDrawable(gifFromStream);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
		}
		return simpleTarget;
	}
}
