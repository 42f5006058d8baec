/*
 * A ScrollView that can be locked, tells a listener the last scroll direction when a touch lifts,
 * and slows flings. It also shares drags with outer containers: it keeps mostly horizontal drags
 * and lets an outer container take vertical drags once scrolled to the top.
 */
package com.zaltatro.android.app.remixflutter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.zaltatro.common.utils.DebugLog;

public class RemixScroller extends ScrollView {

  private int lastX = 0;
  private int lastY = 0;
  ScrollListener scrollListener;
  private boolean scrollingDown;
  private boolean canScroll = true;

  public RemixScroller(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RemixScroller(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public interface ScrollListener {

    void onScrollEnd(boolean bottom);
  }

  public void setCanScroll(boolean b) {
    this.canScroll = b;
  }

  public void setScollViewListener(ScrollListener listener) {
    this.scrollListener = listener;
  }

  @Override
  protected void onScrollChanged(int x, int y, int oldx, int oldy) {
    super.onScrollChanged(x, y, oldx, oldy);
    // Holds only the direction of the latest scroll change; this flag is what onScrollEnd
    // receives.
    scrollingDown = (y > oldy);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // While locked, every touch is consumed without reaching the ScrollView, so nothing scrolls.
    if (!canScroll) {
      return true;
    }
    if (ev.getAction() == MotionEvent.ACTION_UP && scrollListener != null) {
      scrollListener.onScrollEnd(scrollingDown);
    }
    return super.onTouchEvent(ev);
  }

  private boolean overScrolledTop = true, overScrolledBottom = false;

  @Override
  protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
    super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    if (scrollY <= 0) {
      overScrolledTop = clampedY;
      overScrolledBottom = false;
    } else {
      overScrolledTop = false;
      overScrolledBottom = clampedY;
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    int x = (int) ev.getX();
    int y = (int) ev.getY();
    switch (ev.getAction()) {
      case MotionEvent.ACTION_MOVE: {
        int deltaX = x - lastX;
        int deltaY = y - lastY;
        // Deltas compare with the previous event's position, because lastX and lastY are updated
        // on every event, DOWN included. A mostly horizontal move blocks interception by the
        // direct parent; a vertical one at scroll position 0 lets the grandparent intercept.
        if (Math.abs(deltaY) < Math.abs(deltaX)) {
          //如果水平移动距离＞竖直移动距离，禁止父容器拦截事件
          getParent().requestDisallowInterceptTouchEvent(true);
        } else if (getScrollY() == 0) {
          //已滚动到顶部时，允许上层容器拦截事件
          DebugLog.log("RemixScroller", "ScrollView 请求parent 拦截--");
          getParent().getParent().requestDisallowInterceptTouchEvent(false);
        }
      }
      break;
      case MotionEvent.ACTION_UP:
        // Lifting the finger always lets the grandparent intercept again.
        getParent().getParent().requestDisallowInterceptTouchEvent(false);
        break;
      default:
        break;
    }
    lastX = x;
    lastY = y;
    return super.dispatchTouchEvent(ev);
  }


  @Override
  public void fling(int velocityY) {
    // Fling speed is cut to a quarter, e.g. 4000 px/s becomes 1000.
    super.fling(velocityY / 4);
  }

}
