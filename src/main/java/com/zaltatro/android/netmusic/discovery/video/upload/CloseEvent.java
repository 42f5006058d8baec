package com.zaltatro.android.netmusic.discovery.video.upload;

/**
 * Posted on the EventBus when the video upload flow ends: the pages of the flow close when it was
 * finished or cancelled (true), and only hide while the release page stays (false). The pages read
 * the one flag under their own names.
 */
public class CloseEvent {

    public final boolean shouldFinish;
    public final boolean finishPage;
    public final boolean type;

    public CloseEvent(boolean finish) {
        this.shouldFinish = finish;
        this.finishPage = finish;
        this.type = finish;
    }
}
