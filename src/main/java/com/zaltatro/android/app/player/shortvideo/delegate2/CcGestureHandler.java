/*
 * Turns touches on a short-video page into single-tap, double-tap and long-press events. onTouch
 * first hands the touch to data collection, then handleTouchEvent feeds the GestureDetector. The
 * detector's callbacks post ShownFlag, AdClickEvent and LikeEvent on the EventBus and call the
 * click listener. When the detector does not consume an event, the raw down, move, up and cancel
 * steps run a long-press timer on handler. Once the timer fires, longPressRunnable posts a
 * LikeEvent of type 1 and repeats every double-tap timeout until the touch ends. attachToView must
 * run before touches arrive, because it creates the detector and the handler.
 */
package com.zaltatro.android.app.player.shortvideo.delegate2;

import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.shortvideo.event.AdClickEvent;
import com.zaltatro.android.app.player.shortvideo.event.LikeEvent;
import com.zaltatro.android.app.player.shortvideo.event.misc.ShownFlag;
import com.zaltatro.android.app.player.shortvideo.ccplayview.ActionListener;
import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCSegmentVideoInfo;
import com.zaltatro.android.app.player.shortvideo.fragment.ShortVideoBaseFragment;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.util.ClickThrottle;
import com.zaltatro.shortvideorecord.config.ShortVideoSettings;

import de.greenrobot.event.EventBus;

/**
 * 手势侦测器
 *
 */
public class CcGestureHandler extends BaseTouchHelper implements View.OnTouchListener {
    private  static final int longPressTimeout =  ViewConfiguration.getLongPressTimeout();
    private static final int tapTimeout = ViewConfiguration.getTapTimeout();
    private final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

    private Handler handler;
    /**
     * 手势侦测器
     */
    private GestureDetector gestureDetector;
    /**
     * Copy of the last down event, taken in handleTouchEvent and recycled on the next down or in
     * release.
     */
    private MotionEvent downEvent;
    private float downRawX;
    private float downRawY;
    /**
     * Point the long press reports. It starts at the down point and follows the finger only once
     * the finger leaves the slop circle.
     */
    private float touchRawX;
    private float touchRawY;

    private boolean isLongPressing;

    //滑动的阈值
    private int touchSlopSquare;
    private ActionListener clickListener;
    private int fragmentIndex = -1;
    private SvCCSegmentVideoInfo videoInfo;

    public void setVideoInfo(SvCCSegmentVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    @Override
    public String toString() {
        return "{" +
                ",mFragmentIndex=" + fragmentIndex +
                ",mIsUserVisibleHint=" + userVisibleHint +
                (videoInfo == null ? "video null" : videoInfo.toString()) +
                '}';
    }

    public CcGestureHandler(ShortVideoBaseFragment fragment, int index) {
        super(fragment);
        this.fragmentIndex = index;
    }

    public void setClickListener(ActionListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void attachToView(View targetView) {
        super.attachToView(targetView);

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.logInfo("SvCCVideoPlayGestureDel", "single click: ");
                }
                //防抖
                if (ClickThrottle.isRapidEvent(200)) {
                    // A tap inside the throttle window still returns true, so it is consumed with
                    // nothing posted.
                    return true;
                }

                //发出点击-制播器显示事件
                boolean moreEnable = ShortVideoSettings.getInt("dk_cc_more_cc_side_enable", 1) != 0;
                if (moreEnable) {
                    EventBus.getDefault().post(new ShownFlag());
                }
                //向外比如fragment发送点击事件
                if (clickListener != null) {
                    clickListener.onAction();
                }
                // Without a valid video the ad click is still posted, with null video info.
                if (videoInfo != null && videoInfo.isValid()) {
                    EventBus.getDefault().post(
                            new AdClickEvent(videoInfo.getCurPlayVideoInfo(),e));
                }else {
                    EventBus.getDefault().post(new AdClickEvent(null,e));
                }
                PlayerEventBus.post(new PlayerEvent((short) 135));

                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                //防抖
                ClickThrottle.isRapidEvent(200);
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.logInfo("SvCCVideoPlayGestureDel", "double click: ");
                }
                //发出点击-制播器显示事件
                boolean moreEnable = ShortVideoSettings.getInt("dk_cc_more_cc_side_enable", 1) != 0;
                if(moreEnable) {
                    EventBus.getDefault().post(new ShownFlag());
                }
                // A like is posted only for a valid video, while the ShownFlag above is posted
                // either way.
                postDoubleTap(e);
                return true;
            }
        });
        targetView.setOnTouchListener(this);
        // Squared here so handleTouchEvent can compare squared distances without a square root; a
        // slop of 8 px becomes 64.
        this.touchSlopSquare = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        this.touchSlopSquare = this.touchSlopSquare * this.touchSlopSquare;
        /**
         * 长按计时到达后进入长按状态
         */
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // Message 1 is the long-press timer sent on down; any other message is left
                // unhandled.
                if (msg.what != 1) {
                    return false;
                }
                isLongPressing = true;
                // Posting the runnable instead of calling it here lets removeCallbacks in
                // cancelTouchTracking drop the first report along with its repeats.
                handler.post(longPressRunnable);
                return true;
            }
        });
    }

    /**
     * 长按的回调
     */
    private Runnable longPressRunnable = new Runnable() {

        @Override
        public void run() {
            if (isLongPressing && videoInfo != null && videoInfo.isValid()) {
                //发出长按进度条快进事件
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.logInfo("SvCCVideoPlayGestureDel", "long click: ");
                }
                EventBus.getDefault().post(
                        new LikeEvent(touchRawX, touchRawY, videoInfo.getSlice_id(),
                                videoInfo.getVideo_id(), 1));
                // Removing before re-posting keeps only one pending copy, so reports repeat every
                // doubleTapTimeout while the press lasts.
                handler.removeCallbacks(longPressRunnable);
                handler.postDelayed(longPressRunnable, doubleTapTimeout);
            }
        }
    };

    private void cancelTouchTracking() {
        if (this.handler != null) {
            this.handler.removeMessages(1);
            this.handler.removeCallbacks(this.longPressRunnable);
        }

        if (this.isLongPressing) {
            this.isLongPressing = false;
        }

        // Hands touch interception back to the parent after a long press blocked it.
        if (this.targetView != null && (this.targetView instanceof ViewGroup)) {
            ((ViewGroup)this.targetView).requestDisallowInterceptTouchEvent(false);
        }
    }

    /**
     * 发出双击事件
     */
    private void postDoubleTap(MotionEvent e) {
        if (videoInfo== null || !videoInfo.isValid()) {
            return;
        }
        EventBus.getDefault().post(
                new LikeEvent(e.getX(), e.getY(), videoInfo.getSlice_id(),
                        videoInfo.getVideo_id(), 2));
    }

    @Override
    public void release() {
        super.release();
        videoInfo = null;
        // Clears every pending timer message and runnable so nothing fires after release.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        if (this.targetView != null) {
            this.targetView.setOnTouchListener(null);
        }

        if (this.gestureDetector != null) {
            this.gestureDetector = null;
        }

        if (this.downEvent != null) {
            this.downEvent.recycle();
            this.downEvent = null;
        }
    }

    public boolean handleTouchEvent(View v, MotionEvent event) {
        // When the detector reports the event as handled, the long-press tracking below is skipped
        // for that event.
        boolean handle = this.gestureDetector != null ? this.gestureDetector.onTouchEvent(event) : false;
        if (handle) {
            return true;
        } else {
            int action = event.getAction();
            float currentRawY = event.getRawY();
            float currentRawX = event.getRawX();
            // Masked action codes: 0 is down, 1 up, 2 move, 3 cancel.
            switch (action & 255) {
                case 0:
                    this.downRawX = event.getRawX();
                    this.downRawY = event.getRawY();
                    this.touchRawX = this.downRawX;
                    this.touchRawY = this.downRawY;
                    if (this.downEvent != null) {
                        this.downEvent.recycle();
                    }

                    this.downEvent = MotionEvent.obtain(event);
                    this.isLongPressing = false;
                    this.handler.removeMessages(1);
                    // The timer fires tapTimeout plus longPressTimeout after the down time, on the
                    // uptimeMillis clock that MotionEvent times also use.
                    this.handler.sendEmptyMessageAtTime(1,
                            this.downEvent.getDownTime() + tapTimeout + longPressTimeout);
                    // Returning true on down keeps the rest of the gesture coming to this
                    // listener.
                    return true;
                case 1:
                    boolean pressing = this.isLongPressing;
                    this.cancelTouchTracking();
                    break;
                case 2:
                    int deltaX = (int) (currentRawX - this.downRawX);
                    int deltaY = (int) (currentRawY - this.downRawY);
                    // Squared distance from the down point: 5 px right and 6 px down gives 61,
                    // which is inside a slop square of 64.
                    int offset = deltaX * deltaX + deltaY * deltaY;
                    // Once a long press has started, movement never cancels it, and the parent is
                    // barred from intercepting so the page cannot scroll away mid-press.
                    if (this.isLongPressing) {
                        if (offset > this.touchSlopSquare) {
                            this.touchRawX = event.getRawX();
                            this.touchRawY = event.getRawY();
                        }

                        ((ViewGroup)this.targetView).requestDisallowInterceptTouchEvent(true);
                    } else if (offset > this.touchSlopSquare) {
                        // Moving past the slop before the timer fires stops the long press from
                        // starting.
                        this.cancelTouchTracking();
                    }
                    break;
                case 3:
                    this.cancelTouchTracking();
                    break;
            }

            return false;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            // Collection failures are swallowed so they cannot stop gesture handling.
            DataCollector.getInstance().collectTouch(v, event);
        } catch (Throwable e) {
        }
        return handleTouchEvent(v, event);
    }
}
