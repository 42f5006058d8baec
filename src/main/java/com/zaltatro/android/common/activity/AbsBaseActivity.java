package com.zaltatro.android.common.activity;

import com.zaltatro.android.common.widget.songItem.SongItemCreator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zaltatro.common.base.AbsSkinActivity;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;
import com.zaltatro.framework.musicfees.ui.MusicFeesDelegate;

/**
 * The base of the app's activities: its state (resumed, alive), a worker looper, toasts, the soft
 * keyboard and one progress dialog.
 */
public class AbsBaseActivity extends AbsSkinActivity {

    private ProgressDialog progressDialog;
    private HandlerThread workThread;
    private boolean activityResumed;
    private boolean destroyed;
    private MusicFeesDelegate musicFeesDelegate;
    private SongItemCreator songItemCreator;

    public AbsBaseActivity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    /** Makes the song rows of the lists of this activity's pages; the pages let go of theirs as they go. */
    public synchronized SongItemCreator getFactoryManager() {
        if (songItemCreator == null) {
            songItemCreator = new SongItemCreator(this);
        }
        return songItemCreator;
    }

    /** The frame of pages that this activity hosts; only the main activity has one. */
    public ViewPagerFrameworkDelegate getDelegate() {
        return null;
    }

    /**
     * Downloads the song for the page in front, through that page's download (which keeps the fee
     * checks); only the main activity hosts pages (FrameworkActivity), so here there is none.
     */
    public void downloadMusicWithSelectorWithType(String source, com.zaltatro.android.common.entity.KGMusic music,
                                                  String savePath, boolean single,
                                                  com.zaltatro.android.download.stat.DownloadTraceModel traceModel) {
    }

    /** The same download, started by the player pages, which name their initiator rather than a source. */
    public void downloadMusicWithSelectorWithType(com.zaltatro.common.player.manager.Initiator initiator,
                                                  com.zaltatro.android.common.entity.KGMusic music, String savePath,
                                                  boolean single,
                                                  com.zaltatro.android.download.stat.DownloadTraceModel traceModel) {
        downloadMusicWithSelectorWithType((String) null, music, savePath, single, traceModel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityResumed = false;
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        if (musicFeesDelegate != null) {
            musicFeesDelegate.release();
        }
        dismissProgressDialog();
        if (workThread != null) {
            workThread.quit();
            workThread = null;
        }
        super.onDestroy();
    }

    /** The page key of the page in front, which the songs that the activity starts are credited to. */
    public long getFaceKey() {
        return com.zaltatro.common.base.FragmentLauncher.getCurrentPageKey();
    }

    /** The fee listener that the activity's screens hand to the fee tasks they start. */
    public MusicFeesDelegate getMusicFeesDelegate() {
        if (musicFeesDelegate == null) {
            musicFeesDelegate = new MusicFeesDelegate(this);
        }
        return musicFeesDelegate;
    }

    /** As getMusicFeesDelegate(); the scene the caller names (1: a list page) shares the one listener. */
    public MusicFeesDelegate getMusicFeesDelegate(int scene) {
        return getMusicFeesDelegate();
    }

    public boolean isActivityResumed() {
        return activityResumed;
    }

    /** The activity is neither finishing nor destroyed. */
    public boolean isActive() {
        return !isFinishing() && !destroyed;
    }

    public boolean isActivityDestroyed() {
        return destroyed;
    }

    /** A looper of a thread of this activity's own, for work off the main thread; it ends with the activity. */
    public synchronized Looper getWorkLooper() {
        if (workThread == null) {
            workThread = new HandlerThread(getClass().getSimpleName() + "-work");
            workThread.start();
        }
        return workThread.getLooper();
    }

    /** How the activity treats the system status bar; 0 is the default. */
    public int getStatusBarActionType() {
        return 0;
    }

    /** The skin changed: activities repaint what the skin colours. */
    protected void onSkinAllChanged() {
    }

    public void showToast(String text) {
        if (text != null && isActive()) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showSoftInput() {
        View focus = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (focus != null) {
                imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
            } else {
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        }
    }

    public void hideSoftInput() {
        View focus = getCurrentFocus();
        if (focus == null) {
            focus = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void showProgressDialog() {
        showProgressDialog(true, null);
    }

    public void showProgressDefaultDialog() {
        showProgressDialog();
    }

    public void showProgressDialog(boolean cancelable) {
        showProgressDialog(cancelable, null);
    }

    public void showProgressDialog(DialogInterface.OnDismissListener listener) {
        showProgressDialog(true, null);
        if (progressDialog != null) {
            progressDialog.setOnDismissListener(listener);
        }
    }

    /** Shows the progress dialog for a page (pageId) and a loading step; both only tag it. */
    public void showProgressDialog(int pageId, int step) {
        showProgressDialog(true, null);
    }

    public void showProgressDialog(int pageId, int step, boolean cancelable, String message) {
        showProgressDialog(cancelable, message);
    }

    public void showProgressDialog(int pageId, int step, boolean cancelable) {
        showProgressDialog(cancelable, null);
    }

    /** As {@link #showProgressDialog(int, int)}, with the listener told when the dialog goes. */
    public void showProgressDialog(boolean cancelable, int pageId, int step, DialogInterface.OnDismissListener listener) {
        showProgressDialog(cancelable, null);
        if (progressDialog != null) {
            progressDialog.setOnDismissListener(listener);
        }
    }

    public void showProgressDialog(boolean cancelable, String message) {
        if (!isActive()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
        }
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.setOnKeyListener(null);
            progressDialog.setOnDismissListener(null);
            progressDialog.show();
        }
    }

    /**
     * The progress dialog with the message, whether a touch outside closes it too, and the
     * listeners told of its keys and of its going.
     */
    public void showProgressDialog(boolean cancelable, boolean canceledOnTouchOutside, String message,
                                   DialogInterface.OnKeyListener keyListener,
                                   DialogInterface.OnDismissListener dismissListener) {
        showProgressDialog(cancelable, message);
        if (progressDialog != null) {
            progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            progressDialog.setOnKeyListener(keyListener);
            progressDialog.setOnDismissListener(dismissListener);
        }
    }

    /**
     * The progress dialog while a fee check runs, with the message of the string resource; keys
     * (back) go to the listener, which may cancel the check.
     */
    public void showCheckFeeProgressDialog(int messageResId, DialogInterface.OnKeyListener keyListener) {
        showProgressDialog(false, getString(messageResId));
        if (progressDialog != null) {
            progressDialog.setOnKeyListener(keyListener);
        }
    }

    public boolean isProgressDialogShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window was already gone
            }
        }
    }
}
