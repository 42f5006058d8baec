/*
 * A horizontal scroll view that decides, during each drag, whether its parent may intercept the
 * touch. On down it applies the configured disallowIntercept flag and records the start point. On
 * move it marks the drag as horizontal once |dx|/|dy| exceeds 1 and then keeps applying the flag;
 * before that, any movement lets the parent intercept. Up and cancel reset the state, and every
 * event still reaches HorizontalScrollView.
 */
package com.zaltatro.android.audiobook.rec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.zaltatro.common.utils.DebugLog;

public class HScrollView extends HorizontalScrollView {



  private  int downX;
  private int downY;
  /**
   * Once set during a gesture it stays true until the next down, up or cancel.
   */
  private boolean intercepted;

  /**
   * With the default false, the parent may intercept even at the start of a gesture.
   */
  private boolean disallowIntercept = false;

  public void setDisallowIntercept(boolean disallowIntercept) {
    this.disallowIntercept = disallowIntercept;
  }

  public HScrollView(Context context) {
    super(context);
  }

  public HScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);

  }

  public HScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_MOVE: {
        int dstX = (int)ev.getX() - downX;
        int dstY = (int)ev.getY()- downY;
          DebugLog.d("TAG","==getScrollX=="+getScrollX());
          DebugLog.print("hscroll", "dstX@" + dstX + " dstY@" + dstY + " result@" + (Math.abs(dstX * 1.0f)/Math.abs(dstY)));
        // This is float division: dx 30 and dy 10 give 3, which counts as horizontal; dy 0 with
        // any dx gives Infinity, which also counts; dx and dy both 0 give NaN, which compares
        // false.
        if(Math.abs(dstX * 1.0f)/Math.abs(dstY) > 1) { //水平方向滑动
          intercepted = true;
        }

        // A drag not yet judged horizontal hands control back to the parent as soon as the finger
        // has moved at all.
        if (!intercepted && (Math.abs(dstX) != 0 || Math.abs(dstY)!=0)) { //未判定为水平滑动时允许父控件拦截
          getParent().requestDisallowInterceptTouchEvent(false);
        }else {
          getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        }
      }
        break;
      case MotionEvent.ACTION_DOWN: {
        getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
        downX = (int) ev.getX();
        downY = (int)ev.getY();
        // Each new gesture starts undecided.
        intercepted = false;
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL: {
          downX = (int)ev.getX();
          downY = (int)ev.getY();
          intercepted = false;
        }
        break;
      default:
        break;
    }
    return super.dispatchTouchEvent(ev);
  }

}
