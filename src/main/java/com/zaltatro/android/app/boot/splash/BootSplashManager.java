package com.zaltatro.android.app.boot.splash;

import android.view.MotionEvent;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.common.utils.BackgroundExecutor;

import java.lang.ref.WeakReference;

/**
 * The splash of a cold start (ForeSplashManager is the one shown when the app comes back to the
 * front). The main screen attaches itself; while the splash shows over it, touches go to the splash
 * (a tap opens its ad); once the main screen has drawn its first frame the splash's show is finished
 * and reported.
 */
public class BootSplashManager extends SplashAdBase {

    private static volatile BootSplashManager instance;

    private WeakReference<MediaActivity> mainActivity = new WeakReference<>(null);
    private volatile boolean splashVisible;

    public static BootSplashManager getInstance() {
        if (instance == null) {
            synchronized (BootSplashManager.class) {
                if (instance == null) {
                    instance = new BootSplashManager();
                }
            }
        }
        return instance;
    }

    /** The main screen that the splash hands over to. */
    public void attach(MediaActivity activity) {
        mainActivity = new WeakReference<>(activity);
    }

    public synchronized void setSplashVisible(boolean visible) {
        splashVisible = visible;
    }

    /** The splash shows over this main screen, so it can take a tap. */
    public boolean isShowable(MediaActivity activity) {
        return splashVisible && activity != null && activity == mainActivity.get() && !activity.isFinishing();
    }

    /** A touch of the main screen while the splash shows over it; true if the splash took it. */
    public boolean handleTouch(MotionEvent event, MediaActivity activity) {
        return isShowable(activity) && handleTouchEvent(event, activity);
    }

    /** The main screen drew its first frame: a splash that was shown has ended. */
    public synchronized void notifyFirstFace() {
        if (splashAd != null || splashVisible) {
            splashVisible = false;
            onSplashEnd();
        }
    }

    public void notifyFirstFaceAsync() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                notifyFirstFace();
            }
        });
    }

    @Override
    public boolean isOnSplashScreen() {
        return splashVisible;
    }

    @Override
    public synchronized void onSplashShown() {
        splashVisible = true;
    }

    @Override
    public synchronized void onSplashEnd() {
        reportShowApm();
        reportSplashApm();
        cacheSplashAd(splashAd);
        reset();
    }
}
