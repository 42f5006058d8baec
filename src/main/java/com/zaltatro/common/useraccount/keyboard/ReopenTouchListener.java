/*
 * On touch-up, this listener makes the touched view the helper's target and hides the keyboard at
 * once, then again 300 ms later through ReopenRunnable. It never consumes events, so the EditText
 * still handles focus and cursor placement.
 */
package com.zaltatro.common.useraccount.keyboard;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zaltatro.common.datacollect.DataCollector;

class ReopenTouchListener implements View.OnTouchListener {

    final KeyboardHelper helper;


    ReopenTouchListener(KeyboardHelper helper) {
        this.helper = helper;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            DataCollector.getInstance().onViewTouch(v, event);
        } catch (Throwable ignored) {
            // 解决数据收集底层抛的异常
        }
        return handleTouch(v, event);
    }

    public boolean handleTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            new Handler().postDelayed(new ReopenRunnable(this), 300);
            // v must be an EditText; hide clears this target again when the keyboard was visible.
            helper.targetEdit = (EditText) v;
            helper.hide();
        }
        return false;
    }

}
