/*
 * A Gallery for banners that advances by itself on a timer and turns each fling into a one-item
 * step. The constructor starts a repeating runnable that posts an ASCROLL message every
 * timeInterval milliseconds. AutoScrollHandler holds the gallery only weakly and answers that
 * message by stepping right, or left on the last item, and tells ScrollPageListener with auto set
 * to true. A user fling steps one item, reports with auto false and restarts the timer.
 * dispatchTouchEvent decides per gesture whether the parent may intercept, and flingEnabled
 * switches both fling handling and the tap-versus-drag filter in onTouchEvent.
 */
package com.zaltatro.android.app.fanxing.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import java.lang.ref.WeakReference;

public class BannerGallery extends Gallery {
  private int lastTouchX;

  private int lastTouchY;

  private boolean horizontalDrag;

  private boolean disallowIntercept;

  /**
   * When false, flings are swallowed and onTouchEvent filters out drags itself.
   */
  private boolean flingEnabled = true;

  /**
   * Stays true across detach so onAttachedToWindow can restart the timer; only stopAutoScroll sets
   * it false.
   */
  private boolean autoScrolling = false;

  /**
   * Delay in milliseconds between automatic steps, read at each startAutoScroll, so setTimeIntervl
   * takes effect at the next reschedule.
   */
  private int timeInterval = 5000;

  private ScrollPageListener scrollPageListener;

  /**
   * What code used to send, drop and recognise the auto-step message.
   */
  private static final int ASCROLL = 598;

  private final Handler handler = new AutoScrollHandler(this);

  private float downX = 0.0f, downY = 0.0f;

  public BannerGallery(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
    super(paramContext, paramAttributeSet, paramInt);
    startAutoScroll();
  }

  public void setScrollPageListener(ScrollPageListener scrollPageListener) {
    this.scrollPageListener = scrollPageListener;
  }

  public BannerGallery(Context paramContext, AttributeSet paramAttributeSet) {
    this(paramContext, paramAttributeSet, 0);
  }

  public void setFling(boolean flingEnabled) {
      this.flingEnabled = flingEnabled;
  }

  public void setDisallowIntercept(boolean disallowIntercept) {
    this.disallowIntercept = disallowIntercept;
  }

  /**
   * True for every position but the last; with 5 items, positions 0 to 3 have a next one.
   */
  private boolean hasNextPosition(int paramInt) {
    return paramInt < getCount() - 1;
  }

  private boolean isFlingRight(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2) {
    return paramMotionEvent2.getX() > paramMotionEvent1.getX();
  }

  @Override
    public boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
        if (!flingEnabled) {
            return true;
        }

        // A finger moving right shows the previous item, so it maps to DPAD_LEFT; a move to the
        // left, or no change in x, maps to DPAD_RIGHT.
        int i = isFlingRight(paramMotionEvent1, paramMotionEvent2) ? KeyEvent.KEYCODE_DPAD_LEFT
                : KeyEvent.KEYCODE_DPAD_RIGHT;

        try {
            // Gallery's key handling moves the selection by one item; super.onFling is never
            // called, so even a fast fling moves only one item.
            onKeyDown(i, null);
            // Drops any queued auto step and reschedules from now, so the next automatic step
            // waits a full interval after the fling.
            cancelPendingScroll();
            startAutoScroll();
            if (scrollPageListener != null) {
                scrollPageListener.onScrollPage(false, i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns true even when flinging is disabled, so the fling counts as handled.
        return true;
    }

  @Override
  public boolean onTouchEvent(MotionEvent paramMotionEvent) {
    if (flingEnabled) {
        return super.onTouchEvent(paramMotionEvent);
    }

    // With flings off, taps still reach Gallery but drags do not: an up or move point more than 5
    // pixels from the down point in x or y returns false and skips Gallery's handling.
    switch (paramMotionEvent.getAction()) {
      case MotionEvent.ACTION_DOWN:
        downX = paramMotionEvent.getX();
        downY = paramMotionEvent.getY();
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        // Up and cancel clear the pressed state, then fall through into the movement test below.
        setPressed(false);
      case MotionEvent.ACTION_MOVE:
        if (Math.abs(paramMotionEvent.getX() - downX) > 5
                || Math.abs(paramMotionEvent.getY() - downY) > 5) {
            return false;
        }
      default:
        break;
    }

    return super.onTouchEvent(paramMotionEvent);
  }

  private void cancelPendingScroll() {
    this.handler.removeMessages(ASCROLL);
    stopAutoScroll();
  }

  public void startAutoScroll() {
    autoScrolling = true;
    // Clearing the earlier post first keeps a single pending runnable even after repeated calls.
    handler.removeCallbacks(autoScrollRunnable);
    this.handler.postDelayed(autoScrollRunnable, timeInterval);
  }

  public void stopAutoScroll() {
    autoScrolling = false;
    this.handler.removeCallbacks(autoScrollRunnable);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (autoScrolling) {
      startAutoScroll();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    // Stops the timer without clearing autoScrolling, so reattaching resumes it.
    this.handler.removeCallbacks(autoScrollRunnable);
    this.handler.removeMessages(ASCROLL);
    super.onDetachedFromWindow();
  }

  private Runnable autoScrollRunnable = new Runnable() {
    @Override
    public void run() {
    	// After a stop, the chain ends here instead of reposting.
    	if(!  BannerGallery.this.autoScrolling){
    		return;
    	}
      // Removing the message first keeps at most one step queued; startAutoScroll then reposts
      // this runnable, which makes the chain repeat.
      BannerGallery.this.handler.removeMessages(ASCROLL);
      BannerGallery.this.handler.sendEmptyMessage(ASCROLL);
      startAutoScroll();			 
    }
  };

  @Override
  public boolean dispatchTouchEvent(MotionEvent paramMotionEvent) {
    switch (paramMotionEvent.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // On down, the parent gets the disallowIntercept setting before any direction is known.
        getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        lastTouchX = (int) paramMotionEvent.getX();
        lastTouchY = (int) paramMotionEvent.getY();
        horizontalDrag = false;
        break;
      case MotionEvent.ACTION_MOVE:
        // These offsets are measured from the down point, since lastTouchX and lastTouchY change
        // only on down, up and cancel.
        int i = (int) paramMotionEvent.getX() - lastTouchX;
        int j = (int) paramMotionEvent.getY() - lastTouchY;
        // Latches a horizontal drag once |dx| exceeds |dy|: dx 12 and dy 4 give 3, which is above
        // 1. With dy 0, the float division gives infinity for any nonzero dx, and 0/0 gives NaN,
        // which fails the test.
        if ((Math.abs(i * 1.0F) / Math.abs(j) > 1.0F)
            && (!this.horizontalDrag)) {
        	this.horizontalDrag = true;
        }
        // Before a horizontal drag is seen, any movement lets the parent intercept, so mostly
        // vertical drags go to the parent; after that, and while nothing has moved,
        // disallowIntercept decides.
        if ((!this.horizontalDrag) && ((Math.abs(i) != 0) || (Math.abs(j) != 0))) {
        	getParent().requestDisallowInterceptTouchEvent(false);
        } else {
        	getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        }
        break;
      case MotionEvent.ACTION_CANCEL:
        lastTouchX = (int) paramMotionEvent.getX();
        lastTouchY = (int) paramMotionEvent.getY();
        horizontalDrag = false;
        break;
      case MotionEvent.ACTION_UP:
        lastTouchX = (int) paramMotionEvent.getX();
        lastTouchY = (int) paramMotionEvent.getY();
        horizontalDrag = false;
    }
    return super.dispatchTouchEvent(paramMotionEvent);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent) {
	  return  super.onInterceptTouchEvent(paramMotionEvent);
  }

  private static class AutoScrollHandler extends Handler {
    /**
     * A queued message reaches the gallery only through this weak reference; once the gallery is
     * collected, handleMessage returns at once.
     */
    private final WeakReference<BannerGallery> galleryRef;

    public AutoScrollHandler(BannerGallery paramBannerGallery) {
      galleryRef = new WeakReference<BannerGallery>(paramBannerGallery);
    }

    @Override
    public void handleMessage(Message paramMessage) {
      BannerGallery bannerGallery = galleryRef.get();
      if(bannerGallery == null){
    	  return;
      }
      if (paramMessage.what == BannerGallery.ASCROLL) {
        int i = bannerGallery.getSelectedItemPosition();
        try {
          // On the last item the step goes left instead; with 3 items, position 2 steps to 1. Each
          // branch feeds a one-unit scroll in its own direction before the key step.
          if (bannerGallery.hasNextPosition(i)) {
              bannerGallery.onScroll(null, null, 1.0f, 0.0f);
              bannerGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
              if (bannerGallery.scrollPageListener != null) {
                  bannerGallery.scrollPageListener.onScrollPage(true, KeyEvent.KEYCODE_DPAD_RIGHT);
              }
          } else {
              bannerGallery.onScroll(null, null, -1.0f, 0.0f);
              bannerGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
              if (bannerGallery.scrollPageListener != null) {
                  bannerGallery.scrollPageListener.onScrollPage(true, KeyEvent.KEYCODE_DPAD_LEFT);
              }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  public interface ScrollPageListener {
      /**
       * auto is true for timer steps and false for fling steps; keyCode is DPAD_LEFT or
       * DPAD_RIGHT, the direction of the step.
       */
      void onScrollPage(boolean auto, int keyCode);
  }

  public void setTimeIntervl(int timeInterval) { // 时间间隔 timeInterval
    this.timeInterval = timeInterval;
  }
}
