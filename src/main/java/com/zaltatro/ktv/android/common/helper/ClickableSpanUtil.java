/*
 * Attaches a LinkClickSpan to the first occurrence of a keyword in a SpannableString. It also
 * supplies a touch listener for TextViews that sends each finger-up either to the ClickableSpan
 * under the finger or to a fallback click listener. That listener is cached in two static fields,
 * so every caller passing the same fallback gets one shared instance. It consumes every touch
 * event it receives, so the view's normal click handling never runs while it is attached.
 */
package com.zaltatro.ktv.android.common.helper;

import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.ktv.android.dynamic.span.LinkClickSpan;

public class ClickableSpanUtil {

    /**
     * 添加对关键字的点击事件
     *
     * @param keyword          关键字
     * @param fullTex          全部文本
     * @param sBuilder         文本Builder
     */
    public static SpannableString setClickSpan(String keyword, int color, String fullTex, SpannableString sBuilder, final View.OnClickListener clickListener) {

        // Null text or an empty keyword returns the builder unchanged; sBuilder is only
        // dereferenced once the keyword is found.
        if (fullTex == null || TextUtils.isEmpty(keyword)) {
            return sBuilder;
        }

        // Offsets are found in fullTex but applied to sBuilder, so both must hold the same
        // characters, and only the first match is marked. E.g. keyword "ab" in "xxab ab" gives
        // start 2 and a span over 2..4.
        int start = fullTex.indexOf(keyword);
        if (start >= 0) {
            LinkClickSpan linkSpan = new LinkClickSpan(color);
            linkSpan.setOnClickListener(clickListener);
            sBuilder.setSpan(linkSpan, start, start + keyword.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sBuilder;
    }

    /**
     * The last listener built, shared process-wide.
     */
    private static View.OnTouchListener touchListener;

    private static View.OnClickListener touchClickListener;

    /**
     *  创建一个只响应ClickableSpan的TouchListener
     * @param clickListener  当spannable 没有找到clickable的关键字的时候 这个Listener可用
     **/
    public static View.OnTouchListener createLinkTouchListener(final View.OnClickListener clickListener){

        // Shared while the same clickListener is passed. A call with a different clickListener
        // builds a new one that keeps that argument.
        if(touchListener== null || touchClickListener != clickListener){
            touchClickListener = clickListener;
            touchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        // Tracking runs first, and any Throwable from it is swallowed so the tap
                        // is still handled.
                        DataCollector.getInstance().trackTouch(v, event);
                    } catch (Throwable e) {
                    }
                    return handleTouch(v, event);
                }

                private boolean handleTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    // The cast requires that this listener is set only on TextViews; any other
                    // view throws ClassCastException on its first event.
                    TextView btw = (TextView) v;
                    CharSequence text = btw.getText();
                    // Only ACTION_UP acts, and only on SpannableString or SpannedString text; any
                    // other CharSequence, such as a SpannableStringBuilder, is ignored but the
                    // event is still consumed.
                    if ((text instanceof SpannableString || text instanceof SpannedString) && action == MotionEvent.ACTION_UP) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        // Converts view coordinates to layout coordinates: padding is removed and
                        // scroll is added. E.g. a tap at x=50 with total left padding 10 and
                        // scrollX 0 maps to layout x=40.
                        x -= btw.getTotalPaddingLeft();
                        y -= btw.getTotalPaddingTop();
                        x += btw.getScrollX();
                        y += btw.getScrollY();
                        Layout layout = btw.getLayout();
                        int line = layout.getLineForVertical(y);
                        int off = layout.getOffsetForHorizontal(line, x);
                        if (text instanceof SpannedString) {
                            SpannedString out = (SpannedString) text;

                            ClickableSpan[] cSpans = out.getSpans(off, off, ClickableSpan.class);
                            if (cSpans.length != 0) {
                                cSpans[0].onClick(btw);
                            }else {
                                // With no span at the offset, the fallback captured when this
                                // instance was built is called, if it is non-null.
                                if(clickListener!=null) {
                                    clickListener.onClick(v);
                                }
                            }
                        } else {
                            SpannableString out = (SpannableString) text;

                            ClickableSpan[] cSpans = out.getSpans(off, off, ClickableSpan.class);
                            if (cSpans.length != 0) {
                                cSpans[0].onClick(btw);
                            }else {
                                if(clickListener!=null) {
                                    clickListener.onClick(v);
                                }
                            }
                        }
                    }
                    // Returning true for every event keeps the TextView's own onTouchEvent, and
                    // with it click and long-click handling, from running.
                    return true;
                }
            };
        }
        return touchListener;
    }

}
