/*
 * Click listener bound to an activity and a target view. Each click is first tracked through
 * DataCollector, and then LockScreenActivity.access$800 runs with the activity, the view and a new
 * LockScreenActivity$18$1 callback.
 */
package com.zaltatro.android.app.lockscreen;

import android.view.View;

import com.zaltatro.common.datacollect.DataCollector;

class LockScreenActivity$18 implements View.OnClickListener {
    final  LockScreenActivity activity;
   final View targetView;

   LockScreenActivity$18(LockScreenActivity activity,View targetView) {
       this.activity=activity;
       this.targetView=targetView;
   }

   public void handleClick(View view) {
      LockScreenActivity.access$800(this.activity, this.targetView, new LockScreenActivity$18$1(this));
   }

   @Override
   public void onClick(View view) {
      // Any Throwable from tracking is ignored, so handleClick still runs.
      try {
         DataCollector.getInstance().trackClick(view);
      } catch (Throwable ignored) {
      }
      handleClick(view);
   }
}
