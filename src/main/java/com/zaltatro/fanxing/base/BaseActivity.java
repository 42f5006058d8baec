/*
 * Base activity that publishes each lifecycle step into a BehaviorSubject exposed through
 * lifecycle(). onCreate runs app initialisation, registers with EventBus and ActivityTracker, and
 * generates a page id. onDestroy unregisters from EventBus and clears the key-event stack. Key
 * presses are first offered to BaseFragments registered in keyEventFragmentStack, and the default
 * handling runs only if none of them consumes the key.
 */
package com.zaltatro.fanxing.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.common.base.CommonDialog;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.fanxing.base.entity.EmptyEvent;
import com.zaltatro.fanxing.base.entity.KGLoginSuccessEvent;
import com.zaltatro.fanxing.base.entity.KeyEventFragmentStack;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.allinone.base.core.app.FanxingInitializer;
import com.zaltatro.fanxing.SystemConfig;
import com.zaltatro.fanxing.util.ActivityTracker;
import com.zaltatro.fanxing.util.FanxingUtils;
import com.zaltatro.framework.lifecycle.PlayerStateCallback;
import com.zaltatro.framework.lifecycle.event.ActivityEvent;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.subjects.BehaviorSubject;

import java.util.ListIterator;

public class BaseActivity extends AbsBaseActivity implements CommonDialog.DialogClickListener, PlayerStateCallback<ActivityEvent> {
    protected Context mContext = null;
    protected FragmentActivity mActivity = null;
    protected FragmentManager fragmentManager = null;
    /**
     * True between onResume and onPause.
     */
    private boolean isRunning = false;
    private String pageId;

    /**
     * Replays the latest event to new subscribers. isDestroyed reads its current value on old API
     * levels.
     */
    private BehaviorSubject<ActivityEvent> mActivityLifeCycle = BehaviorSubject.create();

    protected KeyEventFragmentStack keyEventFragmentStack = new KeyEventFragmentStack();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Skin mode 1 selects the light status-bar mode.
        StatusBarUtils.setStatusBarLightMode(this.getWindow(), SkinUtils.getStatusBarMode() == 1);
        // CREATE is emitted before super.onCreate, so subscribers see it before fragments are
        // restored there. START, RESUME, PAUSE and STOP are likewise emitted before their super
        // calls, while onRestart emits nothing.
        mActivityLifeCycle.onNext(ActivityEvent.CREATE);
        super.onCreate(savedInstanceState);
        FanxingInitializer.init(getApplication());
        this.mContext = this;
        this.mActivity = this;
        this.fragmentManager = this.getSupportFragmentManager();
        // Pairs with unregister in onDestroy. EventBus delivers to the onEvent and
        // onEventMainThread methods below.
        EventBus.getDefault().register(this);
        ActivityTracker.getInstance().add(this);
        // The last active time is recorded only when SystemConfig.isGrayOnlyActive() is false.
        if (!SystemConfig.isGrayOnlyActive()) {
            PreferenceManager2.getInstance().setLastActiveTime(System.currentTimeMillis());
        }
        generatePageId();
    }

    @Override
    protected void onResume() {
        mActivityLifeCycle.onNext(ActivityEvent.RESUME);
        super.onResume();
        isRunning = true;
    }

    @Override
    protected void onStart() {
        mActivityLifeCycle.onNext(ActivityEvent.START);
        super.onStart();
    }

    @Override
    protected void onStop() {
        mActivityLifeCycle.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        mActivityLifeCycle.onNext(ActivityEvent.PAUSE);
        super.onPause();
        // Cleared after super.onPause has run.
        isRunning = false;
    }

    @Override
    public void onOKClick() {
    }

    @Override
    public void onCancelClick() {
    }

    public void onEvent(EmptyEvent event) {
    }

    /**
     * Runs on the main thread and retries login with this activity whenever a login-success event
     * is posted.
     */
    public void onEventMainThread(KGLoginSuccessEvent login) {
        GlobalUser.tryLogin(mActivity);
    }

    @Override
    public void onOptionClick(int option) {
    }

    /**
     * MD5 of the device info, the simple class name and elapsedRealtime, so each creation gets a
     * new id even for the same class. Called once from onCreate.
     */
    protected String generatePageId() {
        pageId = Md5Utils.md5(DisplayUtils.getDeviceInfo(this) + this
                .getClass().getSimpleName() + SystemClock.elapsedRealtime());
        return pageId;
    }

    public String getPageId() {
        return pageId;
    }

    @Override
    public void onDestroy() {
        // Emitted first, so on old API levels isDestroyed already reports true while the teardown
        // below runs.
        mActivityLifeCycle.onNext(ActivityEvent.DESTROY);
        EventBus.getDefault().unregister(this);
        keyEventFragmentStack.clear();
        super.onDestroy();
        FanxingUtils.release(this);
    }

    @Override
    public void finish() {
        super.finish();
        FanxingUtils.reset();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Registered fragments get the first chance at the key; if one returns true, the default
        // handling (such as back closing the activity) is skipped.
        if (handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 事件分发到栈内的对象, 一旦有一个返回 true, 不再分发
     */
    protected boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Walks the stack's list iterator with previous(), skipping null entries and stopping at
        // the first fragment that handles the key.
        int size = keyEventFragmentStack.size();
        if (size > 0) {
            ListIterator<KeyEventFragmentStack.StackEntry> it = keyEventFragmentStack.listIterator();
            while (it != null && it.hasPrevious()) {
                KeyEventFragmentStack.StackEntry stackEntry = it.previous();
                if (stackEntry != null && stackEntry.fragment != null && stackEntry.fragment.handleKeyEvent(keyCode, event)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Null fragments are ignored, and unregisterKeyEvent mirrors this.
     */
    public void registerKeyEvent(BaseFragment baseFragment) {
        if (baseFragment != null) {
            keyEventFragmentStack.add(baseFragment);
        }
    }

    public void unregisterKeyEvent(BaseFragment baseFragment) {
        if (baseFragment != null) {
            keyEventFragmentStack.remove(baseFragment);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    public void onOnlyWifiClosed() {
        FanxingUtils.reset();
    }

    @Override
    public Observable<ActivityEvent> lifecycle() {
        return mActivityLifeCycle.asObservable();
    }

    @Override
    public boolean isDestroyed() {
        // From API 17 the framework flag is used. Below that, the last lifecycle event is compared
        // to DESTROY, which holds once onDestroy begins.
        if (Build.VERSION.SDK_INT >= 17) {
            return super.isDestroyed();
        }
        return mActivityLifeCycle.getValue() == ActivityEvent.DESTROY;
    }
}
