/*
 * Animates a number rising from an old to a new value with a CountDownTimer ticking every 100 ms.
 * Each tick turns the elapsed fraction of the duration into a value between the two ends, and the
 * finish callback writes the exact target. riseFollowNumber pushes ints into a
 * UserCenterFollowView; animateCountText formats longs into a TextView through CountFormatter and
 * a format string, reporting start and end through an optional callback. Neither method animates a
 * drop or an equal value.
 */
package com.zaltatro.android.userCenter.util;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.userCenter.guesthead.GuestHeadDelegate;
import com.zaltatro.android.userCenter.newest.view.UserCenterFollowView;
import com.zaltatro.common.utils.DebugLog;

import java.util.Locale;

public class CountAnimator {

    public static void riseFollowNumber(final UserCenterFollowView followView, final int oldNum, final int finalNum) {
        if (oldNum >= finalNum) {
            if (DebugLog.isDebug) {
                DebugLog.log("GuestHeadRiser", "oldNum = finalNum，direct return");
            }
            return;
        }
        //获取差值
        final int diffValue = finalNum - oldNum;
        // Differences under 20 get 100 ms per unit so each tick adds about one, e.g. 5 gives 500
        // ms; larger differences always take 2000 ms, so a rise of 200 comes in about 20 steps of
        // roughly 10.
        long duration = 2000;
        // < 20个的时候，每过100毫秒自增1
        if (diffValue < 20) {
            //差值不足20，对应每隔100毫秒自增1
            duration = 100 * diffValue;
        }
        final long totalDuration = duration;
        //根据时长tick累加
        CountDownTimer timer = new CountDownTimer(duration, 100) {
            //count是这次要计算的值
            int count = -1;
            //valueRange 差值总和
            int valueRange = finalNum - oldNum;

            @Override
            public void onTick(long leftMills) {
                if (DebugLog.isDebug) {
                    DebugLog.log("GuestHeadRiser", "millisUntilFinished:" + leftMills);
                }
                //结果=percent*总差值+oldNum
                count = (int) ((1 - (1.0f * leftMills / totalDuration)) * valueRange) + oldNum;
                followView.updateNum(count,false);
            }

            @Override
            public void onFinish() {
                //保证最终显示目标值
                followView.updateNum(finalNum, false);
            }
        };
        timer.start();
        // Shows the starting value straight away; the timer's ticks replace it as they arrive.
        followView.updateNum(oldNum, false);
    }

    public interface AnimationCallback {
        void onStart();

        void onEnd();
    }

    public static void animateCountText(final TextView textView,final long oldCount, final long newCount, final AnimationCallback callback) {
        if (oldCount >= newCount) {
            if (DebugLog.isDebug) {
                DebugLog.log("GuestHeadRiser", "oldNum = finalNum，direct return");
            }
            return;
        }
        //获取差值
        final long diffValue = newCount - oldCount;
        // Same duration rule as riseFollowNumber, computed in long.
        long duration = 2000;
        // < 20个的时候，每过100毫秒自增1
        if (diffValue < 20) {
            //差值不足20，对应每隔100毫秒自增1
            duration = 100 * diffValue;
        }
        final long totalDuration = duration;
        //根据时长tick累加
        CountDownTimer timer = new CountDownTimer(duration, 100) {
            //count是这次要计算的值
            long count = -1;
            //valueRange 差值总和
            long valueRange = newCount - oldCount;

            @Override
            public void onTick(long leftMills) {
                if (DebugLog.isDebug) {
                    DebugLog.log("GuestHeadRiser", "millisUntilFinished:" + leftMills);
                }
                //结果=percent*总差值+oldNum
                count = (long) ((1 - (1.0f * leftMills / totalDuration)) * valueRange) + oldCount;
                String numStr = CountFormatter.formatCount(count);
                // CONST_LIKE_TXT is used as the format pattern and receives the formatted count as
                // its single argument.
                textView.setText(String.format(Locale.CHINA, GuestHeadDelegate.CONST_LIKE_TXT, numStr));
            }

            @Override
            public void onFinish() {
                String numStr = CountFormatter.formatCount(newCount);
                textView.setText(String.format(Locale.CHINA, GuestHeadDelegate.CONST_LIKE_TXT, numStr));
                // The callback is optional; onEnd fires only after the exact final value is
                // written.
                if (callback != null) {
                    callback.onEnd();
                }
            }
        };
        timer.start();
        // onStart is reported after the timer starts and before the start value is shown.
        if (callback != null) {
            callback.onStart();
        }
        String numStr = CountFormatter.formatCount(oldCount);
        textView.setText(String.format(Locale.CHINA, GuestHeadDelegate.CONST_LIKE_TXT, numStr));
    }




}
