/*
 * Lets a horizontal list keep its parent from stealing touches, and can attach a start-gravity
 * snapping helper. On ACTION_DOWN it records the touch point and asks the parent not to intercept.
 * Each ACTION_MOVE then either hands the gesture back to the parent, when the drag is clearly
 * vertical, or reports a swipe to the listener. UP and CANCEL always release the parent again.
 * Changes in window visibility are passed on to a separate listener as a boolean.
 */
package com.zaltatro.android.mymusic.playlist.postguide.widget;

import android.content.Context;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.zaltatro.common.scroll.GravityScrollHelper;
import com.zaltatro.common.utils.DebugLog;

/**
 * RecyclerView which can attach scroll helper.
 */
public class AutoRecyclerView extends RecyclerView {
  /**
   * Replaced by a fresh default on each attachScrollHelper call, and read only there.
   */
  private ScrollConfig scrollConfig;
  /**
   * Paging touch slop in pixels, scaled for the screen density. A drag must move farther than this
   * vertically before the parent may take the gesture.
   */
  private int touchSlop;
  /**
   * Set only on ACTION_DOWN, so move deltas are measured from where the gesture began, not from
   * the previous move event.
   */
  private float lastTouchX;
  private float lastTouchY;
  private OnSwipeListener swipeListener;
  private OnVisibilityChangeListener visibilityListener;

  public AutoRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initTouchSlop();
  }

  public AutoRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initTouchSlop();
  }

  private void initTouchSlop() {
    touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));
  }

  /**
   * Each call builds a new GravityScrollHelper that snaps to the start edge and attaches it with
   * intercept allowed and keep-alive off.
   */
  public void attachScrollHelper() {
    resetScrollConfig();
    GravityScrollHelper helper = new GravityScrollHelper(Gravity.START);
    helper.setAllowIntercept(scrollConfig.allowIntercept);
    helper.setKeepAlive(scrollConfig.keepAlive);
    helper.attachToRecyclerView(this);
  }

  private void resetScrollConfig() {
    scrollConfig = new ScrollConfig();
    scrollConfig.allowIntercept = true;
    scrollConfig.keepAlive = false;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        lastTouchX = ev.getX();
        lastTouchY = ev.getY();
        DebugLog.d("wuhqkgxrv", "MotionEvent.ACTION_DOWN: lastX:" + lastTouchX + "|lastY:" + lastTouchY);
        getParent().requestDisallowInterceptTouchEvent(true);
        break;
      case MotionEvent.ACTION_MOVE:
        final float x = ev.getX();
        final float y = ev.getY();
        final float dx = Math.abs(x - lastTouchX);
        final float dy = Math.abs(y - lastTouchY);
        // With a down at (100,200) and a move to (110,240), dx is 10 and dy is 40. If the slop
        // were 16, this counts as vertical and the parent may intercept. A move to (140,210)
        // instead goes to the swipe branch.
        if (dy > dx && dy > touchSlop) {
          ViewParent parent = getParent();
          if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
          }
        } else {
          // Any move that is not a clear vertical drag fires onSwipe, including jitter below the
          // slop, so the listener can run many times in one gesture.
          if (swipeListener != null) {
            swipeListener.onSwipe();
          }
        }
        break;
      case MotionEvent.ACTION_UP:
        getParent().requestDisallowInterceptTouchEvent(false);
        break;
      case MotionEvent.ACTION_CANCEL:
        getParent().requestDisallowInterceptTouchEvent(false);
        break;
    }
    // The event always reaches RecyclerView's own handling. The branches above only change parent
    // interception and callbacks.
    return super.dispatchTouchEvent(ev);
  }

  @Override
  protected void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(visibility);
    if (visibilityListener != null) {
      // INVISIBLE and GONE both report false.
      visibilityListener.onVisibilityChanged(visibility == VISIBLE);
    }
  }

  public void setOnSwipeListener(OnSwipeListener listener) {
    swipeListener = listener;
  }

  public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
    visibilityListener = listener;
  }

  public static class ScrollConfig {
    public boolean allowIntercept;
    public boolean keepAlive;
  }

  public interface OnSwipeListener {
    void onSwipe();
  }

  public interface OnVisibilityChangeListener {
    void onVisibilityChanged(boolean visible);
  }
}
