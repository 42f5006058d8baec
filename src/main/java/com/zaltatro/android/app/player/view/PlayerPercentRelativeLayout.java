/*
 * A percent-based relative layout that adds two touch behaviours sharing a list of intercept
 * views. While the blur level is 3, dispatchTouchEvent watches each gesture and posts a player
 * event with code 128 for a tap that starts outside every intercept view and never moves 5 px or
 * more on either axis. Separately, onInterceptTouchEvent can take over a gesture on its down event
 * when the pre-touch listener allows it and the touch is outside the intercept views. In that case
 * onTouchEvent routes the gesture to that listener. setAnimatorIntercept(true) makes the layout
 * intercept every event.
 */
package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import android.support.percent.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class PlayerPercentRelativeLayout extends PercentRelativeLayout {

   /**
    * True while the current gesture can still count as a tap for the blur-level check.
    */
   private boolean pendingTap = false;
   private float downX, downY;

   /**
    * The list is created on first use, and a view already in it is not added again.
    */
   public void addInterceptView(View view) {
      if (interceptViews == null) {
         interceptViews = new ArrayList<View>();
      }
      if (!interceptViews.contains(view)) {
         interceptViews.add(view);
      }

   }

   private boolean isTouchInsideViews(MotionEvent event) {
      if (interceptViews != null) {
         // One Rect is reused for all views, because computeHitRect overwrites it through
         // getHitRect before offsetting it.
         Rect viewRect = new Rect();
         for (View view : interceptViews) {
            computeHitRect(view, viewRect);
            // Event coordinates are relative to this layout, and computeHitRect maps each view's
            // bounds into that same space.
            if (viewRect.contains((int) event.getX(), (int) event.getY())) {
               return true;
            }
         }
      }
      return false;
   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent event) {
      // Tap detection applies only at blur level 3. The event is passed to super in every case, so
      // children still receive it.
      if (PlayerSettings.blurLevel == 3) {
         switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
               downX = event.getX();
               downY = event.getY();
               // A gesture that starts inside an intercept view can never count as a tap.
               if (isTouchInsideViews(event)) {
                  pendingTap = false;
               } else {
                  pendingTap = true;
               }
               break;
            case MotionEvent.ACTION_MOVE:
               if (pendingTap) {
                  float x = event.getX();
                  float y = event.getY();
                  // Once false, pendingTap stays false for the rest of the gesture, because this
                  // check is skipped. For example, a down at (100,100) then a move to (104,103)
                  // keeps it true, but a move to (105,100) clears it, since 5 is not less than 5.
                  pendingTap = Math.abs(downX - x) < 5 && Math.abs(downY - y) < 5;
               }
               break;
            case MotionEvent.ACTION_UP:
               if (pendingTap) {
                  PlayerEventBus.post(new PlayerEvent((short) 128));
               }
               break;
         }
      }
      return super.dispatchTouchEvent(event);
   }

   private void computeHitRect(View view, Rect rect) {
      // getHitRect gives the bounds in the direct parent's coordinates. Each loop step adds that
      // ancestor's left and top offsets minus its scroll, until this layout is reached. For
      // example, a left of 10 inside a parent at left 50 scrolled by 20 becomes 40.
      view.getHitRect(rect);
      ViewParent viewParent = view.getParent();
      while (viewParent != null && viewParent != this) {
         View parentView = (View) viewParent;
         Rect parentHitRect = new Rect();
         parentView.getHitRect(parentHitRect);
         rect.left += parentHitRect.left - parentView.getScrollX();
         rect.right += parentHitRect.left - parentView.getScrollX();
         rect.top += parentHitRect.top - parentView.getScrollY();
         rect.bottom += parentHitRect.top - parentView.getScrollY();
         viewParent = viewParent.getParent();
      }
   }

   /**
    * While this is true, onInterceptTouchEvent returns true for every event, so children get no
    * new touches.
    */
   public void setAnimatorIntercept(boolean animatorIntercept) {
      this.animatorIntercept = animatorIntercept;
   }

   /**
    * Reset on each down event, and holds the intercept decision for the rest of that gesture.
    */
   private boolean intercepting = false;
   private boolean animatorIntercept = false;

   public PlayerPercentRelativeLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public PlayerPercentRelativeLayout(Context context, AttributeSet set, int defStyle) {
      super(context, set, defStyle);
   }

   @Override
   public boolean onInterceptTouchEvent(MotionEvent event) {
      if (animatorIntercept) {
         return true;
      }
      int action = event.getAction();
      switch (action & MotionEvent.ACTION_MASK) {
         case MotionEvent.ACTION_DOWN:
            intercepting = false;
            // The decision is made only on the down event. The listener's canIntercept must return
            // true, and the touch must be outside every intercept view.
            if (preTouchListener != null && preTouchListener.canIntercept()
                    && !isTouchInsideViews(event)) {
               intercepting = true;
            }
            break;
      }
      // Once intercepting is true, later events in the gesture are delivered to this layout's
      // onTouchEvent.
      return intercepting ? intercepting : super.onInterceptTouchEvent(event);
   }

   private List<View> interceptViews;

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // Events go to the listener only while this layout is intercepting; otherwise normal
      // handling applies.
      if (preTouchListener != null && intercepting) {
         return preTouchListener.onPreTouch(event);
      } else {
         return super.onTouchEvent(event);
      }
   }

   /**
    * 设置优先touch监听
    */
   public void setOnPreTouchEventListener(PreTouchListener listener) {
      preTouchListener = listener;
   }

   private PreTouchListener preTouchListener;

   /**
    * touch事件回调，比普通的touch优先回调
    */
   public interface PreTouchListener {
      /**
       * 回调touch事件，返回true需要拦截， 返回false不拦截
       *
       * @param event
       * @return 是否需要拦截
       */
      boolean onPreTouch(MotionEvent event);

      /**
       * @return 是否可以拦截，如果可以拦截，就会调用onPreTouch
       */
      boolean canIntercept();
   }

   /**
    * A pre-touch listener that reports a tap through onTap. Its canIntercept returns false, so a
    * subclass must override canIntercept to return true for the layout to take the gesture at all.
    */
   public static class SimpleTapListener implements PreTouchListener {
      protected float downX = 0f;
      protected float downY = 0f;
      /**
       * The squared slop is compared with the squared distance, which avoids a square root. For
       * example, a slop of 8 gives 64, and an up 5 and 6 px from the down gives 25 + 36 = 61,
       * which counts as a tap.
       */
      protected int slopSquared;

      public SimpleTapListener(Context context) {
         int slop = ViewConfiguration.get(context).getScaledTouchSlop();
         slopSquared = slop * slop;
      }

      @Override
      public final boolean onPreTouch(MotionEvent event) {
         switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
               downX = event.getX();
               downY = event.getY();
               break;
            case MotionEvent.ACTION_UP:
               // The casts truncate each distance toward zero before squaring.
               int distX = (int) (event.getX() - downX);
               int distY = (int) (event.getY() - downY);
               if (distX * distX + distY * distY <= slopSquared) {
                  onTap();
               }
         }

         return true;
      }

      /**
       * @return 默认不拦截，返回false
       */
      @Override
      public boolean canIntercept() {
         return false;
      }

      /**
       * touch抬起时调用，抬起位置与按下位置的距离不超过touch slop时才回调
       */
      public void onTap() {
      }

   }
}
