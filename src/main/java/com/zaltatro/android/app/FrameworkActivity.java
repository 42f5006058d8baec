package com.zaltatro.android.app;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.android.app.boot.FrameworkContentView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.base.MenuCard;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.utils.DisplayUtils;

import com.zaltatro.common.base.ViewPagerFrameworkDelegate;

/**
 * The activity that hosts the frame of pages (the main screen). It makes the frame and runs the start
 * in steps that the main screen fills in: the frame is up ({@link #onUiFrameworkLoaded()}), the work
 * that may wait a frame ({@link #onCreateAsync(Bundle)}), the first frame drawn
 * ({@link #onFirstFaceAsync()}), the first and later starts, and the work that waits until the app
 * is idle ({@link #onDelayInit()}).
 */
public class FrameworkActivity extends AbsFrameworkActivity implements ViewPagerFrameworkDelegate.DelegateCallback {

    private static final long DELAY_INIT_MS = 3000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ViewPagerFrameworkDelegate delegate;
    private MenuCard menuCard;
    private FrameworkContentView frameworkContentView;
    protected Bundle savedInstanceState;
    private boolean started;
    private boolean inBackground;
    private boolean switchBusy;
    private final LoginSuccessHandler loginHelper = new LoginSuccessHandler();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        menuCard = new MenuCard(this);
        frameworkContentView = new FrameworkContentView(this, menuCard);
        setContentView(frameworkContentView);
        delegate = new ViewPagerFrameworkDelegate(this, this);
        delegate.attachMenuCard(menuCard, savedInstanceState);
        delegate.startAndRestore(savedInstanceState);
        setupAdditionalUi();
        onUiFrameworkLoaded();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                // After the screen's own onCreate: its setup reads the handlers and the playing
                // bar made there.
                initAfterCreate();
                onCreateAsync(savedInstanceState);
                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            onFirstFace();
                            onFirstFaceAsync();
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        onDelayInit();
                                    }
                                }
                            }, DELAY_INIT_MS);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        boolean wasInBackground = inBackground;
        inBackground = false;
        if (!started) {
            started = true;
            onAppStart();
        } else {
            onSecondaryStart();
        }
        if (wasInBackground) {
            onForegroundEnter();
        }
    }

    /** The screen came back to the front after it was stopped. */
    protected void onForegroundEnter() {
    }

    /** The screen was stopped: it left the front. */
    protected void onForegroundExit() {
    }

    /** The player's state changed: init while it starts a song, preparedFail when preparing failed. */
    public void onPlayerStateChanged(boolean init, boolean preparedFail) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        doOnResume();
        if (delegate != null) {
            delegate.onActivityResume();
        }
        onResumed();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isActivityResumed()) {
                    onResume3();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (delegate != null) {
            delegate.onActivityPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        inBackground = true;
        onForegroundExit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (delegate != null) {
            delegate.saveFragmentState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        return (delegate != null && delegate.onKeyDown2(keyCode, event)) || super.onKeyDown(keyCode, event);
    }

    // ---- the steps of the start, filled in by the main screen

    /** The frame is made; the main screen sets up what it holds. */
    protected void initAfterCreate() {
    }

    /** The bars and panels around the pages. */
    protected void setupAdditionalUi() {
    }

    protected void onUiFrameworkLoaded() {
    }

    protected void onCreateAsync(Bundle savedInstanceState) {
    }

    /** The first frame is drawn; onFirstFaceAsync follows. */
    public void onFirstFace() {
    }

    protected void onFirstFaceAsync() {
    }

    /** Every page of the frame is being closed. */
    public void onFinishAll() {
    }

    /** A page closed; finishTag tells how (0: by the user). */
    public void onFinishFragment(int finishTag) {
    }

    /** The main page came to the front for the first time. */
    public void onMainPageEntered() {
    }

    /** The main page came back to the front after another page. */
    public void onMainPageReturned() {
    }

    /** A short toast of the text with the icon before it. */
    public void showIconToast(Drawable icon, String text) {
        showIconToast(icon, text, Toast.LENGTH_SHORT);
    }

    /** A toast of the text with the icon before it; duration as Toast's. */
    public void showIconToast(final Drawable icon, final String text, final int duration) {
        if (text == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout row = new LinearLayout(FrameworkActivity.this);
                row.setGravity(Gravity.CENTER_VERTICAL);
                int pad = (int) (12 * getResources().getDisplayMetrics().density);
                row.setPadding(pad, pad / 2, pad, pad / 2);
                row.setBackgroundColor(0xCC000000);
                if (icon != null) {
                    ImageView iconView = new ImageView(FrameworkActivity.this);
                    iconView.setImageDrawable(icon);
                    row.addView(iconView);
                }
                TextView label = new TextView(FrameworkActivity.this);
                label.setText(text);
                label.setTextColor(0xFFFFFFFF);
                label.setPadding(pad / 2, 0, 0, 0);
                row.addView(label);
                Toast toast = new Toast(getApplicationContext());
                toast.setView(row);
                toast.setDuration(duration);
                toast.show();
            }
        });
    }

    protected void onDelayInit() {
    }

    protected void onAppStart() {
    }

    protected void onSecondaryStart() {
    }

    protected void doOnResume() {
    }

    protected void onResumed() {
    }

    protected void onResume3() {
    }

    /** The playback service is bound. */
    protected void onPlaybackServiceBound() {
    }

    // ---- the frame

    public ViewPagerFrameworkDelegate getDelegate() {
        return delegate;
    }

    public MainFragmentContainer getMainFragmentContainer() {
        return delegate == null ? null : delegate.getMainContainer();
    }

    public AbsFrameworkFragment getCurrentFragment() {
        return delegate == null ? null : delegate.getCurrentFragment();
    }

    public Bundle getSavedInstanceState() {
        return savedInstanceState;
    }

    public boolean isAppExiting() {
        return KGCommonApplication.isExiting;
    }

    public boolean isInBackground() {
        return inBackground;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public boolean isMenuShowing() {
        return delegate != null && delegate.isMenuShowing();
    }

    /** Shows the current page's menu (the drawer at the left). */
    public void showMenu(boolean smoothScroll) {
        if (delegate != null) {
            delegate.showCurrentMenuFragment();
            delegate.setLeftMenuVisible(smoothScroll);
        }
    }

    /** Slides the menu away, back to the page. */
    public void hideMenu(boolean smoothScroll) {
        if (delegate != null) {
            delegate.setCenterMenuVisible(smoothScroll);
        }
    }

    /** The root of the activity's views, over which the playing bar and the panels are laid. */
    public ViewGroup getRootLayout() {
        return menuCard;
    }

    /** The activity's content view, which holds the menu card. */
    public FrameworkContentView getFrameworkContentView() {
        return frameworkContentView;
    }

    /** The view that holds the stack of pages, under the bars and panels. */
    public android.view.View getFragmentContainer() {
        return menuCard.getContent();
    }

    /** The page in front. */
    public AbsFrameworkFragment getFragment() {
        return getCurrentFragment();
    }

    /** Where the sign-in that ends was opened from: the entrance the sign-in screen was given. */
    public String getLoginSource() {
        return KgUserLoginAndRegActivity.entrance;
    }

    public LoginSuccessHandler getLoginHelper() {
        return loginHelper;
    }

    /** What the main screen does once a sign-in ended well (the sign-in reports itself). */
    public static class LoginSuccessHandler {

        /**
         * followUp: the sign-in came with a next step of its own (a fee page, a link); byToken: the
         * stored token signed in again; loginMode and source: how and from where it was opened; done:
         * the sign-in finished. A finished sign-in gives up its entrance, so that the next one is
         * counted from where it is opened.
         */
        public void onLoginSuccess(boolean followUp, boolean byToken, int loginMode, String source, boolean done,
                                   FrameworkActivity activity) {
            if (done && source != null && source.equals(KgUserLoginAndRegActivity.entrance)) {
                KgUserLoginAndRegActivity.entrance = null;
            }
        }
    }

    /** The statistics path of the page in front; empty before the frame is up. */
    public String getPagePath() {
        AbsFrameworkFragment current = getCurrentFragment();
        return current == null ? "" : current.getPagePath();
    }

    public FrameworkActivity getHostActivity() {
        return this;
    }

    /**
     * Opens the page of the class over from (null: the page in front) through the frame: with
     * replaceMode in the place of that page, with reuseExisting bringing back an open page of the class.
     */
    public void openFragment(AbsFrameworkFragment from, Class<? extends Fragment> cls, Bundle args,
                             boolean postAnimation, boolean replaceMode, boolean reuseExisting) {
        if (delegate != null) {
            delegate.openFragment(from, cls, args, postAnimation, replaceMode, reuseExisting, false);
        }
    }

    public boolean isPlayerShowing() {
        return delegate != null && delegate.isPlayerPageShown();
    }

    /**
     * Where the frame stands: 0 before it is up, 1 with a menu showing, 2 with the main page (the
     * tabs) in front, 3 with the player page in front, 4 while the player page slides, 6 with any
     * other page in front.
     */
    public int getCurrentPageState() {
        if (delegate == null || !delegate.isInitialized()) {
            return 0;
        }
        if (delegate.isPlayerPageShown()) {
            return delegate.isPlayerPageScrolling() ? 4 : 3;
        }
        if (delegate.isMenuShowing()) {
            return 1;
        }
        AbsFrameworkFragment current = delegate.getCurrentFragment();
        return current == null || current instanceof MainFragmentContainer ? 2 : 6;
    }

    /** Lays the bars out again for the page in front (force: also while a page switch runs). */
    public void refreshNavState(boolean force) {
        if (delegate == null || (switchBusy && !force)) {
            return;
        }
        AbsFrameworkFragment current = delegate.getCurrentFragment();
        if (current != null) {
            delegate.updateBarsForFragment(current);
        }
    }

    /** The user signed out: the menu, which shows the account, slides away. */
    public void resetAfterLogout() {
        if (isMenuShowing()) {
            hideMenu(false);
        }
        refreshNavState(true);
    }

    /** The app could not load its code (its dex files) and runs in its error state. */
    public boolean isAppError() {
        return !KGCommonApplication.isDexLoaded();
    }

    /**
     * A playlist finished downloading for offline listening: the user is told, and the open
     * playlist pages load their songs' offline state again.
     */
    public void handleOfflineFinish(Intent intent) {
        showToast(R.string.media_offline_finished);
        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.OfflineManager.offline_update"));
    }

    /** Karaoke may start: the device can record and mix, and the screen is not going away. */
    public boolean canStartKtv() {
        return DisplayUtils.isKtvSupported() && !isFinishing() && !isAppExiting();
    }

    /**
     * Downloads the song for the page in front, through that page's download (which keeps the fee
     * checks); the source, the flags and the type are the caller's marks for its trace.
     */
    public void downloadMusicWithSelectorWithType(String source, KGMusic music, String savePath, boolean single,
                                                  boolean fromPlayer, DownloadTraceModel traceModel, int type) {
        downloadMusicWithSelector(null, music, savePath, traceModel);
    }

    @Override
    public void downloadMusicWithSelectorWithType(String source, KGMusic music, String savePath, boolean single,
                                                  DownloadTraceModel traceModel) {
        downloadMusicWithSelector(null, music, savePath, traceModel);
    }

    /**
     * Downloads the song into savePath (the download's own folder when empty) for the page in front,
     * through that page's download, which keeps the fee checks and names the page as the initiator.
     */
    public void downloadMusicWithSelector(Initiator initiator, KGMusic music, String savePath,
                                          DownloadTraceModel traceModel) {
        AbsFrameworkFragment current = getCurrentFragment();
        if (current instanceof MainFragmentContainer) {
            AbsFrameworkFragment tab = ((MainFragmentContainer) current).getCurrentFragment();
            if (tab != null) {
                current = tab;
            }
        }
        if (music != null && current instanceof DelegateFragment) {
            ((DelegateFragment) current).downloadMusicWithSelector(music, savePath, traceModel);
        }
    }

    public void showPlayerFragment(boolean animate, boolean playingBarShow, Bundle args) {
        if (delegate != null) {
            delegate.showPlayerWithArgs(animate, args);
        }
    }

    /** A page switch is running: other switches wait until it ends. */
    public void setSwitchBusy(boolean busy) {
        switchBusy = busy;
    }


    public void postDelayed(Runnable action, int delayMillis) {
        mainHandler.postDelayed(action, delayMillis);
    }

    // ---- what the frame tells

    /** The page at the bottom of the stack: the main screen's tabs. */
    @Override
    public AbsFrameworkFragment getMainFragment() {
        return delegate == null ? null : delegate.getMainContainer();
    }

    @Override
    public AbsFrameworkFragment createMenuFragment() {
        return null;
    }

    @Override
    public AbsFrameworkFragment getLeftMenuFragment() {
        return null;
    }

    @Override
    public AbsFrameworkFragment getRightMenuFragment() {
        return null;
    }

    @Override
    public void onBackHandled() {
    }

    @Override
    public void onFragmentPageLeave(int index) {
    }

    @Override
    public void onFragmentSwitched() {
    }

    @Override
    public void onFragmentSwitchFinished() {
        switchBusy = false;
    }

    @Override
    public void onMenuHidden() {
    }

    @Override
    public void onPlayingBarChanged(boolean visible, boolean animate) {
    }

    @Override
    public void onRestoreCompleted() {
    }
}
