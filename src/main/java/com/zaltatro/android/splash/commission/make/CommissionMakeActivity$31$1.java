/*
 * Posted 17 ms after the clip end is reached; it seeks the video to the clip start and resumes
 * playback.
 */
package com.zaltatro.android.splash.commission.make;

class CommissionMakeActivity$31$1 implements Runnable {
    final CommissionMakeActivity$31 this$1;

    CommissionMakeActivity$31$1(CommissionMakeActivity$31 outer) {
        this$1 = outer;
    }

    @Override
    public void run() {
        this$1.seekAndResume(this$1.activity.videoStartTime);
    }
}
