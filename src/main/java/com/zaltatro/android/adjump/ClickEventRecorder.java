/*
 * Keeps one process-wide record of the last touch point passed to recordEvent, and formats it and
 * the current screen size as "x,y" strings.
 */
package com.zaltatro.android.adjump;

import android.content.Context;
import android.view.MotionEvent;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Locale;

public class ClickEventRecorder {

    /**
     * Both stay -1 until the first recorded event, so getClickPosition gives "-1,-1" before any
     * touch.
     */
    private int lastX = -1;
    private int lastY = -1;

    /**
     * volatile so the double-checked read in getInstance sees a fully built instance.
     */
    private static volatile ClickEventRecorder instance;


    /**
     * 请勿使用此构造器,该构造方法是私有的
     */
    private ClickEventRecorder() {
    }

    /**
     * 双重锁机制多线程访问的时候仍能保持正确性
     */
    public static ClickEventRecorder getInstance() {
        if (instance == null) {
            synchronized (ClickEventRecorder.class) {
                if (instance == null) {
                    instance = new ClickEventRecorder();
                }
            }
        }
        return instance;
    }

    public String getClickPosition() {
        return String.format(Locale.CHINA, "%d,%d", lastX, lastY);
    }

    public String getScreenSize() {
        Context context = KGCommonApplication.getContext();
        return String.format(Locale.CHINA, "%d,%d", DisplayUtils.getScreenWidth(context), DisplayUtils.getScreenHeight(context));
    }

    public void recordEvent(MotionEvent event) {
        if (event == null) {
            DebugLog.debug("ClickEventRecorder", "resord fail! because MotionEvent null!");
            return;
        }
        // Casting truncates, so a touch at 120.7 is stored as 120; coordinates are relative to the
        // view that received the event.
        lastX = (int) event.getX();
        lastY = (int) event.getY();
    }
}
