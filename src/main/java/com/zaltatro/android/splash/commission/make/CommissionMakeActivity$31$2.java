/*
 * Posted 17 ms after playback is found well before the clip start; it seeks the video there and
 * resumes it.
 */
package com.zaltatro.android.splash.commission.make;

class CommissionMakeActivity$31$2 implements Runnable {
    final CommissionMakeActivity$31 this$1;

    CommissionMakeActivity$31$2(CommissionMakeActivity$31 outer) {
        this$1 = outer;
    }

    @Override
    public void run() {
        this$1.seekAndResume(this$1.activity.videoStartTime);
    }
}
