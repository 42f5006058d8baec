package com.zaltatro.android.skin.upgrade;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.utils.BackgroundExecutor;

import java.lang.ref.WeakReference;

/**
 * Brings the skin in use up to its new version when the user agrees in the upgrade dialog. The
 * dialog binds itself so that its title shows how far the upgrade is ("0%" to "100%"); the
 * upgrade runs in the background and a cancel before it ends leaves the old version in place.
 * {@code source} names the place that asked (4: the main screen's dialog).
 */
public class SkinUpgradeManager {

    private static final SkinUpgradeManager INSTANCE = new SkinUpgradeManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WeakReference<Dialog> dialogRef;
    private WeakReference<TextView> progressViewRef;
    private volatile boolean upgrading;
    private volatile boolean cancelled;
    private volatile boolean finished;
    private int source;

    public static SkinUpgradeManager getInstance() {
        return INSTANCE;
    }

    private SkinUpgradeManager() {
    }

    /** Starts the upgrade of the current skin, unless one runs already. */
    public synchronized void startUpgrade(int source) {
        if (upgrading) {
            return;
        }
        this.source = source;
        upgrading = true;
        cancelled = false;
        finished = false;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    SkinManager manager = SkinManager.getInstance();
                    manager.applySkin(manager.getCurrentSkinPath(), true);
                }
                onUpgradeEnded();
            }
        });
    }

    private void onUpgradeEnded() {
        synchronized (this) {
            upgrading = false;
            finished = !cancelled;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TextView progressView = progressViewRef == null ? null : progressViewRef.get();
                if (finished && progressView != null) {
                    progressView.setText("100%");
                }
            }
        });
    }

    public synchronized void cancelUpgrade() {
        if (upgrading) {
            cancelled = true;
        }
    }

    public boolean isUpgradeFinished() {
        return finished;
    }

    public boolean isUpgrading() {
        return upgrading;
    }

    /** The dialog that shows the upgrade; its title view gets the progress. */
    public void bindDialog(Dialog dialog, TextView progressView) {
        dialogRef = new WeakReference<>(dialog);
        progressViewRef = new WeakReference<>(progressView);
    }

    /** The dialog of {@code source} closed: nothing shows the progress any more. */
    public void notifyDialogDismissed(int source) {
        if (dialogRef != null && (this.source == source || !upgrading)) {
            dialogRef = null;
            progressViewRef = null;
        }
    }
}
